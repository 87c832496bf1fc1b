/*
 * Hands every action event, such as a button press, to TControlObjData.ActionPerformed, adding no
 * logic of its own.
 */
package lanlezo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlObjData_actionAdapter implements ActionListener {
    TControlObjData adaptee;
    ControlObjData_actionAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.ActionPerformed(e);
    }
}

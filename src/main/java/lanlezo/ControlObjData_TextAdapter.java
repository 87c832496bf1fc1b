/*
 * Forwards each text change event to the owning TControlObjData's TextChange handler, without
 * filtering or modification.
 */
package lanlezo;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class ControlObjData_TextAdapter implements TextListener {
    TControlObjData adaptee;
    ControlObjData_TextAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void textValueChanged(TextEvent e) {
        adaptee.TextChange(e);
    }
}

/*
 * Passes each item state change to the owning TControlObjData's ItemStateChanged handler,
 * unchanged.
 */
package lanlezo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlObjData_ItemAdapter implements ItemListener {
    TControlObjData adaptee;
    ControlObjData_ItemAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void itemStateChanged(ItemEvent e) {
        adaptee.ItemStateChanged(e);
    }
}

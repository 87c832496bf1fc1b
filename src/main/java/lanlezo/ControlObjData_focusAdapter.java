/*
 * Reports focus loss and focus gain on a control to TControlObjData's FousLost and FousGained
 * handlers, passing each event on as received.
 */
package lanlezo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ControlObjData_focusAdapter extends FocusAdapter {
    TControlObjData adaptee;
    ControlObjData_focusAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void focusLost(FocusEvent e) {
        adaptee.FousLost(e);
    }
    public void focusGained(FocusEvent e) {
        adaptee.FousGained(e);
    }
  }

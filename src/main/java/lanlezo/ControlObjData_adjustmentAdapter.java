/*
 * Forwards each adjustment value change, as from a scrollbar, to the owning TControlObjData's
 * adjustmentValueChanged method, one call per event.
 */
package lanlezo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ControlObjData_adjustmentAdapter implements AdjustmentListener {
    TControlObjData adaptee;
    ControlObjData_adjustmentAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void adjustmentValueChanged(AdjustmentEvent e) {
        adaptee.adjustmentValueChanged(e);
    }
}

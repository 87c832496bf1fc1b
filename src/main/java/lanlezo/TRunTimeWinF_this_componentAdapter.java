/*
 * Forwards AWT resize events to this_componentResized on the given TRunTimeWinF; other component
 * events keep ComponentAdapter's empty defaults.
 */
package lanlezo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* Adapter用クラス */
class TRunTimeWinF_this_componentAdapter extends ComponentAdapter {
   TRunTimeWinF adaptee;
   TRunTimeWinF_this_componentAdapter(TRunTimeWinF adaptee) {
      this.adaptee = adaptee;
   }
   public void componentResized(ComponentEvent e) {
      adaptee.this_componentResized(e);
   }
}

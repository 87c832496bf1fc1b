/*
 * The scroll pane's mouse moves and drags are passed to the matching handlers of TControlObjData.
 */
package lanlezo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TControlObjData_scrollPane1_mouseMotionAdapter extends MouseMotionAdapter {
  TControlObjData adaptee;

  TControlObjData_scrollPane1_mouseMotionAdapter(TControlObjData adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseMoved(MouseEvent e) {
    adaptee.scrollPane1_mouseMoved(e);
  }
  public void mouseDragged(MouseEvent e) {
    adaptee.scrollPane1_mouseDragged(e);
  }
}

/*
 * The scroll pane's mouse press, release, enter and exit events are passed to TControlObjData.
 * MouseEnterdF is set before enter and exit go on as a move event.
 */
package lanlezo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TControlObjData_scrollPane1_mouseAdapter extends MouseAdapter {
  TControlObjData adaptee;

  TControlObjData_scrollPane1_mouseAdapter(TControlObjData adaptee) {
    this.adaptee = adaptee;
  }
  public void mousePressed(MouseEvent e) {
    adaptee.scrollPane1_mousePressed(e);
  }
  public void mouseReleased(MouseEvent e) {
      adaptee.scrollPane1_mouseReleased(e);
  }
  public void mouseEntered(MouseEvent e) {
    adaptee.MouseEnterdF = true;
    adaptee.scrollPane1_mouseMoved(e);
  }
  public void mouseExited(MouseEvent e) {
    adaptee.MouseEnterdF = false;
    adaptee.scrollPane1_mouseMoved(e);
  }
}

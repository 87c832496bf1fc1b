/*
 * Passes mouse motion to the applet: plain moves go to this_mouseMoved, and drags with a button
 * held go to this_mouseDragged.
 */
package lanlezo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class Applet1_this_mouseMotionAdapter extends MouseMotionAdapter {
    Applet1 adaptee;
    Applet1_this_mouseMotionAdapter(Applet1 adaptee) {
        this.adaptee = adaptee;
    }
    public void mouseMoved(MouseEvent e) {
        adaptee.this_mouseMoved(e);
    }
    public void mouseDragged(MouseEvent e) {
        adaptee.this_mouseDragged(e);
    }
  }

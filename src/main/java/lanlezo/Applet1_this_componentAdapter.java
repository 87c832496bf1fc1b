/*
 * Forwards every resize event from AWT to the applet's this_componentResized handler, adding no
 * logic of its own.
 */
package lanlezo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class Applet1_this_componentAdapter extends ComponentAdapter {
    Applet1 adaptee;
    Applet1_this_componentAdapter(Applet1 adaptee) {
        this.adaptee = adaptee;
    }
    public void componentResized(ComponentEvent e) {
        adaptee.this_componentResized(e);
    }
  }

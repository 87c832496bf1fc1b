/*
 * Relays key pressed, released and typed events to the matching this_key handlers on the applet
 * given at construction, with no filtering or processing here.
 */
package lanlezo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class Applet1_this_keyAdapter extends KeyAdapter {
    Applet1 adaptee;
    Applet1_this_keyAdapter(Applet1 adaptee) {
        this.adaptee = adaptee;
    }
    public void keyPressed(KeyEvent e) {
        adaptee.this_keyPressed(e);
    }
    public void keyReleased(KeyEvent e) {
        adaptee.this_keyReleased(e);
    }
    public void keyTyped(KeyEvent e) {
        adaptee.this_keyTyped(e);
    }
  }

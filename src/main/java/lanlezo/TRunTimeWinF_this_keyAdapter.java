/*
 * Relays each key press, release and typed event unchanged to the matching this_key handler on the
 * TRunTimeWinF it was built with.
 */
package lanlezo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TRunTimeWinF_this_keyAdapter extends KeyAdapter {
	TRunTimeWinF adaptee;
	TRunTimeWinF_this_keyAdapter(TRunTimeWinF adaptee) {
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

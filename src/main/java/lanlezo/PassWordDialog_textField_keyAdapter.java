/*
 * Relays each key-press event to the PassWordDialog's textField_keyPressed method; other key
 * events keep KeyAdapter's empty defaults.
 */
package lanlezo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PassWordDialog_textField_keyAdapter extends
		KeyAdapter {
	PassWordDialog adaptee;

	PassWordDialog_textField_keyAdapter(PassWordDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void keyPressed(KeyEvent e) {
		adaptee.textField_keyPressed(e);
	}
}

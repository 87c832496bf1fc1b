/*
 * Forwards every action event it receives to the PassWordDialog's OKbutton_actionPerformed method,
 * so the dialog itself handles the OK action.
 */
package lanlezo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PassWordDialog_OKbutton_actionAdapter implements
		ActionListener {
	PassWordDialog adaptee;

	PassWordDialog_OKbutton_actionAdapter(PassWordDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.OKbutton_actionPerformed(e);
	}
}

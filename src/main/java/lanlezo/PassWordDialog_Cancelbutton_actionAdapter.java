/*
 * Forwards every action event it receives to the PassWordDialog's Cancelbutton_actionPerformed
 * method, so the dialog itself handles the cancel action.
 */
package lanlezo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PassWordDialog_Cancelbutton_actionAdapter implements
		ActionListener {
	PassWordDialog adaptee;

	PassWordDialog_Cancelbutton_actionAdapter(PassWordDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.Cancelbutton_actionPerformed(e);
	}
}

/*
 * Hands the window-closing event to this_windowClosing on the TRunTimeWinF; other window events
 * keep the empty defaults.
 */
package lanlezo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TRunTimeWinF_this_windowAdapter extends WindowAdapter {
	TRunTimeWinF adaptee;
	TRunTimeWinF_this_windowAdapter(TRunTimeWinF adaptee) {
		this.adaptee = adaptee;
	}
	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}

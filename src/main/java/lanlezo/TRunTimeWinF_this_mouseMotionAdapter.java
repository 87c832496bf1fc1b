/*
 * Passes pointer moves and drags from AWT straight to this_mouseMoved and this_mouseDragged on the
 * TRunTimeWinF given at construction.
 */
package lanlezo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TRunTimeWinF_this_mouseMotionAdapter extends MouseMotionAdapter {
	TRunTimeWinF adaptee;
	TRunTimeWinF_this_mouseMotionAdapter(TRunTimeWinF adaptee) {
		this.adaptee = adaptee;
	}
	public void mouseMoved(MouseEvent e) {
		adaptee.this_mouseMoved(e);
	}
	public void mouseDragged(MouseEvent e) {
		adaptee.this_mouseDragged(e);
	}

}

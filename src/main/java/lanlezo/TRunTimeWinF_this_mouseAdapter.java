/*
 * Forwards mouse press and release to TRunTimeWinF handlers; clicks keep MouseAdapter's empty
 * default.
 */
package lanlezo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TRunTimeWinF_this_mouseAdapter extends MouseAdapter {
	TRunTimeWinF adaptee;
	TRunTimeWinF_this_mouseAdapter(TRunTimeWinF adaptee) {
		this.adaptee = adaptee;
	}
	public void mousePressed(MouseEvent e) {
		adaptee.this_mousePressed(e);
	}
	public void mouseReleased(MouseEvent e) {
		adaptee.this_mouseReleased(e);
	}
	public void mouseEntered(MouseEvent e) {
		// Entering and leaving set MouseEnterdF first, so the move handler that runs next sees the
		// new state.
		adaptee.MouseEnterdF=true;
		adaptee.this_mouseMoved(e);
	}
	public void mouseExited(MouseEvent e) {
		adaptee.MouseEnterdF=false;
		adaptee.this_mouseMoved(e);
	}
}

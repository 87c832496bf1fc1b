package lanlezo;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Forwards mouse movement and drags to the window.
 */
class TRunTimeWinF_this_mouseMotionAdapter extends MouseMotionAdapter {
	TRunTimeWinF adaptee;
	TRunTimeWinF_this_mouseMotionAdapter(TRunTimeWinF adaptee) {
		this.adaptee = adaptee;
	}
	public void mouseMoved(MouseEvent jfe) {
		adaptee.this_mouseMoved(jfe);
	}
	public void mouseDragged(MouseEvent jfe) {
		adaptee.this_mouseDragged(jfe);
	}

}

/*
 * Relays mouse presses and releases to the applet. On enter or exit it first sets the applet's
 * MouseEnterdF flag, then routes the event through this_mouseMoved.
 */
package lanlezo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Applet1_this_mouseAdapter extends MouseAdapter {
    Applet1 adaptee;
    Applet1_this_mouseAdapter(Applet1 adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.this_mousePressed(e);
    }
    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
    public void mouseEntered(MouseEvent e) {
		adaptee.MouseEnterdF=true;
		adaptee.this_mouseMoved(e);
    }
    public void mouseExited(MouseEvent e) {
	    // WBMode is touched on exit only when WBModeNo's low byte is 2, g_RunF is set, a WBMode
	    // exists and MouseDownBits is zero.
	    if ((adaptee.WBModeNo&255)==2 && adaptee.g_RunF==true &&  adaptee.WBMode!=null  && adaptee.MouseDownBits==0){
	        adaptee.WBMode.HideContrlF = true;
	        adaptee.WBMode.BtnDispReq();
	    }
		adaptee.MouseEnterdF=false;
		adaptee.this_mouseMoved(e);
    }
  }

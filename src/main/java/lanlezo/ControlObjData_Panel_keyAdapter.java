/*
 * Routes key events from a control to the run-time window when one was supplied, and otherwise to
 * the applet that owns the object.
 */
package lanlezo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlObjData_Panel_keyAdapter extends KeyAdapter {
    TRunTimeWinF RunTimeWinF;
    TObj Obj;
    ControlObjData_Panel_keyAdapter(TRunTimeWinF t,TObj obj) {
        RunTimeWinF=t;
        Obj=obj;
    }
    public void keyPressed(KeyEvent e) {
    	// The choice is made on every event, so a window supplied as null sends all three kinds of
    	// key event to Obj.applet.
    	if (RunTimeWinF!=null){
	        RunTimeWinF.this_keyPressed(e);
	    }else{
        	Obj.applet.this_keyPressed(e);	// RunTimeWinFがない場合、親パネル
	    }
    }
    public void keyReleased(KeyEvent e) {
    	if (RunTimeWinF!=null){
	        RunTimeWinF.this_keyReleased(e);
    	}else{
        	Obj.applet.this_keyReleased(e);	// RunTimeWinFがない場合、親パネル
    	}
   }
    public void keyTyped(KeyEvent e) {
    	if (RunTimeWinF!=null){
	        RunTimeWinF.this_keyTyped(e);
 	    }else{
        	Obj.applet.this_keyTyped(e);	// RunTimeWinFがない場合、親パネル
	    }
   }
  }

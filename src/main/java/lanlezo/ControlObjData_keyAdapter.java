/*
 * Forwards key presses only to TControlObjData.textArea1_keyPressed; released and typed keys fall
 * to KeyAdapter's empty defaults.
 */
package lanlezo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlObjData_keyAdapter extends KeyAdapter {
    TControlObjData adaptee;
    ControlObjData_keyAdapter(TControlObjData adaptee) {
        this.adaptee = adaptee;
    }
    public void keyPressed(KeyEvent e) {
        adaptee.textArea1_keyPressed(e);
    }
  }

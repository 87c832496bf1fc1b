/*
 * Password prompt with a masked field, checked against PassWordStr. OK, or Enter in the field,
 * compares the two: a match sets applet.ErrCode to 0 and disposes the dialog, and a mismatch only
 * clears the field. Cancel and the window's close box dispose the dialog without touching ErrCode.
 * applet and PassWordStr must be set before OK is pressed.
 */
package lanlezo;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;

public class PassWordDialog extends Dialog{
  Panel panel1 = new Panel();
  TextField textField = new TextField();
  Button OKbutton = new Button();
  Button Cancelbutton = new Button();
  Label label1 = new Label();
  Label label2 = new Label();
  Applet1 applet;
  String PassWordStr;

  public PassWordDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      initComponents();
      add(panel1);
      // An exception while building the controls is only printed, so the dialog is still created.
      pack();

    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  public PassWordDialog(Frame parent) {
    this(parent, "", false);
  }

  public PassWordDialog(Frame parent, boolean modal) {
    this(parent, "", modal);
  }
  public PassWordDialog(Frame parent, String title) {
    this(parent, title, false);
  }

  private void initComponents() throws Exception{
    textField.setEchoChar('*');
    textField.setFont(new Font("Dialog", 0, 14));
    textField.setText("");
    textField.setBounds(new Rectangle(73, 69, 131, 27));
    textField.addKeyListener(new PassWordDialog_textField_keyAdapter(this));
    panel1.setBackground(SystemColor.control);
    panel1.setLocale(Locale.getDefault());
    // With no layout manager, each control keeps the fixed bounds set here.
    panel1.setLayout(null);
    OKbutton.setEnabled(true);
    OKbutton.setLabel("OK");
    OKbutton.setBounds(new Rectangle(62, 121, 71, 25));
    OKbutton.addActionListener(new PassWordDialog_OKbutton_actionAdapter(this));
    Cancelbutton.setLabel("Cancel");
    Cancelbutton.setBounds(new Rectangle(139, 121, 71, 25));
    Cancelbutton.addActionListener(new PassWordDialog_Cancelbutton_actionAdapter(this));
    label1.setFont(new Font("Dialog", 0, 11));
    label1.setText("アプレットにパスワードが設定されています");
    label1.setBounds(new Rectangle(16, 14, 232, 15));
    label2.setFont(new Font("Dialog", 0, 11));
    label2.setLocale(Locale.getDefault());
    label2.setText("パスワードを入力して OK を押して下さい");
    label2.setVisible(true);
    label2.setBounds(new Rectangle(16, 33, 244, 15));
    panel1.add(textField, null);
    panel1.add(Cancelbutton, null);
    panel1.add(OKbutton, null);
    panel1.add(label1, null);
    panel1.add(label2, null);
  }

  //Overridden so that closing the window cancels the dialog
  protected void processWindowEvent(WindowEvent e) {
    // Closing from the title bar runs the same path as Cancel before the default handling.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }

  void cancel() {
    dispose();
  }

  void Cancelbutton_actionPerformed(ActionEvent e) {
    cancel();
  }

  void OKbutton_actionPerformed(ActionEvent e) {
    // Exact, case-sensitive comparison of the whole text.
    if(PassWordStr.equals(textField.getText())){
      applet.ErrCode=0;
      dispose();
    }else{
      textField.setText("");
    }
  }

  void textField_keyPressed(KeyEvent e) {
    // The event argument is never read, so null is passed.
    if(e.getKeyChar() == '\n' )OKbutton_actionPerformed(null);
  }
}

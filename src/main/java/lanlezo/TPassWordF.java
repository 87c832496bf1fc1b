/*
 * Builds a small AWT window, 200 by 100 pixels, with a masked text field and two buttons, centered
 * on the screen and shown from the constructor.
 */
package lanlezo;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Toolkit;

public class TPassWordF extends Frame {
	TextField textField1 = new TextField();
	Button button1 = new Button();
	Button button2 = new Button();

	public TPassWordF() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int dlWidth = 200;
		int dlHeight = 100;
		// On a 1920 by 1080 screen the window's corner lands at 860, 490.
		int ax = dim.width / 2 - dlWidth / 2;
		int ay = dim.height / 2 - dlHeight / 2;
		this.setBounds(ax, ay, dlWidth, dlHeight);
		try {
			initComponents();
			this.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		// パスワードなので伏せ字を出す。
		textField1.setEchoChar('*');

		textField1.setText("textField1");
		// With a null layout each component is placed only by its own bounds.
		setLayout(null);

		button1.setLabel("button1");
		button2.setLabel("button2");

		setTitle("");
		setResizable(false);
		add(textField1, null);
		add(button1, null);
		add(button2, null);
	}
}

package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

// AWT controls (type 5) with their "D" variables, used with real mouse and keys (job 20).
class ControlsTest {
	static Robot robot;
	AppletHost host;
	TObj root;
	int n; // ValDataTbl index of n

	static AppletHost open(ContentWriter c, int w, int h) throws Exception {
		File dir = Files.createTempDirectory("ctl").toFile();
		c.save(dir, "c");
		AppletHost host = Hosting.open(dir, w, h, "FolderName=c");
		// Waits past tick 20 so the controls exist before the robot starts.
		Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > 20);
		robot = new Robot();
		idle();
		return host;
	}

	static void click(Component c, int x, int y) throws Exception {
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		idle();
	}

	static void idle() throws Exception {
		robot.waitForIdle();
		// The sleep lets the applet's own loop react between the two idle waits.
		Thread.sleep(150);
		robot.waitForIdle();
	}

	static void keys(String s) throws Exception {
		// No shift is pressed, so only characters that need none come out as typed.
		for (char ch : s.toCharArray()) key(ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch));
		idle();
	}

	static void key(int code) {
		robot.keyPress(code);
		robot.keyRelease(code);
		robot.waitForIdle();
	}

	// A 500x400 root holding one control of each kind, a panel with a two-page picture and a
	// resizable box, and a button whose program keeps n = n*10 + D + 1.
	void open(int w, int h) throws Exception {
		ContentWriter c = new ContentWriter(500, 400);
		ContentWriter.Obj r = c.root, btn = r.control("btn", 10, 10, 100, 30, 0, "Go");
		ContentWriter.Var v = r.var("n", 0.0);
		int s = btn.ref("n", v);
		n = v.idx;
		// [0 0] n = n 10 * D + 1 + [14 2 1] [1]
		btn.D.onChange(btn, btn.prog(0, 0, 8, s, 6, s, 3, 10, 23, 6, btn.D.slot, 26, 3, 1, 26, 14, 2, 1, 1));
		// FDrawRate 0x7F lacks 0x80, so this button is disabled.
		r.control("off", 120, 10, 60, 30, 0, "Off").rate = 0x7F;
		r.control("ed", 10, 50, 150, 28, 1, "");
		r.control("ed1", 10, 90, 150, 28, 1, "").data.set("Change1CharF", true);
		r.control("hs", 10, 130, 150, 20, 7, "").data.set("CMaxData", 50);
		r.control("chk", 200, 10, 120, 25, 3, "chk");
		r.control("r1", 200, 40, 80, 25, 4, "r1").data.set("IndexData", 1);
		r.control("r2", 290, 40, 80, 25, 4, "r2");
		r.control("lst", 200, 80, 150, 70, 5, "alpha\nbeta\ngamma");
		r.control("cmb", 200, 160, 150, 28, 6, "red\ngreen\nblue");
		r.control("memo", 370, 80, 120, 70, 2, "");
		ContentWriter.Obj pan = r.control("pan", 10, 195, 300, 200, 9, ""), pic = pan.add(8, "pic", 10, 10, 40, 30);
		pic.pages("P0", "P1").anim.set("MouseAnimType", 1);
		// 1200 alpha values, one per pixel of the 40x30 picture.
		pic.vfiles.put(";0;", ContentWriter.imgFill(0xFF0000, ContentWriter.alpha(255, 1200)));
		pic.vfiles.put(";1;", ContentWriter.imgFill(0x00C000, ContentWriter.alpha(255, 1200)));
		pan.rect("box", 150, 80, 100, 80, -1, 0x0000FF).anim.set("MouseActionType2", 3);
		host = open(c, w, h);
		root = host.applet.rootObj;
	}

	Component comp(String name) throws Exception {
		TControlObjData d = (TControlObjData) root.GetObjByName(name).objData.ObjData;
		Hosting.waitFor(() -> d.ControlList != null && d.ControlList.Count > 1 && ((Component) d.ControlList.Items[1]).isShowing());
		// Item 1 is the control's component, or item 3 for a panel; the wait also requires it to
		// be on screen.
		return (Component) d.ControlList.Items[d.Type == 9 ? 3 : 1];
	}

	int D(String name) { return ((TControlObjData) root.GetObjByName(name).objData.ObjData).IndexDataValData.iDatap[0]; }

	@Test
	void buttonPressRunsItsProgramWithD1Then0() throws Exception {
		open(500, 400);
		try {
			assertEquals(new Rectangle(10, 10, 101, 31), comp("btn").getBounds(), "its draw rectangle");
			assertFalse(comp("off").isEnabled(), "FDrawRate without 0x80");
			click(comp("btn"), 50, 15);
			assertEquals(21.0, host.applet.ValDataTbl[n].dDatap[0], "n = (0*10+1+1)*10+0+1");
			assertEquals(0, D("btn"));
		} finally {
			host.close();
		}
	}

	@Test
	void typedTextReachesTheObjectText() throws Exception {
		open(500, 400);
		try {
			click(comp("ed"), 20, 14);
			keys("ab c");
			assertEquals("", root.GetObjByName("ed").FText, "not before Enter");
			keys("\n");
			assertEquals("ab c", root.GetObjByName("ed").FText);
			click(comp("memo"), 20, 20);
			keys("xy");
			click(comp("ed"), 20, 14);
			assertEquals("xy", root.GetObjByName("memo").FText, "stored on focus loss");
		} finally {
			host.close();
		}
	}

	@Test
	void checkboxAndRadioGroupSetD() throws Exception {
		open(500, 400);
		try {
			click(comp("chk"), 8, 12);
			assertEquals(1, D("chk"));
			click(comp("r2"), 8, 12);
			assertEquals("1 0", D("r2") + " " + D("r1"));
			click(comp("chk"), 8, 12);
			assertEquals(0, D("chk"));
		} finally {
			host.close();
		}
	}

	@Test
	void listAndChoiceSelectionSetD() throws Exception {
		open(500, 400);
		try {
			List l = (List) comp("lst");
			// y = 8 + three font sizes lands in the third row, item 2.
			click(l, 30, 8 + l.getFont().getSize() * 3);
			assertEquals(2, D("lst"));
			click(comp("cmb"), 30, 14);
			// DOWN moves the open choice from red to green.
			key(KeyEvent.VK_DOWN);
			keys("\n");
			assertEquals(1, D("cmb"));
		} finally {
			host.close();
		}
	}

	@Test
	void scrollbarSetsDWithinItsMaximum() throws Exception {
		open(500, 400);
		try {
			Component sb = comp("hs");
			// Clicks left of the right arrow move by a block of 10. Seven of them would reach 70,
			// but D stops at CMaxData 50.
			click(sb, sb.getWidth() - 30, 10);
			assertEquals(10, D("hs"), "one block");
			for (int i = 0; i < 6; i++) click(sb, sb.getWidth() - 30, 10);
			assertEquals(50, D("hs"));
		} finally {
			host.close();
		}
	}

	@Test
	void scrollPanelShowsItsChildAndPassesAClick() throws Exception {
		open(500, 400);
		try {
			Component p = comp("pan");
			// The panel at (10, 195), with the picture at (10, 10) inside it, puts the picture at
			// x 20-60, y 205-235, which contains (40, 220).
			assertEquals(0xFF0000, Hosting.shot(host).getRGB(40, 220) & 0xFFFFFF, "the picture inside the panel");
			// (20, 15) in panel coordinates falls on the picture at (10, 10)-(50, 40).
			click(p, 20, 15);
			assertEquals(1.0, root.GetObjByName("pan/pic").FPageNo);
			assertEquals(0x00C000, Hosting.shot(host).getRGB(40, 220) & 0xFFFFFF);
		} finally {
			host.close();
		}
	}

	// Fault: each pass compared item i with FText's item i-1 and rebuilt lists of two or more items.
	@Test
	void passOverUnchangedListOrChoiceKeepsItsItems() throws Exception {
		open(500, 400);
		try {
			List l = (List) comp("lst");
			Choice ch = (Choice) comp("cmb");
			String l0 = l.getItem(0), c0 = ch.getItem(0);
			// 1.5 font sizes below the top lands in the second row, item 1.
			click(l, 30, 8 + l.getFont().getSize() * 3 / 2);
			click(ch, 30, 14);
			key(KeyEvent.VK_DOWN);
			keys("\n");
			assertEquals("1 1", D("lst") + " " + D("cmb"), "both were passed over");
			assertSame(l0, l.getItem(0));
			assertSame(c0, ch.getItem(0));
		} finally {
			host.close();
		}
	}

	// Issue 27: two line feeds in a row were taken as one break, so the empty item vanished.
	@Test
	void emptyLineInAListTextIsAnItem() throws Exception {
		ContentWriter c = new ContentWriter(200, 100);
		c.root.control("lst", 10, 10, 150, 70, 5, "a\n\nb");
		host = open(c, 200, 100);
		root = host.applet.rootObj;
		try {
			List l = (List) comp("lst");
			assertEquals(3, l.getItemCount());
			assertEquals("b", l.getItem(2));
		} finally {
			host.close();
		}
	}

	// Fault: with Change1CharF a trailing space was trimmed away and the caret went to the start.
	@Test
	void spacesTypedIntoAPerCharacterFieldStay() throws Exception {
		open(500, 400);
		try {
			click(comp("ed1"), 20, 14);
			keys("a b c");
			assertEquals("a b c", root.GetObjByName("ed1").FText);
		} finally {
			host.close();
		}
	}

	// Fault: the edge test used panel coordinates, so the off-centre box was taken by a corner.
	@Test
	void pressAtTheCentreOfASelectedBoxInAPanelMovesIt() throws Exception {
		open(500, 400);
		try {
			Component p = comp("pan");
			TObj box = root.GetObjByName("pan/box");
			// The first click selects the box; the press and drag below move it.
			click(p, 190, 110);
			assertSame(box, host.applet.SimMainF.FloatMoveObj);
			Point o = p.getLocationOnScreen();
			robot.mouseMove(o.x + 190, o.y + 110);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			for (int i = 1; i <= 5; i++) {
				// The box starts at x = 150 + 50 - 150 = 50; five steps of 4 px to the left leave
				// it at 30.
				robot.mouseMove(o.x + 190 - 4 * i, o.y + 110);
				idle();
			}
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			idle();
			assertEquals("30.0 1.0 1.0", box.FPosX + " " + box.FMagX + " " + box.FMagY, "moved by 20, not resized");
		} finally {
			host.close();
		}
	}

	// Fault: the hit list was zoomed but the point was not, so at 2x a click in a panel was lost.
	@Test
	void clickInAPanelWorksAtTwiceTheContentSize() throws Exception {
		open(1000, 800);
		try {
			// At 1000x800 the 500x400 content is shown twice as large, so (40, 30) in the panel is
			// (20, 15) in content, on the picture.
			click(comp("pan"), 40, 30);
			assertEquals(1.0, root.GetObjByName("pan/pic").FPageNo);
		} finally {
			host.close();
		}
	}

	// Fault: a choice with no selection (-1) was selected at -1, which threw and ended the loop.
	@Test
	void aChoiceWithNoSelectionLeavesTheOthersWorking() throws Exception {
		ContentWriter c = new ContentWriter(200, 100);
		c.root.control("cmb", 90, 10, 100, 28, 6, "red\ngreen").data.set("IndexData", -1);
		c.root.control("chk", 10, 50, 100, 25, 3, "chk");
		host = open(c, 200, 100);
		root = host.applet.rootObj;
		try {
			click(comp("chk"), 8, 12);
			assertEquals(1, D("chk"));
		} finally {
			host.close();
		}
	}

	// Fault: a type 10 control adds no component, yet its draw took the slot after its window's key
	// for one and threw, ending the loop; with a popup that slot is the other window's key, which
	// hiding the control with its page hid.
	@Test
	void aType10ControlInTwoWindowsHiddenWithItsPageLeavesBothShown() throws Exception {
		ContentWriter c = new ContentWriter(300, 200);
		ContentWriter.Obj r = c.root, win = r.add(0, "win", 20, 20, 120, 80).pages("P0", "P1");
		win.anim.set("MouseAnimType", 1);
		win.pages.get(0).add(win.control("none", 10, 10, 60, 30, 10, ""));
		win.pages.get(1).add(win.rect("box", 10, 10, 30, 30, -1, 0xFF0000));
		r.on(23, r, r.prog(0, 0, 64, r.prop("w", win, 0xFF), 1));
		host = open(c, 300, 200);
		TControlObjData d = (TControlObjData) host.applet.rootObj.GetObjByName("win/none").objData.ObjData;
		try {
			// Waits until the control's list holds its two entries.
			Hosting.waitFor(() -> d.ControlList != null && d.ControlList.Count == 2);
			// (100, 40) lies inside win, which covers (20, 20)-(140, 100).
			click(host.applet, 100, 40);
			assertEquals(1.0, host.applet.rootObj.GetObjByName("win").FPageNo);
			assertTrue(host.applet.isVisible() && ((Window) host.applet.RunTimeWinList.Items[0]).isVisible());
		} finally {
			host.close();
		}
	}
}

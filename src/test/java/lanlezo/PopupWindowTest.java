package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import org.junit.jupiter.api.Test;

// Popup windows (TRunTimeWinF) opened by click actions and by the program word ShowWindow (job 19).
class PopupWindowTest {
	AppletHost host;

	// win: click action 6 (own popup), children "open" (parent action 7) and "hide" (8).
	// win2: shown by the start program; its blue box follows the root variable v (box.x = v).
	void open() throws Exception {
		ContentWriter c = new ContentWriter(300, 200);
		// win spans 20..140 by 20..100 in applet coordinates; the clicks below are chosen against
		// these numbers.
		ContentWriter.Obj r = c.root, win = r.add(0, "win", 20, 20, 120, 80), win2 = r.add(0, "win2", 160, 20, 120, 60);
		win.anim.set("MouseAnimType", 6);
		win.rect("open", 10, 10, 30, 30, -1, 0xFF0000).anim.set("MouseAnimType", 0x70);
		win.rect("hide", 80, 40, 30, 30, -1, 0x00C000).anim.set("MouseAnimType", 0x80);
		ContentWriter.Obj box = win2.rect("box", 84, 20, 20, 20, -1, 0x0000FF);
		ContentWriter.Var v = r.var("v", 0.0);
		v.onChange(r, r.prog(0, 0, 8, r.prop("bx", box, 2), 6, v.slot, 14, 2, 1, 1));
		r.on(23, r, r.prog(0, 0, 64, r.prop("w2", win2, 0xFF), 1));
		host = ControlsTest.open(c, 300, 200);
		// The start program shows win2, so one popup exists before any click.
		Hosting.waitFor(() -> host.applet.RunTimeWinList.Count == 1);
	}

	TRunTimeWinF popup(int i) { return (TRunTimeWinF) host.applet.RunTimeWinList.Items[i]; }

	// What the popup's client area shows at (x, y).
	static int pixel(TRunTimeWinF f, int x, int y) throws Exception {
		ControlsTest.idle();
		Point p = f.getLocationOnScreen();
		// Insets are added so that x and y count from the client area; the mask drops the alpha
		// byte.
		return ControlsTest.robot.getPixelColor(p.x + f.getInsets().left + x, p.y + f.getInsets().top + y).getRGB() & 0xFFFFFF;
	}

	@Test
	void clickActionsAndShowWindowOpenPopupsThatCloseHides() throws Exception {
		open();
		try {
			TRunTimeWinF f2 = popup(0);
			assertTrue(f2.isVisible());
			assertEquals("win2 0x0000ff", f2.EditObj.objName + " 0x" + String.format("%06x", pixel(f2, 94, 30)));
			// The point 45,45 lies on the child "open", at 30..60 in applet coordinates.
			ControlsTest.click(host.applet, 45, 45);
			Hosting.waitFor(() -> host.applet.RunTimeWinList.Count == 2);
			TRunTimeWinF f = popup(1);
			assertEquals("win 0xff0000", f.EditObj.objName + " 0x" + String.format("%06x", pixel(f, 25, 25)));
			// 95,55 is the centre of "hide", which spans 80..110 by 40..70.
			ControlsTest.click(f, f.getInsets().left + 95, f.getInsets().top + 55);
			assertFalse(f.isVisible(), "hidden by its child's parent action 8");
			// The point 80,30 lies in win but outside both children, so win's own action applies.
			ControlsTest.click(host.applet, 80, 30);
			assertTrue(f.isVisible(), "shown again by its own action 6");
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			assertFalse(f.isVisible());
			// Closing only hides the popup; it stays in the window list.
			assertEquals(2, host.applet.RunTimeWinList.Count);
		} finally {
			host.close();
		}
	}

	// Fault: an update rectangle whose x equalled its width was skipped as if merged.
	@Test
	void anObjectMovedFromXEqualToItsWidthLeavesNoCopy() throws Exception {
		open();
		try {
			TRunTimeWinF f = popup(0);
			assertEquals(0x0000FF, pixel(f, 94, 30));
			host.applet.put(host.applet.getId("v"), "-30");
			assertEquals(0x0000FF, pixel(f, 30, 30), "moved");
			assertEquals(0xFFFFFF, pixel(f, 94, 30), "old place cleared");
		} finally {
			host.close();
		}
	}
}

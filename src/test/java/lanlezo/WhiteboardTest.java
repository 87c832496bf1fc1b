/*
 * Exercises the whiteboard mode through real mouse events: open saves a two-page white content
 * folder, starts it in an AppletHost and waits until the simulation runs, and mouse, stroke and
 * button feed AWT events to the applet on the event thread. Tool buttons are hit through
 * wb.BtnDrawRect, whose rectangles are offsets from the applet's centre, and results are read back
 * from screenshots, page numbers and the DrawData buffer. Each test must call open first, since it
 * sets host and wb.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class WhiteboardTest {
	/**
	 * Applet size in pixels; button and darkInButton add half of each to map button rectangles to
	 * screen points, and the tests read W * H entries of DrawData.
	 */
	static final int W = 200, H = 150;
	AppletHost host;
	/**
	 * Set by open from the running applet, so it stays null until open has run.
	 */
	TWBMode wb;

	// Root of two pages with a white background, whiteboard mode no, tools at the top when top.
	void open(int mode, boolean top, byte[] drawData0) throws Exception {
		ContentWriter c = new ContentWriter(W, H);
		c.root.pages("P1", "P2");
		c.html.set("BackColor", 0xFFFFFF, "WBModeNo", mode);
		if (top) {
			// The WBExeConfig.dat bytes are built from fixed fields and stored only when top is
			// set.
			ContentWriter.B b = new ContentWriter.B().i32(0).i32(1).i32(0);
			for (int i = 0; i < 10; i++) b.i32(2).i32(0);
			c.globals.put("WBExeConfig.dat", b.vstr("").i32(0).i32(0).i32(0).i32(0).i32(0).get());
		}
		// A null drawData0 leaves page 0 without a stored drawing.
		if (drawData0 != null) c.globals.put("DrawData.0", drawData0);
		File dir = Files.createTempDirectory("wb").toFile();
		c.save(dir, "c");
		host = Hosting.open(dir, W, H, "FolderName=c");
		// Both conditions must hold before wb is read and any event is sent.
		Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > 0);
		wb = host.applet.WBMode;
		// An entered event comes first, as a real pointer enters before it moves or presses.
		mouse(MouseEvent.MOUSE_ENTERED, 1, 1);
	}

	void mouse(int id, int x, int y) throws Exception {
		if (id == MouseEvent.MOUSE_PRESSED) mouse(MouseEvent.MOUSE_MOVED, x, y); // a pointer moves before it presses
		// Only entered and moved events carry no button; pressed, dragged and released, the
		// release included, all report button 1 held.
		int mods = id == MouseEvent.MOUSE_ENTERED || id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		MouseEvent e = new MouseEvent(host.applet, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1);
		// invokeAndWait runs the dispatch on the AWT event thread and returns only after it, so
		// each event is handled before the next is built.
		EventQueue.invokeAndWait(() -> host.applet.dispatchEvent(e));
	}

	void stroke(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		// The midpoint drag puts a point on the path: stroke(20, 75, 100, 75) passes (60, 75), the
		// pixel the tests check.
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	void button(int i) throws Exception {
		Rectangle r = wb.BtnDrawRect[i];
		// For a rectangle at x -10 of width 20, the click lands at -10 + 10 + 100 = 100.
		int x = r.x + r.width / 2 + W / 2, y = r.y + r.height / 2 + H / 2;
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	int pixel(int x, int y) throws Exception {
		// Masking drops the alpha byte, so results compare as plain RGB.
		return Hosting.shot(host).getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void penStrokeEraserAndUndo() throws Exception {
		open(1, false, null);
		try {
			assertEquals(0xFFFFFF, pixel(60, 75));
			button(2);
			stroke(20, 75, 100, 75);
			assertEquals(0, pixel(60, 75), "the black pen's stroke");
			button(1);
			stroke(20, 75, 100, 75);
			assertEquals(0xFFFFFF, pixel(60, 75), "erased");
			button(1);
			assertEquals(0, pixel(60, 75), "a second press on the eraser undoes");
		} finally {
			host.close();
		}
	}

	@Test
	void strokesAreKeptPerPage() throws Exception {
		open(1, false, null);
		try {
			button(2);
			stroke(20, 75, 100, 75);
			// Button 9 turns to the next page and button 7 back; the page changes asynchronously,
			// hence the waits on NowPageNo.
			button(9);
			Hosting.waitFor(() -> host.applet.rootObj.NowPageNo == 1);
			assertEquals(0xFFFFFF, pixel(60, 75), "the next page is clean");
			button(7);
			Hosting.waitFor(() -> host.applet.rootObj.NowPageNo == 0);
			assertEquals(0, pixel(60, 75), "the previous page shows its stroke again");
		} finally {
			host.close();
		}
	}

	// Without BtnImgDrawData.0 the tools are plain; the page-number button shows its number.
	int darkInButton(int i) throws Exception {
		Rectangle r = wb.BtnDrawRect[i];
		java.awt.image.BufferedImage img = Hosting.shot(host);
		int dark = 0;
		// Walks the button's rectangle moved to screen coordinates and counts pixels whose low
		// byte, the blue channel, is below 0x80, so black marks count and the white background
		// does not.
		for (int y = r.y + H / 2; y < r.y + r.height + H / 2; y++)
			for (int x = r.x + W / 2; x < r.x + r.width + W / 2; x++) if ((img.getRGB(x, y) & 0xFF) < 0x80) dark++;
		return dark;
	}

	@Test
	void hiddenToolsAppearAfterAClickInMode2() throws Exception {
		open(2, false, null);
		try {
			// In mode 2 the tools start hidden, so the page-number button area holds no dark
			// pixel.
			assertEquals(0, darkInButton(8));
			mouse(MouseEvent.MOUSE_PRESSED, 20, 20);
			mouse(MouseEvent.MOUSE_RELEASED, 20, 20);
			assertTrue(darkInButton(8) > 0, "the page number is drawn");
		} finally {
			host.close();
		}
	}

	@Test
	void draggingOffThePageButtonReleasesIt() throws Exception {
		open(1, false, null);
		try {
			Rectangle r = wb.BtnDrawRect[9];
			int x = r.x + r.width / 2 + W / 2, y = r.y + r.height / 2 + H / 2;
			mouse(MouseEvent.MOUSE_PRESSED, x, y);
			// Pressing marks the page button as held in BtnPageNo[9]; dragging 30 pixels off
			// clears it, so the release turns no page.
			assertEquals(1, wb.BtnPageNo[9]);
			mouse(MouseEvent.MOUSE_DRAGGED, x - 30, y);
			assertEquals(0, wb.BtnPageNo[9]);
			mouse(MouseEvent.MOUSE_RELEASED, x - 30, y);
			assertEquals(0, host.applet.rootObj.NowPageNo);
		} finally {
			host.close();
		}
	}

	@Test
	void theLastPixelSurvivesAPageRoundTrip() throws Exception {
		open(1, true, null);
		try {
			button(2);
			// The stroke ends at (W - 1, H - 1), the last pixel, whose DrawData index is W * H - 1
			// = 29999.
			stroke(W - 20, H - 5, W - 1, H - 1);
			// A copy is kept because DrawData is compared again after the round trip.
			byte[] drawn = wb.DrawData.clone();
			assertNotEquals(0, drawn[W * H - 1]);
			button(9);
			Hosting.waitFor(() -> host.applet.rootObj.NowPageNo == 1);
			button(7);
			Hosting.waitFor(() -> host.applet.rootObj.NowPageNo == 0);
			// copyOf keeps only the first W * H bytes, so anything DrawData holds past them is not
			// compared.
			assertArrayEquals(drawn, java.util.Arrays.copyOf(wb.DrawData, W * H));
		} finally {
			host.close();
		}
	}

	@Test
	void aDrawingStoredAtHalfSizeKeepsItsBottomRowsOpaque() throws Exception {
		// DrawData.0 of 100x75 opaque red pixels: one run of 7500, header 61 and two length bytes.
		int n = W / 2 * H / 2 - 1;
		byte[] data = new ContentWriter.B().le32(W / 2).le32(H / 2).u8(61).u8(n >> 8).u8(n).u8(0xC3).get();
		open(1, true, data);
		try {
			// The bottom row is y = H - 1 = 149, indices 29800 to 29999; stretching 75 stored rows
			// to 150 must still leave both top bits set in each pixel there.
			for (int x = 0; x < W; x++) assertEquals(0xC0, wb.DrawData[(H - 1) * W + x] & 0xC0, "alpha at x " + x);
		} finally {
			host.close();
		}
	}
}

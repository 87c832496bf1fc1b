/*
 * Drives tables and charts with synthetic mouse and key events and checks the cell strings the
 * edits leave. open adds a counter variable n to the root and binds a change of the first table's
 * D to a program that counts it. It then waits until the applet runs and has display data. table
 * places each new table in the next 200-pixel square with input enabled and a 0..100 Y scale.
 * events sends a batch of mouse or key events on the AWT thread, drag and type build the usual
 * sequences, and cell reads DataStr column by column.
 */
package lanlezo;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

// Issue 9: tables and charts edited with the mouse and keys (jobs 16 and 17).
class TableEditingTest {
	// Opens content whose tables fill 200x200 squares side by side; the root counts the runs of
	// the first table's programs in its first variable.
	static AppletHost open(ContentWriter c) throws Exception {
		ContentWriter.Obj r = c.root;
		// n is declared before the program so that its slot can be written into it.
		int n = r.var("n", 0.0).slot;
		// Only the first child's D is bound, so data changes in later tables in the same content
		// are not counted.
		r.children.get(0).D.onChange(r, r.prog(0, 0, 8, n, 6, n, 3, 1, 26, 14, 2, 1, 1));
		// The host height stays at 200 while the width follows the root, e.g. 600 for three
		// tables.
		AppletHost h = LoadTest.open(c, r.w, 200);
		// Events are sent only after this wait, once the applet runs and has display data.
		Hosting.waitFor(() -> h.applet.g_RunF && h.applet.DispDataList.Count > 0);
		return h;
	}

	static ContentWriter.Table table(ContentWriter c, int type, String[][] cells, Object... disp) {
		// Name and left edge both come from the child count before adding, e.g. the third table is
		// "t2" at x = 400.
		ContentWriter.Table t = c.root.table("t" + c.root.children.size(), 200 * c.root.children.size(), 0, 200, 200, cells);
		// The caller's pairs are applied after the defaults, so they can override InputEnableMode
		// or the scale.
		t.disp(type).set("InputEnableMode", 3, "YMinScale", "0", "YMaxScale", "100").set(disp);
		return t;
	}

	static AppletHost open(int type, String[][] cells, Object... disp) throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		table(c, type, cells, disp);
		return open(c);
	}

	static String cell(AppletHost h, String t, int col, int row) {
		TTableObjData d = (TTableObjData) h.applet.rootObj.GetObjByName(t).objData.ObjData;
		// With RowCount 4, column 1 row 2 is DataStr[6].
		return d.DataStr[col * d.RowCount + row];
	}

	static void events(AppletHost h, int... idXY) throws Exception {
		Applet1 a = h.applet;
		EventQueue.invokeAndWait(() -> {
			for (int i = 0; i < idXY.length; i += 3) {
				// Only press and release carry BUTTON1, and only press and drag carry the down
				// mask.
				int id = idXY[i], b = id == MOUSE_PRESSED || id == MOUSE_RELEASED ? BUTTON1 : NOBUTTON;
				int m = id == MOUSE_PRESSED || id == MOUSE_DRAGGED ? BUTTON1_DOWN_MASK : 0;
				// AWT key ids (400s) lie below MOUSE_FIRST (500), so the same triple format
				// carries key code and character for keys.
				if (id >= MOUSE_FIRST) a.dispatchEvent(new MouseEvent(a, id, 0, m, idXY[i + 1], idXY[i + 2], 1, false, b));
				else a.dispatchEvent(new KeyEvent(a, id, 0, 0, idXY[i + 1], (char) idXY[i + 2]));
			}
		});
	}

	// Press at (x, y), drag to (x2, y2) and release there.
	static void drag(AppletHost h, int x, int y, int x2, int y2) throws Exception {
		// Enter and move come first, at the press point, so the pointer position is set before the
		// press.
		events(h, MOUSE_ENTERED, x, y, MOUSE_MOVED, x, y, MOUSE_PRESSED, x, y, MOUSE_DRAGGED, x2, y2, MOUSE_RELEASED, x2, y2);
	}

	static void type(AppletHost h, int code, char ch) throws Exception {
		// A KEY_TYPED event must carry VK_UNDEFINED as its key code.
		events(h, KeyEvent.KEY_PRESSED, code, ch, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch, KeyEvent.KEY_RELEASED, code, ch);
	}

	/**
	 * A tolerance of 1 absorbs the rounding of pixel positions into values.
	 */
	static void assertNear(double v, String s) { assertEquals(v, Double.parseDouble(s), 1.0, s); }

	static void assertSetLockReturns(AppletHost h) throws Exception {
		// The lock calls run on a daemon thread, so a lock that never frees leaves a stuck thread
		// that cannot keep the JVM alive.
		Thread t = new Thread(() -> { h.applet.SetLock(); h.applet.ResetLock(); });
		t.setDaemon(true);
		t.start();
		t.join(3000);
		assertFalse(t.isAlive(), "SetLock spins");
	}

	static String[][] column(String... v) {
		String[][] r = new String[v.length][];
		// Each value becomes a one-cell row, so column("a", "b") is one column of two rows.
		for (int i = 0; i < v.length; i++) r[i] = new String[] {v[i]};
		return r;
	}

	// Ring of columns 1 and 2 over rows 1-4 (row 0 and column 0 are headers), each slice 25.
	static AppletHost rings() throws Exception {
		String[] d = {"", "25", "25"};
		// ColS 1 and RowS 1 skip the header column and row.
		return open(4, new String[][] {{"n", "p", "q"}, d, d, d, d}, "ColS", 1, "RowS", 1);
	}

	@Test
	void mouseDragsBarLinePointAndRingBoundary() throws Exception {
		ContentWriter c = new ContentWriter(600, 200);
		table(c, 3, column("50", "50", "50", "50"), "XInnerScaleF", true);
		table(c, 1, column("50", "50", "50"));
		table(c, 4, column("25", "25", "25", "25"));
		AppletHost h = open(c);
		try {
			drag(h, 75, 100, 75, 40); // second bar, from 50 up to 80
			assertEquals("50 80 50", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 0, 1) + " " + cell(h, "t0", 0, 2));
			assertTrue(h.applet.ValDataTbl[h.applet.rootObj.ProgValIdxList[1]].dDatap[0] >= 1, "the table's program ran");
			drag(h, 300, 100, 300, 40); // middle line point
			assertEquals("50 80 50", cell(h, "t1", 0, 0) + " " + cell(h, "t1", 0, 1) + " " + cell(h, "t1", 0, 2));
			drag(h, 550, 96, 540, 129); // boundary of slices 0 and 1 from 90 degrees to 126
			assertNear(35, cell(h, "t2", 0, 0));
			assertNear(15, cell(h, "t2", 0, 1));
			// Only the two slices beside the boundary trade value: 35 + 15 = 25 + 25.
			assertEquals("25", cell(h, "t2", 0, 2));
		} finally {
			h.close();
		}
	}

	@Test
	void barDragRunsTheProgramOncePerChangedValueAndNotAtRest() throws Exception { // issue 19, fault 2
		AppletHost h = open(3, column("50", "50", "50", "50"), "XInnerScaleF", true);
		try {
			int n = h.applet.getId("n");
			// No release is sent, so the button stays down for the rest of the test.
			events(h, MOUSE_ENTERED, 75, 100, MOUSE_MOVED, 75, 100, MOUSE_PRESSED, 75, 100, MOUSE_DRAGGED, 75, 40);
			assertEquals("80 1", cell(h, "t0", 0, 1) + " " + h.applet.get(n));
			int t = h.applet.SimMainF.simTime;
			Hosting.waitFor(() -> h.applet.SimMainF.simTime > t + 50); // button still down, pointer at rest
			// The count stays 1 over 50 ticks with the pointer at rest.
			assertEquals("1", h.applet.get(n));
		} finally {
			h.close();
		}
	}

	static AppletHost keyTable() throws Exception {
		return open(0, column("a", "b", "c"));
	}

	@Test
	void keysTypeIntoTheCellUnderThePointer() throws Exception {
		AppletHost h = keyTable();
		try {
			events(h, MOUSE_ENTERED, 100, 30, MOUSE_MOVED, 100, 30);
			type(h, KeyEvent.VK_4, '4');
			type(h, KeyEvent.VK_2, '2');
			// The typed text replaces "a" rather than appending to it.
			assertEquals("42 b", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 0, 1));
			type(h, KeyEvent.VK_ENTER, '\n');
			type(h, KeyEvent.VK_7, '7');
			type(h, KeyEvent.VK_8, '8');
			type(h, KeyEvent.VK_BACK_SPACE, '\b');
			// After Enter, the typing goes to row 1, and backspace removes the 8; row 2 keeps "c".
			assertEquals("42 7 c", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 0, 1) + " " + cell(h, "t0", 0, 2));
		} finally {
			h.close();
		}
	}

	@Test
	void deleteRemovesTheLastTypedCharacter() throws Exception { // issue 19, fault 1
		AppletHost h = keyTable();
		try {
			events(h, MOUSE_ENTERED, 100, 30, MOUSE_MOVED, 100, 30);
			type(h, KeyEvent.VK_1, '1');
			type(h, KeyEvent.VK_2, '2');
			// 0x7F is the DEL character.
			type(h, KeyEvent.VK_DELETE, (char) 0x7F);
			assertEquals("1", cell(h, "t0", 0, 0));
		} finally {
			h.close();
		}
	}

	@Test
	void enterInACellLeavesTheLockCountAlone() throws Exception {
		AppletHost h = keyTable();
		try {
			events(h, MOUSE_ENTERED, 100, 30, MOUSE_MOVED, 100, 30);
			type(h, KeyEvent.VK_4, '4');
			type(h, KeyEvent.VK_ENTER, '\n');
			assertSetLockReturns(h);
		} finally {
			h.close();
		}
	}

	@Test
	void pressAtRingCentreLeavesTheLockCountAlone() throws Exception {
		AppletHost h = rings();
		try {
			// The press and the release both fall on the ring centre, with no movement.
			drag(h, 100, 100, 100, 100);
			assertSetLockReturns(h);
		} finally {
			h.close();
		}
	}

	@Test
	void outerRingEditsTheFirstShownColumn() throws Exception {
		AppletHost h = rings();
		try {
			drag(h, 180, 93, 165, 147); // outer ring, end of the first slice from 85 degrees to 126
			assertNear(35, cell(h, "t0", 1, 1));
			// Column 2's rows 1 and 2 stay "25".
			assertEquals("25 25", cell(h, "t0", 2, 1) + " " + cell(h, "t0", 2, 2));
		} finally {
			h.close();
		}
	}

	@Test
	void ringStartOfFirstShownRowHasNoNeighbour() throws Exception {
		AppletHost h = rings();
		try {
			drag(h, 107, 20, 127, 25); // start of the first slice, from 5 degrees to 20
			// The header row is unchanged and row 1 keeps 25.
			assertEquals("n p q 25", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 1, 0) + " " + cell(h, "t0", 2, 0) + " " + cell(h, "t0", 1, 1));
		} finally {
			h.close();
		}
	}

	@Test
	void linePointPicksItsSeriesPastColS() throws Exception {
		String[] d = {"x", "10", "60"};
		// Every row is "x", 10, 60, so with ColS 1 the series are columns 1 and 2.
		AppletHost h = open(1, new String[][] {d, d, d}, "ColS", 1);
		try {
			drag(h, 100, 180, 100, 140); // series p of row 1, from 10 to 30
			assertNear(30, cell(h, "t0", 1, 1));
			// Column 2 of the same row keeps 60.
			assertEquals("60", cell(h, "t0", 2, 1));
		} finally {
			h.close();
		}
	}

	@Test
	void linePointPicksItsSeriesOnTheShownRow() throws Exception {
		String[] a = {"90", "10"}, b = {"10", "90"};
		// Rows 0-2 hold 90 and 10, rows 3-5 hold 10 and 90; RowS 3 shows only rows 3 to 5.
		AppletHost h = open(1, new String[][] {a, a, a, b, b, b}, "RowS", 3);
		try {
			drag(h, 10, 180, 10, 160); // first shown point (row 3) of the series at 10, to 20
			assertNear(20, cell(h, "t0", 0, 3));
			assertEquals("90", cell(h, "t0", 1, 3));
		} finally {
			h.close();
		}
	}

	@Test
	void imageGridEditsTheFirstShownColumn() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		table(c, 0, new String[][] {{"0", "0", "0"}}, "ColS", 1, "ImgType", 2, "ImgName", "pic").rect("pic", 0, 0, 50, 50, 0, 0xFF0000);
		AppletHost h = open(c);
		try {
			drag(h, 25, 25, 25, 15); // first shown image, 10 px up
			// With ColS 1, column 0 keeps "0" and column 1 takes the 10.
			assertEquals("0 10", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 1, 0));
		} finally {
			h.close();
		}
	}

	@Test
	void linePointPastItsRowsEditsTheLastRow() throws Exception { // issue 23
		// RowS 7 lies past the five rows.
		AppletHost h = open(1, column("10", "20", "30", "40", "50"), "RowS", 7);
		try {
			drag(h, 100, 100, 100, 140); // the last row's point, from 50 down to 30
			assertNear(30, cell(h, "t0", 0, 4));
			assertEquals("40", cell(h, "t0", 0, 3));
			assertNotEquals("0", h.applet.get(h.applet.getId("n")), "the table's program ran");
			// The edit past the rows must also leave the lock free.
			assertSetLockReturns(h);
		} finally {
			h.close();
		}
	}
}

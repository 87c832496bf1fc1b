/*
 * Drives mouse and key handling by hosting built content and dispatching synthetic AWT events
 * straight to the applet. It then reads page numbers, variables, run flags, popups and the cursor.
 * Each test fills c through r, calls open, and close disposes the host afterwards. Events go
 * through invokeAndWait, so the applet has handled them before the next assertion. when gives
 * every event a later timestamp.
 */
package lanlezo;

import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Issue 6: mouse and keys on the content, through events dispatched to the applet.
class MouseKeysTest {
	/**
	 * Used both for the content's size and for the hosted applet's size.
	 */
	static final int W = 200, H = 150;
	ContentWriter c = new ContentWriter(W, H);
	ContentWriter.Obj r = c.root;
	AppletHost host;
	/**
	 * Event timestamp, 10 ms later for each event; a test adds 600 to make a press long.
	 */
	long when = 1000;

	@AfterEach
	void close() { if (host != null) host.close(); }

	void open() throws Exception {
		File dir = Files.createTempDirectory("mk").toFile();
		c.save(dir, "c");
		host = Hosting.open(dir, W, H, "FolderName=c");
		Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > 0); // drawn, start programs run
		// An entered event at 1,1 puts the pointer inside the applet before any test moves it.
		mouse(1, 1, MOUSE_ENTERED);
	}

	// Dispatches the events in one go on the event thread, so no real event comes in between.
	void mouse(int x, int y, int... ids) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (int id : ids) {
				// Enter and move carry no button; press, drag and release carry button 1 down, all
				// with click count 1.
				int mods = id == MOUSE_ENTERED || id == MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
				host.applet.dispatchEvent(new MouseEvent(host.applet, id, when += 10, mods, x, y, 1, false, BUTTON1));
			}
		});
	}

	void press(int x, int y) throws Exception { mouse(x, y, MOUSE_MOVED, MOUSE_PRESSED); }

	void click(int x, int y) throws Exception { mouse(x, y, MOUSE_MOVED, MOUSE_PRESSED, MOUSE_RELEASED); }

	void drag(int x, int y, int x2, int y2) throws Exception {
		press(x, y);
		// Drag and release both land at x2,y2, so the drop point is where the drag ends.
		mouse(x2, y2, MOUSE_DRAGGED);
		mouse(x2, y2, MOUSE_RELEASED);
	}

	void key(int code) throws Exception {
		for (int id : new int[] {KEY_PRESSED, KEY_RELEASED}) {
			// Each event is handled before the next is built.
			KeyEvent e = new KeyEvent(host.applet, id, when += 10, 0, code, CHAR_UNDEFINED);
			EventQueue.invokeAndWait(() -> host.applet.dispatchEvent(e));
		}
	}

	// Program on the root: v = v + (slot src), or v = v + 1 when src is -1.
	int add(ContentWriter.Var v, int src) {
		// Returns the program handle that on() attaches to an event.
		return src < 0 ? r.prog(0, 0, 9, v.slot, 3, 1, 26, 14, 2, 1, 1) : r.prog(0, 0, 8, v.slot, 6, v.slot, 6, src, 26, 14, 2, 1, 1);
	}

	/**
	 * The variable's first double in the applet's value table.
	 */
	double val(ContentWriter.Var v) { return host.applet.ValDataTbl[v.idx].dDatap[0]; }

	TObj obj(String path) { return host.applet.rootObj.GetObjByName(path); }

	/**
	 * The i-th run-time window, where a click action's popup shows.
	 */
	TRunTimeWinF win(int i) { return (TRunTimeWinF) host.applet.RunTimeWinList.Items[i]; }

	@Test
	void hoverRunsProgramsSetsTheCursorAndFlipsThePage() throws Exception {
		ContentWriter.Obj b = r.rect("b", 20, 20, 60, 40, 0, 0xFF0000).pages("1", "2");
		b.anim.set("MouseAnimType", 1, "MouseActionType2", 0x10);
		ContentWriter.Var n = r.var("n", 0.0), m = r.var("m", 0.0);
		b.on(13, r, add(n, -1));
		r.on(21, r, add(m, -1));
		open();
		mouse(50, 40, MOUSE_MOVED);
		// n rises once on entering and once more on leaving, reaching 2.
		assertEquals(1, val(n), "hover program on entering");
		assertTrue(val(m) > 0, "mouse-move program");
		assertEquals(Cursor.HAND_CURSOR, host.applet.getCursor().getType());
		assertEquals(1.0, obj("b").FPageNo, "page up on entering");
		mouse(150, 120, MOUSE_MOVED);
		assertEquals(2, val(n), "hover program on leaving");
		assertEquals(Cursor.DEFAULT_CURSOR, host.applet.getCursor().getType());
		assertEquals(0.0, obj("b").FPageNo, "page back on leaving");
	}

	@Test
	void clickActionsDoWhatTheirNibblesSay() throws Exception {
		ContentWriter.Obj p = r.add(0, "p", 0, 0, W, H).pages("A", "B", "C");
		p.anim.set("AutoRunTime1", 30000); // a run first waits 300 s, so it stays running
		int[] types = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x10, 0x20, 0x40, 0x30, 0x70, 0x80};
		// Twelve 20x20 buttons, six per row at 30 px steps from 10,10 and 10,50, each with two
		// pages and one MouseAnimType.
		for (int i = 0; i < types.length; i++)
			p.rect("c" + i, 10 + i % 6 * 30, 10 + i / 6 * 40, 20, 20, 0, 0xFF0000).pages("1", "2").anim.set("MouseAnimType", types[i], "AutoRunTime1", 30000);
		p.children.get(6).anim.set("JumpPageNo", 2);
		ContentWriter.Var v = r.var("v", -1.0);
		// v starts at -1, so reading 1 on press and 0 on release shows the program ran both times
		// with the button's state.
		p.children.get(0).on(14, r, r.prog(0, 0, 8, v.slot, 6, r.prop("btn", p.children.get(0), 14), 14, 2, 1, 1));
		open();
		TObj[] o = host.applet.rootObj.GetObjByName("p").ChildObjList;
		int[] x = new int[12], y = new int[12];
		// Button centres: x 20 plus 30 per column, y 20 or 60.
		for (int i = 0; i < 12; i++) { x[i] = 20 + i % 6 * 30; y[i] = 20 + i / 6 * 40; }
		press(x[0], y[0]);
		assertEquals(1, val(v), "button program on press");
		mouse(x[0], y[0], MOUSE_RELEASED);
		assertEquals(0, val(v), "and on release");
		assertEquals(1.0, o[0].FPageNo, "1: next page");
		press(x[0], y[0]);
		// The 600 ms gap between press and release makes this press long.
		when += 600;
		mouse(x[0], y[0], MOUSE_RELEASED);
		assertTrue(o[0].AnimDef_RunAnimF, "1: a long press runs");
		press(x[1], y[1]);
		assertEquals(1.0, o[1].FPageNo, "2: next page while held");
		mouse(x[1], y[1], MOUSE_RELEASED);
		assertEquals(0.0, o[1].FPageNo);
		click(x[2], y[2]);
		assertTrue(o[2].AnimDef_RunAnimF, "3: runs");
		click(x[3], y[3]);
		assertTrue(o[3].AnimDef_RunAnimF, "4: runs");
		// A second click on type 0x04 stops the run it started.
		click(x[3], y[3]);
		assertFalse(o[3].AnimDef_RunAnimF, "4: stops");
		press(x[4], y[4]);
		assertTrue(o[4].AnimDef_RunAnimF, "5: runs while held");
		mouse(x[4], y[4], MOUSE_RELEASED);
		assertFalse(o[4].AnimDef_RunAnimF);
		click(x[5], y[5]);
		assertTrue(win(0).EditObj == o[5] && win(0).isVisible(), "6: its popup");
		// pp is p's TObj, which the high-nibble parent actions act on.
		TObj pp = o[0].parent;
		click(x[6], y[6]);
		assertEquals(2.0, pp.FPageNo, "parent 1: jump to JumpPageNo");
		click(x[7], y[7]);
		assertTrue(pp.AnimDef_RunAnimF, "parent 2: runs");
		click(x[8], y[8]);
		assertFalse(pp.AnimDef_RunAnimF, "parent 4: stops");
		click(x[9], y[9]);
		assertTrue(pp.AnimDef_RunAnimF, "parent 3: runs");
		// Type 0x30 toggles the parent's run, so the second click stops it.
		click(x[9], y[9]);
		assertFalse(pp.AnimDef_RunAnimF, "parent 3: stops");
		click(x[10], y[10]);
		assertTrue(win(1).EditObj == pp && win(1).isVisible(), "parent 7: shows its popup");
		click(x[11], y[11]);
		assertFalse(win(1).isVisible(), "parent 8: hides it");
	}

	@Test
	void dragMovesInsideTheParentRelinksAndFloats() throws Exception {
		ContentWriter.Obj d = r.rect("d", 10, 60, 40, 30, 0, 0xFF0000), e = r.rect("e", 80, 60, 40, 30, 0, 0x00FF00);
		d.anim.set("MouseActionType2", 1);
		d.conn(20, 0);
		e.conn(-20, 0);
		open();
		TObj o = obj("d");
		// d's centre 30,75 lies -70 from the root's centre; dragging 30 right gives -40, where its
		// right connector at x 80 meets e's left one.
		drag(30, 75, 60, 75);
		assertEquals(-40.0, o.FPosX, "follows the pointer");
		assertEquals(1, o.ConnectorList[0].LinkedList.Count, "linked on drop");
		// A drag of 160 left would reach -200, but the root's half width 100 less d's half width
		// 20 stops it at -80, away from e.
		drag(60, 75, -100, 75);
		assertEquals(-80, o.FPosX, 2, "stops at the parent's edge");
		TList l = o.ConnectorList[0].LinkedList;
		assertTrue(l == null || l.Count == 0, "unlinked on drop");
		click(25, 75);
		assertSame(o, host.applet.SimMainF.FloatMoveObj, "a click without a move floats it");
		click(25, 75);
		assertNull(host.applet.SimMainF.FloatMoveObj);
	}

	@Test
	void dragAlongAPathAndTurnADial() throws Exception {
		ContentWriter.Obj t = r.add(0, "t", 20, 10, 160, 30).pages("0", "1");
		ContentWriter.Obj s = t.rect("s", 30, 5, 20, 20, 0, 0xFF0000);
		s.anim.set("MouseAnimType", 0x50);
		// On page 0 s sits 40 left of t's centre, at absolute x 60; on page 1 it sits 40 right, at
		// x 140.
		t.pages.get(0).add(s).x = s.x = -40;
		t.pages.get(1).add(s).x = 40;
		ContentWriter.Obj dial = r.add(0, "dial", 110, 60, 80, 80).pages("0", "1", "2");
		ContentWriter.Obj k = dial.rect("k", 5, 36, 70, 8, 0, 0x0000FF);
		k.anim.set("MouseAnimType", 0x60);
		// k is turned 0, 45 and 90 degrees on the three pages.
		for (int i = 0; i < 3; i++) dial.pages.get(i).add(k).angle = i * Math.PI / 4;
		open();
		TObj tt = obj("t"), dd = obj("dial");
		press(60, 25);
		mouse(100, 25, MOUSE_DRAGGED);
		// Dragging from 60 to 100 covers half of the 80 between the two positions.
		assertEquals(0.5, tt.FPageNo, 1e-9, "half way along the path");
		mouse(140, 25, MOUSE_DRAGGED);
		assertEquals(1.0, tt.FPageNo, 1e-9);
		mouse(140, 25, MOUSE_RELEASED);
		// The dial's centre is 150,100; pressing at 180,100 grabs k on its right side, at angle 0.
		press(180, 100);
		mouse(180, 88, MOUSE_DRAGGED);
		// At 180,88 the pointer is 30 right and 12 up, about 22 degrees, so the page lies between
		// 0 and 1.
		assertTrue(dd.FPageNo > 0.3 && dd.FPageNo < 0.7, "between the pages: " + dd.FPageNo);
		mouse(175, 75, MOUSE_DRAGGED);
		// At 175,75 it is 25 right and 25 up, 45 degrees, page 1; at 150,65 it is straight up, 90
		// degrees, page 2.
		assertEquals(1.0, dd.FPageNo, 1e-9, "45 degrees");
		mouse(150, 65, MOUSE_DRAGGED);
		assertEquals(2.0, dd.FPageNo, 1e-9, "90 degrees");
		mouse(150, 65, MOUSE_RELEASED);
	}

	@Test
	void pageKeysBindingsAndKeyPrograms() throws Exception {
		r.pages("P1", "P2", "x>");
		ContentWriter.Var k = r.var("k", 0.0), u = r.var("u", 0.0);
		// Both variables start at 0, so after one key they equal the code their program read.
		r.on(18, r, add(k, r.prop("kd", r, 18))).on(20, r, add(u, r.prop("ku", r, 20)));
		open();
		TObj root = host.applet.rootObj;
		key(VK_PAGE_DOWN);
		assertEquals(1, root.NowPageNo);
		assertEquals(VK_PAGE_DOWN, val(k), "the key-down program sees the code");
		assertEquals(VK_PAGE_DOWN, val(u), "the key-up program sees the code");
		key(VK_X);
		// The third page's name x> ties it to the X key.
		assertEquals(2, root.NowPageNo, "page name x> binds X");
		key(VK_PAGE_UP);
		assertEquals(1, root.NowPageNo);
		key(VK_HOME);
		assertEquals(0, root.NowPageNo);
	}

	@Test
	void pageKeysOffWhenTheContentSaysSo() throws Exception {
		r.pages("P1", "P2");
		c.html.set("PageKeysOff", 1);
		open();
		key(VK_PAGE_DOWN);
		assertEquals(0, host.applet.rootObj.NowPageNo);
	}

	// Fault 1: UpDateMouseCursor rechecks what lies under a still pointer after each redraw.
	@Test
	void hoverFollowsAnObjectMovingUnderAStillPointer() throws Exception {
		r.pages("P1", "P2");
		ContentWriter.Obj b = r.rect("b", 20, 50, 40, 40, 0, 0xFF0000);
		b.anim.set("MouseAnimType", 1);
		r.pages.get(0).add(b);
		// On page 1 b spans 130 to 170 and 50 to 90, under the pointer placed at 150,70.
		r.pages.get(1).add(b).at(130, 50);
		ContentWriter.Var n = r.var("n", 0.0);
		b.on(13, r, add(n, -1));
		open();
		mouse(150, 70, MOUSE_MOVED);
		assertEquals(0, val(n));
		// next() turns the page without any mouse event; n must rise once b arrives under the
		// still pointer.
		host.applet.next();
		Hosting.waitFor(() -> val(n) == 1);
	}

	// Fault 2: a click on a part that a clipping ancestor hides misses.
	@Test
	void clickMissesWhatAClippingAncestorHides() throws Exception {
		// g spans x 50 to 150 and p fills g and clips; c runs from -40 to 140 in p, absolute 10 to
		// 190.
		ContentWriter.Obj g = r.add(0, "g", 50, 25, 100, 100), p = g.add(0, "p", 0, 0, 100, 100);
		p.clip = true;
		p.rect("c", -40, 40, 180, 20, 0, 0xFF0000).pages("1", "2").anim.set("MouseAnimType", 1);
		open();
		// x 170 is past p's right edge at 150, so this part of c is hidden.
		click(170, 75);
		assertEquals(0.0, obj("g/p/c").FPageNo, "hidden part");
		click(100, 75);
		assertEquals(1.0, obj("g/p/c").FPageNo, "shown part");
	}

	// Fault 3: a start program reads the mouse position before any mouse event.
	@Test
	void startProgramReadsTheMouseBeforeAnyEvent() throws Exception {
		ContentWriter.Var v = r.var("v", -1.0);
		r.on(23, r, r.prog(0, 0, 8, v.slot, 6, r.prop("mx", r, 21), 14, 2, 1, 1));
		open();
		// v starts at -1, so 0 shows the start program ran and read a position before any mouse
		// event.
		assertEquals(0, val(v));
	}

	// Fault 4: key-program triples without a program are skipped.
	@Test
	void keyTripleWithoutProgramKeepsThePageKey() throws Exception {
		r.pages("P1", "P2");
		r.prog(0, 0, 1); // a ProgList, which the handle -1 would index
		// Handle -1 on both key events; page keys must still turn pages.
		r.on(18, r, -1).on(20, r, -1);
		open();
		key(VK_PAGE_DOWN);
		assertEquals(1, host.applet.rootObj.NowPageNo);
	}

	// Fault 5: parent action 8 (hide the parent's popup) with an own click action too.
	@Test
	void hideParentPopupWithAnOwnClickAction() throws Exception {
		ContentWriter.Obj p = r.add(0, "p", 0, 0, W, H);
		p.rect("a", 20, 20, 20, 20, 0, 0xFF0000).anim.set("MouseAnimType", 0x70);
		ContentWriter.Obj b = p.rect("b", 60, 20, 20, 20, 0, 0xFF0000).pages("1", "2");
		// 0x81 pairs own action 1, next page, with parent action 8 in the high nibble.
		b.anim.set("MouseAnimType", 0x81);
		ContentWriter.Var s = r.var("s", "");
		r.on(23, r, r.prog(0, 0, 8, s.slot, 5, r.str("mouseparentmode"), 113, r.prop("b", b, 0xFF), 14, 2, 1, 1));
		open();
		assertEquals("8", host.applet.ValDataTbl[s.idx].sDatap[0], "GetParam mouseparentmode");
		click(30, 30);
		// Clicking a, type 0x70, shows p's popup in the first window.
		assertTrue(win(0).isVisible());
		click(70, 30);
		assertEquals(1.0, obj("p/b").FPageNo, "own action 1");
		assertFalse(win(0).isVisible(), "parent action 8");
	}
}

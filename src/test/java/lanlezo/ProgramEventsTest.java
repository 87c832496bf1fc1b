/*
 * Builds small content trees with ContentWriter, binds programs to root or child events, runs them
 * in an AppletHost and checks what the programs wrote. Each test first declares variables and
 * properties, assembles programs with prog, inc and set, and binds them with on or onChange. Only
 * then does it call host, because the content is opened from the writer at that point. val and num
 * read a variable's first element back from the applet's ValDataTbl, and mouse feeds synthetic
 * pointer events through the AWT event queue.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import org.junit.jupiter.api.Test;

// Programs started by the events the content binds them to (program words: program-format.md).
class ProgramEventsTest {
	/**
	 * W and H size both the content and the host, so the mouse tests work in pixels of a 200x150
	 * root whose centre is (100, 75).
	 */
	static final int W = 200, H = 150;
	/**
	 * JUnit makes a new instance for each test method, so every test starts from an empty writer.
	 */
	final ContentWriter c = new ContentWriter(W, H);
	final ContentWriter.Obj r = c.root;

	interface Body { void run(AppletHost h) throws Exception; }

	// Opens the content, runs body once the start programs have run and the loop ticks, closes the host.
	void host(Body body) throws Exception {
		AppletHost h = LoadTest.open(c, W, H);
		try {
			// The null check keeps simTime from being read before SimMainF is assigned.
			Hosting.waitFor(() -> h.applet.SimMainF != null && h.applet.SimMainF.simTime > 0);
			body.run(h);
		} finally {
			// Closing in finally shuts the host down even when an assertion in body throws.
			h.close();
		}
	}

	// A program of the root: header, statements, end.
	int prog(int[]... body) {
		// The offset of the header is what on and onChange take; statements follow it in argument
		// order.
		int start = r.prog(0, 0);
		for (int[] st : body) r.prog(st);
		r.prog(1);
		return start;
	}

	static int[] inc(ContentWriter.Var v) { return new int[] {8, v.slot, 6, v.slot, 3, 1, 26, 14, 2, 1}; } // v = v + 1

	static int[] set(int target, int slot) { return new int[] {8, target, 6, slot, 14, 2, 1}; } // target = slot

	static Object val(AppletHost h, ContentWriter.Var v) {
		// The table is indexed by v.idx, not v.slot, which is the number the program words use.
		TValData d = h.applet.ValDataTbl[v.idx];
		// ValDataType 0 reads dDatap, 1 reads iDatap and any other value reads sDatap; only
		// element 0 is returned.
		return d.ValDataType == 0 ? (Object) d.dDatap[0] : d.ValDataType == 1 ? (Object) d.iDatap[0] : d.sDatap[0];
	}

	/**
	 * A string variable fails the Number cast, and a double is truncated, so 2.9 gives 2.
	 */
	static int num(AppletHost h, ContentWriter.Var v) { return ((Number) val(h, v)).intValue(); }

	@Test
	void startProgramSetsATextFromItsNameNumberAndPageCount() throws Exception {
		ContentWriter.Obj t = r.text("t_12", 10, 10, 100, 30, "", 9, 0).pages("a", "b", "c");
		int tt = r.prop("tt", t, 10), tn = r.prop("tn", t, 27), tc = r.prop("tc", t, 11);
		r.on(23, r, prog(new int[] {8, tt, 6, tn, 3, 10, 23, 6, tc, 26, 14, 2, 1})); // t.t = t.n * 10 + t.c
		// With t.n read as 12 from the name t_12 and t.c as 3 from three pages, 12 * 10 + 3 gives
		// "123".
		host(h -> assertEquals("123", h.applet.rootObj.GetObjByName("t_12").FText));
	}

	@Test
	void tickProgramRunsOnEachTick() throws Exception {
		ContentWriter.Var n = r.var("n", 0);
		r.on(24, r, prog(inc(n)));
		host(h -> {
			Hosting.waitFor(() -> num(h, n) >= 30);
			// The tolerance of 2 allows for ticks that pass between reading simTime and reading n.
			assertEquals(h.applet.SimMainF.simTime, num(h, n), 2);
		});
	}

	@Test
	void clockProgramRunsEachSecondAndDateProgramOnce() throws Exception {
		ContentWriter.Var s = r.var("s", 0), tm = r.var("tm", 0), d = r.var("d", 0), dn = r.var("dn", 0);
		int clock = r.prop("clock", r, 25), date = r.prop("date", r, 26);
		r.on(25, r, prog(inc(s), set(tm.slot, clock)));
		r.on(26, r, prog(inc(dn), set(d.slot, date)));
		host(h -> {
			// Waiting for the second run first puts t0 just after a run, so dt spans one gap
			// between runs.
			Hosting.waitFor(() -> num(h, s) >= 2);
			long t0 = System.currentTimeMillis();
			Hosting.waitFor(() -> num(h, s) >= 3);
			long dt = System.currentTimeMillis() - t0;
			assertTrue(dt > 700 && dt < 1400, dt + " ms between two runs");
			Calendar k = Calendar.getInstance();
			int hms = k.get(Calendar.HOUR_OF_DAY) * 10000 + k.get(Calendar.MINUTE) * 100 + k.get(Calendar.SECOND);
			// hms packs the time as HHMMSS, so 14:05:09 is 140509; the check is skipped at second
			// 00 because a minute boundary jumps the packed value, e.g. 140559 to 140600.
			assertTrue(Math.abs(hms - num(h, tm)) <= 1 || hms % 100 == 0, hms + " " + num(h, tm));
			// Calendar.MONTH counts from 0, hence the + 1 in the YYYYMMDD value.
			assertEquals(k.get(Calendar.YEAR) * 10000 + (k.get(Calendar.MONTH) + 1) * 100 + k.get(Calendar.DAY_OF_MONTH), num(h, d));
			assertEquals(1, num(h, dn));
		});
	}

	@Test
	void variableDependentRunsOncePerChange() throws Exception {
		ContentWriter.Var k = r.var("k", 0), v = r.var("v", 0).onChange(r, prog(inc(k)));
		int st = r.prop("st", r, 24);
		r.on(24, r, prog(new int[] {8, v.slot, 6, st, 3, 20, 39, 14, 2, 1})); // v = simTime >= 20: changes once
		host(h -> {
			// Past tick 60 the tick program has reassigned v = 1 about 40 more times, and k must
			// still be 1.
			Hosting.waitFor(() -> h.applet.SimMainF.simTime > 60);
			assertEquals(1, num(h, v));
			assertEquals(1, num(h, k));
		});
	}

	@Test
	void pageProgramRunsWhenAChildsPageChanges() throws Exception {
		ContentWriter.Obj b = r.rect("ball", 10, 10, 20, 20, 0, 0xFF0000).pages("0", "1", "2");
		ContentWriter.Var log = r.var("log", "");
		int bp = r.prop("bp", b, 1);
		b.on(1, r, prog(new int[] {9, log.slot, 6, bp, 103, 26, 14, 2, 1})); // log += Str(ball.p)
		r.on(23, r, prog(new int[] {8, bp, 3, 2, 14, 2, 1})); // ball.p = 2
		// A second run of the page program would leave "22".
		host(h -> assertEquals("2", val(h, log)));
	}

	@Test
	void programReadsAChildsMouseXY() throws Exception {
		// The box spans 110..150 by 55..95, so its centre is (130, 75).
		ContentWriter.Obj b = r.rect("box", 110, 55, 40, 40, 0, 0xFF0000); // centre 30 right of the root's
		ContentWriter.Var mx = r.var("mx", 0.0), my = r.var("my", 0.0);
		int bx = r.prop("bx", b, 21), by = r.prop("by", b, 22);
		r.on(21, r, prog(set(mx.slot, bx), set(my.slot, by)));
		host(h -> {
			mouse(h, MouseEvent.MOUSE_ENTERED, 1, 1);
			mouse(h, MouseEvent.MOUSE_MOVED, 140, 55); // 10 right of the box's centre, 20 above it
			assertEquals(10, (double) val(h, mx), 0.01);
			// my is +20 for a point above the centre, so the Y read back grows upward.
			assertEquals(20, (double) val(h, my), 0.01);
		});
	}

	@Test
	void mouseXYInTheFrameOfARaisedOrTurnedChild() throws Exception {
		r.rect("up", 90, 35, 20, 20, 0, 0xFF0000); // centre 30 above the root's
		ContentWriter.Obj bar = r.rect("bar", 50, 70, 100, 10, 0, 0x0000FF); // centred, turned 45 degrees
		bar.angle = Math.PI / 4;
		ContentWriter.Var ux = r.var("ux", 9.0), uy = r.var("uy", 9.0), bx = r.var("bx", 9.0), by = r.var("by", 9.0);
		// up is the first child added, bar the second.
		ContentWriter.Obj u = r.children.get(0);
		r.on(21, r, prog(set(ux.slot, r.prop("ux", u, 21)), set(uy.slot, r.prop("uy", u, 22)),
			set(bx.slot, r.prop("bx", bar, 21)), set(by.slot, r.prop("by", bar, 22))));
		host(h -> {
			mouse(h, MouseEvent.MOUSE_ENTERED, 1, 1);
			mouse(h, MouseEvent.MOUSE_MOVED, 100, 45); // the centre of up
			assertEquals(0, (double) val(h, ux), 0.01);
			assertEquals(0, (double) val(h, uy), 0.01);
			assertEquals(0, Double.parseDouble(h.applet.get(h.applet.getId("up@mousey"))), 0.01, "read from outside");
			// From bar's centre (100, 75) the offset is 30 right and 30 up; turned 45 degrees,
			// that is sqrt(1800) ≈ 42.4 along the bar and 0 across it.
			mouse(h, MouseEvent.MOUSE_MOVED, 130, 45); // 42.4 along the bar
			assertEquals(42.4, (double) val(h, bx), 1);
			assertEquals(0, (double) val(h, by), 1);
			assertEquals(42.4, Double.parseDouble(h.applet.get(h.applet.getId("bar@mousex"))), 1, "read from outside");
		});
	}

	static void mouse(AppletHost h, int id, int x, int y) throws Exception {
		MouseEvent e = new MouseEvent(h.applet, id, System.currentTimeMillis(), 0, x, y, 0, false, 0);
		// invokeAndWait returns only after the event thread has handled the event, so the
		// assertions see its result.
		EventQueue.invokeAndWait(() -> h.applet.dispatchEvent(e));
	}
}

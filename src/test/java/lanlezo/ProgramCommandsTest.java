/*
 * Builds small programs from raw program words with ProgramEventsTest's helpers, runs them in a
 * host through p.host, and checks what they did to objects and root variables. Each test adds
 * objects and variables to the shared root r and sets a program on event 23 (once at start) or
 * event 24 (each tick, as the halt test's simTime equal to n shows). paged, op, getImage and
 * setGet build the objects and word sequences.
 */
package lanlezo;

import static lanlezo.ProgramEventsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

// Commands a start program gives to objects (program words: program-format.md).
class ProgramCommandsTest {
	/**
	 * A new ProgramEventsTest comes with each test instance, so every test starts from fresh
	 * content.
	 */
	final ProgramEventsTest p = new ProgramEventsTest();
	final ContentWriter.Obj r = p.r;

	// An object of 4 pages of 50 ms, and its operand slot for object commands.
	ContentWriter.Obj paged(String name, int x) {
		ContentWriter.Obj o = r.rect(name, x, 10, 20, 20, 0, 0xFF0000).pages("0", "1", "2", "3");
		// 50 ms per page, so objects that are run move through their pages quickly.
		o.anim.set("AnimTime", 50);
		return o;
	}

	/**
	 * An operand slot that refers to the object itself (property 0xFF), named "o" plus the
	 * object's name.
	 */
	int op(ContentWriter.Obj o) { return r.prop("o" + o.name, o, 0xFF); }

	static TObj obj(AppletHost h, String name) { return h.applet.rootObj.GetObjByName(name); }

	@Test
	void runStopAndGotoMoveOtherObjectsPages() throws Exception {
		int a = op(paged("a", 10)), b = op(paged("b", 40)), g = op(paged("g", 70));
		r.on(23, r, p.prog(new int[] {59, a, 2, 1, 59, b, 2, 1, 61, b, 2, 1, 3, 2, 62, g, 2, 1})); // Run(a) Run(b) Stop(b) Goto(g,2)
		p.host(h -> {
			Hosting.waitFor(() -> obj(h, "a").FPageNo >= 1 && obj(h, "g").FPageNo == 2);
			assertTrue(obj(h, "a").AnimDef_RunAnimF);
			// b was run and then stopped before the program ended, so it is still on page 0.
			assertEquals(0, obj(h, "b").FPageNo);
		});
	}

	@Test
	void clickDoesItsClickAction() throws Exception {
		ContentWriter.Obj k = paged("k", 10);
		k.anim.set("MouseAnimType", 1); // next page
		// Clicking k from the program does its next-page action, so k reads page 1 when checked.
		r.on(23, r, p.prog(new int[] {58, op(k), 2, 1}));
		p.host(h -> assertEquals(1, obj(h, "k").FPageNo));
	}

	@Test
	void setPageTimeSetsTheTimeOfAllPassesOrOne() throws Exception {
		int a = op(paged("a", 10));
		// 0.25 becomes 250 ms for every page; then 0.5 is set for index 1 only, giving 250, 500,
		// 250, 250.
		r.on(23, r, p.prog(new int[] {4, r.dbl(0.25), 66, a, 2, 1, 3, 1, 4, r.dbl(0.5), 67, a, 2, 1}));
		p.host(h -> {
			assertEquals(250, obj(h, "a").AnimDef_AnimTime);
			assertArrayEquals(new int[] {250, 500, 250, 250}, obj(h, "a").AnimTimeList);
		});
	}

	/**
	 * Builds target = GetImage(img, flag, 0, 0); with pixel 0x11223344, flag 4 returns the whole
	 * value and flag 1 returns 0x22.
	 */
	static int[] getImage(int target, int flag, int img) { return new int[] {8, target, 3, flag, 3, 0, 3, 0, 49, img, 14, 2, 1}; }

	@Test
	void setImgThenGetImageRoundTripsAPixel() throws Exception {
		int img = op(r.add(8, "img", 10, 10, 2, 2));
		ContentWriter.Var v = r.var("v", 0), b = r.var("b", 0);
		// First stores 0x11223344 in the image, then reads it back twice with different flags.
		r.on(23, r, p.prog(new int[] {3, 0x11223344, 53, img, 2, 1}, getImage(v.slot, 4, img), getImage(b.slot, 1, img)));
		p.host(h -> assertEquals(0x11223344 + " " + 0x22, val(h, v) + " " + val(h, b)));
	}

	@Test
	void showWindowOpensAPopupAndLeavesZero() throws Exception { // issue 28
		int a = op(paged("a", 10));
		ContentWriter.Var v = r.var("v", 0);
		r.on(23, r, p.prog(new int[] {8, v.slot, 64, a, 3, 3, 26, 14, 2, 1})); // v = ShowWindow(a) + 3
		// ShowWindow opens one popup and yields 0, so v = 0 + 3.
		p.host(h -> assertEquals(1 + " " + 3, h.applet.RunTimeWinList.Count + " " + val(h, v)));
	}

	@Test
	void haltStopsTheLoop() throws Exception {
		ContentWriter.Var n = r.var("n", 0);
		r.on(24, r, p.prog(inc(n), new int[] {6, n.slot, 3, 5, 39, 45, 3, 54, 2, 1})); // n++; if (n >= 5) Halt()
		p.host(h -> {
			Hosting.waitFor(() -> h.applet.g_EndF); // simLoop has returned
			assertTrue(num(h, n) >= 5);
			// The program runs once per tick, so after Halt the tick count equals n.
			assertEquals(h.applet.SimMainF.simTime, num(h, n));
		});
	}

	@Test
	void haltEndsTheBatchOfTicks() throws Exception {
		ContentWriter.Var n = r.var("n", 0), k = r.var("k", 0);
		// n++; if (n == 1) while (k < 1000000) k = k + 1 (some 250 ms, so the next pass has many ticks to catch up); if (n >= 2) Halt()
		r.on(24, r, p.prog(inc(n), new int[] {6, n.slot, 3, 1, 35, 45, 19, 6, k.slot, 3, 1000000, 38, 45, 12, 8, k.slot, 6, k.slot, 3, 1, 26, 16, 2, 1, 46, -19},
			new int[] {6, n.slot, 3, 2, 39, 45, 3, 54, 2, 1}));
		p.host(h -> {
			Hosting.waitFor(() -> h.applet.g_EndF); // simLoop has returned
			// The busy loop finished on the first tick.
			assertEquals(1000000, num(h, k));
			// Halt on the second tick ended the ticks queued after the slow first pass, so simTime
			// stops at 2 and not later.
			assertEquals(2 + " " + 2, num(h, n) + " " + h.applet.SimMainF.simTime);
		});
	}

	@Test
	void printAndBeepWriteTheirLines() throws Exception {
		r.on(23, r, p.prog(new int[] {5, r.str("hello"), 52, 2, 1, 5, r.str("ring"), 51, 2, 1}));
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Output is captured for the host's whole run and restored in finally, even if the run
		// fails.
		System.setOut(new PrintStream(b, true));
		try {
			p.host(h -> {});
		} finally {
			System.setOut(out);
		}
		// Each line is prefixed with the object's name and " > ".
		assertTrue(b.toString().contains("root > hello\nroot > ring\n"), b.toString());
	}

	// SetParam(o, name, value); s += GetParam(o, name) + ","
	int[] setGet(int o, ContentWriter.Var s, String name, String value) {
		// The name string is made once so that SetParam and GetParam use the same operand.
		int n = r.str(name);
		return new int[] {5, n, 5, r.str(value), 56, o, 2, 1, 9, s.slot, 5, n, 113, o, 26, 5, r.str(","), 26, 14, 2, 1};
	}

	@Test
	void setParamThenGetParamRoundTripsEachSetting() throws Exception {
		ContentWriter.Obj a = paged("a", 10);
		a.animEffects = new int[4];
		int o = op(a);
		ContentWriter.Var s = r.var("s", "");
		String[] kv = {"memo", "m", "dispanim", "1", "animcount", "3", "loopanim", "1", "animminwaittime", "1.5",
			"animmaxwaittime", "2.5", "pagetime", "0.25", "animmode", "1", "autozeropage", "1", "stepanim", "1",
			"mousedragmode", "2", "mousemode", "3", "mouseparentmode", "2", "mousejumppage", "2", "mouseoveranim", "1",
			"animeffecttime", "2", "animeffectmode", "5", "animeffectparam", "7"};
		int[][] body = new int[kv.length / 2][];
		// One SetParam/GetParam pair per key; s gets each value read back, followed by a comma.
		for (int i = 0; i < kv.length; i += 2) body[i / 2] = setGet(o, s, kv[i], kv[i + 1]);
		r.on(23, r, p.prog(body));
		p.host(h -> assertEquals("m,1,3,1,1.5,2.5,0.25,1,1,1,2,3,2,2,1,2,5,7,", val(h, s)));
	}
	@Test
	void setImgInAnElementLoopTakesEachElementOfAVariable() throws Exception {
		ContentWriter.Obj img = r.add(8, "img", 10, 10, 3, 1);
		ContentWriter.Var a = r.var("a", new int[] {1, 2, 8}), b = r.var("b", new int[3]);
		r.on(23, r, p.prog(new int[] {8, b.slot, 6, a.slot, 3, 2, 23, 14, 2, 1, 6, b.slot, 53, op(img), 2, 1})); // b = a * 2; SetImg(img, b)
		// Each element of a is doubled, so 1, 2, 8 land in the image as 2, 4, 16.
		p.host(h -> assertArrayEquals(new int[] {2, 4, 16}, obj(h, "img").objData.imgTbl[0].data));
	}

	@Test
	void setImgFromAnIndexedSourceLeavesOneResult() throws Exception {
		int img = op(r.add(8, "img", 10, 10, 3, 1));
		ContentWriter.Var m = r.var("m", new int[] {1, 2, 3, 4, 5, 6}).dims(2, 3), v = r.var("v", 5.0), k = r.var("k", 0);
		r.on(23, r, p.prog(new int[] {8, v.slot, 3, 1, 7, m.slot, 1, 53, img, 14, 2, 1, 8, k.slot, 3, 1, 14, 2, 1})); // v = SetImg(img, m[1]); k = 1
		// SetImg gives 0.0 here, and k being 1 shows the program went on past it.
		p.host(h -> assertEquals("0.0 1", val(h, v) + " " + val(h, k)));
	}

	@Test
	void waitTimesRoundToHundredths() throws Exception {
		ContentWriter.Obj a = paged("a", 10);
		int o = op(a);
		ContentWriter.Var s = r.var("s", "");
		r.on(23, r, p.prog(setGet(o, s, "animminwaittime", "0.29"), setGet(o, s, "animmaxwaittime", "0.57")));
		p.host(h -> {
			assertEquals("0.29,0.57,", val(h, s));
			// 0.29 * 100 is 28.999... in double and 0.57 * 100 is 56.999..., so only rounding
			// gives 29 and 57.
			assertEquals(29 + " " + 57, obj(h, "a").AnimDef_AutoRunTime1 + " " + obj(h, "a").AnimDef_AutoRunTime2);
		});
	}
}

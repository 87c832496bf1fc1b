/*
 * Checks page animation by building groups with ContentWriter, running them in a hosted applet and
 * reading page numbers, run flags, box positions and the recorded page-change ticks. Each test
 * adds groups and start-program statements through group and cmd, then calls run exactly once,
 * which ends the start program and opens the host. The host field is shared with close, which
 * shuts it after every test.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Page animation (job 23). Each group has three pages of 80 ms (8 ticks of 10 ms) with a box at
// left 0, 40 and 80; its page-change program keeps the sim times (ticks) of its last two page
// changes in t0 and t1. The root's start program holds the commands under test.
class AnimationTest {
	/**
	 * The root is 420 wide, so the four groups at left 0, 105, 210 and 315, each 100 wide, fit
	 * side by side.
	 */
	final ContentWriter c = new ContentWriter(420, 60);
	final ContentWriter.Obj r = c.root;
	/**
	 * Holds the root's start program as it grows; it begins with the program header and gets its
	 * ending 1 only in run.
	 */
	final List<Integer> start = new ArrayList<>(List.of(0, 0));
	AppletHost host;

	ContentWriter.Obj group(String name, int left) {
		ContentWriter.Obj g = r.add(0, name, left, 0, 100, 40).pages("A", "B", "C");
		g.anim.set("AnimTime", 80);
		ContentWriter.Obj box = g.rect("box", 0, 0, 20, 20, 0, 0xFF0000);
		// Page i shows the box at left 40 * i, so a box at 20 lies halfway between pages 0 and 1.
		for (int i = 0; i < 3; i++) g.pages.get(i).add(box).at(40 * i, 10);
		int t0 = g.var("t0", 0).slot, t1 = g.var("t1", 0).slot, st = g.prop("st", g, 24);
		g.on(1, g, g.prog(0, 0, 8, t0, 6, t1, 14, 2, 1, 8, t1, 6, st, 14, 2, 1, 1));
		return g;
	}

	// Appends a statement on g to the start program: its number arguments, then the opcode.
	void cmd(ContentWriter.Obj g, int op, double... args) {
		// Each number goes into the root's double list, and a pair of 4 and its index is appended
		// to the program.
		for (double a : args) start.addAll(List.of(4, r.dbl(a)));
		start.addAll(List.of(op, r.prop(g.name, g, 0xFF), 2, 1));
	}

	/**
	 * Call only once per test: it appends the program's end and registers it, so a second call
	 * would add a stray end. It waits until the applet is active and past the tick count, so
	 * run(60) waits at least 610 ms.
	 */
	TObj run(int ticks) throws Exception {
		start.add(1);
		r.on(23, r, r.prog(start.stream().mapToInt(i -> i).toArray()));
		host = LoadTest.open(c, 420, 60);
		Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > ticks);
		return host.applet.rootObj;
	}

	@AfterEach
	void close() {
		if (host != null) host.close();
	}

	/**
	 * k 0 reads t0 and k 1 reads t1, the group's first two slots in creation order; the value is
	 * the sim tick of that page change.
	 */
	int t(TObj g, int k) { return host.applet.ValDataTbl[g.ProgValIdxList[2 * k + 1]].iDatap[0]; }

	@Test
	void runHoldsLoopsCountsOrTurnsAsItsFlagsSay() throws Exception {
		ContentWriter.Obj hold = group("hold", 0), twice = group("twice", 210), pp = group("pingpong", 315);
		hold.anim.set("RevAnimDir", 3);
		group("loop", 105).anim.set("LoopAnimF", true);
		pp.anim.set("RevAnimDir", 2);
		cmd(hold, 60, 1);
		cmd(twice, 60, 2);
		cmd(pp, 60, 1);
		// With 8-tick pages, hold reaches page 2 at tick 16, twice's last change is at 48 and
		// pingpong's at 32.
		TObj root = run(60), h = root.GetObjByName("hold"), tw = root.GetObjByName("twice"), p = root.GetObjByName("pingpong");
		assertEquals("2.0 false 40.0 16", h.FPageNo + " " + h.AnimDef_RunAnimF + " " + h.GetObjByName("box").FPosX + " "
			+ t(h, 1), "holds on the last page, reached at tick 16, its box there");
		assertTrue(root.GetObjByName("loop").AnimDef_RunAnimF, "LoopCount 0 loops without end");
		assertEquals("0.0 false 48", tw.FPageNo + " " + tw.AnimDef_RunAnimF + " " + t(tw, 1), "two passes");
		assertEquals("0.0 false 32", p.FPageNo + " " + p.AnimDef_RunAnimF + " " + t(p, 1), "up to page 2 and back");
	}

	@Test
	void gotoReachesItsPageMovingTheChildBetweenPages() throws Exception {
		ContentWriter.Obj g = group("g", 0);
		// A goto to page 1.5 takes 1.5 pages of 8 ticks, so it ends at tick 12 with the box at 20.
		cmd(g, 62, 1.5);
		TObj o = run(20).GetObjByName("g");
		assertEquals("1.5 0 20.0 12", o.FPageNo + " " + o.AnimDef_GotoAnimMode + " " + o.GetObjByName("box").FPosX
			+ " " + t(o, 1));
	}

	@Test
	void setPageTimeChangesTheTimeOfAPass() throws Exception {
		ContentWriter.Obj g = group("g", 0);
		g.anim.set("RevAnimDir", 3);
		// 0.04 s makes 4-tick pages, and the second call sets page 1 to 0.02 s, so page 2 is
		// reached at 4 + 2 = 6.
		cmd(g, 66, 0.04);
		cmd(g, 67, 1, 0.02);
		cmd(g, 60, 1);
		TObj o = run(20).GetObjByName("g");
		assertEquals("2.0 6", o.FPageNo + " " + t(o, 1), "pages of 4 and 2 ticks");
	}

	@Test
	void pageUpOnTheFirstPageWrapsToTheLast() throws Exception {
		r.pages("A", "B", "C");
		TObj root = run(0);
		KeyEvent e = new KeyEvent(host.applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
		EventQueue.invokeAndWait(() -> host.applet.getKeyListeners()[0].keyPressed(e));
		// The key press and the page change are checked only after more than 5 further ticks.
		int t = host.applet.SimMainF.simTime;
		Hosting.waitFor(() -> host.applet.SimMainF.simTime > t + 5);
		assertEquals(2.0, root.FPageNo);
	}

	@Test
	void aBackwardGotoOnWholePagesTakesThePageTimeForEachPage() throws Exception {
		ContentWriter.Obj g = group("g", 0);
		g.anim.set("IntPageF", true);
		// From page 2 back to 0 on whole pages, page 1 comes at tick 1 and page 0 one full page of
		// 8 ticks later, at 9.
		cmd(g, 63, 2, 0);
		TObj o = run(30).GetObjByName("g");
		assertEquals("0.0 1 9", o.FPageNo + " " + t(o, 0) + " " + t(o, 1), "page 1 at tick 1, page 0 at tick 9");
	}
}

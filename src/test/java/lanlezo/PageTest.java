/*
 * Runs a saved content folder in an AppletHost whose sound clips and document requests are written
 * to a shared log, then checks what another applet, page-script calls, applet parameters and the
 * password dialog do to the running applet. Each test builds content with content(), opens it with
 * open() or running(), and closes the host in a finally block. CommToV reaches the applet through
 * a Caller applet that shares the host's stub, and watch events come back to that Caller's
 * processEvent. The log is static and cleared on every open, so it holds only what the latest host
 * asked for.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import org.junit.jupiter.api.Test;

// Other applets and the page: CommToV, watches, page-script calls, applet parameters, password,
// stop/start/destroy, sounds and the document-opening picture.
class PageTest {
	// What the host was asked for: "get/play/loop/stop <clip file>", "show <url>".
	static final List<String> log = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Reassigned by every content() call; tests use idx to index ValDataTbl and slot inside
	 * program words.
	 */
	ContentWriter.Var v, arr, ia, d, e, list, copy;
	/**
	 * Its idx names the clip file "<idx>.au" that the host is asked for.
	 */
	ContentWriter.Obj snd;

	// Root pages A B C; variables; ball_12 at x -69.3; a sound and a document picture on page 0 of 2;
	// start program copy = v; clock and date programs (empty).
	ContentWriter content() {
		// Same size as the "200" and "150" that open() passes to the host.
		ContentWriter c = new ContentWriter(200, 150);
		ContentWriter.Obj r = c.root.pages("A", "B", "C");
		v = r.var("v", 1.5);
		arr = r.var("arr", new double[] {1, 2, 3});
		ia = r.var("ia", new int[] {1, 2, 3});
		d = r.var("d", new double[] {2.5, 2.5, 2.5});
		e = r.var("e", new double[] {2.9, 3.5, 7.6});
		// Starts as one int; the LIST parameter test expects it to hold four values after startup.
		list = r.var("list", new int[] {0}).auto();
		copy = r.var("copy", 0.0);
		// The fractional x is what the test reading a system value as an array expects back, and
		// the name's 12 is what ball_12@n reads.
		r.rect("ball_12", 10, 10, 40, 30, 0, 0xFF0000).x = -69.3;
		// Starts on page 0, so its clip is fetched at startup but plays only once the object is
		// put on page 1.
		snd = r.add(10, "snd", 60, 10, 20, 20).pages("0", "1");
		// Its _CommandLine$ is the URL the host logs as "show ..." once the object reaches page 1.
		r.add(13, "doc", 90, 10, 20, 20).pages("0", "1").var("_CommandLine$", "file:/doc/page.html");
		// Because parameters are applied before start programs, copy ends up holding a v given as
		// a parameter, not the 1.5 set here.
		r.on(23, r, r.prog(0, 0, 8, copy.slot, 6, v.slot, 14, 2, 1, 1));
		int empty = r.prog(0, 0, 1);
		r.on(25, r, empty).on(26, r, empty);
		return c;
	}

	/**
	 * Writes the content into a fresh temporary folder "c" and passes NAME=lab, the name every
	 * CommToV here looks up; extra params come after the fixed ones.
	 */
	static AppletHost open(ContentWriter c, String... params) throws Exception {
		File dir = Files.createTempDirectory("content").toFile();
		c.save(dir, "c");
		List<String> args = new ArrayList<>(List.of(dir.getPath(), "200", "150", "FolderName=c", "NAME=lab"));
		args.addAll(List.of(params));
		// Cleared before the host is built, so clip and document requests made during startup stay
		// in the log.
		log.clear();
		return new AppletHost(args.toArray(new String[0])) {
			// Logs by the URL's last path segment, e.g. "get 00.au", and returns a clip that only
			// logs.
			public AudioClip getAudioClip(URL url) { // no sound device here: a clip that records
				String n = new File(url.getPath()).getName();
				log.add("get " + n);
				return new AudioClip() {
					public void play() { log.add("play " + n); }
					public void loop() { log.add("loop " + n); }
					public void stop() { log.add("stop " + n); }
				};
			}

			public void showDocument(URL url) {
				log.add("show " + url);
				// Logs first and then still hands the URL to the normal host behaviour.
				super.showDocument(url);
			}
		};
	}

	static AppletHost running(ContentWriter c, String... params) throws Exception {
		AppletHost host = open(c, params);
		// Password tests use open() instead, since g_RunF stays false while the dialog is up.
		Hosting.waitFor(() -> host.applet.g_RunF);
		return host;
	}

	// Another applet on the page: finds the host's applet by NAME; records the events it gets.
	static class Caller extends Applet {
		/**
		 * Event IDs in arrival order; watch tests compare this list with the watch numbers they
		 * set.
		 */
		final List<Integer> got = new ArrayList<>();

		Caller(AppletHost host) {
			setStub(host);
			// Lets action events sent to this applet reach processEvent, which is how watch
			// numbers land in got.
			enableEvents(AWTEvent.ACTION_EVENT_MASK);
		}

		protected void processEvent(AWTEvent ev) { got.add(ev.getID()); }
	}

	/**
	 * Returns the live array, so each call sees the variable's current values.
	 */
	double[] values(AppletHost host, ContentWriter.Var var) { return host.applet.ValDataTbl[var.idx].dDatap; }

	@Test
	void callerAppletReadsAndWritesVariables() throws Exception {
		AppletHost host = running(content());
		try {
			CommToV t = new CommToV(new Caller(host), "lab");
			int id = t.getId("v"), a = t.getId("arr"), x = t.getId("ball_12@x");
			assertEquals(1.5, t.getDouble(id));
			t.putDouble(id, 4.25);
			t.putString(a, 1, "7");
			t.putDouble(x, 12);
			// putString(a, 1, "7") stored 7, so the element reads as 7.0 through getDouble and 7
			// through getInt, and arr still has 3 elements.
			assertEquals("4.25 7.0 7 3", t.getString(id) + " " + t.getDouble(a, 1) + " " + t.getInt(a, 1) + " " + t.getCount(a));
			double[] all = new double[3];
			t.getDoubleArray(a, all);
			assertArrayEquals(new double[] {1, 7, 3}, all);
			// Writing ball_12@x moved the object itself, not a copy.
			assertEquals(12.0, host.applet.rootObj.GetObjByName("ball_12").FPosX);
			assertEquals(-1, t.getId("nosuch@x"));
		} finally {
			host.close();
		}
	}

	// Also fault 2: setWatch sent "watch number,index" where the target reads "index,watch number".
	@Test
	void setWatchDeliversTheWatchEventOnAChange() throws Exception {
		AppletHost host = running(content());
		try {
			Caller w = new Caller(host);
			CommToV t = new CommToV(w, "lab");
			int id = t.getId("v");
			t.setWatch(10001, id);
			t.putDouble(id, 1.5);
			// v already held 1.5, so writing 1.5 again must not fire watch 10001.
			assertEquals(List.of(), w.got, "no change, no event");
			t.putDouble(id, 9);
			assertEquals(List.of(10001), w.got);
		} finally {
			host.close();
		}
	}

	@Test
	void pageScriptCallsTurnPagesAndReachVariables() throws Exception {
		AppletHost host = running(content());
		try {
			Applet1 a = host.applet;
			a.next();
			a.next();
			// Two next() calls from page 0 reach page 2; page turns happen later, so the test
			// waits rather than asserting at once.
			Hosting.waitFor(() -> a.rootObj.FPageNo == 2);
			a.prv();
			Hosting.waitFor(() -> a.rootObj.FPageNo == 1);
			a.home();
			// home() is checked at once, with no wait.
			assertEquals(0, a.rootObj.FPageNo);
			int id = a.getId("arr");
			a.put(id, 2, "8");
			// Writing element 2 changes the value and leaves the count at 3.
			assertEquals("8 3", a.get(id, 2) + " " + a.getCount(id));
			a.put(a.getId("v"), "3.5");
			assertEquals("3.5", a.get(a.getId("v")));
		} finally {
			host.close();
		}
	}

	@Test
	void parametersSetRootVariablesAndStartPageBeforeStartPrograms() throws Exception {
		ContentWriter c = content();
		// @P=2 picks the start page, v=4.5 sets a scalar and LIST=5,6,7,8 replaces the one-int
		// list with four ints.
		AppletHost host = running(c, "@P=2", "v=4.5", "LIST=5,6,7,8");
		try {
			assertEquals(2, host.applet.rootObj.FPageNo);
			assertEquals(4.5, values(host, v)[0]);
			assertEquals(4.5, values(host, copy)[0], "start program saw the parameter");
			assertArrayEquals(new int[] {5, 6, 7, 8}, host.applet.ValDataTbl[list.idx].iDatap);
		} finally {
			host.close();
		}
	}

	// Issue 27: a parameter ran its variable's program before MouseXYFromObj was set; a mouse read threw.
	@Test
	void parameterRunsAProgramThatReadsTheMouse() throws Exception {
		ContentWriter c = content();
		ContentWriter.Obj r = c.root;
		ContentWriter.Var mx = r.var("mx", 9.0);
		// v's change program copies a mouse reading (root property 21) into mx; 0.0 shows the
		// program ran through, since a throw would leave mx at 9.0.
		v.onChange(r, r.prog(0, 0, 8, mx.slot, 6, r.prop("rx", r, 21), 14, 2, 1, 1));
		AppletHost host = running(c, "v=4.5");
		try {
			assertEquals(0.0, values(host, mx)[0]);
		} finally {
			host.close();
		}
	}

	static PassWordDialog dialog() throws Exception {
		PassWordDialog[] dlg = new PassWordDialog[1];
		Hosting.waitFor(() -> {
			// Scans every open window and keeps the last showing PassWordDialog it finds.
			for (Window w : Window.getWindows()) if (w instanceof PassWordDialog p && p.isShowing()) dlg[0] = p;
			return dlg[0] != null;
		});
		// Lets the dialog finish appearing before keys or clicks are sent to it.
		new Robot().waitForIdle();
		return dlg[0];
	}

	// Types text into the password dialog with the keyboard and presses Enter.
	static PassWordDialog typePassword(String text) throws Exception {
		PassWordDialog dlg = dialog();
		Robot rb = new Robot();
		rb.setAutoDelay(20);
		click(rb, dlg.textField);
		// The added newline is typed as Enter, which submits the text.
		for (char ch : (text + "\n").toCharArray()) {
			int k = KeyEvent.getExtendedKeyCodeForChar(ch);
			rb.keyPress(k);
			rb.keyRelease(k);
		}
		rb.waitForIdle();
		return dlg;
	}

	static void click(Robot rb, Component c) {
		Point p = c.getLocationOnScreen();
		// Clicks the middle of the component.
		rb.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		rb.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		rb.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	void rightPasswordShowsTheContentWrongOneError003() throws Exception {
		ContentWriter c = content();
		// Turns the password gate on, with "open" as the accepted password.
		c.html.set("PasswordF", 1, "Password", "open");
		AppletHost host = open(c);
		try {
			typePassword("open");
			Hosting.waitFor(() -> host.applet.g_RunF);
			assertEquals(0, host.applet.ErrCode);
		} finally {
			host.close();
		}
		AppletHost host2 = open(c);
		try {
			PassWordDialog dlg = typePassword("shut");
			assertTrue(dlg.isShowing());
			// A wrong password keeps the dialog up and empties its field.
			assertEquals("", dlg.textField.getText());
			click(new Robot(), dlg.Cancelbutton);
			Hosting.waitFor(() -> !dlg.isShowing());
			// Gives the cancel time to set the error before it is read.
			Thread.sleep(300);
			assertEquals(3, host2.applet.ErrCode);
			assertFalse(host2.applet.g_RunF);
		} finally {
			host2.close();
		}
	}

	// Issue 17: behind the password gate, keys and page-script calls reach no content.
	@Test
	void keysAfterCancelRunNoKeyProgram() throws Exception { // fault 1
		ContentWriter c = content();
		c.html.set("PasswordF", 1, "Password", "open");
		ContentWriter.Obj r = c.root, win = r.add(0, "win", 10, 50, 60, 40);
		ContentWriter.Var k = r.var("k", 0.0);
		// Key program (event 18) would set k and open win as a popup; after cancel, k must stay 0
		// and no popup window may appear.
		r.on(18, r, r.prog(0, 0, 9, k.slot, 3, 1, 26, 14, 2, 1, 64, r.prop("w", win, 0xFF), 1));
		AppletHost host = open(c);
		try {
			PassWordDialog dlg = dialog();
			click(new Robot(), dlg.Cancelbutton);
			Hosting.waitFor(() -> !dlg.isShowing());
			TableEditingTest.type(host, KeyEvent.VK_A, 'a');
			assertEquals(0.0, values(host, k)[0]);
			assertEquals(0, host.applet.RunTimeWinList.Count);
		} finally {
			host.close();
		}
	}

	@Test
	void keyOnTheError001ScreenThrowsNothing() throws Exception { // fault 2
		// No folder named "none" exists in the empty directory, so the applet stops with ErrCode
		// 1.
		AppletHost host = Hosting.open(Files.createTempDirectory("content").toFile(), 200, 150, "FolderName=none");
		try {
			Hosting.waitFor(() -> host.applet.ErrCode == 1);
			assertDoesNotThrow(() -> TableEditingTest.type(host, KeyEvent.VK_A, 'a'));
		} finally {
			host.close();
		}
	}

	@Test
	void nextWhileThePasswordIsAskedTurnsNoPage() throws Exception { // fault 3
		ContentWriter c = content();
		c.html.set("PasswordF", 1, "Password", "open");
		ContentWriter.Var p = c.root.var("p", 0.0);
		// Program on event 1 sets p to 1; p staying 0 shows next() ran nothing while the dialog
		// was up.
		c.root.on(1, c.root, c.root.prog(0, 0, 8, p.slot, 3, 1, 14, 2, 1, 1));
		AppletHost host = open(c);
		try {
			PassWordDialog dlg = dialog();
			host.applet.next();
			Thread.sleep(200);
			assertEquals(0.0, host.applet.EditObj.FPageNo);
			assertEquals(0.0, values(host, p)[0]);
			// Closes the dialog so the host can shut down.
			click(new Robot(), dlg.Cancelbutton);
		} finally {
			host.close();
		}
	}

	// Issue 20: a document object shown at the start opens its URL once.
	@Test
	void documentShownAtTheStartOpensOnce() throws Exception {
		ContentWriter c = new ContentWriter(200, 150);
		c.root.add(13, "doc", 90, 10, 20, 20).pages("0", "1").var("_CommandLine$", "file:/doc/page.html");
		// Starts the document object on page 1, so it opens its URL at startup.
		c.root.children.get(0).pageNo = 1;
		// Five fresh starts; each must log the URL exactly once, and the 300 ms wait gives a
		// second "show" time to appear.
		for (int i = 0; i < 5; i++) {
			AppletHost host = running(c);
			try {
				Hosting.waitFor(() -> log.contains("show file:/doc/page.html"));
				Thread.sleep(300);
				assertEquals(1, Collections.frequency(log, "show file:/doc/page.html"), "start " + i);
			} finally {
				host.close();
			}
		}
	}

	@Test
	void stopPausesSimTimeAndSoundsStartResumesDestroyEnds() throws Exception {
		AppletHost host = running(content());
		TSimMainF sim = host.applet.SimMainF;
		try {
			Hosting.waitFor(() -> sim.simTime > 5);
			host.applet.stop();
			// Lets the simulation loop notice the stop before t0 is taken.
			Thread.sleep(50);
			int t0 = sim.simTime;
			Thread.sleep(300);
			assertEquals(t0, sim.simTime);
			// stop() also stops the looping background clip 00.au and the object's clip.
			assertTrue(log.contains("stop 00.au") && log.contains("stop " + snd.idx + ".au"), log.toString());
			log.clear();
			host.applet.start();
			Hosting.waitFor(() -> sim.simTime > t0 + 5);
			// start() only resumes the background loop; the object's clip is still on page 0 and
			// does not play.
			assertEquals(List.of("loop 00.au"), log);
		} finally {
			host.close();
		}
		// After close, g_RunF reads false.
		assertFalse(host.applet.g_RunF);
	}

	@Test
	void documentPictureOnPage1MakesTheHostShowItsUrl() throws Exception {
		AppletHost host = running(content());
		try {
			Thread.sleep(300);
			assertFalse(log.stream().anyMatch(s -> s.startsWith("show")), "page 0 opens nothing");
			// Putting the object on page 1 through its @p property makes the host show its URL.
			host.applet.put(host.applet.getId("doc@p"), "1");
			Hosting.waitFor(() -> log.contains("show file:/doc/page.html"));
		} finally {
			host.close();
		}
	}

	@Test
	void soundClipIsAskedForByNameAndPlaysOnPage1() throws Exception {
		AppletHost host = running(content());
		try {
			String clip = snd.idx + ".au";
			assertTrue(log.containsAll(List.of("get " + clip, "get 00.au", "loop 00.au")), log.toString());
			assertFalse(log.contains("play " + clip));
			host.applet.put(host.applet.getId("snd@p"), "1");
			// Checked right after put, with no wait, so the clip is played by the time put
			// returns.
			assertTrue(log.contains("play " + clip), log.toString());
		} finally {
			host.close();
		}
	}

	@Test
	void putIntOnAnArrayElementSetsItAndFreesTheLock() throws Exception { // fault 1
		AppletHost host = running(content());
		try {
			CommToV t = new CommToV(new Caller(host), "lab");
			int id = t.getId("ia");
			t.putInt(id, 1, 7);
			// LockWaitRef back at 0 means the element write released the lock it took.
			assertEquals(0, host.applet.LockWaitRef);
			assertEquals(7, t.getInt(id, 1));
		} finally {
			host.close();
		}
	}

	// Issue 27: a watch command with no comma threw before ResetLockWait, so every later SetLock spun.
	@Test
	void watchCommandWithNoCommaFreesTheLock() throws Exception {
		AppletHost host = running(content());
		try {
			// Event ID 5070 carries a watch command; "1" has no comma, so parsing throws.
			ActionEvent ev = new ActionEvent(new Caller(host), 5070, "1");
			assertThrows(StringIndexOutOfBoundsException.class, () -> host.applet.dispatchEvent(ev));
			// The lock must be released even though dispatch threw.
			assertEquals(0, host.applet.LockWaitRef);
		} finally {
			host.close();
		}
	}

	@Test
	void nNowtimeNowdateReadTheirValues() throws Exception { // fault 3
		AppletHost host = running(content());
		TSimMainF sim = host.applet.SimMainF;
		try {
			Hosting.waitFor(() -> sim.NowTime != 0 && sim.NowDate != 0);
			CommToV t = new CommToV(new Caller(host), "lab");
			assertEquals(12.0, t.getDouble(t.getId("ball_12@n")));
			assertEquals(sim.NowDate, t.getDouble(t.getId("nowdate")));
			int id = t.getId("nowtime"), before = sim.NowTime;
			double now = t.getDouble(id);
			// The clock may tick between the two reads, so either value is accepted.
			assertTrue(now == before || now == sim.NowTime, now + " " + before);
		} finally {
			host.close();
		}
	}

	@Test
	void systemValueAsArrayKeepsTheFraction() throws Exception { // fault 4
		AppletHost host = running(content());
		try {
			CommToV t = new CommToV(new Caller(host), "lab");
			int id = t.getId("ball_12@x");
			double[] a = new double[2];
			t.getDoubleArray(id, a);
			// A scalar read as an array fills each element with the same value and keeps the
			// fraction.
			assertArrayEquals(new double[] {-69.3, -69.3}, a);
			assertEquals(-69.3, t.getDouble(id));
		} finally {
			host.close();
		}
	}

	@Test
	void putIntArrayAndPutStringArrayCompareTheStoredValue() throws Exception { // fault 5
		AppletHost host = running(content());
		try {
			Caller w = new Caller(host);
			CommToV t = new CommToV(w, "lab");
			int di = t.getId("d"), ei = t.getId("e");
			t.setWatch(10001, di);
			t.setWatch(10002, ei);
			// d was all 2.5, so writing 2, 2, 2 is a change and fires watch 10001 once.
			t.putIntArray(di, new int[] {2, 2, 2});
			// e was 2.9, 3.5, 7.6; the strings make it 2, 3.5, 7, a change that fires watch 10002
			// once.
			t.putStringArray(ei, new String[] {"2", "3.5", "7"});
			assertArrayEquals(new double[] {2, 2, 2}, values(host, d));
			assertArrayEquals(new double[] {2, 3.5, 7}, values(host, e));
			assertEquals(List.of(10001, 10002), w.got, "each change program ran once");
			// The same strings again match the stored values, so no watch fires.
			t.putStringArray(ei, new String[] {"2", "3.5", "7"});
			assertEquals(List.of(10001, 10002), w.got, "no change, no program");
		} finally {
			host.close();
		}
	}
}

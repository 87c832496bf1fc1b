package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

// Issue 7: ExecDM computes what a program says. Each test puts variables and programs on the root
// (ValIdx = 2 x creation order), starts the applet as the host does and reads the variables once
// the start programs (kind 23) are done. Comments give each statement's source.
class ProgramValuesTest {
	final ContentWriter c = new ContentWriter(100, 80);
	final ContentWriter.Obj r = c.root;
	/**
	 * Filled only by run(); reading it before run() gives null.
	 */
	TValData[] v;

	// A program on the root: header, body, End; returns its start.
	int prog(int... body) {
		int s = r.prog(0, 0);
		r.prog(body);
		r.prog(1);
		return s;
	}

	int start(int... body) {
		int s = prog(body);
		r.on(23, r, s);
		return s;
	}

	// res[k] = calls[k] for each k, res being the array at ValIdx 0.
	static int[] setEach(int[][] calls) {
		// Writes into ValIdx 0, so the result array must be the first variable created.
		return IntStream.range(0, calls.length).flatMap(k -> IntStream.concat(IntStream.of(3, k, 10, 0, 1),
			IntStream.concat(IntStream.of(calls[k]), IntStream.of(15, 2, 1)))).toArray();
	}

	// The applet as the host starts it; the variables once the simulation loop has begun.
	void run() throws Exception {
		// A fresh directory on each call, since getDateInvertsGetDays runs the same content twice.
		File doc = Files.createTempDirectory("content").toFile();
		c.save(doc, "c");
		AppletHost host = Hosting.open(doc, 100, 80, "FolderName=c");
		try {
			Hosting.waitFor(() -> host.applet.SimMainF != null && host.applet.SimMainF.simTime > 0);
			// The table is kept in v so the assertions can read it after the host is closed.
			v = host.applet.ValDataTbl;
		} finally {
			host.close();
		}
	}

	int i(ContentWriter.Var x) { return v[x.idx].iDatap[0]; }

	double d(ContentWriter.Var x) { return v[x.idx].dDatap[0]; }

	String s(ContentWriter.Var x) { return v[x.idx].sDatap[0]; }

	@Test
	void arithmeticAndStrings() throws Exception {
		// ValIdx 2 x creation order gives d 0, m 2, s 4, t 6, n 8, k 10, b 12, u 14 and x 16;
		// strings are numbered 0.. in r.str order.
		var d = r.var("d", 0.0); var m = r.var("m", 0); var s = r.var("s", ""); var t = r.var("t", "");
		var n = r.var("n", 0.0); var k = r.var("k", 0); var b = r.var("b", 0); var u = r.var("u", 0.0); r.var("x", 5);
		for (String x : new String[] {"ab", "cd", "banana", "an", "3", "b", "a", "10", "9", "2.0"}) r.str(x);
		start(8, 0, 3, 7, 3, 2, 24, 14, 2, 1, // d = 7 / 2
			8, 2, 3, 17, 3, 5, 25, 14, 2, 1, // m = 17 % 5
			8, 4, 5, 0, 5, 1, 26, 14, 2, 1, // s = "ab" + "cd"
			8, 6, 5, 2, 5, 3, 27, 14, 2, 1, // t = "banana" - "an"
			8, 8, 5, 4, 3, 4, 6, 16, 23, 26, 14, 2, 1, // n = "3" + 4 * x
			// k = ("b" > "a") + ("10" < "9") * 2 + (2 == "2.0") * 4 + (x != 5) * 8 + (x >= 5 && x <= 4 || 1) * 16
			8, 10, 5, 5, 5, 6, 37, 5, 7, 5, 8, 38, 3, 2, 23, 26, 3, 2, 5, 9, 35, 3, 4, 23, 26, 6, 16, 3, 5, 36, 3, 8, 23,
			26, 6, 16, 3, 5, 39, 6, 16, 3, 4, 40, 28, 3, 1, 29, 3, 16, 23, 26, 14, 2, 1,
			// b = (6 & 3 | 8 ^ 1) + (1 << 4 >> 1) * 100
			8, 12, 3, 6, 3, 3, 30, 3, 8, 3, 1, 31, 32, 3, 1, 3, 4, 33, 3, 1, 34, 3, 100, 23, 26, 14, 2, 1,
			8, 14, 6, 16, 19, 3, 0, 20, 3, 1, 21, 23, 26, 14, 2, 1); // u = -x + !0 * ~1
		run();
		// 7 / 2 on a double target keeps the fraction.
		assertEquals(3.5, d(d));
		assertEquals(2, i(m));
		// "banana" - "an" removes one occurrence, leaving "bana".
		assertEquals("abcd bana", s(s) + " " + s(t));
		// "3" + 4 * 5 is added as numbers: 3 + 20 = 23.
		assertEquals(23, d(n));
		// 1 + 2 + 4 + 0 + 16 = 23, so "10" < "9" compares as strings while 2 == "2.0" compares as
		// numbers.
		assertEquals(23, i(k));
		// 6 & 3 = 2 and 8 ^ 1 = 9, and 2 | 9 = 11; 1 << 4 >> 1 = 8, times 100 is 800; the total is
		// 811.
		assertEquals(811, i(b));
		// -5 + 1 * ~1 = -5 + (-2) = -7.
		assertEquals(-7, d(u));
	}

	@Test
	void elementLoopAndBulkCopy() throws Exception {
		r.var("a", new int[] {1, 2, 3});
		// ValIdx: a 0, b 2, c 4, j 6, k 8, w 10.
		var b = r.var("b", new int[3]); var cc = r.var("c", new double[5]); var j = r.var("j", 0); var k = r.var("k", 0);
		var w = r.var("w", new int[3]);
		start(8, 4, 6, 0, 14, 2, 1, 8, 8, 6, 8, 3, 1, 26, 14, 2, 1); // c = a; k = k + 1 (one pass)
		start(8, 2, 6, 0, 3, 10, 23, 14, 2, 1, 8, 6, 6, 6, 3, 1, 26, 14, 2, 1); // b = a * 10; j = j + 1 (a pass per element)
		start(8, 10, 3, 10, 3, 2, 109, 14, 2, 1); // w = Data(10, 2)
		run();
		// c has five elements and a three, so a's last element fills the rest.
		assertArrayEquals(new double[] {1, 2, 3, 3, 3}, v[cc.idx].dDatap);
		assertEquals(1, i(k));
		assertArrayEquals(new int[] {10, 20, 30}, v[b.idx].iDatap);
		assertEquals(3, i(j));
		// Data(10, 2) gives a start of 10 and a step of 2.
		assertArrayEquals(new int[] {10, 12, 14}, v[w.idx].iDatap);
	}

	@Test
	void reDimensioning() throws Exception {
		var a = r.var("a", 5); var n = r.var("n", 0); var t = r.var("t", 0.0); var m = r.var("m", 0); var k = r.var("k", 0);
		start(3, 4, 13, 0, 1, 3, 7, 14, 2, 1, // a[4] = 7
			8, 2, 6, 0, 71, 14, 2, 1, 8, 4, 6, 0, 72, 14, 2, 1, // n = Count(a); t = Total(a)
			3, 2, 3, 3, 12, 6, 2, 2, 1, 8, 8, 6, 6, 71, 14, 2, 1); // m[2, 3]; k = Count(m)
		run();
		// a[4] on a scalar makes it four elements, each set to 7; Total is 4 * 7 = 28.
		assertArrayEquals(new int[] {7, 7, 7, 7}, v[a.idx].iDatap);
		assertEquals("4 28.0 6", i(n) + " " + d(t) + " " + i(k));
		// m[2, 3] gives two dimensions of 2 and 3, so Count is 6.
		assertArrayEquals(new int[] {2, 3, 0, 0}, v[m.idx].ArrayCount);
	}

	@Test
	void functionCallReturnsItsValue() throws Exception {
		var f = r.var("f", 0.0); r.var("p", 0.0); r.var("q", 0.0); var y = r.var("y", 0.0);
		f.onChange(r, prog(8, 0, 6, 2, 6, 4, 23, 16, 2, 1)); // f := p * q
		start(8, 6, 3, 3, 3, 4, 47, 0, 2, 2, 4, 3, 1, 26, 14, 2, 1); // y = f(3, 4) + 1
		run();
		// f(3, 4) runs f's program with p = 3 and q = 4: 3 * 4 + 1 = 13.
		assertEquals(13, d(y));
	}

	@Test
	void guardStopsAPass() throws Exception {
		r.var("g", new int[] {1, 0, 1}); r.var("a", new int[] {1, 2, 3}); var b = r.var("b", new int[3]);
		start(43, 1, 0, 8, 4, 6, 2, 14, 2, 1); // guard g; b = a
		run();
		// g[1] is 0, so element 1 of b keeps its 0.
		assertArrayEquals(new int[] {1, 0, 3}, v[b.idx].iDatap);
	}

	// do { n = n + 1 } while (n < 5): the condition goes to c; c's program calls g, whose program is the loop.
	ContentWriter.Var doWhile() {
		var n = r.var("n", 0); var cv = r.var("c", 1); var g = r.var("g", 0);
		g.onChange(r, start(8, 0, 6, 0, 3, 1, 26, 14, 2, 1, 6, 0, 3, 5, 38, 2, 1, 44, 2));
		cv.onChange(r, prog(43, 1, 2, 47, 4, 0, 2, 1)); // guard c; g()
		return n;
	}

	@Test
	void doWhileRunsItsPasses() throws Exception {
		var n = doWhile();
		run();
		assertEquals(5, i(n));
	}

	@Test
	void stringBuiltIns() throws Exception {
		var res = r.var("res", new String[] {""}).dims(11); r.var("s", "abcdef");
		for (String x : new String[] {"cd", "abcabc", "bc", "0x1F", "a", "0.00"}) r.str(x);
		r.dbl(3.14159); r.dbl(2.5); r.dbl(12.5);
		int[][] calls = {{6, 2, 3, 2, 3, 3, 68}, {6, 2, 3, 1, 19, 3, 2, 68}, // Str(s, 2, 3), Str(s, -1, 2)
			{4, 0, 3, 4, 69}, {6, 2, 5, 0, 70}, {5, 1, 5, 2, 3, 2, 73}, // NumStr(3.14159, 4), StrPos(s, "cd"), StrPos("abcabc", "bc", 2)
			{3, 65, 106}, {5, 3, 107}, {5, 4, 108}, // Char(65), Num("0x1F"), Asc("a")
			{3, 255, 3, 4, 105}, {5, 5, 4, 1, 104}, {4, 2, 103}}; // HexStr(255, 4), Str("0.00", 2.5), Str(12.5)
		start(setEach(calls));
		run();
		// Str(s, 2, 3) counts from 0 and a negative start counts from the end; StrPos returns a
		// 0-based position.
		assertArrayEquals(new String[] {"cde", "ef", "3.14", "2", "4", "A", "31", "97", "00FF", "2.50", "12.5"}, v[res.idx].sDatap);
	}

	@Test
	void mathBuiltIns() throws Exception {
		var res = r.var("r", new double[29]);
		r.dbl(0.5); r.dbl(1.2); r.dbl(1.8);
		int[][] calls = {{3, 2, 19, 74}, {4, 0, 75}, {3, 2, 76}, {4, 0, 77}, {3, 2, 78}, {3, 2, 79}, {3, 1, 3, 2, 80},
			{4, 0, 81}, {4, 1, 82}, {3, 2, 83}, {3, 2, 84}, {3, 2, 85}, {3, 2, 86}, {3, 5, 87}, {4, 2, 88},
			{3, 3, 3, 4, 89}, {3, 2, 90}, {3, 8, 91}, {3, 1000, 92}, {3, 2, 3, 8, 93}, {3, 2, 3, 10, 94}, {3, 2, 98},
			{3, 2, 99}, {3, 16, 100}, {3, 2, 101}, {3, 2, 102}, {3, 10, 96}, {97}, {3, 5, 3, 0, 95}};
		// Holds the 26 exact results; r[26..28] are random or degenerate and are checked below.
		double[] want = {2, Math.acos(.5), Math.log(2 + Math.sqrt(3)), Math.asin(.5), Math.log(2 + Math.sqrt(5)),
			Math.atan(2), Math.atan2(1, 2), Math.log(3) / 2, 2, Math.cos(2), Math.cosh(2), 1 / Math.tan(2), Math.exp(2),
			120, 1, 5, Math.log(2), 3, 3, 3, 1024, Math.sin(2), Math.sinh(2), 4, Math.tan(2), Math.tanh(2)};
		// Abs(-2) ArcCos(.5) ArcCosh(2) ArcSin(.5) ArcSinh(2) ArcTan(2) ArcTan2(1, 2) ArcTanh(.5) Ceil(1.2) Cos(2)
		// Cosh(2) CoTan(2) Exp(2) Fact(5) Floor(1.8) Hypot(3, 4) Log(2) Log2(8) Log10(1000) LogN(2, 8) Power(2, 10)
		// Sin(2) Sinh(2) Sqrt(16) Tan(2) Tanh(2) Random(10) Random() RandG(5, 0)
		start(setEach(calls));
		run();
		double[] got = v[res.idx].dDatap;
		for (int k = 0; k < want.length; k++) assertEquals(want[k], got[k], 1e-9, "r[" + k + "]");
		assertTrue(got[26] >= 0 && got[26] < 10 && got[26] == (int) got[26], "Random(10) " + got[26]);
		assertTrue(got[27] >= 0 && got[27] < 1, "Random() " + got[27]);
		// With a spread of 0, RandG returns its mean.
		assertEquals(5, got[28], 1e-9, "RandG(5, 0)");
	}

	// ---- faults

	@Test
	void secondOperandAfterAnArrayElement() throws Exception { // fault 1
		r.var("a", new int[] {5, 7, 9}); r.var("fs", new String[] {"0.0"});
		var p = r.var("p", 0.0); var q = r.var("q", 0); var s = r.var("s", "");
		r.dbl(2.5);
		start(8, 4, 3, 1, 7, 0, 1, 3, 2, 94, 14, 2, 1, // p = Power(a[1], 2)
			8, 6, 3, 1, 7, 0, 1, 3, 3, 30, 14, 2, 1, // q = a[1] & 3
			8, 8, 3, 0, 7, 2, 1, 4, 0, 104, 14, 2, 1); // s = Str(fs[0], 2.5)
		run();
		// a[1] = 7, so 7² = 49 and 7 & 3 = 3.
		assertEquals("49.0 3 2.5", d(p) + " " + i(q) + " " + s(s));
	}

	@Test
	void nestedIndexInOpAssign() throws Exception { // fault 2
		var a = r.var("a", new int[] {10, 20, 30}); r.var("b", new int[] {2, 0, 1});
		start(3, 0, 7, 2, 1, 11, 0, 1, 3, 5, 26, 15, 2, 1); // a[b[0]] += 5
		run();
		// b[0] = 2, so a[2] goes from 30 to 35.
		assertArrayEquals(new int[] {10, 20, 35}, v[a.idx].iDatap);
	}

	@Test
	void bulkCopyFromIndexedSource() throws Exception { // fault 3
		r.var("m", new int[] {1, 2, 3, 4, 5, 6}).dims(2, 3);
		var a = r.var("a", new int[3]); var b = r.var("b", new int[3]); var k = r.var("k", 0); var j = r.var("j", 0);
		start(8, 2, 3, 1, 7, 0, 1, 14, 2, 1, 8, 6, 6, 6, 3, 1, 26, 14, 2, 1, // a = m[1]; k = k + 1
			8, 8, 8, 4, 3, 1, 7, 0, 1, 14, 3, 5, 41, 14, 2, 1); // j = (b = m[1], 5)
		run();
		// m is 2 x 3, and m[1] is its second row, 4 5 6; the copy is one pass, so k is 1.
		assertArrayEquals(new int[] {4, 5, 6}, v[a.idx].iDatap);
		assertArrayEquals(new int[] {4, 5, 6}, v[b.idx].iDatap);
		// The comma expression yields its last operand, 5.
		assertEquals("1 5", i(k) + " " + i(j));
	}

	@Test
	void strOfAStringVariable() throws Exception { // fault 4
		r.var("s", "abc"); var t = r.var("t", "");
		start(8, 2, 6, 0, 103, 14, 2, 1); // t = Str(s)
		run();
		assertEquals("abc", s(t));
	}

	@Test
	void totalOfAProperty() throws Exception { // fault 5
		ContentWriter.Obj g = r.add(0, "g", 10, 10, 20, 20);
		var x = r.var("x", 0.0);
		r.prop("g.x", g, 2);
		start(8, 0, 6, 2, 72, 14, 2, 1); // x = Total(g.x)
		run();
		assertEquals(-30, d(x));
	}

	@Test
	void numStrRoundingUpToTheNextPower() throws Exception { // fault 6
		var a = r.var("a", ""); var b = r.var("b", "");
		r.dbl(0.0999999);
		start(8, 0, 3, 987654, 3, 4, 69, 14, 2, 1, 8, 2, 4, 0, 3, 5, 69, 14, 2, 1); // a = NumStr(987654, 4); b = NumStr(0.0999999, 5)
		run();
		assertEquals("1E6 1E-1", s(a) + " " + s(b));
	}

	@Test
	void debugOfAnArrayElement() throws Exception { // fault 7
		r.var("a", new int[] {10, 20, 30}); var y = r.var("y", 0);
		start(8, 2, 3, 1, 7, 0, 1, 22, 14, 2, 1); // y = Debug(a[1])
		run();
		assertEquals(20, i(y));
	}

	@Test
	void intTargetKeepsItsValue() throws Exception { // fault 8
		var n = r.var("n", 3); var a = r.var("a", new int[] {3, 3}); var k = r.var("k", 0);
		r.dbl(3.5);
		int dep = prog(8, 4, 6, 4, 3, 1, 26, 16, 2, 1); // k := k + 1
		n.onChange(r, dep);
		a.onChange(r, dep);
		start(8, 0, 4, 0, 14, 2, 1, 3, 0, 10, 2, 1, 4, 0, 15, 2, 1); // n = 3.5; a[0] = 3.5
		run();
		// 3.5 stored in an int stays 3; the value is unchanged, so the dependent never runs and k
		// stays 0.
		assertEquals("3 3 0", i(n) + " " + i(a) + " " + i(k));
	}

	@Test
	void reDimensionedStringArray() throws Exception { // fault 9
		var s = r.var("s", new String[] {"x", "y"});
		r.str("b");
		start(3, 3, 12, 0, 1, 2, 1, 3, 1, 10, 0, 1, 5, 0, 15, 2, 1); // s[3]; s[1] = "b"
		run();
		// Re-dimensioning clears the old strings "x" and "y" to "".
		assertArrayEquals(new String[] {"", "b", ""}, v[s.idx].sDatap);
	}

	@Test
	void doWhileWithADependentInItsBody() throws Exception { // fault 10
		var n = doWhile();
		var k = r.var("k", 0);
		n.onChange(r, prog(8, 6, 6, 6, 3, 1, 26, 16, 2, 1)); // k := k + 1
		run();
		// One dependent run per change of n: five changes, five runs.
		assertEquals("5 5", i(n) + " " + i(k));
	}

	@Test
	void getDateInvertsGetDays() throws Exception { // fault 11
		var d = r.var("d", 0); var e = r.var("e", 0);
		start(8, 0, 3, 20240307, 111, 112, 14, 2, 1, 8, 2, 3, 19700101, 111, 14, 2, 1); // d = GetDate(GetDays(20240307)); e = GetDays(19700101)
		TimeZone tz = TimeZone.getDefault();
		try {
			// Zones on both sides of UTC, so a day lost or gained in a local-time conversion would
			// show.
			for (String zone : new String[] {"Asia/Tokyo", "America/New_York"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				run();
				// 25567 = 70 * 365 + 17 leap days.
				assertEquals("20240307 25567", i(d) + " " + i(e), zone);
			}
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	@Test
	void strWithABadFormatGivesEmpty() throws Exception { // issue 18
		var s = r.var("s", "x"); var k = r.var("k", 0);
		r.str("#.#.#"); r.dbl(1.5);
		start(8, 0, 5, 0, 4, 0, 104, 14, 2, 1); // s = Str("#.#.#", 1.5)
		r.on(24, r, prog(8, 2, 6, 2, 3, 1, 26, 14, 2, 1)); // k = k + 1 on each tick
		run();
		assertEquals("", s(s));
		// k > 0 shows the loop kept ticking after the bad format.
		assertTrue(i(k) > 0, "ticks " + i(k));
	}
}

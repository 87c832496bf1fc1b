/*
 * Drives a table object through the applet: a generated program on the root writes table
 * parameters and reads them back into the variable g, and CSV files beside the page fill the table
 * at start, on reload and after deletion. Each test builds content with ContentWriter, opens it
 * through TableEditingTest.open, then checks cell text, variables or screenshot pixels. The host
 * is closed in finally, so a failed assertion still disposes its frame.
 */
package lanlezo;

import static lanlezo.TableEditingTest.cell;
import static lanlezo.TableEditingTest.table;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;

// Issue 10: tables changed by programs' SetParam/GetParam (job 30) and by CSV auto-load (job 31).
class TableSetGetCsvTest {
	// Program on the root: SetParam(t0, name, value) for each pair, then
	// g = GetParam(t0, gets[0]) + " " + GetParam(t0, gets[1]) ...
	static int program(ContentWriter.Obj r, String[] sets, String... gets) {
		// t refers the program to the first child, the table, and g is the slot of the variable
		// that receives the joined read values.
		int t = r.prop("t", r.children.get(0), 0xFF), g = r.var("g", "").slot;
		List<Integer> p = new ArrayList<>(List.of(0, 0));
		// Each name/value pair adds one fixed block of eight values, so sets must have an even
		// length; an odd one throws at sets[i + 1].
		for (int i = 0; i < sets.length; i += 2) p.addAll(List.of(5, r.str(sets[i]), 5, r.str(sets[i + 1]), 56, t, 2, 1));
		p.addAll(List.of(8, g));
		for (int i = 0; i < gets.length; i++) {
			// From the second read on, a separator is pushed before the read and joined after it,
			// so reads of colcount and rowcount give "4 3" rather than "43".
			if (i > 0) p.addAll(List.of(5, r.str(" "), 26));
			p.addAll(List.of(5, r.str(gets[i]), 113, t));
			if (i > 0) p.add(26);
		}
		p.addAll(List.of(14, 2, 1, 1));
		// The list is unboxed to an int array, and the value prog returns is what onChange and on
		// take as the handler.
		return r.prog(p.stream().mapToInt(Integer::intValue).toArray());
	}

	@Test
	void programsSetAndGetTableParamsAndTheChartFollows() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		table(c, 0, new String[][] {{"1", "9", "50"}, {"1", "9", "50"}}, "ImgType", 1, "ImgColorS", 0x00C000, "YMaxScale", "");
		ContentWriter.Obj r = c.root;
		// The program runs only when go changes, so it stays idle until the put below.
		r.var("go", 0.0).onChange(r, program(r, new String[] {"colcount", "4", "rowcount", "3", "startcol", "1",
			"endcol", "1", "ymax", "-1"}, "colcount", "rowcount", "startcol", "ymax"));
		AppletHost h = TableEditingTest.open(c);
		try {
			// Before the program runs, the chart still shows the green of ImgColorS.
			assertEquals(0x00C000, Hosting.shot(h).getRGB(30, 30) & 0xFFFFFF);
			h.applet.put(h.applet.getId("go"), "1"); // as a page script would
			// All reads come after all writes in the same run, so each shows its new value, the
			// negative ymax included.
			assertEquals("4 3 1 -1", h.applet.get(h.applet.getId("g")));
			// Column 1 alone, its three (now blank) cells above the new Y maximum: red, lines between rows only.
			BufferedImage img = Hosting.shot(h);
			String across = "", down = "";
			// Scans row 30 and column 100 from 10 to 189 and notes each non-red pixel; the
			// trailing space in the expected string comes from the append after each hit.
			for (int i = 10; i < 190; i++) {
				if ((img.getRGB(i, 30) & 0xFFFFFF) != 0xFF0000) across += i + " ";
				if ((img.getRGB(100, i) & 0xFFFFFF) != 0xFF0000) down += i + " ";
			}
			assertEquals("", across);
			// Three rows over a height of 200 put their borders near 200/3 and 400/3, that is at
			// 66 and 133, while the empty across string shows there are no column lines.
			assertEquals("66 133 ", down);
		} finally {
			h.close();
		}
	}

	@Test
	void getParamReadsEndsAndColumnsAsSet() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		table(c, 0, new String[][] {{"1", "2", "3"}, {"4", "5", "6"}});
		c.root.on(23, c.root, program(c.root, new String[] {"endcol", "1", "namecol", "0", "endrow", "0", "selectcol", "1"},
			"endcol", "namecol", "endrow", "selectcol"));
		AppletHost h = TableEditingTest.open(c);
		try {
			int g = h.applet.getId("g");
			// g starts as the empty string, so a non-empty value means the program has stored its
			// result.
			Hosting.waitFor(() -> !h.applet.get(g).isEmpty());
			// Even the zeros written to namecol and endrow read back as 0.
			assertEquals("1 0 0 1", h.applet.get(g));
		} finally {
			h.close();
		}
	}

	/**
	 * Builds a 200x200 page with one table whose CSV auto-load uses the given mode and whose t.csv
	 * holds text.
	 */
	static ContentWriter csv(String[][] cells, int mode, String text) {
		ContentWriter c = new ContentWriter(200, 200);
		table(c, 0, cells).data.set("AutoLoadMode", mode, "CSVFileName", "t.csv");
		c.side.put("../t.csv", text); // beside the page
		return c;
	}

	@Test
	void csvLoadsAtStartReloadsAndBlanksWhenGone() throws Exception {
		// 769: reload every second, blank when missing (256), lines whole (512)
		AppletHost h = TableEditingTest.open(csv(new String[][] {{"a", "b"}, {"c", "d"}}, 769, "1,2\n3\n"));
		try {
			// The line "1,2" is kept whole in one cell, comma included, "3" lands in cell (0, 1),
			// and the two other cells become blank.
			Hosting.waitFor(() -> "1,2".equals(cell(h, "t0", 0, 0)));
			assertEquals("3||", cell(h, "t0", 0, 1) + "|" + cell(h, "t0", 1, 0) + "|" + cell(h, "t0", 1, 1));
			// The new text is written under another name and moved over t.csv atomically, so a
			// reload never sees a half-written file.
			Path f = Paths.get(h.base.toURI()).resolve("t.csv"), tmp = f.resolveSibling("t.tmp");
			Files.writeString(tmp, "5\n6\n7\n");
			Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			// Waiting on the third line's cell shows the reload took the whole new file, which has
			// one line more than the table had rows.
			Hosting.waitFor(() -> "7".equals(cell(h, "t0", 0, 2)));
			assertEquals("5 6", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 0, 1));
			Files.delete(f);
			// With t.csv deleted, the table is blanked instead of keeping the last load.
			Hosting.waitFor(() -> cell(h, "t0", 0, 0).isEmpty());
			assertEquals("", cell(h, "t0", 0, 2));
			// The expected 3 counts the start load, the rewritten file and the blank after
			// deletion.
			assertEquals("3", h.applet.get(h.applet.getId("n")), "the table's program ran at each load");
		} finally {
			h.close();
		}
	}

	@Test
	void csvWithOtherRowCountKeepsLeftOutCellsInPlace() throws Exception {
		// Mode 0 loads at start; the CSV has two lines for a four-row table, and its second line
		// has only one field.
		AppletHost h = TableEditingTest.open(csv(new String[][] {{"a1", "b1"}, {"a2", "b2"}, {"a3", "b3"}, {"a4", "b4"}}, 0, "x1,y1\nx2\n"));
		try {
			Hosting.waitFor(() -> "x2".equals(cell(h, "t0", 0, 1)));
			// Only cells the CSV fills change: b2 stays because the line x2 has no second field.
			assertEquals("x1 y1 x2 b2", cell(h, "t0", 0, 0) + " " + cell(h, "t0", 1, 0) + " " + cell(h, "t0", 0, 1) + " " + cell(h, "t0", 1, 1));
		} finally {
			h.close();
		}
	}

	// Both tables fall due in the same pass of the auto-load timer; the blank of the missing one
	// (256) must not take the place of the first one's load.
	@Test
	void csvAppearingAfterTheStartIsShownBesideAMissingOne() throws Exception { // issue 19, fault 5
		ContentWriter c = new ContentWriter(400, 200);
		// The first table has no AutoLoadMode and its file does not exist yet; the second names a
		// file that never exists.
		table(c, 0, new String[][] {{"a"}}).data.set("CSVFileName", "t.csv");
		table(c, 0, new String[][] {{"b"}}).data.set("AutoLoadMode", 256, "CSVFileName", "gone.csv");
		AppletHost h = TableEditingTest.open(c);
		try {
			Path f = Paths.get(h.base.toURI()).resolve("t.csv"), tmp = f.resolveSibling("t.tmp");
			Files.writeString(tmp, "x\n");
			// No REPLACE_EXISTING is needed, as t.csv is absent when it is moved in.
			Files.move(tmp, f, StandardCopyOption.ATOMIC_MOVE);
			Hosting.waitFor(() -> "x".equals(cell(h, "t0", 0, 0)));
		} finally {
			h.close();
		}
	}
}

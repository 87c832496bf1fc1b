package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

// Tables and charts (job 29). Each chart is a 200x200 table whose plot runs over 20..180 on both
// axes (margins 20/200); its values run 0..100 in steps of 20, so v sits at y(v) (and x(v) on the
// X axis of a scatter). Pixels are read back from the table's own image as the applet drew it.
class TableChartTest {
	static final int RED = 0xFF0000, BLUE = 0x0000FF, INK = 0xFF00FF, GRID = 0x808080;
	/**
	 * Five rows of two series; row r is drawn at x = 20 + 40 * r.
	 */
	static final String[][] SERIES = {{"25", "75"}, {"50", "60"}, {"75", "45"}, {"50", "30"}, {"25", "15"}};

	static ContentWriter.Rec chart(ContentWriter c, int left, int type, String[][] rows) {
		ContentWriter.Table t = c.root.table("t" + left, left, 0, 200, 200, rows);
		// Margins of 20 on a 200-pixel table leave a 160-pixel plot, 1.6 pixels per unit on the
		// 0..100 scale.
		t.chart.set("LeftOff", 20, "RightOff", 20, "TopOff", 20, "BottomOff", 20, "FontColor", INK);
		return t.disp(type).set("YMinScale", "0", "YMaxScale", "100", "YIncScale", "20", "ImgColorS", RED,
			"ImgColorE", BLUE);
	}

	static ContentWriter.Rec look(ContentWriter c, int i) { return ((ContentWriter.Table) c.root.children.get(i)).chart; }

	// Runs the content in the host; returns each table's image (200 pixels a row) once drawn.
	static int[][] draw(ContentWriter c) throws Exception {
		AppletHost host = LoadTest.open(c, c.root.w, c.root.h);
		try {
			Hosting.waitFor(() -> host.applet.lanlezo_active == 200 && host.applet.SimMainF.simTime > 0); // past the first draw
			TObj[] t = host.applet.rootObj.ChildObjList;
			// Waits until every table has its image, not only the first.
			Hosting.waitFor(() -> Arrays.stream(t).allMatch(o -> o.objData.imgTbl[0] != null));
			Hosting.shot(host); // lets the pending draw finish
			// Cloned so later drawing or the close cannot change what is asserted.
			return Arrays.stream(t).map(o -> o.objData.imgTbl[0].data.clone()).toArray(int[][]::new);
		} finally {
			host.close();
		}
	}

	/**
	 * Masked to drop the alpha byte.
	 */
	static int px(int[] img, int x, int y) { return img[y * 200 + x] & 0xFFFFFF; }

	/**
	 * For example x(20) = (int)(20 + 32 + 0.5) = 52.
	 */
	static int x(double v) { return (int) (20 + 1.6 * v + 0.5); }

	/**
	 * For example y(25) = (int)(180 - 40 + 0.5) = 140, and y(75) = 60.
	 */
	static int y(double v) { return (int) (180 - 1.6 * v + 0.5); }

	static int ink(int[] img, int x0, int y0, int x1, int y1) { // text pixels in [x0,x1) x [y0,y1)
		int n = 0;
		for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (px(img, x, y) == INK) n++;
		return n;
	}

	@Test
	void cellGridDrawsTextColoursAndLines() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		// A 2 x 2 grid in 80-pixel cells; YMaxScale 5 puts 9 above the range, so its cell takes
		// the end colour.
		chart(c, 0, 0, new String[][] {{"1", "9"}, {"3", "4"}}).set("ImgType", 1, "ImgColorS", 0xFFFF00, "YMaxScale", "5");
		int[] img = draw(c)[0];
		for (int cx = 20; cx < 180; cx += 80)
			for (int cy = 20; cy < 180; cy += 80) assertTrue(ink(img, cx, cy, cx + 80, cy + 80) > 10, "text in cell " + cx + "," + cy);
		assertEquals(0xFFFF00, px(img, 90, 90), "1 is in range");
		assertEquals(BLUE, px(img, 170, 90), "9 is over YMaxScale");
		assertEquals(GRID, px(img, 100, 60), "line between the columns");
		assertEquals(GRID, px(img, 60, 100), "line between the rows");
		// The frame is black.
		assertEquals(0, px(img, 20, 20), "frame");
	}

	// Series 0 red, series 1 blue (ChangeColor2F); rows at x = 20, 60, ... 180.
	@Test
	void lineChartPutsEachSeriesMarkerAtItsValue() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 1, SERIES).set("ChangeColor2F", true);
		int[] img = draw(c)[0];
		for (int r = 0; r < 5; r++) {
			assertEquals(RED, px(img, 20 + 40 * r, y(Double.parseDouble(SERIES[r][0]))), "row " + r);
			assertEquals(BLUE, px(img, 20 + 40 * r, y(Double.parseDouble(SERIES[r][1]))), "row " + r);
		}
		// y(90) = 36 lies above every series value.
		assertEquals(0xFFFFFF, px(img, 80, y(90)), "wall above the lines");
	}

	@Test
	void areaChartFillsBelowEachSeries() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 2, SERIES).set("ChangeColor2F", true);
		int[] img = draw(c)[0];
		assertEquals(RED, px(img, 100, y(75) + 5));
		assertEquals(RED, px(img, 140, y(50) + 5));
		// At row 2, series 1 (45) is drawn over series 0 (75).
		assertEquals(BLUE, px(img, 100, y(45) + 5), "series 1 over series 0");
		assertEquals(BLUE, px(img, 140, y(30) + 5));
		assertEquals(0xFFFFFF, px(img, 90, y(70)), "wall above");
	}

	// Issue 30: a plot starting 59 pixels left of the image; what lies past its left edge is cut
	// and must not wrap into the row above at the right edge, beside the plot (which ends at 160).
	@Test
	void areaFillCutAtTheLeftEdgeDoesNotWrap() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 2, SERIES).set("ChangeColor2F", true);
		// RightOff 40 makes the plot end at 160, so x 185 lies beside it, where wrapped pixels
		// from the row below would land.
		look(c, 0).set("LeftOff", -60, "RightOff", 40);
		int[] img = draw(c)[0];
		assertEquals(BLUE, px(img, 20, y(10)), "fill inside the image");
		// y(10) = 164.
		assertEquals(0xFFFFFF, px(img, 185, y(10)));
	}

	// ImgSize 20 shared by two series: bar 0 left of the row's x, bar 1 right of it, from the axis.
	@Test
	void barChartStandsEachSeriesBarOnTheAxis() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		// Bars 10 pixels wide each side of x, so x - 5 and x + 5 fall inside bar 0 and bar 1; y
		// 176 is just above the axis at 180.
		chart(c, 0, 3, SERIES).set("ChangeColor2F", true, "ImgSize", 20);
		int[] img = draw(c)[0];
		for (int r = 1; r < 4; r++) {
			int v0 = Integer.parseInt(SERIES[r][0]), v1 = Integer.parseInt(SERIES[r][1]), x = 20 + 40 * r;
			assertEquals(RED, px(img, x - 5, y(v0) + 4), "row " + r);
			assertEquals(RED, px(img, x - 5, 176));
			assertNotEquals(RED, px(img, x - 5, y(v0) - 4));
			assertEquals(BLUE, px(img, x + 5, y(v1) + 4), "row " + r);
			assertNotEquals(BLUE, px(img, x + 5, y(v1) - 4));
		}
	}

	// One ring per column (column 0 outside), slices clockwise from the top, row 0 red, row 1 blue.
	@Test
	void ringChartSlicesEachColumnByItsRows() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 4, new String[][] {{"1", "3"}, {"3", "1"}}).set("ChangeColor1F", true);
		int[] img = draw(c)[0];
		// Column 0 is 1 and 3: the first quarter (top right) is red and the other three are blue.
		assertEquals(RED, px(img, 140, 60), "outer ring: first quarter");
		assertEquals(BLUE, px(img, 60, 140));
		assertEquals(BLUE, px(img, 60, 60));
		// Column 1 is 3 and 1: red runs clockwise through top right, bottom right and bottom left;
		// top left is blue.
		assertEquals(RED, px(img, 85, 115), "inner ring: first three quarters");
		assertEquals(BLUE, px(img, 85, 85));
	}

	@Test
	void scatterChartPutsEachRowAtItsXAndY() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 5, new String[][] {{"20", "40"}, {"60", "80"}, {"80", "20"}})
			.set("XMinScale", "0", "XMaxScale", "100", "XIncScale", "20", "ChangeColor1F", true);
		int[] img = draw(c)[0];
		assertEquals(RED, px(img, x(20), y(40)));
		assertEquals(BLUE, px(img, x(80), y(20)));
		// x(40) = 84.
		assertEquals(GRID, px(img, x(40), 30), "grid line at 40");
	}

	// Rows a, bb, ccc at y = 20, 100, 180; bars grow right from x = 60; names left of the axis.
	@Test
	void sidewaysBarChartLabelsItsRows() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 3, new String[][] {{"a", "50"}, {"bb", "25"}, {"ccc", "75"}})
			.set("HorzDispF", true, "ColName", 1, "ColS", 1, "ImgSize", 10);
		look(c, 0).set("LeftOff", 60);
		int[] img = draw(c)[0], v = {50, 25, 75};
		for (int r = 0; r < 3; r++) {
			// Three rows over 160 pixels are 80 apart; the bars run over 60..180, 120 pixels for
			// 0..100, so 50 ends at 120.
			int y = 20 + 80 * r, end = 60 + 120 * v[r] / 100;
			assertEquals(RED, px(img, end - 3, y), "bar " + r);
			assertNotEquals(RED, px(img, end + 3, y));
			// The labels lie in x 0..54, left of the axis at 60.
			assertTrue(ink(img, 0, y - 8, 54, y + 8) > 10, "label " + r);
		}
	}

	// Faults of issue 5.

	@Test
	void scatterOnOneColumnPlotsEachValueAgainstItself() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 5, new String[][] {{"10"}, {"20"}, {"30"}}).set("YMinScale", "", "YMaxScale", "", "YIncScale", "");
		assertEquals(RED, px(draw(c)[0], 100, 100), "20,20 on scales 8..32");
	}

	@Test
	void scatterXGridLinesPassThroughPointsOnStepMultiples() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 5, new String[][] {{"10", "20"}, {"12", "40"}, {"14", "60"}, {"16", "80"}}).set("XIncScale", "2");
		look(c, 0).set("VLineColor", 0x00FF00);
		int[] img = draw(c)[0];
		// Scale 8..18 over 160 pixels is 16 per unit; steps of 2 put lines at 52, 84, 116, 148.
		for (int x = 52; x <= 148; x += 32) assertEquals(0x00FF00, px(img, x, 30), "X scale 8..18: grid at " + x);
	}

	// Three points at y 100 with LineWidth 4: the dot's left half shows the first point's colour.
	@Test
	void lineColourRangeRunsFromFirstPointToLast() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 1, new String[][] {{"50"}, {"50"}, {"50"}})
			.set("ChangeColor1F", true, "LineColorS", RED, "LineColorE", BLUE, "LineWidth", 4, "ImgType", 0);
		int[] img = draw(c)[0];
		assertEquals(BLUE, px(img, 180, 100), "last point");
		// A 4-pixel dot at x 20 covers x 19, which shows the first point's colour.
		assertEquals(RED, px(img, 19, 100), "first point");
	}

	// Rows a..g with XIncScale 2 must be labelled as rows a, c, e, g alone with step 1.
	@Test
	void sidewaysRowLabelsFollowXIncScale() throws Exception {
		ContentWriter c = new ContentWriter(400, 200);
		String[] names = {"a", "bb", "c", "dd", "e", "ff", "g"};
		String[][] all = new String[7][], even = new String[4][];
		for (int r = 0; r < 7; r++) all[r] = new String[] {names[r], "50"};
		for (int r = 0; r < 4; r++) even[r] = all[2 * r];
		chart(c, 0, 3, all).set("HorzDispF", true, "ColName", 1, "ColS", 1, "XIncScale", "2");
		chart(c, 200, 3, even).set("HorzDispF", true, "ColName", 1, "ColS", 1, "XIncScale", "1");
		for (int i = 0; i < 2; i++) look(c, i).set("LeftOff", 60);
		int[][] img = draw(c);
		// Guards against both images being empty, which would make the pixel comparison pass.
		assertTrue(ink(img[1], 0, 0, 50, 200) > 40);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 50; x++) assertEquals(px(img[1], x, y), px(img[0], x, y), "label pixel " + x + "," + y);
	}

	// Y labels start left of a 12-pixel margin; what is cut must not reappear at the right edge.
	@Test
	void textCutAtTheImageEdgeDoesNotWrap() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 1, SERIES);
		look(c, 0).set("LeftOff", 12, "RightOff", 12);
		int[] img = draw(c)[0];
		assertTrue(ink(img, 0, 0, 8, 200) > 10, "labels drawn");
		// x 189..200 lies beside the plot's right edge; y below 188 leaves out the X labels.
		assertEquals(0, ink(img, 189, 0, 200, 188), "beside the plot, above the X labels");
	}

	// Faults of issue 19.

	// A start row past the rows (7 in the content, 99 from a start program) shows the last row alone,
	// centred; a start column past the columns shows the last column.
	@Test
	void lineChartStartingPastItsRowsOrColumnsDrawsTheLast() throws Exception { // fault 3
		ContentWriter c = new ContentWriter(600, 200);
		chart(c, 0, 1, SERIES).set("ChangeColor2F", true);
		chart(c, 200, 1, SERIES).set("ChangeColor2F", true, "RowS", 7);
		chart(c, 400, 1, SERIES).set("ColS", 5);
		c.root.on(23, c.root, TableSetGetCsvTest.program(c.root, new String[] {"startrow", "99"}, "startrow"));
		int[][] img = draw(c);
		for (int i = 0; i < 2; i++) {
			// The last row is 25 and 15: red at y(25) = 140 and blue at y(15) = 156, centred at x
			// 100.
			assertEquals(RED, px(img[i], 100, y(25)), "chart " + i);
			assertEquals(BLUE, px(img[i], 100, y(15)), "chart " + i);
		}
		// ColS 5 shows the last column, 60 in row 1 at x 60, in the first series colour.
		assertEquals(RED, px(img[2], 60, y(60)));
	}

	// Column 1 alone, before column 2: plotted against itself, 20,20 on scales 8..32.
	@Test
	void scatterOfOneColumnScalesByTheColumnItDraws() throws Exception { // fault 4
		ContentWriter c = new ContentWriter(200, 200);
		chart(c, 0, 5, new String[][] {{"0", "10", "1000"}, {"0", "20", "2000"}, {"0", "30", "3000"}})
			.set("ColS", 1, "ColE", 2, "YMinScale", "", "YMaxScale", "", "YIncScale", "");
		assertEquals(RED, px(draw(c)[0], 100, 100));
	}

	// Issue 23: a scatter whose first row (7 of 5) or first column (2 of 2) lies past the table shows
	// the last one, a single point centred on automatic scales, and the loop goes on.
	@Test
	void scatterStartingPastItsRowsOrColumnsDrawsTheLast() throws Exception {
		ContentWriter c = new ContentWriter(400, 200);
		String[][] rows = {{"10", "40"}, {"20", "40"}, {"30", "40"}, {"40", "40"}, {"50", "40"}};
		chart(c, 0, 5, rows).set("RowS", 7, "YMinScale", "", "YMaxScale", "", "YIncScale", "");
		chart(c, 200, 5, rows).set("ColS", 2, "YMinScale", "", "YMaxScale", "", "YIncScale", "");
		int[][] img = draw(c);
		// The single point lies at the centre of automatic scales.
		assertEquals(RED, px(img[0], 100, 100));
		assertEquals(RED, px(img[1], 100, 100));
	}
}

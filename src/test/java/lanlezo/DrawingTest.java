/*
 * Renders content built with ContentWriter in a hosted applet and checks the drawn pixels it reads
 * back from the screen. Each test builds a tree of objects and calls show, or opens the host
 * itself when it needs the live applet. It then probes single pixels with rgb and near, or
 * bounding boxes with find and ink. show waits for LoadProgress to reach 1000 before the capture
 * and closes the host whether or not the wait succeeds. Colours are compared as 24-bit RGB with
 * the alpha byte masked off.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;
import org.junit.jupiter.api.Test;

// Issue 4: shapes, pens, fills, text, pictures, effects and zoom, read back from the screen.
class DrawingTest {
	/**
	 * White as 24-bit RGB, the value rgb returns for untouched background; ink counts every other
	 * value as drawn.
	 */
	static final int WHITE = 0xFFFFFF;

	// The screen once the first frame is drawn; the host is closed.
	static BufferedImage show(ContentWriter c, int w, int h) throws Exception {
		AppletHost host = LoadTest.open(c, w, h);
		try {
			// The capture waits for LoadProgress 1000; the finally closes the window even when
			// waitFor gives up with an AssertionError.
			Hosting.waitFor(() -> host.applet.LoadProgress >= 1000);
			return Hosting.shot(host);
		} finally {
			host.close();
		}
	}

	/**
	 * Drops the alpha byte so results compare directly with 0xRRGGBB constants such as WHITE.
	 */
	static int rgb(BufferedImage img, int x, int y) { return img.getRGB(x, y) & 0xFFFFFF; }

	static void near(int expected, int actual, String what) {
		// Checks blue, green and red (shifts 0, 8, 16) separately, each within 12 of the expected
		// level; 0x848078 passes against 0x808080 (differences 4, 0, 8), while 0x8F8080 fails on
		// red (15).
		for (int s = 0; s <= 16; s += 8)
			assertTrue(Math.abs((expected >> s & 255) - (actual >> s & 255)) <= 12, String.format("%s: %06X, not %06X", what, actual, expected));
	}

	// Bounds of the pixels of the area that pass p; null if none.
	static Rectangle find(BufferedImage img, Rectangle area, IntPredicate p) {
		// r grows by union with each matching 1x1 pixel, so the result is the bounding box and not
		// the pixel set; a single match at 5,7 gives 5,7 1x1, and no match leaves null.
		Rectangle r = null;
		for (int y = area.y; y < area.y + area.height; y++)
			for (int x = area.x; x < area.x + area.width; x++)
				if (p.test(rgb(img, x, y))) r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
		return r;
	}

	/**
	 * Bounding box of every non-white pixel of the whole capture.
	 */
	static Rectangle ink(BufferedImage img) { return find(img, new Rectangle(img.getWidth(), img.getHeight()), c -> c != WHITE); }

	static BufferedImage solid(int w, int h, int rgb) {
		// An opaque picture of one colour, used as the JPG pages of a picture object.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		return img;
	}

	/**
	 * Serialises an EFFECT record from alternating name, value pairs, ready to store as an
	 * ";Effect;" vfile.
	 */
	static byte[] effect(Object... kv) { return new ContentWriter.Rec(ContentWriter.EFFECT).set(kv).bytes(); }

	@Test
	void shapeStrokedByItsPenAndFilledByItsPaint() throws Exception {
		ContentWriter c = new ContentWriter(200, 100);
		c.root.rect("box", 10, 20, 80, 60, 0xFF0000, 0xFFFF00);
		// A 60x20 rectangle at 120,40 with pen -1 and a green fill, turned a quarter turn and
		// drawn at rate 128.
		ContentWriter.Obj turned = c.root.rect("turned", 120, 40, 60, 20, -1, 0x00FF00);
		turned.angle = Math.PI / 2;
		turned.rate = 128;
		BufferedImage img = show(c, 200, 100);
		near(0xFFFF00, rgb(img, 50, 50), "fill");
		near(0xFF0000, rgb(img, 10, 50), "pen on the left edge");
		assertEquals(WHITE, rgb(img, 7, 50), "outside");
		// Green over white at rate 128 reads 0x80FF80: red and blue go half way from FF to 00,
		// green stays FF.
		near(0x80FF80, rgb(img, 150, 50), "fill at half opacity");
		// A quarter turn about its centre at 150,50 makes the rectangle 20 wide and 60 tall;
		// searching only the right half, the box found is 140,21 21x60.
		assertEquals(new Rectangle(140, 21, 21, 60), find(img, new Rectangle(100, 0, 100, 100), p -> p != WHITE), "turned upright");
	}

	@Test
	void linearGradientRunsFromColour1ToColour2() throws Exception {
		ContentWriter c = new ContentWriter(100, 100);
		// The rectangle's first child carries the fill; PaintPat 1 with Color2 and UseColor2F
		// makes it run from its colour to Color2.
		c.root.rect("grad", 10, 10, 80, 80, -1, 0x0000FF).children.get(0).data.set("PaintPat", 1, "Color2", 0xFFFF00, "UseColor2F", true);
		BufferedImage img = show(c, 100, 100);
		near(0x0000FF, rgb(img, 50, 11), "top");
		// Half way each channel is the mean of its ends: blue 0000FF and yellow FFFF00 give about
		// 80 in all three, 0x808080.
		near(0x808080, rgb(img, 50, 50), "middle");
		near(0xFFFF00, rgb(img, 50, 89), "bottom");
	}

	@Test
	void textRunsAcrossOrDown() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		c.root.text("across", 10, 10, 180, 40, "HHHH", 18, 0xC00000);
		c.root.text("down", 10, 60, 40, 130, "HHHH", 18, 0xC00000).data.set("Vertical", true);
		BufferedImage img = show(c, 200, 200);
		// Only pixels exactly C00000 count, so blended edges don't widen the boxes; the bands
		// split the page at y 55, between the two text boxes.
		Rectangle across = find(img, new Rectangle(0, 0, 200, 55), p -> p == 0xC00000);
		Rectangle down = find(img, new Rectangle(0, 55, 200, 145), p -> p == 0xC00000);
		// Four letters across give a box more than three times as wide as tall; the vertical text
		// must give the reverse.
		assertTrue(across.width > 3 * across.height, "across " + across);
		assertTrue(down.height > 3 * down.width, "down " + down);
	}

	@Test
	void pagedPictureFromJpgFilesWithAlphaMask() throws Exception {
		ContentWriter c = new ContentWriter(100, 60);
		ContentWriter.Obj p = c.root.add(8, "pic", 20, 10, 60, 40).pages("P0", "P1");
		p.pageNo = 1;
		int[] mask = new int[60 * 40];
		// Rows are 60 wide, so columns 0 to 29 get 0 and 30 to 59 get 255: only the right half of
		// the 60x40 picture may show.
		for (int i = 0; i < mask.length; i++) mask[i] = i % 60 < 30 ? 0 : 255;
		for (int page = 0; page < 2; page++) {
			// Each page gets the same mask as its ";page;" vfile and its picture as a side JPG
			// named from the object's index and the page.
			p.vfiles.put(";" + page + ";", ContentWriter.imgFile(mask));
			c.side.put(p.idx + "-" + page + ".jpg", solid(60, 40, page == 0 ? 0xFF0000 : 0x00C000));
		}
		BufferedImage img = show(c, 100, 60);
		// The object starts at x 20, so the shown half begins at 20 + 30 = 50 and keeps the full
		// 30x40.
		assertEquals(new Rectangle(50, 10, 30, 40), ink(img), "the unmasked half");
		// pageNo 1 picks the green JPG over the red one.
		near(0x00C000, rgb(img, 65, 30), "page 1's picture");
	}

	@Test
	void textEffectCastsAShadow() throws Exception {
		ContentWriter c = new ContentWriter(200, 60);
		c.root.text("shadowed", 10, 10, 180, 40, "HHH", 18, 0).vfiles.put(";Effect;",
			effect("ShadowF", true, "ShadowLen", 6, "ShadowColorF", true, "ShadowColor", 0xFF0000));
		BufferedImage img = show(c, 200, 60);
		// Black text and red shadow are told apart by exact colour over the whole 200x60 capture.
		Rectangle all = new Rectangle(200, 60), text = find(img, all, p -> p == 0), shadow = find(img, all, p -> p == 0xFF0000);
		// ShadowLen 6 puts the shadow's left edge six pixels right of the text's.
		assertEquals(text.x + 6, shadow.x, "shadow 6 px to the right");
	}

	@Test
	void fadeBlendsTwoPages() throws Exception {
		ContentWriter c = new ContentWriter(100, 60);
		ContentWriter.Obj p = c.root.add(8, "fade", 20, 10, 60, 40).pages("P0", "P1");
		// 2400 is 60 x 40, one value per pixel of the object; page 0 is red and page 1 blue.
		p.vfiles.put(";0;", ContentWriter.imgFill(0xFF0000, ContentWriter.alpha(255, 2400)));
		p.vfiles.put(";1;", ContentWriter.imgFill(0x0000FF, ContentWriter.alpha(255, 2400)));
		p.pageNo = 0.5;
		p.anim.set("EffectData", 0x040010); // fade, alpha blend; low byte >= 16: the page fraction is the rate
		// Half way from red FF0000 to blue 0000FF both red and blue are about 80, giving 0x800080.
		near(0x800080, rgb(show(c, 100, 60), 50, 30), "half way");
	}

	@Test
	void zoomStretchesTheContentToTheApplet() throws Exception {
		ContentWriter c = new ContentWriter(100, 80);
		c.root.rect("box", 10, 10, 40, 30, -1, 0x00A000);
		// Content 100x80 shown in a 200x160 applet doubles every coordinate: 10,11 41x30 becomes
		// 20,22 82x60.
		assertEquals(new Rectangle(20, 22, 82, 60), ink(show(c, 200, 160)), "the box at 10,11 41x30, doubled");
	}

	// fault 1
	@Test
	void textFreedPastTheImageCacheCapIsLoadedAgain() throws Exception {
		ContentWriter c = new ContentWriter(200, 100);
		c.html.set("ImageDataSizeMode", 1); // 4 M pixels
		// Page A holds the text and page B only the oversized object.
		ContentWriter.Obj r = c.root.pages("A", "B");
		r.pages.get(0).add(r.text("t", 10, 10, 180, 40, "Hello", 18, 0));
		// 2100 x 2000 is 4.2 M pixels, past the cap by itself, so showing page B must free page
		// A's cached images.
		r.pages.get(1).add(r.add(14, "big", -1000, -1000, 2100, 2000)); // blank, past the cap alone
		AppletHost host = LoadTest.open(c, 200, 100);
		try {
			Applet1 app = host.applet;
			Hosting.waitFor(() -> app.LoadProgress >= 1000);
			TObj t = app.rootObj.GetObjByName("t");
			// The first pass frees and reloads the text unchanged; the second sets new text while
			// its image is freed, so the reload must draw it.
			for (String text : new String[] {null, "Bye"}) {
				key(app, KeyEvent.VK_PAGE_DOWN);
				// Page B is up once the text's first image slot points at the shared FreeImg.
				Hosting.waitFor(() -> t.objData.imgTbl[0] == app.FreeImg);
				if (text != null) t.SetTextData(text); // as a program would, while it is freed
				key(app, KeyEvent.VK_HOME);
				// s is taken on each pass, so the wait needs more than 20 ticks of simTime past
				// the return to page A as well as a loaded image.
				int s = app.SimMainF.simTime;
				Hosting.waitFor(() -> app.SimMainF.simTime > s + 20 && t.objData.imgTbl[0] != app.FreeImg);
			}
			// Black pixels in the top 60 rows show the reloaded text was drawn.
			assertNotNull(find(Hosting.shot(host), new Rectangle(200, 60), p -> p == 0), "text shown");
		} finally {
			host.close();
		}
	}

	static void key(Applet1 app, int code) {
		// Press then release go straight to dispatchEvent on the test thread, with no modifiers
		// and no key char.
		for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
			app.dispatchEvent(new KeyEvent(app, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	// fault 2
	@Test
	void lockedChildTurnedInAWideGroupKeepsItsSize() throws Exception {
		ContentWriter c = new ContentWriter(200, 100);
		ContentWriter.Obj g = c.root.add(0, "group", 50, 0, 100, 100);
		// The group spans x 50 to 150 and magX 2 doubles its width.
		g.magX = 2;
		ContentWriter.Obj child = g.add(14, "child", 30, 30, 40, 40);
		// 1600 is 40 x 40, one opaque value per pixel of the child.
		child.vfiles.put(";1;", ContentWriter.imgFill(0x0000FF, ContentWriter.alpha(255, 1600)));
		child.maglock = true;
		child.angle = Math.PI / 2;
		// With maglock the turned child keeps 40x40 rather than being stretched by the group's
		// magX.
		assertEquals(new Rectangle(80, 30, 40, 40), ink(show(c, 200, 100)));
	}

	// fault 3
	@Test
	void fullBrightnessKeepsTheTextsHue() throws Exception {
		ContentWriter c = new ContentWriter(200, 60);
		c.root.text("green", 10, 10, 180, 40, "GGGG", 18, 0x00FF00).vfiles.put(";Effect;",
			effect("ChangeColorF", true, "ColorType", 4, "ColorVal1", 100.0));
		BufferedImage img = show(c, 200, 60);
		assertNotNull(find(img, new Rectangle(200, 60), p -> p == 0x00FF00), "green text");
		// Any pixel that is neither green nor white, a blended edge included, fails.
		assertNull(find(img, new Rectangle(200, 60), p -> p != 0x00FF00 && p != WHITE), "nothing else");
	}

	// fault 4
	@Test
	void innerFrameFadesInwardByItsShade() throws Exception {
		ContentWriter c = new ContentWriter(100, 100);
		int[] mask = new int[60 * 60];
		// The mask is an opaque 40x40 square from 10 to 49 on both axes of the 60x60 block,
		// transparent around it.
		for (int i = 0; i < mask.length; i++) mask[i] = i % 60 >= 10 && i % 60 < 50 && i / 60 >= 10 && i / 60 < 50 ? 255 : 0;
		ContentWriter.Obj t = c.root.text("block", 20, 20, 60, 60, "", 9, 0);
		t.vfiles.put(";1;", ContentWriter.imgFill(0x0000FF, mask));
		t.vfiles.put(";Effect;", effect("FrameF", true, "FrameInWidth", 8, "FrameShade", 4, "FrameColorF", true,
			"FrameColor", 0xFF0000, "JustFrameF", true));
		BufferedImage img = show(c, 100, 100);
		// x 30 is object column 10, the mask's left edge, where the frame is full red.
		near(0xFF0000, rgb(img, 30, 50), "frame at the edge");
		// x 36 is inside the 8 wide band, where red at a quarter over white keeps red FF and
		// leaves green and blue near 255 x 3/4, about C0.
		near(0xFFC0C0, rgb(img, 36, 50), "frame 7 px in, at a quarter");
	}

	// fault 5
	@Test
	void verticalTextAlignedToTheEndShowsEveryCharacter() throws Exception {
		ContentWriter c = new ContentWriter(100, 240);
		c.root.text("down", 30, 5, 50, 230, "ABCDEF", 24, 0).data.set("Vertical", true, "SetPosMode", 2);
		BufferedImage img = show(c, 100, 240);
		int runs = 0;
		// inked holds whether the previous row had ink; runs counts each change from a blank row
		// to an inked one, so each separate character adds one.
		for (int y = 5, inked = 0; y < 235; y++) {
			int row = find(img, new Rectangle(30, y, 50, 1), p -> p != WHITE) != null ? 1 : 0;
			runs += row > inked ? 1 : 0;
			inked = row;
		}
		// ABCDEF gives six runs only if every letter is drawn and no two touch.
		assertEquals(6, runs, "characters in the column");
	}

	// fault 6
	@Test
	void straightLineFadesBothEdgesAlike() throws Exception {
		ContentWriter c = new ContentWriter(200, 60);
		// A polyline from -80,0 to 80,0 about the shape's centre, stroked by pen(3, 0).
		ContentWriter.Obj pen = c.new Shape(c.root, "line", 20, 20, 160, 20).poly(-80, 0, 80, 0).pen(3, 0);
		pen.magX = pen.magY = 1.5;
		BufferedImage img = show(c, 200, 60);
		String across = "";
		// Collects the non-white pixels down column 100, top first, as hex each followed by a
		// space.
		for (int y = 0; y < 60; y++) if (rgb(img, 100, y) != WHITE) across += String.format("%06X ", rgb(img, 100, y));
		// Four solid rows with one equal 808080 row at each edge, the same above and below.
		assertEquals("808080 000000 000000 000000 000000 808080 ", across);
	}

	// fault 7
	@Test
	void turnedLinearGradientStaysBetweenItsColours() throws Exception {
		ContentWriter c = new ContentWriter(100, 100);
		ContentWriter.Obj fill = c.root.rect("grad", 10, 10, 80, 80, -1, 0x0000FF).children.get(0);
		fill.data.set("PaintPat", 1, "Color2", 0xFFFF00, "UseColor2F", true);
		fill.angle = Math.PI / 4;
		BufferedImage img = show(c, 100, 100);
		// Turned 45 degrees, the gradient's corners come near its end colours without going past
		// them.
		near(0xEEEE11, rgb(img, 87, 87), "bottom right");
		near(0x0E0EF1, rgb(img, 12, 12), "top left");
	}

	// issue 29, find 13
	@Test
	void mirroredLinearGradientStaysBetweenItsColours() throws Exception {
		ContentWriter c = new ContentWriter(100, 100);
		ContentWriter.Obj fill = c.root.rect("grad", 10, 10, 80, 80, -1, 0x0000FF).children.get(0);
		fill.data.set("PaintPat", 1, "Color2", 0xFFFF00, "UseColor2F", true);
		// magX -1 mirrors left to right, which keeps the top blue and the bottom yellow.
		fill.magX = -1;
		BufferedImage img = show(c, 100, 100);
		near(0x0000FF, rgb(img, 50, 11), "top");
		near(0xFFFF00, rgb(img, 50, 89), "bottom");
	}

	// issue 29, find 14
	@Test
	void patternPenKeepsItsPlaceWhenDrawn() throws Exception {
		ContentWriter c = new ContentWriter(200, 60);
		ContentWriter.Obj pen = c.new Shape(c.root, "line", 20, 20, 160, 20).poly(-80, 0, 80, 0).pen(3, 0);
		pen.data.set("PenShape", 2);
		pen.x = pen.y = 5;
		AppletHost host = LoadTest.open(c, 200, 60);
		try {
			Hosting.waitFor(() -> host.applet.LoadProgress >= 1000);
			TObj p = host.applet.rootObj.GetObjByName("line/pen");
			// The pattern pen object "line/pen" must still read 5.0,5.0 once loaded and drawn.
			assertEquals("5.0,5.0", p.FPosX + "," + p.FPosY);
		} finally {
			host.close();
		}
	}

	// Issue 29: the sound icons' palette (IconSysColorData.0) and page effects on an icon larger than its object.
	static ContentWriter.Obj sound(ContentWriter c, String name, int x, int size, double pageNo, int effect) {
		byte[] icons = new byte[2048];
		java.util.Arrays.fill(icons, (byte) 0x33); // palette index 3 everywhere
		// Each call stores the same global under one key, so every sound object shares this
		// palette.
		c.globals.put("IconSysColorData.0", icons);
		// Object kind 10 with two pages; pageNo and the EffectData word decide what is drawn.
		ContentWriter.Obj s = c.root.add(10, name, x, 10, size, size).pages("S0", "S1");
		s.pageNo = pageNo;
		s.anim.set("EffectData", effect);
		return s;
	}

	@Test
	void soundIconShowsPaletteColourThreeAsDarkYellow() throws Exception {
		ContentWriter c = new ContentWriter(100, 60);
		sound(c, "snd", 10, 32, 0, 0);
		// 26,26 is inside the 32 pixel icon at 10,10, and palette colour 3 must read back exactly
		// as 808000.
		assertEquals(0x808000, rgb(show(c, 100, 60), 26, 26));
	}

	@Test
	void pageEffectsOnASoundIconWithNoPage0Image() throws Exception {
		ContentWriter c = new ContentWriter(200, 60);
		sound(c, "ended", 10, 16, 1.9995, 0x040010); // alpha blend at its end: to the blank page 0
		sound(c, "blocks", 50, 16, 1.5, 0x040110); // 4x4 random blocks half way
		c.root.rect("box", 100, 10, 40, 40, -1, 0x0000FF);
		BufferedImage img = show(c, 200, 60);
		assertNull(find(img, new Rectangle(10, 10, 16, 16), p -> p != WHITE), "ended: blank");
		Rectangle blocks = new Rectangle(50, 10, 16, 16);
		// Half way through the random block effect, the 16x16 square holds both icon pixels and
		// blank ones.
		assertNotNull(find(img, blocks, p -> p != WHITE), "blocks: some of the icon");
		assertNotNull(find(img, blocks, p -> p == WHITE), "blocks: some blank");
		// The box comes after the icons in the tree and must still be drawn.
		near(0x0000FF, rgb(img, 120, 30), "box drawn after them");
	}

	@Test
	void shearedTextReachingTheImageBottomIsDrawn() throws Exception {
		ContentWriter c = new ContentWriter(100, 60);
		c.root.rect("box", 80, 10, 10, 10, -1, 0x0000FF);
		ContentWriter.Obj t = c.root.text("sheared", 10, 10, 60, 40, "", 9, 0);
		t.vfiles.put(";1;", ContentWriter.imgFill(0xFF0000, ContentWriter.alpha(255, 2400)));
		t.vfiles.put(";Effect;", effect("TransF", true, "TransType", 1, "TransVal2", 100.0));
		BufferedImage img = show(c, 100, 60);
		// TransType 1 with TransVal2 100.0 shears the red block; its pixels must still appear.
		near(0xFF0000, rgb(img, 20, 30), "sheared block");
		near(0x0000FF, rgb(img, 85, 15), "box");
	}

	@Test
	void chartMarkerClippedOnTheLeftKeepsItsShape() throws Exception {
		ContentWriter c = new ContentWriter(200, 200);
		TableChartTest.chart(c, 0, 5, new String[][] {{"0", "50"}, {"100", "50"}}).set("LineType", 0, "ImgSize", 20,
			"XMinScale", "0", "XMaxScale", "100", "XIncScale", "20");
		// LeftOff 0 puts the plot at the left edge, so the dot at x 0 is cut through its middle.
		TableChartTest.look(c, 0).set("LeftOff", 0);
		int[] img = TableChartTest.draw(c)[0];
		// One pixel in from the left and 8 above the row for value 50 must be red.
		assertEquals(TableChartTest.RED, TableChartTest.px(img, 1, TableChartTest.y(50) - 8), "the right half of the dot at 0,100, near its top");
	}
}

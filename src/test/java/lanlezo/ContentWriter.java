package lanlezo;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;

// Test helper: writes a content folder in the layout Applet1 reads (<folder>/00.bin with its
// VFiles, and side files). Makers take the top-left corner in the parent (y down); colours are
// 0xRRGGBB. Object, variable and connector indices count up from 0 in creation order.
class ContentWriter {
	// Fixed records as "type name default" fields; types u8 bool i16 i32 le32 f64 le64 vstr jutf,
	// zN = N zero bytes. Change fields with Rec.set.
	static final String HTML = "z8,vstr CompanyName,z24,vstr UserName,vstr SerialNo ContentWriter,z24,z2,z4,z2,"
		+ "z16,i32 BackColor 0xFFFFFF,i32 WBModeNo 0,i32 ImageDataSizeMode 0,i32 PageKeysOff 0,i32 PasswordF 0,"
		+ "vstr Password,z4";
	static final String ANIM = "u8 AnimRunMode 0,bool DispAnimF 0,bool AutoZeroPageF 0,bool LoopAnimF 0,"
		+ "bool IntPageF 0,u8 MouseAnimType 0,u8 MouseActionType2 0,u8 RevAnimDir 0,u8 LoopCount 0,u8 CurDir 1,"
		+ "bool RunAnimF 0,u8 GotoAnimMode 0,i16 JumpPageNo 0,i16 RestLoopCount 0,i32 AnimTime 0,"
		+ "i16 AutoRunTime1 0,i16 AutoRunTime2 0,i32 AutoRunWaitTime 0,i32 EffectData 0,f64 dPageNo NaN,"
		+ "f64 GotoPage 0"; // dPageNo NaN: the object's pageNo
	static final String PEN = "u8 PenShape 0,u8 ActionType 0,le32 Color1 0,le32 Color2 0,u8 Shade 0,u8 ShadeHigh 0,"
		+ "bool UseColor1F 0,bool UseColor2F 0";
	static final String PAINT = "u8 PaintPat 0,u8 PaintAction 0,le32 Color1 0xFFFFFF,le32 Color2 0,u8 AreaDiff 0,"
		+ "bool AreaShadeF 0,bool UseColor1F 1,bool UseColor2F 0";
	static final String DRAW = "bool F1 0,bool F2 0,i32 Left 0,i32 Top 0,i32 Right 0,i32 Bottom 0,"
		+ "f64 PenWSize 1,f64 PenHSize 1"; // after the points
	static final String CONTROL = "u8 Type 0,bool Change1CharF 0,bool UseColorF 0,i32 Color 0xFFFFFF,"
		+ "i32 FontSize 9,i32 FontColor 0,bool Bold 0,bool Italic 0,i32 IndexData 0,i32 CMaxData 100";
	static final String TEXT = "i32 Skip 0,bool Vertical 0,i32 LineSpace 0,z3,i32 FontSize 9,i32 FontColor 0,"
		+ "bool Bold 0,bool Italic 0,i32 SetPosMode 0";
	static final String EFFECT = "le32 Size 0x1094,bool ShadowF 0,le32 ShadowAngle 0,le32 ShadowLen 0,z8," // ';Effect;' of text
		+ "le32 ShadowDrawRate 255,bool ShadowColorF 0,le32 ShadowColor 0,bool FrameF 0,le32 FrameOutWidth 0,"
		+ "le32 FrameInWidth 0,le32 FrameLight 0,le32 FrameShade 0,bool FrameColorF 0,le32 FrameColor 0,"
		+ "bool JustFrameF 0,bool ShadeF 0,le32 ShadeR 0,le32 ShadeRate 0,bool ChangeColorF 0,le32 ColorType 0,z16,"
		+ "le64 ColorVal1 0,le64 ColorVal2 0,le64 ColorVal3 0,le64 ColorVal4 0,z16,bool TransF 0,le32 TransType 0,z16,"
		+ "le64 TransVal1 0,le64 TransVal2 0,le64 TransVal3 0,le64 TransVal4 0"; // z16: four empty strings
	static final String TABLE = "le32 AutoLoadMode 0,vstr CSVFileName"; // after the chart displays
	static final String CHART = "le32 VersionNo 1,z64,le32 FontColor 0,le32 FontSize 12,bool Bold 0,"
		+ "bool Italic 0,z2,le32 LeftOff 0,le32 RightOff 0,le32 TopOff 0,le32 BottomOff 0,u8 BkType 1,z3,"
		+ "le32 BkColor1 0xFFFFFF,le32 BkColor2 0xFFFFFF,z64,u8 FrameLineType 1,u8 AxisLineType 1,"
		+ "u8 HLineType 1,u8 VLineType 1,u8 SubLineType 0,z3,le32 FrameLineColor 0,le32 AxisLineColor 0,"
		+ "le32 HLineColor 0x808080,le32 VLineColor 0x808080,le32 SubLineColor 0xC0C0C0,u8 FrameLineWidth 1,"
		+ "u8 AxisLineWidth 1,u8 HLineWidth 1,u8 VLineWidth 1,u8 SubLineWidth 1,u8 HSubLineCount 0,"
		+ "u8 VSubLineCount 0,z1";
	static final String AXIS = "vstr XTitle,u8 XTitleSize 0,vstr XMinScale,vstr XMaxScale,vstr XIncScale,"
		+ "vstr XScaleFmt,u8 XScaleAlign 0,u8 XDispSPos 0,u8 XDispEPos 0,u8 XDispAxisPos 0,bool XInnerScaleF 0,"
		+ "bool XHideScaleF 0,bool XHideLatticeF 0";
	static final String DISP = "i32 DispType 0,i32 ColS 0,i32 ColE 0,i32 ColName 0,i32 RowS 0,i32 RowE 0,"
		+ "i32 SelectCol 0,u8 BkWallType 1,i32 BkWallColor1 0xFFFFFF,i32 BkWallColor2 0xFFFFFF,vstr BkWallName,"
		+ "u8 LineType 1,i32 LineColorS 0,i32 LineColorE 0,i32 LineWidth 1,u8 ImgType 0,i32 ImgColorS 0xFFFFFF,"
		+ "i32 ImgColorE 0xFF0000,i32 ImgSize 0,vstr ImgName,bool ChangeColor1F 0,bool ChangeColor2F 0,"
		+ "bool StackF 0,bool HorzDispF 0,u8 InputEnableMode 0," + AXIS + "," + AXIS.replace(" X", " Y");

	/**
	 * Written as two bytes, version / 100 then version % 100, so 300 gives 3, 0. Version 200
	 * leaves pageNo out of each page entry.
	 */
	int version = 300, tableSize; // header data version; least DataTblCount
	Rec html = new Rec(HTML); // SaveHTMLParam.dat; null leaves it out
	final Map<String, byte[]> globals = new LinkedHashMap<>(); // other global VFiles by name
	final Map<String, Object> side = new LinkedHashMap<>(); // side files: byte[], String or BufferedImage (jpg)
	final List<Obj> objs = new ArrayList<>();
	int varCount, connCount;
	final Obj root;

	ContentWriter(int w, int h) { root = new Obj(null, 0, "root", 0, 0, w, h); }

	// Writes <docDir>/<folder>/00.bin and the side files; returns the folder.
	File save(File docDir, String folder) throws IOException {
		// LinkedHashMap keeps insertion order, so the directory and the payloads below list the
		// VFiles in the same order.
		Map<String, byte[]> vf = new LinkedHashMap<>();
		if (html != null) vf.put("SaveHTMLParam.dat", html.bytes());
		vf.putAll(globals);
		for (Obj o : objs) {
			byte[] d = o.data0();
			// Keys are the object's path plus the suffix, e.g. "root/g;0;".
			if (d != null) vf.put(o.path() + ";0;", d);
			o.vfiles.forEach((k, v) -> vf.put(o.path() + k, v));
		}
		// The table size is the largest of the object, variable and connector counts and
		// tableSize, and at least 1. For example, 3 objects, 5 variables and 2 connectors give 5.
		B tree = new B().i32(Math.max(Math.max(objs.size(), varCount), Math.max(connCount, Math.max(tableSize, 1))));
		root.write(tree);
		byte[] t = tree.get();
		B out = new B().u8(3).u8(80).u8(version / 100).u8(version % 100).zeros(28);
		// The count includes the tree entry, whose bytes come first after the directory.
		out.i32(vf.size() + 1).jutf("ObjData").i32(t.length); // entry 0 stands for the tree
		vf.forEach((k, v) -> out.jutf(k).i32(v.length));
		out.bytes(t);
		vf.values().forEach(out::bytes);
		File dir = new File(docDir, folder);
		dir.mkdirs();
		Files.write(new File(dir, "00.bin").toPath(), out.get());
		for (Map.Entry<String, Object> e : side.entrySet()) {
			File f = new File(dir, e.getKey());
			if (e.getValue() instanceof BufferedImage img) {
				// The JPEG writer takes no alpha channel, so the image is drawn onto an RGB copy
				// first.
				BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(img, 0, 0, null);
				ImageIO.write(rgb, "jpg", f);
			} else if (e.getValue() instanceof String s) Files.writeString(f.toPath(), s, StandardCharsets.UTF_8);
			else Files.write(f.toPath(), (byte[]) e.getValue());
		}
		return dir;
	}

	class Obj {
		/**
		 * Field initializers run before the constructor body adds this object, so idx equals its
		 * position in objs.
		 */
		final int idx = objs.size();
		final Obj parent;
		String name, memo = "", text = "", equation = "";
		int type, w, h, rate = 255; // rate: FDrawRate (controls: 0x80 = enabled)
		boolean maglock, local, clip;
		double x, y, magX = 1, magY = 1, angle, pageNo; // x, y: FPosX/FPosY (centre offset, y up)
		final List<Obj> children = new ArrayList<>();
		final List<Page> pages = new ArrayList<>(List.of(new Page("Page1")));
		final List<Conn> conns = new ArrayList<>();
		final List<Slot> slots = new ArrayList<>();
		final List<Integer> prog = new ArrayList<>(), sysprogs = new ArrayList<>();
		final List<Double> dbls = new ArrayList<>();
		final List<String> strs = new ArrayList<>();
		final List<byte[]> equs = new ArrayList<>();
		final Rec anim = new Rec(ANIM);
		int[] animTimes, animEffects; // AnimTimeList / AnimEffectList, one per page
		final Map<String, byte[]> vfiles = new LinkedHashMap<>(); // own VFiles by key (";1;", ";Effect;")
		Rec data; // the ';0;' VFile
		Var D; // the "D" slot of controls and tables

		Obj(Obj parent, int type, String name, int x, int y, int w, int h) {
			this.parent = parent; this.type = type; this.name = name; this.w = w; this.h = h;
			objs.add(this);
			if (parent == null) return;
			// Sibling names must differ; a duplicate throws.
			for (Obj c : parent.children) if (c.name.equals(name)) throw new IllegalArgumentException("twice: " + name);
			parent.children.add(this);
			place(x, y);
		}

		String path() { return parent == null ? name : parent.path() + "/" + name; }

		Obj place(double left, double top) {
			// Turns a top-left corner (y down) into a centre offset (y up). A 100x40 object at
			// left 0, top 0 in a 420x60 parent gets x = 0 + 50 - 210 = -160 and y = 30 - 20 = 10.
			x = left + w / 2.0 - parent.w / 2.0;
			y = parent.h / 2.0 - (top + h / 2.0);
			return this;
		}

		// Replaces the pages; each shows every child with its own placement until Page.add is used.
		Obj pages(String... names) {
			pages.clear();
			for (String n : names) pages.add(new Page(n));
			return this;
		}

		Obj add(int type, String name, int x, int y, int w, int h) { return new Obj(this, type, name, x, y, w, h); }

		Obj pen(int width, int color) { return part(2, "pen", 8, width, new Rec(PEN).set("Color1", color)); }

		Obj paint(int color) { return part(3, "paint", w, h, new Rec(PAINT).set("Color1", color)); }

		Obj part(int type, String name, int w, int h, Rec data) { // centred child
			Obj p = add(type, name, 0, 0, w, h);
			// Overrides the placement that add computed from (0, 0).
			p.x = p.y = 0;
			p.data = data;
			return p;
		}

		// A rectangle with a 2 px pen and a solid fill; -1 leaves either out.
		Shape rect(String name, int x, int y, int w, int h, int pen, int fill) {
			Shape s = new Shape(this, name, x, y, w, h);
			if (pen != -1) s.pen(2, pen);
			if (fill != -1) s.paint(fill);
			return s;
		}

		Obj text(String name, int x, int y, int w, int h, String text, int size, int color) {
			Obj o = add(7, name, x, y, w, h);
			o.text = text;
			o.data = new Rec(TEXT).set("FontSize", size, "FontColor", color);
			return o;
		}

		// kind: 0 button, 1 text field, 2 text area, 3 check, 4 radio, 5 list, 6 choice, 7/8 scrollbar, 9 panel
		Obj control(String name, int x, int y, int w, int h, int kind, String text) {
			Obj o = add(5, name, x, y, w, h);
			o.text = text;
			o.data = new Rec(CONTROL).set("Type", kind);
			o.D = o.sysVar("D");
			return o;
		}

		Table table(String name, int x, int y, int w, int h, String[][] rows) { return new Table(this, name, x, y, w, h, rows); }

		// Type 14 picture from <idx>.jpg, opaque.
		Obj picture(String name, int x, int y, int w, int h, BufferedImage img) {
			Obj o = add(14, name, x, y, w, h);
			o.vfiles.put(";1;", imgFile(alpha(255, w * h)));
			side.put(o.idx + ".jpg", img);
			return o;
		}

		// ProgVal slots; each returns or holds its ValIdx (2k).
		Var var(String name, Object value) {
			// Arrays are boxed element by element. The type follows the first element, so an empty
			// array throws here.
			Object[] v = value instanceof int[] a ? Arrays.stream(a).boxed().toArray()
				: value instanceof double[] a ? Arrays.stream(a).boxed().toArray()
				: value instanceof Object[] a ? a : new Object[] {value};
			Var r = new Var(v[0] instanceof String ? 2 : v[0] instanceof Integer ? 1 : 0, v);
			// Scalars keep dims {}, which write counts as one element.
			if (value.getClass().isArray()) r.dims = new int[] {v.length};
			r.slot = slot(name, 0x100000, r.idx, r);
			return r;
		}

		Var sysVar(String name) { // Flags 0x08: int on a control, string table on a table
			Var r = new Var(1, new Object[] {0});
			r.system = true;
			r.slot = slot(name, 0x100000, r.idx, r);
			return r;
		}

		int ref(String name, Var v) { return slot(name, 0, v.idx, null); }

		int prop(String name, Obj target, int sysId) { return slot(name, sysId << 8, target.idx, null); }

		int slot(String name, int attr, int index, Var v) {
			slots.add(new Slot(name, attr, index, v));
			// The k-th slot (from 0) gets ValIdx 2k: 0, 2, 4.
			return 2 * slots.size() - 2;
		}

		// Appends a program to ProgList; returns its start.
		int prog(int... code) {
			// Later calls append after this one, so a program can be built in pieces.
			int start = prog.size();
			for (int c : code) prog.add(c);
			return start;
		}

		int dbl(double v) { dbls.add(v); return dbls.size() - 1; }

		int str(String s) { strs.add(s); return strs.size() - 1; }

		int equ(int progIdx, int[] valIdx, double... conf) {
			// Record layout: program start, value count, their ValIdx, coefficient count, then the
			// coefficients.
			B b = new B().i32(progIdx).i32(valIdx.length);
			for (int v : valIdx) b.i32(v);
			b.i32(conf.length);
			for (double c : conf) b.f64(c);
			equs.add(b.get());
			return equs.size() - 1;
		}

		// SysValProgList triple: on event `kind` of this object run progObj's program at start.
		Obj on(int kind, Obj progObj, int start) {
			sysprogs.addAll(List.of(kind, progObj.idx, start));
			return this;
		}

		Conn conn(double cx, double cy) {
			Conn c = new Conn(cx, cy);
			conns.add(c);
			return c;
		}

		byte[] data0() { return data == null ? null : data.bytes(); }

		void write(B b) {
			// Flag bits: maglock 1, local 2, clip 4.
			b.jutf(name).jutf(memo).u8(type).i32((maglock ? 1 : 0) | (local ? 2 : 0) | (clip ? 4 : 0));
			b.i32(w).i32(h).f64(x).f64(y).i16(rate).f64(magX).f64(magY).f64(angle).f64(pageNo);
			// The counts go in this order, but the bodies follow in their own order with pages
			// last. The slot count is doubled to match the ValIdx range.
			for (int n : new int[] {pages.size(), conns.size(), 2 * slots.size(), prog.size(), dbls.size(),
					strs.size(), equs.size(), sysprogs.size(), children.size()}) b.i32(n);
			b.jutf(text);
			for (Conn c : conns) c.write(b);
			b.jutf(equation);
			for (Slot s : slots) {
				b.jutf(s.name).i32(s.attr).jutf("").i32(s.index);
				if (s.var != null) s.var.write(b);
			}
			prog.forEach(b::i32);
			dbls.forEach(b::f64);
			strs.forEach(b::jutf);
			equs.forEach(b::bytes);
			sysprogs.forEach(b::i32);
			Object d = anim.v.get("dPageNo");
			// NaN stands for "use pageNo". The stored value is put back after writing, so later
			// pageNo changes still apply.
			anim.v.put("dPageNo", Double.isNaN(((Number) d).doubleValue()) ? pageNo : d);
			anim.write(b);
			anim.v.put("dPageNo", d);
			// Bit 1 marks times present and bit 2 marks effects present. Their lengths are not
			// checked against the page count.
			b.i32((animTimes != null ? 1 : 0) | (animEffects != null ? 2 : 0));
			if (animTimes != null) for (int v : animTimes) b.i32(v);
			if (animEffects != null) for (int v : animEffects) b.i32(v);
			for (Obj c : children) c.write(b.i32(c.idx));
			for (Page p : pages) {
				List<Entry> es = p.entries;
				// Entries are built from each child's fields at write time.
				if (es == null) es = children.stream().map(Entry::new).toList();
				b.jutf(p.name).i32(es.size());
				for (Entry e : es) {
					b.i32(e.o.idx).i32(e.rate).f64(e.x).f64(e.y).f64(e.magX).f64(e.magY).f64(e.angle);
					if (version != 200) b.f64(e.pageNo);
				}
			}
		}
	}

	// Type 4 draw object: points {type, x, y} from the centre, y down (0 move, 1 line, 2 arc through).
	class Shape extends Obj {
		final List<double[]> points = new ArrayList<>();

		Shape(Obj parent, String name, int x, int y, int w, int h) {
			super(parent, 4, name, x, y, w, h);
			data = new Rec(DRAW);
			// Closes the outline by returning to the first corner: a 20x20 shape gives (-10, -10),
			// (10, -10), (10, 10), (-10, 10), (-10, -10).
			poly(-w / 2.0, -h / 2.0, w / 2.0, -h / 2.0, w / 2.0, h / 2.0, -w / 2.0, h / 2.0, -w / 2.0, -h / 2.0);
		}

		Shape poly(double... xy) { // line-to points
			points.clear();
			// Needs an even count of numbers; every point is of type 1.
			for (int i = 0; i < xy.length; i += 2) points.add(new double[] {1, xy[i], xy[i + 1]});
			return this;
		}

		byte[] data0() {
			B b = new B().i32(points.size());
			// The points come before the DRAW record's fields.
			for (double[] p : points) b.u8((int) p[0]).f64(p[1]).f64(p[2]);
			return data.write(b).get();
		}
	}

	// Type 12 table/chart: cells as rows; a "D" slot; chart settings and displays (TChartDisp).
	class Table extends Obj {
		String[][] cells;
		int[] colW, rowH; // relative weights; null = even
		final Rec chart = new Rec(CHART);
		final List<Rec> disps = new ArrayList<>();

		Table(Obj parent, String name, int x, int y, int w, int h, String[][] rows) {
			super(parent, 12, name, x, y, w, h);
			cells = rows;
			data = new Rec(TABLE);
			D = sysVar("D");
		}

		// Adds a display: 0 cell grid, 1 line, 2 area, 3 bar, 4 ring, 5 XY scatter.
		Rec disp(int type) {
			Rec d = new Rec(DISP).set("DispType", type);
			if (type != 0) d.set("LineColorS", 0xD00000, "LineWidth", 2, "ImgType", 1, "ImgColorS", 0x0000D0, "ImgSize", 6);
			disps.add(d);
			return d;
		}

		byte[] data0() {
			// The column count comes from the first row, so rows must not be empty. Shorter rows
			// are padded with "" below.
			int rows = cells.length, cols = cells[0].length;
			B b = new B().le32(0).le32(cols).le32(rows);
			for (int c = 0; c < cols; c++) b.i32(colW == null ? 10 : colW[c]);
			for (int r = 0; r < rows; r++) b.i32(rowH == null ? 10 : rowH[r]);
			// Cells are written column by column.
			for (int c = 0; c < cols; c++) for (String[] row : cells) b.vstr(c < row.length ? row[c] : "");
			chart.write(b).le32(disps.size());
			for (Rec d : disps) d.write(b);
			return data.write(b).get();
		}
	}

	// A variable (TValData) defined on its owner; slot = its ValIdx there, idx = ValDataTbl index.
	class Var {
		/**
		 * Counted across all objects, so it matches the ValDataTbl index.
		 */
		final int idx = varCount++;
		int type, flags, connector = -1, slot; // type 0 double, 1 int, 2 string; connector: owner's list index
		Object[] values; // repeated to fill the array
		int[] dims = {};
		boolean auto, system;
		final List<Integer> progs = new ArrayList<>(), equs = new ArrayList<>();

		Var(int type, Object[] values) { this.type = type; this.values = values; }

		Var dims(int... d) { dims = d; return this; }

		Var auto() { auto = true; return this; }

		Var onChange(Obj progObj, int start) { progs.addAll(List.of(progObj.idx, start)); return this; }

		void write(B b) {
			// Adds 0x10 when there are change programs, 0x20 when there are equations, and 8 for
			// system variables to the given flags.
			b.u8(type).u8(flags | (progs.isEmpty() ? 0 : 0x10) | (equs.isEmpty() ? 0 : 0x20) | (system ? 8 : 0)).i32(connector);
			// Each list's count is written only when the list is non-empty.
			if (!progs.isEmpty()) b.i32(progs.size());
			progs.forEach(b::i32);
			if (!equs.isEmpty()) b.i32(equs.size());
			equs.forEach(b::i32);
			// System variables carry no dimensions or values.
			if (system) return;
			int n = 1;
			for (int d : dims) n *= d;
			// n is the product of dims, 1 for a scalar. The byte holds the dimension count, with
			// 0x80 for auto, and four sizes always follow.
			b.u8(dims.length | (auto ? 0x80 : 0)).i32(n);
			for (int k = 0; k < 4; k++) b.i32(k < dims.length ? dims[k] : 0);
			for (int k = 0; k < n; k++) {
				// The last value fills the rest: {1, 2} over 4 elements writes 1, 2, 2, 2.
				Object v = values[Math.min(k, values.length - 1)];
				if (type == 0) b.f64(((Number) v).doubleValue());
				else if (type == 1) b.i32(((Number) v).intValue());
				else b.jutf(String.valueOf(v));
			}
		}
	}

	record Slot(String name, int attr, int index, Var var) {}

	// Connector at (x, y) from the owner's centre; val = ValIdx of the value it carries.
	class Conn {
		final int idx = connCount++;
		double x, y;
		int r = 8, lock, val = -1;
		final List<Conn> links = new ArrayList<>();

		Conn(double x, double y) { this.x = x; this.y = y; }

		/**
		 * Links both ways, so each connector lists the other.
		 */
		Conn link(Conn c) { links.add(c); c.links.add(this); return this; }

		void write(B b) {
			b.i32(idx).f64(x).f64(y).f64(x).f64(y).i32(r).u8(lock).i32(val).i32(links.size());
			for (Conn c : links) b.i32(c.idx);
		}
	}

	static class Page {
		String name;
		List<Entry> entries; // null: every child with its own fields

		Page(String name) { this.name = name; }

		// Shows o on this page, starting from its own fields; change the entry's fields as needed.
		Entry add(Obj o) {
			if (entries == null) entries = new ArrayList<>();
			Entry e = new Entry(o);
			entries.add(e);
			return e;
		}
	}

	static class Entry {
		final Obj o;
		int rate;
		double x, y, magX, magY, angle, pageNo;

		Entry(Obj o) {
			// Copies the object's fields now; later changes to the object don't reach the entry.
			this.o = o; rate = o.rate; x = o.x; y = o.y; magX = o.magX; magY = o.magY; angle = o.angle; pageNo = o.pageNo;
		}

		Entry at(double left, double top) { // top-left in the parent
			x = left + o.w / 2.0 - o.parent.w / 2.0;
			y = o.parent.h / 2.0 - (top + o.h / 2.0);
			return this;
		}
	}

	// Image VFile payloads (TObjData.loadImage): colour fill, picture file, or another object's page.
	static byte[] imgFill(int rgb, int[] alpha) { return new B().u8('r').u8(rgb >> 16).u8(rgb >> 8).u8(rgb).bytes(alphaRle(alpha)).get(); }

	static byte[] imgFile(int[] alpha) { return new B().u8('q').bytes(alphaRle(alpha)).get(); }

	static byte[] imgShare(Obj o, int page) { return new B().u8('s').i32(o.idx).i32(page).get(); }

	static int[] alpha(int a, int n) {
		int[] r = new int[n];
		Arrays.fill(r, a);
		return r;
	}

	static byte[] alphaRle(int[] a) { // run-length stream of type 'r'/'q'
		B b = new B().u8(255);
		int prev = 255;
		// Starts as if the previous value were 255. A new value is written once and counts as one
		// pixel. A remaining run writes the value and its length: one byte below 255, 255 and an
		// i16 below 0xFF00, otherwise 255, 255 and an i32. For example, [0, 0, 0] gives 255, 0, 0,
		// 2, and 1200 values of 255 give 255, 255, 255, then i16 1200.
		for (int i = 0, j; i < a.length; i = j) {
			for (j = i; j < a.length && a[j] == a[i]; j++) ;
			int run = j - i;
			if (a[i] != prev) { b.u8(prev = a[i]); run--; }
			// A lone changed value needs no run record.
			if (run == 0) continue;
			b.u8(a[i]);
			if (run < 255) b.u8(run);
			else if (run < 0xFF00) b.u8(255).i16(run);
			else b.u8(255).u8(255).i32(run);
		}
		return b.get();
	}

	// A record of named fields with defaults (see the specs above).
	static class Rec {
		final List<String[]> fields = new ArrayList<>();
		final Map<String, Object> v = new HashMap<>();

		Rec(String spec) {
			for (String f : spec.split(",")) {
				// Up to three parts: type, name, default; zN has the type only.
				String[] p = f.split(" ", 3);
				fields.add(p);
				if (p.length == 1) continue;
				boolean s = p[0].equals("vstr") || p[0].equals("jutf");
				String d = p.length > 2 ? p[2] : s ? "" : "0";
				// 64-bit types hold a Double, so "NaN" works. The others go through Long.decode,
				// which reads "0x" hex.
				v.put(p[1], s ? d : p[0].endsWith("64") ? (Object) Double.parseDouble(d) : Long.decode(d));
			}
		}

		Rec set(Object... kv) {
			for (int i = 0; i < kv.length; i += 2)
				if (v.put((String) kv[i], kv[i + 1]) == null) throw new IllegalArgumentException("no field " + kv[i]);
			return this;
		}

		B write(B b) {
			for (String[] p : fields) {
				Object o = p.length > 1 ? v.get(p[1]) : null;
				// Booleans become 1 or 0, and numbers are truncated. The zero fields have no value
				// and give 0.
				long n = o instanceof Boolean t ? (t ? 1 : 0) : o instanceof Number m ? m.longValue() : 0;
				switch (p[0]) {
				case "u8" -> b.u8((int) n);
				case "bool" -> b.u8(n != 0 ? 1 : 0);
				case "i16" -> b.i16((int) n);
				case "i32" -> b.i32((int) n);
				case "le32" -> b.le32((int) n);
				// Reads the stored value, since n would have cut off the fraction.
				case "f64" -> b.f64(((Number) o).doubleValue());
				case "le64" -> b.le64(((Number) o).doubleValue());
				case "vstr" -> b.vstr((String) o);
				case "jutf" -> b.jutf((String) o);
				// zN writes N zero bytes.
				default -> b.zeros(Integer.parseInt(p[0].substring(1)));
				}
			}
			return b;
		}

		byte[] bytes() { return write(new B()).get(); }
	}

	// Byte writer: big-endian unless le; jutf = DataOutputStream.writeUTF, vstr = u16 + UTF-8.
	static class B {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		B u8(int v) { o.write(v); return this; }

		/**
		 * u8 writes only the low 8 bits, so shifting gives big-endian byte order.
		 */
		B i16(int v) { return u8(v >> 8).u8(v); }

		B i32(int v) { return i16(v >> 16).i16(v); }

		B le32(int v) { return u8(v).u8(v >> 8).u8(v >> 16).u8(v >> 24); }

		/**
		 * f64 writes the high word first; le64 writes the low word first, with each word
		 * little-endian.
		 */
		B f64(double v) { long l = Double.doubleToLongBits(v); return i32((int) (l >> 32)).i32((int) l); }

		B le64(double v) { long l = Double.doubleToLongBits(v); return le32((int) l).le32((int) (l >> 32)); }

		/**
		 * The length is a big-endian u16.
		 */
		B vstr(String s) { byte[] d = s.getBytes(StandardCharsets.UTF_8); return i16(d.length).bytes(d); }

		B jutf(String s) {
			try {
				// DataOutputStream adds no buffer of its own, so the bytes reach o without a
				// flush. Strings over 65535 encoded bytes throw.
				new DataOutputStream(o).writeUTF(s);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		B bytes(byte[] d) { o.writeBytes(d); return this; }

		B zeros(int n) { return bytes(new byte[n]); }

		byte[] get() { return o.toByteArray(); }
	}
}

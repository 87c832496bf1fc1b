/*
 * Holds one table object's cells, row and column weights and chart display settings read from the
 * project file, draws them into a TImg, and lets the pointer and keyboard edit the cells. GetImg
 * paints the background, then for each TChartDisp clamps its row and column range into shared
 * fields and calls one of six DrawFmt methods, which use CalcScale or CalcScale2, DrawScale and
 * the list drawers. The range and Min/Max/Inc fields are scratch state shared by drawing, hit
 * testing and GetParam, so a scale must be computed before it is read. Edit paths that change
 * cells release their lock before running the bound value's Exec.
 */
package lanlezo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Table data with its drawing code. DataStr is column-major: the cell at column c and row r is
 * DataStr[c*RowCount+r]. Row heights and column widths are relative weights that get scaled to the
 * pixel area.
 * Line and point series are drawn into the int pixel array of a TImg (row-major, stride img.width).
 * The top byte of each pixel is its alpha, and a zero top byte counts as an empty pixel.
 * HorzDispF swaps the x and y roles, and ColS..ColE is an inclusive column range whose count divides
 * bar width. Child images are looked up by name in Obj.ChildObjList.
 */
//****************************************************************************************************************
//データ・テーブル・オブジェクト・データ
//****************************************************************************************************************
//親オブジェクト
//データ文字列(1次元配列)
//項目数
//データ数
//項目列の幅
//データ行の高さ
//チャート・データ
//Ｘ軸スケール
//Ｙ軸スケール
//値データ
//マウスダウン中ＦＬＧ
//マウスダウン箇所のグラフ表示 DISP データ
//マウスダウン箇所のオブジェクト範囲
//マウスダウン箇所のデータ行インデックス・テーブル
//マウスダウン箇所のデータ行インデックス数
//マウスダウン箇所の開始位置行
//マウスダウン箇所の開始位置項目
//マウスダウン箇所の開始位置座標
//マウスダウン箇所の開始位置データ
//マウスドラッグ開始時点のＸ軸スケール
//マウスドラッグ開始時点のＸ軸スケール
//マウスドラッグ開始時点のＹ軸スケール
//マウスドラッグ開始時点のＹ軸スケール
//マウスドラッグ中のデータ処理形式
//ＫＥＹドラッグ中の項目番号
//ＫＥＹドラッグ中の行番号
class TTableObjData {

	/**
	 * Used wherever a stored font or title size is 0, so a size of 0 means "use 12".
	 */
	static final int DEFAULT_FONT_SIZE = 12;

	/**
	 * Owning object: supplies the applet (locks, value table, media tracker, mouse state), the
	 * project file, the child objects used as markers, and the object size used for hit testing.
	 */
	TObj Obj;
	/**
	 * The constructor shares this array with ValData.sDatap. SetCSVData and ChangeColRowCount call
	 * AssignTblObjData after replacing it.
	 */
	String DataStr[];	// CSVデータ文字列
	int ChartType;
	/**
	 * DataStr always holds ColCount*RowCount entries. ChangeColRowCount keeps the count within
	 * 1..100 columns and 1..100000 rows.
	 */
	int ColCount;
	int RowCount;
	/**
	 * One weight per column. DrawFmt0 and MouseDown scale a column to pixels as rectWidth * weight
	 * / sum of the shown weights.
	 */
	int ColWidths[];
	/**
	 * One weight per row, used the same way as ColWidths. New rows added by SetCSVData or
	 * ChangeColRowCount copy an existing height.
	 */
	int RowHeights[];
	//チャート用
	TChartData ChartData;
	/**
	 * Drawn in list order, so later displays paint over earlier ones. CheckMouse walks the list
	 * from the end, so the topmost display takes the pointer.
	 */
	TChartDisp ChartDispList[];
	/**
	 * Output of CalcScale/CalcScale2. DrawScale, the DrawFmt methods and GetParam read these
	 * values, and MouseDown copies them into the DragStart fields.
	 */
	double MinX,MaxX,IncX;
	double MinY,MaxY,IncY;
	/**
	 * Copied per display by GetImg and forced false for DispType 4 and 5. When it is set, the
	 * category axis runs vertically and the value axis horizontally.
	 */
	boolean HorzDispF;
	/**
	 * Inclusive, zero-based row range of the current display. The stored TChartDisp.RowE is one
	 * past the last row, and a stored 0 means through the last row.
	 */
	int RowS, RowE;
	/**
	 * Zero-based filter column, or -1 for none. When set, only rows whose value in this column is
	 * greater than 0 are charted or hit.
	 */
	int SelectCol;
	/**
	 * Inclusive column range. Its count ColE-ColS+1 divides the bar width and the ring band.
	 */
	int ColS,ColE;
	/**
	 * Zero-based column whose strings label the category axis or the first text column of the cell
	 * grid, or -1 when the stored one-based value is 0 or out of range.
	 */
	int ColName;
	/**
	 * Select the color indexing in GetLineColor, GetImgColor and GetImgPageNo: 1F steps colors
	 * along the points of a series, 2F steps them across columns, and both number every point of
	 * every column.
	 */
	boolean ChangeColor1F, ChangeColor2F;
	double UpDateDispPageNo;

	/**
	 * Program value bound to this table by the constructor. Its array shape is set to ColCount by
	 * RowCount and its string data is DataStr. Edits call its Exec.
	 */
	TValData ValData=null;
	int AutoLoadMode;
	/**
	 * Holds only the last path component. The constructor strips everything up to the last '/',
	 * '\\' or ':'.
	 */
	String CSVFileName;
	long AutoLoadNextTime;
	/**
	 * Second result of GetParam: false when the parameter name was not recognised, in which case
	 * the returned string is empty.
	 */
	boolean GetParamRet;

//--- 表示用一時ワークエリア
	boolean MouseEditDownF;
	/**
	 * Display under the pointer, set by CheckMouse. It is not replaced while MouseEditDownF is
	 * set, so a drag stays on the display where it began.
	 */
	TChartDisp MouseEditChartDisp;
	/**
	 * That display's plot rectangle in object coordinates centred on the object (origin at its
	 * middle), the same space as the MouseDown and MouseDrag positions.
	 */
	Rectangle MouseEditRect;
	/**
	 * Rows the edited display shows, filtered by its SelectCol as in GetImg. Only the first
	 * MouseEditRowIdxCount entries are valid.
	 */
	int MouseEditRowIdxTbl[] = null;
	int MouseEditRowIdxCount = 0;
	/**
	 * Cell picked by MouseDown, or -1 when none. Key input edits this cell, Enter advances it, and
	 * bar-style drags move DragStartRow along as the pointer crosses rows.
	 */
	int DragStartRow = -1, DragStartCol = -1;
	/**
	 * Screen mouse position at the start of a cell-grid drag. MouseDrag moves it, together with
	 * DragStartData, whenever the value is clamped to a limit.
	 */
	Point DragStartPt;
	double DragStartData;
	/**
	 * Scale copied at MouseDown so the drag maps pointer positions with the scale shown when the
	 * drag began, even though edited data would change an auto scale.
	 */
	double DragStartMinX,DragStartMaxX,DragStartMinY,DragStartMaxY;
	/**
	 * Ring drag mode chosen by MouseDown: 0 moves the boundary after the picked row, 1 moves the
	 * boundary before it.
	 */
	int DragUseDataMode = 0;
	/**
	 * Cell currently being typed into. -1 makes the next KeyDown pick a cell through MouseDown
	 * first.
	 */
	int LastEditCol = -1, LastEditRow = -1;
	/**
	 * Anchor for the movement test in CheckMouse. It is updated only when the pointer moves more
	 * than 5 pixels, and then the typing cell is cleared.
	 */
	int LastMouseX=-1,LastMouseY=-1;

	/**
	 * Loads new cell strings, column-major with rowcnt rows and the current column count, or
	 * blanks every cell when str is null. The bound "D" value is rebound and rerun, and a redraw
	 * is requested, only when some cell actually changed.
	 */
	void SetCSVData(String str[],int rowcnt)
	{
		TValData valdata = null;
		boolean changeF ; 
		int idx;
		// ProgValStrList and ProgValIdxList are read as pairs. The first pair whose string is "D"
		// gives the value-table index in its second slot.
		for(idx=0; idx<Obj.ProgValStrList.length; idx += 2){
			if(Obj.ProgValStrList[idx].equals("D")){
				valdata = Obj.applet.ValDataTbl[Obj.ProgValIdxList[idx+1]];
				break;
			}
		}

		// The null path keeps the current size and marks a change only if some cell was not
		// already empty. An all-empty table triggers no Exec.
		if(str == null){
			changeF = false;
			for(int y=0; y<RowCount; y++){
				for(int x=0; x<ColCount; x++){
					if(DataStr[y + x*RowCount].length() != 0){
						changeF = true;
						DataStr[y + x*RowCount] = "";
					}
				}
			}
			if(valdata != null && changeF){
				valdata.Exec();
				Obj.objData.UpDateImgReqF = true;
				Obj.OrUpDateReq(Def.UPDATE_OBJ_S);
			}
			return;
		}
		// The lock covers the height, row-count and array replacement and the rebinding. Exec runs
		// only after ResetLock.
		Obj.applet.SetLock();
		int nrowheights[] = new int[rowcnt];
		// New rows copy the last positive height seen so far, starting from 16. For example,
		// heights [20,0,30] with rowcnt 5 become [20,20,30,30,30].
		int i = 16;
		for(int y=0; y<rowcnt; y++){
			if(y < RowCount && RowHeights[y] > 0){
				nrowheights[y] = RowHeights[y];
				i = RowHeights[y];
			} else {
				nrowheights[y] = i;
			}
		}
		changeF = true;
		RowCount = rowcnt;
		RowHeights=null;
		RowHeights = nrowheights;

		// A size change always counts as a change and allocates a fresh array. Only str.length
		// entries are copied, so str must hold ColCount*rowcnt strings for every cell to be set.
		if(DataStr.length != ColCount*RowCount){
			DataStr = new String[ColCount*RowCount];
			for(idx=0; idx<str.length; idx++){
				DataStr[idx] = str[idx];
			}
		} else {
			// changeF is cumulative: after the first differing cell every later cell is assigned,
			// and earlier cells were already equal so they need no copy.
			changeF = false;
			for(idx=0; idx<str.length; idx++){
				changeF |= (! DataStr[idx].equals(str[idx]));
				if(changeF){
					DataStr[idx] = str[idx];
				}
			}
		}
		// AssignTblObjData points the value at the possibly new DataStr and counts before Exec
		// reads them.
		if(changeF && valdata != null) {
			valdata.AssignTblObjData(Obj);
		}
		Obj.applet.ResetLock();
		if(changeF && valdata != null){
			valdata.Exec();
			Obj.objData.UpDateImgReqF = true;
			Obj.OrUpDateReq(Def.UPDATE_OBJ_S);
		}
	}

	// データ比較
	boolean IsEqualCSVData(String str[],int rowcnt)
	{
		// True when SetCSVData(str,rowcnt) would change nothing: the row count and array size must
		// match, a null str needs every cell empty, and otherwise the first str.length cells must
		// equal str element by element.
		if(rowcnt != RowCount) return(false);
		if(DataStr.length != ColCount*RowCount) return(false);
		if(str == null){
			for(int idx=0; idx<DataStr.length; idx++){
				if(DataStr[idx].length() != 0) return(false);
			}
			return(true);
		}
		for(int idx=0; idx<str.length; idx++){
			if(!DataStr[idx].equals(str[idx])){
				return(false);
			}
		}
		return(true);
	}


// 描画ユーティリティ関数

	void DrawString(TImg dstimg,String str,int size,boolean vertical,int justify,int basex,int basey,int maxwidth)
	{
		// Renders str with AWT into a scratch image, grabs its pixels, and copies each grabbed
		// pixel whose RGB bits are all zero into dstimg in the chart font colour, so text is drawn
		// as ink only and never as a background box.
		int ColorStyle = ChartData.FontColor | 0xff000000;
		int wx,wy,wi;
		MediaTracker mediatracker = Obj.applet.mediaTracker;
		Image img=null;

		// Line height and baseline are derived from size with rounding. For size 12, fheight =
		// (1584+50)/100 = 16 and fbase = (1320+50)/100 + 1 = 14.
		int fheight = (size * 132 + 50) / 100;
		int fbase = (size * 110 +50) / 100 + 1;
		if( (basex + maxwidth < 0) || (basex > dstimg.width)) return;
		int fstyle=0;
		if( ChartData.BoldTextF) { fstyle |= Font.BOLD;}
		if( ChartData.ItalicTextF) { fstyle |= Font.ITALIC;}

		// The AWT point size is size*12/9, so size 12 renders at 16.
		Font font = new Font("Dialog",fstyle,(size * 12) / 9);
		// The scratch image is (length+2)*size wide, which leaves room for glyphs wider than size.
		wx = (str.length()+2)*size;
		wy = fheight;

		Graphics g;
		img = Obj.applet.createImage(wx,wy);
		try {
			g = img.getGraphics();
		} catch(Exception e){
			return;
		}
		// The image is registered with the tracker and waited on before PixelGrabber reads it. An
		// interrupted or aborted grab draws nothing.
		mediatracker.addImage(img,0);
		g.setFont(font);

		int pixels[] = new int[wx*wy];
		PixelGrabber pixelgrabber = new PixelGrabber(img,0,0,wx,wy,pixels,0,wx);
		g.drawString(str,0,fbase);
		try {
			mediatracker.waitForID(0);
		} catch(InterruptedException e) { }
		mediatracker.removeImage(img);
		img = null;

		try {
			pixelgrabber.grabPixels();
		} catch(InterruptedException e){
			System.err.println("interrupted waiting for pixels!");
			return;
		}
		if ((pixelgrabber.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return;
		}
 

		// justify 0 starts at basex, 1 centres the measured width in maxwidth, and any other value
		// right-aligns. For example, maxwidth 100 and text width 40 give an offset of 30 when
		// centred and 60 when right-aligned. wy is reused here for the width.
		if(justify != 0){
			FontMetrics fontmetric = g.getFontMetrics(font);
			wy = fontmetric.stringWidth(str);
			if(justify == 1){
				wi = (maxwidth - wy) / 2;
			} else {
				wi = maxwidth - wy;
			}
		} else {
			wi = 0;
		}
		g.dispose();

		// Horizontal text maps scratch pixel (x,y) to (x+wi+basex, y+basey). Pixels off either
		// side of the row or outside the array are dropped.
		if(!vertical){
			for(int y=0; y<fheight; y++){
				for(int x=0; x<wx; x++){
					if( (pixels[x+y*wx] & 0x00ffffff) == 0){
						wy = (x+wi+basex)+dstimg.width*(y+basey);
						if( (wy>=0)
						 && (wy<dstimg.data.length)
						 && (x+wi+basex>=0) && (x+wi+basex<dstimg.width)){
							dstimg.data[wy] = ColorStyle;
						}
					}
				}
			}
		} else {
			// Vertical text turns the scratch image a quarter turn so it reads bottom to top:
			// scratch x becomes image row basey+maxwidth-(x+wi) and scratch y becomes column
			// basex+y.
			for(int y=0; y<fheight; y++){
				for(int x=0; x<wx; x++){
					if( (pixels[x+y*wx] & 0x00ffffff) == 0){
						wy = (maxwidth - (x+wi) + basey)*dstimg.width + y + basex;
						if( (wy>=0)
						 && (wy < dstimg.data.length)
						 && (y+basex>=0) && (y+basex<dstimg.width)){
							dstimg.data[wy] = ColorStyle;
						}
					}
				}
			}
		}
	}

	//----------------------------------------------------------------------
	//	初期化
	//----------------------------------------------------------------------
	TTableObjData(TObj obj)
	{
		// Reads the record named "<object>;0;" in a fixed order: chart type, column and row
		// counts, column widths, row heights, all cells column by column, the chart settings, the
		// display count and each display, the auto-load mode and the CSV file name.
		Obj = obj;
		TPFile pfile = Obj.pFile;

		UpDateDispPageNo = Obj.NowPageNo;
		MouseEditDownF = false;
		MouseEditChartDisp = null;

		int idx = pfile.GetVFileIdx( Obj.getVFileName()+";0;");
		pfile.GetVFileIdx( Obj.getVFileName()+";1;");
		// If the record is missing, an error is printed and construction stops, leaving the arrays
		// and lists null.
		if(idx == -1){
			Obj.applet.PrintErr(Obj, "\u8aad\u307f\u8fbc\u307f\u30a8\u30e9\u30fc" );	// 読み込みエラー
			return;
		}
		ChartType = pfile.ReadIntVFile_R(idx);
		ColCount = pfile.ReadIntVFile_R(idx);
		RowCount = pfile.ReadIntVFile_R(idx);
		ColWidths = new int[ColCount];
		RowHeights = new int[RowCount];
		for(int i=0; i<ColCount; i++){
			ColWidths[i] = pfile.ReadIntVFile(idx);
		}
		for(int i=0; i<RowCount; i++){
			RowHeights[i] = pfile.ReadIntVFile(idx);
		}
		DataStr = new String[RowCount*ColCount];
		for(int i=0; i<(RowCount*ColCount); i++){
			DataStr[i] = pfile.ReadStrVFile(idx);
		}
		ChartData = new TChartData(pfile,idx);
		int chartdispcnt = pfile.ReadIntVFile_R(idx);
		ChartDispList = new TChartDisp[chartdispcnt];
		for(int i=0; i<chartdispcnt; i++){
			ChartDispList[i] = new TChartDisp(pfile,idx);
		}
		AutoLoadMode = pfile.ReadIntVFile_R(idx);
		CSVFileName = pfile.ReadStrVFile(idx);
		// Only the file name part is kept. For example, "C:\\data\\a.csv" loses "C:\\data\\" at
		// the backslash step and becomes "a.csv".
		int i = CSVFileName.lastIndexOf('/');
		if(i != -1) {
			CSVFileName = CSVFileName.substring(i+1);
		}
		i = CSVFileName.lastIndexOf('\\');
		if(i != -1){
			CSVFileName = CSVFileName.substring(i+1);
		}
		i = CSVFileName.lastIndexOf(':');
		if(i != -1){
			CSVFileName = CSVFileName.substring(i+1);
		}

		// Binds the first pair whose index slot matches 0x100000 under mask 0xffff00 and whose
		// string is "D". The value gets two array levels sized ColCount by RowCount and shares
		// DataStr directly, so writes to the array are seen through the value.
		i=0;
		while(i < Obj.ProgValIdxList.length) {
			if( ((Obj.ProgValIdxList[i] & 0xffff00) == 0x100000)
			 && Obj.ProgValStrList[i].equals("D")){
				ValData = Obj.applet.ValDataTbl[Obj.ProgValIdxList[i+1]];
				ValData.Flags = 10; // テーブルデータ指定
				ValData.ArrayLevel = 2;
				ValData.ArrayCount[0]= ColCount;
				ValData.ArrayCount[1]= RowCount;
				ValData.ArrayCount[2]=0;
				ValData.ArrayCount[3]=0;
				ValData.TotalArrayCount = ColCount*RowCount;
				ValData.sDatap = DataStr;
				break;
			}
			i += 2;
		}
	}

	//----------------------------------------------------------------------
	//	イメージの取得
	//----------------------------------------------------------------------
	void GetImg(TImg dstimg)
	{
		// Draws the whole chart: background over the full image, then each display in turn on the
		// plot area left after the chart margins.
		int w,h;

		w = dstimg.width;
		h = dstimg.height;

		// Margins are in 1/200 of the image size, rounded. For a 400-pixel-wide image with LeftOff
		// 10, the plot starts (4000+100)/200 = 20 pixels in.
		Rectangle imgrect = new Rectangle(dstimg.imgRect);
		imgrect.x += ( (w * ChartData.LeftOff  + 100)/ 200);
		imgrect.width -= ( (w * ChartData.LeftOff  + 100)/ 200);
		imgrect.width -= ( (w * ChartData.RightOff  + 100)/ 200);
		imgrect.y += ( (h * ChartData.TopOff  + 100)/ 200);
		imgrect.height -= ( (h * ChartData.TopOff  + 100)/ 200);
		imgrect.height -= ( (h * ChartData.BottomOff  + 100)/ 200);

		// Fills or clears every pixel, so each redraw starts from a known background.
		DrawBkImg(dstimg);

		for(int disp=0; disp<ChartDispList.length; disp++){
			TChartDisp chartdisp = ChartDispList[disp];
			ChangeColor1F = chartdisp.ChangeColor1F;
			ChangeColor2F = chartdisp.ChangeColor2F;
			// Area-style display 5 ignores the per-column colour flag, and displays 4 and 5 are
			// never drawn sideways.
			if(chartdisp.DispType == 5) ChangeColor2F = false;
			HorzDispF = chartdisp.HorzDispF;
			if(chartdisp.DispType > 3) HorzDispF = false;
			RowS = chartdisp.RowS;
			// Stored RowE is one past the last row, so 0 gives -1 and means all rows. With
			// RowCount 10, RowS 2 and stored RowE 0, the rows are 2..9. A start past the end is
			// pulled back to the last row.
			RowE = chartdisp.RowE-1;
			if(RowS >= RowCount) RowS = RowCount-1;
			if(RowE < 0 || RowE >= RowCount) RowE = RowCount-1;
			if(RowE < RowS) RowE = RowS;

			// SelectCol is stored one-based with 0 for none, so subtracting 1 yields -1 for none.
			SelectCol = chartdisp.SelectCol-1;
			if(SelectCol >= ColCount) SelectCol = -1;

			ColS = chartdisp.ColS;
			ColE = chartdisp.ColE-1;
			if(ColS >= ColCount) ColS = ColCount-1;
			if(ColE < 0 || ColE >= ColCount) ColE = ColCount-1;
			if(ColE < ColS) ColE = ColS;

			// ColName is stored one-based. Out-of-range or 0 becomes -1, otherwise it is converted
			// to zero-based.
			ColName = chartdisp.ColName;
			if(ColName <= 0 || ColName > ColCount){
				ColName = -1;
			} else {
				ColName--;
			}

			// A null table means rows RowS..RowE in order. With a filter column, the table lists
			// only rows whose filter value is above 0 and rowidxcount shrinks to that number.
			int rowidxtbl[] = null;
			int rowidxcount = RowE-RowS+1;
			if(rowidxcount >= 0){
				// The lock is held while the row table is built and the display is drawn, and
				// released after each display.
				Obj.applet.SetLockWait();
				if(SelectCol >= 0){
					rowidxtbl = new int[rowidxcount];
					rowidxcount = 0;
					for(int row=RowS; row<=RowE; row++){
						if(Misc.atof( DataStr[SelectCol*RowCount+row] ) > 0.0){
							rowidxtbl[rowidxcount++] = row;
						}
					}
				}
				if(chartdisp.DispType == 0){
					DrawFmt0(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				} else if(chartdisp.DispType == 1){
					DrawFmt1(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				} else if(chartdisp.DispType == 2){
					DrawFmt2(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				} else if(chartdisp.DispType == 3){
					DrawFmt3(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				} else if(chartdisp.DispType == 4){
					DrawFmt4(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				} else if(chartdisp.DispType == 5){
					DrawFmt5(dstimg,imgrect,ChartData,chartdisp,rowidxtbl,rowidxcount);
				}
				rowidxtbl = null;
				Obj.applet.ResetLockWait();
			}
		}
	}

    //描画処理
    void DrawFmt0(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        // Cell-grid display: each shown cell becomes a coloured rectangle (ImgColorS, or ImgColorE
        // when outside YMinScale..YMaxScale) or a child object drawn at the page given by the
        // cell's value, followed by grid lines, a frame, the cell texts and the axis titles.
        int w,h;
        int x,y;
        int width,height;
        int ItemX,ItemY;
        int sx,sy,sx1,sx2,sy1,sy2,ps;
        int si;
        int fontsize;
        int xpos,ypos,xx2,yy2;
        int x1,y1,w1;
        String ss,fmt;
        int i;
        byte align;
        double value1;
        boolean errF;
        Rectangle r1,rr;
        TObj chobj=null;
        int color;
        byte type,line;
        //原点・大きさ
        if(ChartData.FontSize==0) fontsize=DEFAULT_FONT_SIZE; else fontsize=ChartData.FontSize;
        width=r.width; height=r.height;
        xpos=ypos=xx2=yy2=0;
        //スクリーンサイズ
        r1=new Rectangle(r);
        // The display's own sub-rectangle is given as start and end percentages of the plot area.
        // With width 500, XDispSPos 10 and XDispEPos 90, x moves 50 and the width shrinks by 50
        // twice to 400.
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        // x and y become pixel offsets into pImg.data by removing the image's origin, since
        // rectangles here are in object coordinates.
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //サイズを算出
        for(i=h=0;i<rowcnt;i++){
            if(rowlist!=null)
                h+=RowHeights[rowlist[i]];
            else
                h+=RowHeights[RowS+i];
        }
        w=0;
        if(ColName>=0) w+=ColWidths[ColName];
        for(i=ColS;i<=ColE;i++){
            w+=ColWidths[i];
        }
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //イメージ表示
        if(disp.ImgType!=0){
            TImg cimg=null;
            boolean scaleMinF,scaleMaxF;
            double scaleMin=0.0,scaleMax=0.0;
            double prevno=-1.0;
            boolean scalehF,scalewF;
            //最小値・最大値をチェック
            scaleMinF=false; if(!disp.YMinScale.equals("")){ scaleMin=Misc.atof(disp.YMinScale); scaleMinF=true; }
            scaleMaxF=false; if(!disp.YMaxScale.equals("")){ scaleMax=Misc.atof(disp.YMaxScale); scaleMaxF=true; }
            //子ｵﾌﾞｼﾞｪｸﾄ設定
            chobj=null;
            // A child object is used only for ImgType 2 or higher, found by exact name. Without
            // one, cells are drawn as plain rectangles.
            if(disp.ImgType>=2&&Obj.ChildObjList!=null){
                for(i=0;i<Obj.ChildObjList.length;i++){
                    if(Obj.ChildObjList[i].objName.equals(disp.ImgName)){
                        chobj=Obj.ChildObjList[i];
                        break;
                    }
                }
            }
            //自動スケール
            scalehF=scalewF=false;
            if(disp.ImgSize==0){
                scalehF=scalewF=true;
            }
            //データを表示
            for(i=sy=0;i<rowcnt;i++){
                if(rowlist!=null)
                    ItemY=rowlist[i];
                else
                    ItemY=RowS+i;
                sx=0;
                //矩形領域設定
                if(chobj==null){
                    // Scaled cell bands: with height 300 and three rows of weight 20 (h = 60), the
                    // second row spans (300*20)/60 = 100 to 200 pixels below y.
                    if(!HorzDispF){
                        ypos=(height*sy)/h+y;
                        yy2=(height*(sy+RowHeights[ItemY]))/h+y;
                    }else{
                        xpos=(width*sy)/h+x;
                        xx2=(width*(sy+RowHeights[ItemY]))/h+x;
                    }
                    // Cell columns start after the name column's weight, and the name column
                    // itself gets no filled rectangle, only text.
                    if(ColName!=-1) sx+=ColWidths[ColName];
                }else if(!HorzDispF){
                    ypos=sy+y;
                    yy2=ypos+chobj.Height;
                }else{
                    xpos=sy+x;
                    xx2=xpos+chobj.Width;
                }
                //描画処理
                if(chobj==null){
                    //セルモード
                    for(ItemX=ColS;ItemX<=ColE;ItemX++){
                        if(!HorzDispF){
                            xpos=(width*sx)/w+x;
                            xx2=(width*(sx+ColWidths[ItemX]))/w+x;
                        }else{
                            ypos=(height*sx)/w+y;
                            yy2=(height*(sx+ColWidths[ItemX]))/w+y;
                        }
                        rr=new Rectangle(xpos,ypos,xx2-xpos,yy2-ypos);
                        value1=Misc.atof(GetTableStr(ItemX,ItemY));
                        //範囲外チェック
                        errF=false;
                        if(scaleMinF&&value1<scaleMin) errF=true;
                        if(scaleMaxF&&value1>scaleMax) errF=true;
                        rr.x+=pImg.imgRect.x;
                        rr.y+=pImg.imgRect.y;
                        if(!errF)
                            pImg.fillRect(rr,disp.ImgColorS|0xFF000000);
                        else
                            pImg.fillRect(rr,disp.ImgColorE|0xFF000000);
                        sx+=ColWidths[ItemX];
                    }
                }else{
                    if(cimg==null){
                        // The scratch image is centred on its origin, so the child renders
                        // centred, and it is redrawn only when the page value differs from the
                        // previous cell's.
                        cimg=new TImg(-chobj.Width/2,-chobj.Height/2,chobj.Width,chobj.Height);
                        prevno=-1.0;
                    }
                    for(ItemX=ColS;ItemX<=ColE;ItemX++){
                        //矩形領域設定
                        if(!HorzDispF){
                            xpos=sx+x;
                            xx2=xpos+chobj.Width;
                        }else{
                            ypos=sx+y;
                            yy2=ypos+chobj.Height;
                        }
                        rr=new Rectangle(xpos,ypos,xx2-xpos,yy2-ypos);
                        value1=Misc.atof(GetTableStr(ItemX,ItemY));
                        // The cell value is clamped to 0..pages-1 and passed on as a possibly
                        // fractional page number.
                        if(value1<0) value1=0;     //負をカット
                        if(value1>chobj.PageStrList.length-1)
                            value1=chobj.PageStrList.length-1;
                        if(value1!=prevno){
                            prevno=value1;
                            cimg.fillColor(0);
                            chobj.GetObjImg(chobj,cimg,value1,1.0,1.0,true,null);
                        }
                        //領域取り出し
                        rr.x+=pImg.imgRect.x;
                        rr.y+=pImg.imgRect.y;
                        // Only the part of the cell that overlaps the target image is copied.
                        if(rr.intersects(pImg.imgRect)){
                            cimg.draw(pImg,rr.intersection(pImg.imgRect),255);
                        }
                        if(!HorzDispF)
                            sx+=chobj.Width;
                        else
                            sx+=chobj.Height;
                    }
                }
                if(chobj==null)
                    sy+=RowHeights[ItemY];
                else if(!HorzDispF)
                    sy+=chobj.Height;
                else
                    sy+=chobj.Width;
            }
            if(cimg!=null) { cimg=null; }
        }
        // Row lines go between rows only: the first row just seeds the running total, so no line
        // is drawn along the top edge, which the frame covers.
        if(true){
            //ラインを描画
            color=0xFF000000|data.HLineColor;
            type=data.HLineType;
            line=data.HLineWidth; if(line<=0) line=1;
            //グリッド線を表示
            if(!disp.YHideLatticeF){
                if(!HorzDispF){
                    for(i=sy1=0;i<rowcnt;i++){
                        if(rowlist!=null)
                            ItemY=rowlist[i];
                        else
                            ItemY=RowS+i;
                        // After the first row, each line sits at the cumulative weight of the rows
                        // above it, scaled to height.
                        if(i==0){
                            sy1=RowHeights[ItemY];
                        }else{
                            if(chobj==null)
                                ps=(height*sy1)/h;
                            else
                                ps=i*chobj.Height;
                            DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                            sy1+=RowHeights[ItemY];
                        }
                    }
                }else{
                    //データ幅
                    sx=0;
                    if(ColName>=0){
                        sx=ColWidths[ColName];
                        ps=(height*sx)/w;
                        DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                    }
                    sx1=sx+ColWidths[ColS];
                    //主線
                    for(i=ColS+1;i<=ColE;i++){
                        if(chobj==null)
                            ps=(height*sx1)/w;
                        else
                            ps=(i-ColS)*chobj.Height;
                        DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                        sx1+=ColWidths[i];
                    }
                }
            }
            //グリッド線を表示
            color=0xFF000000|data.VLineColor;
            type=data.VLineType;
            line=data.VLineWidth; if(line<=0) line=1;
            if(!disp.XHideLatticeF){
                if(!HorzDispF){
                    //項目幅
                    sx=0;
                    if(ColName>=0){
                        sx=ColWidths[ColName];
                        ps=(width*sx)/w;
                        DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                    }
                    sx1=sx+ColWidths[ColS];
                    //主線
                    for(i=ColS+1;i<=ColE;i++){
                        if(chobj==null)
                            ps=(width*sx1)/w;
                        else
                            ps=(i-ColS)*chobj.Width;
                        DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                        sx1+=ColWidths[i];
                    }
                }else{
                    //データ幅
                    for(i=sx1=0;i<rowcnt;i++){
                        if(rowlist!=null)
                            ItemY=rowlist[i];
                        else
                            ItemY=RowS+i;
                        if(i==0){
                            sx1=RowHeights[ItemY];
                        }else{
                            if(chobj==null)
                                ps=(width*sx1)/h;
                            else
                                ps=i*chobj.Width;
                            DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                            sx1+=RowHeights[ItemY];
                        }
                    }
                }
            }
        }
        if(true){
            //ﾌﾚｰﾑ線を描画
            color=0xFF000000|data.FrameLineColor;
            type=data.FrameLineType;
            line=data.FrameLineWidth; if(line<=0) line=1;
            //上線
            sx=x-line/2; sx2=x+width+(line-1)/2;
            // Horizontal frame lines are extended by half the line width at each end so the
            // corners are filled. For width 3 they run from x-1 to x+width+1.
            DrawLineFast(pImg,sx,y,sx2,y,line,type,color);
            //下線
            DrawLineFast(pImg,sx,y+height,sx2,y+height,line,type,color);
            //左線
            sy=y-line/2; sy2=y+height+(line-1)/2;
            DrawLineFast(pImg,x,sy,x,sy2,line,type,color);
            //右線
            DrawLineFast(pImg,x+width,sy,x+width,sy2,line,type,color);
        }
        if(true){
            //ﾌﾗｸﾞに従って目盛を表示
            fmt=disp.YScaleFmt.trim();
            // Cell text: numeric strings are reformatted with YScaleFmt through DecimalFormat when
            // a format is set, and other strings are drawn as they are.
            align=disp.YScaleAlign;
            sy=0;
            if(chobj==null){
                for(i=0;i<rowcnt;i++){
                    if(rowlist!=null)
                        ItemY=rowlist[i];
                    else
                        ItemY=RowS+i;
                    sx=0;
                    // Starting one column before ColS lets the name column's text come first, and
                    // that step is skipped when there is no name column.
                    for(si=ColS-1;si<=ColE;si++){
                        if(si==ColS-1){
                            //初回は項目列
                            if(ColName<=-1) continue;
                            ItemX=ColName;
                        }else{
                            ItemX=si;
                        }
                        // Text is centred vertically in its cell: the top of the cell plus half of
                        // (cell height - font size).
                        if(!HorzDispF)
                            y1=(height*sy)/h+y+((height*RowHeights[ItemY])/h-fontsize)/2;
                        else
                            y1=(height*sx)/w+y+((height*ColWidths[ItemX])/w-fontsize)/2;
                        //フォーマットを適用
                        ss=GetTableStr(ItemX,ItemY);
                        if(Misc.IsNum(ss)&&!fmt.equals("")&&ss.length()!=0){
                            value1=Misc.atof(ss);
                            ss=new DecimalFormat(fmt).format(value1);
                        }
                        if(!HorzDispF){
                            x1=(width*sx)/w+x;
                            w1=(width*ColWidths[ItemX])/w-1;
                        }else{
                            x1=(width*sy)/h+x;
                            w1=(width*RowHeights[ItemY])/h-1;
                        }
                        // Alignment 0 (left) is indented by half a font size and alignment 2
                        // (right) is pulled in by the same amount, and DrawString then justifies
                        // within the cell width.
                        if(align==0)
                            x1+=fontsize/2;
                        else if(align==2)
                            x1-=fontsize/2;
                        DrawString(pImg,ss,fontsize,false,align,x1,y1,w1);
                        sx+=ColWidths[ItemX];
                    }
                    sy+=RowHeights[ItemY];
                }
            }
        }
        if(true){
            //軸ｻｲﾄﾞのﾀｲﾄﾙを表示
            String title;
            title=disp.XTitle;
            fontsize=disp.XTitleSize; if(fontsize==0) fontsize=DEFAULT_FONT_SIZE;
            if(!title.trim().equals("")){
                // The X title is centred above the frame and the Y title is drawn rotated to the
                // left of it, both clear of the frame line.
                DrawString(pImg,title,fontsize,false,1,x,y-fontsize-data.FrameLineWidth-4,width);
            }
            title=disp.YTitle;
            fontsize=disp.YTitleSize; if(fontsize==0) fontsize=DEFAULT_FONT_SIZE;
            if(!title.trim().equals("")){
                DrawString(pImg,title,fontsize,true,1,x-fontsize-data.FrameLineWidth-5,y,height);
            }
        }
    }

    /**
     * Line display: each column from ColS to ColE becomes one polyline through its rows, evenly
     * spaced along the category axis, with markers drawn on top by DrawPointList.
     */
    void DrawFmt1(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        int x,y;
        int pos;
        int ItemX,ItemY,ItemY1,si;
        int ww,hh,width,height;
        double value2;
        int py1,py2;
        Rectangle r1,r2;
        String st;
        double bottomv=0;
        //幅・高さ
        width=r.width; height=r.height;
        r1=new Rectangle(r);
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //目盛り表示
        this.Obj.applet.SetLockWait();
        // CalcScale re-derives the row and column range from disp with the same clamping GetImg
        // used and fills MinX..IncY, under the applet lock.
        CalcScale(data,disp,width,height);
        this.Obj.applet.ResetLockWait();
        // DrawScale draws the axes and grid and returns the data area, inset when an inner scale
        // is used, so points stay clear of the frame.
        r2=DrawScale(pImg,data,disp,r1,rowlist,rowcnt);
        if(true){
            ww=r2.width; hh=r2.height;
            x=r2.x-pImg.imgRect.x; y=r2.y-pImg.imgRect.y;
        }
        if(ww<=0||hh<=0) return;
        //ﾃﾞｰﾀ表示
        TIntList pi=new TIntList();
        TIntList pi2=new TIntList();
        for(ItemX=ColS;ItemX<=ColE;ItemX++){
            for(ItemY=0;ItemY<rowcnt;ItemY++){
                if(rowlist!=null)
                    ItemY1=rowlist[ItemY];
                else
                    ItemY1=RowS+ItemY;
                // Points are spread evenly over the width, and a single point is centred. With ww
                // = 300 and 4 rows, the positions are 0, 100, 200 and 300 past x.
                if(!HorzDispF){
                    if(rowcnt<=1)
                        pos=(int)(ww/2.0+x+0.5);
                    else
                        pos=(int)((double)ww*ItemY/(rowcnt-1)+x+0.5);
                }else{
                    if(rowcnt<=1)
                        pos=(int)(hh/2.0+y+0.5);
                    else
                        pos=(int)((double)hh*ItemY/(rowcnt-1)+y+0.5);
                }
                // Stacked: the point is the running total of columns ColS..ItemX and bottomv is
                // the total below it. Empty cells are not skipped here.
                if(disp.StackF){
                    //積み重ね
                    value2=0;
                    for(si=ColS;si<=ItemX;si++){
                        if(si==ItemX) bottomv=value2;
                        value2+=GetTableData(si,ItemY1);
                    }
                }else{
                    //空欄
                    st=DataStr[ItemX*RowCount+ItemY1];
                    // Unstacked: an empty cell adds no point, so the line joins its neighbours
                    // directly.
                    if(st.length()==0) continue;
                    value2=Misc.atof(st);
                    bottomv=MinY;
                }
                // A value range below 1e-10 falls back to one value unit per full height and
                // avoids dividing by nearly zero.
                if(Math.abs(MaxY-MinY)<1e-10){
                    py1=(int)(hh-hh*(value2-MinY)+y+0.5);
                    py2=(int)(hh-hh*(bottomv-MinY)+y+0.5);
                }else{
                    if(!HorzDispF){
                        // Values map upward from the bottom edge. With hh 200, MinY 0, MaxY 100
                        // and value 25, py1 = 200 - 50 + y = y + 150.
                        py1=(int)(hh-hh*(value2-MinY)/(MaxY-MinY)+y+0.5);
                        py2=(int)(hh-hh*(bottomv-MinY)/(MaxY-MinY)+y+0.5);
                    }else{
                        // Sideways, values map rightward from x across the width instead.
                        py1=(int)(ww*(value2-MinY)/(MaxY-MinY)+x+0.5);
                        py2=(int)(ww*(bottomv-MinY)/(MaxY-MinY)+x+0.5);
                    }
                }
                // pi holds (category position, value position) pairs. The drawers swap them back
                // when HorzDispF is set.
                pi.add(pos);
                pi.add(py1);
                pi2.add(py2);
            }
            //描画
            DrawLineList(pImg,pi,disp,ItemX-ColS,0);
            DrawPointList(pImg,pi,disp,ItemX-ColS,0);
            // Resetting Count reuses the same list buffers for the next column.
            pi.Count=0; pi2.Count=0;
        }
        pi=null; pi2=null;
    }

    //描画処理
    void DrawFmt2(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        // Area display: like the line display, but each column is filled down to the baseline (or
        // to the stack below it) by DrawPointList2, with the line drawn over the fill.
        int x,y;
        int pos;
        int ItemX,ItemX1,ItemY,ItemY1,si;
        int ww,hh,width,height;
        double value2;
        int py1,py2;
        Rectangle r1,r2;
        String st;
        double bottomv=0;
        //幅・高さ
        width=r.width; height=r.height;
        r1=new Rectangle(r);
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //目盛り表示
        this.Obj.applet.SetLockWait();
        CalcScale(data,disp,width,height);
        this.Obj.applet.ResetLockWait();
        r2=DrawScale(pImg,data,disp,r1,rowlist,rowcnt);
        if(true){
            ww=r2.width; hh=r2.height;
            x=r2.x-pImg.imgRect.x; y=r2.y-pImg.imgRect.y;
        }
        if(ww<=0||hh<=0) return;
        //ﾃﾞｰﾀ表示
        TIntList pi=new TIntList();
        TIntList iy2=new TIntList();
        // When stacked, columns are visited from ColE down to ColS, so the lower bands are painted
        // last and their fills and lines lie on top where they meet.
        for(ItemX1=ColS;ItemX1<=ColE;ItemX1++){
            //積み重ね時は後ろの列から描画
            if(!disp.StackF)
                ItemX=ItemX1;
            else
                ItemX=ColE-(ItemX1-ColS);
            for(ItemY=0;ItemY<rowcnt;ItemY++){
                if(rowlist!=null)
                    ItemY1=rowlist[ItemY];
                else
                    ItemY1=RowS+ItemY;
                if(!HorzDispF){
                    if(rowcnt<=1)
                        pos=(int)(ww/2.0+x+0.5);
                    else
                        pos=(int)((double)ww*ItemY/(rowcnt-1)+x+0.5);
                }else{
                    if(rowcnt<=1)
                        pos=(int)(hh/2.0+y+0.5);
                    else
                        pos=(int)((double)hh*ItemY/(rowcnt-1)+y+0.5);
                }
                // Stacked bands are bounded by the running total below the column, kept in iy2 one
                // value per point, and DrawPointList2 fills between the two.
                if(disp.StackF){
                    //積み重ね
                    value2=0;
                    for(si=ColS;si<=ItemX;si++){
                        if(si==ItemX) bottomv=value2;
                        value2+=GetTableData(si,ItemY1);
                    }
                }else{
                    //空欄
                    st=DataStr[ItemX*RowCount+ItemY1];
                    if(st.length()==0) continue;
                    value2=Misc.atof(st);
                    bottomv=MinY;
                }
                if(Math.abs(MaxY-MinY)<1e-10){
                    py1=(int)(hh-hh*(value2-MinY)+y+0.5);
                    py2=(int)(hh-hh*(bottomv-MinY)+y+0.5);
                }else{
                    if(!HorzDispF){
                        py1=(int)(hh-hh*(value2-MinY)/(MaxY-MinY)+y+0.5);
                        py2=(int)(hh-hh*(bottomv-MinY)/(MaxY-MinY)+y+0.5);
                    }else{
                        py1=(int)(ww*(value2-MinY)/(MaxY-MinY)+x+0.5);
                        py2=(int)(ww*(bottomv-MinY)/(MaxY-MinY)+x+0.5);
                    }
                }
                pi.add(pos);
                pi.add(py1);
                iy2.add(py2);
            }
            //描画
            if(!HorzDispF){
                // The fixed baseline for unstacked fills is the bottom edge, y+hh, or the left
                // edge, x, when drawn sideways.
                DrawPointList2(pImg,pi,iy2,disp,ItemX-ColS,y+hh);
                DrawLineList(pImg,pi,disp,ItemX-ColS,y+hh);
            }else{
                DrawPointList2(pImg,pi,iy2,disp,ItemX-ColS,x);
                DrawLineList(pImg,pi,disp,ItemX-ColS,x);
            }
            pi.Count=0; iy2.Count=0;
        }
        pi=null; iy2=null;
    }

  /**
   * Bar display: every shown row gets one bar per column, side by side when unstacked and piled
   * when stacked. DrawPointList3 fills the bars and DrawLineList3 outlines them.
   */
  void DrawFmt3( TImg img, Rectangle disprect,
                 TChartData data, TChartDisp disp, int rows[], int rowselcount )
  {
/*
rows ... 描画するデータの行
*/
    int x0, y0, w0, h0;
    int x1, y1, w1, h1;
    int x2, y2;
    int i, j, k, m;
    double pmin;
    Rectangle scalerect;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;
    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    // x1 and y1 hold the sub-rectangle size that CalcScale uses to choose tick steps of about 30
    // pixels.
    x1 = w1;
    y1 = h1;

    x2 = x0-img.imgRect.x;
    y2 = y0-img.imgRect.y;

    if( x1 <= 0 || y1 <= 0 ) return;
    if( rowselcount == 0 ) return;
    if( ColCount == 0 ) return;

    TIntList pdispx = null;
    TIntList mdispx = null;

// 背景の描画

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

// 目盛りの算出

    Obj.applet.SetLockWait();
    CalcScale( data, disp, x1, y1 );
    Obj.applet.ResetLockWait();

// 目盛りの描画

    scalerect = DrawScale( img, data, disp, new Rectangle(x0,y0,w1,h1), rows, rowselcount );

    // From here on, positions use the data area returned by DrawScale, not the display rectangle.
    w1 = scalerect.width;
    h1 = scalerect.height;

    x2 = scalerect.x-img.imgRect.x;

    y2 = scalerect.y-img.imgRect.y;

// データの描画

    if( w1 <=0 || h1 <= 0 ) return;

    double p0;
    int a0, a1, a2;

    pmin = 0.0;

    pdispx = new TIntList();
    mdispx = new TIntList();

    for( i = ColS; i <= ColE; i++ )
    {
      for( j = 0; j < rowselcount; j++ )
      {
        k = rows!=null?rows[j]:RowS+j;

        if( !HorzDispF )
        {
          if( rowselcount <= 1 )
            a0 = (int)(w1/2.0+x2+0.5);
          else
            a0 = (int)((double)w1*j/(rowselcount-1)+x2+0.5);
        }else
        {
          if( rowselcount <= 1 )
            a0 = (int)(h1/2.0+y2+0.5);
          else
            a0 = (int)((double)h1*j/(rowselcount-1)+y2+0.5);
        }

        // An unstacked bar rises from MinY, the bottom of the value axis. A stacked bar rises from
        // the total of the columns before it.
        if( !disp.StackF ) /* 重ね合わせではないもの */
        {
          p0 = GetTableData(i,k);
          pmin = MinY;
        }else /* 重ねあわせのもの */
        {
          /* Ｎ番目の項目までの合計を pmin として取り出す */
          p0 = 0.0;
          for( m = ColS; m <= i; m++ )
          {
            if( m == i ) pmin = p0;
            p0+=GetTableData(m,k);
          }
        }

        // a0 is the category position, a1 the bar's value end and a2 its base. Both value ends use
        // the same mapping as the line display.
        if( Math.abs(MaxY-MinY) < 1.0e-10 )
        {
          a1 = (int)(h1-h1*(p0-MinY)+y2+0.5);
          a2 = (int)(h1-h1*(pmin-MinY)+y2+0.5);
        }else
        {
          if( !HorzDispF )
          {
            a1 = (int)(h1-h1*(p0-MinY)/(MaxY-MinY)+y2+0.5);
            a2 = (int)(h1-h1*(pmin-MinY)/(MaxY-MinY)+y2+0.5);
          }else
          {
            a1 = (int)(w1*(p0-MinY)/(MaxY-MinY)+x2+0.5);
            a2 = (int)(w1*(pmin-MinY)/(MaxY-MinY)+x2+0.5);
          }
        }

        // pdispx collects (a0,a1) pairs and mdispx collects one base per bar, indexed by point
        // number.
        pdispx.add( a0 );
        pdispx.add( a1 );

        mdispx.add( a2 );
      }

      if( !HorzDispF )
      {
        DrawPointList3( img, pdispx, mdispx, disp, i-ColS, y2+h1 );
        DrawLineList3( img, pdispx, mdispx, disp, i-ColS, y2+h1 );
      }else
      {
        DrawPointList3( img, pdispx, mdispx, disp, i-ColS, x2 );
        DrawLineList3( img, pdispx, mdispx, disp, i-ColS, x2 );
      }

      pdispx.Count = 0;

      mdispx.Count = 0;
    }

    pdispx = null;
    mdispx = null;
  }

  /**
   * Ring display: each column is a ring band, ColS outermost, split into segments in proportion to
   * its row values, clockwise from the top. Filled segments, boundary lines and circles are drawn,
   * then the titles.
   */
  void DrawFmt4( TImg img, Rectangle disprect,
                  TChartData data, TChartDisp disp, int pos[], int poscnt )
  {
    int x0, y0, w0, h0;
    int w1, h1;
    int x2, y2;
    int i, j, k;

    int ri, re;
    int pix, pex;
    int rix,riy;
    int cl;

    double p;
    double colTotal, rate;

    TIntList pxy = null;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;

    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    x2 = x0-img.imgRect.x;
    y2 = y0-img.imgRect.y;

    if( w1 <= 0 || h1 <= 0 ) return;
    if( poscnt == 0 ) return;
    if( ColCount == 0 ) return;

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

    // The outer radius is half the shorter side minus half the line width and 2 pixels. The inner
    // radius is YDispAxisPos percent of it and is kept at least one pixel smaller.
    if( w1 < h1 )
      ri = w1/2;
    else
      ri = h1/2;

    ri -= disp.LineWidth/2+2;

    re = ri*disp.YDispAxisPos/100;

    if( re >= ri ) re = ri-1;

    cl = ColE-ColS+1;

    pxy = new TIntList();

    for( i = ColS; i <= ColE; i++ )
    {
      // 項目ごとのリングの内径と外径
      pix = (ri-re)*(ColE-i)/cl+re;
      // Band edges are shared by neighbouring columns. With ri 100, re 40 and 3 columns, ColS
      // spans 80..100, the next column 60..80 and ColE 40..60.
      pex = (ri-re)*(ColE-i+1)/cl+re;

      // A column whose values sum to 0 draws no segments, which also avoids dividing by zero
      // below.
      for( k = 0, colTotal=0.0; k < poscnt; k++ )
      {
        j = pos!=null?pos[k]:RowS+k;
        colTotal+=GetTableData(i,j);
      }

      rate = 0.0;

      if( colTotal != 0.0 )
      {
        for( k = 0; k < poscnt; k++ )
        {
          j = pos!=null?pos[k]:RowS+k;

          // Angles start at the top (-pi/2) and grow clockwise on screen because y grows downward.
          // rate is the share of the column total before this row.
          p = 2*Math.PI*rate-Math.PI/2.0;

          // Each row adds four ints, the inner and then the outer point of the boundary where its
          // segment starts, which DrawPointList4 and DrawLineList4 read in groups of four.
          rix = (int)(pix*Math.cos(p)+(x2+w1/2)+0.5);
          riy = (int)(pix*Math.sin(p)+(y2+h1/2)+0.5);

          pxy.add( rix );
          pxy.add( riy );

          rix = (int)(pex*Math.cos(p)+(x2+w1/2)+0.5);
          riy = (int)(pex*Math.sin(p)+(y2+h1/2)+0.5);

          pxy.add( rix );
          pxy.add( riy );

          rate+=GetTableData(i,j)/colTotal;
        }

        DrawPointList4( img, pxy, disp, i-ColS, x2+w1/2, y2+h1/2, pix, pex );
        DrawLineList4( img, pxy, disp );

        pxy.Count = 0;
      }
    }

    pxy = null;

    // Outlines: the outer circle, the inner circle unless the hole has radius 0, and one circle
    // between each pair of neighbouring column bands.
    DrawCircle( img, x2+w1/2, y2+h1/2, ri, disp );

    if( re != 0 ) DrawCircle( img, x2+w1/2, y2+h1/2, re, disp );

    for( i = ColS+1; i <= ColE; i++ )
    {
      DrawCircle( img, x2+w1/2, y2+h1/2,
                    (ri-re)*(i-ColS)/cl+re, disp );
    }

    String str;
    byte btSize;

    str = disp.XTitle;
    btSize = disp.XTitleSize;
    if( btSize == 0 ) btSize = DEFAULT_FONT_SIZE;

    if( str.trim().length() != 0 )
    {
      DrawString( img, str, btSize, false, 1,
                  x0-img.imgRect.x,
                  y0-img.imgRect.y-btSize-data.FrameLineWidth-4,
                  w1 );
    }

    str = disp.YTitle;
    btSize = disp.YTitleSize;
    if( btSize == 0 ) btSize = DEFAULT_FONT_SIZE;

    if( str.trim().length() != 0 )
    {
      DrawString( img, str, btSize, true, 1,
                  x0-img.imgRect.x-btSize-data.FrameLineWidth-5,
                  y0-img.imgRect.y,
                  h1 );
    }

  }

  /**
   * Scatter display: column ColS gives x and column ColS+1 gives y (or ColS again when there is
   * only one column). Optional columns ColS+2 and ColS+3 give each marker's width and height as
   * multiples of ImgSize. Points are joined in row order.
   */
  void DrawFmt5( TImg img, Rectangle disprect,
                 TChartData data, TChartDisp disp, int pos[], int poscnt )
  {
    int x0, y0, w0, h0;
    int w1, h1;
    int i, k;

    double v1, v2, v1_2, v2r;
    int px, py;
    int p2x, p2y;

    Rectangle scalerect;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;
    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    if( w1 <= 0 || h1 <= 0 ) return;
    if( poscnt == 0 ) return;
    if( ColCount == 0 ) return;

// 背景の描画

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

// 目盛りの算出

    Obj.applet.SetLockWait();
    // CalcScale2 scales both axes numerically from the data, unlike CalcScale, which treats x as
    // row positions.
    CalcScale2( data, disp, w1, h1 );
    Obj.applet.ResetLockWait();

// 目盛りの描画

    scalerect = DrawScale( img, data, disp, new Rectangle(x0,y0,w1,h1), pos, poscnt );

    w1 = scalerect.width;
    h1 = scalerect.height;

    x0 = scalerect.x-img.imgRect.x;

    y0 = scalerect.y-img.imgRect.y;

    if( w1 <=0 || h1 <= 0 ) return;

// データの描画


    TIntList pxy = null;
    TIntList cpxy = null;

    pxy = new TIntList();

    // The size list exists only when a third column is in range. DrawPointList5 falls back to
    // ImgSize for both sides when it is null.
    if( ColS+2 <= ColE )
      cpxy = new TIntList();
    else
      cpxy = null;

    for( k = 0; k < poscnt; k++ )
    {
      i = pos!=null?pos[k]:RowS+k;

      v1 = GetTableData(ColS,i);
      if( ColS+1 <= ColE )
        v1_2 = GetTableData(ColS+1,i);
      else
        v1_2 = v1;

      // x maps rightward from the data area's left edge and y maps upward, with the same near-zero
      // range fallback as the other displays.
      if( Math.abs(MaxX-MinX) < 1.0e-10 )
        px = (int)((double)w1*(v1-MinX)+x0+0.5);
      else
        px = (int)((double)w1*(v1-MinX)/(MaxX-MinX)+x0+0.5);

      if( Math.abs(MaxY-MinY) < 1.0e-10 )
        py = (int)(h1-h1*(v1_2-MinY)+y0+0.5);
      else
        py = (int)(h1-h1*(v1_2-MinY)/(MaxY-MinY)+y0+0.5);

      pxy.add( px );
      pxy.add( py );

      if( ColS+2 <= ColE )
      {
        v2 = GetTableData(ColS+2,i);
        if( ColS+3 <= ColE )
          v2r = GetTableData(ColS+3,i);
        else
          v2r = v2;

        // Marker sizes are ImgSize times the cell value, rounded. ImgSize 10 with a value of 1.5
        // gives 15 pixels.
        p2x = (int)((double)disp.ImgSize*v2+0.5);
        p2y = (int)((double)disp.ImgSize*v2r+0.5);

        cpxy.add( p2x );
        cpxy.add( p2y );
      }
    }

    // The connecting line uses colour index 0, and its colour can still vary per point through
    // GetLineColor.
    DrawLineList( img, pxy, disp, 0, 0 );

    DrawPointList5( img, pxy, cpxy, disp );

    pxy = null;
    cpxy = null;
  }

  /**
   * Fills MinX..IncY for the category displays 1 to 3. X counts rows and Y spans the values, from
   * the settings or found from the data. RowS..ColE are re-derived from disp, while SelectCol and
   * HorzDispF are used as the last GetImg left them.
   */
  void CalcScale( TChartData data, TChartDisp disp, int w1, int h1 )
  {
    int i, j;
    double p;
    double mymin, mymax;
    int ircnt;

// 基準位置を取り出す

    RowS = disp.RowS;
    // Same clamping as GetImg: stored end values are one past the last index, and 0 means through
    // the end.
    if( RowS >= RowCount ) RowS = RowCount-1;
    RowE = disp.RowE-1;
    if( RowE < 0 || RowE >= RowCount ) RowE = RowCount-1;
    if( RowE < RowS ) RowE = RowS;

// 基準の項目を取り出す

    ColS = disp.ColS;
    ColE = disp.ColE-1;
    if( ColS >= ColCount ) ColS = ColCount-1;
    if( ColE < 0 || ColE >= ColCount ) ColE = ColCount-1;
    if( ColE < ColS ) ColE = ColS;

// 横軸

    MinX = 0;
    // With a filter column, MaxX is the number of passing rows minus 1, the index of the last
    // point. Otherwise it is RowE-RowS, so 5 rows give MaxX 4.
    if( SelectCol >= 0 )
    {
		  for( i = RowS, MaxX = -1; i <= RowE; i++ )
		  {
		    if( GetTableData(SelectCol,i) <= 0 ) continue;
		    MaxX += 1.0;
		  }
    }else
    {
			MaxX = RowE-RowS;
    }

    IncX = Misc.atof( disp.XIncScale );

    // A single point would give a zero-width axis, so MaxX is raised to 1.
    if( MaxX == 0.0 ) MaxX = 1;

    if( Math.abs(MaxX-MinX) == 0.0 )
    {
      MaxX+=1;
      MinX-=1;
      IncX = 1;
    }else
    {
      // An explicit X step is used as given (0 becomes 1). Otherwise the step aims for a tick
      // about every 30 pixels and is rounded up to a whole row count. With w1 300 and MaxX 24,
      // there are 10 ticks and a step of ceil(2.4) = 3.
      if( disp.XIncScale.trim().length() != 0 )
      {
        IncX = Misc.atof( disp.XIncScale );
        if( IncX == 0.0 ) IncX = 1;
      }else
      {
    		ircnt = w1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncX = Math.ceil((Math.abs(MaxX-MinX)/ircnt));
      }
    }

// 縦軸

    MinY = Misc.atof( disp.YMinScale );
    // A blank setting parses to whatever atof returns, but is overwritten below when that bound is
    // blank.
    MaxY = Misc.atof( disp.YMaxScale );

    // If either bound is blank, the data range is scanned over the filtered rows. A blank bound is
    // then padded by 5% of the range. Values 10..50 give MinY 8 and MaxY 52.
    if( disp.YMinScale.trim().length() == 0 ||
        disp.YMaxScale.trim().length() == 0 )
    {
      mymin = 1.0e300;
      mymax = -1.0e300;

      // Unstacked scans every shown cell. Stacked scans row sums and pins the minimum at 0, so
      // stacks start from the axis.
      if( !disp.StackF ) /* 重ね合わせ以外 */
      {
      	for( i = RowS; i <= RowE; i++ )
      	{
            if( SelectCol >= 0 && GetTableData(SelectCol,i) <= 0 ) continue;
      	  for( j = ColS; j <= ColE; j++ )
      	  {
      	    p = GetTableData(j,i);
      	    if( p < mymin ) mymin = p;
      	    if( p > mymax ) mymax = p;
      	  }
      	}
      }else /* 重ね合わせの場合 */
      {
      	for( i = RowS; i <= RowE; i++ )
      	{
            if( SelectCol >= 0 && GetTableData(SelectCol,i) <= 0 ) continue;
      	  p = 0;
      	  for( j = ColS; j <= ColE; j++ )
      	    p+=GetTableData(j,i);
      	  if( p > mymax ) mymax = p;
      	}

      	mymin = 0;
      }

      p = mymax-mymin;

      if( disp.YMinScale.trim().length() == 0 ) MinY = mymin-p*0.05;
      if( disp.YMaxScale.trim().length() == 0 ) MaxY = mymax+p*0.05;
    }

    // A zero range, for example every value 7, is widened to 6..8 with step 1 so the scale still
    // divides.
    if( Math.abs(MaxY-MinY) == 0.0 )
    {
      MaxY+=1;
      MinY-=1;
      IncY = 1;
    }else
    {
      // An explicit step of 0 becomes 1 and is enlarged so there are at most 100 steps. A range of
      // 1000 with step 1 gives step 10.
      if( disp.YIncScale.trim().length() != 0 )
      {
        IncY = Misc.atof( disp.YIncScale );

        if( IncY == 0.0 ) IncY = 1;

        if( (int)(Math.abs(MaxY-MinY)/IncY) > 100)
          IncY = Math.abs(MaxY-MinY)/100.0;
      }else
      {
		    // The automatic step aims for a tick every 30 pixels along the value axis, which is
		    // the width when drawn sideways.
		    if( !HorzDispF ) /* 縦向き */
		      ircnt = h1/30;
		    else /* 横向き */
		      ircnt = w1/30;
		    if( ircnt <= 0 ) ircnt = 1;

        IncY = Math.abs(MaxY-MinY)/ircnt;

        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncY) )/Def.Log_10;
        // The step is cut down to its leading digit. For a range of 44 over 300 pixels the raw
        // step 4.4 becomes 4, and 37 becomes 30.
        IncY -= Misc.fmod( IncY, Math.pow(10.0,Math.ceil(p-1.0)) );
			}

      // The bounds are snapped outward to multiples of the step, so 8..52 with step 4 stays 8..52.
      // When the given minimum exceeds the maximum, the step turns negative and ticks walk
      // downward from MinY.
      if( MinY < MaxY )
      {
        MinY = Math.floor(MinY/IncY);
        MinY*=IncY;
        MaxY = Math.ceil(MaxY/IncY);
        MaxY*=IncY;
      }else
      {
        MinY = Math.ceil(MinY/IncY);
        MinY*=IncY;
        MaxY = Math.floor(MaxY/IncY);
        MaxY*=IncY;
        IncY = -IncY;
      }
      // Keeps later divisions by IncY in DrawScale from dividing by zero.
      if( IncY == 0.0 ) IncY = 1;
    }

  }

  /**
   * Fills MinX..IncY for the scatter display, with both axes numeric. Unlike CalcScale it works on
   * local copies of the range and filter column from disp and leaves RowS..ColE and SelectCol
   * untouched.
   */
  void CalcScale2( TChartData data, TChartDisp disp, int w1, int h1 )
  {
    int i, j;
    double p;
    int ircnt;

    double mxmin2d, mxmax2d, mymin2d, mymax2d;

    int src;
    int rs, re;
    int cs, ce;

// 基準の項目を取り出す

    src = disp.SelectCol-1;
    // The stored filter column is one-based, 0 for none. Out-of-range values also mean no filter.
    if( src >= ColCount ) src = -1;

// 基準位置を取り出す

    rs = disp.RowS;
    if( rs >= RowCount ) rs = RowCount-1;
    re = disp.RowE-1;
    if( re < 0 || re >= RowCount ) re = RowCount-1;
    if( re < rs ) re = rs;

// 基準の項目を取り出す

    cs = disp.ColS;
    if( cs >= ColCount ) cs = ColCount-1;
    ce = disp.ColE-1;
    if( ce < 0 || ce >= ColCount ) ce = ColCount-1;

// 横軸

    MinX = Misc.atof( disp.XMinScale );
    // X bounds come from XMinScale and XMaxScale, and blank ones are replaced below by the padded
    // data range.
    MaxX = Misc.atof( disp.XMaxScale );

    // X values are read from column cs over the rows that pass the filter, padded by 5% like Y in
    // CalcScale.
    if( disp.XMinScale.trim().length() == 0 ||
        disp.XMaxScale.trim().length() == 0 )
    {
      mxmin2d = 1.0e300;
      mxmax2d = -1.0e300;

    	for( i = rs; i <= re; i++ )
      {
        if( src >= 0 && GetTableData(src,i) <= 0 ) continue;

        p = GetTableData(cs,i);
    		if( p < mxmin2d ) mxmin2d = p;
    		if( p > mxmax2d ) mxmax2d = p;
    	}

      p = mxmax2d-mxmin2d;

      if( disp.XMinScale.trim().length() == 0 ) MinX = mxmin2d-p*0.05;
      if( disp.XMaxScale.trim().length() == 0 ) MaxX = mxmax2d+p*0.05;
    }

    // The X step follows the same rules as the Y step in CalcScale: explicit steps are limited to
    // 100 ticks, and automatic steps aim for 30 pixels cut to the leading digit. The bounds are
    // snapped outward.
    if( Math.abs(MaxX-MinX) == 0.0 )
    {
      MaxX+=1;
      MinX-=1;
      IncX = 1;
    }else
    {
      if( disp.XIncScale.trim().length() != 0 )
      {
        IncX = Misc.atof( disp.XIncScale );
        if( IncX == 0.0 ) IncX = 1;
        if( (int)(Math.abs(MaxX-MinX)/IncX) > 100)
          IncX = Math.abs(MaxX-MinX)/100.0;
      }else
      {
        ircnt = w1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncX = Math.abs(MaxX-MinX)/ircnt;
        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncX) )/Def.Log_10;
        IncX -= Misc.fmod( IncX, Math.pow(10.0,Math.ceil(p-1.0)) );
      }

      if( MinX < MaxX )
      {
        MinX = Math.floor(MinX/IncX)*IncX;
        MaxX = Math.ceil(MaxX/IncX)*IncX;
      }else
      {
        MinX = Math.ceil(MinX/IncX)*IncX;
        MaxX = Math.floor(MaxX/IncX)*IncX;
        IncX = -IncX;
      }
    }

// 縦軸

    MinY = Misc.atof( disp.YMinScale );
    // Y is scaled the same way from column cs+1, or from cs when that is the last column.
    MaxY = Misc.atof( disp.YMaxScale );

    if( disp.YMinScale.trim().length() == 0 ||
        disp.YMaxScale.trim().length() == 0 )
    {
      mymin2d = 1.0e300;
      mymax2d = -1.0e300;

    	for( i = rs; i <= re; i++ )
      {
        if( src >= 0 && GetTableData(src,i) <= 0 ) continue;

        j = cs+1;
        if( j > ce ) j = cs;

        p = GetTableData(j,i);

    		if( p < mymin2d ) mymin2d = p;
    		if( p > mymax2d ) mymax2d = p;
    	}

      p = mymax2d-mymin2d;

      if( disp.YMinScale.trim().length() == 0 ) MinY = mymin2d-p*0.05;
      if( disp.YMaxScale.trim().length() == 0 ) MaxY = mymax2d+p*0.05;
    }

    if( Math.abs(MaxY-MinY) == 0.0 )
    {
      MaxY+=1;
      MinY-=1;
      IncY = 1;
    }else
    {
      if( disp.YIncScale.trim().length() != 0 )
      {
        IncY = Misc.atof( disp.YIncScale );
        if( IncY == 0.0 ) IncY = 1;
        if( (int)(Math.abs(MaxY-MinY)/IncY) > 100)
          IncY = Math.abs(MaxY-MinY)/100.0;
      }else
      {
        ircnt = h1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncY = Math.abs(MaxY-MinY)/ircnt;
        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncY) )/Def.Log_10;
        IncY -= Misc.fmod( IncY, Math.pow(10.0,Math.ceil(p-1.0)) );
      }

      if( MinY < MaxY )
      {
        MinY = Math.floor(MinY/IncY)*IncY;
        MaxY = Math.ceil(MaxY/IncY)*IncY;
      }else
      {
        MinY = Math.ceil(MinY/IncY)*IncY;
        MaxY = Math.floor(MaxY/IncY)*IncY;
        IncY = -IncY;
      }

      if( IncY == 0.0 ) IncY = 1;
    }

  }

    /**
     * Draws the grid, sub-grid, tick marks, tick labels, axis titles and frame from the current
     * Min/Max/Inc fields. It shrinks rc in place by the inner-scale padding and returns it. The
     * first half handles the vertical screen axis, which shows values normally and rows when
     * HorzDispF is set. The second half handles the horizontal axis.
     */
    Rectangle DrawScale(TImg img, TChartData ChartData, TChartDisp ChartDisp, Rectangle rc, int[] RowNos, int Divisions) {
        int FontSize;
        if ((FontSize = ChartData.FontSize) == 0) FontSize = DEFAULT_FONT_SIZE;
        int ResMinX = rc.x - img.imgRect.x, ResMinY = rc.y - img.imgRect.y;
        int ResSizeX = rc.width, ResSizeY = rc.height;

        //--- Y軸の表記 ------------------------
        String YStr, YFormat;
        double ValIncr;
        boolean HideGraphF, NoDrawScaleF;
        int Align, TitleSize, AxisPos;

        // Padding keeps end ticks off the frame. For a sideways category axis it is half a
        // category slot at each end, so ResSizeY 400 with 4 rows leaves 50 pixels each side.
        // Otherwise it is a tenth of the size.
        int YSize = (ResSizeY), YPos = (ResMinY);
        if (ChartDisp.YInnerScaleF || HorzDispF && Divisions == 1 && ChartDisp.DispType != 5) {
            if (HorzDispF && ChartDisp.DispType != 5) {
                YPos += ResSizeY / (2 * Divisions);
                YSize -= 2 * (ResSizeY / (2 * Divisions));
            } else {
                YPos += ResSizeY / 10;
                YSize -= 2 * (ResSizeY / 10);
            }
        }

        // Row labels from the name column are used only for displays 0 to 3 with a name column,
        // and only on the category axis, so the value axis always shows numbers.
        boolean UseTableAsStr;
        if (ChartDisp.ColName > 0 && ChartDisp.ColName <= ColCount && ChartDisp.DispType <= 3)
            UseTableAsStr = true;
        else UseTableAsStr = false;

        int SignedStepCount;
        if (!HorzDispF) {
            UseTableAsStr = false;
            // The tiny factor makes a ratio such as 10.9999999999 still count as 11 steps despite
            // rounding. Pixels per step follow as step*size/range, for example 4*300/44 = 27.3
            // when the range is 44.
            SignedStepCount = (int) (1.000000001 * ((MaxY - MinY)) / IncY);

            HideGraphF = ChartDisp.YHideLatticeF;
            NoDrawScaleF = ChartDisp.YHideScaleF;
            YFormat = ChartDisp.YScaleFmt;
            Align = ChartDisp.YScaleAlign;
            YStr = ChartDisp.YTitle;
            // Scale
            ValIncr = (IncY) * YSize / (MaxY - MinY);
        } else {
            SignedStepCount = (int) (1.000000001 * ((MaxX - MinX)) / IncX);

            HideGraphF = ChartDisp.YHideLatticeF;
            NoDrawScaleF = ChartDisp.YHideScaleF;
            YFormat = ChartDisp.YScaleFmt;
            Align = ChartDisp.YScaleAlign;
            YStr = ChartDisp.YTitle;
            // Scale
            ValIncr = (IncX) * YSize / (MaxX - MinX);
        }

        // A reversed range gives a negative count, so the absolute value is used. A zero pixel
        // step collapses the axis to a single tick.
        int StepCount = Math.abs(SignedStepCount);
        if (ValIncr == 0) StepCount = 0;

        // Grid
        int GridColor = 0xff000000 | ChartData.HLineColor;
        int GridLineType = ChartData.HLineType;
        int GridLineWidth = ChartData.HLineWidth;
        int YBufSize = 0;
        int SubGridColor = 0xff000000 | ChartData.SubLineColor;
        int SubGridLineType = ChartData.SubLineType;
        int SubGridLineWidth = ChartData.SubLineWidth;

        if (!HideGraphF) {
            // --Sub Grid--
            int SubDiv = ChartData.VSubLineCount;
            // Horizontal grid lines span the full width. Sub lines divide each main step into
            // SubDiv+1 equal parts.
            int SubGridYRangeS = ResMinX;
            int SubGridYRangeE = ResMinX + ResSizeX;
            for (int i = 0; i < StepCount + 1; i++) {
                int Y2 = (int) ((i) * ValIncr + YPos + 0.5);
                for (int j = 0; j < SubDiv; j++) {
                    int Y3 = (int) (Y2 + ((j + 1) * ValIncr / (SubDiv + 1)) + 0.5);
                    // Sub lines past the padded scale end, or within a pixel of the rectangle's
                    // bottom edge, are dropped. This clips those past the last tick, which the
                    // loop includes for a last interval shorter than the step.
                    if (!(Y3 < YPos + YSize + 1) || !(Y3 < ResMinY + ResSizeY - 1)) continue;
                    DrawLineFast(img, SubGridYRangeS, Y3, SubGridYRangeE, Y3,
                            SubGridLineWidth,
                            SubGridLineType,
                            SubGridColor);
                }
            }
            // --Main Grid --
            for (int i = 0; i <= StepCount; i++) {
                // Main grid lines fall at every step from the padded top edge. The set is
                // symmetric, so it does not matter which end holds MinY.
                int Y2 = (int) (i * ValIncr + YPos + 0.5);
                DrawLineFast(img, SubGridYRangeS,
                        Y2, SubGridYRangeE, Y2,
                        GridLineWidth,
                        GridLineType,
                        GridColor);
            }
        }

        // --Y Axis Scale
        if (!NoDrawScaleF) {
            // With no format, the decimals follow the step: -floor(log10 step) places. A step of
            // 0.25 gives "0.0" and a step of 4 gives "0".
            YFormat = ChartDisp.YScaleFmt;
            if (YFormat.trim().length() == 0) {
                int i;
                if (!HorzDispF)
                    i = -(int) Math.floor(Math.log(Math.abs(IncY)) / Math.log(10));
                else
                    i = -(int) Math.floor(Math.log(Math.abs(IncX)) / Math.log(10));
                YFormat = "0";
                if (i >= 1) {
                    YFormat += ".";
                    for (int j = 0; j < i; j++) YFormat += "0";
                }
            }

            NumberFormat numberFormat = new DecimalFormat(YFormat);

            // 最長の文字列の長さを求める
            YBufSize = 0;
            // First pass: measure the widest label, estimated as two thirds of the font size per
            // character, so labels can be right-aligned against the axis. "52" at size 12 is 16
            // pixels.
            for (int i = 0; i <= StepCount; i++) {
                String st;
                if (!UseTableAsStr) {
                    double TickValue;
                    if (!HorzDispF)
                        TickValue = MinY + IncY * i;
                    else
                        TickValue = MinX + IncX * (StepCount - i);
                    st = numberFormat.format(TickValue);
                } else {
                    if (!HorzDispF) {
                        // RowNos is indexed straight by tick number, so it needs at least StepCount+1
                        // entries. Without it, rows count on from RowS.
                        if (RowNos != null)
                            st = GetTableStr(ColName, RowNos[i]);
                        else
                            st = GetTableStr(ColName, i + RowS);
                    } else {
                        // Sideways, the top tick shows the first row: the row offset counts back
                        // from StepCount in units of IncX rows.
                        if (RowNos != null)
                            st = GetTableStr(ColName, RowNos[(int) ((StepCount - i) * IncX)]);
                        else
                            st = GetTableStr(ColName, (int) ((StepCount - i) * IncX + RowS));
                    }
                }
                int n = st.length() * FontSize * 2 / 3;
                if (n > YBufSize) YBufSize = n;
            }

            // An axis position under 50% puts the axis that far across from the left with labels
            // to its left and ticks pointing left. Otherwise labels and ticks go to the right.
            if ((AxisPos = ChartDisp.YDispAxisPos) < 50) {
                for (int i = 0; i <= StepCount; i++) {
                    String st;
                    int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100 - FontSize / 2;
                    // Labels are placed in reverse tick order so MinY (or the first row) sits at
                    // the bottom, and are raised by half a font size to centre them on the tick.
                    int Y2 = (int) ((StepCount - i) * ValIncr + YPos - ((FontSize + 1) / 2) + 0.5);

                    if (!UseTableAsStr) {
                        double TickValue;
                        if (!HorzDispF)
                            TickValue = MinY + IncY * i;
                        else
                            TickValue = MinX + IncX * (StepCount - i);
                        st = numberFormat.format(TickValue);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[i]);
                            else
                                st = GetTableStr(ColName, i + RowS);
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) ((StepCount - i) * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) ((StepCount - i) * IncX + RowS));
                        }
                    }
                    DrawString(img, st, FontSize, false, Align, X2 - YBufSize, Y2, YBufSize);

                }
                // Tick marks are one third of a font size long, ending at the axis line.
                int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100;
                int X3 = X2 - FontSize / 3;

                for (int i = 0; i <= StepCount; i++) {
                    int Y2 = (int) (i * ValIncr + YPos + 0.5);
                    DrawLineFast(img, X3, Y2, X2, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // X2 is reused to hold the axis colour for the axis line.
                X2 = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, X3 + FontSize / 3, YPos, X3 + FontSize / 3, YPos + YSize,
                        ChartData.AxisLineWidth, GridLineType, X2);
            } else {
                for (int i = 0; i <= StepCount; i++) {
                    String st;
                    int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100 + FontSize / 2;
                    int Y2 = (int) ((StepCount - i) * ValIncr + YPos - ((FontSize + 1) / 2) + 0.5);
                    if (!UseTableAsStr) {
                        double TickValue;
                        if (!HorzDispF)
                            TickValue = MinY + IncY * i;
                        else
                            TickValue = MinX + IncX * (StepCount - i);
                        st = numberFormat.format(TickValue);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[i]);
                            else
                                st = GetTableStr(ColName, i + RowS);
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) ((StepCount - i) * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) ((StepCount - i) * IncX + RowS));
                        }
                    }
                    DrawString(img, st, FontSize, false, Align, X2, Y2, YBufSize);

                }

                int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100;
                int X3 = X2 + FontSize / 3;

                for (int i = 0; i <= StepCount; i++) {
                    int Y2 = (int) (i * ValIncr + YPos + 0.5);
                    DrawLineFast(img, X2, Y2, X3, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, X2, YPos, X2, YPos + YSize,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            }

        }

        // Y軸のラベルを表示する
        if (YStr.trim().length() != 0) {
            // The Y title sits beyond the labels: on the left side it moves the label width plus
            // 1.5 font sizes outward and then its own size, and on the right side the label width
            // plus one font size.
            int X2 = ResMinX + (ResSizeX * ChartDisp.YDispAxisPos / 100);
            if (ChartDisp.YDispAxisPos < 50) {
                X2 = X2 - ChartData.FrameLineWidth;
                if (!ChartDisp.YHideScaleF) X2 -= YBufSize + FontSize + FontSize / 2;
            } else {
                X2 = X2 + ChartData.FrameLineWidth;
                if (!ChartDisp.YHideScaleF) X2 += YBufSize + FontSize;
            }
            if ((TitleSize = ChartDisp.YTitleSize) == 0) TitleSize = DEFAULT_FONT_SIZE;

            if (ChartDisp.YDispAxisPos < 50) X2 -= TitleSize;
            DrawString(img, YStr, TitleSize, true, 1, X2, ResMinY, ResSizeY);
        }

        //=========--Y軸の表記 終り------------------------


        //===========X軸の表記-----------------------------

        // Scale Label Font Size
        if ((FontSize = ChartData.FontSize) == 0) FontSize = DEFAULT_FONT_SIZE;

        // Horizontal axis padding mirrors the vertical one: half a category slot per end for an
        // upright category axis, otherwise a tenth of the width.
        int XSize = (ResSizeX), XPos = (ResMinX);
        if (ChartDisp.XInnerScaleF || !HorzDispF && Divisions == 1 && ChartDisp.DispType != 5) {
            if (!HorzDispF && ChartDisp.DispType != 5) {
                XPos += ResSizeX / (2 * Divisions);
                XSize -= 2 * (ResSizeX / (2 * Divisions));
            } else {
                XPos += ResSizeX / 10;
                XSize -= 2 * (ResSizeX / 10);
            }
        }

        if (ChartDisp.ColName > 0 && ChartDisp.ColName <= ColCount && ChartDisp.DispType <= 3)
            UseTableAsStr = true;
        else UseTableAsStr = false;

        // Normally this axis shows the X scale (rows for displays 1 to 3). Sideways it shows
        // values, and row labels are then turned off.
        if (!HorzDispF) {
            SignedStepCount = (int) (1.000000001 * ((MaxX - MinX)) / IncX);
            HideGraphF = ChartDisp.XHideLatticeF;
            NoDrawScaleF = ChartDisp.XHideScaleF;
            YFormat = ChartDisp.XScaleFmt;
            Align = ChartDisp.XScaleAlign;
            YStr = ChartDisp.XTitle;
            // Scale
            ValIncr = (IncX) * XSize / (MaxX - MinX);
        } else {
            SignedStepCount = (int) (1.000000001 * ((MaxY - MinY)) / IncY);

            UseTableAsStr = false;

            HideGraphF = ChartDisp.XHideLatticeF;
            NoDrawScaleF = ChartDisp.XHideScaleF;
            YFormat = ChartDisp.XScaleFmt;
            Align = ChartDisp.XScaleAlign;
            YStr = ChartDisp.XTitle;
            // Scale
            ValIncr = (IncY) * XSize / (MaxY - MinY);
        }
        // Same step count rules as the vertical axis.
        StepCount = Math.abs(SignedStepCount);
        if (ValIncr == 0) StepCount = 0;

        // Grid
        GridColor = 0xff000000 | ChartData.VLineColor;
        GridLineType = ChartData.VLineType;
        GridLineWidth = ChartData.VLineWidth;

        int XBufSize = 0;
        if (!HideGraphF) {
            // --Sub Grid--
            int SubDiv = ChartData.HSubLineCount;
            int SubGridXRangeS = ResMinY;
            int SubGridXRangeE = ResMinY + ResSizeY;
            // Vertical sub lines and main lines span the full height at each horizontal step, with
            // the same end clipping as the horizontal sub lines.
            for (int i = 0; i < StepCount + 1; i++) {
                int Y2 = (int) (i * ValIncr + XPos + 0.5);
                for (int j = 0; j < SubDiv; j++) {
                    int Y3 = (int) (Y2 + ((j + 1) * ValIncr / (SubDiv + 1)) + 0.5);
                    if (!(Y3 < XPos + XSize + 1) || !(Y3 < ResMinX + ResSizeX - 1)) continue;
                    DrawLineFast(img, Y3, SubGridXRangeS, Y3, SubGridXRangeE,
                            SubGridLineWidth,
                            SubGridLineType,
                            SubGridColor);
                }
            }
            // --Main Grid --
            for (int i = 0; i <= StepCount; i++) {
                int Y2 = (int) (i * ValIncr + XPos + 0.5);
                DrawLineFast(img, Y2, SubGridXRangeS,
                        Y2, SubGridXRangeE,
                        GridLineWidth,
                        GridLineType,
                        GridColor);


            }

        }

        // X軸の表記
        if (!NoDrawScaleF) {
            // The default format again takes its decimals from the step shown on this axis.
            String XFormat = ChartDisp.XScaleFmt;
            if (XFormat.trim().length() == 0) {
                int i;
                if (!HorzDispF)
                    i = -(int) Math.floor(Math.log(Math.abs(IncX)) / Math.log(10));
                else
                    i = -(int) Math.floor(Math.log(Math.abs(IncY)) / Math.log(10));
                XFormat = "0";
                if (i >= 1) {
                    XFormat += ".";
                    for (int j = 0; j < i; j++) XFormat += "0";
                }
            }
            String st;
            // The axis sits XDispAxisPos percent up from the bottom. Under 50% the labels hang
            // below it, otherwise they sit 1.6 font sizes above it.
            if ((AxisPos = (ChartDisp.XDispAxisPos)) < 50) {
                for (int i = 0; i <= StepCount; i++) {
                    if (!UseTableAsStr) {
                        double TickValue;
                        if (!HorzDispF)
                            TickValue = MinX + IncX * i;
                        else
                            TickValue = MinY + IncY * i;
                        st = new java.text.DecimalFormat(XFormat).format(TickValue);
                    } else {
                        if (!HorzDispF) {
                            // Each tick's row is i*IncX rows past the first, taken from the
                            // filtered table when one is given. Numeric label cells are
                            // reformatted with the X format and others are shown as they are.
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncX + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double CellValue = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(CellValue);
                            }
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncY)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncY + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double CellValue = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(CellValue);
                            }
                        }
                    }
                    // Labels are shifted by their estimated width: centred (1) puts the middle on
                    // the tick, so a 20-pixel label at 100 starts at 90, and 0 ends it at the
                    // tick.
                    int LabelWidth = st.length() * FontSize * 2 / 3;
                    int Y3 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100) + FontSize / 2;

                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    if (Align == 1) {
                        X2 -= LabelWidth / 2;
                    } else if (Align == 0) X2 -= LabelWidth;
                    DrawString(img, st, FontSize, false, Align, X2, Y3, LabelWidth);

                }
                // Ticks hang a third of a font size below the axis line, and the axis spans the
                // padded width.
                int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
                int Y3 = Y2 + FontSize / 3;

                for (int i = 0; i <= StepCount; i++) {
                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    DrawLineFast(img, X2, Y2, X2, Y3,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // 軸を描画する
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, XPos, Y2, XPos + XSize, Y2,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            } else {
                for (int i = 0; i <= StepCount; i++) {
                    if (!UseTableAsStr) {
                        double TickValue;
                        if (!HorzDispF)
                            TickValue = MinX + IncX * i;
                        else
                            TickValue = MinY + IncY * i;
                        st = new java.text.DecimalFormat(XFormat).format(TickValue);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncX + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double CellValue = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(CellValue);
                            }
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncY)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncY + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double CellValue = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(CellValue);
                            }
                        }

                    }
                    int LabelWidth = st.length() * FontSize * 2 / 3;
                    int Y2 = ResMinY + ResSizeY - ResSizeY * ChartDisp.XDispAxisPos / 100;
                    // Labels are lifted 1.6 font sizes above an axis placed in the upper half.
                    Y2 -= 1.6 * FontSize;

                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    if (Align == 1) {
                        X2 -= LabelWidth / 2;
                    } else if (Align == 0) X2 -= LabelWidth;
                    DrawString(img, st, FontSize, false, Align, X2, Y2, LabelWidth);

                }
                int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
                int Y3 = Y2 - FontSize / 3;

                for (int i = 0; i <= StepCount; i++) {
                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    DrawLineFast(img, X2, Y3, X2, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // 軸を描画する
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, XPos, Y2, XPos + XSize, Y2,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            }
        }

        // X軸のラベルを描画する
        if (YStr.trim().length() != 0) {
            // The X title goes under the labels when the axis is low and above them when it is
            // high, and is centred across the full width.
            int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
            if (ChartDisp.XDispAxisPos < 50) {
                Y2 = Y2 + ChartData.FrameLineWidth + FontSize / 2;
                if (!ChartDisp.XHideScaleF) Y2 += 3 * FontSize / 2;
            } else {
                Y2 = Y2 - ChartData.FrameLineWidth - FontSize / 2;
                if (!ChartDisp.XHideScaleF) Y2 -= 3 * FontSize / 2;
            }
            if ((TitleSize = ChartDisp.XTitleSize) == 0) TitleSize = DEFAULT_FONT_SIZE;

            if (!(ChartDisp.XDispAxisPos < 50)) Y2 -= TitleSize;
            DrawString(img, YStr, TitleSize, false, 1, ResMinX, Y2, ResSizeX);
        }

        //========X 軸の表記 終わり----------------------------


        // ===== ワク線 枠線をかく
        int FrameColor = 0xff000000 | ChartData.FrameLineColor;
        int FrameLineType = ChartData.FrameLineType;


        int FrameLineWidth = ChartData.FrameLineWidth;
        if (FrameLineWidth <= 0) FrameLineWidth = 1;

        // The top and bottom frame edges follow the Y lattice flag and the left and right edges
        // follow the X lattice flag. Each edge is extended by half the line width so the corners
        // join.
        if (!ChartDisp.YHideLatticeF) {
            int X2 = ResMinX - FrameLineWidth / 2;
            int X3 = ResMinX + ResSizeX + (FrameLineWidth - 1) / 2;
            DrawLineFast(img, X2, ResMinY, X3, ResMinY,
                    FrameLineWidth, FrameLineType, FrameColor);
            DrawLineFast(img, X2, ResMinY + ResSizeY, X3, ResMinY + ResSizeY,
                    FrameLineWidth, FrameLineType, FrameColor);
        }
        if (!ChartDisp.XHideLatticeF) {
            int Y2 = ResMinY - FrameLineWidth / 2;
            int Y3 = ResMinY + ResSizeY + (FrameLineWidth - 1) / 2;
            DrawLineFast(img, ResMinX, Y2, ResMinX, Y3, FrameLineWidth, FrameLineType, FrameColor);
            DrawLineFast(img, ResMinX + ResSizeX, Y2, ResMinX + ResSizeX, Y3, FrameLineWidth, FrameLineType, FrameColor);
        }

        // rc gets the same padding as the axes so data points line up with the ticks. A width that
        // would drop to 0 or below is replaced by a 2-pixel strip.
        if (ChartDisp.XInnerScaleF || (!HorzDispF && Divisions == 1 && ChartDisp.DispType != 5)) {
            if (!HorzDispF && ChartDisp.DispType != 5) {
                rc.x += ResSizeX / (2 * Divisions);
                rc.width -= 2 * ResSizeX / (2 * Divisions);
            } else {
                rc.x += ResSizeX / 10;
                rc.width -= 2 * ResSizeX / 10;
            }
            if (rc.width > 0) ;
            else {
                rc.x--;
                rc.width = 2;
            }
        }
        if (ChartDisp.YInnerScaleF || (HorzDispF && Divisions == 1 && ChartDisp.DispType != 5)) {
            if (HorzDispF && ChartDisp.DispType != 5) {
                rc.y += ResSizeY / (2 * Divisions);
                rc.height -= 2 * ResSizeY / (2 * Divisions);
            } else {
                rc.y += ResSizeY / 10;
                rc.height -= 2 * ResSizeY / 10;
            }
            if (rc.height > 0) ;
            else {
                rc.y--;
                rc.height = 2;
            }
        }

        return rc;
    }

	/**
	 * Draws a polyline through (category, value) pairs, with a round dot at each vertex and
	 * anti-aliased edges. Dash patterns carry on across vertices because the pattern counter is
	 * shared by all segments.
	 */
	void DrawLineList(TImg img, TIntList lineList, TChartDisp chartDisp, int colorNo, int baseLine) {

		byte type = chartDisp.LineType;
		int lWidth = chartDisp.LineWidth;
		if (lWidth < 1) {
			lWidth = 1;
		}

		int imgW = img.width;
		int imgH = img.height;

		int b, g, r;
		int linePattern;
		int xPos = 0, yPos = 0; // Int
		double xPos2, yPos2; // Double precision
		int xPos3 = 0, yPos3 = 0; // Int
		int patternCount = -1;
		boolean patternF = true;

		// Line type
		if (type == 0) { // no line
			return;
		}

		for (int i = 0; i < lineList.Count; i = i + 2) {

			// The colour is chosen per point, so with per-point colour changes each segment takes
			// the colour of the point it ends at.
			int lcolor = GetLineColor(chartDisp, colorNo, i / 2);
			b = lcolor & 0xFF;
			g = (lcolor >> 8) & 0xFF;
			r = (lcolor >> 16) & 0xFF;

			// The previous point is kept from the last pass, so each pass draws the segment from
			// the previous point to this one, and the first pass only draws its dot.
			xPos = xPos3;
			yPos = yPos3;

			// The lists store (category, value). Sideways, the value is the x coordinate, so the
			// pair is swapped.
			if (HorzDispF == false) {
				xPos2 = lineList.Items[i];
				xPos3 = lineList.Items[i];
				yPos2 = lineList.Items[i + 1];
				yPos3 = lineList.Items[i + 1];
			} else {
				xPos2 = lineList.Items[i + 1];
				xPos3 = lineList.Items[i + 1];
				yPos2 = lineList.Items[i];
				yPos3 = lineList.Items[i];
			}

			// Dot pixels with squared distance under lw²/4 are solid, and those under (lw+1)²/4
			// are blended at half strength. For width 3 the centre and its four neighbours are
			// solid and the diagonal neighbours are blended.
			int lWidthH = (lWidth + 1) / 2;
			int lwx2 = (lWidth * lWidth) / 4;
			int lwx2b = ((lWidth + 1) * (lWidth + 1)) / 4;

			// The dot at the point follows the pattern state of the last drawn pixel
			if (patternF == false) {
				lWidthH = -1;
			}

			for (int dx = (-lWidthH); dx <= lWidthH; dx++) {
				for (int dy = (-lWidthH); dy <= lWidthH; dy++) {
					if ((dx * dx + dy * dy < lwx2) && (xPos3 + dx >= 0) && (xPos3 + dx < imgW) && (yPos3 + dy >= 0) && (yPos3 + dy < imgH)) {
						img.data[(yPos3 + dy) * imgW + xPos3 + dx] = lcolor;

					} else if ((dx * dx + dy * dy < lwx2b) && (xPos3 + dx >= 0) && (xPos3 + dx < imgW) && (yPos3 + dy >= 0) && (yPos3 + dy < imgH)) {
						int index = (yPos3 + dy) * imgW + xPos3 + dx;
						int alpha = 128;
						int alpha2 = 256 - alpha;

						// Blending: an empty pixel (zero alpha byte) takes the line colour with a
						// reduced alpha. Otherwise the RGB is mixed, the line weighted by alpha2
						// and the old pixel by alpha, and the result is opaque.
						if ((img.data[index] & 0xff000000) == 0) {
							img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
						} else {
							int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
							img.data[index++] = 0xff000000 | v;
						}
					}
				}
			}

			if (i == 0) {
				continue;
			}

			if (xPos3 - xPos != 0 || yPos3 - yPos != 0) {
				// Steep segments step one row at a time and shallow ones one column at a time, so
				// the line never has gaps.
				if (Math.abs(xPos3 - xPos) < Math.abs(yPos3 - yPos)) {
					// Positions across the line are in quarter pixels. lineLBase is the half-span
					// of a width-lw line measured along the row, minus 1: a vertical line of width
					// 2 gives 4*2/2 - 1 = 3.
					int lineLBase = (int) (2 * lWidth * Math.sqrt((yPos2 - yPos) * (yPos2 - yPos) + (xPos2 - xPos) * (xPos2 - xPos)) / Math.abs(yPos3 - yPos) - 1);
					int lineLBaseH = (lineLBase + 1) / 2;
					// The slope is fixed point, 1024 per unit. (coeff*dy+128)/256 yields the
					// offset in quarter pixels, rounded.
					int correctedCoeff = (1024 * (xPos3 - xPos)) / (yPos3 - yPos);
					int sign = 1;

					if (yPos < yPos3) {
						sign = 1;
					} else {
						sign = -1;
					}

					// The pattern counter advances before off-image rows are skipped, so dashes
					// stay in step even where the line leaves the image.
					for (int yInd = yPos; (yPos3 - yInd) * sign >= 0; yInd += sign) {
						++patternCount;
						int yInd2 = yInd - yPos;

						if ((yInd < 0) || (yInd >= imgH)) {
							continue;
						}

						// Patterns over step counts: type 2 is 8 on, 2 off. Type 3 is 2 on, 2 off.
						// Type 4 repeats every 27 with gaps at 16-18 and 22-24, and type 5 repeats
						// every 33 with a third gap at 28-30. Type 1 stays solid.
						if (type == 2) { // dash
							patternF = (patternCount % 10) < 8;
						} else if (type == 3) { // dot
							patternF = (patternCount % 4) < 2;
						} else if (type == 4) { // dash-dot
							linePattern = patternCount % 27;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
						} else if (type == 5) { // dash-dot-dot
							linePattern = patternCount % 33;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
							patternF = patternF && ((linePattern < 28) || (linePattern > 30));
						}

						if (patternF == true) {
							int correctedXPos = 4 * xPos + ((correctedCoeff * yInd2 + 128) / 256);
							int correctedXPos2 = correctedXPos / 4;

							for (int lineInd = (correctedXPos2 - lineLBaseH); lineInd <= (correctedXPos2 + lineLBaseH); lineInd++) {
								// Pixels within lineLBase quarter pixels are solid. The next three
								// quarter-pixel distances fade, with the line weighted 192, 128
								// and then 64 out of 256.
								int dLineL = Math.abs(correctedXPos - 4 * lineInd) - lineLBase;
								if ((lineInd < 0) || (lineInd >= imgW)) {
									continue;
								} if (dLineL < 0) {
									img.data[imgW * yInd + lineInd] = lcolor;
								} else if (dLineL < 3) {
									int index = imgW * yInd + lineInd;
									int alpha = 64 * (dLineL + 1);
									int alpha2 = 256 - alpha;

									if ((img.data[index] & 0xff000000) == 0) {
										img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
									} else {
										int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
										img.data[index++] = 0xff000000 | v;
									}
								}
							}
						}
					}
				} else {
					// The shallow case mirrors the steep one with the roles of x and y exchanged.
					int lineLBase = (int) (2 * lWidth * Math.sqrt((yPos2 - yPos) * (yPos2 - yPos) + (xPos2 - xPos) * (xPos2 - xPos)) / Math.abs(xPos3 - xPos) - 1);
					int lineLBaseH = (lineLBase + 1) / 2;
					int correctedCoeff = (1024 * (yPos3 - yPos)) / (xPos3 - xPos);
					int sign = 1;

					if (xPos < xPos3) {
						sign = 1;
					} else {
						sign = -1;
					}

					for (int xInd = xPos; (xPos3 - xInd) * sign >= 0; xInd += sign) {
						++patternCount;
						int xInd2 = xInd - xPos;

						if ((xInd < 0) || (xInd >= imgW)) {
							continue;
						}

						if (type == 2) { // dash
							patternF = (patternCount % 10) < 8;
						} else if (type == 3) { // dot
							patternF = (patternCount % 4) < 2;
						} else if (type == 4) { // dash-dot
							linePattern = patternCount % 27;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
						} else if (type == 5) { // dash-dot-dot
							linePattern = patternCount % 33;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
							patternF = patternF && ((linePattern < 28) || (linePattern > 30));
						}

						if (patternF == true) {
							int correctedYPos = 4 * yPos + ((correctedCoeff * xInd2 + 128) / 256);
							int correctedYPos2 = correctedYPos / 4;

							for (int lineInd = (correctedYPos2 - lineLBaseH); lineInd <= (correctedYPos2 + lineLBaseH); lineInd++) {
								int dLineL = Math.abs(correctedYPos - 4 * lineInd) - lineLBase;
								if ((lineInd < 0) || (lineInd >= imgH)) {
									continue;
								}
								if (dLineL < 0) {
									img.data[imgW * lineInd + xInd] = lcolor;
								} else if (dLineL < 3) {
									int index = imgW * lineInd + xInd;
									int alpha = 64 * (dLineL + 1);
									int alpha2 = 256 - alpha;

									if ((img.data[index] & 0xff000000) == 0) {
										img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
									} else {
										int v = ((((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16))));
										img.data[index++] = 0xff000000 | v;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws separate straight segments from groups of four ints (x1,y1,x2,y2), all in LineColorS,
	 * with the same anti-aliasing and dash rules as DrawLineList. The dash counter runs on across
	 * segments. The ring display uses it for segment boundaries.
	 */
	void DrawLineList4(TImg img, TIntList lineList, TChartDisp chartDisp) {

		byte type = chartDisp.LineType;
		int lWidth = chartDisp.LineWidth;
		if (lWidth < 1) {
			lWidth = 1;
		}

		int imgW = img.width;
		int imgH = img.height;

		int b, g, r;
		int lineXPos1, lineYPos1, lineXPos2, lineYPos2; // Int
		int patternCount = -1;
		boolean patternF = true;

		int pattern;

		// Line type
		if (type == 0) { // no line
			return;
		}

		for (int i = 0; i < lineList.Count; i = i + 4) {

			b = chartDisp.LineColorS & 0xFF;
			g = (chartDisp.LineColorS >> 8) & 0xFF;
			r = (chartDisp.LineColorS >> 16) & 0xFF;
			int lcolor = 0xFF000000 | (r << 16) | (g << 8) | b;

			lineXPos1 = lineList.Items[i];
			lineYPos1 = lineList.Items[i + 1];
			lineXPos2 = lineList.Items[i + 2];
			lineYPos2 = lineList.Items[i + 3];

			// A zero-length segment is skipped, which also keeps the slope divisions below from
			// dividing by zero.
			if (lineXPos2 - lineXPos1 == 0 && lineYPos2 - lineYPos1 == 0) {
				continue;
			}

			if (Math.abs(lineXPos2 - lineXPos1) < Math.abs(lineYPos2 - lineYPos1)) {
				int lineLBase = (int) (2 * lWidth * Math.sqrt((double) (lineYPos2 - lineYPos1) * (lineYPos2 - lineYPos1) + (double) (lineXPos2 - lineXPos1) * (lineXPos2 - lineXPos1)) / Math.abs(lineYPos2 - lineYPos1) - 1);
				int lineLBaseH = (lineLBase + 1) / 2;
				int correctedCoeff = (1024 * (lineXPos2 - lineXPos1)) / (lineYPos2 - lineYPos1);
				int sign = 1;

				if (lineYPos1 < lineYPos2) {
					sign = 1;
				} else {
					sign = -1;
				}

				for (int yInd = lineYPos1; (lineYPos2 - yInd) * sign >= 0; yInd += sign) {

					// Here the counter advances on every step for every type before any off-image
					// skip, so patterns stay aligned along the segment.
					if (type == 2) { // dash
						patternF = ((++patternCount) % 10) < 8;
					} else if (type == 3) { // dot
						patternF = ((++patternCount) % 4) < 2;
					} else if (type == 4) { // dash-dot
						pattern = (++patternCount) % 27;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
					} else if (type == 5) { // dash-dot-dot
						pattern = (++patternCount) % 33;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
						patternF = patternF && ((pattern < 28) || (pattern > 30));
					} else { // no pattern
						++patternCount;
					}
					int yInd2 = yInd - lineYPos1;

					if ((yInd < 0) || (yInd >= imgH)) {
						continue;
					}

					if (patternF == true) {
						int correctedXPos = 4 * lineXPos1 + ((correctedCoeff * yInd2 + 128) / 256);
						int correctedXPos2 = correctedXPos / 4;

						for (int lineInd = (correctedXPos2 - lineLBaseH); lineInd <= (correctedXPos2 + lineLBaseH); lineInd++) {
							int dLineL = Math.abs(correctedXPos - 4 * lineInd) - lineLBase;
							if ((lineInd < 0) || (lineInd >= imgW)) {
								continue;
							}
							if (dLineL < 0) {
								img.data[imgW * yInd + lineInd] = lcolor;
							} else if (dLineL < 3) {
								int index = imgW * yInd + lineInd;
								int alpha = 64 * (dLineL + 1);
								int alpha2 = 256 - alpha;

								if ((img.data[index] & 0xff000000) == 0) {
									img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
								} else {
									int v = ((((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16))));
									img.data[index++] = 0xff000000 | v;
								}
							}
						}
					}
				}
			} else {
				int lineLBase = (int) (2 * lWidth * Math.sqrt((double) (lineYPos2 - lineYPos1) * (lineYPos2 - lineYPos1) + (double) (lineXPos2 - lineXPos1) * (lineXPos2 - lineXPos1)) / Math.abs(lineXPos2 - lineXPos1) - 1);
				int lineLBaseH = (lineLBase + 1) / 2;
				int correctedCoeff = (1024 * (lineYPos2 - lineYPos1)) / (lineXPos2 - lineXPos1);
				int sign = 1;

				if (lineXPos1 < lineXPos2) {
					sign = 1;
				} else {
					sign = -1;
				}

				for (int xInd = lineXPos1; (lineXPos2 - xInd) * sign >= 0; xInd += sign) {

					if (type == 2) { // dash
						patternF = ((++patternCount) % 10) < 8;
					} else if (type == 3) { // dot
						patternF = ((++patternCount) % 4) < 2;
					} else if (type == 4) { // dash-dot
						pattern = (++patternCount) % 27;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
					} else if (type == 5) { // dash-dot-dot
						pattern = (++patternCount) % 33;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
						patternF = patternF && ((pattern < 28) || (pattern > 30));
					} else { // no pattern
						++patternCount;
					}
					int xInd2 = xInd - lineXPos1;

					if ((xInd < 0) || (xInd >= imgW)) {
						continue;
					}

					if (patternF == true) {
						int correctedYPos = 4 * lineYPos1 + ((correctedCoeff * xInd2 + 128) / 256);
						int correctedYPos2 = correctedYPos / 4;

						for (int lineInd = (correctedYPos2 - lineLBaseH); lineInd <= (correctedYPos2 + lineLBaseH); lineInd++) {
							int dLineL = Math.abs(correctedYPos - 4 * lineInd) - lineLBase;
							if ((lineInd < 0) || (lineInd >= imgH)) {
								continue;
							} if (dLineL < 0) {
								img.data[imgW * lineInd + xInd] = lcolor;
							} else if (dLineL < 3) {
								int index = imgW * lineInd + xInd;
								int alpha = 64 * (dLineL + 1);
								int alpha2 = 256 - alpha;

								if ((img.data[index] & 0xff000000) == 0) {
									img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
								} else {
									int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
									img.data[index++] = 0xff000000 | v;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a marker centred on each point, an ImgSize square: a child object at the page chosen
	 * by GetImgPageNo, or a filled square in the point's colour.
	 */
	void DrawPointList(TImg img, TIntList pointList, TChartDisp chartDisp, int colorNo, int baseLine) {
		if (chartDisp.ImgType == 0) { // no shape
			return;
		}

		TObj cObj = null;
		// Child objects are matched by name ignoring case, and only for ImgType 2 or higher.
		if (chartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
		 	for(int k=0;k<Obj.ChildObjList.length;++k){
		 		TObj obj = Obj.ChildObjList[k];
				if(obj.objName.equalsIgnoreCase(chartDisp.ImgName)){
					cObj = obj;
					break;
				}
			}
		}

		int iSizeH = chartDisp.ImgSize;

		for (int i = 0; i < pointList.Count; i = i + 2) {
			int xPos, yPos;
			if (HorzDispF == false) {
				xPos = pointList.Items[i];
				yPos = pointList.Items[i + 1];
			} else {
				xPos = pointList.Items[i + 1];
				yPos = pointList.Items[i];
			}

			// The marker rectangle is centred on the point in image-local pixels, the space
			// DrawToImg3 expects.
			Rectangle r = new Rectangle(-iSizeH / 2, -iSizeH / 2, iSizeH, iSizeH);
			r.x += xPos;
			r.y += yPos;

			if( cObj != null) {
				double pageNo=GetImgPageNo(chartDisp,cObj,colorNo,i/2);
				DrawToImg3(cObj,img,r,pageNo,false);
			} else {
				// fillRect takes object coordinates, so the image origin is added back.
				r.x += img.imgRect.x;
				r.y += img.imgRect.y;
				img.fillRect(r,GetImgColor(chartDisp,colorNo,i/2));
			}
		}
	}

	/**
	 * Fills the area under each line segment: between the line and the baseline when unstacked, or
	 * between this column's line and the stack below when stacked. Fills are plain colour or tiled
	 * with a child object drawn into an ImgSize square.
	 */
	void DrawPointList2(TImg img, TIntList pointList, TIntList pointList2, TChartDisp chartDisp, int colorNo, int baseLine) {
		if (chartDisp.ImgType == 0) { // no shape
			return;
		}

		TImg img2 = null;
		TObj cObj = null;
		if (chartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
		 	for(int k=0;k<Obj.ChildObjList.length;++k){
		 		TObj obj = Obj.ChildObjList[k];
				if(obj.objName.equalsIgnoreCase(chartDisp.ImgName)){
					cObj = obj;
					break;
				}
			}
		}
		int iSizeH = chartDisp.ImgSize;
		// A size of 0 would make an empty pattern tile, so it is raised to 1.
		if(iSizeH==0){
			iSizeH=1;
		}

		if(cObj!=null){
			img2 = new TImg(0,0,iSizeH,iSizeH);
		}

		int xPos=0, yPos=0;
		int xBasePos = 0, yBasePos = 0;
		int subPos=0;
		int subBasePos=0;
		// Each point after the first closes a segment from the previous point, which gives the
		// segment the colour and pattern page of the point it ends at.
		for(int i=0;i<pointList.Count;i=i+2){		
			if(HorzDispF==false){
				xPos=pointList.Items[i];			
				yPos=pointList.Items[i+1];			
			} else {
				xPos=pointList.Items[i+1];
				yPos=pointList.Items[i];
			}

			// The sub position is baseLine for unstacked charts. Stacked charts read one value per
			// point from pointList2, indexed by point number rather than by pair offset.
			if( chartDisp.StackF == false) {
				subPos = baseLine;
			} else {
				subPos=pointList2.Items[i/2];
			}

			if( i != 0) {
				if( cObj != null) {
					img2.fillColor( 0);
					Rectangle r = img2.imgRect;
					double pageNo=GetImgPageNo(chartDisp,cObj,colorNo,i/2);
					DrawToImg3(cObj,img2,r,pageNo,true);
					DrawFillArea(img,img2,GetImgColor(chartDisp,colorNo,i/2),xBasePos,yBasePos,xPos,yPos,subBasePos,subPos);
				} else {					
					DrawFillArea(img,null,GetImgColor(chartDisp,colorNo,i/2),xBasePos,yBasePos,xPos,yPos,subBasePos,subPos);
				}
			}    //  end if

			// The current point, and its base, becomes the start of the next segment.
			xBasePos=xPos;
			yBasePos=yPos;
			subBasePos=subPos;
		}
		img2 = null;
	}

    /**
     * Fills a ring band of radii size..size2 around (x,y) pixel by pixel. Each pixel's segment is
     * found by comparing its slope with the slopes of the segment boundaries, on the right half of
     * the ring and then the left, where the slopes grow in clockwise order.
     */
    void DrawPointList4(TImg img, TIntList PointList, TChartDisp ChartDisp, int ColorNo, int x, int y, int size, int size2) {
        TImg img2;
        if ((ChartDisp.ImgType == 0))
            return;
        TList imgList = null;
        TObj childObj = null;
        TImg img3 = null;
        int color = 0;
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        int imgSize = ChartDisp.ImgSize;
        if (imgSize == 0)
            imgSize = 1;
        if (childObj != null) {
            imgList = new TList();
            // With colour stepping on, every page of the child is rendered once up front so each
            // segment can pick its own page. Otherwise only the current page is rendered.
            if (ChangeColor1F || ChangeColor2F) {
                for (int j = 0; j < childObj.PageStrList.length; j++) {
                    img2 = new TImg(0, 0, imgSize, imgSize);
                    DrawToImg3(childObj, img2, img2.imgRect, j, true);
                    imgList.add(img2);
                }
            }
            else {
                img2 = new TImg(0, 0, imgSize, imgSize);
                DrawToImg3(childObj, img2, img2.imgRect, childObj.FPageNo, true);
                imgList.add(img2);
            }
        }
        int[] AngleArray = new int[PointList.Count / 4];
        int r2 = size * size;
        int r3 = size2 * size2;
        int ifor = 0;
        int width = img.width;
        int centerPos = width * y + x;
        int inum = 0;
        // slopes of the segment boundaries on the right half of the ring
        for (int i = 0; i < PointList.Count; i += 4) {
            // The outer boundary points of x >= 0 are collected in clockwise order from the top,
            // and their slopes 4096*dy/dx rise from the top (-0x1000000) to the bottom.
            int xPos = PointList.Items[i + 2] - x;
            int yPos = PointList.Items[i + 3] - y;
            if (xPos < 0)
                continue;
            int angle;
            if (xPos != 0)
                angle = 4096 * yPos / xPos;
            else if (yPos > 0)
                angle = 0x1000000;
            else
                angle = -0x1000000;
            AngleArray[inum] = angle;
            inum++;
        }
        int minYPos;
        int maxYPos;
        int num = -1;
        minYPos = -size2;
        maxYPos = size2;
        // Only pixels with squared distance between size² and size2² are painted, and the right
        // half includes the vertical centre line dx = 0.
        for (int dy = minYPos; dy <= maxYPos; dy++) {
            for (int dx = 0; dx <= size2; dx++) {
                int r = dx * dx + dy * dy;
                if (r < r2 || r > r3)
                    continue;
                int angle;
                if (dx != 0)
                    angle = 4096 * dy / dx;
                else if (dy > 0)
                    angle = 0x1000000;
                else
                    angle = -0x1000000;
                // The segment index is the count of boundaries whose slope is not above the
                // pixel's. For example, with boundaries at the top and at 3 o'clock (slope 0), a
                // pixel at slope 2048 lies past both and takes the segment that starts at 3
                // o'clock, index 1.
                for (ifor = 0; ifor < inum; ifor++) {
                    if (AngleArray[ifor] > angle)
                        break;
                }
                // The colour and pattern image are looked up only when the segment changes from
                // the previous pixel.
                if (num != ifor) {
                    num = ifor;
                    color = GetImgColor(ChartDisp, ColorNo, num - 1);
                    if (childObj != null) {
                        if (imgList.Count > 1) {
                            int j3 = (int) GetImgPageNo(ChartDisp, childObj, ColorNo, num + 0 - 1);
                            img3 = (TImg) imgList.Items[j3];
                        }
                        else {
                            img3 = (TImg) imgList.Items[0];
                        }
                    }
                }
                int pos = centerPos + dy * width + dx;
                img.data[pos] = color;
                if (childObj != null) {
                    // The pattern repeats across the ring. Adding imgSize*4096 keeps the modulo
                    // non-negative for negative offsets.
                    int x3 = (dx + imgSize * 4096) % imgSize;
                    int y3 = (dy + imgSize * 4096) % imgSize;
                    int pos3 = imgSize * y3 + x3;
                    if ((img3.data[pos3] & 0xFF000000) != 0)                     // alpha != 0
                        img.data[pos] = img3.data[pos3];
                }
            }
        }
        num = -1;
        int inum2 = 0;
        // slopes of the segment boundaries on the left half of the ring
        for (int i = 0; i < PointList.Count; i += 4) {
            // The left half repeats the search with the boundaries of x < 0, whose slopes also
            // rise clockwise, from the bottom round to the top.
            int xPos = PointList.Items[i + 2] - x;
            int yPos = PointList.Items[i + 3] - y;
            if (xPos >= 0)
                continue;
            int k = 4096 * yPos / xPos;
            AngleArray[inum2] = k;
            inum2++;
        }
        // PS counts the right-half boundaries, so left-half segment numbers continue after them.
        int PS = PointList.Count / 4 - inum2;
        for (int dy = -size2; dy <= size2; dy++) {
            for (int dx = -size2; dx < 0; dx++) {
                int r = dx * dx + dy * dy;
                if (r < r2 || r > r3)
                    continue;
                int k = 4096 * dy / dx;
                for (ifor = 0; ifor < inum2; ifor++) {
                    if (AngleArray[ifor] > k)
                        break;
                }
                if (num != ifor) {
                    num = ifor;

                    color = GetImgColor(ChartDisp, ColorNo, num + PS - 1);
                    if (childObj != null) {
                        if (imgList.Count > 1) {
                            int j3 = (int) GetImgPageNo(ChartDisp, childObj, ColorNo, num + PS - 1);
                            img3 = (TImg) imgList.Items[j3];
                        }
                        else {
                            img3 = (TImg) imgList.Items[0];
                        }
                    }
                }
                int pos = centerPos + dy * width + dx;
                img.data[pos] = color;
                if (childObj != null) {
                    int x3 = (dx + imgSize * 4096) % imgSize;
                    int y3 = (dy + imgSize * 4096) % imgSize;
                    int pos3 = imgSize * y3 + x3;
                    if ((img3.data[pos3] & 0xFF000000) != 0)                     // alpha != 0
                        img.data[pos] = img3.data[pos3];
                }
            }
        }

        AngleArray = null;

        if (imgList != null) {
            for (int i0 = 0; i0 < imgList.Count; i0++) {
                img2 = (TImg) imgList.Items[i0];
                img2 = null;
            }
            img2 = null;
        }

    }

    /**
     * Draws one filled ellipse or child object per point. Its size comes from RadiusList (width,
     * height) when given, otherwise ImgSize for both.
     */
    void DrawPointList5(TImg img, TIntList PointList, TIntList RadiusList, TChartDisp ChartDisp) {
        if ((ChartDisp.ImgType == 0))
            return;
        TObj childObj = null;
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        for (int i = 0; i < PointList.Count; i += 2) {
            int x = PointList.Items[i];
            int y = PointList.Items[i + 1];
            int size;
            int size2;
            // RadiusList is read at the same pair offset as PointList, so it must hold a
            // (width,height) pair for every point.
            if (RadiusList != null) {
                size = RadiusList.Items[i];
                size2 = RadiusList.Items[i + 1];
            }
            else {
                size = ChartDisp.ImgSize;
                size2 = ChartDisp.ImgSize;
            }
            // The rectangle is centred on the point in image-local pixels. The ellipse branch
            // converts it to object coordinates for FillEllipse.
            Rectangle r = new Rectangle(-size / 2, -size2 / 2, size, size2);
            r.x += x;
            r.y += y;
            if (childObj != null)
                DrawToImg3(childObj, img, r, GetImgPageNo(ChartDisp, childObj, 0, i / 2), false);
            else {
                r.x += img.imgRect.x;
                r.y += img.imgRect.y;
                img.FillEllipse(r, GetImgColor(ChartDisp, 0, i / 2));
            }
        }
    }

    /**
     * Fills between the line from (x,y) to (xPlus,yPlus) and the base from (x,y4) to (xPlus,y5),
     * one pixel column per x (one row per y when sideways). Filling stops one short of the end, so
     * neighbouring segments do not paint the shared column twice.
     */
    void DrawFillArea(TImg img, TImg imgPtn, int color, int x, int y, int xPlus, int yPlus, int y4, int y5) {
        int x2, y2, y3, x3;
        int w = img.width;
        int h = img.height;
        // A zero span would divide by zero, so it becomes 2. The fill loop does not run for such a
        // span anyway.
        int deltaX = xPlus - x;
        if (deltaX == 0)
            deltaX = 2;
        int deltaY = yPlus - y;
        if (deltaY == 0)
            deltaY = 2;
        int pos, pos2;
        int pw = 0, ph = 0, px = 0, py = 0;
        if (!HorzDispF) {
            if (imgPtn == null) {
                for (x2 = x; x2 < xPlus; x2++) {
                    if (x2 < 0 || x2 >= w)
                        continue;
                    pos = x2;
                    // Both edges are interpolated linearly. With x 0, xPlus 10, y 100 and yPlus
                    // 50, column 4 gets (100*6+50*4)/10 = 80.
                    y2 = (y * (xPlus - x2) + yPlus * (x2 - x)) / deltaX;
                    y3 = (y4 * (xPlus - x2) + y5 * (x2 - x)) / deltaX;
                    // The span is walked from the smaller to the larger row, whichever edge is on
                    // top, and clamped to the image.
                    if (y2 < y3) {
                        if (y2 < 0)
                            y2 = 0;
                        if (y3 >= h)
                            y3 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 <= y3; y2++) {
                            img.data[pos] = color;
                            pos += w;
                        }
                    }
                    else {
                        if (y3 < 0)
                            y3 = 0;
                        if (y2 >= h)
                            y2 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 >= y3; y2--) {
                            if (pos >= 0 && pos < img.data.length)
                                img.data[pos] = color;
                            pos -= w;
                        }
                    }
                }
            }
            else {
                pw = imgPtn.width;
                ph = imgPtn.height;
                for (x2 = x; x2 < xPlus; x2++) {
                    if (x2 < 0 || x2 >= w)
                        continue;
                    pos = x2;
                    y2 = (y * (xPlus - x2) + yPlus * (x2 - x)) / deltaX;
                    y3 = (y4 * (xPlus - x2) + y5 * (x2 - x)) / deltaX;
                    if (y2 < y3) {
                        if (y2 < 0)
                            y2 = 0;
                        if (y3 >= h)
                            y3 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 <= y3; y2++) {
                            // The pattern tiles from the image origin. Pattern pixels that are
                            // exactly 0 let the plain colour through.
                            py = y2 % ph;
                            px = x2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos] = color;
                            pos += w;
                        }
                    }
                    else {
                        if (y3 < 0)
                            y3 = 0;
                        if (y2 >= h)
                            y2 = img.height - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 >= y3; y2--) {
                            py = y2 % ph;
                            px = x2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos] = color;
                            pos -= w;
                        }
                    }
                }
            }
        }
        else {
            // horz
            if (imgPtn == null) {
                // Sideways, rows are walked instead and y4/y5 are base x positions. The same
                // interpolation gives the span ends.
                for (y2 = y; y2 < yPlus; y2++) {
                    if (y2 < 0 || y2 >= h)
                        continue;
                    pos = w * y2;
                    x2 = (x * (yPlus - y2) + xPlus * (y2 - y)) / deltaY;
                    x3 = (y4 * (yPlus - y2) + y5 * (y2 - y)) / deltaY;
                    if (x2 < x3) {
                        if (x2 < 0)
                            x2 = 0;
                        if (x3 >= img.width)
                            x3 = img.width - 1;
                        pos += x2;
                        for (x2 = x2; x2 <= x3; x2++) {
                            img.data[pos] = color;
                            pos++;
                        }
                    }
                    else																		// horz
                    {
                        if (x3 < 0)
                            x3 = 0;
                        if (x2 >= w)
                            x2 = w - 1;
                        pos += x2;
                        for (x2 = x2; x2 >= x3; x2--) {
                            img.data[pos] = color;
                            pos--;
                        }
                    }
                }
            }
            else																			// horz, with pattern
            {
                int j = 0;
                pw = imgPtn.width;
                ph = imgPtn.height;
                for (y2 = y; y2 < yPlus; y2++) {
                    if (y2 < 0 || y2 >= h)
                        continue;
                    pos = w * y2;
                    x2 = (x * (yPlus - y2) + xPlus * (y2 - y)) / deltaY;
                    x3 = (y4 * (yPlus - y2) + y5 * (y2 - y)) / deltaY;
                    if (x2 < x3) {
                        if (x2 < 0)
                            x2 = 0;
                        if (x3 >= w)
                            x3 = w - 1;
                        pos += x2;
                        for (x2 = x2; x2 <= x3; x2++) {
                            // The sideways pattern is turned a quarter turn: the pattern row runs
                            // against x and the pattern column follows y.
                            py = (ph * 4096 - x2) % ph;
                            px = y2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos2 = w * y2 + x2] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos2 = w * y2 + x2] = color;
                            pos++;
                        }
                    }
                    else                                                                // horz
                    {
                        if (x3 < 0)
                            x3 = 0;
                        if (x2 >= w)
                            x2 = w - 1;
                        pos += x2;
                        // paint from x2 down to x3
                        for (x2 = x2; x2 >= x3; x2--) {
                            py = (ph * 4096 - x2) % ph;
                            px = y2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[w * y2 + x2] = imgPtn.data[px + py * pw];
                            else
                                img.data[w * y2 + x2] = color;
                            pos--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills one bar per point. Unstacked, the bar runs from the point to the baseline LineYRef, in
     * a slot of the group width for its column. Stacked, it runs to the base in OrgPointList. Bars
     * are child objects or plain colour.
     */
    void DrawPointList3(TImg img, TIntList PointList, TIntList OrgPointList, TChartDisp ChartDisp, int ColorNo, int LineYRef) {
        if ((ChartDisp.ImgType == 0))
            return;
        TObj childObj = null;
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        int imgSize = ChartDisp.ImgSize;
        int imgPos = 0;
        // Unstacked, ImgSize is split evenly among the columns and the group is centred on the
        // category. With ImgSize 30 and 3 columns, each bar is 10 wide and columns 0, 1 and 2 span
        // x-15..x-5, x-5..x+5 and x+5..x+15.
        if (!ChartDisp.StackF) {
            imgSize = imgSize / (ColE - ColS + 1);
            if (imgSize < 1)
                imgSize = 1;
            imgPos = imgSize * (ColE - ColS + 1) / 2 - imgSize / 2;
        }
        for (int i = 0; i < PointList.Count; i += 2) {
            Rectangle r;
            if (!HorzDispF) {
                int x = PointList.Items[i];
                int y = PointList.Items[i + 1];
                if (!ChartDisp.StackF)
                    r = new Rectangle(x + (ColorNo * imgSize - imgPos) - imgSize / 2, y, imgSize, LineYRef - y);
                else {
                    int y2 = OrgPointList.Items[i / 2];
                    r = new Rectangle(x - imgSize / 2, y, imgSize, y2 - y);
                }
            }
            else {
                int x = PointList.Items[i];
                int y = PointList.Items[i + 1];
                if (!ChartDisp.StackF)
                    r = new Rectangle(LineYRef, x + (ColorNo * imgSize - imgPos) - imgSize / 2, y - LineYRef, imgSize);
                else {
                    int x0 = OrgPointList.Items[i / 2];
                    r = new Rectangle(x0, x - imgSize / 2, y - x0, imgSize);
                }
            }
            if (childObj != null)
                DrawToImg3(childObj, img, r, GetImgPageNo(ChartDisp, childObj, ColorNo, i / 2), true);
            else {
                r.x += img.imgRect.x;                // 全体のimage上の位置
                r.y += img.imgRect.y;
                // Bars below their base have a negative height or width, which is flipped so
                // fillRect gets a normal rectangle.
                if (r.height < 0) {
                    r.y += r.height;
                    r.height = -r.height;
                }
                if (r.width < 0) {
                    r.x += r.width;
                    r.width = -r.width;
                }
                img.fillRect(r, GetImgColor(ChartDisp, ColorNo, i / 2));
            }
        }
    }

    /**
     * Outlines each bar with four lines, using the same slot layout as DrawPointList3 so the
     * outlines match the fills.
     */
    void DrawLineList3(TImg img, TIntList PointList, TIntList OrgYList, TChartDisp ChartDisp, int ColorNo, int LineYRef) {
        // --- Draw the outline of each bar ---


        int lineType = ChartDisp.LineType;
        int lineWidth = ChartDisp.LineWidth;
        if (lineWidth < 1)
            lineWidth = 1;
        int imgSize = ChartDisp.ImgSize;
        int imgPos = 0;
        // The slot width and group offset repeat DrawPointList3's calculation.
        if (!ChartDisp.StackF) {
            imgSize = imgSize / (ColE - ColS + 1);
            if (imgSize < 1)
                imgSize = 1;
            imgPos = imgSize * (ColE - ColS + 1) / 2 - imgSize / 2;
        }
        if (lineType == 0)
            return;

        int color, x, y, x2, y2;

        if (!HorzDispF) {
            for (int i = 0; i < PointList.Count; i += 2) {
                color = GetLineColor(ChartDisp, ColorNo, i / 2);
                x = PointList.Items[i];
                if (!ChartDisp.StackF)
                    x += (ColorNo * imgSize - imgPos);
                y = PointList.Items[i + 1];
                y2 = OrgYList.Items[i / 2];

                // The side lines run the full bar height from base to top.
                int x3 = x - imgSize / 2;
                int x4 = x3 + imgSize;
                DrawLineFast(img, x3, y2, x3, y, lineWidth, lineType, color);
                DrawLineFast(img, x4, y2, x4, y, lineWidth, lineType, color);
                int y3;
                int y4;
                // The end lines are moved half a line width into the bar, so their thickness stays
                // inside the bar's extent.
                if (y2 > y) {
                    y3 = y2 - lineWidth / 2;
                    y4 = y + lineWidth / 2;
                }
                else {
                    y3 = y2 + lineWidth / 2;
                    y4 = y - lineWidth / 2;
                }
                DrawLineFast(img, x3, y4, x4, y4, lineWidth, lineType, color);
                DrawLineFast(img, x3, y3, x4, y3, lineWidth, lineType, color);
            }
        }
        else												// horz
        {
            for (int i = 0; i < PointList.Count; i += 2) {
                color = GetLineColor(ChartDisp, ColorNo, i / 2);
                x = PointList.Items[i];
                if (!ChartDisp.StackF)
                    x += (ColorNo * imgSize - imgPos);
                y = PointList.Items[i + 1];
                x2 = OrgYList.Items[i / 2];

                // Sideways, the bar lies along x: the slot is across y and the side lines are
                // horizontal.
                int y3 = x - imgSize / 2;
                int y4 = y3 + imgSize;
                DrawLineFast(img, x2, y4, y, y4, lineWidth, lineType, color);
                DrawLineFast(img, x2, y3, y, y3, lineWidth, lineType, color);
                int x3;
                int x4;
                if (x2 > y) {
                    x3 = x2 - lineWidth / 2;
                    x4 = y + lineWidth / 2;
                }
                else {
                    x3 = x2 + lineWidth / 2;
                    x4 = y - lineWidth / 2;
                }
                DrawLineFast(img, x4, y3, x4, y4, lineWidth, lineType, color);
                DrawLineFast(img, x3, y3, x3, y4, lineWidth, lineType, color);
            }
        }// horz

    }

    /**
     * Draws a line by stepping along its longer axis in 1024 fixed point, with optional dash
     * patterns counted from the start and widening across the line. Every caller in this class
     * passes a horizontal or vertical line.
     */
    void DrawLineFast(TImg img, int x, int y, int x2, int y2, int lineWidth, int lineType, int color) {
        int fixScale = 1024;
        int w = img.width;
        int h = img.height;
        int i;
        int t = 0;
        // The x pair and the y pair are each sorted on their own, so the line is always walked
        // from its smaller coordinates.
        if (x2 < x) {
            t = x2;
            x2 = x;
            x = t;
        }

        if (y2 < y) {
            t = y2;
            y2 = y;
            y = t;
        }
        if (lineType == 0)
            return;
        if (x2 - x == 0 && y2 - y == 0)
            return;

        // Steep lines step one row at a time and shallow lines one column at a time, and each step
        // sets the pixel nearest the exact position.
        if (Math.abs(x2 - x) < Math.abs(y2 - y)) {
            int delta = fixScale * (x2 - x) / (y2 - y);
            for (i = y; i <= y2; i++) {
                if (i < 0 || i >= h)
                    continue;
                // Dash rules match DrawLineList, counted from the first pixel of this line, so a
                // pattern restarts for every line.
                if (lineType > 1) {
                    if (lineType == 2)                    // dash
                    {
                        if (((i - y) % 10) >= 8)
                            continue;
                    }
                    else if (lineType == 3)                // dot
                    {
                        if (((i - y) % 4) >= 2)
                            continue;
                    }
                    else if (lineType == 4)                // dash-dot
                    {
                        if ((((i - y) % 27) >= 16 && ((i - y) % 27) <= 18) ||
                            (((i - y) % 27) >= 22 && ((i - y) % 27) <= 24))
                            continue;
                    }
                    else if (lineType == 5)                // dash-dot-dot
                    {
                        if ((((i - y) % 33) >= 16 && ((i - y) % 33) <= 18) ||
                            (((i - y) % 33) >= 22 && ((i - y) % 33) <= 24) ||
                            (((i - y) % 33) >= 28 && ((i - y) % 33) <= 30))
                            continue;
                    }
                }
                int j = delta * (i - y) + (fixScale / 2);
                j /= fixScale;
                j += x;
                int k;
                if (j >= 0 && j < w) {
                    k = w * i + j;
                    img.data[k] = color;
                }

                // Widening adds lineWidth/2 pixels before and (lineWidth+1)/2 - 1 after: width 3
                // covers -1..+1 and width 4 covers -2..+1.
                if (lineWidth > 1) {                                    // widen the line
                    int t2 = j;
                    for (j = -lineWidth / 2; j < 0; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < w)
                            img.data[w * i + k] = color;
                    }
                    for (j = 1; j < (lineWidth + 1) / 2; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < w)
                            img.data[w * i + k] = color;
                    }
                }
            }
        }
        else {
            int delta = fixScale * (y2 - y) / (x2 - x);
            for (i = x; i <= x2; i++) {
                if (i < 0 || i >= w)
                    continue;
                if (lineType > 1) {
                    if (lineType == 2)                    // dash
                    {
                        if (((i - x) % 10) >= 8)
                            continue;
                    }
                    else if (lineType == 3)                // dot
                    {
                        if (((i - x) % 4) >= 2)
                            continue;
                    }
                    else if (lineType == 4)                // dash-dot
                    {
                        if ((((i - x) % 27) >= 16 && ((i - x) % 27) <= 18) ||
                            (((i - x) % 27) >= 22 && ((i - x) % 27) <= 24))
                            continue;
                    }
                    else if (lineType == 5)                // dash-dot-dot
                    {
                        if ((((i - x) % 33) >= 16 && ((i - x) % 33) <= 18) ||
                            (((i - x) % 33) >= 22 && ((i - x) % 33) <= 24) ||
                            (((i - x) % 33) >= 28 && ((i - x) % 33) <= 30))
                            continue;
                    }
                }
                int j = delta * (i - x) + (fixScale / 2);
                j /= fixScale;
                j += y;
                int k;
                if (j >= 0 && j < h) {
                    k = w * j + i;
                    img.data[k] = color;
                }

                if (lineWidth > 1) {                                    // widen the line
                    int t2 = j;
                    for (j = -lineWidth / 2; j < 0; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < h)
                            img.data[w * k + i] = color;
                    }
                    for (j = 1; j < (lineWidth + 1) / 2; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < h)
                            img.data[w * k + i] = color;
                    }
                }
            }
        }
    }

    /**
     * Fills the whole image with the chart background. Type 0 clears to zero, type 1 is solid
     * BkColor1, and other types blend BkColor1 into BkColor2 in 1/65536 steps.
     */
    void DrawBkImg(TImg Img)
    {
        int Width, Height;
        int BkR1, BkG1, BkB1, BkR2, BkG2, BkB2;
        int X, Y, Color, R1, G1, B1;
        int DataIdx = 0;

        Width = Img.width;
        Height = Img.height;
        BkB1 = ChartData.BkColor1 & 255;
        BkG1 = (ChartData.BkColor1 >> 8) & 255;
        BkR1 = (ChartData.BkColor1 >> 16) & 255;
        BkB2 = ChartData.BkColor2 & 255;
        BkG2 = (ChartData.BkColor2 >> 8) & 255;
        BkR2 = (ChartData.BkColor2 >> 16) & 255;
        // Blend direction: 2 goes top to bottom, 3 left to right, 4 diagonally from the top-left,
        // and any other type diagonally from the top-right. With type 2, Height 100 and row 25, a
        // quarter of BkColor2 is used.
        if (ChartData.BkType != 0)
        {
            if (ChartData.BkType == 1)
            {
                Color = 0xFF000000 | ChartData.BkColor1;
                for (Y=0;Y<Height;Y++)
                    for (X=0;X<Width;X++)
                        Img.data[DataIdx++] = Color;
            }
            else
                for (Y=0;Y<Height;Y++)
                    for (X=0;X<Width;X++)
                    {
                        int Rate1, Rate2;

                        if (ChartData.BkType == 2)
                        { Rate1 = 65536*Y/Height; Rate2 = 65536 - Rate1; }
                        else if (ChartData.BkType == 3)
                        { Rate1 = 65536*X/Width; Rate2 = 65536 - Rate1; }
                        else if (ChartData.BkType == 4)
                        { Rate1 = 32768*X/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        else
                        { Rate1 = 32768*(Width - X - 1)/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        // R1 carries the blue channel and B1 the red. The packing below puts each
                        // back in its own byte, so the result has the usual 0xAARRGGBB layout.
                        R1 = (Rate2*BkB1 + Rate1*BkB2)/65536;
                        G1 = (Rate2*BkG1 + Rate1*BkG2)/65536;
                        B1 = (Rate2*BkR1 + Rate1*BkR2)/65536;
                        Color = R1 | (G1<<8) | (B1<<16);
                        Img.data[DataIdx++] = Color | 0xFF000000;
                    }
        }
        else
            Img.fillColor(0);
    }

    /**
     * Fills a display's rectangle with its back-wall colour or gradient, using the same types as
     * DrawBkImg. Type 0 leaves the pixels as they are.
     */
    void DrawBackWall(TImg Img,TChartDisp ChartDisp,Rectangle Rect1) 
    {
        int ImgWidth,DataIdx,Width,Height;
        int BkR1, BkG1, BkB1, BkR2, BkG2, BkB2;
        int X, Y, Color, R1, G1, B1;

        ImgWidth = Img.width;
        // Rect1 is turned into image-local coordinates in place, so the caller's rectangle object
        // is changed.
        Rect1.x -= Img.imgRect.x;
        Rect1.y -= Img.imgRect.y;
        Width = Rect1.width; Height = Rect1.height;
        BkB1 = ChartDisp.BkWallColor1 & 255;
        BkG1 = (ChartDisp.BkWallColor1 >> 8) & 255;
        BkR1 = (ChartDisp.BkWallColor1 >> 16) & 255;
        BkB2 = ChartDisp.BkWallColor2 & 255;
        BkG2 = (ChartDisp.BkWallColor2 >> 8) & 255;
        BkR2 = (ChartDisp.BkWallColor2 >> 16) & 255;
        // Gradients are measured inside the rectangle, not the whole image.
        if (ChartDisp.BkWallType != 0)
        {
            if (ChartDisp.BkWallType == 1)
            {
                Color = 0xFF000000 | ChartDisp.BkWallColor1;
                for (Y=0;Y<Rect1.height;Y++)
                {
                    DataIdx = ImgWidth*(Y + Rect1.y) + Rect1.x;
                    for (X=0;X<Rect1.width;X++)
                        Img.data[DataIdx++] = Color;
                }
            }
            else
                for (Y=0;Y<Rect1.height;Y++)
                {
                    DataIdx = ImgWidth*(Y + Rect1.y) + Rect1.x;
                    for (X=0;X<Rect1.width;X++)
                    {
                        int Rate1, Rate2;

                        if (ChartDisp.BkWallType == 2)
                        { Rate1 = 65536*Y/Height; Rate2 = 65536 - Rate1; }
                        else if (ChartDisp.BkWallType == 3)
                        { Rate1 = 65536*X/Width; Rate2 = 65536 - Rate1; }
                        else if (ChartDisp.BkWallType == 4)
                        { Rate1 = 32768*X/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        else
                        { Rate1 = 32768*(Width - X - 1)/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        R1 = (Rate2*BkB1 + Rate1*BkB2)/65536;
                        G1 = (Rate2*BkG1 + Rate1*BkG2)/65536;
                        B1 = (Rate2*BkR1 + Rate1*BkR2)/65536;
                        Color = R1 | (G1<<8) | (B1<<16);
                        Img.data[DataIdx++] = Color | 0xFF000000;
                    }
                }
        }
    }

    /**
     * Draws a child object fitted to Rect (image-local) by building a scale-and-shift transform
     * for GetObjImg2. Sideways, the transform also turns the object a quarter turn, so width
     * follows the object's height.
     */
    void DrawToImg3(TObj Obj,TImg Img,Rectangle Rect,double PageNo, boolean EvenF) 
    {
        int Width, Height,ObjWidth, ObjHeight;
        double px, py;
        // transform coefficients handed to GetObjImg2
        double[] pd = new double[12];

       Width = Rect.width; Height = Rect.height;
       if ((Height==0) || (Width==0)) 
           return;

       // With EvenF, odd sizes are rounded up to even so the centre falls on a whole pixel.
       if (EvenF) {
           if ((Width & 1) != 0) Width ++;
           if ((Height & 1) != 0) Height ++;
       }
       // The centre is taken back to object coordinates by adding the image origin.
       px = Rect.x + (Width/2) + Img.imgRect.x; 
       py = Rect.y + (Height/2) + Img.imgRect.y;
       ObjWidth = Obj.Width; ObjHeight = Obj.Height;
       double ZX, ZY;
       // Scale factors fit the object to the rectangle. Sideways they pair the rectangle's width
       // with the object's height.
       if (!HorzDispF) {
           ZX = (double) Width / ObjWidth;
           ZY = (double) Height / ObjHeight;
       }
       else {
           ZX = (double) Width / ObjHeight;
           ZY = (double) Height / ObjWidth;
       }

       // Only the first six of the twelve coefficients are set, and the rest stay 0.
       if (!HorzDispF) {
           pd[0] = ZX; pd[1] = 0; pd[2] = -px;
           pd[3] = 0; pd[4] = ZY; pd[5] = -py;
       }
       else {
           pd[0] = 0; pd[1] = ZX; pd[2] = -px;
           pd[3] = -ZY; pd[4] = 0; pd[5] = -py;
       }

       Obj.GetObjImg2(Obj,Img,pd,PageNo);
    }

    /**
     * Blends from ColorS to ColorE in HSB by Idx/(Count-1) in 1/4096 steps. With Count 5 and Idx 2
     * the result is halfway.
     */
    int GetColorOfIdx(int ColorS,int ColorE,int Idx,int Count) 
    {
        int H1, S1, B1, H2, S2, B2, Rate1, Rate2;

        // Index 0 returns the start colour directly, without the HSB round trip.
        if (Idx == 0) return (0xFF000000 | ColorS);
        ColorS = Misc.ConvToHSB(ColorS,0);
        H1 = ColorS/65536;
        S1 = (ColorS & 0xFF00)/256;
        B1 = ColorS & 0xFF;
        ColorE = Misc.ConvToHSB(ColorE,0);
        H2 = ColorE/65536;
        S2 = (ColorE & 0xFF00)/256;
        B2 = ColorE & 0xFF;
        // A single colour, Count 1, always keeps the start colour.
        if (Count > 1) {
            Rate2 = 4096*Idx/(Count-1);
        }
        else {
            Rate2 = 0;
        }
        Rate1 = 4096 - Rate2;
        H1 = (Rate1*H1+Rate2*H2)/4096;
        S1 = (Rate1*S1+Rate2*S2)/4096;
        B1 = (Rate1*B1+Rate2*B2)/4096;
        // The HSB value is packed as H*65536 + S*256 + B, matching how the inputs are unpacked
        // above.
        ColorS = Misc.ConvFromHSB(65536*H1+256*S1+B1) | 0xFF000000;
        
        return ColorS;
    }

    /**
     * Chooses a point's line colour from the colour flags. Both flags number points across all
     * columns (3 columns of 4 rows: column 1, point 2 is index 6 of 12). 1F alone numbers points
     * within a series, 2F alone numbers columns, and none uses the start colour.
     */
    int GetLineColor(TChartDisp Disp,int ColorNo,int PointNo) 
    {
        int Idx, Count;

        Idx = 0; Count = 1;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = ColorNo*(RowE-RowS+1)+PointNo; 
                Count = (RowE-RowS+1)*(ColE-ColS+1);
            }
            else {
                Idx = PointNo; Count = RowE-RowS+1;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = ColorNo; Count = ColE-ColS+1;
            }
        }
        return GetColorOfIdx(Disp.LineColorS,Disp.LineColorE,Idx,Count);
    }

    /**
     * Same indexing as GetLineColor, applied to the marker and fill colour range.
     */
    int GetImgColor(TChartDisp Disp,int ColorNo,int PointNo)
    {
        int Idx, Count;

        Idx = 0; Count = 1;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = ColorNo*(RowE-RowS+1)+PointNo;
                Count = (RowE-RowS+1)*(ColE-ColS+1);
            }
            else {
                Idx = PointNo; Count = RowE-RowS+1;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = ColorNo; Count = ColE - ColS + 1;
            }
        }
        return GetColorOfIdx(Disp.ImgColorS,Disp.ImgColorE,Idx,Count);
    }

    /**
     * Picks the child page for a point: the object's current page advanced by the same index as
     * the colours and wrapped by the page count. FPageNo 1 with 3 pages and index 4 gives
     * fmod(5,3) = 2.
     */
    double GetImgPageNo(TChartDisp Disp,TObj Obj,int ColorNo,int PointNo)
    {
        int Idx;

        Idx = 0;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = ColorNo*(RowE-RowS+1)+PointNo;
            }
            else {
                Idx = PointNo;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = ColorNo;
            }
        }
        // Index 0 returns the current page without wrapping.
        if (Idx == 0) 
            return Obj.FPageNo;
        return Misc.fmod(Obj.FPageNo + Idx,Obj.PageStrList.length);
    }

    /**
     * Parses a cell as a number. Callers must keep Col and Row inside the table.
     */
    double GetTableData(int Col,int Row)
    {	
        return Misc.atof(DataStr[Col*RowCount+Row]);
    }

    /**
     * Rows past the end read as empty, and column -1 (no name column) labels a row with its own
     * index.
     */
    String GetTableStr(int Col,int Row)
    {	
        if (Row >= RowCount) return "";
        if (Col == -1) return Misc.IntToStr(Row);
        return DataStr[Col*RowCount+Row];
    }

    /**
     * Draws a circle outline of the display's line colour and width with softened edges. The
     * circle is handled as 18 arcs of 20 degrees, and each arc scans only a small box around its
     * chord.
     */
    void DrawCircle(TImg Img,int X,int Y,int Radius,TChartDisp ChartDisp) 
    {
        int Width, Height, X1, Y1, X2, Y2, I, J, R1, G1, B1, Color,Q1, Q2;
        int Q3, Q4, D2;
        int AngleD, AngleD2, DataIdx, Aa1, Aa2,MXB;
        double LineWidth, AngleR;

         // The half width is LineWidth/2 - 0.25, never negative. Width 3 gives 1.25.
         LineWidth = ChartDisp.LineWidth/2.0-0.25;
         if (LineWidth < 0) LineWidth = 0;

         Color = 0xFF000000 | ChartDisp.LineColorS;
         B1 = Color & 0xff;
         G1 = (Color >> 8) & 0xFF;
         R1 = (Color >> 16) & 0xFF;

         // Squared radii bound the solid band (Q2..Q3) and the half-strength fringe (Q1..Q4). With
         // radius 50 and half width 1.25, the solid band is 2376..2626 and the fringe 2328..2678.
         Q1 = (int) ((Radius-LineWidth-0.5)*(Radius-LineWidth-0.5));
         Q2 = (int) ((Radius-LineWidth)*(Radius-LineWidth));
         Q3 = (int) ((Radius+LineWidth)*(Radius+LineWidth));
         Q4 = (int) ((Radius+LineWidth+0.5)*(Radius+LineWidth+0.5));

         Width = Img.width;
         Height = Img.height;

         for (AngleD = 0;AngleD<360;AngleD += 20) 
         {
        	AngleD2 = AngleD + 20;
            AngleR = 2*Math.PI*AngleD/360;
            Aa1 = (int) (X + Radius*Math.cos(AngleR));
            Aa2 = (int) (Y + Radius*Math.sin(AngleR)); 
            AngleR = 2*Math.PI*AngleD2/360;
            X1 = (int) (X + Radius*Math.cos(AngleR));
            Y1 = (int) (Y + Radius*Math.sin(AngleR));
            if (Aa1 > X1) {
                MXB = Aa1; 
                Aa1 = X1; 
                X1 = MXB;
            }
            if (Aa2 > Y1) {
                MXB = Aa2; 
                Aa2 = Y1; 
                Y1 = MXB;
            }
            
            // Each arc's box is its chord's bounds widened by the half width plus 2 and clamped to
            // the image.
            X2 = (int) (X1+(LineWidth+2));
            Y2 = (int) (Y1+(LineWidth+2));
            X1 = (int) (Aa1-(LineWidth+2));
            Y1 = (int) (Aa2-(LineWidth+2));
            
            if (X1 < 0) X1 = 0;
            if (X2 < 0) X2 = 0;
            if (Y1 < 0) Y1 = 0;
            if (Y2 < 0) Y2 = 0;
            if (X1 > Width-1) X1 = Width-1;
            if (X2 > Width-1) X2 = Width-1;
            if (Y1 > Height-1) Y1 = Height-1;
            if (Y2 > Height-1) Y2 = Height-1;
            for (J=Y1;J<=Y2;J++)
                for (I=X1;I<=X2;I++)
                {
                    D2 = (I-X)*(I-X) + (J-Y)*(J-Y);
                    // Boxes overlap at their shared ends, so a pixel is drawn only by the box
                    // whose 20 degrees hold its angle, and an edge pixel is blended once.
                    AngleR = Math.atan2(J-Y, I-X)*180/Math.PI;
                    if (AngleR < 0) AngleR += 360;
                    // A pixel is painted only inside the fringe and only when its angle falls in
                    // this arc's 20 degrees.
                    if ((D2 > Q1) && (D2 < Q4) && (AngleR >= AngleD) && (AngleR < AngleD2)) 
                    {
                        if ((D2 > Q2) && (D2 < Q3)) 
                            Img.data[Width*J + I] = Color;
                            else 
                        {
                            // edge pixels are drawn at half strength
                            DataIdx = Width*J + I;
                    	    D2 = 128;
                    	    Aa2 = 256-D2;
	                        if ((Img.data[DataIdx] & 0xFF000000) == 0) 
                                Img.data[DataIdx++] = (Aa2 << 24) | (R1 << 16) | (G1 << 8) | B1;
    			            else 
                            {
			        	        MXB = Img.data[DataIdx];
	 	                        Img.data[DataIdx++] = 0xFF000000
	 	                                | ((R1*Aa2 + ((MXB >> 16) & 255)*D2)/256 << 16)
	 	                                | ((G1*Aa2 + ((MXB >> 8) & 255)*D2)/256 << 8)
	 	                                | (B1*Aa2 + (MXB & 255)*D2)/256;
	                        }
                        }
                    }
                }
         }
    }

    /**
     * Finds which input-enabled display, if any, lies under (X,Y) in object coordinates. It
     * records that display and its rectangle unless a drag is under way, and answers whether the
     * pointer is over one.
     */
    boolean CheckMouse(int X, int Y) 
    {
        TChartDisp ChartDisp;
        int Width, Height;
	Rectangle Rect1,Rect2;
	Point P;

	// The object being moved by the frame takes no chart input.
	if (Obj == Obj.applet.SimMainF.FloatMoveObj)
        {
                return false;
        }
     	// A move of more than 5 pixels from the anchor, 25 squared, re-anchors and ends typing
     	// into the current cell.
     	if ((X-LastMouseX)*(X-LastMouseX) + (Y-LastMouseY)*(Y-LastMouseY)
        		> 25) 
        {
                LastMouseX = X; LastMouseY = Y;
                LastEditCol = -1; LastEditRow = -1;
        }
	P = new Point();
        P.x = X; P.y = Y;
        Width = Obj.Width; Height = Obj.Height;
        // The plot area is built from the object size with the same margins as GetImg, centred on
        // the object origin.
        Rect1 = new Rectangle(-Width/2,-Height/2,Width,Height);
        Rect1.x += (Width*ChartData.LeftOff+100)/200;
        Rect1.width -= (Width*ChartData.LeftOff+100)/200;
        Rect1.width -= (Width*ChartData.RightOff+100)/200;
        Rect1.y += (Height*ChartData.TopOff+100)/200;
        Rect1.height -= (Height*ChartData.TopOff+100)/200;
        Rect1.height -= (Height*ChartData.BottomOff+100)/200;
        Width = Rect1.width; Height = Rect1.height;               
        // Walked from the last display down, so the display drawn on top wins.
        for (int i = ChartDispList.length - 1; i >= 0; i--)
        {
        	ChartDisp = ChartDispList[i];
            // InputEnableMode 0 makes a display ignore the pointer entirely.
            if (ChartDisp.InputEnableMode == 0) continue;
            Rect2 = new Rectangle(Rect1);
            if (ChartDisp.XDispSPos > 0) 
            {
                Rect2.x += (Width*ChartDisp.XDispSPos+50)/100;
                Rect2.width -= (Width*ChartDisp.XDispSPos+50)/100;
            }
            if (ChartDisp.XDispEPos > 0)
                Rect2.width -= (Width*(100-ChartDisp.XDispEPos)+50)/100;
            if (ChartDisp.YDispSPos > 0) 
            {
                Rect2.y += (Height*ChartDisp.YDispSPos+50)/100;
                Rect2.height -= (Height*ChartDisp.YDispSPos+50)/100;
            }
            if (ChartDisp.YDispEPos > 0)
                Rect2.height -= (Height*(100-ChartDisp.YDispEPos)+50)/100;
            if (Rect2.contains(P)) 
            {
              	// During a drag the recorded display is kept, but the result still reports a hit.
              	if (!MouseEditDownF) 
                { 
                    MouseEditChartDisp = ChartDisp; 
                    MouseEditRect = Rect2; 
                }
                return true;
            }
		}
        MouseEditChartDisp = null;
        return false;
    }


	/************************************************************
	* マウスダウン処理
	************************************************************/
	boolean MouseDown(double x, double y, boolean DragMode) {
		// Picks the cell under (x,y) for the display found by CheckMouse and stores it in
		// DragStartRow and DragStartCol, each -1 when nothing fits. It also copies the scale for
		// later drags and, in DragMode, applies the first drag step at once. It returns false only
		// when no display is under the pointer.
		int i, j, k;
		double xCtr, yCtr;
		int w, h;
		String s;
		double xMax, yMax;
		double minDt, dt, dx, dy;
		double pos, ofs, sum;
		int colEnd = 0;
		int rowEnd = 0;
		int colNum;
		int xLen, yLen;
		int xPos, cpos, rpos;

		MouseEditDownF = false;

		CheckMouse((int) x, (int) y);

		if (MouseEditChartDisp == null) return false;

		// Bit 0x02 of InputEnableMode allows dragging. Without it a click only selects a cell for
		// typing.
		if ((MouseEditChartDisp.InputEnableMode & 0x02) != 0x00) MouseEditDownF = true;
		// The drag origin is the frame's screen mouse position, not the object-space point,
		// because cell-grid drags measure raw pixel movement.
		DragStartPt = new Point(Obj.applet.SimMainF.MouseX, Obj.applet.SimMainF.MouseY);

		// Pointer position relative to the top-left of the display's plot rectangle.
		xCtr = x - MouseEditRect.x;
		yCtr = y - MouseEditRect.y;
		w = MouseEditRect.width;
		h = MouseEditRect.height;
		Obj.applet.SetLockWait();

		// Unlike GetImg, colEnd is exclusive here (stored ColE, with 0 meaning all), and colNum is
		// the number of shown columns.
		i = MouseEditChartDisp.ColS;
		j = MouseEditChartDisp.RowS;
		if (j >= RowCount) j = RowCount - 1;
		k = MouseEditChartDisp.SelectCol - 1;
		colEnd = MouseEditChartDisp.ColE;
		rowEnd = MouseEditChartDisp.RowE - 1;
		if (colEnd == 0 || colEnd > ColCount) colEnd = ColCount;
		if (k >= ColCount) k = ColCount - 1;
		if (rowEnd < 0 || rowEnd >= RowCount) rowEnd = RowCount - 1;
		if (rowEnd < j) rowEnd = j;
		colNum = colEnd - MouseEditChartDisp.ColS;

		cpos = -1;
		rpos = -1;
		DragStartRow = -1;
		DragStartCol = -1;
		DragStartData = 0.0;
		MouseEditRowIdxTbl = null;

		// The row table repeats GetImg's filter, so hit positions match the drawn rows.
		MouseEditRowIdxCount = rowEnd - j + 1;
		MouseEditRowIdxTbl = new int[MouseEditRowIdxCount];
		if (k >= 0) {
			// 選択項目の値が正の行だけを対象にする
			MouseEditRowIdxCount = 0;
			for (int l = j; l <= rowEnd; l++) {
				if (Misc.atof(DataStr[k * RowCount + l]) > 0.0) {
					MouseEditRowIdxTbl[MouseEditRowIdxCount++] = l;
				}
			}
		} else {
			for (int l = j; l <= rowEnd; l++) {
				MouseEditRowIdxTbl[l - j] = l;
			}
		}

		int max = MouseEditRowIdxCount;

		if (MouseEditChartDisp.DispType == 0) {
			TObj obj = null;
			if (MouseEditChartDisp.ImgType >= 2) {
			if (Obj.ChildObjList != null) {
			for (k = 0; k < Obj.ChildObjList.length; k++) {
				obj = Obj.ChildObjList[k];
				if (obj.objName.equals(MouseEditChartDisp.ImgName)) { break; }
				obj = null;
			}}}

			// Cell grid: walk the cumulative column weights scaled to the width. Widths 1,1,2 over
			// 400 pixels put boundaries at 0, 100, 200 and 400, so x 250 hits the third column. A
			// point inside the name column leaves the column -1.
			if (obj == null) {
				xLen = 0;
				if (MouseEditChartDisp.ColName > 0) xLen += ColWidths[MouseEditChartDisp.ColName - 1];
				for (i = MouseEditChartDisp.ColS; i < colEnd; i++) xLen += ColWidths[i];

				xPos = 0;
				if (MouseEditChartDisp.ColName > 0) xPos += ColWidths[MouseEditChartDisp.ColName - 1];

				for (i = MouseEditChartDisp.ColS; i < colEnd; i++) {
					if (MouseEditChartDisp.HorzDispF == false) {
						if (xCtr < xPos * w / xLen) { break; }
						xPos += ColWidths[i];
						if (xCtr < xPos * w / xLen) { cpos = i; break; }
					} else {
						if (yCtr < xPos * h / xLen) { break; }
						xPos += ColWidths[i];
						if (yCtr < xPos * h / xLen) { cpos = i; break; }
					}
				}

				xLen = 0;
				for (i = 0; i < MouseEditRowIdxCount; i++) xLen += RowHeights[MouseEditRowIdxTbl[i]];

				xPos = 0;

				for (i = 0; i < MouseEditRowIdxCount; i++) {
					if (MouseEditChartDisp.HorzDispF == false) {
						if (yCtr < xPos * h / xLen) { break; }
						xPos += RowHeights[MouseEditRowIdxTbl[i]];
						if (yCtr < xPos * h / xLen) { rpos = MouseEditRowIdxTbl[i]; break; }
					} else {
						if (xCtr < xPos * w / xLen) { break; }
						xPos += RowHeights[MouseEditRowIdxTbl[i]];
						if (xCtr < xPos * w / xLen) { rpos = MouseEditRowIdxTbl[i]; break; }
					}
				}

			} else {
				// Child-object grid: cells have the child's fixed size, so the column and row are
				// plain divisions, clamped into range.
				if (MouseEditChartDisp.HorzDispF == false) {
					cpos = (int) (xCtr / obj.Width) + MouseEditChartDisp.ColS;
					if (cpos < 0) cpos = 0;
					if (cpos >= ColCount) cpos = ColCount - 1;
					k = (int) (yCtr / obj.Height);
					if (k < 0) k = 0;
					if (k >= MouseEditRowIdxCount) k = MouseEditRowIdxCount - 1;
					rpos = MouseEditRowIdxTbl[k];
				} else {
					cpos = (int) (yCtr / obj.Height) + MouseEditChartDisp.ColS;
					if (cpos < 0) cpos = 0;
					if (cpos >= ColCount) cpos = ColCount - 1;
					k = (int) (xCtr / obj.Width);
					if (k < 0) k = 0;
					if (k >= MouseEditRowIdxCount) k = MouseEditRowIdxCount - 1;
					rpos = MouseEditRowIdxTbl[k];
				}
			}
		} else if (MouseEditChartDisp.DispType <= 3) {
			// Line, area and bar displays rebuild the scale for this rectangle and copy it, so
			// MouseDrag maps positions with the same scale.
			Obj.applet.SetLockWait();
			CalcScale(ChartData, MouseEditChartDisp, w, h);
			DragStartMinX = MinX;
			DragStartMaxX = MaxX;
			DragStartMinY = MinY;
			DragStartMaxY = MaxY;
			Obj.applet.ResetLockWait();

			// Row slot: with an inner scale, slots are centred at (k+0.5)*w/max; otherwise points
			// are w/(max-1) apart. With w 300, 4 rows and x 140, 140*3/300 + 0.5 = 1.9 gives row
			// 1, and ofs = 40 is the offset from that row.
			if (MouseEditChartDisp.HorzDispF == false) {
				if (MouseEditChartDisp.XInnerScaleF == true) {
					pos = xCtr - 0.5 * w / max;
					xPos = (int) Math.floor(pos * max / (double)w + 0.5);
					ofs = pos - (double)(xPos * w) / max;
				} else {
					xPos = (int) Math.floor(xCtr * (max - 1) / (double)w + 0.5);
					ofs = xCtr - (double)(xPos * w) / (max - 1);
				}

				// Unstacked bars choose the column from the offset inside the bar group. ImgSize
				// 30, 3 columns and ofs 8 give 3*23/30 = 2.3, so column 2.
				if (MouseEditChartDisp.StackF == false && MouseEditChartDisp.DispType == 3) {
					cpos = (int)(colNum * (ofs + MouseEditChartDisp.ImgSize / 2.0)/MouseEditChartDisp.ImgSize);
				} else {
					// Otherwise the pointer is turned into a value, dt, and the column whose value
					// (or running stack total) is nearest to it is picked.
					minDt = 1.0E100; 
					if (MouseEditChartDisp.YInnerScaleF == true) {
						dt = (MinY - MaxY) * (yCtr - h / 10.0) /(h * 0.8) + MaxY;
					} else {
						dt = (MinY - MaxY) * yCtr / (double)h + MaxY;
					}

					sum = 0.0;
					cpos = 0;
					for (i = MouseEditChartDisp.ColS; i < colEnd; i++) {
						s = DataStr[i * RowCount + MouseEditRowIdxTbl[xPos]];
						if (MouseEditChartDisp.StackF == false) {
							sum = Misc.atof(s);
						} else {
							sum += Misc.atof(s);
						}

						if (Math.abs(dt - sum) < minDt) {
							minDt = Math.abs(dt - sum);
							cpos = i - MouseEditChartDisp.ColS;
						}
					}
				}
			} else {
				if (MouseEditChartDisp.YInnerScaleF == true) {
					pos = yCtr - 0.5 * h / max;
					xPos = (int) Math.floor(pos * max / (double)h + 0.5);
					ofs = pos - (double)(xPos * h) / max;
				} else {
					xPos = (int) Math.floor(yCtr * (max - 1) / (double)h + 0.5);
					ofs = yCtr - (double)(xPos * h) / (max - 1);
				}

				if (MouseEditChartDisp.StackF == false && MouseEditChartDisp.DispType == 3) {
					cpos = (int)(colNum * (ofs + MouseEditChartDisp.ImgSize / 2.0)/MouseEditChartDisp.ImgSize);
				} else {
					minDt = 1.0E100; 
					if (MouseEditChartDisp.XInnerScaleF == true) {
						dt = (MaxY - MinY) * (xCtr - w / 10.0) /(w * 0.8) + MinY;
					} else {
						dt = (MaxY - MinY) * xCtr / (double)w + MinY;
					}

					sum = 0.0;
					cpos = 0;
					for (i = MouseEditChartDisp.ColS; i < colEnd; i++) {
						s = DataStr[i * RowCount + MouseEditRowIdxTbl[xPos]];
						if (MouseEditChartDisp.StackF == false) {
							sum = Misc.atof(s);
						} else {
							sum += Misc.atof(s);
						}

						if (Math.abs(dt - sum) < minDt) {
							minDt = Math.abs(dt - sum);
							cpos = i - MouseEditChartDisp.ColS;
						}
					}
				}
			}
			// Results are clamped into the shown rows and columns, and the column is turned back
			// into a table index.
			if (xPos < 0) xPos = 0;
			if (xPos >= MouseEditRowIdxCount) xPos = MouseEditRowIdxCount - 1;
			rpos = MouseEditRowIdxTbl[xPos];

			if (cpos < 0) cpos = 0;
			if (cpos >= colNum) cpos = colNum - 1;
			cpos += MouseEditChartDisp.ColS;

		} else if (MouseEditChartDisp.DispType == 4) {
			double xMax2 = 0;
			double xMax3 = 0;

			// Ring: radii as in DrawFmt4. The ring is found from the distance to the centre,
			// counted from outside, so with radii 100 and 40 and 3 columns, distance 90 picks
			// ColS.
			if (w < h) {
				i = w / 2;
			} else {
				i = h / 2;
			}
			i -= MouseEditChartDisp.LineWidth / 2 + 2;
			j = i * MouseEditChartDisp.YDispAxisPos / 100;
			if (j >= i) j = i - 1;

			xCtr -= w / 2;
			yCtr -= h / 2;
			if (Math.abs(xCtr) < 1 && Math.abs(yCtr) < 1) { Obj.applet.ResetLockWait(); return true; }
			// 真上を 0 とした時計回りの角度(0～2π)
			double ang = Math.atan2(xCtr, -yCtr) + Math.PI * 4;
			ang = Misc.fmod(ang, Math.PI * 2);
			// The pointer's depth into the band area is scaled to a column number and clamped.
			xLen = (int) (colNum * (i - Math.sqrt(xCtr * xCtr + yCtr * yCtr)) / (i - j));
			if (xLen < 0) xLen = 0;
			if (xLen >= colNum) xLen = colNum - 1;
			cpos = xLen + MouseEditChartDisp.ColS;

			sum = 0.0;
			for (i = 0; i < MouseEditRowIdxCount; i++) {
				sum += Misc.atof(DataStr[cpos * RowCount + MouseEditRowIdxTbl[i]]);
			}

			// The row is the first whose cumulative share of the column total passes the pointer's
			// angle.
			xMax = 0.0;
			for (i = 0; i < MouseEditRowIdxCount; i++) {
				rpos = MouseEditRowIdxTbl[i];
				xMax += Misc.atof(DataStr[cpos * RowCount + rpos]);
				if (Math.PI * 2 * xMax / sum > ang) break;
			}

			// The angle is turned into data units, and the row's start and end boundaries are
			// compared. Being nearer the start selects mode 1, which moves the boundary before the
			// row.
			ang = ang * sum / (Math.PI * 2);
			DragUseDataMode = 0;
			xMax = 0.0;

			for (i = 0; i < MouseEditRowIdxCount; i++) {
				if (MouseEditRowIdxTbl[i] == rpos) xMax2 = xMax;
				xMax += Misc.atof(DataStr[cpos * RowCount + MouseEditRowIdxTbl[i]]);
				if (MouseEditRowIdxTbl[i] == rpos) xMax3 = xMax;
			}
			if (Math.abs(ang - xMax2) < Math.abs(ang - xMax3)) DragUseDataMode = 1;
		} else if (MouseEditChartDisp.DispType == 5) {
			// Scatter: the nearest row in data units, squared distance over the X and Y columns,
			// is picked, and its X column becomes the edited cell.
			Obj.applet.SetLockWait();

			CalcScale2(ChartData, MouseEditChartDisp, w, h);
			DragStartMinX = MinX;
			DragStartMaxX = MaxX;
			DragStartMinY = MinY;
			DragStartMaxY = MaxY;
			Obj.applet.ResetLockWait();

			if (MouseEditChartDisp.XInnerScaleF == true) {
				xMax = (MaxX - MinX) * (xCtr - w / 10.0) /(w * 0.8) + MinX;
			} else {
				xMax = (MaxX - MinX) * xCtr / (double)w + MinX;
			}

			if (MouseEditChartDisp.YInnerScaleF == true) {
				yMax = (MinY - MaxY) * (yCtr - h / 10.0) /(h * 0.8) + MaxY;
			} else {
				yMax = (MinY - MaxY) * yCtr / (double)h + MaxY;
			}

			dt = 1.0E100;

			xLen = MouseEditChartDisp.ColS;
			yLen = MouseEditChartDisp.ColS + 1;

			// This needs the column after ColS to exist. Otherwise nothing is picked.
			if (yLen < ColCount) {
				for (k = 0; k < MouseEditRowIdxCount; k++) {
					dx = xMax - Misc.atof(DataStr[xLen * RowCount + MouseEditRowIdxTbl[k]]);
					dy = yMax - Misc.atof(DataStr[yLen * RowCount + MouseEditRowIdxTbl[k]]);
					if (dx * dx + dy * dy < dt) {
						dt = (dx * dx + dy * dy);
						rpos = MouseEditRowIdxTbl[k];
						cpos = xLen;
					}
				}
			}
		}

		Obj.applet.ResetLockWait();

		// The pick is stored even when -1, so later key and drag handlers can tell nothing was
		// hit.
		DragStartRow = rpos;
		DragStartCol = cpos;
		// A drag-mode press records the cell's current value as the drag start and applies the
		// first step at the press position.
		if (rpos != -1 && cpos != -1 && DragMode == true) {
			DragStartData = Misc.atof(DataStr[cpos * RowCount + rpos]);
			MouseDrag(x, y);
		}

		return true;
	}

	/************************************************************
	* キー入力処理
	************************************************************/
	boolean KeyDown(double MouseX, double MouseY, int vc) {
		// Keyboard editing of the picked cell. It returns true when a key reached a cell and false
		// when there is no cell or Enter was pressed.
		String s;

		Obj.applet.SetLockWait();
		// With no cell being typed into, the pointer position picks one through MouseDown. The
		// drag flag is then cleared so the pick does not start a drag.
		if (LastEditRow == -1 || LastEditCol == -1) {
			MouseDown(MouseX, MouseY, false);
			MouseEditDownF = false;
		}

		if (DragStartRow != -1 && DragStartCol != -1) {
			// Enter moves down a row, wrapping to the top of the next column and then back to
			// column 0, and leaves the cell text alone.
			if (vc == KeyEvent.VK_ENTER) {
				DragStartRow++;
				if (DragStartRow >= RowCount) {
					DragStartRow = 0;
					DragStartCol++;
					if (DragStartCol >= ColCount) DragStartCol = 0;
				}
				Obj.applet.ResetLockWait();
				return false;
			}

			// The first key in a new cell starts from an empty string, so typing replaces the old
			// contents and KeyPress then appends characters.
			s = DataStr[DragStartCol * RowCount + DragStartRow];
			if (LastEditRow != DragStartRow || LastEditCol != DragStartCol) {
				s = "";
			}
			LastEditRow = DragStartRow;
			LastEditCol = DragStartCol;

			// Only Delete and Backspace change the text here, removing the last character. Other
			// keys leave it as it is.
			switch (vc) {
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				if (s.length() > 0) s = s.substring(0, s.length() - 1);
				break;
		
			default:
				break;
			}

			if (DataStr[DragStartCol * RowCount + DragStartRow] != s) {
				DataStr[DragStartCol * RowCount + DragStartRow] = s;
				Obj.applet.ResetLockWait();
				// The bound value reruns only after the lock is released.
				ValData.Exec();
			} else {
				Obj.applet.ResetLockWait();
			}
			return true;
		}

		LastEditCol = -1;
		LastEditRow = -1;
		Obj.applet.ResetLockWait();
		return false;
	}	

	/************************************************************
	* キートランスレーション処理
	************************************************************/
	void KeyPress(double MouseX, double MouseY, char c) {
		// Appends a typed character to the cell KeyDown is editing and reruns the bound value.
		String s;

		// No cell is being typed into until KeyDown has set one.
		if (LastEditRow == -1 || LastEditCol == -1) return;

		if (DragStartRow != -1 && DragStartCol != -1) {
			// Control characters and DEL are dropped here; Enter, Backspace and Delete come through KeyDown.
			if (c < ' ' || c == 0x7F) return;

			Obj.applet.SetLockWait();
			// Characters are appended to the current text, since KeyDown has already cleared a
			// newly entered cell.
			s = DataStr[DragStartCol * RowCount + DragStartRow];
			s += c;
			if (DataStr[DragStartCol * RowCount + DragStartRow] != s) {
				DataStr[DragStartCol * RowCount + DragStartRow] = s;
				Obj.applet.ResetLockWait();
				ValData.Exec();
			} else {
				Obj.applet.ResetLockWait();
			}
			return;
		}

		LastEditCol = -1;
		LastEditRow = -1;
		return;
	}	

	/************************************************************
	* マウスアップ処理
	************************************************************/
	boolean MouseUp(double MouseX, double MouseY) {

		// Releasing during a drag applies a final step at the release point. The result says
		// whether a display was under the pointer.
		if (MouseEditDownF) { MouseDrag(MouseX, MouseY); }
		MouseEditDownF = false;

		if (MouseEditChartDisp == null) { return false; }
		return true;
	}

	/**
	 * Applies a drag at (mx,my) to the cell picked by MouseDown, each display type editing
	 * differently. It returns false only when no drag is under way and true once one is, even if
	 * nothing changed.
	 */
	boolean MouseDrag(double mx,double my){
		if(!MouseEditDownF)return false;
		if(DragStartRow==-1 || DragStartCol==-1)return true;
		Obj.applet.SetLockWait();
		// These locals shadow the fields. The end column is not used, and the end row limits the
		// ring search.
		int ColE=MouseEditChartDisp.ColE;
		if(ColE==0)ColE=ColCount;
		int RowE=MouseEditChartDisp.RowE-1;
		if(RowE<0 || RowE>=RowCount)RowE=RowCount-1;
		if(RowE<RowS)RowE=RowS;
		// Positions become relative to the display rectangle. Chart displays clamp them into it,
		// while the cell grid uses raw screen movement instead.
		mx-=MouseEditRect.x;
		my-=MouseEditRect.y;
		int sx=MouseEditRect.width;
		int sy=MouseEditRect.height;
		if(MouseEditChartDisp.DispType!=0){
			if(mx<0)mx=0;
			if(mx>sx)mx=sx;
			if(my<0)my=0;
			if(my>sy)my=sy;
		}
		// Cell grid: the value changes with vertical mouse movement, and only cells that start
		// like a number (digit, sign or point) are edited.
		if(MouseEditChartDisp.DispType==0){
			String StrValue=DataStr[DragStartCol*RowCount+DragStartRow];
			StrValue=StrValue.trim();
			if(StrValue.length()==0){
				Obj.applet.ResetLockWait();
				return true;
			}
			char ch=StrValue.charAt(0);
			if((ch!='.') && (ch!='-') && (ch!='+') && (ch<'0' || ch>'9')){
				Obj.applet.ResetLockWait();
				return true;
			}
			boolean Min_F=false,Max_F=false;
			double Min=0,Max=0,Inc=-1;
			if(MouseEditChartDisp.YMinScale.length()!=0){
				Min=Misc.atof(MouseEditChartDisp.YMinScale); Min_F=true;
			}
			if(MouseEditChartDisp.YMaxScale.length()!=0){
				Max=Misc.atof(MouseEditChartDisp.YMaxScale);
				Max_F=true;
			}
			// The step per pixel is minus YIncScale, or -1, so moving up increases the value.
			if(MouseEditChartDisp.YIncScale.length()!=0){
				Inc=-Misc.atof(MouseEditChartDisp.YIncScale);
				if(Inc==0)Inc=-1;
			}
			// For example, starting at 10 and moving up 5 pixels with the default step gives 10 +
			// (-5)(-1) = 15.
			double v=DragStartData+(Obj.applet.SimMainF.MouseY-DragStartPt.y)*Inc;
			// Hitting a limit clamps the value and restarts the drag from here, so reversing
			// direction responds at once.
			if(Min_F)if(v<Min){ v=Min; DragStartPt.x=Obj.applet.SimMainF.MouseX; DragStartPt.y=Obj.applet.SimMainF.MouseY; DragStartData=v; }
			if(Max_F)if(v>Max){ v=Max; DragStartPt.x=Obj.applet.SimMainF.MouseX; DragStartPt.y=Obj.applet.SimMainF.MouseY; DragStartData=v; }
			String StrV=Misc.FloatToStr(v);
			if(!DataStr[DragStartCol*RowCount+DragStartRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+DragStartRow]=StrV;
			}else{
				Obj.applet.ResetLockWait();
				return true;
			}
			Obj.applet.ResetLockWait();
			ValData.Exec();
			return true;
		}
		// Line, area and bar: the row under the pointer is found as in MouseDown, and the
		// pointer's value is computed with the copied scale.
		if(MouseEditChartDisp.DispType<=3){
		// 棒グラフ
			boolean EditF=false;
			double v;
			double dx=mx;
			double dy=my;
			int rc=MouseEditRowIdxCount;
			int idx;
			if(!MouseEditChartDisp.HorzDispF){
				if(MouseEditChartDisp.XInnerScaleF){
					idx=(int)Math.floor((dx-0.5*sx/rc)*rc/sx+0.5);
				}else{
					idx=(int)Math.floor(dx*(rc-1)/sx+0.5);
				}
			}else{
				if(MouseEditChartDisp.YInnerScaleF){
					idx=(int)Math.floor((dy-0.5*sy/rc)*rc/sy+0.5);
				}else{
					idx=(int)Math.floor(dy*(rc-1)/sy+0.5);
				}
			}
			if(idx<0)idx=0;
			if(idx>=MouseEditRowIdxCount)idx=MouseEditRowIdxCount-1;
			int idx1=MouseEditRowIdxTbl[idx];
			if(!MouseEditChartDisp.HorzDispF){
				if(MouseEditChartDisp.YInnerScaleF){
					v=(DragStartMinY-DragStartMaxY)
						*(my-MouseEditRect.height/10.0)
						/(MouseEditRect.height*0.8)+DragStartMaxY;
				}else{
					v=(DragStartMinY-DragStartMaxY)*my
						/MouseEditRect.height+DragStartMaxY;
				}
			}else{
				if(MouseEditChartDisp.XInnerScaleF){
					v=(DragStartMaxY-DragStartMinY)
						*(mx-MouseEditRect.width/10.0)
						/(MouseEditRect.width*0.8)+DragStartMinY;
				}else{
					v=(DragStartMaxY-DragStartMinY)*mx
						/MouseEditRect.width+DragStartMinY;
				}
			}
			// When stacked, the columns below are subtracted so the top of this column's stack
			// follows the pointer.
			if(MouseEditChartDisp.StackF){
				for(int i=MouseEditChartDisp.ColS;i<DragStartCol;i++){
					v-=Misc.atof(DataStr[i*RowCount+DragStartRow]);
				}
			}
			String StrV=Misc.FloatToStr(v);
			// Every row passed since the last step gets the value. Dragging from row 2 to row 5
			// sets rows 3, 4 and 5, and the current row is then tracked for the next step.
			if(DragStartRow<idx1){
				for(int i=DragStartRow+1;i<=idx1;i++){
					if(!DataStr[DragStartCol*RowCount+i].equals(StrV)){
						DataStr[DragStartCol*RowCount+i]=StrV; EditF=true;
					}
				}
			}else if(DragStartRow>idx1){
				for(int i=DragStartRow-1;i>=idx1;i--){
					if(!DataStr[DragStartCol*RowCount+i].equals(StrV)){
						DataStr[DragStartCol*RowCount+i]=StrV; EditF=true;
					}
				}
			}else{
				if(!DataStr[DragStartCol*RowCount+DragStartRow].equals(StrV)){
					DataStr[DragStartCol*RowCount+DragStartRow]=StrV; EditF=true;
				}
			}
			DragStartRow=idx1;
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
			return true;
		}
		// Ring: moving a segment boundary shifts value between the two rows on either side, so the
		// column total stays the same.
		if(MouseEditChartDisp.DispType==4){
		// 円グラフ
			double V=0,Min=0,Max=0;
			double dx,dy;
			int PrevRow,NextRow;
			double v1,t;
			double v3;
			dx=mx-sx/2;
			dy=my-sy/2;
			if(Math.abs(dx)<1 && Math.abs(dy)<1){
				Obj.applet.ResetLockWait();
				return true;
			}
			// Clockwise angle from the top, as in MouseDown, turned into data units below.
			double rad=Misc.fmod(Math.PI*4+Math.atan2(dx,-dy),Math.PI*2);
			// v3 and v1 are the cumulative totals at the start and end of the dragged row.
			double sum=0; v1=0; v3=0;
			for(int i=0;i<MouseEditRowIdxCount;i++){
				if(MouseEditRowIdxTbl[i]==DragStartRow)v3=sum;
				sum+=Misc.atof(DataStr[DragStartCol*RowCount+MouseEditRowIdxTbl[i]]);
				if(MouseEditRowIdxTbl[i]==DragStartRow)v1=sum;
			}
			V=rad*sum/(Math.PI*2);
			// Mode 0 moves the boundary after the row, shared with the next row that passes the
			// filter. Mode 1 moves the boundary before it, shared with the previous passing row.
			PrevRow=DragStartRow;
			for(NextRow=DragStartRow+1;NextRow<=RowE;NextRow++){
				if(SelectCol>=0 && GetTableData(SelectCol,NextRow)<=0)continue;
				break;
			}
			if(DragUseDataMode!=0){
				NextRow=DragStartRow;
				for(PrevRow=DragStartRow-1;PrevRow>=RowS;PrevRow--){
					if(SelectCol>=0 && GetTableData(SelectCol,PrevRow)<=0)continue;
					break;
				}
				V-=v3;
			}else{
				V-=v1;
			}
			// A boundary at the chart's first or last row has no neighbour to trade with, so nothing
			// is edited.
			if(PrevRow<RowS || NextRow>RowE){
				Obj.applet.ResetLockWait();
				return true;
			}
			Min=Misc.atof(DataStr[DragStartCol*RowCount+PrevRow]);
			Max=Misc.atof(DataStr[DragStartCol*RowCount+NextRow]);
			// If either side would go negative, the pair's whole total goes to the larger side.
			// For example, 30 and 20 moved by 25 become 50 and 0.
			if(Min+V<0 || Max-V<0){
				if(Min>=Max){
					t=Min+Max;
					Min=t; Max=0;
				}else{
					t=Min+Max;
					Min=0; Max=t;
				}
			}else{
				Min+=V; Max-=V;
			}
			boolean EditF=false; 
			String StrV=Misc.FloatToStr(Min);
			if(!DataStr[DragStartCol*RowCount+PrevRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+PrevRow]=StrV; EditF=true;
			}
			StrV=Misc.FloatToStr(Max);
			if(!DataStr[DragStartCol*RowCount+NextRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+NextRow]=StrV; EditF=true;
			}
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
			return true;
		}
		// Scatter: the X cell takes the pointer's x value and the next column's cell takes its y
		// value, both through the copied scale.
		if(MouseEditChartDisp.DispType==5){
			double V;
			if(MouseEditChartDisp.XInnerScaleF){
				V=(DragStartMaxX-DragStartMinX)*(mx-MouseEditRect.width/10.0)
						/(MouseEditRect.width*0.8)+DragStartMinX;
			}else{
				V=(DragStartMaxX-DragStartMinX)*mx
						/MouseEditRect.width+DragStartMinX;
			}
			boolean EditF=false;
			String StrV=Misc.FloatToStr(V);
			if(!DataStr[DragStartCol*RowCount+DragStartRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+DragStartRow]=StrV; EditF=true;
			}
			if(MouseEditChartDisp.YInnerScaleF){
				V=(DragStartMinY-DragStartMaxY)
					*(my-MouseEditRect.height/10.0)
					/(MouseEditRect.height*0.8)+DragStartMaxY;
			}else{
				V=(DragStartMinY-DragStartMaxY)*my
					/MouseEditRect.height+DragStartMaxY;
			}
			StrV=Misc.FloatToStr(V);
			if(!StrV.equals(DataStr[(DragStartCol+1)*RowCount+DragStartRow])){
				DataStr[(DragStartCol+1)*RowCount+DragStartRow]=StrV; EditF=true;
			}
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
		}
		return true;
	}

	/**
	 * Sets a setting by name. Names for a single display apply to every display when Idx is
	 * negative and to one display when Idx is in range; other Idx values are ignored but still
	 * return true. Any recognised name requests a redraw, and unknown names return false.
	 */
	boolean SetParam(String Name,int Idx,String Param){
			int intV=Misc.atoi(Param); 
			Misc.atof(Param);
			// Column and row count changes go through ChangeColRowCount, which also clears every
			// cell.
			if(Name.equals("colcount")){
				ChangeColRowCount(intV,RowCount);
			}else if(Name.equals("rowcount")){
				ChangeColRowCount(ColCount,intV);
			}else if(Name.equals("fontsize")){
				ChartData.FontSize=intV;
			}else if(Name.equals("loadfilename")){
				// A new file name re-registers the object with the auto-loader by removing it and
				// then adding it back.
				if(CSVFileName!=Param){
					CSVFileName=Param;
					if(Obj.applet.SimMainF.autoLoadDM!=null){
						Obj.applet.SimMainF.autoLoadDM.DeleteObj(Obj);
						Obj.applet.SimMainF.autoLoadDM.Add(Obj);
					}
				}
			}else if(Name.equals("startcol")){
				// Start indexes are zero-based and clamped to 0..count.
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColS=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColS=intV;
				}
			}else if(Name.equals("endcol")){
				// End and selection columns are stored plus one, as one past the end or one-based,
				// matching GetParam's minus one. endrow 9 is stored as 10, which GetImg reads back
				// as last row 9.
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColE=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColE=intV;
				}
			}else if(Name.equals("namecol")){
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColName=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColName=intV;
				}
			}else if(Name.equals("startrow")){
				if(intV<0)intV=0;
				if(intV>RowCount)intV=RowCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].RowS=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].RowS=intV;
				}
			}else if(Name.equals("endrow")){
				intV++;
				if(intV<0)intV=0;
				if(intV>RowCount)intV=RowCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].RowE=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].RowE=intV;
				}
			}else if(Name.equals("selectcol")){
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].SelectCol=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].SelectCol=intV;
				}
			}else if(Name.equals("xlabel")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XTitle=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XTitle=Param;
				}
			}else if(Name.equals("ylabel")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YTitle=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YTitle=Param;
				}
			}else if(Name.equals("xlabelsize")){
				// The byte cast keeps the low 8 bits, so 200 is stored as -56.
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XTitleSize=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XTitleSize=(byte)intV;
				}
			}else if(Name.equals("ylabelsize")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YTitleSize=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YTitleSize=(byte)intV;
				}
			}else if(Name.equals("xmin")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XMinScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XMinScale=Param;
				}
			}else if(Name.equals("xmax")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XMaxScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XMaxScale=Param;
				}
			}else if(Name.equals("xstep")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XIncScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XIncScale=Param;
				}
			}else if(Name.equals("xformat")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XScaleFmt=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XScaleFmt=Param;
				}
			}else if(Name.equals("xstartpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XDispSPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XDispSPos=(byte)intV;
				}
			}else if(Name.equals("xendpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XDispEPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XDispEPos=(byte)intV;
				}
			}else if(Name.equals("ymin")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YMinScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YMinScale=Param;
				}
			}else if(Name.equals("ymax")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YMaxScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YMaxScale=Param;
				}
			}else if(Name.equals("ystep")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YIncScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YIncScale=Param;
				}
			}else if(Name.equals("yformat")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YScaleFmt=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YScaleFmt=Param;
				}
			}else if(Name.equals("ystartpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YDispSPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YDispSPos=(byte)intV;
				}
			}else if(Name.equals("yendpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YDispEPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YDispEPos=(byte)intV;
				}
			}else return false;
			Obj.objData.UpDateImgReqF=true;
			return true;
		}

	/**
	 * Reads a setting by name for display DispN, clamped into the display list. Blank scale
	 * settings report the values computed from the data. Unknown names return an empty string and
	 * clear GetParamRet.
	 */
	String GetParam(String ParamStr ,int DispN)
	{
		String WorkStr;

		WorkStr = "";
		GetParamRet = true;

		if (DispN < 0)
		{
			DispN = 0;
		}

		if (DispN >= ChartDispList.length )
		{
			DispN = ChartDispList.length - 1;
		}

		if (ParamStr.equals("colcount"))
		{
			WorkStr = Misc.IntToStr( ColCount);
		}
		else if (ParamStr.equals("rowcount"))
		{
			WorkStr = Misc.IntToStr( RowCount);
		}
		else if (ParamStr.equals("fontsize"))
		{
			WorkStr = Misc.IntToStr( ChartData.FontSize);
		}
		else if (ParamStr.equals("loadfilename"))
		{
			WorkStr = CSVFileName ;
		}
		else 	if (ParamStr.equals("startcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColS);
		}
		else 	if (ParamStr.equals("endcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColE - 1);
		}
		else 	if (ParamStr.equals("namecol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColName - 1);
		}
		else if (ParamStr.equals("startrow"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].RowS);
		}
		else if (ParamStr.equals("endrow"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].RowE - 1);
		}
		else 	if (ParamStr.equals("selectcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].SelectCol - 1);
		}
		else if (ParamStr.equals("xlabel"))
		{
			WorkStr = ChartDispList[DispN].XTitle;
		}
		else if (ParamStr.equals("ylabel"))
		{
			WorkStr = ChartDispList[DispN].YTitle;
		}
		else if (ParamStr.equals("xlabelsize"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XTitleSize);
		}
		else if (ParamStr.equals("ylabelsize"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YTitleSize);
		}
		else if (ParamStr.equals("xmin"))
		{
			// A blank bound is computed with the same scale rules drawing uses, under the applet
			// lock.
			WorkStr = ChartDispList[DispN].XMinScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MinX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xmax"))
		{
			WorkStr = ChartDispList[DispN].XMaxScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MaxX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xstep"))
		{
			WorkStr = ChartDispList[DispN].XIncScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( IncX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xformat"))
		{
			WorkStr = ChartDispList[DispN].XScaleFmt;
		}
		else if (ParamStr.equals("xstartpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XDispSPos);
		}
		else if (ParamStr.equals("xendpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XDispEPos);
		}
		else if (ParamStr.equals("ymin"))
		{
			WorkStr = ChartDispList[DispN].YMinScale;
			
			if (WorkStr.trim().length() == 0)
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MinY);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("ymax"))
		{
			WorkStr = ChartDispList[DispN].YMaxScale;
			
			if (WorkStr.trim().length()==0)
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MaxY);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("ystep"))
		{
			WorkStr = ChartDispList[DispN].YIncScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( IncY);
				Obj.applet.ResetLockWait();
			}
                }
		else if (ParamStr.equals("yformat"))
		{
			WorkStr = ChartDispList[DispN].YScaleFmt;
		}
		else if (ParamStr.equals("ystartpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YDispSPos);
		}
		else if (ParamStr.equals("yendpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YDispEPos);
		}
		else
		{
			// Callers check GetParamRet to tell an unknown name from a setting that is
			// legitimately empty.
			GetParamRet = false;
		}

		return WorkStr;
	}

	/**
	 * Recomputes a display's scale without drawing. It rebuilds the plot size from the object
	 * size, the chart margins and the display percentages, then runs CalcScale2 for the scatter
	 * display or CalcScale otherwise. HorzDispF and SelectCol are as the last GetImg left them.
	 */
	void CalcScaleForGetParam( TChartDisp ChartDisp )
	{
			int iS;
			iS = Obj.Width;
			int jS;
			jS = Obj.Height;
			int iStartC;
			iStartC = -iS/2;
			int jStartC;
			jStartC = -jS/2;
			int iEndC;
			iEndC = -iS/2 + iS;
			int jEndC;
			jEndC = -jS/2 + jS;
			
			// プロット領域 (オフセットは 1/200 単位)
			int iStart;
			// The margins are in 1/200 of the object size. Width 400 with LeftOff 10 gives 20
			// pixels.
			iStart = iStartC + ( ( iS * ChartData.LeftOff  +  100 ) / 200 );
			
			int iEnd;
			iEnd = iEndC -     ( ( iS * ChartData.RightOff + 100 ) / 200 );
			
			int jStart;
			jStart = jStartC + ( ( jS * ChartData.TopOff    + 100 ) / 200 );
			
			int jEnd;
			jEnd = jEndC -   ( ( jS * ChartData.BottomOff + 100 ) / 200 );

			iS = iEnd - iStart;
			jS = jEnd - jStart;


			// The display percentages apply to the reduced area, as in the DrawFmt methods. The
			// end percentage trims from the far side.
			if (ChartDisp.XDispSPos > 0)
			{
				iStart +=   ( ( iS * ChartDisp.XDispSPos  + 50 ) / 100) ;
			}
			if (ChartDisp.XDispEPos > 0)
			{
				iEnd   -=   ( ( iS * (100 - ChartDisp.XDispEPos) + 50 ) / 100) ;
			}
			if (ChartDisp.YDispSPos > 0)
			{
				jStart +=   ( ( jS * ChartDisp.YDispSPos  + 50 ) / 100) ;
			}
			if (ChartDisp.YDispEPos > 0)
			{
				jEnd   -=   ( ( jS * (100 - ChartDisp.YDispEPos) + 50 ) / 100) ;
			}
			
			iS = iEnd - iStart;
			jS = jEnd - jStart;

			
			if (ChartDisp.DispType == 5)
			{
				CalcScale2(ChartData,ChartDisp,iS,jS);
			}
			else
			{
				CalcScale(ChartData,ChartDisp,iS,jS);
			}
	}

	/**
	 * Resizes the table to the new counts and clears every cell. Only one dimension changes per
	 * call: when the column count differs, RowCountNew is not applied, and SetParam always passes
	 * the current value for the other one.
	 */
	void ChangeColRowCount(int ColCountNew, int RowCountNew)
	{
		// Counts are clamped to 1..100 columns and 1..100000 rows.
		if (ColCountNew <= 0 )
		{
			ColCountNew = 1;
		}
		if (ColCountNew > 100 )
		{
			ColCountNew = 100;
		}
		if (RowCountNew <= 0 )
		{
			RowCountNew = 1;
		}
		if (RowCountNew > 100000 )
		{
			RowCountNew = 100000;
		}
		Obj.applet.SetLock();

		// Same counts return at once, leaving the data as it is.
		if (ColCountNew == ColCount )
		{
			//行数の変更

			if (RowCountNew == RowCount )
			{
				Obj.applet.ResetLock();
				return;

			}

			int[] NewHeightList = new int[RowCountNew];

			int i;
			i=0;
			// Existing weights are kept and new ones copy the last old weight. Heights [20,30]
			// grown to 4 rows become [20,30,30,30].
			while ((i < RowCount) && (i < RowCountNew))
			{
				NewHeightList[i] = RowHeights[i];
				i ++;
			}
			while (i < RowCountNew)
			{
				NewHeightList[i] = RowHeights[RowCount-1];
				i ++ ;
			}


			RowHeights = null;
			RowHeights = NewHeightList;
			RowCount = RowCountNew;
		}
		else
		{
			int[] NewWidthList = new int[ColCountNew];

			int i;
			i=0;
			while ((i < ColCount) && (i < ColCountNew))
			{
				NewWidthList[i] = ColWidths[i];
				i ++ ;
			}
			while (i < ColCountNew)
			{
				NewWidthList[i] = ColWidths[ColCount-1];
				i ++ ;
			}


			ColWidths = null;
			ColWidths = NewWidthList ;
			ColCount = ColCountNew;
		}

		TValData ValData;
		ValData = null;


		int i;
		i=0;
		// Finds the bound "D" value the same way SetCSVData does.
		while (i < Obj.ProgValStrList.length)
		{
			if (Obj.ProgValStrList[i].equals("D"))
			{
				ValData = Obj.applet.ValDataTbl[ Obj.ProgValIdxList[i+1] ];
				break;
			}
			i +=2;

		}


		// Every cell becomes an empty string, so no entry is left null after the resize.
		DataStr = null;
		DataStr = new String[ColCount * RowCount];

		i=0;
		while (i < DataStr.length)
		{

			DataStr[i] = "";

			i++;
		}

		
		// The value is rebound to the new array and counts under the lock, and rerun after the
		// lock is released.
		ValData.AssignTblObjData(Obj);

		Obj.applet.ResetLock();

		ValData.Exec();

		Obj.objData.UpDateImgReqF = true;
		Obj.OrUpDateReq(Def.UPDATE_OBJ_S);

	}
}

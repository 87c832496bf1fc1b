package lanlezo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

class TTableObjData {

	static final int DEFAULT_FONT_SIZE = 12;

	TObj Obj;
	String DataStr[];	// CSVデータ文字列
	int ChartType;
	int ColCount;
	int RowCount;
	int ColWidths[];
	int RowHeights[];
	TChartData ChartData;
	TChartDisp ChartDispList[];
	double MinX,MaxX,IncX;
	double MinY,MaxY,IncY;
	boolean HorzDispF;
	int RowS, RowE;
	int SelectCol;
	int ColS,ColE;
	int ColName;
	boolean ChangeColor1F, ChangeColor2F;
	double UpDateDispPageNo;

	TValData ValData=null;
	int AutoLoadMode;
	String CSVFileName;
	long AutoLoadNextTime;
	boolean GetParamRet;

//--- 表示用一時ワークエリア
	boolean MouseEditDownF;
	TChartDisp MouseEditChartDisp;
	Rectangle MouseEditRect;
	int MouseEditRowIdxTbl[] = null;
	int MouseEditRowIdxCount = 0;
	int DragStartRow = -1, DragStartCol = -1;
	Point DragStartPt;
	double DragStartData;
	double DragStartMinX,DragStartMaxX,DragStartMinY,DragStartMaxY;
	int DragUseDataMode = 0;
	int LastEditCol = -1, LastEditRow = -1;
	int LastMouseX=-1,LastMouseY=-1;

	void SetCSVData(String str[],int rowcnt)
	{
		TValData valdata = null;
		boolean changeF ; 
		int idx;
		// The list is scanned in pairs. The entry after a "D" names the value-data slot for this
		// table.
		for(idx=0; idx<Obj.ProgValStrList.length; idx += 2){
			if(Obj.ProgValStrList[idx].equals("D")){
				valdata = Obj.applet.ValDataTbl[Obj.ProgValIdxList[idx+1]];
				break;
			}
		}

		if(str == null){
			changeF = false;
			for(int y=0; y<RowCount; y++){
				for(int x=0; x<ColCount; x++){
					// DataStr is column-major: cell (column x, row y) sits at y + x*RowCount.
					if(DataStr[y + x*RowCount].length() != 0){
						changeF = true;
						DataStr[y + x*RowCount] = "";
					}
				}
			}
			if(valdata != null && changeF){
				valdata.Exec();
				Obj.objData.UpDateImgReqF = true;
				Obj.OrUpDateReq(121);
			}
			return;
		}
		Obj.applet.SetLock();
		int nrowheights[] = new int[rowcnt];
		// New rows take the height of the last row that had a positive height, or 16 if none did.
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

		// A size change allocates a new array and copies only str.length entries. ValData.sDatap
		// still holds the array set in the constructor.
		if(DataStr.length != ColCount*RowCount){
			DataStr = new String[ColCount*RowCount];
			for(idx=0; idx<str.length; idx++){
				DataStr[idx] = str[idx];
			}
		} else {
			changeF = false;
			for(idx=0; idx<str.length; idx++){
				// The flag stays true after the first differing entry, so every later entry is
				// copied as well.
				changeF |= (! DataStr[idx].equals(str[idx]));
				if(changeF){
					DataStr[idx] = str[idx];
				}
			}
		}
		// The value data is updated while the applet lock is held, but Exec runs only after the
		// lock is released.
		if(changeF && valdata != null) {
			valdata.AssignTblObjData(Obj);
		}
		Obj.applet.ResetLock();
		if(changeF && valdata != null){
			valdata.Exec();
			Obj.objData.UpDateImgReqF = true;
			Obj.OrUpDateReq(121);
		}
	}

	// データ比較
	boolean IsEqualCSVData(String str[],int rowcnt)
	{
		if(rowcnt != RowCount) return(false);
		if(DataStr.length != ColCount*RowCount) return(false);
		if(str == null){
			for(int idx=0; idx<DataStr.length; idx++){
				if(DataStr[idx].length() == 0) return(false);
			}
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
		int ColorStyle = ChartData.FontColor | 0xff000000;
		int wx,wy,wi;
		MediaTracker mediatracker = Obj.applet.mediaTracker;
		Image img=null;

		// Line height is about 1.32 × size and the baseline about 1.10 × size + 1, rounded. For
		// size 12 that gives 16 and 14, and the font is 12*12/9 = 16 points.
		int fheight = (size * 132 + 50) / 100;
		int fbase = (size * 110 +50) / 100 + 1;
		if( (basex + maxwidth < 0) || (basex > dstimg.width)) return;
		int fstyle=0;
		if( ChartData.BoldTextF) { fstyle |= Font.BOLD;}
		if( ChartData.ItalicTextF) { fstyle |= Font.ITALIC;}

		Font font = new Font("Dialog",fstyle,(size * DEFAULT_FONT_SIZE) / 9);
		// The scratch image is (length+2)*size pixels wide, so each character is allowed up to
		// size pixels.
		wx = (str.length()+2)*size;
		wy = fheight;

		Graphics g;
		img = Obj.applet.createImage(wx,wy);
		try {
			g = img.getGraphics();
		} catch(Exception e){
			return;
		}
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
 

		if(justify != 0){
			FontMetrics fontmetric = g.getFontMetrics(font);
			// wy is reused here for the text width. Justify 1 centres the text in maxwidth, and
			// any other non-zero value aligns it right.
			wy = fontmetric.stringWidth(str);
			if(justify == 1){
				wi = (maxwidth-0 - wy) / 2;
			} else {
				wi = maxwidth - wy;
			}
		} else {
			wi = 0;
		}

		if(!vertical){
			for(int y=0; y<fheight; y++){
				for(int x=0; x<wx; x++){
					// Only pixels whose RGB is zero count as ink. They are written in the font
					// colour with alpha forced to opaque.
					if( (pixels[x+y*wx] & 0x00ffffff) == 0){
						wy = (x+wi+basex)+dstimg.width*(y+basey);
						// The bounds check applies only to the whole buffer, not to each row.
						if( (wy>=0)
						 && (wy<dstimg.data.length)){
							dstimg.data[wy] = ColorStyle;
						}
					}
				}
			}
		} else {
			for(int y=0; y<fheight; y++){
				for(int x=0; x<wx; x++){
					if( (pixels[x+y*wx] & 0x00ffffff) == 0){
						// Vertical text is turned so that it runs upward from basey+maxwidth, with
						// glyph rows becoming columns from basex.
						wy = (maxwidth - (x+wi) + basey)*dstimg.width + y + basex;
						if( (wy>=0)
						 && (wy < dstimg.data.length)){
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
		Obj = obj;
		TPFile pfile = Obj.pFile;

		UpDateDispPageNo = Obj.NowPageNo;
		MouseEditDownF = false;
		MouseEditChartDisp = null;

		int idx = pfile.GetVFileIdx( Obj.getVFileName()+";0;");
		pfile.GetVFileIdx( Obj.getVFileName()+";1;");
		if(idx == -1){
			Obj.applet.PrintErr(Obj, "\u8aad\u307f\u8fbc\u307f\u30a8\u30e9\u30fc" );	// 読み込みエラー
			return;
		}
		// These reads must stay in the same order as the record layout of the ";0;" entry.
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
		// Keeps only the final name after any '/', '\\' or ':'. For example, "C:\\dir/a.csv"
		// becomes "a.csv".
		int 
		i = CSVFileName.lastIndexOf('/');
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
				// The value data shares this array rather than a copy.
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
		int w,h;

		w = dstimg.width;
		h = dstimg.height;

		Rectangle imgrect = new Rectangle(dstimg.imgRect);
		// Margins are in units of 1/200 of the image size, rounded. For w=400 and LeftOff=10 the
		// offset is (4000+100)/200 = 20.
		imgrect.x += ( (w * ChartData.LeftOff  + 100)/ 200);
		imgrect.width -= ( (w * ChartData.LeftOff  + 100)/ 200);
		imgrect.width -= ( (w * ChartData.RightOff  + 100)/ 200);
		imgrect.y += ( (h * ChartData.TopOff  + 100)/ 200);
		imgrect.height -= ( (h * ChartData.TopOff  + 100)/ 200);
		imgrect.height -= ( (h * ChartData.BottomOff  + 100)/ 200);

		DrawBkImg(dstimg);

		for(int disp=0; disp<ChartDispList.length; disp++){
			TChartDisp chartdisp = ChartDispList[disp];
			ChangeColor1F = chartdisp.ChangeColor1F;
			ChangeColor2F = chartdisp.ChangeColor2F;
			if(chartdisp.DispType == 5) ChangeColor2F = false;
			HorzDispF = chartdisp.HorzDispF;
			if(chartdisp.DispType > 3) HorzDispF = false;
			RowS = chartdisp.RowS;
			// RowE and ColE are stored one past the end. A value of 0 or one out of range means
			// the last row or column.
			RowE = chartdisp.RowE-1;
			if(RowS >= RowCount) RowS = RowCount-1;
			if(RowE < 0 || RowE >= RowCount) RowE = RowCount-1;
			if(RowE < RowS) RowE = RowS;

			// SelectCol is 1-based, and 0 means no filter. With a filter, only rows whose value in
			// that column is above 0 are kept.
			SelectCol = chartdisp.SelectCol-1;
			if(SelectCol >= ColCount) SelectCol = -1;

			ColS = chartdisp.ColS;
			ColE = chartdisp.ColE-1;
			if(ColS >= ColCount) ColS = ColCount-1;
			if(ColE < 0 || ColE >= ColCount) ColE = ColCount-1;
			if(ColE < ColS) ColE = ColS;

			ColName = chartdisp.ColName;
			// ColName is 1-based, and 0 or an out-of-range value becomes -1.
			if(ColName <= 0 || ColName > ColCount){
				ColName = -1;
			} else {
				ColName--;
			}

			int rowidxtbl[] = null;
			int rowidxcount = RowE-RowS+1;
			if(rowidxcount >= 0){
				Obj.applet.SetLockWait();
				// With no select column, rowidxtbl stays null and the count covers RowS..RowE.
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

}

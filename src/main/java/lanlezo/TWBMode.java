/*
 * Provides a whiteboard layer drawn over a page object: a one-byte-per-pixel drawing buffer for
 * the current page, ten tool and navigation buttons, and the mouse handling that turns drags into
 * pen strokes. The constructor reads settings from the virtual file WBExeConfig.dat, decodes the
 * button sheet, builds the button images and layout, then decodes the current page. MouseDown,
 * MouseMove and MouseUp share MouseMode, the pen fields and the undo buffer. Strokes pass through
 * DrawLine and OrDraw into DrawData, and changed areas are reported through DispReq as rectangles
 * for Paint to redraw. PageUpDate run-length encodes the page being left into DrawedDataList and
 * decodes the next one, resizing it to the area when its stored size differs.
 */
package lanlezo;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

class TWBMode {
	/**
	 * While true, the three mouse handlers return at once, except that MouseUp still finishes a
	 * press that is already in progress; Paint also skips the buttons.
	 */
	boolean HideContrlF = false;//マウスコントロールを無効にする
	TObj RootObj;
	/**
	 * Indexed by page number. A null entry means the page has not been edited in this session, so
	 * LoadDrawData falls back to the virtual file "DrawData.<page>".
	 */
	byte[][]DrawedDataList = null;//ページごとの圧縮済み描画データ

	boolean DispReqF = false;//ディスプレイリクエストがきたか？
	Rectangle DispReqRect;

	/**
	 * One byte per pixel, row-major, DrawDataW wide: bits 7-6 hold alpha 0..3, bits 5-4 blue, bits
	 * 3-2 green and bits 1-0 red. A byte whose alpha bits are 0 is treated as empty by Paint and
	 * stored as 0 by SaveDrawData.
	 */
	byte[]DrawData = null;//現在の描画データ
	byte[]UndoDrawData = null;//Undo用データ
	/**
	 * Holds the decoded button sheet: 45000 bytes are 450 x 100 pixels, which GetBtnImg reads as
	 * two rows of nine 50x50 icons.
	 */
	byte[]btnImgDrawData = new byte[45000];

	int clWidth,clHeight;//領域幅

	/**
	 * ObjRect covers the drawing buffer with its origin at the top left, while ObjRect2 is the
	 * same area in the centred coordinates used by mouse events, DispReq and Paint; adding
	 * clWidth/2 and clHeight/2 converts from the second to the first.
	 */
	Rectangle ObjRect,ObjRect2;//あらかじめ計算した描画領域
	Rectangle[]BtnDrawRect = new Rectangle[10];//ボタン描画領域
	Rectangle[]BtnDrawRect2 = new Rectangle[10];//ボタン描画領域(反対側に配置する場合)
	/**
	 * Each row holds two 2x3 affine transforms: entries 0-5 map area coordinates to icon
	 * coordinates and entries 6-11 map icon coordinates back (scale, then the button centre as
	 * offset). UpDateBtn fills them.
	 */
	double[][]BtnDrawConf = new double[10][12];//ボタン描画条件
	double[][]BtnDrawConf2 = new double[10][12];
	TImg[]BtnImg = new TImg[20];//マウスダウンしていない状態とマウスダウンしている状態のボタンイメージ
	int[]BtnPageNo = new int[10];//ボタンの状態(0..通常 1..押下・選択中)。BtnImgの添字に加算

	int[]PenSizeTbl = new int[10];//保存用のペンのサイズテーブル。0..9
	int[] PenColorTbl = new int[10];//ペンのカラーテーブル(#RGB)

	int PenSize;
	int PenColor;

	int SelectToolNo = 0;//現在選ばれているボタン番号 (0はツールなし)

	int ToolPosSize = 3;
	int ToolPosMode = 0;

	int PointMode = 0;

	int MouseDownBits = 0;//マウスの状態
	int MouseX,MouseY;//今のマウスの位置
	int MouseMode = 0;//モード 0..ノーマルモード 2..戻る 4..進む 5..ツール選択 (ドラッグすると+4) 11..16..ペンで描画中
	int MouseDownX,MouseDownY;
	boolean DragF = false;//マウスドラッグによる移動があったか(ボタンを離した時まで)
	double ZoomW=1,ZoomH=1;

	int LastX,LastY;//一回前のマウス位置
	boolean DrawedF = false;//描画データを保存する必要があるか？
	int PenSizeX,PenSizeY;
	Rectangle MouseMaxRect = new Rectangle();//マウス移動領域の最大矩形
	TObj DownObjAtMouse;//マウスダウン位置のオブジェクト(RootObjの子でない場合はnull)
	int LastPenNo = 0;//一回前に扱ったペン番号

	int DrawDataW,DrawDataH;//現在のDrawDataの幅と高さ

	//描画用
	int PenSize22,PenSize11;
	/**
	 * Pen colour with its alpha bits forced to 1, used when blending rim pixels and masked
	 * strokes.
	 */
	int PenColor2;
	byte[]DrawDataForPen;//ペンで使うDrawData
	/**
	 * Allocated per stroke for pen sizes 7 to 10 so that each pixel is blended only once within
	 * that stroke; MouseUp sets it back to null.
	 */
	byte[]OrDrawMaskData = null;

	boolean CanUndoF = false;//UndoすることができるかどうかのフラグUndoDrawDataにvalidデータが入っているか
	
	int WindowSize = 0;
	int WBOptionFlags = 0;
	int EffectType = 0;//0..なし 6以上..ランダム
	int EffectTime = 0;//秒数
	int EffectColor = 0;//0..black,1..red,2..green,3..yellow
	long LastPageChangeTime = 0;
	/**
	 * Remembers which page change LastEffectData was drawn for, so a random effect type is chosen
	 * once per page change rather than once per frame.
	 */
	long LastEffectTime = -1;int LastEffectData;

	public TWBMode(TObj root)
	{
		int NoFileF = 0;
		int FileIdx;
		RootObj = root;
		clWidth = root.Width;//領域幅
		clHeight = root.Height;//領域高さ
		DrawDataW = clWidth;DrawDataH = clHeight;
		DrawData = new byte[clWidth * clHeight];
		UndoDrawData = new byte[clWidth * clHeight];
		ObjRect = new Rectangle(0,0,clWidth,clHeight);
		ObjRect2 = new Rectangle(-clWidth/2,-clHeight/2,clWidth,clHeight);
		DrawedDataList = new byte[root.PageStrList.length][];

		for(int i=0;i < 10;i++){
			BtnImg[2 * i] = new TImg(0,0,50,50);
			BtnImg[2 * i + 1] = new TImg(0,0,50,50);
			BtnDrawRect[i] = new Rectangle(0,0,0,0);
			BtnDrawRect2[i] = new Rectangle(0,0,0,0);
		}

		// Fields are read in a fixed order: window size, tool position mode and size, ten pairs of
		// pen size and colour, then one string and one int that are skipped, and finally option
		// flags and the three effect settings.
		FileIdx = root.pFile.GetVFileIdx("WBExeConfig.dat");
		if(FileIdx != -1){
			WindowSize = root.pFile.ReadIntVFile(FileIdx);
			ToolPosMode = root.pFile.ReadIntVFile(FileIdx);
			ToolPosSize = root.pFile.ReadIntVFile(FileIdx);
			for(int i=0; i < 10; i++){
				PenSizeTbl[i] = root.pFile.ReadIntVFile(FileIdx);
				// A size above 32 is taken as a sign of an unusable file: reading stops and the
				// default table below is used instead of the rest of the file.
				if(PenSizeTbl[i] > 32){
					NoFileF = 1;
					break;
				}
				if (PenSizeTbl[i] == 9) PenSizeTbl[i]=5;
				PenColorTbl[i] = root.pFile.ReadIntVFile(FileIdx);
			}
			if(NoFileF == 0){
				root.pFile.ReadStrVFile(FileIdx);
				root.pFile.ReadIntVFile(FileIdx);
				WBOptionFlags = root.pFile.ReadIntVFile(FileIdx);
				EffectType = root.pFile.ReadIntVFile(FileIdx);
				EffectTime = root.pFile.ReadIntVFile(FileIdx);
				EffectColor = root.pFile.ReadIntVFile(FileIdx);
			}
		}else{
			NoFileF = 1;
		}
		// Defaults are set only for table entries 0 to 5, which are the ones the pen tools 1 to 6
		// read.
		if(NoFileF == 1){
			PenSizeTbl[0] = 4;
			PenSizeTbl[1] = 2;
			PenSizeTbl[2] = 2;
			PenSizeTbl[3] = 2;
			PenSizeTbl[4] = 2;
			PenSizeTbl[5] = 5;
			PenColorTbl[0] = 0;               //1
			PenColorTbl[1] = 0;               //2 黒
			PenColorTbl[2] = 0x00ff0000;      //3 赤
			PenColorTbl[3] = 0x000000ff;      //4 青
			PenColorTbl[4] = 0x0000ff00;      //5 緑
			PenColorTbl[5] = 0x00aaaaaa;      //6 灰
			ToolPosMode = 0;
			ToolPosSize = 0;
		}
		// The button sheet must be decoded before UpDateBtnImg cuts icons out of it.
		// UpDatePageNoBtnImg runs again afterwards because UpDateBtnImg halves the alpha of the
		// unpressed page-number image it has just built.
		LoadDrawData(-2);
		UpDateBtnImg();
		UpDatePageNoBtnImg();
		UpDateBtn();
		LoadDrawData(-1);
	}
	//ページを更新する。ページ番号を記録した後、新しい描画データを読み込む。
	void PageUpDate(TObj root, int pageNo)
	{

		// pageNo is the page being left and is saved under that number; RootObj.NowPageNo must
		// already hold the new page, since LoadDrawData(-1) reads it.
		if(root != RootObj) return;
		CanUndoF = false;
		if(DrawedF == true){
			SaveDrawData(pageNo);
		}
		LoadDrawData(-1);
		UpDatePageNoBtnImg();
		// The effect in Paint starts only when the new page is exactly one past the saved one.
		// Subtracting one keeps the timestamp non-zero, because Paint treats 0 as no effect
		// running.
		if(root.NowPageNo == pageNo+1) LastPageChangeTime = System.currentTimeMillis()-1;
		else LastPageChangeTime = 0;
		CanUndoF = false;
		DispReq(ObjRect2);
	}
	//ページの描画データ(サイズ変更された状態)を読み込む
	//パラメータ : pageNoに-1を入れた場合、今、表示されているページのデータを読み込む。-2が与えられた場合、ボタン用の描画データを読み込む。
	//  読み込まれたデータはそれぞれDrawData,btnImgDrawDataに置かれる。
	void LoadDrawData(int pageNo)
	{
		int DataW=0,DataH=0,i;
		int FileIdx;
		int DataPosA = 0;//読み込み元データ中での位置
		byte[]SrcData = null;
		byte[]DstData;//展開先

		// Pages taken from DrawedDataList are decoded at DrawDataW x DrawDataH, which equals
		// clWidth x clHeight here because SaveDrawData encodes that size and every path below ends
		// with those dimensions.
		if(pageNo == -1) pageNo = RootObj.NowPageNo;//現在開いているページの番号を調べる
		if(pageNo != -2){
			DrawedF = false;
			if(DrawedDataList[pageNo] != null){
				DataW = DrawDataW;DataH = DrawDataH;
				SrcData = DrawedDataList[pageNo];
			}else{
				FileIdx = RootObj.pFile.GetVFileIdx("DrawData." + pageNo);
				if(FileIdx != -1){
					RootObj.pFile.SetVFileCurPos(FileIdx,0);
					DataW = RootObj.pFile.ReadIntVFile_R(FileIdx);
					DataH = RootObj.pFile.ReadIntVFile_R(FileIdx);
					SrcData = RootObj.pFile.VFileBuff;
					DataPosA = RootObj.pFile.VFileCurPos[FileIdx];
				}
			}
			// No stored data or a zero size means a blank page: the buffer is cleared and keeps
			// the area size.
			if(DataW == 0 || DataH == 0){
				if(DrawDataW != clWidth || DrawDataH != clHeight) DrawData = new byte[clWidth * (clHeight + 2)];
				for (i=0; i < DrawData.length; i++){
					DrawData[i] = 0;
				}
				DrawDataW = clWidth;DrawDataH = clHeight;
				return;
			}
			DstData = DrawData;
			// A stored size different from the current buffer needs its own decode target;
			// ChangeDrawDataSize below then scales it into a fresh DrawData.
			if(DrawDataW != DataW || DrawDataH != DataH) DstData = new byte[DataW * (DataH + 2)];//DrawDataは足りない
		}else{
			FileIdx = RootObj.pFile.GetVFileIdx("BtnImgDrawData.0");
			if(FileIdx == -1) return;
			RootObj.pFile.SetVFileCurPos(FileIdx,0);
			DataW = RootObj.pFile.ReadIntVFile_R(FileIdx);
			DataH = RootObj.pFile.ReadIntVFile_R(FileIdx);
			SrcData = RootObj.pFile.VFileBuff;
			DataPosA = RootObj.pFile.VFileCurPos[FileIdx];
			DstData = btnImgDrawData;
		}

		// Decodes the run-length format written by SaveDrawData. A zero byte or a byte with alpha
		// bits set is one literal pixel. Any other byte is a count code: 1..59 is the count
		// itself, while 60..63 mean the count follows in 1 to 4 big-endian bytes. The pixel is
		// repeated count+1 times, so the pair 2, 0xC5 expands to three 0xC5 pixels.
		for(i=0; i < DataW * DataH; ){
			byte b;
			int l;
			b = (byte)(SrcData[DataPosA++] & 0xff);
			if(b == 0 || (b & 0xc0) != 0){
				DstData[i++] = b;
			}else{//b != 0 && (b & 0xc0)==0 は繰り返し数
				l = b & 0x3f;
				if(l == 60){
					l = SrcData[DataPosA++] & 0xff;
				}else if(l == 61){
					l = ((SrcData[DataPosA++] & 0xff)<<8) | (SrcData[DataPosA++] & 0xff);
				}else if(l == 62){
					l = ((SrcData[DataPosA++] & 0xff)<<16) | ((SrcData[DataPosA++] & 0xff)<<8) | (SrcData[DataPosA++] & 0xff);
				}else if(l == 63){
					l = ((SrcData[DataPosA++] & 0xff)<<24) | ((SrcData[DataPosA++] & 0xff)<<16) | ((SrcData[DataPosA++] & 0xff)<<8) | (SrcData[DataPosA++] & 0xff);
				}
				l++;
				// A run that would go past the last pixel is cut short so the output array is
				// never overrun.
				if(i + l > DataW * DataH) l = DataW * DataH - i;//範囲を超えないように切り詰める
				b = (byte)(SrcData[DataPosA++] & 0xff);
				for(;l > 0;l--){
					DstData[i++] = b;
				}
			}
		}
		if(pageNo != -2){
			// Only page data is resized; the button sheet is used at its stored size.
			if(DataW != clWidth || DataH != clHeight){
				ChangeDrawDataSize(DstData,DataW,DataH,clWidth,clHeight);
			}
		}
	}
	//ページの描画データを圧縮してDrawedDataListに保存する
	//パラメータ : pageNoにそのページ番号を与えなければならない
	void SaveDrawData(int pageNo)
	{
		int DataPosA = 0;//DrawData中での位置
		int DataPosB = 0;//Buff中での位置
		byte i;
		// BCount is the run length minus one, so a pending run of one pixel is 0 and is written as
		// a bare literal byte. Three equal pixels leave BCount at 2 and are written as the count
		// byte 2 followed by the pixel.
		int BCount = -1;//-1で0バイト、0で1バイト・・・
		byte b;
		byte[]Buff;
		Buff = new byte[clWidth * clHeight * 2];

		i = DrawData[DataPosA];
		// The loop runs one step past the last pixel. That extra step forces the else branch and
		// writes out the last pending run.
		for(int count=0; count <= clWidth * clHeight; count++)
		{
			b = count < clWidth * clHeight ? DrawData[DataPosA++] : 0;
			if((b & 0xc0) == 0) b = 0;//透明な点は0とする
			// One pass past the last pixel flushes the pending run; its b is never written.
			if(b == i && count < clWidth * clHeight){
				BCount++;
			}else{
				if(BCount == 0){
					Buff[DataPosB++] = i;
				}else{
					// Counts up to 59 fit in one byte with its alpha bits clear, which is how the
					// decoder tells a count from a literal; 60 to 63 are reserved as markers for
					// the longer count forms below.
					if(BCount <= 59){
						Buff[DataPosB++] = (byte)BCount;
					}else if(BCount <= 255){
						Buff[DataPosB++] = 60;
						Buff[DataPosB++] = (byte)BCount;
					}else if(BCount <= 65535){
						Buff[DataPosB++] = 61;
						Buff[DataPosB++] = (byte)((BCount>>8) & 0xFF);
						Buff[DataPosB++] = (byte)(BCount & 0xFF);
					}else if(BCount <= 0xFFFFFF){
						Buff[DataPosB++] = 62;
						Buff[DataPosB++] = (byte)((BCount>>16) & 0xFF);
						Buff[DataPosB++] = (byte)((BCount>>8) & 0xFF);
						Buff[DataPosB++] = (byte)(BCount & 0xFF);
					}else{
						Buff[DataPosB++] = 63;
						Buff[DataPosB++] = (byte)((BCount>>24) & 0xFF);
						Buff[DataPosB++] = (byte)((BCount>>16) & 0xFF);
						Buff[DataPosB++] = (byte)((BCount>>8) & 0xFF);
						Buff[DataPosB++] = (byte)(BCount & 0xFF);
					}
					// The pixel value always follows the count, and BCount restarts at 0 because
					// the byte that ended the run already begins the next one.
					Buff[DataPosB++] = i;
					BCount = 0;
				}
				i = b;
			}
		}
		if(DataPosB > 0){
			// Two extra bytes are allocated beyond the encoded length.
			DrawedDataList[pageNo] = new byte[DataPosB+2];
			System.arraycopy(Buff,0,DrawedDataList[pageNo],0,DataPosB);
		}
		Buff = null;
		DrawedF = false;
	}
	//DrawDataのサイズを変更する
	void ChangeDrawDataSize(byte[] SrcData,int SrcW,int SrcH,int DstW,int DstH) {
		int DrawPos = 0;
		int Dst_Width = DstW;
		int Dst_Height = DstH;
		int SrcH2    = SrcH-1;       // 1を引いておく
		int SrcW2    = (SrcW-1);     // 1を引いておく

		// Newly allocated and therefore zero, so pixels skipped as fully transparent below stay
		// empty.
		byte[] DstData = new byte[Dst_Width * (Dst_Height + 2)];

		for(int Dst_y=0;Dst_y<Dst_Height;Dst_y++) {
			// Source position uses integer division. Scaling 400 pixels to 800 gives Src_x = Dst_x
			// / 2, and Src_fx is 128 on odd targets and 0 on even ones.
			int Src_y    = Dst_y * SrcH / Dst_Height;
			int Src_fy   = 256 - (256 * Dst_y * SrcH / Dst_Height - Src_y * 256);
			for(int Dst_x=0;Dst_x<Dst_Width;Dst_x++) {
				int Src_x    = Dst_x * SrcW / Dst_Width;
				int Src_fx   = 256 * Dst_x * SrcW / Dst_Width - Src_x * 256;
				int Src_fx1   = 256 - Src_fx;

				// 画像端のフィルタリング処理 (SrcData[y * SrcW + x])
				int SrcData00P = Src_x + Src_y * SrcW;
				int SrcData00 =   SrcData[SrcData00P] & 255;
				int SrcData01,SrcData10,SrcData11;
				// On the last source column or row the right or lower neighbour would fall outside
				// the row, so the pixel's own value or its vertical neighbour is reused instead.
				if ( Src_x >= SrcW2 ) {
					SrcData10 = SrcData00;
					if ( Src_y >= SrcH2 ){
						SrcData01 = SrcData00;
						SrcData11 = SrcData00;
					}else{
						SrcData01 =   SrcData[SrcData00P + SrcW] & 255;
						SrcData11 = SrcData01;
					}
				} else {
					SrcData10 = SrcData[SrcData00P + 1] & 255;
					if ( Src_y >= SrcH2 ){
						SrcData01 = SrcData00;
						SrcData11 = SrcData10;
					}else{
						SrcData01 =   SrcData[SrcData00P + SrcW] & 255;
						SrcData11 =   SrcData[SrcData00P + SrcW + 1] & 255;
					}
				}

				// If the OR of all four bytes has no alpha bits set, every neighbour is
				// transparent and no blending is needed.
				if ( (SrcData00 | SrcData10 | SrcData01 | SrcData11) <= 0x3f) {
					DrawPos++;//全て透明
				}else{
					// 上の行を透明度で重み付けして横方向に補間
					int SrcF_00P = (SrcData00>>6)*Src_fx1;
					int SrcF_10P = (SrcData10>>6)*Src_fx;
					int SrcF_Sum = SrcF_00P+SrcF_10P;
					int SrcData_R_Sum,SrcData_G_Sum,SrcData_B_Sum;
					if (SrcF_Sum==0) {
						SrcData_R_Sum = 0;
						SrcData_G_Sum = 0;
						SrcData_B_Sum = 0;
					}else{
						// Masks place each channel at a different bit position, and the factors
						// 16, 4 and 1 bring all three to a common scale of 0..48 (for example red
						// 3 becomes 48).
						SrcData_R_Sum = 16*((SrcData00 & 0x03)*SrcF_00P+(SrcData10 & 0x03)*SrcF_10P)/SrcF_Sum;
						SrcData_G_Sum = 4*((SrcData00 & 0x0c)*SrcF_00P+(SrcData10 & 0x0c)*SrcF_10P)/SrcF_Sum;
						SrcData_B_Sum = ((SrcData00 & 0x30)*SrcF_00P+(SrcData10 & 0x30)*SrcF_10P)/SrcF_Sum;
					}
					// 下の行も同様に補間
					int SrcF_01P = (SrcData01>>6)*Src_fx1;
					int SrcF_11P = (SrcData11>>6)*Src_fx;
					int SrcF_Sum_ = SrcF_01P+SrcF_11P;
					int SrcData_R_Sum_,SrcData_G_Sum_,SrcData_B_Sum_;
					if (SrcF_Sum_==0) {
						SrcData_R_Sum_ = 0;
						SrcData_G_Sum_ = 0;
						SrcData_B_Sum_ = 0;
					}else{
						SrcData_R_Sum_ = 16*((SrcData01 & 0x03)*SrcF_01P+(SrcData11 & 0x03)*SrcF_11P)/SrcF_Sum_;
						SrcData_G_Sum_ = 4*((SrcData01 & 0x0c)*SrcF_01P+(SrcData11 & 0x0c)*SrcF_11P)/SrcF_Sum_;
						SrcData_B_Sum_ = ((SrcData01 & 0x30)*SrcF_01P+(SrcData11 & 0x30)*SrcF_11P)/SrcF_Sum_;
					}
					// 上下の行を合成
					int SrcF_All = SrcF_Sum+SrcF_Sum_;
					int SrcData_R,SrcData_G,SrcData_B;
					if (SrcF_All==0) {
						SrcData_R = 0;
						SrcData_G = 0;
						SrcData_B = 0;
					}else{
						SrcData_R = (SrcData_R_Sum*SrcF_Sum+SrcData_R_Sum_*SrcF_Sum_)/SrcF_All;
						SrcData_G = (SrcData_G_Sum*SrcF_Sum+SrcData_G_Sum_*SrcF_Sum_)/SrcF_All;
						SrcData_B = (SrcData_B_Sum*SrcF_Sum+SrcData_B_Sum_*SrcF_Sum_)/SrcF_All;
					}
					SrcData_R = (SrcData_R+8)/16;
					SrcData_G = (SrcData_G+8)/16;
					SrcData_B = (SrcData_B+8)/16;
					// SrcF_All is at most 3*256*2 = 1536. Four opaque neighbours give
					// (1536+256)/512 = 3, and one opaque neighbour at weight 128 gives
					// (384+256)/512 = 1.
					int SrcData_A = (SrcF_All+256)/512;

					DstData[DrawPos++] = (byte)(SrcData_A*64+SrcData_B*16+SrcData_G*4+SrcData_R);
				}
			}
		}
		DrawData = DstData;
		DrawDataW = DstW;
		DrawDataH = DstH;
	}

	//マウス移動時の処理
	boolean MouseMove(int x,int y,int MBits,TObj Obj)
	{
		int x2,y2;
		Rectangle Rect,Rect2;

		boolean RetF = false;

		//マウスコントロールが無効なら何もしない
		if(HideContrlF) return RetF;
		// Returns true whenever a tool is selected, so the caller knows the whiteboard is handling
		// the mouse.
		if(SelectToolNo != 0) RetF = true;

		MouseDownBits = MBits;
		x2 = x;y2 = y;
		MouseX = x2;MouseY = y2;
		// マウスカーソル形の変更
		if (MouseDownBits == 0) {
			for(int i = 0;i < BtnDrawRect.length;i++){
				if (i != 8 && (BtnDrawRect[i].contains(x,y) ||
					BtnDrawRect2[i].contains(x,y))) {
					if (RootObj.applet.getCursor().getType() != Cursor.HAND_CURSOR)
						RootObj.applet.setCursor(new Cursor(Cursor.HAND_CURSOR));
					return true;
				}
			}
			if (RetF && RootObj.applet.getCursor().getType() != Cursor.DEFAULT_CURSOR)
				RootObj.applet.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return RetF;
		}

		if(MouseMode != 0){
			RetF = true;
			int x4,y4,x3,y3;
			// Modes 2 to 5 are presses on a page or tool button. Moving 20 pixels or more in
			// either direction turns them into the drag modes 6 to 9.
			if(MouseMode >= 2 && MouseMode <= 5){
				if(Math.abs(x2 - MouseDownX) >= 20 || Math.abs(y2 - MouseDownY) >= 20){
					DragF = true;
					MouseMode = MouseMode + 4;
				}
				// Mode 9 is a dragged tool selection and keeps its button pressed; dragging off
				// the page buttons releases the button at index mode-6+7.
				if(MouseMode == 9){
					BtnPageNo[SelectToolNo] = 1;
					DispReq(BtnDrawRect[SelectToolNo]);
					DispReq(BtnDrawRect2[SelectToolNo]);
				}else if(MouseMode >= 6){
					BtnPageNo[MouseMode - 6+7] = 0;
					DispReq(BtnDrawRect[MouseMode - 6 + 7]);
					DispReq(BtnDrawRect2[MouseMode - 6 + 7]);
				}
			}else if(MouseMode >= 6 && MouseMode <= 9){
			}else if(MouseMode == 20){
				if(Math.abs(x2 - MouseDownX) >= 20 || Math.abs(y2 - MouseDownY) >= 20){
					MouseMode = 21;
				}
			}else if(MouseMode >= 11 && MouseMode <= 16){
				// Zoom is undone first. Adding half the area then converts the centred mouse
				// coordinates into DrawData indices.
				x3 = (int)(x2 / ZoomW);
				y3 = (int)(y2 / ZoomH);
				x4 = (int)(LastX / ZoomW);
				y4 = (int)(LastY / ZoomH);
				DrawedF = true;
				DrawLine(x4 + this.clWidth / 2,y4 + this.clHeight / 2,x3 + this.clWidth / 2,y3 + this.clHeight / 2);

				// The repaint rectangle is the box spanning the segment, grown by the pen radius
				// plus margin on each side, moved into buffer coordinates to clip against ObjRect,
				// then moved back to centred coordinates for DispReq.
				Rect = new Rectangle ((LastX < x2) ? LastX : x2,(LastY < y2) ? LastY : y2,0,0);
				Rect.width  = (LastX >= x2) ? LastX - Rect.x : x2 - Rect.x;
				Rect.height = (LastY >= y2) ? LastY - Rect.y : y2 - Rect.y;
				Rect.x -= PenSizeX;Rect.y -= PenSizeY;
				Rect.width += 2 * PenSizeX;Rect.height += 2 * PenSizeY;
				Rect.x += this.clWidth / 2;Rect.y += this.clHeight / 2;//座標値を矩形の領域に投影する。
				Rect2 = Rect.intersection(ObjRect);
				if(Rect2.isEmpty() != true) {
					Rect2.x -= this.clWidth / 2;
					Rect2.y -= this.clHeight / 2;
					DispReq(Rect2);
				}

				// The end point becomes the start of the next segment, so successive moves draw a
				// connected stroke.
				LastX = x2;LastY = y2;
			}
			if(x2 < MouseMaxRect.x) MouseMaxRect.x = x2;
			if(x2 > MouseMaxRect.width - MouseMaxRect.x) MouseMaxRect.width = x2 - MouseMaxRect.x;
			if(y2 < MouseMaxRect.y) MouseMaxRect.y = y2;
			if(y2 > MouseMaxRect.height - MouseMaxRect.y) MouseMaxRect.height = y2 - MouseMaxRect.y;
		}
		return RetF;
	}
	//マウスを押した時の処理
	boolean MouseDown(int x,int y,int MBits,TObj Obj)
	{
		int x2,y2;
		boolean RetF = false;

		//マウスコントロールが無効なら何もしない
		if(HideContrlF) return RetF;

		MouseDownX = x;MouseDownY = y;
		DownObjAtMouse = Obj;
		// Only direct children of the root object are remembered as the pressed object.
		if(DownObjAtMouse != null && (DownObjAtMouse.parent != RootObj)) DownObjAtMouse = null;

		// Runs with the previous button bits, which are 0 between presses, so this call takes
		// MouseMove's hover branch and reports whether the pointer is over a button.
		RetF = MouseMove(x,y,MouseDownBits,Obj);

		x2 = x;y2 = y;
		MouseDownBits = MBits;MouseX = x2;MouseY = y2;
		DragF = false;
// A press that arrives while another gesture is still active is reported as handled and otherwise
// ignored.
if(MouseMode != 0) return true;
		for(int i = 0;i < BtnDrawRect.length;i++){
			Rectangle BtnRect = BtnDrawRect[i];
			Rectangle BtnRect2 = BtnDrawRect2[i];
			if(BtnRect.contains(x,y) || BtnRect2.contains(x,y)) {
if(i == 1){
// Button 1 acts as undo only when it is already the selected tool. The buffers are swapped rather
// than copied, so pressing again brings the undone stroke back.
if(CanUndoF && SelectToolNo==1){
for(int j=0;j < DrawDataW * DrawDataH;j++){
byte b;
b = UndoDrawData[j];
UndoDrawData[j] = DrawData[j];
DrawData[j] = b;
}
DispReq(ObjRect2);
}
}
if(i == 7){
BtnPageNo[i] = 1;MouseMode = 2;
}else if(i == 8){
//何もしない
}else if(i==9){
BtnPageNo[i] = 1;
MouseMode = 4;
} else if (i != SelectToolNo) {
      BtnPageNo[SelectToolNo] = 0;
      DispReq(BtnDrawRect[SelectToolNo]);
      DispReq(BtnDrawRect2[SelectToolNo]);
      SelectToolNo = i;
  if (RootObj.applet.SimMainF.FloatMoveObj != null) {
    RootObj.applet.SimMainF.FloatMoveObj.SkipUpDateLink = 0;
    RootObj.applet.SimMainF.FloatMoveObj.SetDispReqDragObj();
    RootObj.applet.SimMainF.FloatMoveObj = null;
  }
      if (BtnPageNo[SelectToolNo] == 1) BtnPageNo[SelectToolNo] = 0;
      else BtnPageNo[SelectToolNo] = 1;
      MouseMode = 5;
} else if (i == SelectToolNo){
BtnPageNo[SelectToolNo] = 0;
MouseMode = 5;
} 
DispReq(BtnDrawRect[i]);
DispReq(BtnDrawRect2[i]);
break;
}
}

		if(SelectToolNo >= 2 && SelectToolNo <= 5) LastPenNo = SelectToolNo;
		// A press that hit no button starts a stroke. The buffer is first copied into UndoDrawData
		// so the undo button can restore it.
		if(MouseMode == 0){
			CanUndoF = true;
			System.arraycopy(DrawData,0,UndoDrawData,0,DrawDataW * DrawDataH);
			//描画の際のモード番号。11..16 (10 + ツール番号)
			if(SelectToolNo != 0) MouseMode = 10 + SelectToolNo;
			if(MouseMode == 11){
				// Tool 1 uses colour 0 and a size four times larger. With PenSize11 set equal to
				// PenSize22 below, every pixel of its disc is set to 0, which clears it to
				// transparent.
				PenSize = 4 * (PenSizeTbl[0] + 1);
				PenColor = 0;
			}else if(MouseMode == 12){
				PenSize = PenSizeTbl[1] + 1;
				PenColor = Conv8bitColor(PenColorTbl[1]);
			}else if(MouseMode == 13){
				PenSize = PenSizeTbl[2] + 1;
				PenColor = Conv8bitColor(PenColorTbl[2]);
			}else if(MouseMode == 14){
				PenSize = PenSizeTbl[3] + 1;
				PenColor = Conv8bitColor(PenColorTbl[3]);
			}else if(MouseMode == 15){
				PenSize = PenSizeTbl[4] + 1;
				PenColor = Conv8bitColor(PenColorTbl[4]);
			}else if(MouseMode == 16){
				PenSize = PenSizeTbl[5] + 1;
				PenColor = Conv8bitColor(PenColorTbl[5]);
			}

			if(MouseMode >= 11 && MouseMode <= 16){
				int PenSizeX2;
				// Maps the stored size to a radius: 6 gives 25, 7 to 10 give 5, 15, 25 and 35, and
				// other sizes are used as they are. The radius is then scaled by the mean ratio of
				// buffer size to object size, for example 8 becomes 15 at ratio 1, so PenSizeX is
				// 17, PenSize22 225 and PenSize11 196.
				if(PenSize == 6) PenSizeX2 = 25;
				else if(PenSize>=7 && PenSize<=10) PenSizeX2 = 5+(PenSize-7)*10;
				else PenSizeX2 = PenSize;
				if(PenSizeX2 != 1){
					PenSizeX2 = (int)(PenSizeX2 * (DrawDataW / (double)RootObj.Width + DrawDataH / (double)RootObj.Height) / 2 + 0.5);
					if(PenSizeX2 <= 0) PenSizeX2 = 1;
				}
				PenSizeX = PenSizeX2+2;PenSizeY = PenSizeX2+2;
				PenSize22 = PenSizeX2*PenSizeX2;
				PenSize11 = (PenSizeX2-1)*(PenSizeX2-1);

				if(PenColor != 0){
					PenColor2 = (PenColor & 0x3f) | 0x40;
					// Sizes 7 to 10 draw every pixel as a one-pass translucent blend: PenSize11 of
					// -1 puts the whole disc in the rim, and the fresh mask stops overlapping dabs
					// from darkening a pixel twice.
					if(PenSize >= 7 && PenSize <= 10) {
						PenSize11 = -1;
						OrDrawMaskData = new byte[DrawDataW * (DrawDataH + 2)];
						for(int i=0; i < OrDrawMaskData.length; i++){
							OrDrawMaskData[i] = 0;
						}
					}
				}else{
					PenColor2 = 0;
					PenSize11 = PenSize22;
				}
			}

			LastX = x2;LastY = y2;
			MouseMaxRect = new Rectangle(x2,y2,0,0);
			// Draws the first dab at the press point, since LastX and LastY were just set to it.
			MouseMove(x,y,MouseDownBits,Obj);
		}
		return RetF;
	}
	/**
	 * Keeps the top two bits of each channel and marks the pixel fully opaque. For example
	 * 0xff0000 gives red 3 and so 0xc3, while 0x0000ff gives blue 3 and so 0xf0.
	 */
	int Conv8bitColor(int RGB)
	{
		int r=(RGB >> 16) & 0xff;
		int g=(RGB >> 8) & 0xff;
		int b=RGB & 0xff;
int r2=r/64;
int g2=g/64;
int b2=b/64;
return 0xc0+b2 * 16+g2*4+r2;
	}
	//マウスボタンを離した時の処理を開始する。
	boolean MouseUp(int x,int y,int MBits)
	{
		int x2,y2;
		boolean RetF = false;
		// When controls are hidden, a release is still processed if a press was recorded, so no
		// mode is left half-finished.
		if(HideContrlF && MouseDownBits == 0) return RetF;

		x2 = x;y2 = y;
		RetF = MouseMove(x,y,MouseDownBits,null);
		if(MouseDownBits == 0) return RetF;

		MouseX = x2;
		MouseY = y2;
		if(MouseMode == -1){
			if(SelectToolNo == 2 && BtnPageNo[SelectToolNo] != 1){
				BtnPageNo[SelectToolNo] = 1;
				DispReq(BtnDrawRect[2]);
				DispReq(BtnDrawRect2[2]);
			}
			MouseDownBits = 0;MouseMode = 0;
			return true;
		}
		for(int i = 0;i < BtnDrawRect.length;i++){
			if(BtnDrawRect[i].contains(x,y) || BtnDrawRect2[i].contains(x,y)){
if(i == 7){
// The page changes only if the release is on the same page button and the press was not dragged
// past the threshold (the mode is still 2 or 4). The page must also have a neighbour in that
// direction.
if(MouseMode == 2 && RootObj.FPageNo > 0) {
RootObj.applet.SimMainF.SetNextPage(RootObj,-1);
}
}else if(i == 8){
if(MouseMode == 3){
BtnPageNo[i] = 0;DispReq(BtnDrawRect[i]);
DispReq(BtnDrawRect2[i]);MouseMode = 7;
}
}else if(i==9){
if(MouseMode == 4 && RootObj.FPageNo < RootObj.PageStrList.length-1) {
RootObj.applet.SimMainF.SetNextPage(RootObj,1);
}
}
break;
			}
		}
		MouseDownBits = 0;
		// Redraws the button states so that only the selected tool appears pressed. This undoes
		// any temporary press shown on navigation buttons.
		for(int i = 0; i < 10; i++){
			int BtnPageNo2 = 0;
			if(i == SelectToolNo){
				BtnPageNo2 = 1;
			}
			if(BtnPageNo[i] != BtnPageNo2){
				BtnPageNo[i] = BtnPageNo2;
				DispReq(BtnDrawRect[i]);
				DispReq(BtnDrawRect2[i]);
			}
		}
		MouseMode = 0;
		// Ends the per-stroke mask, so the next translucent stroke can blend over this one.
		OrDrawMaskData = null;

		return RetF;
	}
	//ボタンのイメージを更新する
	void UpDateBtnImg()
	{
		int r,g,b;
		int cX,cY;
		int r2,g2,b2;
		int Color2;
		int BaseNo;
		int Tmp;

		// Writes the page-number images into slots 16 and 17 before the alpha pass at the end of
		// this method, which also halves slot 16.
		UpDatePageNoBtnImg();
		for(int i = 0;i < 10;i++){
			if(i == 8) continue;

			BaseNo = i;
			// Maps each button slot to its icon in the sheet; the pressed version is always the
			// icon directly below, nine positions further.
			if(i == 0) BaseNo = 1;
			else if(i == 1) BaseNo = 3;
			else if(i == 7) BaseNo = 7;
			else if(i == 9) BaseNo = 8;
			// The pen buttons use icon 2, 4 or 5 and are recoloured. They also write the shared
			// PenSize and PenColor fields, which MouseDown sets again before each stroke.
			if(i == 0 || i >= 2 && i <= 6){
				int k = 0;
				if(i == 0){
					PenSize = 0;PenColor = -1;
					k = 2;
				}else{
					PenSize = PenSizeTbl[i - 1];PenColor = PenColorTbl[i - 1];
					if(PenSize == 0) k = 4;
					else k = 5;
				}
				GetBtnImg(k,BtnImg[2 * i]);
				GetBtnImg(9+k,BtnImg[2 * i + 1]);
				for(int l=0;l<2;l++){
					r = (PenColor >> 16) & 0xff;
					g = (PenColor >> 8) & 0xff;
					b = PenColor & 0xff;
					// Each channel of the contrast colour is the opposite extreme of the pen
					// colour channel, so the size ring stays visible on light and dark pens.
					r2 = (r >= 128) ? 0 : 0xff;
					g2 = (g >= 128) ? 0 : 0xff;
					b2 = (b >= 128) ? 0 : 0xff;
					Color2 = (r2 << 16) + (g2 << 8) + b2;
					cX = -1;cY = -1;
					for(int j=0;j < 50 * 50;j++){
						Tmp = BtnImg[2 * i+l].data[j];
						// Pixels with either of two marker values take the pen colour; the last
						// pixel with the first marker becomes the centre of the size ring.
						if(Tmp == 0xff0000ff) {
							cX = j % 50;
							cY = j / 50;
							BtnImg[2 * i+l].data[j] = PenColor | 0xff000000;
						}
						if(Tmp == 0xffff0000) BtnImg[2 * i+l].data[j] = PenColor | 0xff000000;
					}
					if(cX != -1 && k == 5){
						// Draws a ring two pixels thick with outer radius PenSize, or a full disc
						// for sizes up to 5. For example size 8 paints squared distances 36 to 64
						// and size 4 paints up to 16.
						int PenArea11 = (PenSize - 2) * (PenSize - 2);
						int PenArea22 = PenSize * PenSize;
						if(PenSize <= 5) PenArea11 = -1;
						for(int y2 = 0;y2 < 50;y2++){
							for(int x2 = 0;x2 < 50;x2++){
								Tmp = (x2 - cX) * (x2 - cX) + (y2 - cY) * (y2 - cY);
								if(Tmp >= PenArea11 && Tmp <= PenArea22){
									BtnImg[2 * i+l].data[y2 * 50 + x2] = Color2 | 0xff000000;
								}
							}
						}
					}
				}
			}else{
				GetBtnImg(BaseNo,BtnImg[2 * i]);
				GetBtnImg(BaseNo + 9,BtnImg[2 * i + 1]);
			}
		}

		//押されていない状態のボタンは半透明にする
		for(int i = 0; i < 20;i++){
			int Pixels[] = BtnImg[i].data;
			int Alpha;

			for(int j = 0; j < BtnImg[i].width * BtnImg[i].height; j++){
				Alpha = (Pixels[j] >> 24) & 0xff;
				// Even slots are the unpressed images and are shown at half alpha.
				if(i % 2 == 0) Pixels[j] = (Pixels[j] & 0x00ffffff | ((Alpha / 2) << 24));
				else Pixels[j] = (Pixels[j] & 0x00ffffff | ((4 * Alpha / 4) << 24));
			}
		}
	}
	//btnImgDrawData(横に9個並んだ50x50のボタン)からimgNo番のボタンイメージを取り出す
	void GetBtnImg(int imgNo,TImg Img)
	{
		int pos=0;
		int x2,y2;
		byte b;
		int a,r,g,b2;

		// Icon number imgNo sits at column imgNo % 9 and row imgNo / 9 of the 450-pixel-wide
		// sheet; each 2-bit field is stretched to 0..255.
		x2 = imgNo % 9 * 50;y2 = imgNo / 9 * 50;
		for(int y=0;y < 50;y++){
			for(int x=0;x < 50;x++){
				b = btnImgDrawData[450 * (y + y2)+x + x2];
				a = 255 * ((b >> 6) & 3) / 3;
				r = 255 * ((b >> 4) & 3) / 3;
				g = 255 * ((b >> 2) & 3) / 3;
				b2 = 255 * (b & 3) / 3;
				Img.data[pos++] = (a << 24) | (b2 << 16) | (g << 8) | r;
			}
		}
	}
	//ボタン配置・領域データを変更する
	void UpDateBtn()
	{
		int cX,cY;
		int BWidth,BHeight;//ボタン巾、高さ
		double xScale,yScale;
		for(int i = 0; i < 10; i++) BtnPageNo[i] = 0;
		BtnPageNo[SelectToolNo] = 1;

		// Example with a 800x600 area and ToolPosSize 0: DelY is 50, BHeight 50, BtnPanelH 600 and
		// BWidth 66, so the buttons are 66x50 and spaced 50 apart.
		int DelY = (clHeight) / 12;
		int IconSize = 50;
		int ToolPosSize2 = 10;
		BHeight = (ToolPosSize2-ToolPosSize) * DelY /10;
		int BtnPanelH = clHeight * (ToolPosSize2-ToolPosSize) /10;
		BWidth = clWidth * BHeight / clHeight;

		for(int i = 0; i < 10; i++){
			// Odd ToolPosMode stacks buttons down from the top, even ones up from the bottom so
			// that the last button ends near the bottom edge. With a single page the stack moves
			// 2.5 slots, and Paint hides the page buttons 7 to 9 in that case.
			if (ToolPosMode % 2 != 0){
				cY = i * BtnPanelH / 12;
				if (RootObj.PageStrList.length==1) {
					cY = (int)((i+2.5) * BtnPanelH / 12.0);
				}
			}else{
				cY = clHeight - (10-i) * BtnPanelH / 12;
				if (RootObj.PageStrList.length==1) {
					cY = (int)(clHeight - (10.0-(i+2.5)) * BtnPanelH / 12.0);
				}
			}
			yScale = BHeight / (double)IconSize;
			// ToolPosMode 0 and 1 put the column on the right edge, larger modes on the left;
			// modes 4 and up also add the mirrored copy on the right below.
			if(ToolPosMode / 2 == 0) cX = clWidth - BWidth;
			else cX = 0;

			// Converts to centred coordinates. On the right edge of the example area cX becomes
			// 734 - 367 = 367, so the rectangle spans x 334 to 400.
			cX -= (clWidth / 2 - BWidth / 2);
			cY -= (clHeight / 2 - BHeight / 2);
			xScale = BWidth / (double)IconSize;
			BtnDrawRect[i].x = cX - BWidth / 2;
			BtnDrawRect[i].y = cY - BHeight / 2;
			BtnDrawRect[i].width = BWidth;
			BtnDrawRect[i].height = BHeight;
			BtnDrawConf[i][0]=1 / xScale;
			BtnDrawConf[i][1]=0;
			BtnDrawConf[i][2]=-cX / xScale;
			BtnDrawConf[i][3]=0;
			BtnDrawConf[i][4]=1 / yScale;
			BtnDrawConf[i][5]=-cY / yScale;
			BtnDrawConf[i][6]=xScale;
			BtnDrawConf[i][7]=0;
			BtnDrawConf[i][8]=cX;
			BtnDrawConf[i][9]=0;
			BtnDrawConf[i][10]=yScale;
			BtnDrawConf[i][11]=cY;
			if(ToolPosMode >= 4){
				cX=clWidth - BWidth - (clWidth / 2 - BWidth / 2);
				BtnDrawRect2[i].x = cX - BWidth / 2;
				BtnDrawRect2[i].y = cY - BHeight / 2;
				BtnDrawRect2[i].width = BWidth;
				BtnDrawRect2[i].height = BHeight;
				BtnDrawConf2[i][0]=1 / xScale;
				BtnDrawConf2[i][1]=0;
				BtnDrawConf2[i][2]=-cX / xScale;
				BtnDrawConf2[i][3]=0;
				BtnDrawConf2[i][4]=1 / yScale;
				BtnDrawConf2[i][5]=-cY / yScale;
				BtnDrawConf2[i][6]=xScale;
				BtnDrawConf2[i][7]=0;
				BtnDrawConf2[i][8]=cX;
				BtnDrawConf2[i][9]=0;
				BtnDrawConf2[i][10]=yScale;
				BtnDrawConf2[i][11]=cY;
			}else{
				// An empty rectangle disables the mirrored button: it contains no point, and
				// DispReq and Paint skip it.
				BtnDrawRect2[i].x=-1;
				BtnDrawRect2[i].y=-1;
				BtnDrawRect2[i].width=0;
				BtnDrawRect2[i].height=0;
			}
		}
	}
	//ボタンのうちページ表示用のボタンを生成する
	void UpDatePageNoBtnImg()
	{
		Graphics g;
		// Size is the drawing box for the digits; the font size derived below is 12*44/9 = 58.
		// One-digit numbers are moved right by 12 pixels.
		int Size = 44,Color2 = 0xff000000;
		int Tmp;
		TImg PageNoImg = this.BtnImg[16];

		int Width = PageNoImg.width;
		int Height = PageNoImg.height;

		String msg = Misc.IntToStr(RootObj.NowPageNo);
		// Renders the text in an off-screen AWT image and reads it back with PixelGrabber. If the
		// graphics, the wait or the grab fail, the previous page-number image stays unchanged.
		Image LImg = RootObj.applet.createImage(Width,Height);
		MediaTracker tracker = RootObj.applet.mediaTracker;
		tracker.addImage(LImg, 50);
		PixelGrabber pg = null;
		try{
			g = LImg.getGraphics();
		}catch(Exception e){
			return;
		}

		int[]pixels = new int[Width * Height];
		pg = new PixelGrabber(LImg, 0, 0, Width, Height, pixels, 0, Width);

		Tmp = 12 * Size / 9;
		g.setFont(new Font("Dialog",Font.PLAIN, Tmp));

		if(msg.length() == 1){
			g.drawString(msg,Size/4 + 1,Size - 2);
		}else{
			g.drawString(msg,0,Size - 2);
		}

		try{
			tracker.waitForID(50);
		}catch(InterruptedException e){}
		tracker.removeImage(LImg,50);
		try{
			pg.grabPixels();
		}catch(InterruptedException e){
			System.err.println("interrupted waiting for pixels!");
			return;
		}
		if((pg.getStatus() & ImageObserver.ABORT) != 0){
			System.err.println("image fetch aborted or errored");
			return;
		}

		PageNoImg.fillColor(0);
		for(int y=0;y < Height;y++){
			for(int x=0;x < Width;x++){
				Tmp = pixels[y * Width + x];
				// Only pixels whose RGB is exactly 0 are copied, as opaque black; every other
				// pixel stays cleared.
				if((Tmp & 0x00ffffff) == 0){//黒い点を文字とみなす
					PageNoImg.data[y * PageNoImg.width + x] = Color2;
				}
			}
		}
		// Empty pixels in columns 2 to 47 get the half-transparent white background.
		for(int y=0;y < 50;y++){
			for(int x=2;x < 48;x++){
				if(PageNoImg.data[y * 50 + x] == 0){
					PageNoImg.data[y * 50 + x] = 0x80ffffff;//半透明の白
				}
			}
		}

		// The pressed image is the unpressed one moved two pixels right and down.
		PageNoImg=this.BtnImg[17];
		PageNoImg.fillColor(0);
		for(int y=2;y < 50;y++){
			for(int x=2;x < 50;x++){
				PageNoImg.data[y * 50 + x] = this.BtnImg[16].data[50 * (y - 2) + x - 2];
			}
		}
	}
	//画面イメージに内容を描画する
	boolean Paint(TImg img){
		// img.imgRect is in centred coordinates. Moving it by half the area and clipping against
		// ObjRect gives the part of DrawData to copy; Dst and Src then index the image and the
		// buffer row by row.
		Rectangle UpdateRect = new Rectangle(img.imgRect);
		UpdateRect.x+=this.clWidth / 2;
		UpdateRect.y+=this.clHeight / 2;//座標値を矩形の領域に投影する。
		Rectangle UpdateRect2 = UpdateRect.intersection(ObjRect);
		if(UpdateRect2.isEmpty()){
			return false;
		}

		int DrawAreaW = img.imgRect.width;
		int DstPixel;

		int x2 = UpdateRect2.width;

		for(int y=0;y < UpdateRect2.height;y++){
			int Dst = (y + UpdateRect2.y - UpdateRect.y) * DrawAreaW + (UpdateRect2.x - UpdateRect.x);
			int Src = (y + UpdateRect2.y) * DrawDataW + UpdateRect2.x;

			for(int x=0;x < x2;){
				DstPixel = img.data[Dst];

				int a = DrawData[Src++];
				if (a != 0) {
					a = (255 * ((a >> 6) & 3) / 3);
					if(a != 0){
						int b = ((DrawData[Src - 1] >> 4) & 3);
						int g = ((DrawData[Src - 1] >> 2) & 3);
						int r = (DrawData[Src - 1] & 3);
						b = 255 * b / 3;
						g = 255 * g / 3;
						r = 255 * r / 3;

						// Alpha 3 replaces the target pixel; the partial alphas 1 and 2 (85 and
						// 170 after scaling) blend with it.
						if(a == 255) {
							DstPixel = b | (g << 8) | (r << 16) | 0xff000000;
						}else{
							// Colours blend with weights out of 256 while a is at most 255, so
							// results can be one step dark.
							r = (r * a + ((DstPixel >> 16) & 0xff) * (256 - a)) >> 8;
							g = (g * a + ((DstPixel >> 8) & 0xff) * (256 - a)) >> 8;
							b = (b * a + (DstPixel & 0xff) * (256 - a)) >> 8;
							DstPixel = b | (g << 8) | (r << 16) | 0xff000000;
						}

						img.data[Dst++] = DstPixel;
					}else{
						Dst++;
					}
				} else {
					Dst++;
				}
				x++;
			}
		}

		// During a page-change effect, a full-area image of the effect colour is combined with the
		// frame. The factor t runs from 1 to 0 over EffectTime+1 seconds. DispReq on the whole
		// area keeps frames coming until the time runs out and LastPageChangeTime is reset.
		if(EffectType != 0 && LastPageChangeTime != 0){
			long Time = System.currentTimeMillis() - LastPageChangeTime;
			int MaxTime = (EffectTime + 1) * 1000;
			int AnimeType = 0;
			int[]TColorTbl0 = {0,2,2,3,3,4};
			int[]TColorTbl1 = {0,0,2,0,2,3};
			int[]TColorTbl2 = {0,0xff0000,0x00ff00,0xffff00,0xff,0xff00ff,0x00ffff,0xffffff};//EffectColorに対応する色
			if(EffectType >= 6){
				if(LastEffectTime != LastPageChangeTime){
					LastEffectTime = LastPageChangeTime;
					// Random types draw 4..27 once per page change. The high part is value/8+1 and
					// the low part is value%8, except that values below 8 first lose 4; for
					// example 13 gives (2<<16)|(5<<8).
					AnimeType = (int)(Math.random() * 8.0 * 3.0)+4;
					LastEffectData = ((AnimeType / 8+1) << 16);
					if(AnimeType < 8) AnimeType -= 4;
					LastEffectData |= ((AnimeType % 8) << 8);
				}
				AnimeType = LastEffectData;
			}else{
				AnimeType = (TColorTbl0[EffectType] << 16) | (TColorTbl1[EffectType] << 8);
			}
			if(Time < MaxTime){
				double t;
				TImg EffectImg;
				//Time 0..MaxTime t 1..0
				t = 1 - Time / (double)MaxTime;
				EffectImg = new TImg(img.imgRect);
				EffectImg.fillColor(0xff000000 | TColorTbl2[EffectColor]);
				RootObj.applet.AnimEffect.UpdateImg(img,EffectImg,AnimeType,t,null);
				DispReq(ObjRect2);
				// When the frame being painted is smaller than the whole area, painting stops
				// here, so the dragged object and the buttons are not drawn over it.
				if(img.width < ObjRect2.width || img.height < ObjRect2.height) return true;
			}else{
				LastPageChangeTime=0;
			}
		}

		//ドラッグされたオブジェクトがその領域に重なっていたら描く
		if(RootObj.applet.SimMainF.FloatMoveObj != null && RootObj.applet.SimMainF.FloatMoveObj != RootObj){
			TObj MovingObj;

			MovingObj = RootObj.applet.SimMainF.FloatMoveObj;
			MovingObj.DrawDragRect(img,img.imgRect,RootObj);
		}

		if(!HideContrlF){
			for(int i=0; i < 10; i++){
				// Page buttons 7 to 9 are drawn only when the object has more than one page.
				if(i < 7 || RootObj.PageStrList.length != 1){
					Rectangle UpdateRect_rc = img.imgRect;
					Rectangle UpdateRect_rc2;
					UpdateRect_rc2 = UpdateRect_rc.intersection(BtnDrawRect[i]);
					if(UpdateRect_rc2.isEmpty() != true){
						// The image index adds the button state to 2*i, so a pressed button shows
						// the odd slot.
						BtnImg[2 * i + BtnPageNo[i]].Draw(img,UpdateRect_rc2,BtnDrawConf[i],255,25.0,25.0);
					}
					UpdateRect_rc2 = UpdateRect_rc.intersection(BtnDrawRect2[i]);
					if(UpdateRect_rc2.isEmpty() != true){
						BtnImg[2 * i + BtnPageNo[i]].Draw(img,UpdateRect_rc2,BtnDrawConf2[i],255,25.0,25.0);
					}
				}
			}
		}
		return false;
	}

	//領域のディスプレイリクエストが来た時の処理
	void DispReq(Rectangle UpdateRect)
	{
		// Rectangles are merged into one pending area until it is consumed. The applet flag tells
		// the main loop that a repaint is due.
		if(UpdateRect.isEmpty()) return;
		if(!DispReqF){
			DispReqRect = new Rectangle(UpdateRect);
		}else{
			DispReqRect = DispReqRect.union(UpdateRect);
		}
		DispReqF = true;
		RootObj.applet.UpDateDispReqF = true;
	}

	//線を引く
	//パラメータ : x1,y1,x2,y2 左上を原点とした座標系で線を指定する。
	void DrawLine(int x1,int y1,int x2,int y2){
		int dx,dy;
		int dx2,dy2,loop;
		dx=x2-x1;
		dy=y2-y1;
		dx2=(dx>=0)?1:-1;
		dy2=(dy>=0)?1:-1;
		dx=Math.abs(dx);dy=Math.abs(dy);
		// Strokes always go into the current page buffer.
		DrawDataForPen=DrawData;
		if(dx!=0 || dy!=0){
			if(Math.abs(dx)>Math.abs(dy)){
				if(x2>=x1){
					loop=dx/2;
					for(int x=x1,y=y1;x<=x2;x++){
						OrDraw(x,y);
						if(loop>=dx){
							y+=dy2;
							loop-=dx;
						}
						loop+=dy;
					}
				}else{
					loop=dx/2;
					for(int x=x1,y=y1;x>=x2;x--){
						OrDraw(x,y);
						if(loop>=dx){
							y+=dy2;
							loop-=dx;
						}
						loop+=dy;
					}
				}
			}else{
				if(y2>=y1){
					loop=dy/2;
					for(int y=y1,x=x1;y<=y2;y++){
						OrDraw(x,y);
						if(loop>=dy){
							x+=dx2;
							loop-=dy;
						}
						loop+=dx;
					}
				}else{
					loop=dy/2;
					for(int y=y1,x=x1;y>=y2;y--){
						OrDraw(x,y);
						if(loop>=dy){
							x+=dx2;
							loop-=dy;
						}
						loop+=dx;
					}
				}
			}
		}else{
			OrDraw(x1,y1);
		}
	}
	//点を書く
	void OrDraw(int xi,int yi){
		byte l;
		int alpha,blue,green,red;
		l=(byte)PenColor2;
		alpha=l>>6&0x03;
		blue=l>>4&0x03;
		green=l>>2&0x03;
		red=l&0x03;
		if(OrDrawMaskData==null){
			for(int y=yi-PenSizeY;y<=yi+PenSizeY;y++){
				if(y<0 || y>=clHeight) continue;
				int i=clWidth*y+xi-PenSizeX;
				for(int x=xi-PenSizeX;x<=xi+PenSizeX;x++){
					int Dist=(y-yi)*(y-yi)+(x-xi)*(x-xi);
					if(x>=0 && x<clWidth && Dist<=PenSize22){
						// Rim pixels take the alpha-weighted mean of the old and pen colours,
						// rounded by Half, and keep the larger alpha. The divisor cannot be 0
						// here: the only pen with alpha 0 is colour 0, which sets PenSize11 to
						// PenSize22 and so has no rim.
						if(Dist>PenSize11){//縁の部分は元の色と混ぜる
							l=DrawDataForPen[i];
							int Alpha=l>>6&0x03;
							int Half=(Alpha+alpha)/2;
							int b2=((l>>4&0x03)*Alpha+blue*alpha+Half)/(Alpha+alpha);
							int g2=((l>>2&0x03)*Alpha+green*alpha+Half)/(Alpha+alpha);
							int r2=((l&0x03)*Alpha+red*alpha+Half)/(Alpha+alpha);
							int a2=(Alpha>alpha)?Alpha:alpha;
							DrawDataForPen[i++]=(byte)(a2*64+b2*16+g2*4+r2);
						}else{
							DrawDataForPen[i++]=(byte)PenColor;
						}
					}else{
						i++;
					}
				}
			}
			return;
		}
		//マスクで一度塗った点は重ねて塗らない
		for(int y=yi-PenSizeY;y<=yi+PenSizeY;y++){
			if(y<0 || y>=clHeight) continue;
			int i=clWidth*y+xi-PenSizeX;
			for(int x=xi-PenSizeX;x<=xi+PenSizeX;x++){
				if(x>=0 && x<clWidth && (y-yi)*(y-yi)+(x-xi)*(x-xi)<=PenSize22){
					// The mask uses the same row layout as the buffer. A pixel already marked in
					// this stroke is skipped, so crossing the stroke again does not deepen the
					// blend.
					if(OrDrawMaskData[DrawDataW*y+x]!=0){
						i++;
					}else{
						OrDrawMaskData[DrawDataW*y+x]=1;
						l=DrawDataForPen[i];
						int Alpha=l>>6&0x03;
						int Half=(Alpha+alpha)/2;
						int b2=((l>>4&0x03)*Alpha+blue*alpha+Half)/(Alpha+alpha);
						int g2=((l>>2&0x03)*Alpha+green*alpha+Half)/(Alpha+alpha);
						int r2=((l&0x03)*Alpha+red*alpha+Half)/(Alpha+alpha);
						int a2=(Alpha>alpha)?Alpha:alpha;
						DrawDataForPen[i++]=(byte)(a2*64+b2*16+g2*4+r2);
					}
				}else{
					i++;
				}
			}
		}
	}
	/**
	 * Requests a repaint of every button area in both columns; empty mirrored rectangles are
	 * ignored by DispReq.
	 */
	void BtnDispReq()
	{
		for(int i = 0; i < BtnDrawRect.length; i++){
			DispReq(BtnDrawRect[i]);
			DispReq(BtnDrawRect2[i]);
		}
	}
}

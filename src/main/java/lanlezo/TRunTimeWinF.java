/*
 * Shows one model object tree in a resizable AWT dialog while the simulation runs, and passes
 * mouse and key input on it to the applet's SimMainF. The dialog keeps one display entry per
 * object reached by its display walk in DispDataList, in tree-walk order, which is also paint
 * order. updateDisp walks the tree and queues the old and new screen rectangles of changed, added
 * and removed objects. It then merges overlapping rectangles and repaints each through updatePaint
 * into an int pixel buffer at model size, which a MemoryImageSource image draws stretched to the
 * window by ZoomW and ZoomH. The constructor must run initWindow before SetupWindow, because
 * SetupWindow needs the insets and Graphics of a shown window; SetupWindow runs again on resize.
 */
package lanlezo;

import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;

//======================================================================
//	実行時ウインドウ
//======================================================================
public class TRunTimeWinF extends Dialog
{
    /**
     * Root object shown in this window; its Width and Height fix the model size, and display
     * rectangles are placed relative to it.
     */
    TObj EditObj;

	private int windowX;	//ウィンドウ左上座標
	private int windowY;
	private int windowWidth;	//ウィンドウ幅、高さ
	private int windowHeight;

	/**
	 * Starts at -1 so the first SetupWindow call never sees an unchanged size and goes on to build
	 * the buffer.
	 */
	int ScrWidth=-1;	//スクリーン幅
	int ScrHeight=-1;	//		  高さ

    int EditObjWidth;	//モデル幅,高さ
    int EditObjHeight;

	/**
	 * True when either zoom ratio differs from 1.0; the model-sized buffer is then stretched to
	 * the client area when drawn.
	 */
	public boolean ZoomedF=false;
	double ZoomW;	//表示拡大率
	double ZoomH;

	private Image offImage = null;
	private MemoryImageSource pixelSource=null;
 	/**
 	 * Model-sized ARGB buffer with row stride EditObjWidth, shared with pixelSource so updatePaint
 	 * writes reach offImage after newPixels.
 	 */
 	private int[] pixels=null;
    private Image scaledImage=null;
    /**
     * Queue of dirty rectangles, four ints each (x, y, width, height); UpDateRectListCount counts
     * ints used, not rectangles.
     */
    int[] UpDateRectList=null;
    int UpDateRectListCount=0;
	/**
	 * One TDispData per displayed object, holding its cached rectangle and transform conf;
	 * updatePaint draws in list order, so later entries lie on top, and GetItemAtPosForSim walks
	 * it backwards to find the topmost hit.
	 */
	TList DispDataList = new TList();
	int TotalObjCount;

	// フレームのグラフィックスコンテキスト
	private Graphics drawGraphics = null;

	public Applet1 applet;
	int DispDataNo=0;
	int ClientLeft;
	int ClientTop;

	int	clOffsetX;//左上座標
	int	clOffsetY;//

	int		LastMouseX=0;
	int		LastMouseY=0;

	int		BorderWidth;
	int     BorderHeight;

	CheckboxGroup checkboxGroup = new CheckboxGroup();
	TList 	RadioAndGroupList = new TList();

    /**
     * Bit 0x01 is set while the left button is held in this window; it blocks a second press and
     * turns mouse moves into drags.
     */
    int MouseDownBits=0;
    TObj ObjAtMouse=null;
    /**
     * RectPosType is set as a side effect of GetItemAtPosForSim; RectPosTypeAtMouse is the copy
     * taken right after each hit test.
     */
    int	 RectPosTypeAtMouse=0;
    int  RectPosType=0;
    boolean  MouseDragedF=false;
    boolean  MouseEnterdF=false;
    int MouseDownX=0;
    int MouseDownY=0;
    /**
     * Model area centred on the origin: a 200 by 100 object gives (-100,-50,200,100), the frame
     * DispRect values are compared in.
     */
    Rectangle WinRect;

//******************************************************************
//	TRunTimeWinF　処理ルーチン(イベント関係)
//******************************************************************
//==================================================================
//	コンストラクタ
//==================================================================
	public TRunTimeWinF(Frame frame,TObj editobj,int wx,int wy )
	{
		super(frame);
		EditObj=editobj;
		applet=EditObj.applet;
		setResizable(true);	//サイズ変更可能に

        //座標、サイズ設定
        WinRect=new Rectangle(-EditObj.Width/2,-EditObj.Height/2,EditObj.Width,EditObj.Height);
        EditObjWidth=WinRect.width;
        EditObjHeight=WinRect.height;
        // Used by SetupWindow to size the dirty-rectangle queue.
        TotalObjCount=countObjs(EditObj);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // A negative position means the screen centre less 25; initWindow then treats windowX and
        // windowY as the window's centre, not its corner.
        if(wx<0) wx=dim.width/2-25;
        if(wy<0) wy=dim.height/2-25;
        windowX=wx;
        windowY=wy;

        try
		{
			initWindow();	//ウィンドウを構築
			setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        // Runs even if initWindow threw, after the exception is printed.
        SetupWindow();
	}
//=======================================================================
//	ウインドウ初期化
//=======================================================================
	private void initWindow() throws Exception
	{
		// ウィンドウタイトル
		setTitle(EditObj.objName);
		//Key入力
		addKeyListener(new TRunTimeWinF_this_keyAdapter(this));
   		addMouseListener(new TRunTimeWinF_this_mouseAdapter(this));

		// ウィンドウの位置/サイズ
        setBounds(-100,-100,50,50 );	//ここで一旦最小サイズを設定する，機種によってサイズが違うので・・
		setVisible(true);							//InsetsがこれでOK！

		// フレームのインセット分
		BorderWidth=getInsets().left + getInsets().right;
		BorderHeight=getInsets().top + getInsets().bottom;

		windowWidth=EditObjWidth + BorderWidth ;
		windowHeight=EditObjHeight + BorderHeight ;

		//中央に位置づけ
		windowX-=windowWidth/2;
		windowY-=windowHeight/2;

		// Hidden before the real bounds are set so the placeholder is not left on screen; the
		// constructor shows it again.
		setVisible(false);
		setBounds(windowX,windowY,windowWidth,windowHeight );//ここで希望のサイズに再度設定

		// 自動レイアウト スタイルの解除
		setLayout(null);

    	// ウィンドウ関連
		addWindowListener(new TRunTimeWinF_this_windowAdapter(this));
		addMouseMotionListener(new TRunTimeWinF_this_mouseMotionAdapter(this));
		addComponentListener(new TRunTimeWinF_this_componentAdapter(this));

		setLayout(null);

	}
//=======================================================================
//	ウィンドウ初期化後、サイズ変更時にも呼ばれる。
//=======================================================================
	public void SetupWindow(){

		// Client area size, the screen size the model is stretched to.
		int sw=getBounds().width-getInsets().left - getInsets().right;
		int sh=getBounds().height-getInsets().top - getInsets().bottom;


		// Client size unchanged: only the Graphics object is replaced, and buffer, zoom and
		// display entries stay as they are.
		if(ScrWidth==sw &&
			ScrHeight==sh){
			if(drawGraphics!=null) drawGraphics.dispose();
			drawGraphics = getGraphics();
			return;
		}

		ScrWidth=sw;
		ScrHeight=sh;

        // For example a 400 by 300 client area with a 200 by 150 model gives 2.0 and 2.0.
        ZoomW=(double)ScrWidth/EditObjWidth;	//表示拡大率
        ZoomH=(double)ScrHeight/EditObjHeight;	//
        ZoomedF=(ZoomW!=1.0 || ZoomH!=1.0);

		ClientLeft=getInsets().left;
		ClientTop=getInsets().top;
        clOffsetX=(int)(WinRect.x*ZoomW);
        clOffsetY=(int)(WinRect.y*ZoomH);

		// The buffer is rebuilt at model size and filled with opaque white whatever the window
		// size; zooming happens only when the image is drawn.
		pixels=null;
   		if(pixels==null){
   			// Room for two four-int rectangles per counted object, the old and the new one queued
   			// for a changed object.
   			UpDateRectList=new int[8*TotalObjCount];
			pixels=new int[EditObjWidth*EditObjHeight];
           	for(int i = 0; i < pixels.length; i++)
            	pixels[i]=0xffffffff;
            pixelSource= new MemoryImageSource(EditObjWidth,EditObjHeight,pixels,0,EditObjWidth);
            // Animated mode lets newPixels send just the changed region of pixels on to offImage.
            pixelSource.setAnimated(true);
	        offImage=createImage(pixelSource);
		}

		// The flag is set right before the test, so a pre-scaled copy is made whenever the window
		// is zoomed.
		applet.IEVMVersionF=true;
		if(applet.IEVMVersionF){
  			scaledImage=null;
  			if(ZoomedF) scaledImage=offImage.getScaledInstance(ScrWidth,ScrHeight,Image.SCALE_FAST);
		}

		if(drawGraphics!=null) drawGraphics.dispose();
		drawGraphics = getGraphics();

		//DispLisｔ更新のため
		if(true){
			// Emptying DispDataList makes the next updateDisp treat every object as new, so every
			// rectangle is recomputed and repainted at the new size. It is done under the applet's
			// lock, so not while the sim thread's applet.updateDisp walks this window's list.
			synchronized(applet){
			for(int i=DispDataList.Count-1;i>=0;i--){
				DispDataList.delete(i);
			}
			updateDisp();
			}
		}
	}
	/**
	 * Counts obj plus every object under it through ChildObjList, recursively; a leaf with a null
	 * list counts as 1.
	 */
	private int countObjs(TObj obj){

		int Count=1;
		if(obj.ChildObjList!=null){
			for(int i=0;i<obj.ChildObjList.length;i++){
				Count+=countObjs(obj.ChildObjList[i]);
			}
			return Count;
		}
		return Count;
	}
	//============================================
	// 画面の変更があった時，表示データを更新し,　各オブジェクトの配置情報FConfを算出する．
	//============================================
	public void updateDisp(){

		// Order matters: start clears the visited flags, the walk sets them and queues rectangles,
		// and end drops unvisited entries and repaints.
		startUpDateDispData();
		upDateDispDataAndChild(EditObj,0,0);

		// When updates are delayed, the FUpDateReq bits are left set here and still act on the
		// next pass.
		if(!applet.DelayedUpDateDispF) resetUpDateDispReq();
		endUpDateDispData();
	}
	//============================================
	void startUpDateDispData(){
		// DispDataNo numbers objects in walk order and becomes each entry's DataNo.
		DispDataNo=0;
		UpDateRectListCount=0;
		for(int i=0;i<DispDataList.Count;i++){
			((TDispData)DispDataList.Items[i]).upDateF=false;
		}
	}
	/**
	 * Walks obj and its shown children depth-first. Bit 0 of each object's request is ORed into
	 * UpDateReq and passed down, so a changed parent requeues all its descendants. Index is the
	 * list position after the last matched entry, where the next search starts.
	 */
	int upDateDispDataAndChild(TObj obj,int UpDateReq,int Index){

		//親のupDateReqを継承
		UpDateReq |= (obj.FUpDateReq&1);

		//子供のイメージを描くのかチェック
		if((obj.ObjType==Def.otPenObj||obj.ObjType==Def.otPaintObj)
			&&obj.parent!=null&&obj.parent.ObjType==Def.otDrawObj
			&&obj!=EditObj)
		return Index;

		// Pen and paint objects under a draw object, other than EditObj, returned above with no
		// entry and no walk of their children; every other object gets its entry here.
		Index=upDateDispData(obj,UpDateReq,Index);//このイメージを描く

	// A scroll box gets its own entry, but its children are not walked.
	if(obj.ObjType==Def.otControlObj){
		int Type=((TControlObjData)obj.objData.ObjData).Type;
		if(Type==Def.cotScrollBox) return Index;
	}

		// 子供のループ
		TChildDataList childDatalist = obj.PageChildDataList[obj.NowPageNo];
		// Only children on the current page are walked, and only those with a nonzero DrawRate
		// that are not LocalF.
		if(childDatalist != null ){
			for(int i=0;i<childDatalist.Items.length;i++){
				TChildData childData = childDatalist.Items[i];
				if(childData.DrawRate!=0&&!childData.Obj.LocalF)
					Index=upDateDispDataAndChild(childData.Obj,UpDateReq,Index );
			}
		}
		return Index;
	}

	/**
	 * Finds or creates obj's entry, marks it visited and queues its rectangles. Returns the index
	 * after the matched entry, or Index+1 for a new entry, which is appended at the list end.
	 */
	int upDateDispData(TObj obj,int UpDateReq,int Index){
		int destIdx=-1;

		DispDataNo++;

		// The search starts at Index, so an entry earlier in the list is not matched.
		for(int i=Index;i<DispDataList.Count;i++){
			if(((TDispData)DispDataList.Items[i]).obj==obj) {
				destIdx=i;
				break;
			}
		}

		if(destIdx!=-1){//既に存在する
			TDispData DispData= (TDispData)DispDataList.Items[destIdx];
			DispData.DataNo=DispDataNo;
			DispData.upDateF=true;

			// Only with a pending request: the old rectangle grown by one pixel on each side, e.g.
			// (10,20,30,40) to (9,19,32,42), is queued to erase; then rectangle and conf are
			// recomputed and the new one queued.
			if((UpDateReq&1)!=0){	//旧矩形と新矩形を更新領域に追加
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[0]-1;          //左上X,Y
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[1]-1;
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[2]+2;          //幅・高さ
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[3]+2;

		  		obj.GetDrawRect(EditObj,DispData.DispRect,DispData.conf);

				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[0];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[1];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[2];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[3];
			}
		}
		else{	//新規
			destIdx=Index;
			TDispData DispData= new TDispData();

			DispData.DataNo=DispDataNo;
			DispData.upDateF=true;
			DispData.obj=obj;

  			// GetDrawRect fills DispRect and conf in place.
  			obj.GetDrawRect(EditObj,DispData.DispRect,DispData.conf);

			UpDateRectList[UpDateRectListCount++]=DispData.DispRect[0];
			UpDateRectList[UpDateRectListCount++]=DispData.DispRect[1];
			UpDateRectList[UpDateRectListCount++]=DispData.DispRect[2];
			UpDateRectList[UpDateRectListCount++]=DispData.DispRect[3];

			DispDataList.add(DispData);
		}
		return destIdx+1;
	}
	/**
	 * Unvisited entries belong to objects the walk no longer reaches; their last rectangles are
	 * queued so the area they covered is repainted, and removal runs back to front so deletions do
	 * not shift indexes still to be checked.
	 */
	void endUpDateDispData(){
		int i,j;
	//削除されたオブジェクトへの参照ポインタを破棄
		for(i=DispDataList.Count-1;i>=0;i--){
			if(((TDispData)DispDataList.Items[i]).upDateF==false){
				TDispData DispData= (TDispData)DispDataList.Items[i];	//削除

				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[0];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[1];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[2];
				UpDateRectList[UpDateRectListCount++]=DispData.DispRect[3];

				DispData=null;
				DispDataList.delete(i);
			}
		}

		// Greedy merge: each live rectangle absorbs every later one it touches or overlaps. For
		// (0,0,10,10) and (10,5,4,4), RR 10 is not below RL2 10, so they count as touching and one
		// repaint of (0,0,14,10) is done. Rectangles passed before the growth are not rechecked.
		for(i=0;i<UpDateRectListCount;i+=4){
			//無効領域削除
			if(UpDateRectList[i+2]==0)continue;

			// Absorbed rectangles have width 0 and were skipped above, as is any rectangle queued
			// with zero width.
			int RL,RT,RR,RB;
			RL=UpDateRectList[i];		//left
			RT=UpDateRectList[i+1];		//top
			RR=UpDateRectList[i+2]+RL;	//right
			RB=UpDateRectList[i+3]+RT;	//bottom
			//全ての残り矩形と干渉チェック，あれば一番大きい長方形をつくる
			for(j=i+4;j<UpDateRectListCount;j+=4){
				int RL2,RT2,RR2,RB2;
				RL2=UpDateRectList[j];		//left
				RT2=UpDateRectList[j+1];		//top
				RR2=UpDateRectList[j+2]+RL2;	//right
				RB2=UpDateRectList[j+3]+RT2;	//bottom
				boolean InterSectF=true;
				if(RL<RL2){ if(RR<RL2) InterSectF=false; }
				else if(RR2<RL) InterSectF=false;
				if(RT<RT2){ if(RB<RT2) InterSectF=false; }
				else if(RB2<RT) InterSectF=false;
				if(InterSectF){//干渉あり
					RL=(RL<RL2) ? RL : RL2;
					RT=(RT<RT2) ? RT : RT2;
					RR=(RR>RR2) ? RR : RR2;
					RB=(RB>RB2) ? RB : RB2;
					// Zeroing left and width marks this entry as merged, so the outer loop's
					// width==0 test skips it.
					UpDateRectList[j]=0;		//left
					UpDateRectList[j+2]=0;	//right
				}
			}
  			updatePaint(RL,RT,RR-RL,RB-RT);
		}
		// Emptied so the next pass starts from zero.
		UpDateRectListCount=0;
	}
	/**
	 * Masks FUpDateReq of each listed object with Def.UPDATE_DISP_R, so only those bits stay set.
	 */
	void resetUpDateDispReq(){
		TObj obj;
		for(int i=0;i<DispDataList.Count;i++){
			TDispData DispData= (TDispData)DispDataList.Items[i];
			obj=DispData.obj;
			if(obj!=null){
				obj.FUpDateReq&= Def.UPDATE_DISP_R;
			}
		}
	}
   //=====================================================================
	//	transParentImage描画
	//=====================================================================
	public void updatePaint( int left, int top, int w, int h) {

		// Repaints one model-space rectangle clipped to WinRect; an empty intersection leaves
		// nothing to do.
		Rectangle rr=(new Rectangle(left,top,w,h)).intersection(WinRect);
		if(rr.isEmpty()) return;
		left=rr.x;
		top=rr.y;
		w=rr.width;
		h=rr.height;

		// Composes into a temporary image covering just rr, filled with the applet background
		// first.
		TImg imgD=new TImg(rr);
		imgD.fillColor(applet.BackColor);

		TDispData DispData;

		//================================================================
		//　画像の描画
		//================================================================
	for(int i=0;i<DispDataList.Count;i++){

			// Each entry draws with its cached DispRect and conf over the ones before it.
			DispData= (TDispData)DispDataList.Items[i];
    if(DispData.obj!=null){
			Rectangle RectDst=new Rectangle(DispData.DispRect[0],DispData.DispRect[1],DispData.DispRect[2],DispData.DispRect[3]);
	  		DispData.obj.draw(imgD,RectDst,DispData.conf,this ,EditObj);	//オブジェクト下敷き

    }
		}

//浮動アイテム描画
	TObj DragObj= EditObj.applet.SimMainF.FloatMoveObj;
	// The floating object's drag outline is drawn only if it or an ancestor is a direct child of
	// EditObj, that is, if it lies in this window.
	for(;DragObj!=null;
		DragObj=DragObj.parent){
		if(DragObj.parent==EditObj){
			EditObj.applet.SimMainF.FloatMoveObj.DrawDragRect(imgD,imgD.imgRect,EditObj);
			break;
		}
	}

	// WinRect.x is -EditObjWidth/2, so the two shifts cancel and imgRect stays in the centred
	// model coordinates that TImg.disp takes (it adds half the buffer size itself).
	imgD.imgRect.x-=WinRect.x;
	imgD.imgRect.y-=WinRect.y;
	imgD.imgRect.x-=EditObjWidth/2;
	imgD.imgRect.y-=EditObjHeight/2;
		// 　イメージ　ーー＞　直接Pixelに
	  	imgD.disp(pixels,EditObjWidth,EditObjHeight);
       	imgD=null;

	    // Centred model coordinates to buffer coordinates: with WinRect.x -100, left -20 gives 80.
	    int xx=left-WinRect.x;
	    int yy=top-WinRect.y;

		// Unscaled, only the repainted region is pushed; with a scaled copy the push runs from
		// column 0 to the region's right edge.
		if(scaledImage==null){		//
             	pixelSource.newPixels(xx,yy,w,h);
		}
		else{
          	pixelSource.newPixels(0,yy,w+xx,h);
		}

     	// Region scaled to screen pixels and padded by 2 against truncation: model 200, screen
     	// 400, xx 50 and w 20 give a clip at x 100 that is 42 wide.
     	if(ZoomedF){
           	xx=(xx*ScrWidth)/EditObjWidth;
        	yy=(yy*ScrHeight)/EditObjHeight;

        	int ww=(w*ScrWidth)/EditObjWidth+2;
        	int hh=(h*ScrHeight)/EditObjHeight+2;

			// The clip limits the full-image draw to the changed area.
			drawGraphics.setClip( xx+ClientLeft,yy+ClientTop,ww,hh);
			if(scaledImage==null)
				drawGraphics.drawImage(offImage,ClientLeft,ClientTop,ScrWidth,ScrHeight,null);
			else												//IEVM
				drawGraphics.drawImage(scaledImage,ClientLeft,ClientTop,null);
		}
		else{
			drawGraphics.setClip( xx+ClientLeft,yy+ClientTop,w,h);
			drawGraphics.drawImage(offImage,ClientLeft,ClientTop,null);
		}
	}
  //=====================================================================
	//	描画
	//=====================================================================
	public void paint(Graphics g)
	{
		//まず、フレームの描画・実装状態のチェック
		if(drawGraphics == null) return;
		// Reached only once SetupWindow has a Graphics; flags EditObj with Def.UPDATE_OBJ_DISP and
		// draws the current buffer, stretched when zoomed.
		EditObj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
  		if(offImage!=null){
   			if(ZoomedF)	g.drawImage(offImage,ClientLeft,ClientTop,ScrWidth,ScrHeight,null);
 			else 		g.drawImage(offImage,ClientLeft,ClientTop,null);
       	}
	}
  //=====================================================================
	//
	//=====================================================================
	public void update(Graphics g)	{
		//リフレッシュ
		paint(g);
	}



	//=====================================================================
	//
	//=====================================================================
	//サイズ変更された時に
    void this_componentResized(ComponentEvent e)
	{
			// Keeps the client area at least 8 pixels high by forcing the size instead of
			// rebuilding at a tiny size.
			Rectangle r=getBounds();
    		int w=r.width;

	        if(r.height<BorderHeight+8)	setSize(w,BorderHeight+8);
        	else SetupWindow();
    }
    //ウィンドウ消す
    void this_windowClosing(WindowEvent e)
	{
        // Closing only hides the dialog; it can be shown again.
        this.setVisible(false);
    }
//====================================================//
//マウス関係
//====================================================//
   void this_mouseMoved(MouseEvent e) {

		// Ignored unless running. A null event repeats the test at the last position, rechecking
		// hover without new mouse input.
		if(!applet.g_RunF)	return;
        int    Mx;
        int    My;
        if(e!=null){			//nullの時は前回の位置を使う
			applet.g_ControlOfLastMouseEvent=this;//any control
            Mx= e.getX() - ClientLeft;
            My= e.getY() - ClientTop;
            LastMouseX=Mx;
            LastMouseY=My;
            applet.MouseCheckTimer=0;//マウス監視タイマーをリセット
       }
        else{
            Mx=LastMouseX;
            My=LastMouseY;
        }

        // More than 25 in squared distance, beyond 5 pixels from the press point, counts as a
        // drag; the flag stays set until the next press.
        if((Mx-MouseDownX)*(Mx-MouseDownX)
         +(My-MouseDownY)*(My-MouseDownY) > 25)  MouseDragedF=true;

        double	xx,yy,xxx,yyy;
        // Three coordinate forms: xx,yy are buffer pixels, xxx,yyy centred model coordinates for
        // hit tests, and Mx,My centred at screen scale for SimMainF. With zoom 2, WinRect.x -100
        // and client x 300: xx 150, xxx 50, Mx 100.
        xx=Mx/ZoomW;
        yy=My/ZoomH;

        xxx=xx+WinRect.x;
        yyy=yy+WinRect.y;

        Mx+=(int)(ZoomW*WinRect.x);
		My+=(int)(ZoomH*WinRect.y);

    // While the button is held every move is a drag and no hit test runs.
    if(MouseDownBits!=0){//「押下」中
    	applet.SimMainF.SimMouseDrag(Mx,My);
    }
    else{
    	ObjAtMouse= GetItemAtPosForSim(xxx,yyy);

   		// The hover result is dropped while MouseEnterdF is false.
   		if(!MouseEnterdF) ObjAtMouse=null;
		RectPosTypeAtMouse=RectPosType;

    	applet.SimMainF.SimMouseMove(Mx,My, ObjAtMouse, EditObj, this,
                                RectPosTypeAtMouse, ZoomW,ZoomH);

    }
    return;
  }
	/**
	 * Hit test in centred model coordinates; returns the topmost object that takes mouse actions,
	 * or null, and sets RectPosType as a side effect.
	 */
	TObj GetItemAtPosForSim(double dblXpos,double dblYpos){

		int		x1,y1,wd1,hd1;
    TObj ObjAtPos=null;

    TDispData DispData=null;
    TObj	 obj;
 	  int[]    Rectangletmp=null;

      // First pass: during a run, if the floating object's transform puts the point inside it, the
      // last pass considers only that object. The loop stops at its entry, hit or not.
      if(applet.g_RunF&&applet.SimMainF.FloatMoveObj!=null)
      for(int i=0;i<DispDataList.Count;i++){
        DispData= (TDispData)DispDataList.Items[i];
        obj=DispData.obj;
        if(obj==applet.SimMainF.FloatMoveObj){

        	if((obj.FUpDateReq & 1)!=0){ //位置算出
 	  			obj.GetDrawRect(EditObj,DispData.conf);
          	}
  				int x,y;
            // conf[0..5] is an affine map into the object's local frame, rounded to nearest:
            // floor(2.4+0.5) gives 2.
            x=(int)Math.floor(dblXpos*DispData.conf[0]+dblYpos*DispData.conf[1]+DispData.conf[2]+0.5);//floor切捨て
            y=(int)Math.floor(dblXpos*DispData.conf[3]+dblYpos*DispData.conf[4]+DispData.conf[5]+0.5);

          	if(obj.XYInRect(EditObj,x,y)){
             	ObjAtPos=obj;
          	}
          	break;
  			}
		}

    // Second pass: objects with bits 0x30 in AnimDef_MouseActionType2 are told whether the pointer
    // is over their bounding rectangle, fresh if an update is pending, else cached.
    for(int i=0;i<DispDataList.Count;i++){
        	DispData= (TDispData)DispDataList.Items[i];
        	obj=DispData.obj;
			if((obj.AnimDef_MouseActionType2&0x30)!=0){
    		boolean Enabled=false;

        	int  xmin,ymin,xmax,ymax;
        	if((obj.FUpDateReq & 1)!=0){ //位置算出
        		if(Rectangletmp==null)Rectangletmp=new int[4];
 	  			obj.GetDrawRect(EditObj,Rectangletmp,DispData.conf);
        		xmin=Rectangletmp[0];
        		ymin=Rectangletmp[1];
	   			xmax=xmin+Rectangletmp[2];
				ymax=ymin+Rectangletmp[3];
          	}
 			else{
            	xmin=DispData.DispRect[0];
            	ymin=DispData.DispRect[1];
          		xmax=xmin+DispData.DispRect[2];
          		ymax=ymin+DispData.DispRect[3];
          	}
        	if((int)dblXpos>=xmin && (int)dblXpos<=xmax
            && (int)dblYpos>=ymin && (int)dblYpos<=ymax
            ) Enabled=true;

 			obj.applet.SimMainF.NoticeMouseOver(DispData.obj, MouseEnterdF&&Enabled);
       	}
    }

    	DispData=null;
    	obj=null;

		Rectangle ObjRect=new Rectangle();
		// Third pass, from the list end, so the last-drawn object wins.
		for(int i=DispDataList.Count-1;i>=0;i--){
        	DispData= (TDispData)DispDataList.Items[i];
            obj=DispData.obj;
			if(obj==null) continue;
            if(ObjAtPos!=null && obj!=ObjAtPos) continue;
			// With an update pending, only conf is refreshed and the cached-rectangle reject is
			// skipped.
			if((obj.FUpDateReq & 1)!=0){ //位置算出
  				obj.GetDrawRect(EditObj,DispData.conf);
            }else{
             	x1=DispData.DispRect[0];
             	y1=DispData.DispRect[1];
              	wd1=DispData.DispRect[2];
              	hd1=DispData.DispRect[3];
				if((int)dblXpos<x1 || (int)dblYpos<y1
					|| (int)dblXpos>x1+wd1 || (int)dblYpos>y1+hd1) continue;
            }
            int	x,y;
x=(int)Math.floor(dblXpos*DispData.conf[0]+dblYpos*DispData.conf[1]+DispData.conf[2]+0.5);
y=(int)Math.floor(dblXpos*DispData.conf[3]+dblYpos*DispData.conf[4]+DispData.conf[5]+0.5);

int wd=obj.Width;
int hd=obj.Height;
if(obj.XYInRect(EditObj,x,y)){

				boolean MouseActionF=false;
            	int MouseActionType=obj.AnimDef_MouseActionType2;
              	// Bit 0 of the parent's AnimDef_AnimRunMode clears the low nibble of the action
              	// type.
              	if(obj.parent!=null&&(obj.parent.AnimDef_AnimRunMode&1)!=0)MouseActionType&= 0xf0;

				// A table claiming the point returns at once with rptTblEdit; others need an
				// animation type or a low-nibble action, else the search moves to lower objects.
				if( obj.ObjType==Def.otTableObj
					&& ((TTableObjData)obj.objData.ObjData).CheckMouse(x,y)
				){
					RectPosType=Def.rptTblEdit;
					return obj;
				}
				else{
					if(obj.AnimDef_MouseAnimType!=0)MouseActionF=true;
					else if((MouseActionType&0x0f)!=0)MouseActionF=true;
				}

  				if(MouseActionF==true){
double ScaleX,ScaleY;
int w,h;//縮小Rect
	// The vector lengths of conf[6],conf[9] and conf[7],conf[10] give the scale, so handle sizes
	// FloatRectWidth/ScaleX and FloatRectHeight/ScaleY are in local units.
	ScaleX=Math.sqrt(DispData.conf[6]*DispData.conf[6]+DispData.conf[9]*DispData.conf[9]);
	ScaleY=Math.sqrt(DispData.conf[7]*DispData.conf[7]+DispData.conf[10]*DispData.conf[10]);
	w=(int)(wd-2*EditObj.applet.SimMainF.FloatRectWidth/ScaleX);
	h=(int)(hd-2*EditObj.applet.SimMainF.FloatRectHeight/ScaleY);
	if(w<0) w=0;
	if(h<0) h=0;
	// ObjRect is the object inset by one handle per side; ShrinkRect is the same but at least two
	// handles wide and high. Width and height 100, handle 5, scale 1 give ObjRect x -45, width 90;
	// the point (-48,-48) gives RectPosType 2.
	ObjRect.setBounds(-w/2,-h/2,w,h);
	if(w<2*EditObj.applet.SimMainF.FloatRectWidth/ScaleX) w=(int)(2*EditObj.applet.SimMainF.FloatRectWidth/ScaleX);//拡大→単に真ん中へ
	if(h<2*EditObj.applet.SimMainF.FloatRectHeight/ScaleY) h=(int)(2*EditObj.applet.SimMainF.FloatRectHeight/ScaleY);
	Rectangle ShrinkRect=new Rectangle(-w/2,-h/2,w,h);
	//RectPosType: 1=中央 2=左上 3=左 4=左下 5=右上 6=右 7=右下 8=上 9=下
	RectPosType=1;
	if(x<=ObjRect.x){
		if(y<=ObjRect.y){ // 左上 NW
			if(y<ShrinkRect.y){		if(x<ShrinkRect.x) RectPosType=2; else RectPosType=8;}
			else{					if(Math.abs(x)>Math.abs(y)) RectPosType=3;	else RectPosType=8; }
		}
		else if(y>=ObjRect.y+ObjRect.height){ // 左下 SW
			if(y>ShrinkRect.y+ShrinkRect.height){ if(x<ShrinkRect.x) RectPosType=4;  else RectPosType=9; }
			else if(Math.abs(x)>Math.abs(y)) RectPosType=3;	else RectPosType=9;
		}
		else{
			RectPosType=3;}//左
	}
	else if(x>=ObjRect.x+ObjRect.width){
		if(y<=ObjRect.y){ //右上 NE
            if(y<ShrinkRect.y){ if(x>ShrinkRect.x+ShrinkRect.width) RectPosType=5; else RectPosType=8; }
            else{		if( Math.abs(x)>Math.abs(y)) RectPosType=6;		else RectPosType=8;}
		}
		else if(y>=ObjRect.y+ObjRect.height){			  //右下 SE
            if(y>ShrinkRect.y+ShrinkRect.height){ if(x>ShrinkRect.x+ShrinkRect.width) RectPosType=7; else RectPosType=9; }
			else{		if( Math.abs(x)>Math.abs(y)) RectPosType=6;	else RectPosType=9;}
        }
		else{
			RectPosType=6;//右
		}
	}
    else{ // 上下
		if(y<=ObjRect.y)	 RectPosType=8;//上
		else if(y>=ObjRect.y+ObjRect.height)
			RectPosType=9;//下
	}

	// During a run only the floating object reports an edge zone; others report 1.
	if(obj.applet.g_RunF&&obj!=obj.applet.SimMainF.FloatMoveObj) RectPosType=1;//フロート中のアイテム以外は中央扱い

	                return obj;
	          }
	        }
    	}
		// No hit gives zone 0.
		RectPosType=0;
        return null;
  }
//=====================================================================
/**
  * @param e MouseEvent
  */
  void this_mouseDragged(MouseEvent e)
  {
      // Delegated so moves with the button held go on as SimMouseDrag.
      this_mouseMoved(e);
  }
//=====================================================================
/**
//  * Invoked when a mouse button has been pressed on a component.
  * @param e MouseEvent
  */
  void this_mousePressed(MouseEvent e)
  {

		int Mx,My;

		// Recorded even when not running; a press while one is held is ignored.
		applet.g_ControlOfLastMouseEvent=this;
		if(!applet.g_RunF) return;
   	if(MouseDownBits!=0) return;//簡易同期
		MouseDownBits|=0x01;//左ボタン押下
		MouseDragedF=false;

		Mx= e.getX() - ClientLeft;
        My= e.getY() - ClientTop;
		// Press point in client pixels, the frame mouseMoved measures the drag threshold in.
		MouseDownX=Mx;
   		MouseDownY=My;

        double	xx,yy,xxx,yyy;
        xx=Mx/ZoomW;
        yy=My/ZoomH;

        xxx=xx+WinRect.x;
        yyy=yy+WinRect.y;

        Mx+= (int)(ZoomW*WinRect.x);
		My+=(int)(ZoomH*WinRect.y);


		// Fresh hit test at the press, kept in ObjAtMouse for the release; a move is sent before
		// the down so SimMainF sees the current object first.
		ObjAtMouse= GetItemAtPosForSim(xxx,yyy);
		RectPosTypeAtMouse=RectPosType;

        applet.SimMainF.SimMouseMove(Mx,My, ObjAtMouse, EditObj, this,
                                RectPosTypeAtMouse,ZoomW,ZoomH);
    applet.SimMainF.SimMouseDown(Mx,My, ObjAtMouse, EditObj,RectPosTypeAtMouse,
                               e.getWhen(), ZoomW,ZoomH);

  		// Focus is taken so later key events reach this dialog's key listener.
  		this.requestFocus();
		return;
  }
//=====================================================================
/**
//  * Invoked when a mouse button has been released on a component.
  * @param e MouseEvent
  */
  void this_mouseReleased(MouseEvent e)
  {
  		int Mx,My;

		if(!applet.g_RunF) return;

		applet.g_ControlOfLastMouseEvent=this;

		Mx= e.getX() - ClientLeft;
        My= e.getY() - ClientTop;

		// A release without a recorded press is ignored.
		if((MouseDownBits&0x01)==0) return; //押してない
		MouseDownBits&=~0x01;

        double  xx,yy,xxx,yyy;
        xx=Mx/ZoomW;
        yy=My/ZoomH;

        xxx=xx+WinRect.x;
        yyy=yy+WinRect.y;
        Mx+= (int)(ZoomW*WinRect.x);
		My+=(int)(ZoomH*WinRect.y);

   // The release goes to the object hit at the press, with the drag flag; mouseMoved then rechecks
   // hover now that the button is up.
   applet.SimMainF.SimMouseUp(Mx,My, ObjAtMouse,
                                    MouseDragedF, e.getWhen());
	this_mouseMoved(e);
	return;
  }


  //=====================================================================
/**
//  * Invoked when a key has been pressed on a component.
  * @param e KeyEvent
  */
  void this_keyPressed(KeyEvent e)	   {

		// Key events go to SimMainF with EditObj and the key code; the third argument is 0 for
		// press and release alike.
		applet.SimMainF.KeyDown(EditObj,e.getKeyCode(),0);
  }
//=====================================================================
/**
//  * Invoked when a key has been released on a component.
  * @param e KeyEvent
  */
  void this_keyReleased(KeyEvent e)  {
		applet.SimMainF.KeyUp(EditObj,e.getKeyCode(),0);
  }
//=====================================================================
/**
//  * Invoked when a key has been pressed and released on a component.
  * @param e KeyEvent
  */
  void this_keyTyped(KeyEvent e)
   {
    	applet.SimMainF.KeyPress(EditObj,e);
  }

}

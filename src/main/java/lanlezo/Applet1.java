/*
 * Loads a tree of display objects from a folder's root data file on a background thread, paints
 * them into an in-memory frame buffer and then runs a simulation loop until it returns. run()
 * reads the file, builds the object tables, sizes the frame buffer to the root object, computes
 * the zoom from the applet size, applies saved settings and page parameters, and finally calls the
 * simulation loop. Redraws go through updateDisp(). It walks the visible tree into an ordered
 * display list and collects dirty rectangles. It merges overlapping ones and repaints each into
 * the pixel buffer before copying it to the screen. Mouse, key, resize and custom script events
 * are forwarded to the simulation or to the shared variable list, mostly only while g_RunF is set,
 * while ErrCode switches painting to an error screen. Images for upcoming pages are fetched in the
 * background through a MediaTracker with a fixed number of slots.
 */
package lanlezo;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public
class Applet1 extends Applet implements Runnable{
	/**
	 * Set to 200 only while run() is inside the simulation loop, and back to 0 when the loop
	 * returns or destroy() is called.
	 */
	public int lanlezo_active=0;
	/**
	 * When true, the two-argument getParameter reads JVM system properties instead of applet
	 * parameters.
	 */
	private boolean useSystemProperties=false;

	Panel FocusPanel;
	/**
	 * Runs from 0 to 1000: paint() draws a progress bar while it is below 1000, updateDisp() moves
	 * it from 500 toward 1000 while first images load, and preLoad() widens its search once it
	 * reaches 1000.
	 */
	int LoadProgress=0;				//ファイル読み込み進捗状況

	/**
	 * Root of the loaded object tree; set back to null when loading or setup fails, so stop() and
	 * run() leave a half-built tree alone.
	 */
	TObj	rootObj = null;
	TObj	EditObj = null;
	TPFile	pFile = null;
	/**
	 * Read from the file right after the header; sizes ObjTbl, ValDataTbl and ConnectorTbl alike,
	 * with the root always at index 0.
	 */
	int		DataTblCount=0;
	TObj[]	ObjTbl = null;
	TValData[] ValDataTbl = null;
	TConnector[] ConnectorTbl = null;

	/**
	 * The thread created by the first start(); it executes run(), which loads the data and then
	 * runs the simulation loop.
	 */
	Thread	th = null;
	boolean ZoomedF=false;			//拡大表示されているか
	boolean IEVMVersionF=false;		//Javaのバージョンが 1.4 未満か
	/**
	 * View size divided by the root object's size; mouse handlers divide pointer positions by
	 * these to get object coordinates.
	 */
	double	ZoomW;
	double	ZoomH;
	/**
	 * Root object size captured at load; the frame buffer, the clipping in updatePaint() and the
	 * zoom ratios all use these.
	 */
	int		EditObjWidth;
	int		EditObjHeight;

	/**
	 * Applet size, except that a view up to 2 pixels smaller than the object snaps to the object
	 * size so that no zoom is applied.
	 */
	private int viewWidth;
	private int viewHeight;

	boolean UsePageUpDownKeyF = true;			//ページアップ・ダウンキーを使う
	/**
	 * ARGB colour each repaint region is filled with before objects are drawn; white when the
	 * saved settings entry is missing.
	 */
	int		BackColor = 0;
	/**
	 * From saved settings; any nonzero value creates a TWBMode, whose controls start hidden unless
	 * the low byte is 1.
	 */
	int WBModeNo=0;
	TWBMode WBMode=null;

	/**
	 * Four 32x32 images read one after another from the IconSysColorData.0 entry; they stay null
	 * when that entry is absent.
	 */
	TImg[]	ObjIconImg = new TImg[4];
	TSimMainF		SimMainF=null;				//シミュレーションインターフェース
	TAnimEffect		AnimEffect=new TAnimEffect();

	/**
	 * Extra windows, each refreshed by updateDisp() together with the main view and hidden and
	 * then disposed by destroy().
	 */
	TList RunTimeWinList=new TList();

	boolean				UseSoundObjF=false;		//サウンドオブジェクトを使う
	/**
	 * Looped sound loaded from 00.au when UseSoundObjF is set; stop() silences it and start()
	 * loops it again.
	 */
	AudioClip	baseAudioClip=null;

	private Image						screenImage=null;			//Internal Frame Buffer
	private MemoryImageSource	screenSource;				//Internal Graphic Resource
	private int[] 						screenPixels=null;	//Frame Buffer Data
	private Image						scaledImage=null;			//拡大画像

	int ttt=0;
	/**
	 * Counter guarding updateDisp(): while nonzero, a call only records a delayed request.
	 * destroy() sets it to 1000, so no redraw starts after teardown.
	 */
	int		DrawBusy = 0;					//Double描画の防止
	/**
	 * Set when a redraw was deferred during updateDisp() or when paint() hit an exception, so that
	 * a later pass redraws.
	 */
	boolean	UpDateDispReqF = false;			//UpDateDispReqがあります
	boolean	DelayedUpDateDispF = false;		//遅延UpDateDispReqがあります
	/**
	 * Flat array of x, y, width, height quads gathered during one display pass; a quad with width
	 * 0 counts as already merged.
	 */
	int[]	UpDateRectList = null;
	int		UpDateRectListCount=0;
	/**
	 * Display entries in tree drawing order; updatePaint() draws them first to last, and hit
	 * testing scans them last to first so the topmost object wins.
	 */
	TList	DispDataList = new TList();		//オブジェクト表示情報

	private Graphics appGraphics=null;

	/**
	 * Zero while healthy; SetErrCode() keeps only the first error, and paint() shows an error
	 * screen for any nonzero value.
	 */
	int ErrCode=0;							//エラー番号
	String CompanyName;
	String UserName;
	String SerialNo;

	CheckboxGroup	checkboxGroup	= new CheckboxGroup();	//ラジオボタンのグループ
	TList			RadioAndGroupList	= new TList();				//AndGroupリスト（グループに所属するラジオボタンのリスト）

	/**
	 * Parallel tables that give each calling thread its own ExecDM in Execute(); at most 100
	 * threads can be registered.
	 */
	Thread[]	ThreadTbl = new Thread[100];
	ExecDM[]	ExecDMTbl = new ExecDM[100];
	int			ThreadCount = 0;

	/**
	 * Sequence number handed to each display entry in the current pass, restarting at 0 in
	 * startUpDateDispData().
	 */
	int DispDataNo=0;

	MediaTracker	mediaTracker;
	String Base_FolderName;				//ベースフォルダ名
	Object					 g_ControlOfLastMouseEvent=null;		//<RadioBtn>
	int						 g_UpDateLinkCount=0;					//リンク更新シーケンスの処理回数
	/**
	 * Most event handlers and script calls return early unless this is set; SetErrCode() clears
	 * it.
	 */
	boolean g_RunF=false;			//実行フラグ
	boolean g_EndF=false;			//アプレット終了されました
	boolean g_DisableLockedLinkF=false;	//ロックされたエレメントのリンク更新を抑止する

	TList CommValDataList=new TList();		//共通変数リスト

	/**
	 * Counter that getId() spins on, so only one name lookup runs at a time.
	 */
	int GetIdBusy=0;
	int		MouseDownBits = 0;				//b0: L Mouse Down
	TObj 	ObjAtMouse = null;				//マウス位置にあるOBJ
	int		RectPosTypeAtMouse=0;			//マウス位置のRectPosType
	int		RectPosType=0;					// 0: outside  1: in rect   2: Top-Left  3: Center-Left  4: Bottom-Left
											// 5: Top-Right   6: Center-Right   7: Bottom-Right
											// 8: Top-Center   9: Bottom-Center  10: InTable
	boolean	MouseDragedF = false;
	boolean	MouseEnterdF = false;					//マウスはアプレットの内側にある
	int		MouseDownX = 0;
	int		MouseDownY = 0;
	/**
	 * Last pointer position, kept so UpDateMouseCursor() can replay a move without an event.
	 */
	int LastMouseMoveX=0,LastMouseMoveY=0;
	int MouseCheckTimer=0;

	/**
	 * A document address requested for opening; paint() takes it under the object lock and clears
	 * the flag, so each request opens once.
	 */
	volatile boolean	ExecReqF = false;
	String	ExecStr;

	/**
	 * Number of background image slots; the three tables below are indexed by slot, and each slot
	 * uses MediaTracker id slot+200.
	 */
	int PreLoadMax=2;
	/**
	 * Running total, in pixels (Width*Height per image), of cached object images, lowered by
	 * freeObjDataImgObj(); the limit comes from saved settings.
	 */
	int UseObjDataImgSize=0;
	int MaxObjDataImgSize=8*1024*1024;
	TObj[]		PreLoadObjTbl  = new TObj[PreLoadMax];	//Preload 要求オブジェクト
	int[]			PreLoadPageNoTbl=new int[PreLoadMax];	//ページ番号
	Image[]		PreLoadImageTbl = new Image[PreLoadMax];	//Image

	/**
	 * Scratch outputs of FindPreLoadObj(): the best candidate found so far, its page distance,
	 * page number and file name.
	 */
	int			MinPreLoadPageDiff;
	TObj		MinPreLoadObj;
	int			MinPreLoadPageNo;
	String	MinPreLoadFileName;
	/**
	 * Once set, preLoad() returns at once; any busy slot or newly found candidate clears it again.
	 */
	boolean	PreLoadAllEndF=false;

	TImg	FreeImg = new TImg(0,0,1,1);	//解放した画像キャッシュは1ドットのImageに変更

	int		LockRef=0;				//SetLock()の参照カウント
	int		LockWaitRef=0;			//SetLockWait()の参照カウント（LockRef=0 を待つ）

	/**
	 * Gives each slot one turn. A busy slot whose image has finished is handed to its object and
	 * freed, while one still loading is left alone. A free slot gets the nearest page that still
	 * needs an image, found by searching the tree.
	 */
	void preLoad() {
		if (PreLoadAllEndF==true || ErrCode!=0) return;
		PreLoadAllEndF=true;
		for (int cnt=0;cnt<PreLoadMax;cnt++) {
			if (PreLoadObjTbl[cnt]!=null) {
				PreLoadAllEndF=false;
				// Passing true to checkID also starts loading if it has not begun.
				if (mediaTracker.checkID(cnt+200,true)) {
					PreLoadObjTbl[cnt].objData.SetPreLoadImage(PreLoadImageTbl[cnt],PreLoadPageNoTbl[cnt]);
					mediaTracker.removeImage(PreLoadImageTbl[cnt]);
					PreLoadObjTbl[cnt]=null;
				} else continue;
			}
			if (PreLoadObjTbl[cnt]==null) {
				MinPreLoadObj=null;										//必要なPreLoadObjを取得する
				// 99999 lets a candidate at any distance through once loading has finished.
				if (LoadProgress>=1000) MinPreLoadPageDiff=99999;		//PreLoad優先
				else {
					// Until loading finishes, only JPEG pages at distance 0 pass the threshold of
					// 1. The flag stays false so later calls search again even when nothing
					// qualifies yet.
					PreLoadAllEndF=false;
					MinPreLoadPageDiff=1;
				}
				// A false result means nothing in the tree needs an image now, so the remaining
				// slots are left free for this call.
				if (FindPreLoadObj(rootObj)==false || MinPreLoadObj==null) return;

				PreLoadAllEndF=false;
				// Step 1 tells FindPreLoadObj() that this object has a pending slot, so it skips
				// pages already being fetched.
				MinPreLoadObj.PreLoadStep=1;
				PreLoadObjTbl[cnt]	= MinPreLoadObj;	//PreLoadの実行
				PreLoadPageNoTbl[cnt]=MinPreLoadPageNo;
				PreLoadImageTbl[cnt] = getImage(getCodeBase(),MinPreLoadFileName);
				mediaTracker.addImage(PreLoadImageTbl[cnt],cnt+200);
				// Checking with true right away starts the load now instead of on the next call.
				mediaTracker.checkID(cnt+200,true);
			}
		}
	}
	/**
	 * Returns the slot index fetching this object's page, or -1 when no slot holds it.
	 */
	int GetPreLoadIdx(TObj obj,int PageNo) {	//現在PreLoadしているオブジェクトか
		for (int i=0;i<PreLoadMax;i++) {
			if (PreLoadObjTbl[i]==obj && PreLoadPageNoTbl[i]==PageNo) return i;
		}
		return -1;
	}
	/**
	 * Walks the tree depth-first and records the nearest missing image in the MinPreLoad fields.
	 * Distance is the page offset from NowPageNo, plus 3 for objects without the 0x10 run-mode
	 * bit. PreLoadStep goes to 2 when the object itself needs nothing and to 3 when its subtree
	 * needs nothing, which prunes it from later searches. Example: a JPEG object with 4 pages,
	 * NowPageNo 2, page 3 uncached and no 0x10 bit gets page 3 at distance 1+3=4.
	 */
	boolean FindPreLoadObj(TObj obj) {	//PreLoadが必要な近くのオブジェクトを取得する
		int			GetPageDiff;
		String	GetFileName;
		int			GetPageNo=0;
		boolean	NeedPreLoadF=false;

		if (obj.PreLoadStep<=1) {
			GetPageNo=0; GetPageDiff=-1;
			boolean AnimF=(obj.AnimDef_AnimRunMode & 0x10)!=0;
			switch (obj.ObjType) {
			case Def.otTextObj:
			case Def.otExeObj:
			case Def.otWMFObj:
				// These types cache a single image in slot 0, so they are considered only while
				// untouched and uncached.
				if (obj.PreLoadStep==0 && obj.objData.imgTbl[0]==null) {
					int i;
					if (obj.ObjType!=Def.otExeObj) i=obj.pFile.GetVFileIdx(obj.getVFileName()+";"+1+";");
					else								i=obj.pFile.GetVFileIdx(obj.getVFileName()+";"+10+";");
					// The first byte of the entry is its type; entries typed 'r' or 's' are never
					// fetched here.
					if (i!=-1 && obj.pFile.VFileSize[i]>0) {
						int Type=obj.pFile.VFileBuff[obj.pFile.VFilePos[i]];
						if (Type!='r' && Type!='s') GetPageDiff=(AnimF)?0:3;
					}
				}
				break;
			case Def.otJPEGObj:
				for (int i=0;i<obj.PageStrList.length;i++) {
					// Once the distance can no longer beat the current best, the scan stops, and
					// NeedPreLoadF keeps the object from being marked finished.
					if (i+(AnimF?0:3)>=MinPreLoadPageDiff) {
						NeedPreLoadF=true;
						break;
					}
					// Page numbers wrap around: with 4 pages and NowPageNo 3, i=1 gives page 0.
					GetPageNo=(obj.NowPageNo+i) % obj.PageStrList.length;
					if (obj.objData.imgTbl[GetPageNo]!=null) continue;
					if (obj.PreLoadStep==1 && GetPreLoadIdx(obj,GetPageNo)!=-1) continue;
					int idx=obj.pFile.GetVFileIdx(obj.getVFileName()+";"+GetPageNo+";");
					if (idx==-1 || obj.pFile.VFileSize[idx]<=0) continue;
					int Type=obj.pFile.VFileBuff[obj.pFile.VFilePos[idx]];
					if (Type=='r' || Type=='s') continue;
					GetPageDiff=i+(AnimF?0:3);
					break;
				}
				break;
			}
			// A single-image candidate replaces the current best here without comparing distances;
			// JPEG candidates were already filtered in their loop.
			if (GetPageDiff!=-1) {				//遠い場合はMinパラメータを更新
				if (obj.ObjType==Def.otJPEGObj) GetFileName=Base_FolderName+obj.LoadSaveId+"-"+GetPageNo+".jpg";
				else													 GetFileName=Base_FolderName+obj.LoadSaveId+".jpg";
				MinPreLoadPageDiff=GetPageDiff;
				MinPreLoadObj	=obj;
				MinPreLoadPageNo=GetPageNo;
				MinPreLoadFileName=GetFileName;
				NeedPreLoadF=true;
				// Distance 0 cannot be beaten, so the children of this object are not visited.
				if (GetPageDiff==0) return true;	//高速化のため
			}
		}
		if (NeedPreLoadF==false) obj.PreLoadStep=2;
		if (obj.ChildObjList!=null) {	//チャイルドのPreLoadも行う
			for (int i=0;i<obj.ChildObjList.length;i++) {
				TObj	ChildObj=obj.ChildObjList[i];
				// Children already at step 3 are skipped; any child that still needs an image
				// keeps this object's result true.
				if (ChildObj.PreLoadStep<3) NeedPreLoadF|=FindPreLoadObj(ChildObj);
			}
		}
		if (NeedPreLoadF==false) obj.PreLoadStep=3;
		return NeedPreLoadF;
	}

	/**
	 * Releases cached images through the whole tree by swapping them for the one-pixel FreeImg and
	 * lowering UseObjDataImgSize, then asks the runtime to run pending finalizers.
	 */
	void freeObjDataImg() {
		freeObjDataImgObj(rootObj);
		System.runFinalization();
	}
	void freeObjDataImgObj(TObj obj) {
		boolean AnimF=(obj.AnimDef_AnimRunMode & 0x10)!=0;

		// Objects flagged UseSetImgF keep their images untouched, though their children are still
		// visited.
		if (obj.objData.UseSetImgF==false) {
			switch (obj.ObjType) {
			case Def.otTextObj:
			case Def.otExeObj:
			case Def.otWMFObj:
				// An animated single-image object keeps its image.
				if (AnimF==false && obj.objData.imgTbl[0]!=null && obj.objData.imgTbl[0]!=FreeImg) {
					obj.objData.imgTbl[0]=FreeImg;
					UseObjDataImgSize-=obj.Width*obj.Height;
				}
				break;
			case Def.otJPEGObj:
				if (AnimF) {
					// An animated JPEG keeps its current and next page, so playback can continue
					// without reloading them.
					TImg 	PageImg1=obj.objData.imgTbl[obj.NowPageNo];
					TImg	PageImg2=obj.objData.imgTbl[(obj.NowPageNo+1) % obj.PageStrList.length];
					TImg	TempImg =null;
					for (int i=0;i<obj.PageStrList.length;i++) {
						TImg	img=obj.objData.imgTbl[i];
						if (img==null || img==FreeImg || img==PageImg1 || img==PageImg2) continue;
						obj.objData.imgTbl[i]=FreeImg;
						// A run of consecutive pages sharing one TImg is subtracted once: if pages
						// 0 and 1 hold the same image, the size drops only once.
						if (img!=TempImg) UseObjDataImgSize-=obj.Width*obj.Height;
						TempImg=img;
					}
				} else {
					TImg	TempImg =null;
					for (int i=0;i<obj.PageStrList.length;i++) {
						TImg	img=obj.objData.imgTbl[i];
						if (img==null || img==FreeImg) continue;
						obj.objData.imgTbl[i]=FreeImg;
						if (img!=TempImg) UseObjDataImgSize-=obj.Width*obj.Height;
						TempImg=img;
					}
				}
				break;
			}
		}
		if (obj.ChildObjList!=null) {	//チャイルドの画像キャッシュを解放する
			for (int i=0;i<obj.ChildObjList.length;i++) freeObjDataImgObj(obj.ChildObjList[i]);
		}
	}

	/**
	 * Returns def when the key is missing; the single-argument applet lookup runs twice when it
	 * finds a value.
	 */
	String getParameter(String key,String def) {
		return (useSystemProperties) ? System.getProperty(key,def) :
		(getParameter(key) != null ? getParameter(key) : def);
	}
/////////////////////////////////////////////////////////////////////////////////////////////////////////

	//Initialize the applet
	public void init() {
		// A failure here is only printed, leaving the applet without its listeners.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	//アプレットが終了される前に呼び出されます。このメソッドはすべてのリソースおよびアイテムを解放します。
	public void destroy() {
		// Both markers are set first so that no new redraw starts and the error path is taken
		// while the thread is stopped.
		lanlezo_active=0;
		DrawBusy = 1000;
		ErrCode = Def.Err_End;

		if (th!=null) {
			for (int i=0;i<RunTimeWinList.Count;i++) ((TRunTimeWinF)RunTimeWinList.Items[i]).hide();
			if (SimMainF!=null) SimMainF.Stop();
			// Waits for g_RunF to clear, checking up to 300 times at 100 ms each, which is at most
			// about 30 seconds in total.
			for (int i=0;i<300 && g_RunF==true;i++) {
				try {th.join(100);} catch (Exception ex) {}
			}
			// Windows are disposed only after the wait, once the simulation has had the chance to
			// stop using them.
			for (int i=0;i<RunTimeWinList.Count;i++) ((TRunTimeWinF)RunTimeWinList.Items[i]).dispose();
			th=null;
		}
	}
	//アプレットを開始します。このアプレットがペイントされているときのみ、
	//実行要求があったときに呼び出されます。
	public void start() {
		// Only the first start creates the thread; later starts resume the paused simulation and
		// restart the base sound.
		if (th==null) {
			th = new Thread(this);
			th.start();
		} else if (SimMainF!=null) {
			SimMainF.Pause(false);
			if (baseAudioClip!=null) baseAudioClip.loop();
		}

	}
	//アプレットを停止します。このアプレットがペイントされていないときのみ、
	//停止要求があったときに呼び出されます。
	public void stop() {
		// The simulation is paused only after a clean load; otherwise, if a tree exists, its
		// sounds are stopped directly.
		if (SimMainF!=null && rootObj!=null && ErrCode==0) SimMainF.Pause(true);
		else if (rootObj!=null) rootObj.StopPlayAllSound(true);
		if (baseAudioClip!=null) baseAudioClip.stop();
	}
	//コンポーネントの初期化
	private void jbInit() throws Exception {
		// Execute() checks slot 0 first, so it must start empty.
		ThreadTbl[0]=null;
		this.addComponentListener(new Applet1_this_componentAdapter(this));
		this.addKeyListener(new Applet1_this_keyAdapter(this));
		this.addMouseListener(new Applet1_this_mouseAdapter(this));
		this.addMouseMotionListener(new Applet1_this_mouseMotionAdapter(this));
		// With no layout manager, any child components keep the bounds they are given.
		this.setLayout(null);
		this.setFont(new Font("Dialog", 0, 11));
	}

	/**
	 * SetLock() and SetLockWait() form a busy-wait gate. SetLock() waits until no SetLockWait()
	 * holder remains and then counts itself in. SetLockWait() waits until every SetLock() holder
	 * has left. Each Set call must be paired with its Reset call, or the other side waits for
	 * ever.
	 */
	void SetLock() {
		while (LockWaitRef!=0) try{Thread.sleep(0);}catch(InterruptedException ex){}
		LockRef++;
	}
	void ResetLock(){
		LockRef--;
	}
	void SetLockWait() {
		while (LockRef!=0) try{Thread.sleep(0);}catch(InterruptedException ex){}
		LockWaitRef++;
	}
	void ResetLockWait(){
		LockWaitRef--;
	}
	//インターフェースを使用する場合に実装します。ユーザーは機能を追加するために実装するべきです。
	public void run() {
		// Loads 00.bin from the FolderName parameter, builds the object tree and frame buffer,
		// applies settings, and then runs the simulation loop on this thread.
		InputStream in=null;
		DataInputStream ds=null;
		String			rootFileName = null;
		int ObjCnt=0;
		String folderName = getParameter("FolderName");

		rootFileName=folderName+"/00.bin";			//ロードするルートObject名
		LoadProgress=0;
		// Shows the progress bar at 0 while the file is being opened.
		this.repaint();
		try {Thread.sleep(1);}catch(InterruptedException ex){}
		SimMainF=new TSimMainF(this);				//シミュレーションインターフェースの作成

		mediaTracker = new MediaTracker(this);
		try {	//Open Main RootFile
			// The file is tried first relative to the document base. On failure it is tried one
			// level up relative to the code base, and Base_FolderName gets the same "../" prefix
			// so later image and sound names resolve alike.
			URL url=new URL(getDocumentBase(),rootFileName);
			URLConnection urlc=url.openConnection();
			in=urlc.getInputStream();
			Base_FolderName=folderName+"/";
		} catch (Exception ex){
			rootFileName="../"+rootFileName;
			Base_FolderName="../"+folderName+"/";
			try{ URL url=new URL(getCodeBase(),rootFileName);
				URLConnection urlc=url.openConnection();
				in=urlc.getInputStream();
			} catch (Exception ex2) { in=null; }
		}
		if (in==null) {
			// Resets the folder name so the error screen shows the plain path.
			Base_FolderName=folderName+"/";
			SetErrCode(Def.Err_FileRead);
			return;
		}
		try {
			ds = new DataInputStream(in);
			pFile = new TPFile(ds,this);

			// -1 marks a header that could not be read; values above 300 are data newer than this
			// loader accepts.
			if (pFile.VersionNo==-1) { SetErrCode(Def.Err_FileRead); return; }
			if (pFile.VersionNo>300) { SetErrCode(Def.Err_Version); return; }

			DataTblCount=ds.readInt();
			ObjTbl = new TObj[DataTblCount];			//array of TObj;
			ValDataTbl=new TValData[DataTblCount];		//array of TValData
			ConnectorTbl=new TConnector[DataTblCount];	//array of TConnector
			for (int i=0;i<DataTblCount;i++) { ObjTbl[i]=null; ValDataTbl[i]=null; }
			// The root is created with index 0 and points at itself as root before Load() fills
			// the rest of the tree from the stream.
			rootObj=new TObj(null,pFile,0);
			EditObj=rootObj;
			ObjTbl[0]=rootObj;
			rootObj.rootObj=rootObj;
			rootObj.Load(ds);							//ロード
			// The virtual file data follows the tree in the stream, so it must be read after
			// Load(); makeObjData() runs only after all reads.
			pFile.LoadVFileData(ds);
			in.close(); in=null;
			rootObj.makeObjData();
		} catch (IOException ex) { rootObj=null; SetErrCode(Def.Err_FileRead); return; }	//読みかけのツリーは使わない (stop() が objData の無いObjを触らないように)
		finally { if (in!=null) try { in.close(); } catch (IOException ex) {} }

		// Counts the table entries filled during loading to size the rectangle list: for example,
		// 10 objects give 4*2*12 = 96 ints.
		for (int i=0;i<DataTblCount;i++) if (ObjTbl[i]!=null) ObjCnt++;

		UpDateRectList=new int[4*2*(ObjCnt+2)];		//矩形4要素×2（更新前・更新後）×(ObjCnt+2)
		viewWidth=this.getSize().width;
		viewHeight=this.getSize().height;
		EditObjWidth =EditObj.Width;
		EditObjHeight=EditObj.Height;

		// The stream position is rewound to 0 once, and the four icons are read back to back from
		// it.
		int ImgTag=pFile.GetVFileIdx("IconSysColorData.0");		//IconImg取得
		if (ImgTag!=-1) {
			pFile.SetVFileCurPos(ImgTag,0);
			for (int i=0;i<4;i++) {
				ObjIconImg[i]=new TImg(0,0,32,32);
				ObjIconImg[i].LoadFromSysColorData(pFile,ImgTag);
			}
		}

		// Example: an 800-pixel-wide object in a 798-pixel applet differs by -2, so viewWidth
		// becomes 800 and ZoomW stays 1.0.
		if (viewWidth<EditObjWidth  && viewWidth -EditObjWidth>=-2)  viewWidth =EditObjWidth;	//アプレットの大きさが僅かに小さい場合は等倍にする
		if (viewHeight<EditObjHeight && viewHeight-EditObjHeight>=-2) viewHeight=EditObjHeight;
		ZoomW=(double)viewWidth /EditObjWidth;
		ZoomH=(double)viewHeight/EditObjHeight;
		ZoomedF=(ZoomW!=1.0 || ZoomH!=1.0);
		// Compares java.version as a string, so "1.3.1" sorts before "1.4" and selects the
		// pre-scaled image path.
		IEVMVersionF=(System.getProperty("java.version").compareTo("1.4")<0);

		// The buffer is always object-sized; zoom is applied only when the image is drawn to the
		// screen.
		screenPixels=new int[EditObjWidth*EditObjHeight];	//バックグランドをイメージをフレームバッファーにする(バックグランドの大きさは仮想ドキュメントの大きさ)
		for (int i=0;i<screenPixels.length;i++) screenPixels[i]=0xffffffff;	//バックグランドを白くセットする
		screenSource = new MemoryImageSource(EditObjWidth,EditObjHeight,screenPixels,0,EditObjWidth);	//array[Scanline size]
		// Animated mode lets newPixels() push changed regions into screenImage.
		screenSource.setAnimated(true);
		screenImage = this.createImage(screenSource);
		// Old VMs keep a pre-scaled copy; newer ones scale inside drawImage at each paint.
		if (IEVMVersionF) {	//Initialize() DoubleBuffer
			scaledImage=null;
			if (ZoomW!=1.0 || ZoomH!=1.0) {
				scaledImage=screenImage.getScaledInstance(viewWidth,viewHeight,Image.SCALE_FAST);	//表示サイズを縮小拡大
			}
		}
		// Graphics are fetched once and reused by updatePaint() and updateDisp(); if this fails,
		// those draws are skipped by their own checks.
		try { appGraphics=this.getGraphics(); } catch (Exception ex) {};
		SimMainF.MouseXYFromObj=EditObj;	//パラメータの変数で動くプログラムもマウス位置を読めるように
		SetupValueForInit();				//初期化

		// Settings or the password step can leave ErrCode nonzero; clearing rootObj keeps stop()
		// from pausing a simulation that never ran.
		if (ErrCode!=0) { rootObj=null; repaint(); return; }

		if (WBModeNo!=0) {
			WBMode=new TWBMode(EditObj);
			if ((WBModeNo&0xff)!=1) WBMode.HideContrlF=true;
		}
		System.out.println("lanlezo 3.8 : "+Base_FolderName+" ("+SerialNo+")");

		// The base sound is optional; a failure to load or loop it just leaves the clip null.
		if (UseSoundObjF) {		//サウンド
			try {
				String str=Base_FolderName+"00.au";	//ベースサウンドファイル名
				baseAudioClip=this.getAudioClip(this.getCodeBase(),str);
				baseAudioClip.loop();
			} catch (Exception ex) { baseAudioClip=null; }
		}

		// simLoop() runs on this thread until it returns; afterwards g_EndF makes any waiting
		// getId() give up with -1.
		if (rootObj!=null && ErrCode==0) {
			repaint();
			lanlezo_active=200;
			SimMainF.simLoop();
			lanlezo_active=0;
			g_EndF=true;
		}
		if (baseAudioClip!=null) baseAudioClip.stop();
	}

	/**
	 * Keeps only the first error, clears g_RunF, prints a console message for known codes and
	 * repaints, except for Err_End, which returns quietly without a repaint.
	 */
	void SetErrCode(int ErrCodeNo) {
		if (ErrCode!=0) return;
		ErrCode=ErrCodeNo;
		g_RunF=false;
		if (ErrCode==Def.Err_FileRead) System.out.println("データ読み込みエラー File = "+Base_FolderName+"00.bin");
		else if (ErrCode==Def.Err_Version) {
			// Version numbers are stored in hundredths: 215 prints as 2.15.
			System.out.println("File Version Info (VLAB : "+(pFile.VLVersionNo/100)+"."+(pFile.VLVersionNo%100)+" , DATA : "+(pFile.VersionNo/100)+"."+(pFile.VersionNo%100)+" )");
			System.out.println("このvlapplet.jarは、読み込みデータのバージョンに対応していません。");
			System.out.println("データ作成時に作成されたvlapplet.jarをお使い下さい。");
		} else if (ErrCode==Def.Err_PassWord) {
			System.out.println("パスワードが一致しません。");
		} else if (ErrCode==Def.Err_End) return;
		repaint();
	}

	/**
	 * Reads SaveHTMLParam.dat strictly in sequence, since each read advances the entry's position;
	 * values not needed are read and discarded so later fields line up. Without the entry, the
	 * background is white and there is no WB mode, while the other settings keep their field
	 * defaults.
	 */
	void SetupValueForInit() {								//初期化
		int idx;

		idx=rootObj.pFile.GetVFileIdx("SaveHTMLParam.dat");
		if (idx==-1) { BackColor=0xffffffff; WBModeNo=0; return; }

		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		CompanyName=rootObj.pFile.ReadStrVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		UserName=rootObj.pFile.ReadStrVFile(idx);
		SerialNo=rootObj.pFile.ReadStrVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadStrVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadStrVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);
		// The stored colour gets full alpha before being used as the background.
		BackColor=0xff000000|rootObj.pFile.ReadIntVFile(idx);
		WBModeNo=rootObj.pFile.ReadIntVFile(idx);

		// Mode 1 gives 4 MB, modes 0 and 2 give 8 MB, 3 gives 16 MB, 4 gives 32 MB, 5 gives 64 MB,
		// and any other value gives the int maximum.
		int ImageDataSizeMode=rootObj.pFile.ReadIntVFile(idx);
		if      (ImageDataSizeMode==0) MaxObjDataImgSize=8*1024*1024;
		else if (ImageDataSizeMode==1) MaxObjDataImgSize=4*1024*1024;
		else if (ImageDataSizeMode==2) MaxObjDataImgSize=8*1024*1024;
		else if (ImageDataSizeMode==3) MaxObjDataImgSize=16*1024*1024;
		else if (ImageDataSizeMode==4) MaxObjDataImgSize=32*1024*1024;
		else if (ImageDataSizeMode==5) MaxObjDataImgSize=64*1024*1024;
		else MaxObjDataImgSize=0x7fffffff;//制限なし

		// A stored 0 means the page keys are enabled.
		UsePageUpDownKeyF=(rootObj.pFile.ReadIntVFile(idx)==0);	//ページアップダウンキーを使う

		int PasswordF=(rootObj.pFile.ReadIntVFile(idx)!=0) ? 1 : 0;				//パスワード要求あり
		String PasswordStr=rootObj.pFile.ReadStrVFile(idx);
		rootObj.pFile.ReadIntVFile(idx);

		// A page parameter named @P, or @p, is stored as a shared string variable of that name.
		String ConstName="@P";
		String RequestParam=getParameter(ConstName);
		if (RequestParam==null) RequestParam=getParameter(ConstName.toLowerCase());
		if (RequestParam!=null) {
			new TCommValData(rootObj,ConstName).PutString(RequestParam);
			RequestParam=null;
		}
		// ProgValStrList holds pairs, and only the even entries, the variable names, are read
		// here. Scalars are filled in a first pass and arrays in a second.
		if (rootObj.ProgValStrList!=null) {
			boolean[] getedAutoArray = null;
			if (rootObj.ProgValStrList.length > 0) {
				getedAutoArray = new boolean[rootObj.ProgValStrList.length / 2];
			}

			for (int i=0; i<rootObj.ProgValStrList.length; i+=2) {
				ConstName=rootObj.ProgValStrList[i];
				getedAutoArray[i/2] = false;
				if (ConstName.length()==0) continue;

				// The parameter name is tried exactly as written, then in lower case, then in
				// upper case.
				RequestParam=getParameter(ConstName);											//RequestParamを抜き出す
				if (RequestParam==null) RequestParam=getParameter(ConstName.toLowerCase());
				if (RequestParam==null) RequestParam=getParameter(ConstName.toUpperCase());
				if (RequestParam==null) continue;

				// 配列は別のループで
				TCommValData data=new TCommValData(rootObj,ConstName);
				if (data.ValData.ArrayLevel==0) data.PutString(RequestParam);
				else getedAutoArray[i/2] = true;														//配列は別ループでPut
				RequestParam=null;
			}

			// 配列の取得
			for (int i=0; i<rootObj.ProgValStrList.length; i+=2) {
				if (getedAutoArray[i/2] == false) continue;

				ConstName=rootObj.ProgValStrList[i];
				RequestParam=getParameter(ConstName);
				if (RequestParam==null) RequestParam=getParameter(ConstName.toLowerCase());
				if (RequestParam==null) RequestParam=getParameter(ConstName.toUpperCase());
				if (RequestParam==null) continue;

				TCommValData data=new TCommValData(rootObj,ConstName);

				// Auto-sized arrays are resized to the number of comma-separated items first.
				// Example: "1,2,3" has two commas and text after the last one, so 3 items; "1,2,"
				// has nothing after its last comma, so 2 items.
				if (data.ValData.AutoArrayF==true) {
					int cnt=0;
					int posi=0;

					for (int j=0; j<RequestParam.length(); j++) {
						if (RequestParam.charAt(j)==',') {
							cnt++;
							posi=j+1;
						}
					}
					if (posi<RequestParam.length()) cnt++;
					data.ValData.ChagneAutoArrayCount(cnt);
				}

				// Each item goes in by index; text after the final comma becomes the last item,
				// and an empty tail is dropped.
				int posi=0;
				int cnt=0;
				for (int j=0; j<RequestParam.length(); j++) {
					if (RequestParam.charAt(j)==',') {
						data.PutString(cnt, RequestParam.substring(posi,j));
						cnt++;
						posi=j+1;
					}
				}
				if (posi<RequestParam.length()) {
					data.PutString(cnt, RequestParam.substring(posi,RequestParam.length()));
					cnt++;
				}
				data.PutString(-1,"");
				RequestParam=null;
			}
		}

		RequestParam=null;

		// ErrCode is made nonzero before the modal dialog is shown, and run() checks ErrCode right
		// after this method returns.
		if (PasswordF!=0 && ErrCode==0) {
			Frame		frm=getFrame();
			int x,y;

			Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the 300x200 dialog on the screen.
			x=screenSize.width/2-150;
			y=screenSize.height/2-100;

			PassWordDialog pp = new PassWordDialog(frm,"Password",true);
			pp.applet=this; pp.PassWordStr=PasswordStr;
			pp.setBounds(x,y,300,200); ErrCode=3; pp.show();
		}
	}

	/**
	 * Climbs from the parent to the topmost container and casts it to Frame; returns null when the
	 * applet has no parent.
	 */
	Frame getFrame() {
		Component c=getParent();
		if (c==null) return null;
		for (;;) {
			Component c2=c.getParent();
			if (c2==null) break;
			c=c2;
		}
		return (Frame)c;
	}

	synchronized void updateDisp() {	//リサイズ時のイベントスレッドとシミュレーションスレッドが同時に表示リストを触らないように
		// The synchronized lock is reentrant, so DrawBusy also catches nested calls on the same
		// thread and calls after destroy().
		if (DrawBusy!=0) { DelayedUpDateDispF=true; return; }
		DrawBusy++;
		DelayedUpDateDispF=false;

		// A pass resets the display list flags, rebuilds the list by walking the main tree and
		// every runtime window's tree, and then paints the changed regions in endUpDateDispData().
		startUpDateDispData();
		for (int i=0;i<RunTimeWinList.Count;i++) ((TRunTimeWinF)RunTimeWinList.Items[i]).startUpDateDispData();

		upDateDispDataAndChild(EditObj,0,0);
		for (int i=0;i<RunTimeWinList.Count;i++) {
			TRunTimeWinF f=((TRunTimeWinF)RunTimeWinList.Items[i]);
			f.upDateDispDataAndChild(f.EditObj,0,0);
		}

		// If a request arrived during this pass, objects keep their update bits so the next pass
		// still sees them.
		if (DelayedUpDateDispF==false) {
			resetUpDateDispReq();
			for (int i=0;i<RunTimeWinList.Count;i++) ((TRunTimeWinF)RunTimeWinList.Items[i]).resetUpDateDispReq();
		}
		// During the first load each display entry advances the bar: with 4 entries LoadProgress
		// goes 500, 625, 750, 875. Each entry is painted, preloading gets a turn, and the entry's
		// current image is loaded.
		if (LoadProgress<1000) {
			for (int i=0;i<DispDataList.Count;i++) {
				LoadProgress=i*500/DispDataList.Count+500;
				paint(appGraphics);				//PreLoadのため先に表示させる
				preLoad();
				TObj obj=((TDispData)DispDataList.Items[i]).obj;
				if (obj!=null) {
					switch (obj.ObjType) {
					case Def.otTextObj:
						if (obj.objData.UpDateImgReqF==false) obj.objData.loadImage(0,1,null);
						break;
					case Def.otJPEGObj:
						obj.objData.loadImage(obj.NowPageNo,-1,null);
						// When both the low byte and the third byte of AnimDef_EffectData are
						// nonzero, the next page is loaded as well.
						if ((obj.AnimDef_EffectData & 0xff)!=0 && (obj.AnimDef_EffectData & 0x00ff0000)!=0) obj.objData.loadImage((obj.NowPageNo+1) % obj.PageStrList.length,-1,null);
						break;
					case Def.otExeObj:
						obj.objData.loadImage(0,10,null);
						break;
					case Def.otWMFObj:
						obj.objData.loadImage(0,1,null);
						break;
					}
				}
			}
		}
		endUpDateDispData();
		for (int i=0;i<RunTimeWinList.Count;i++) ((TRunTimeWinF)RunTimeWinList.Items[i]).endUpDateDispData();

		DrawBusy--;
		// A deferred request becomes a pending redraw once this pass finishes.
		if (DelayedUpDateDispF) UpDateDispReqF=true;
	}
	/**
	 * Reuses the window already showing obj, where a ShowMode of -1 hides it and any other value
	 * shows it. A new window is created only when showing an object that has none.
	 */
	void ShowRunTimeWin(TObj obj,int ShowMode) {
		for (int i=0;i<RunTimeWinList.Count;i++) {
			TRunTimeWinF win=(TRunTimeWinF)RunTimeWinList.Items[i];
			if (win.EditObj==obj) {
				if (ShowMode==-1) { win.setVisible(false); return; }
				else {
					if (win.isVisible()) try {Thread.sleep(1);}catch(Exception ex){}
					win.setVisible(true);
					return;
				}
			}
		}
		if (ShowMode==-1) return;
		Window win=new TRunTimeWinF(getFrame(),obj,-1,-1);
		RunTimeWinList.add(win);
		win.toFront();
	}

	void startUpDateDispData() {		//TDispDataの構築・更新をスタート
		DispDataNo=0;
		UpDateRectListCount=0;
		for (int i=0;i<DispDataList.Count;i++) ((TDispData)DispDataList.Items[i]).upDateF=false;
	}
	/**
	 * Walks the tree in drawing order, and bit 0 of upDateReq passes from parent to children so a
	 * changed parent redraws its subtree. idx is the next insertion position in DispDataList, and
	 * the updated position is returned.
	 */
	int upDateDispDataAndChild(TObj obj,int upDateReq,int idx) {
		upDateReq|=obj.FUpDateReq & 1;
		// Pen and Paint objects inside a Draw object are skipped together with their children,
		// except when one of them is the edited root.
		if ((obj.ObjType==Def.otPenObj || obj.ObjType==Def.otPaintObj)
		&& obj.parent!=null && obj.parent.ObjType==Def.otDrawObj && obj!=EditObj) {
			//親のObjTypeが4の場合、ObjType 2,3 のオブジェクトは描画しない
		} else {
			idx=upDateDispData(obj,upDateReq,idx);
			if (obj.ObjType==Def.otControlObj && ((TControlObjData)obj.objData.ObjData).Type==Def.cotScrollBox) return idx;//このコントロールからは子へ再帰しない
			TChildDataList childList=obj.PageChildDataList[obj.NowPageNo];
			if (childList!=null) {
				for (int i=0;i<childList.Items.length;i++) {
					TChildData ChildData=childList.Items[i];
					// Children with DrawRate 0 are left out, along with their whole subtree.
					if (ChildData.DrawRate!=0) idx=upDateDispDataAndChild(ChildData.Obj,upDateReq,idx);
				}
			}
		}
		return idx;
	}
	/**
	 * Looks for obj's entry from idx onward. A found entry is marked live, and if it changed both
	 * its old rectangle, grown by a pixel, and its new one are queued. A missing entry is created
	 * at idx with its rectangle queued. Entries skipped over stay unmarked and are removed in
	 * endUpDateDispData().
	 */
	int upDateDispData(TObj obj,int upDateReq,int idx) {
		DispDataNo++;
		int destIdx=-1;
		for (int i=idx;i<DispDataList.Count;i++) {
			if (((TDispData)DispDataList.Items[i]).obj==obj) { destIdx=i; break; }
		}
		if (destIdx!=-1) {
			TDispData dispData=(TDispData)DispDataList.Items[destIdx];
			dispData.DataNo=DispDataNo;
			dispData.upDateF=true;
			if ((upDateReq&1)!=0) {
				// The old area is widened by one pixel on every side: (10,20,30,40) becomes
				// (9,19,32,42).
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[0]-1;
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[1]-1;
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[2]+2;
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[3]+2;
				obj.GetDrawRect(EditObj,dispData.DispRect,dispData.conf);
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[0];
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[1];
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[2];
				UpDateRectList[UpDateRectListCount++]=dispData.DispRect[3];
			}
		} else {
			destIdx=idx;
			TDispData dispData=new TDispData();
			dispData.DataNo=DispDataNo;
			dispData.upDateF=true;
			dispData.obj=obj;
			obj.GetDrawRect(EditObj,dispData.DispRect,dispData.conf);
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[0];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[1];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[2];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[3];
			DispDataList.Insert(destIdx,dispData);
		}
		return destIdx+1;
	}
	/**
	 * Removes entries no pass touched and queues their areas, adds any WB request, merges
	 * overlapping rectangles and repaints each merged area.
	 */
	void endUpDateDispData() {			//TDispDataの構築・更新をエンド
		for (int i=DispDataList.Count-1;i>=0;i--) {
			if (((TDispData)DispDataList.Items[i]).upDateF) continue;
			TDispData dispData=(TDispData)DispDataList.Items[i];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[0];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[1];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[2];
			UpDateRectList[UpDateRectListCount++]=dispData.DispRect[3];
			DispDataList.delete(i);
		}

		if (WBMode!=null && WBMode.DispReqF==true) {
			UpDateRectList[UpDateRectListCount++]=WBMode.DispReqRect.x;
			UpDateRectList[UpDateRectListCount++]=WBMode.DispReqRect.y;
			UpDateRectList[UpDateRectListCount++]=WBMode.DispReqRect.width;
			UpDateRectList[UpDateRectListCount++]=WBMode.DispReqRect.height;
			WBMode.DispReqF=false;
		}

		// Each remaining rectangle absorbs every later one it intersects, whose width is then
		// zeroed to mark it used. Example: (0,0,10,10) and (5,5,10,10) merge into (0,0,15,15).
		Rectangle DstRect=new Rectangle(),SrcRect=new Rectangle();//重なる矩形をまとめて表示
		for (int i=0;i<UpDateRectListCount;i+=4) {
			if (UpDateRectList[i+2]==0) continue;
			DstRect.x=UpDateRectList[i];
			DstRect.y=UpDateRectList[i+1];
			DstRect.width=UpDateRectList[i+2];
			DstRect.height=UpDateRectList[i+3];
			for (int k=i+4;k<UpDateRectListCount;k+=4) {
				if (UpDateRectList[k+2]==0) continue;
				SrcRect.x=UpDateRectList[k];
				SrcRect.y=UpDateRectList[k+1];
				SrcRect.width=UpDateRectList[k+2];
				SrcRect.height=UpDateRectList[k+3];
				if (DstRect.intersects(SrcRect)) {
					DstRect=DstRect.union(SrcRect);
					UpDateRectList[k+2]=0;
				}
			}
			// After an error the rectangles are still merged, but nothing is painted.
			if (ErrCode!=0) continue;
			updatePaint(DstRect.x,DstRect.y,DstRect.width,DstRect.height);
		}
		UpDateRectListCount=0;
	}

	void resetUpDateDispReq() {
		for (int i=0;i<DispDataList.Count;i++) {
			TDispData dispData=(TDispData)DispDataList.Items[i];
			if (dispData.obj==null) continue;
			// Masking with UPDATE_DISP_R clears every other update bit on the listed objects.
			dispData.obj.FUpDateReq &= Def.UPDATE_DISP_R;
		}
	}

	/**
	 * Coordinates are centred on the object, so the valid range is -W/2 up to W-W/2: for W=801
	 * that is -400 to 401. The method clips to that range, then draws every display entry and any
	 * drag outline into a temporary image. It copies the result into the pixel buffer and pushes
	 * it to the screen.
	 */
	void updatePaint(int x,int y,int width,int height) {
		if (x<-EditObjWidth/2) x=-EditObjWidth/2;		//Frame Buffer
		if (y<-EditObjHeight/2) y=-EditObjHeight/2;
		if (width +x>EditObjWidth -EditObjWidth/2) width =EditObjWidth -EditObjWidth/2-x;		//Frame Buffer
		if (height+y>EditObjHeight-EditObjHeight/2) height=EditObjHeight-EditObjHeight/2-y;	//Frame Buffer
		if (width<=0 || height<=0) return;

		TImg dstImg=new  TImg(x,y,width,height);
		dstImg.fillColor(BackColor);

		TDispData dispData;
		for (int i=0;i<DispDataList.Count;i++) {
			dispData=(TDispData)DispDataList.Items[i];
			if (dispData.obj!=null) dispData.obj.draw(dstImg,new Rectangle(dispData.DispRect[0],dispData.DispRect[1],dispData.DispRect[2],dispData.DispRect[3]),dispData.conf,null,EditObj);
		}
		if (SimMainF.FloatMoveObj!=null && WBMode==null) {
			TObj obj=SimMainF.FloatMoveObj;
			// The drag outline is drawn only when FloatMoveObj lies somewhere under EditObj.
			for (obj=SimMainF.FloatMoveObj;obj!=null;obj=obj.parent) {
				if (obj.parent==EditObj) {
					SimMainF.FloatMoveObj.DrawDragRect(dstImg,dstImg.imgRect,EditObj);
					break;
				}
			}
		}

		// When the WB mode reports that it handled the paint, the frame buffer is left unchanged.
		if (WBMode!=null && WBMode.Paint(dstImg)) return;

		dstImg.disp(screenPixels,EditObjWidth,EditObjHeight);

		dstImg=null;
		// Shifts from centred coordinates to buffer coordinates before notifying the image source.
		x +=EditObjWidth/2;
		y +=EditObjHeight/2;

		// With a pre-scaled image, whole rows from column 0 are marked changed.
		if (scaledImage==null) screenSource.newPixels(x,y,width,height);
		else								screenSource.newPixels(0,y,x+width,height);
		try {
			if (ZoomedF) {
				// Example: at zoom 2 (view 1600, object 800), x=100 and width=50 give xx=200 and
				// ww=102, with 2 pixels added as a margin.
				int xx=x*viewWidth/EditObjWidth;						//表示座標に変換
				int yy=y*viewHeight/EditObjHeight;
				int ww=width*viewWidth/EditObjWidth+2;
				int hh=height*viewHeight/EditObjHeight+2;
				appGraphics.setClip(xx,yy,ww,hh);
				if (scaledImage==null) appGraphics.drawImage(screenImage,0,0,viewWidth,viewHeight,null);
				else								appGraphics.drawImage(scaledImage,0,0,null);
			} else {
				appGraphics.setClip(x,y,width,height);
				appGraphics.drawImage(screenImage,0,0,null);
			}
		} catch (Exception ex) {};
	}

	/**
	 * Draws the error screen, the progress bar, or the frame buffer at the current zoom, and then
	 * opens any pending document request.
	 */
	public void paint(Graphics g) {
		int Margin=12;
		if (g==null) return;
		try {
			if (ErrCode!=0) {
				int width=this.getSize().width;
				int height=this.getSize().height;
				g.clearRect(0,0,width,height);
				g.drawString("エラー #00"+ErrCode,width/10,height/2-Margin*2);
				if (ErrCode==Def.Err_FileRead) {
					g.drawString("データ読み込みエラー",width/10,height/2-Margin);
					g.drawString("File = "+Base_FolderName+"00.bin",width/10,height/2);
				}
				if (ErrCode==Def.Err_Version) {
					g.drawString("バージョン不一致",width/10,height/2-Margin);
					g.drawString("データ作成時に作成されたvlapplet.jarをご使用下さい。",width/10,height/2);
				}
				if (ErrCode==Def.Err_PassWord) {
					g.drawString("パスワード不一致",width/10,height/2-Margin);
				}
			} else {
				if (screenImage!=null && LoadProgress>=1000) {
					// While not running, the area is cleared instead of showing the buffer.
					if (!g_RunF) g.clearRect(0,0,this.getSize().width,this.getSize().height);
					else if (ZoomedF) {
						if (scaledImage==null) g.drawImage(screenImage,0,0,viewWidth,viewHeight,null);
						else					 g.drawImage(scaledImage,0,0,null);
					} else g.drawImage(screenImage,0,0,null);
				} else {//LAUNCH BAR
					int width=this.getSize().width;
					int height=this.getSize().height;
					g.draw3DRect(width/10,height/2-12,width*8/10,15,true);
					// Bar fill is width*8*LoadProgress/10000: at width 500 and progress 750 it is
					// 300 of the 400-pixel frame.
					g.fill3DRect(width/10,height/2-12,width*8*LoadProgress/10000,15,true);
					g.drawString("読み込み中",width/10,height/2-20);
				}
			}
		} catch (Exception Ex){
			if (ErrCode==0) UpDateDispReqF=true;//表示再要求
		}

		String execStr=null;
		synchronized (this) { if (ExecReqF) { execStr=ExecStr; ExecReqF=false; } }	//一度だけ開く
		if (execStr!=null) {
			try {
				URL url=new URL(execStr);
				this.getAppletContext().showDocument(url);
			} catch (Exception ex) { System.out.println("Can not Open Document "+execStr); }
		}
	}
	public void update(Graphics g) {	//表示がちらつかないようにupdateをpaintに切替える
		paint(g);
	}

	//アプレット情報を取得します
	public String getAppletInfo() {
		return "アプレット情報";
	}
	//パラメータ情報を取得します
	public String[][] getParameterInfo() {
		// Declares FolderName as the single documented parameter.
		String[][] pinfo =
		{
			{"FolderName",	"String",	"Applet Data Folder"	},
		};
		return pinfo;
	}


	//マウスイベント
	void this_mouseMoved(MouseEvent e) {
		int x,y;
		if (e!=null) {
			x=e.getX();
			y=e.getY();
			LastMouseMoveX=x;
			LastMouseMoveY=y;
			MouseCheckTimer=0;
		} else {
			x=LastMouseMoveX;
			y=LastMouseMoveY;
		}

		if (!g_RunF) return;
		// Compares squared distance with 25 to avoid a square root.
		if ((x-MouseDownX)*(x-MouseDownX)+(y-MouseDownY)*(y-MouseDownY)>5*5) MouseDragedF=true;
		double fx = x / ZoomW;
		double fy = y / ZoomH;
		double ox = fx - EditObj.Width / 2;
		double oy = fy - EditObj.Height / 2;
		int sx1 = x - (int)(ZoomW * EditObj.Width/2);
		int sy1 = y - (int)(ZoomH * EditObj.Height/2);
		// A WB mode that handles the move consumes it.
		if (WBMode != null && WBMode.MouseMove((int)ox, (int)oy, MouseDownBits, null))  return;
		if (MouseDownBits!=0) SimMainF.SimMouseDrag(sx1,sy1);
		else {
			ObjAtMouse=GetItemAtPosForSim(ox,oy);
			// Outside the applet no object counts as under the pointer.
			if (MouseEnterdF==false) ObjAtMouse=null;
			RectPosTypeAtMouse=RectPosType;
			SimMainF.SimMouseMove(sx1,sy1,ObjAtMouse,EditObj,this,RectPosTypeAtMouse,ZoomW,ZoomH);
		}
	}
	void this_mouseDragged(MouseEvent e) {
		this_mouseMoved(e);
	}
	void this_mousePressed(MouseEvent e) {
		if (!g_RunF) return;
		// A second press while a button is already held is ignored.
		if (MouseDownBits!=0) return;
		MouseDownBits|=1;
		MouseDragedF = false;
		int x=e.getX();
		int y=e.getY();
		MouseDownX = x; MouseDownY = y;
		double fx = x / ZoomW;
		double fy = y / ZoomH;
		double ox = fx - EditObj.Width / 2;
		double oy = fy - EditObj.Height / 2;
		int sx1 = x - (int)(ZoomW * EditObj.Width/2);
		int sy1 = y - (int)(ZoomH * EditObj.Height/2);
		if (WBMode!=null) {
			// In mode 2, a press that reveals the hidden controls is still passed on to the
			// simulation.
			if ((WBModeNo&0xff)==2 && WBMode.HideContrlF) {	WBMode.HideContrlF=false; WBMode.BtnDispReq(); }//Interactive Mode
			else if (WBMode.MouseDown((int)ox,(int)oy,MouseDownBits,null)) return;
		}
		ObjAtMouse=GetItemAtPosForSim(ox,oy);
		RectPosTypeAtMouse=RectPosType;
		TObj obj=ObjAtMouse;
		SimMainF.SimMouseDown(sx1,sy1,ObjAtMouse,EditObj,RectPosTypeAtMouse,e.getWhen(),ZoomW,ZoomH);
		// Takes keyboard focus so that key handlers receive input.
		this.requestFocus();
	}

	void this_mouseReleased(MouseEvent e) {
		if (!g_RunF) return;
		int x=e.getX();
		int y=e.getY();
		if ((MouseDownBits&1)==0) return;
		MouseDownBits&=~1;
		double fx = x / ZoomW;
		double fy = y / ZoomH;
		// Centring here uses the load-time size rather than the current EditObj size.
		double ox = fx - EditObjWidth / 2;
		double oy = fy - EditObjHeight / 2;
		int sx1 = x - (int)(ZoomW * EditObjWidth/2);
		int sy1 = y - (int)(ZoomH * EditObjHeight/2);
		if (WBMode!=null) {
			// In mode 2, releasing outside the applet hides the controls again.
			if ((WBModeNo&0xff)==2 && MouseEnterdF==false && WBMode.HideContrlF==false) {
				WBMode.HideContrlF=true; WBMode.BtnDispReq();//Interactive Mode
			}
			if (WBMode.MouseUp((int)ox,(int)oy,MouseDownBits)) return;
		}
		SimMainF.SimMouseUp(sx1,sy1,ObjAtMouse,MouseDragedF,e.getWhen());
		// Refreshes hover state at the release point.
		this_mouseMoved(e);

	}
	//指定位置にあるOBJを返す
	TObj GetItemAtPosForSim(double xx,double yy) {
		TDispData DispData;
		TObj obj;
		TObj TopObj=null;
		int x = (int)xx;
		int y = (int)yy;
		int[]		mat=null;
		Rectangle	r = new Rectangle();

		if (g_RunF && SimMainF.FloatMoveObj!=null) {		//FloatMoveObjはTopObjとして処理
			for (int i=0;i<DispDataList.Count;i++) {
				DispData=(TDispData)DispDataList.Items[i];
				obj=DispData.obj;
				if (obj==SimMainF.FloatMoveObj) {
					if ((obj.FUpDateReq&1)!=0) obj.GetDrawRect(EditObj,DispData.conf);
					int lx,ly;
					// conf[0..5] is an affine map from root coordinates to object-local
					// coordinates, rounded to the nearest pixel.
					lx=(int)Math.floor(DispData.conf[0]*xx+DispData.conf[1]*yy+DispData.conf[2]+0.5);
					ly=(int)Math.floor(DispData.conf[3]*xx+DispData.conf[4]*yy+DispData.conf[5]+0.5);
					if (obj.XYInRect(EditObj,lx,ly)) TopObj=obj;
					break;
				}
			}
		}

		Rectangle rInner=new Rectangle(),rOuter; //InRectangle rect OutRectangle
		for (int i=0;i<DispDataList.Count;i++) {
			DispData=(TDispData)DispDataList.Items[i];
			obj=DispData.obj;
			if (obj==null) continue;
			if ((obj.AnimDef_MouseActionType2&0x30)!=0) {
				boolean inRectF=false;
				// An object flagged for update may have a stale rectangle, so its current one is
				// computed.
				if ((obj.FUpDateReq&1)!=0) {
					if (mat==null) mat=new int[4];
					obj.GetDrawRect(EditObj,mat,DispData.conf);
					inRectF=(x>=mat[0] && y>=mat[1] && x<=mat[0]+mat[2] && y<=mat[1]+mat[3]);
				} else {
					inRectF=(x>=DispData.DispRect[0] && y>=DispData.DispRect[1] &&
							 x<=DispData.DispRect[0]+DispData.DispRect[2] && y<=DispData.DispRect[1]+DispData.DispRect[3]);
				}
				SimMainF.NoticeMouseOver(obj,MouseEnterdF && inRectF);
			}
		}

		obj=null;
		for (int i=DispDataList.Count-1;i>=0;i--) {
			DispData=(TDispData)DispDataList.Items[i];
			obj=DispData.obj;
			if (obj==null) continue;
			if (TopObj!=null && obj!=TopObj) continue;		//除外
			// Stale objects refresh their transform instead of using the cached rectangle test.
			if ((obj.FUpDateReq&1)!=0) obj.GetDrawRect(EditObj,DispData.conf); //最新のConfを取得
			else if (x<DispData.DispRect[0] || y<DispData.DispRect[1] || x>DispData.DispRect[0]+DispData.DispRect[2] || y>DispData.DispRect[1]+DispData.DispRect[3]) continue;
			int lx,ly;
			lx=(int)Math.floor(DispData.conf[0]*xx+DispData.conf[1]*yy+DispData.conf[2]+0.5);
			ly=(int)Math.floor(DispData.conf[3]*xx+DispData.conf[4]*yy+DispData.conf[5]+0.5);
			int width =obj.Width;
			int height=obj.Height;
			if (obj.XYInRect(EditObj,lx,ly)) {
				int mouseId=obj.AnimDef_MouseActionType2;
				// When the parent's run mode has bit 0 set, the low four mouse bits are ignored.
				if (obj.parent!=null && (obj.parent.AnimDef_AnimRunMode & 1)!=0) mouseId&=0xf0;	//親のAnimRunModeのbit0が立っている場合は下位4bitを無効
				if (obj.ObjType==Def.otTableObj) {
					if (((TTableObjData)obj.objData.ObjData).CheckMouse(lx,ly)) {
						RectPosType=Def.rptTblEdit;
						return obj;
					}
				}
				// Objects with neither a mouse animation nor low mouse bits are passed over,
				// letting objects below them be hit.
				if (obj.AnimDef_MouseAnimType==0 && (mouseId&0xf)==0) continue;

				double xScale=Math.sqrt(DispData.conf[6]*DispData.conf[6]+DispData.conf[9]*DispData.conf[9]);	//Scale
				double yScale=Math.sqrt(DispData.conf[7]*DispData.conf[7]+DispData.conf[10]*DispData.conf[10]);
				// The inner rectangle shrinks the object by the handle size scaled into local
				// units, and the outer one is at least that handle size. Example: an 8x8 object
				// with 5x5 handles at scale 1 gives an empty inner rectangle and an outer one of
				// (-5,-5,10,10).
				int xx1=(int)(width -SimMainF.FloatRectWidth*2 /xScale);
				int yy1=(int)(height-SimMainF.FloatRectHeight*2/yScale);
				if (xx1<0) xx1=0;
				if (yy1<0) yy1=0;
				rInner.setBounds(-xx1/2,-yy1/2,xx1,yy1);
				if (xx1<SimMainF.FloatRectWidth*2/xScale) xx1=(int)(SimMainF.FloatRectWidth*2/xScale);
				if (yy1<SimMainF.FloatRectHeight*2/yScale) yy1=(int)(SimMainF.FloatRectHeight*2/yScale);
				rOuter=new Rectangle(-xx1/2,-yy1/2,xx1,yy1);

				RectPosType=1;
				// Points on or outside the inner rectangle map to edge and corner types. Example:
				// for a 100x60 object with 5x5 handles the inner rectangle is (-45,-25,90,50), so
				// (-47,0) gives 3 and (-47,-27) gives 2.
				if (lx<=rInner.x) {
					if (ly<=rInner.y) {
						if (ly<rOuter.y) { if (lx<rOuter.x) RectPosType=2; else RectPosType=8; }
						else if (Math.abs(lx)>Math.abs(ly)) RectPosType=3; else RectPosType=8;
					} else if (ly>=rInner.y+rInner.height) {
						if (ly>rOuter.y+rOuter.height) { if (lx<rOuter.x) RectPosType=4; else RectPosType=9; }
						else if (Math.abs(lx)>Math.abs(ly)) RectPosType=3; else RectPosType=9;
					} else RectPosType=3;
				} else if (lx>=rInner.x+rInner.width) {
					if (ly<=rInner.y) {
						if (ly<rOuter.y) { if (lx>rOuter.x+rOuter.width) RectPosType=5; else RectPosType=8; }
						else if (Math.abs(lx)>Math.abs(ly)) RectPosType=6; else RectPosType=8;
					} else if (ly>=rInner.y+rInner.height) {
						if (ly>rOuter.y+rOuter.height) { if (lx>rOuter.x+rOuter.width) RectPosType=7; else RectPosType=9; }
						else if (Math.abs(lx)>Math.abs(ly)) RectPosType=6; else RectPosType=9;
					} else RectPosType=6;
				} else {
					if (ly<=rInner.y) { RectPosType=8;
					} else if (ly>=rInner.y+rInner.height) RectPosType=9;
				}
				// While running, only FloatMoveObj reports handle positions; every other hit
				// counts as simply inside.
				if (g_RunF && obj!=SimMainF.FloatMoveObj) RectPosType=1;	//通常時にFloatMoveObj以外の場合は範囲内扱いのRectPosTypeを返す
				return obj;
			}
		}
		RectPosType=0;
		return null;
	}

	void Print(TObj obj,String Format) {
		if (obj!=null) System.out.println(obj.getVFileName()+" > "+Format);
		else           System.out.println(" > "+Format);
	}
	void PrintErr(TObj obj,String Format) {
		if (obj!=null) System.out.println("Err "+obj.getVFileName()+" > "+Format);
		else           System.out.println("Err > "+Format);
	}
	//**********************************External************************************************************************
	public void next() { if (g_RunF) SimMainF.SetNextPage(EditObj,1); }
	public void prv() { if (g_RunF) SimMainF.SetNextPage(EditObj,-1); }
	public void home() { if (g_RunF) EditObj.setPageNo(0.0); }
	public void print(String Format) { System.out.println("> "+Format); }
	/**
	 * Waits until running and no other lookup is active, returning -1 on error or end. Names match
	 * regardless of case. An unknown name is still appended to the list but returns -1, and repeat
	 * lookups of it find that entry and return -1 again.
	 */
	public int getId(String Format) {
		while (g_RunF==false || GetIdBusy!=0) {
			if (ErrCode!=0) return -1;
			if (g_EndF) return -1;
			try {Thread.sleep(10);} catch (InterruptedException ex) {}
		}
		GetIdBusy++;
		int i;
		for (i=0;i<CommValDataList.Count;i++) {
			TCommValData CommValData=(TCommValData)CommValDataList.Items[i];
			if (CommValData.ValName.equalsIgnoreCase(Format)) {
				if (CommValData.Obj==null) {
					GetIdBusy--;
					System.out.println("getId Error "+Format+" が見つかりません。");
					return -1;
				}
				GetIdBusy--; return i;
			}
		}
		TCommValData CommValData=new TCommValData(rootObj,Format);
		CommValDataList.add(CommValData);
		if (CommValData.Obj==null) {
			GetIdBusy--;
			System.out.println("getId Error "+Format+" が見つかりません。");
			return -1;
		}
		// i equals the old list count, which is the index of the entry just appended.
		GetIdBusy--; return i;
	}
	/**
	 * An out-of-range id, or a call while not running, yields "" here, 0 from getCount and no
	 * change from put.
	 */
	public String get(int Id) { if (g_RunF && Id>=0 && Id<CommValDataList.Count) return ((TCommValData)CommValDataList.Items[Id]).GetStr(); return ""; }
	public String  get(int Id,int idx) { if (g_RunF && Id>=0 && Id<CommValDataList.Count) return ((TCommValData)CommValDataList.Items[Id]).GetStr(idx); return ""; }
	public void  put(int Id,String Val) { if (g_RunF && Id>=0 && Id<CommValDataList.Count) ((TCommValData)CommValDataList.Items[Id]).PutString(Val); }
	public void  put(int Id,int idx,String Val) { if (g_RunF && Id>=0 && Id<CommValDataList.Count) ((TCommValData)CommValDataList.Items[Id]).PutString(idx,Val); }
	public int getCount(int Id) { if (g_RunF && Id>=0 && Id<CommValDataList.Count) return ((TCommValData)CommValDataList.Items[Id]).GetCount(); return 0; }

	/**
	 * Gives each calling thread its own ExecDM, created on first use. Once 100 threads are
	 * registered, further new threads only get a console message.
	 */
	public void Execute(TObj obj,int defVal) {
		Thread th=Thread.currentThread();

		if (ThreadTbl[0]==th) {
			ExecDMTbl[0].Execute(obj,defVal);
			return;
		}
		for (int i=0;i<ThreadCount;i++) {
			if (ThreadTbl[i]==th) {
				ExecDMTbl[i].Execute(obj,defVal);
				return;
			}
		}
		if (ThreadCount<ThreadTbl.length) {
			ThreadTbl[ThreadCount]=th;
			ExecDMTbl[ThreadCount]=new ExecDM();
			ExecDMTbl[ThreadCount].applet=this;
			ExecDMTbl[ThreadCount++].Execute(obj,defVal);
		}
		else System.err.println("Thread Count Over!");
	}

	void this_keyPressed(KeyEvent e) {
		if (!g_RunF) return;
		SimMainF.KeyDown(EditObj,e.getKeyCode(),0);
	}
	void this_keyReleased(KeyEvent e) {
		if (!g_RunF) return;
		SimMainF.KeyUp(EditObj,e.getKeyCode(),0);
	}
	void this_keyTyped(KeyEvent e) { if (g_RunF) SimMainF.KeyPress(EditObj,e); }
	/**
	 * Recomputes the zoom with the same 2-pixel snap as run(). It rebuilds the pre-scaled image
	 * when one exists, then empties the display list and rebuilds it under the lock, so every
	 * object is reinserted and redrawn.
	 */
	void this_componentResized(ComponentEvent e) {
		if (ErrCode!=0) return;									//アプレットの大きさが変更された場合
		viewWidth =this.getSize().width;
		viewHeight=this.getSize().height;

		if (viewWidth<EditObjWidth   && viewWidth -EditObjWidth>=-2)  viewWidth =EditObjWidth;	//アプレットの大きさが僅かに小さい場合は等倍にする
		if (viewHeight<EditObjHeight && viewHeight-EditObjHeight>=-2) viewHeight=EditObjHeight;
		ZoomW=(double)viewWidth /EditObjWidth;
		ZoomH=(double)viewHeight/EditObjHeight;
		ZoomedF=(ZoomW!=1.0 || ZoomH!=1.0);

		if (scaledImage!=null) {	//拡大画像を作り直す
			scaledImage=null;
			// Only the pre-scaled path clears the buffer to white before rebuilding the image.
			for (int i=0;i<screenPixels.length;i++) screenPixels[i]=0xffffffff;//バックグランドを白くセット
			screenSource = new MemoryImageSource(EditObjWidth,EditObjHeight,screenPixels,0,EditObjWidth);//array[Scanline size]
			screenSource.setAnimated(true);
			screenImage = this.createImage(screenSource);
			if (ZoomW!=1.0 || ZoomH!=1.0)	//表示サイズを縮小拡大
				scaledImage=screenImage.getScaledInstance(viewWidth,viewHeight,Image.SCALE_FAST);
		}
		if (g_RunF) {
			synchronized (this) {	//シミュレーションスレッドの updateDisp() が終わってから作り直す
				for (int i=DispDataList.Count-1;i>=0;i--) {
					DispDataList.delete(i);
				}
				updateDisp();
			}
		}
	}

	void UpDateMouseCursor() {
		this_mouseMoved(null);
	}

	/**
	 * Event ids 5050 to 5250 carry script calls, and other ids go to normal processing. The event
	 * source is an array used for both input and output, and the action command carries a string.
	 * The wait lock is held for the whole call; ids without a case here only take and release it.
	 */
	protected void processEvent(AWTEvent ev) {	//JavaScript Calling Event
		int id=ev.getID();
		if (id<5050 || id>5250) { super.processEvent(ev); return; }

		ActionEvent e=(ActionEvent)ev;

		SetLockWait();
		try {	//例外が出ても ResetLockWait() まで通す
		String SrcStr=e.getActionCommand();
		switch (id) {
		case 5050://getId: SrcStr=name, Value=int[id]
			int[] intValue=(int[])e.getSource();
			intValue[0]=getId(SrcStr);
			break;
		case 5051://getCount: Value=int[id]
			int[] GetCountBuff=(int[])e.getSource();
			int Id=GetCountBuff[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			GetCountBuff[0]=((TCommValData)CommValDataList.Items[Id]).GetCount();
			break;
		case 5052:
		case 5053://getDouble: Value=double[id] または double[id,idx]
			double[] dblValue=(double[])e.getSource();
			Id=(int)dblValue[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5052)	dblValue[0]=((TCommValData)CommValDataList.Items[Id]).GetDouble();
			else						dblValue[0]=((TCommValData)CommValDataList.Items[Id]).GetDouble((int)dblValue[1]);
			break;
		case 5054://getDouble配列: SrcStr="id", Value=double[]
			double[] GetDoubleArrayBuff=(double[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).GetDoubleArray(GetDoubleArrayBuff);
			break;
		case 5055:
		case 5056://getInt: Value=int[id] または int[id,idx]
			int[] IntValBuff=(int[])e.getSource();
			Id=IntValBuff[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5055)	IntValBuff[0]=(int)((TCommValData)CommValDataList.Items[Id]).GetDouble();
			else						IntValBuff[0]=(int)((TCommValData)CommValDataList.Items[Id]).GetDouble(IntValBuff[1]);
			break;
		case 5057://getInt配列: SrcStr="id", Value=int[]
			int[] GetIntArrayBuff=(int[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).GetIntArray(GetIntArrayBuff);
			break;
		case 5058:
		case 5059://getStr: Value=String[id] または String[id,idx]
			String[] GetStrBuff=(String[])e.getSource();
			Id=Misc.atoi(GetStrBuff[0]);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5058)	GetStrBuff[0]=((TCommValData)CommValDataList.Items[Id]).GetStr();
			else						GetStrBuff[0]=((TCommValData)CommValDataList.Items[Id]).GetStr(Misc.atoi(GetStrBuff[1]));
			break;
		case 5060://getStr配列: SrcStr="id", Value=String[]
			String[] GetStrBuff2=(String[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).GetStringArray(GetStrBuff2);
			break;
		case 5061:
		case 5062://putDouble: Value=double[id,value] または double[id,idx,value]
			double[] PutDoubleBuff=(double[])e.getSource();
			Id=(int)PutDoubleBuff[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5061)	((TCommValData)CommValDataList.Items[Id]).PutDouble(PutDoubleBuff[1]);
			else						((TCommValData)CommValDataList.Items[Id]).PutDouble((int)PutDoubleBuff[1],PutDoubleBuff[2]);
			break;
		case 5063://putDouble配列: SrcStr="id", Value=double[]
			double[] PutDoubleArrayBuff=(double[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).PutDoublArray(PutDoubleArrayBuff);
			break;
		case 5064:
		case 5065://putInt: Value=int[id,value] または int[id,idx,value]
			int[] PutIntBuff=(int[])e.getSource();
			Id=PutIntBuff[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5064)	((TCommValData)CommValDataList.Items[Id]).PutDouble(PutIntBuff[1]);
			else						((TCommValData)CommValDataList.Items[Id]).PutDouble(PutIntBuff[1],PutIntBuff[2]);
			break;
		case 5066://putInt配列: SrcStr="id", Value=int[]
			int[] PutIntArrayBuff=(int[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).PutIntArray(PutIntArrayBuff);
			break;
		case 5067:
		case 5068://putStr: SrcStr=value, Value=int[id] または int[id,idx]
			int[] PutStrBuff=(int[])e.getSource();
			Id=PutStrBuff[0];
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			if (id==5067)	((TCommValData)CommValDataList.Items[Id]).PutString(SrcStr);
			else						((TCommValData)CommValDataList.Items[Id]).PutString(PutStrBuff[1],SrcStr);
			break;
		case 5069://putStr配列: SrcStr="id", Value=String[]
			String[] PutStrBuff2=(String[])e.getSource();
			Id=Misc.atoi(SrcStr);
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).PutStringArray(PutStrBuff2);
			break;
		case 5070://SetWatch: SrcStr="id,syncmode", Value=Applet
			Applet obj=(Applet)e.getSource();
			SrcStr=e.getActionCommand();
			// The command is split at its first comma into an id and a sync mode.
			String StrId=SrcStr.substring(0,SrcStr.indexOf(','));
			String mode =SrcStr.substring(SrcStr.indexOf(',')+1);
			Id=Misc.atoi(StrId);
			int syncmode=Misc.atoi(mode);
			// Sync modes outside 10000 to 19999 become 0.
			if (syncmode<10000 || syncmode>19999) syncmode=0;
			if (g_RunF==false || Id<0 || Id>=CommValDataList.Count) break;
			((TCommValData)CommValDataList.Items[Id]).SetWatch(obj,syncmode);
			break;
		case 5071: System.out.println("> "+e.getActionCommand()); break;
		}
		} finally { ResetLockWait(); }
	}
}

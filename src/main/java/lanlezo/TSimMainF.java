/*
 * Runs a page-based object simulation: a timing loop advances a tick counter in 10 ms steps and
 * runs the programs bound to start, tick, clock and date events. Each tick it steps page
 * animations, and it tracks which objects are shown as pages change. Pointer and key input is
 * turned into page changes, animation starts and stops, drags along page paths, and move, resize
 * and rotate edits of the object under the pointer. simLoop must run first, because it creates
 * AnimRunList, which RunAnim, StopAnim, SetGotoPage and simAnim all use. The pointer, drag and key
 * fields carry state from one input call to the next; a press in SimMouseDown sets what
 * SimMouseDrag and SimMouseUp later act on.
 */
package lanlezo;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.util.Calendar;

/**
 * Holds the run state shared by the loop and the input handlers. Stop clears runF, which simLoop
 * checks on each pass and inside each batch of ticks.
 */
public class TSimMainF {
	Applet1 applet;
	/**
	 * Loop keeps running while set; also stops a batch of catch-up ticks early.
	 */
	boolean runF;
	/**
	 * While set, the loop runs no ticks and keeps moving lastTime up to the present, so resuming
	 * does not replay the paused time.
	 */
	boolean PauseF;
	TObj rootObj = null;
	/**
	 * Count of 10 ms ticks since start; raised once per tick, after that tick's sim-time programs
	 * have run.
	 */
	int simTime;
	long curTime = 0;
	/**
	 * Advances by exactly 10 ms per tick processed, so milliseconds left over on one pass carry
	 * into the next.
	 */
	long lastTime = 0;
	/**
	 * Objects that simAnim steps each tick, whether running a normal animation or a goto
	 * animation.
	 */
	TList AnimRunList;
	AudioClip LastMidiAudioClip = null;
	/**
	 * Object picked by a click without a drag; picking and releasing it toggle its SkipUpDateLink
	 * and request a redraw.
	 */
	TObj FloatMoveObj = null;
	int FloatRectWidth;
	int FloatRectHeight;
	/**
	 * Taken only when no button was already held; SimMouseClick measures press length from it, and
	 * 500 ms counts as the long-press limit.
	 */
	long MouseDownTime;
	/**
	 * Indexes 0 to 3 are resize cursors in 45 degree steps turning counterclockwise from east;
	 * GetRectCursor reads them modulo 4.
	 */
	int[] CursorDirTbl = new int[5];
	int MouseX = 0;
	int MouseY = 0;
	/**
	 * Object whose pixel frame MouseX and MouseY are in; together with the zoom fields it lets
	 * pointer positions be mapped into any other object's frame.
	 */
	TObj MouseXYFromObj = null;
	/**
	 * Replaced only while no button is held, so it stays on the pressed object for the whole drag.
	 */
	TObj ObjAtMouse = null;
	/**
	 * Low four bits hold the click action, the next four the parent action. SimMouseMove zeroes it
	 * when the pointer is away from the center of an object that can also be dragged.
	 */
	int MouseAnimType;
	int MouseDragType;
	double MouseViewZoomW = 1;
	double MouseViewZoomH = 1;
	/**
	 * Bit 0 is set while the left button is down.
	 */
	int MouseDownBits = 0;
	/**
	 * Set once the pointer has moved more than 5 pixels from the press point; a click fires on
	 * release only while it is still false.
	 */
	boolean DragMovedF = false;
	double DragX = 0;
	double DragY = 0;
	/**
	 * Holds 1 from press to release, so the down-event programs can tell which of the two they
	 * were run for.
	 */
	int MouseDownLEvent = 0;
	int MouseDownMEvent = 0;
	int MouseDownREvent = 0;
	int MouseWEvent = 0;
	TObj KeyEventObj = null;
	/**
	 * Indexed by the low byte of the key code; set while the key is held, so repeated KeyDown
	 * calls for a held key are ignored until KeyUp.
	 */
	boolean KeyDownF[] = new boolean[0x100];
	/**
	 * Set when any object in the tree uses the key, through a page binding or a table; this blocks
	 * the default page keys.
	 */
	boolean UsedKeyEventF;
	/**
	 * Holds the key code only during the first of the two program passes in KeyDown, and is 0
	 * otherwise.
	 */
	int KeyDownEvent = 0;
	int KeyPressEvent = 0;
	int KeyUpEvent = 0;
	public boolean MainLoopF = false;
	/**
	 * Last clock value seen, as HHMMSS for time and YYYYMMDD for date; programs run only when it
	 * changes.
	 */
	int NowTime = 0;
	int NowDate = 0;
	/**
	 * Offsets into rootObj.SysValProgList of the triples for each periodic event kind; built once
	 * in simLoop and dropped when it ends.
	 */
	TIntList SimTimeValIdxList = null;
	TIntList NowTimeValIdxList = null;
	TIntList NowDateValIdxList = null;
	/**
	 * Object that captured the press; the drag and release handlers act on it. It is null when the
	 * press has nothing to drag or click.
	 */
	TObj ObjCapMouse = null;
	/**
	 * Handle that was under the pointer at the press: 1 is treated as the body and moves the
	 * object, 2 to 9 are edge and corner handles.
	 */
	int CapRectPosType;
	boolean DragRotateModeF = false;
	/**
	 * 12-value transforms filled by GetDrawRect. Values 0 to 5 map a pixel point to local
	 * coordinates (x' = c0*x + c1*y + c2, y' = c3*x + c4*y + c5), and 6 to 11 map the other way.
	 * DragConf is the parent's frame, DragConf2 the object's own frame, and DragConf3 the object's
	 * frame relative to its parent at zoom 1.
	 */
	double[] DragConf = new double[12];
	double[] DragConf2 = new double[12];
	double[] DragConf3 = new double[12];
	int ObjPageAtDown;
	TObj DragEditObj = null;
	/**
	 * Object position at press, with Y negated to match the Y sign of points mapped through
	 * DragConf.
	 */
	double DragObjX;
	double DragObjY;
	double DragObjMagX;
	double DragObjMagY;
	/**
	 * Last pointer angle during a rotate drag; 1e10 means no angle has been taken yet.
	 */
	double DragAngle = 0;
	/**
	 * Negated object angle; each drag event adds the change in pointer angle to it.
	 */
	double DragObjAngle;
	/**
	 * Set when a table took the key in KeyDown, so that KeyUp for the same key stops after
	 * clearing KeyDownF.
	 */
	boolean UseKeyForTableObjF = false;

	AutoLoadDM autoLoadDM = null;

	/**
	 * Scratch arrays for ConvertPoint; only element 0 is used.
	 */
	double[] tmp_dx = new double[4];
	double[] tmp_dy = new double[4];

	public TSimMainF(Applet1 applet) {
		this.applet = applet;

		CursorDirTbl[0] = Cursor.E_RESIZE_CURSOR;
		CursorDirTbl[1] = Cursor.NE_RESIZE_CURSOR;
		CursorDirTbl[2] = Cursor.N_RESIZE_CURSOR;
		CursorDirTbl[3] = Cursor.NW_RESIZE_CURSOR;
		CursorDirTbl[4] = Cursor.MOVE_CURSOR;
	}

	/**
	 * Runs the whole simulation until Stop: sets up state, fires start programs, shows the tree,
	 * then loops, batching 10 ms ticks, clock events and redraws, and finally tears down.
	 */
	public void simLoop() {
	  runF = true;
	  AnimRunList = new TList();
	  rootObj = applet.rootObj;
	  MouseXYFromObj = applet.EditObj;

	  // Both times are taken again after the first display, so setup time is not counted as ticks.
	  curTime = lastTime = System.currentTimeMillis();
	  simTime = 0;

	  autoLoadDM = new AutoLoadDM();
	  autoLoadDM.Start(rootObj);

	  applet.g_RunF = true;
	  MainLoopF = true;

	  // Clears key state left from an earlier run, so no key counts as held.
	  for (int i = 0; i < 0x100; i++) {
		KeyDownF[i] = false;
	  }

	  // SysValProgList holds triples of event kind, program object index and program handle.
	  if (rootObj.SysValProgList != null) {
		for (int i = 0; i < rootObj.SysValProgList.length; i += 3) {
		  int ValKind = rootObj.SysValProgList[i];
		  // Start programs run right here, once; the other kinds are only recorded for the loop.
		  if (ValKind == Def.svtSimStart) {
			TObj progObj = applet.ObjTbl[rootObj.SysValProgList[i + 1]];
			int ProgHandle = rootObj.SysValProgList[i + 2];
			if (ProgHandle != -1) {
			  applet.Execute(progObj, ProgHandle);
			}
		  }
		  else if (ValKind == Def.svtSimTime) {
			if (SimTimeValIdxList == null) {
			  SimTimeValIdxList = new TIntList();
			}
			SimTimeValIdxList.add(i);
		  }
		  else if (ValKind == Def.svtNowTime) {
			if (NowTimeValIdxList == null) {
			  NowTimeValIdxList = new TIntList();
			}
			NowTimeValIdxList.add(i);
		  }
		  else if (ValKind == Def.svtNowDate) {
			if (NowDateValIdxList == null) {
			  NowDateValIdxList = new TIntList();
			}
			NowDateValIdxList.add(i);
		  }
		}
		// The shared value data is told about the start only after every start program has run.
		if (rootObj.CommValData != null) {
		  rootObj.CommValData.UpDateVal(Def.svtSimStart);
		}
	  }

	  // Animations are registered before the show pass. The first show pass marks the tree shown
	  // and starts display animations; the second, after the first draw, starts the sounds.
	  simAnimStart(rootObj);
	  noticeShowObjForStart(rootObj, false);

	  applet.LoadProgress = 500;
	  // Draws once with the request flag cleared, then sets it again so the loop redraws on its
	  // first pass.
	  applet.UpDateDispReqF = false;
	  applet.updateDisp();
	  applet.LoadProgress = 1000;
	  applet.repaint();
	  applet.UpDateDispReqF = true;

	  curTime = lastTime = System.currentTimeMillis();

	  noticeShowObjForStart(rootObj, true);
	  applet.this_mouseMoved(null);

	  while (runF) {
		try {
		  if (!PauseF) {
			autoLoadDM.TimerCallBySimMain();

			curTime = System.currentTimeMillis();
			long waitTime = curTime - lastTime;
			// With 4 ms elapsed it sleeps 6 and counts one tick. With 35 ms elapsed it sleeps 1
			// and counts three ticks; lastTime then moves by 30, leaving 5 ms for the next pass.
			if (waitTime < 10) {
			  Thread.sleep(10 - waitTime);
			  waitTime = 10;
			} else {
			  Thread.sleep(1);
			}

			int skipCount = (int)waitTime / 10;
			// Caps a pass at 1000 ticks, which is 10 s. lastTime moves only by the ticks run, so a
			// longer stall is caught up over the passes that follow.
			if (skipCount > 1000) skipCount = 1000;
			// Each tick runs the sim-time programs before simTime increments and before animations
			// step, so those programs see the value of the tick before. A Halt (runF cleared) ends the
			// batch at the tick that called it.
			for (int i = 0; i < skipCount && runF; i++) {
			  if (SimTimeValIdxList != null) {
				for (int v = 0; v < SimTimeValIdxList.Count; v++) {
				  int idx = SimTimeValIdxList.Items[v];
				  TObj progObj = applet.ObjTbl[rootObj.SysValProgList[idx + 1]];
				  int ProgHandle = rootObj.SysValProgList[idx + 2];
				  if (ProgHandle != -1) {
					applet.Execute(progObj, ProgHandle);
				  }
				}
			  }
			  simTime++;
			  simAnim();
			}

			if (NowTimeValIdxList != null) {
			  Calendar day = Calendar.getInstance();
			  // At 14:05:09 this gives 140509. Since NowTime starts at 0, the programs fire on the
			  // first pass unless that pass falls exactly on 00:00:00.
			  int now = day.get(Calendar.HOUR_OF_DAY) * 10000 + day.get(Calendar.MINUTE) * 100 + day.get(Calendar.SECOND);
			  if (now != NowTime) {
				NowTime = now;
				for (int v = 0; v < NowTimeValIdxList.Count; v++) {
				  int idx = NowTimeValIdxList.Items[v];
				  TObj progObj = applet.ObjTbl[rootObj.SysValProgList[idx + 1]];
				  int ProgHandle = rootObj.SysValProgList[idx + 2];
				  if (ProgHandle != -1) {
					applet.Execute(progObj, ProgHandle);
				  }
				}
			  }
			}

			if (NowDateValIdxList != null) {
			  Calendar day = Calendar.getInstance();
			  // Calendar months count from 0, hence the +1; programs run once per change of day.
			  int now = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
			  if (now != NowDate) {
				NowDate = now;
				for (int v = 0; v < NowDateValIdxList.Count; v++) {
				  int idx = NowDateValIdxList.Items[v];
				  TObj progObj = applet.ObjTbl[rootObj.SysValProgList[idx + 1]];
				  int ProgHandle = rootObj.SysValProgList[idx + 2];
				  if (ProgHandle != -1) {
					applet.Execute(progObj, ProgHandle);
				  }
				}
			  }
			}

			lastTime += 10 * skipCount;
		  } else {
			// Paused: keeps lastTime at the present so no backlog builds up.
			lastTime = System.currentTimeMillis();
			Thread.sleep(10);
		  }

		  // Redraws only when asked and not already drawing; the cursor check is then forced, so
		  // the cursor matches what was just drawn.
		  if (applet.DrawBusy == 0 && applet.UpDateDispReqF) {
			applet.UpDateDispReqF = false;
			applet.updateDisp();
			applet.MouseCheckTimer = 1;
		  }
		  applet.preLoad();
		  if (applet.MouseCheckTimer != 0) {
			applet.MouseCheckTimer = 0;
			applet.UpDateMouseCursor();
		  }
		} catch (InterruptedException e) {
		}
	  }

	  // Teardown; clearing the index lists makes the next run rebuild them from the program list.
	  autoLoadDM.DataModuleDestroy();
	  autoLoadDM = null;
	  MainLoopF = false;
	  applet.g_RunF = false;
	  SimTimeValIdxList = null;
	  NowTimeValIdxList = null;
	  NowDateValIdxList = null;
	}

	void Stop()
	{
	  runF = false;
	}

	/**
	 * Does nothing when the state is unchanged; otherwise rootObj stops or resumes all sounds for
	 * the whole tree.
	 */
	void Pause(boolean ANewPauseF)
	{
	  if (PauseF == ANewPauseF) return;
	  PauseF = ANewPauseF;

	  if (rootObj != null) {
		rootObj.StopPlayAllSound(PauseF);
	  }
	}

	/**
	 * Walks every child in ChildObjList, not only those on the current page. Objects with a
	 * running or goto animation join AnimRunList once, and the upper bits of AnimRunMode are
	 * cleared, so the show pass starts from an unshown state.
	 */
	void simAnimStart(TObj obj)
	{
	  if (obj.AnimDef_RunAnimF || obj.AnimDef_GotoAnimMode != 0) {
		if (AnimRunList.indexof(obj) == -1) AnimRunList.add(obj);
	  }
	  obj.AnimDef_AnimRunMode &= 0x0007;

	  // Looping animations not tied to display start here; display-tied ones start when the object
	  // is shown.
	  if (obj.AnimDef_LoopAnimF && !obj.AnimDef_DispAnimF) {
		RunAnim(obj, obj.AnimDef_LoopCount);
	  }

	  if (obj.ChildObjList != null) {
		for (int i = 0; i < obj.ChildObjList.length; i++) {
		  simAnimStart(obj.ChildObjList[i]);
		}
	  }
	}

	/**
	 * Updates shown state after obj's page changes: children on NowPageNo are shown, and children
	 * on SkipPageNo not also on the new page are hidden. Bit 0x10 is the bit noticeShowObj sets
	 * and noticeHideObj clears; 0x20 is a temporary mark for children found on the new page,
	 * cleared before this returns.
	 */
	void simAnimPageUpdate(TObj obj, int SkipPageNo)
	{
	  // WBMode, when set, is told of the page change first.
	  if (applet.WBMode != null) {
		applet.WBMode.PageUpDate(obj, SkipPageNo);
	  }

	  TChildDataList ChildDataList = obj.PageChildDataList[obj.NowPageNo];
	  // Only a shown object reshows its children. Marking comes before hiding, so a child on both
	  // pages is never hidden and shown again.
	  if (ChildDataList != null && ((obj.AnimDef_AnimRunMode & 0x10) != 0)) {
		if (ChildDataList != null) {
		  TList ModeChangeObjList = new TList();
		  // Bit 4 means a sound child was kept playing by noticeHideObj. Every child is then
		  // checked, and children marked 0x18 are stopped and collected, so they start again.
		  if ((obj.AnimDef_AnimRunMode & 4) != 0) {
			for (int i = 0; i < ChildDataList.Count; i++) {
			  TObj ChildObj = ChildDataList.Items[i].Obj;
			  if ((ChildObj.AnimDef_AnimRunMode & 0x10) == 0) {
				ModeChangeObjList.add(ChildObj);
			  } else if ((ChildObj.AnimDef_AnimRunMode & 0x18) == 0x18) {
				ChildObj.objData.NoticeHide();
				ModeChangeObjList.add(ChildObj);
			  }
			  ChildObj.AnimDef_AnimRunMode |= 0x30;
			}
			obj.AnimDef_AnimRunMode &= ~4;
			if (obj.ChildObjList != null) {
			  for (int i = 0; i < obj.ChildObjList.length; i++) {
				TObj ChildObj = obj.ChildObjList[i];
				if ((ChildObj.AnimDef_AnimRunMode & 0x30) == 0x10) {
				  noticeHideObj(ChildObj);
				}
			  }
			}
		  } else {
			// Example: child A on pages 0 and 1, child B only on 0, and the page goes 0 to 1. A
			// gets 0x30 and, already shown, is not collected; B still has only 0x10 and is hidden.
			for (int i = 0; i < ChildDataList.Count; i++) {
			  TObj ChildObj = ChildDataList.Items[i].Obj;
			  if ((ChildObj.AnimDef_AnimRunMode & 0x10) == 0) {
				ModeChangeObjList.add(ChildObj);
			  }
			  ChildObj.AnimDef_AnimRunMode |= 0x30;
			}
			TChildDataList SkipDataList = obj.PageChildDataList[SkipPageNo];
			if (SkipDataList != null) {
			  for (int i = 0; i < SkipDataList.Count; i++) {
				TObj ChildObj = SkipDataList.Items[i].Obj;
				if ((ChildObj.AnimDef_AnimRunMode & 0x30) == 0x10) {
				  noticeHideObj(ChildObj);
				}
			  }
			}
		  }
		  // Clears the temporary 0x20 mark before showing, so later checks see only 0x10.
		  for (int i = 0; i < ChildDataList.Count; i++) {
			ChildDataList.Items[i].Obj.AnimDef_AnimRunMode &= 0xdf;
		  }
		  for (int i = 0; i < ModeChangeObjList.Count; i++) {
			TObj ChildObj = (TObj) ModeChangeObjList.Items[i];
			noticeShowObj(ChildObj);
		  }
		  ModeChangeObjList = null;
		}
	  } else if ((obj.AnimDef_AnimRunMode & 4) != 0) {
		obj.AnimDef_AnimRunMode &= ~4;
		if (obj.ChildObjList != null) {
		  for (int i = 0; i < obj.ChildObjList.length; i++) {
			TObj ChildObj = obj.ChildObjList[i];
			if ((ChildObj.AnimDef_AnimRunMode & 0x10) != 0) {
			  noticeHideObj(ChildObj);
			}
		  }
		}
	  } else {
		ChildDataList = obj.PageChildDataList[SkipPageNo];
		if (ChildDataList != null) {
		  for (int i = 0; i < ChildDataList.Count; i++) {
			TObj ChildObj = ChildDataList.Items[i].Obj;
			if ((ChildObj.AnimDef_AnimRunMode & 0x10) != 0) {
			  noticeHideObj(ChildObj);
			}
		  }
		}
	  }

	  // Sound objects hear of the change; exe objects ask to run when on page 1 or later, or when
	  // they have a single page.
	  if (obj.ObjType == Def.otSoundObj || obj.ObjType == Def.otMidiObj) {
		obj.objData.NoticeChangePageNo();
	  } else if (obj.ObjType == Def.otExeObj) {
		if (obj.FPageNo >= 1 || obj.PageStrList.length == 1) {
		  SetExexReq(obj);
		}
	  }
	}

	/**
	 * Hides obj and, recursively, its shown children on the current page. It clears 0x10 and 0x20,
	 * drops the click selection if obj held it, and stops display-tied animations.
	 */
	void noticeHideObj(TObj obj)
	{
	  if (obj == FloatMoveObj) {
		SelectFloatMoveObj(null);
	  }
	  obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);

	  // Masking with 0xcf clears 0x10 and 0x20 and keeps the other bits of the low byte.
	  obj.AnimDef_AnimRunMode &= 0xcf;

	  TChildDataList ChildDataList = obj.PageChildDataList[obj.NowPageNo];
	  if (ChildDataList != null) {
		for (int i = 0; i < ChildDataList.Count; i++) {
		  TObj ChildObj = ChildDataList.Items[i].Obj;
		  if ((ChildObj.AnimDef_AnimRunMode & 0x10) != 0) {
			noticeHideObj(ChildObj);
		  }
		}
	  }

	  // An unclipped sound under a shown parent keeps playing when any ancestor is animating. It
	  // is marked 0x18, which keeps it marked shown, and its parent gets bit 4, so
	  // simAnimPageUpdate settles it on the parent's next page change.
	  if (obj.ObjType == Def.otSoundObj || obj.ObjType == Def.otMidiObj) {
		TObj parent = obj.parent;
		if (!obj.ClipF && parent != null && (parent.AnimDef_AnimRunMode & 0x10) != 0) {
		  // look for an ancestor that is running an animation
		  do {
			if (parent == null) break;
			if (parent.AnimDef_RunAnimF) break;
			parent = parent.parent;
		  } while (true);
		  if (parent == null) {
			obj.objData.NoticeHide();
		  } else {
			obj.parent.AnimDef_AnimRunMode |= 4;
			obj.AnimDef_AnimRunMode |= 0x18;
		  }
		} else {
		  obj.objData.NoticeHide();
		}
	  }
	  // Control objects are told to hide.
	  if (obj.ObjType == Def.otControlObj) {
		((TControlObjData)(obj.objData.ObjData)).NoticeHide();
	  }

	  if (obj.AnimDef_RunAnimF && obj.AnimDef_DispAnimF) {
		StopAnim(obj);
	  }
	}

	/**
	 * Marks obj shown and requests a redraw, resets it to page 0 if that is set, starts
	 * type-specific behaviour and the display animation, then shows children on the current page
	 * that are not yet shown.
	 */
	void noticeShowObj(TObj obj) {
	  obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);

	  obj.AnimDef_AnimRunMode |= 0x10;
	  if (obj.AnimDef_AutoZeroPageF && obj.FPageNo != 0) {
		obj.setPageNo(0.0);
	  }
	  if (obj.ObjType == Def.otSoundObj || obj.ObjType == Def.otMidiObj) {
		obj.objData.NoticeShow();
	  } else if (obj.ObjType == Def.otExeObj) {
		if (obj.FPageNo >= 1 || obj.PageStrList.length == 1) {
		  SetExexReq(obj);
		}
	  } else if (obj.ObjType == Def.otControlObj) {
		((TControlObjData)(obj.objData.ObjData)).NoticeShow();
	  }
	  if (obj.AnimDef_DispAnimF) RunAnim(obj, obj.AnimDef_LoopCount);

	  TChildDataList ChildDataList = obj.PageChildDataList[obj.NowPageNo];
	  if (ChildDataList != null) {
		for (int i = 0; i < ChildDataList.Count; i++) {
		  TObj ChildObj = ChildDataList.Items[i].Obj;
		  if ((ChildObj.AnimDef_AnimRunMode & 0x10) == 0) {
			noticeShowObj(ChildObj);
		  }
		}
	  }
	}

	/**
	 * Start-time show, in two phases. With TimerF false it does what noticeShowObj does except
	 * start sounds. With TimerF true it only starts sounds, visiting every child on the current
	 * page, since phase one already marked them shown.
	 */
	void noticeShowObjForStart(TObj obj, boolean TimerF)
	{
	  if (TimerF) {
		if (obj.ObjType == Def.otSoundObj || obj.ObjType == Def.otMidiObj) {
		  obj.objData.NoticeShow();
		}

		TChildDataList ChildDataList = obj.PageChildDataList[obj.NowPageNo];
		if (ChildDataList != null) {
		  for (int i = 0; i < ChildDataList.Count; i++) {
			TObj ChildObj = ChildDataList.Items[i].Obj;
			noticeShowObjForStart(ChildObj, TimerF);
		  }
		}
	  } else {
		obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);

		obj.AnimDef_AnimRunMode |= 0x10;
		if (obj.AnimDef_AutoZeroPageF && obj.FPageNo != 0) {
		  obj.setPageNo(0.0);
		}
		if (obj.ObjType == Def.otExeObj) {
		  if (obj.FPageNo >= 1 || obj.PageStrList.length == 1) {
			SetExexReq(obj);
		  }
		} else if (obj.ObjType == Def.otControlObj) {
		  ((TControlObjData)(obj.objData.ObjData)).NoticeShow();
		}
		if (obj.AnimDef_DispAnimF) RunAnim(obj, obj.AnimDef_LoopCount);

		TChildDataList ChildDataList = obj.PageChildDataList[obj.NowPageNo];
		if (ChildDataList != null) {
		  for (int i = 0; i < ChildDataList.Count; i++) {
			TObj ChildObj = ChildDataList.Items[i].Obj;
			if ((ChildObj.AnimDef_AnimRunMode & 0x10) == 0) {
				noticeShowObjForStart(ChildObj, TimerF);
			}
		  }
		}
	  }
	}

	/**
	 * Bit 0x40 records that the pointer is over obj. Enter advances a page and leave steps back; a
	 * repeated call with the same state is ignored, so each enter pairs with one leave.
	 */
	void NoticeMouseOver(TObj obj, boolean OverF)
	{
	  if (((obj.AnimDef_AnimRunMode & 0x40) != 0) == OverF) return;
	  if (OverF) {
		obj.AnimDef_AnimRunMode |= 0x40;
		SetNextPage(obj, 1);
	  } else {
		obj.AnimDef_AnimRunMode &= ~0x40;
		SetNextPage(obj, -1);
	  }
	}

	/**
	 * Queues at most one request at a time; a blank command line is ignored. The repaint is asked
	 * for within 200 ms.
	 */
	void SetExexReq(TObj obj) {
	  if (applet.ExecReqF) {
		return;
	  }
	  String commandLine = obj.GetValStr("_CommandLine$");
	  if (commandLine.trim().length() != 0) {
		applet.ExecStr = commandLine;
		applet.ExecReqF = true;
		applet.repaint(200);
	  }
	}

	/**
	 * Steps every object in AnimRunList by one 10 ms tick. The list can shrink during the loop, so
	 * the index moves on only when the current object stays.
	 */
	void simAnim()
	{
	  int i = 0;
	  while (i < AnimRunList.Count)
	  {
	    TObj obj = (TObj)(AnimRunList.Items[i]);
	    if (obj.AnimDef_GotoAnimMode != 0)
	    {
	      // SimGotoAnim returns false when it removed the object from the list
	      if (SimGotoAnim(obj)) i++;
	      continue;
	    }
	    // A start delay is counted down in 10 ms steps. A remainder under 10 is carried as
	    // timeResti and taken off this tick's movement; a delay of 25 gives two idle ticks and
	    // then a tick that moves for 5 ms.
	    if (obj.AnimDef_AutoRunWaitTime >= 10)
	    {
	      obj.AnimDef_AutoRunWaitTime -= 10;
	      i++;
	      continue;
	    }
	    int timeResti = 0;
	    if (obj.AnimDef_AutoRunWaitTime > 0)
	    {
	      timeResti = obj.AnimDef_AutoRunWaitTime;
	      obj.AnimDef_AutoRunWaitTime = 0;
	    }
	    boolean StopF = false;
	    double OldPageNo = obj.AnimDef_dPageNo;
	    // A page number past the last page restarts from page 0.
	    if (OldPageNo >= obj.PageStrList.length) OldPageNo = 0;
	    int PageIdx = (int)Math.floor(OldPageNo);
	    int PageTime;
	    // No per-page times and a zero time: moves to the next page at once and stops. StopAnim
	    // removes obj, so the same index is visited next.
	    if (obj.AnimTimeList == null)
	    {
	      PageTime = obj.AnimDef_AnimTime;
	      if (PageTime == 0)
	      {
	        obj.setPageNo(obj.GetNextPageNo(PageIdx));
	        StopAnim(obj);
	        continue;
	      }
	    }
	    else
	    {
	      PageTime = obj.AnimTimeList[PageIdx];
	    }
	    if (PageTime < 0) PageTime = 0;
	    double NewPageNo;
	    // Movement is 1/PageTime pages per ms; PageTime 100 with no carry moves 0.1 page per tick.
	    if (PageTime != 0)
	    {
	      if (obj.AnimDef_CurDir >= 0)
	        NewPageNo = OldPageNo + (double)(10 - timeResti) / PageTime;
	      else
	        NewPageNo = OldPageNo - (double)(10 - timeResti) / PageTime;
	    }
	    else
	    {
	      // A zero page time steps a whole page, which forces the crossing logic below.
	      NewPageNo = OldPageNo + 1.0;
	    }
	    // Crossing a page edge: starts over from the old position and spends the time left after
	    // reaching the edge on the pages that follow.
	    if ((int)Math.floor(NewPageNo) != PageIdx)
	    {
	      NewPageNo = OldPageNo;
	      // Milliseconds left after finishing the current page, rounded by the added 0.5; PageTime
	      // 100 at 2.95 going forward gives (int)(10.5 - 5) = 5.
	      int workTimeResti = obj.AnimDef_CurDir >= 0 ?
	        (int)(10.5 - PageTime * (1 + PageIdx - NewPageNo)) :
	        (int)(10.5 - PageTime * (NewPageNo - PageIdx));
	      int timeResti2 = workTimeResti - timeResti;
	      // At most 100 pages are crossed per tick.
	      for (int k = 0; k < 100; k++)
	      {
	        if (obj.AnimDef_CurDir >= 0)
	        {
	          PageIdx++;
	          // RevAnimDir 2 turns back on reaching the last page index, stepping back one.
	          if (obj.AnimDef_RevAnimDir == 2 && PageIdx >= obj.PageStrList.length - 1)
	          {
	            obj.AnimDef_CurDir = -1;
	            PageIdx--;
	          }
	          else if (PageIdx >= obj.PageStrList.length)
	          {
	            // A RestLoopCount of 0 never reaches the inner branch, so it loops without end.
	            // When the count runs out, a looping object reloads the count and waits
	            // GetAnimWaitTime minus the time already spent; otherwise the animation stops.
	            if (obj.AnimDef_RestLoopCount != 0 && --obj.AnimDef_RestLoopCount == 0)
	            {
	              NewPageNo = 0;
	              if (obj.AnimDef_RevAnimDir == 3)
	                NewPageNo = obj.PageStrList.length;
	              if (obj.AnimDef_LoopAnimF)
	              {
	                obj.AnimDef_RestLoopCount = (short)obj.AnimDef_LoopCount;
	                int WaitTime = obj.GetAnimWaitTime();
	                if (WaitTime >= timeResti2)
	                {
	                  obj.AnimDef_AutoRunWaitTime = WaitTime - timeResti2;
	                }
	                break;
	              }
	              StopF = true;
	              break;
	            }
	            // More loops remain: wraps to page 0.
	            PageIdx = 0;
	          }
	        }
	        else if (--PageIdx < 0)
	        {
	          PageIdx = 0;
	          obj.AnimDef_CurDir = 1;
	          if (obj.AnimDef_RestLoopCount != 0 && --obj.AnimDef_RestLoopCount == 0)
	          {
	            NewPageNo = 0;
	            if (obj.AnimDef_LoopAnimF)
	            {
	              obj.AnimDef_RestLoopCount = (short)obj.AnimDef_LoopCount;
	              int WaitTime = obj.GetAnimWaitTime();
	              if (WaitTime >= timeResti2)
	              {
	                obj.AnimDef_AutoRunWaitTime = WaitTime - timeResti2;
	              }
	              break;
	            }
	            StopF = true;
	            break;
	          }
	        }
	        int PageTime2;
	        if (obj.AnimTimeList == null)
	        {
	          PageTime2 = obj.AnimDef_AnimTime;
	        }
	        else
	        {
	          PageTime2 = obj.AnimTimeList[PageIdx];
	        }
	        // A negative page time marks a stop point: the animation halts on that page.
	        if (PageTime2 < 0)
	        {
	          NewPageNo = PageIdx;
	          StopF = true;
	          break;
	        }
	        // Takes each page's time; once the total goes to zero or below, the position lands
	        // inside that page. Forward with time 100 and leftover 5 gives timeResti2 = -95, so
	        // the page is 3 + 5/100 = 3.05. An exact 0 moves on to the start of the next page.
	        if (PageTime2 != 0)
	        {
	          timeResti2 -= PageTime2;
	          if (timeResti2 <= 0)
	          {
	            if (obj.AnimDef_CurDir < 0)
	            {
	              // Backward: -95 of 100 gives PageIdx + 0.95.
	              NewPageNo = PageIdx + (double)(-timeResti2) / PageTime2;
	              break;
	            }
	            if (timeResti2 != 0)
	            {
	              NewPageNo = PageIdx + (double)(PageTime2 + timeResti2) / PageTime2;
	              break;
	            }
	          }
	        }
	        else
	        {
	          NewPageNo = PageIdx;
	        }
	      }
	    }
	    // dPageNo keeps the raw fraction. The shown page is rounded to 10 decimals, so drift such
	    // as 2.9999999999 shows as 3.
	    obj.AnimDef_dPageNo = NewPageNo;
	    double NewPageNo2 = Math.floor(NewPageNo * 10000000000.0 + 0.5) / 10000000000.0;
	    if (obj.AnimDef_IntPageF) NewPageNo2 = Math.floor(NewPageNo2);
	    // RevAnimDir 1 wraps a page number at the end to 0; RevAnimDir 3 holds at the last page.
	    if (obj.AnimDef_RevAnimDir == 1)
	    {
	      if (NewPageNo2 >= obj.PageStrList.length) NewPageNo2 = 0;
	    }
	    else if (obj.AnimDef_RevAnimDir == 3)
	    {
	      if (NewPageNo2 > obj.PageStrList.length - 1) NewPageNo2 = obj.PageStrList.length - 1;
	    }
	    // FixPageNoF is set before changePageNo, and changes are reported only when the value
	    // differs.
	    if (obj.FPageNo != NewPageNo2)
	    {
	      obj.FixPageNoF = true;
	      obj.FPageNo = NewPageNo2;
	      obj.changePageNo(1);
	    }
	    // StopAnim removes obj here (goto objects were handled earlier), so the decrement keeps
	    // the index on the next object.
	    if (StopF)
	    {
	      StopAnim(obj);
	      i--;
	    }
	    i++;
	  }
	}

	/**
	 * Moves obj toward AnimDef_GotoPage by 10 ms per tick, with no start delay and no loops.
	 * Returns false only when the goto ended and obj was removed because no normal animation needs
	 * it.
	 */
	boolean SimGotoAnim(TObj obj)
	{
	  boolean EndF = false;
	  int dir = 1;
	  double OldPageNo, NowPageNo;

	  OldPageNo = obj.AnimDef_dPageNo;
	  if (OldPageNo >= obj.PageStrList.length) OldPageNo = 0;
	  // The direction comes from the current page and the target; the target is reached from
	  // whichever side obj is on.
	  if (OldPageNo > obj.AnimDef_GotoPage) dir = -1;
	  int PageIdx = (int)Math.floor(OldPageNo);
	  int PageTime;
	  if (obj.AnimTimeList == null) PageTime = obj.AnimDef_AnimTime;
	  else PageTime = obj.AnimTimeList[PageIdx];
	  if (PageTime < 0) PageTime = 0;
	  if (PageTime != 0) {
		if (dir >= 0) {
		  NowPageNo = OldPageNo + 10.0 / PageTime;
		}
		else {
		  NowPageNo = OldPageNo - 10.0 / PageTime;
		}
	  }
	  else {
		NowPageNo = OldPageNo + 1.0;
	  }
	  if ((int)NowPageNo != PageIdx) {
		NowPageNo = OldPageNo;
		// Same time-left formula as in simAnim, with no start-delay carry.
		int timeResti2 = dir >= 0? (int)(10.5 - PageTime * (1 + PageIdx - NowPageNo)) :
		  (int)(10.5 - PageTime * (NowPageNo - PageIdx));
		for (int k = 0; k < 100; k++) {
		  if (dir >= 0) {
			// Past the last page: a target at or beyond the page count wraps to 0; otherwise the
			// position stops just short of the end.
			if (++PageIdx >= obj.PageStrList.length) {
				NowPageNo = obj.PageStrList.length;
				if (obj.AnimDef_GotoPage >= obj.PageStrList.length) NowPageNo = 0;
				else NowPageNo = obj.PageStrList.length - 1e-10;
				EndF = true;
				break;
			}
		  }
		  else {
			if (--PageIdx < 0) {
				NowPageNo = 0;
				EndF = true;
				break;
			}
		  }
		  int PageTime2;
		  if (obj.AnimTimeList == null) PageTime2 = obj.AnimDef_AnimTime;
		  else PageTime2 = obj.AnimTimeList[PageIdx];
		  // Pages with zero or negative time cost nothing here.
		  if (PageTime2 > 0) {
			timeResti2 -= PageTime2;
			if (timeResti2 <= 0) {
			  if (dir < 0) {
				NowPageNo = PageIdx + (double)(-timeResti2) / PageTime2;
				break;
			  }
			  if (timeResti2 != 0) {
				NowPageNo = PageIdx + (double)(PageTime2 + timeResti2) / PageTime2;
				break;
			  }
			}
		  }
		  else NowPageNo = PageIdx;
		}
	  }
	  // Clamps to the target and ends. Mode 2, set by SetNextPage going backward, truncates the
	  // end to a whole page.
	  if (dir >= 0) {
		if (NowPageNo >= obj.AnimDef_GotoPage) {
		  NowPageNo = obj.AnimDef_GotoPage;
		  EndF = true;
		}
	  } else {
		if (NowPageNo <= obj.AnimDef_GotoPage) {
		  NowPageNo = obj.AnimDef_GotoPage;
		  if (obj.AnimDef_GotoAnimMode == 2) {
			NowPageNo = (int)NowPageNo;
		  }
		  EndF = true;
		}
	  }
	  double PageNoD = NowPageNo;
	  if (obj.AnimDef_IntPageF) {
		PageNoD = Math.floor(NowPageNo);
	  }
	  if (obj.FPageNo != PageNoD) {
		obj.setPageNo(PageNoD);
	  }
	  obj.AnimDef_dPageNo = NowPageNo;
	  // Ends the goto; obj stays listed if a normal animation is still running.
	  if (EndF) {
		obj.AnimDef_GotoAnimMode = 0;
		obj.AnimDef_GotoPage = -1;
		if (!obj.AnimDef_RunAnimF) {
		  AnimRunList.remove(obj);
		  return false;
		}
	  }
	  return true;
	}

	/**
	 * Records a left press, runs ObjAtMouse's mouse-down programs, then sets up the capture that
	 * SimMouseDrag and SimMouseUp use.
	 */
	void SimMouseDown(int PixX, int PixY, TObj HitObj, TObj targetObj,
	  int selectedRectHandle, long EventTime, double ViewZoomW, double ViewZoomH)
	{
	 DragMovedF = false;
	 DragX = PixX;
	 DragY = PixY;
	 MouseX = PixX;
	 MouseY = PixY;
	 MouseXYFromObj = targetObj;
	 MouseViewZoomW = ViewZoomW;
	 MouseViewZoomH = ViewZoomH;
	 if (MouseDownBits == 0) {
		MouseDownTime = EventTime;
	 }
	 MouseDownBits |= 1;

	 if (ObjAtMouse != null) {
		MouseDownLEvent = 1;
		int EventKindIndex = Def.svtMouseDownL;
		if (ObjAtMouse.SysValProgList != null) {
		  for (int i = 0; i < ObjAtMouse.SysValProgList.length; i += 3) {
			if (ObjAtMouse.SysValProgList[i] != EventKindIndex) {
			  continue;
			}
			TObj progObj = applet.ObjTbl[ObjAtMouse.SysValProgList[i + 1]];
			int ProgHandle = ObjAtMouse.SysValProgList[i + 2];
			if (ProgHandle != -1) {
			  applet.Execute(progObj, ProgHandle);
			}
		  }
		}
		if (ObjAtMouse.CommValData != null) {
		  ObjAtMouse.CommValData.UpDateVal(EventKindIndex);
		}
	 }

	 if (ObjAtMouse == null)
	 {
	   return;
	 }
	 TObj CapObj = ObjAtMouse;
	 ObjCapMouse = CapObj;
	 CapRectPosType = selectedRectHandle;
	 DragRotateModeF = false;

	 // A table gets the press in its own coordinates; if it takes it, no drag or click is set up.
	 if (CapObj != null && CapObj.ObjType == Def.otTableObj) {
		double xy[] = new double[2];
		CapObj.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, DragConf);
		xy[0] = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2];
		xy[1] = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5];
		if (((TTableObjData)(ObjAtMouse.objData.ObjData)).MouseDown(xy[0], xy[1], true)) {
		  return;
		}
	 }

	 // The drag type is the low four bits of the second action field; the object being edited
	 // itself never drags.
	 MouseDragType = ObjAtMouse.AnimDef_MouseActionType2 & 0xf;
	 if (ObjAtMouse == targetObj) MouseDragType = 0;
	 int MouseAnimType_click = MouseAnimType & 0xf;
	 int MouseAnimType_parent = MouseAnimType / 16 & 0xf;

	 // Stores the three transforms and the position, scale and angle at the press; each drag event
	 // works from these, not from the last event.
	 if (MouseDragType != 0) {
		if (CapObj == targetObj) {
		  ObjCapMouse = null;
		} else {
		  ObjCapMouse = CapObj;
		  if (FloatMoveObj != null)  FloatMoveObj.SkipUpDateLink = -1;
		  DragEditObj = targetObj;
		  CapObj.parent.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, DragConf);
		  CapObj.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, DragConf2);
		  CapObj.GetDrawRect(CapObj.parent, 1.0, 1.0, DragConf3);
		  DragObjX = CapObj.FPosX;
		  DragObjY = -CapObj.FPosY;
		  DragObjMagX = CapObj.FMagX;
		  DragObjMagY = CapObj.FMagY;
		  // marks the drag angle as not yet taken
		  DragAngle = 1e10;
		  DragObjAngle = -CapObj.FAngle;
		}
	 }

	 // Actions on press; SimMouseUp undoes them, so they last only while the button is held.
	 switch (MouseAnimType_click) {
	   case Def.matNextPageAtDown:
		 SetNextPage(CapObj, 1);
		 break;
	   case Def.matAnimAtDown:
		 RunAnim(CapObj, 0);
		 break;
	   default:
		 break;
	 }

	 // Parent drag-move needs a parent with pages; it keeps the parent frame and the start
	 // position for the nearest-path search.
	 if (MouseAnimType_parent == Def.matParentDragMove) {
		ObjCapMouse = CapObj;
		DragEditObj = targetObj;
		if (CapObj.parent != null && CapObj.parent.PageStrList.length != 0) {
		  if (CapObj == targetObj) {
			ObjCapMouse = null;
		  } else {
			CapObj.parent.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, DragConf);
			DragObjX = CapObj.FPosX;
			DragObjY = -CapObj.FPosY;
		  }
		} else {
		  ObjCapMouse = null;
		}
	 }

	 // Parent drag-rotate takes the first pointer angle around the object's position in the parent
	 // frame; a pointer exactly on that position gives angle 0.
	 if (MouseAnimType_parent == Def.matParentDragRot) {
		ObjCapMouse = CapObj;
		DragEditObj = targetObj;
		if (CapObj.parent != null && CapObj.parent.PageStrList.length != 0) {
		  if (CapObj == targetObj) {
			ObjCapMouse = null;
		  } else {
			DragObjX = CapObj.FPosX;
			DragObjY = -CapObj.FPosY;
			CapObj.parent.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, DragConf);
			double dx = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2] - DragObjX;
			double dy = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5] - DragObjY;
			if (dx == 0.0 && dy == 0.0) {
			  DragAngle = 0.0;
			} else {
			  DragAngle = Math.atan2(dy, dx);
			}
			DragObjAngle = -CapObj.FAngle;
		  }
		} else {
		  ObjCapMouse = null;
		}
	 }
	}

	/**
	 * Ends the press: releases the capture, runs the same down-event programs again with
	 * MouseDownLEvent at 0, then settles links, the click selection and the click actions.
	 */
	void SimMouseUp(int PixX, int PixY, TObj HitObj, boolean DraggedF, long EventTime)
	{
	 MouseX = PixX;
	 MouseY = PixY;
	 MouseDownBits &= ~1;
	 TObj CapObj = ObjCapMouse;
	 ObjCapMouse = null;
	 // Pressing another object drops the click selection.
	 if (FloatMoveObj != null && CapObj != FloatMoveObj) {
		FloatMoveObj.SkipUpDateLink = 0;
		FloatMoveObj.SetDispReqDragObj();
		FloatMoveObj = null;
	 }

	 if (ObjAtMouse != null) {
		MouseDownLEvent = 0;
		int EventKindIndex = Def.svtMouseDownL;
		if (ObjAtMouse.SysValProgList != null) {
		  for (int i = 0; i < ObjAtMouse.SysValProgList.length; i += 3) {
			if (ObjAtMouse.SysValProgList[i] != EventKindIndex) {
			  continue;
			}
			TObj progObj = applet.ObjTbl[ObjAtMouse.SysValProgList[i + 1]];
			int ProgHandle = ObjAtMouse.SysValProgList[i + 2];
			if (ProgHandle != -1) {
			  applet.Execute(progObj, ProgHandle);
			}
		  }
		}
		if (ObjAtMouse.CommValData != null) {
		  ObjAtMouse.CommValData.UpDateVal(EventKindIndex);
		}
	 }

	 // The table gets the release through the transform set at the press.
	 if (CapObj != null && CapObj.ObjType == Def.otTableObj) {
		double xy[] = new double[2];
		xy[0] = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2];
		xy[1] = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5];
		if (((TTableObjData)(ObjAtMouse.objData.ObjData)).MouseUp(xy[0], xy[1])) {
		  return;
		}
	 }

	 if (CapObj == null) {
		return;
	 }
	 int MouseAnimType_click = MouseAnimType & 0xf;
	 int actionType = ObjAtMouse.AnimDef_MouseActionType2 & 0xf;
	 // After a move or resize, connectors are updated with SkipUpDateLink at -128, locked links
	 // are followed, then connectors are updated again at 0. The click selection is held aside
	 // meanwhile, so it is handled like any other object.
	 if (actionType != 0 && actionType < 5) {
		if (FloatMoveObj != null) {
		  TObj FloatObj = FloatMoveObj;
		  FloatMoveObj = null;
		  FloatObj.SetDispReqDragObj();
		  FloatObj.SkipUpDateLink = -128;
		  FloatObj.UpDateConnector();
		  FloatObj.UpDateByLockedLink();
		  FloatObj.SkipUpDateLink = 0;
		  FloatObj.UpDateConnector();
		  FloatMoveObj = FloatObj;
		} else {
		  CapObj.SkipUpDateLink = -128;
		  CapObj.UpDateConnector();
		  CapObj.UpDateByLockedLink();
		  CapObj.SkipUpDateLink = 0;
		  CapObj.UpDateConnector();
		}
		// A press with no drag and no click action toggles the click selection: none is picked,
		// the same object is released, another replaces it.
		if (!DragMovedF && MouseAnimType == 0) {
		  if (FloatMoveObj == null) {
			FloatMoveObj = CapObj;
			FloatMoveObj.SetDispReqDragObj();
		  } else if (FloatMoveObj == ObjAtMouse) {
			FloatMoveObj.SkipUpDateLink = 0;
			FloatMoveObj.SetDispReqDragObj();
			FloatMoveObj = null;
		  } else {
			FloatMoveObj.SkipUpDateLink = 0;
			FloatMoveObj.SetDispReqDragObj();
			FloatMoveObj = CapObj;
			FloatMoveObj.SetDispReqDragObj();
		  }
		}
	 }

	 // Reverses the action taken on press.
	 switch (MouseAnimType_click) {
	   case Def.matNextPageAtDown:
		 SetNextPage(CapObj, -1);
		 break;
	   case Def.matAnimAtDown:
		 StopAnim(CapObj);
		 break;
	   default:
		 break;
	 }

	 // A click counts only when released over the captured object, with no drag and some click
	 // action.
	 if (CapObj == HitObj && !DragMovedF && MouseAnimType != 0) {
		SimMouseClick(CapObj, true, EventTime);
	 }
	}

	/**
	 * Runs obj's click action and then its parent action. The low nibble picks the click type, the
	 * next nibble the parent action.
	 */
	void SimMouseClick(TObj obj, boolean UpF, long EventTime)
	{
	 int clickType = obj.AnimDef_MouseAnimType & 0xf;
	 int parentClickType = (obj.AnimDef_MouseAnimType >> 4) & 0xf;
	 long PressTime = EventTime - MouseDownTime;
	 // Type 1 on release: a running animation is stopped and, if it sits between pages, moved to
	 // the next page. A press of over 500 ms runs as type 4; a press at 1000 and release at 1700
	 // gives 700.
	 if (UpF && clickType == 1) {
		if (obj.AnimDef_RunAnimF) {
		  StopAnim(obj);
		  if (obj.FPageNo != (int)obj.FPageNo) {
			SetNextPage(obj, 1);
		  }
		  clickType = 0;
		} else if (PressTime > 500L) {
		  // a long press runs the animation instead
		  clickType = 4;
		}
	 }

	 switch (clickType) {
	   case 1:
		 SetNextPage(obj, 1);
		 break;
	   case 3:
		 if (!obj.AnimDef_RunAnimF) {
		   RunAnim(obj, obj.AnimDef_LoopCount);
		 }
		 break;
	   case 4:
		 if (!obj.AnimDef_RunAnimF) {
		   RunAnim(obj, 0);
		   break;
		 }
		 StopAnim(obj);
		 break;
	   case 6:
		 obj.applet.ShowRunTimeWin(obj, 0);
		 break;
	   default:
		 break;
	 }

	 TObj parent = obj.parent;
	 if (parent != null) {
		switch (parentClickType) {
		  // JumpPageNo below -1 steps the parent back, -1 steps it forward, and any other value
		  // jumps straight to that page.
		  case Def.matParentJump:
			{
			  short JumpPageNo = obj.AnimDef_JumpPageNo;
			  if (JumpPageNo < -1) {
				SetNextPage(parent, -1);
				break;
			  }
			  if (JumpPageNo == -1) {
				SetNextPage(parent, 1);
				break;
			  }
			  if (JumpPageNo != parent.FPageNo) {
				parent.setPageNo(JumpPageNo);
			  }
			  break;
			}
		  case Def.matParentStart:
			RunAnim(parent, parent.AnimDef_LoopCount);
			break;
		  case Def.matParentStartStop:
			if (!parent.AnimDef_RunAnimF) {
			  RunAnim(parent, 0);
			  break;
			}
			StopAnim(parent);
			break;
		  case Def.matParentStop:
			StopAnim(parent);
			break;
		  case Def.matParentOpenWindow:
			parent.applet.ShowRunTimeWin(parent, 0);
			break;
		  case Def.matParentCloseWindow:
			parent.applet.ShowRunTimeWin(parent, -1);
			break;
		  default:
			break;
		}
	 }
	}

	/**
	 * Handles a pointer move with the button held: runs the root's pointer-position programs, then
	 * does the drag set up by SimMouseDown.
	 */
	void SimMouseDrag(int PixX, int PixY)
	{
	 int Side = 0;
	 boolean MoveF = MouseX != PixX || MouseY != PixY;
	 MouseX = PixX;
	 MouseY = PixY;

	 // Pointer programs run only when the pixel position really changed.
	 if (MoveF && rootObj.SysValProgList != null) {
		for (int i = 0; i < rootObj.SysValProgList.length; i += 3) {
		  int EventKindIndex = rootObj.SysValProgList[i];
		  if (EventKindIndex != Def.svtMouseX && EventKindIndex != Def.svtMouseY) {
			continue;
		  }
		  TObj progObj = applet.ObjTbl[rootObj.SysValProgList[i + 1]];
		  int ProgHandle = rootObj.SysValProgList[i + 2];
		  if (ProgHandle != -1) {
			applet.Execute(progObj, ProgHandle);
		  }
		}
		if (rootObj.CommValData != null) {
		  rootObj.CommValData.UpDateVal(Def.svtMouseX);
		  rootObj.CommValData.UpDateVal(Def.svtMouseY);
		}
	 }

	 double NextX = 0;
	 double StartX = 0;
	 double NextY = 0;
	 double StartY = 0;
	 if (PixX == DragX && PixY == DragY && !DragMovedF) {
		return;
	 }

	 // The 5 pixel threshold is squared: a move of (3, 4) gives 25 and is not a drag, (4, 4) gives
	 // 32 and is.
	 if ((PixX - DragX) * (PixX - DragX) + (PixY - DragY) * (PixY - DragY) > 25.0) {
		DragMovedF = true;
	 }

	 if (ObjCapMouse == null) {
		return;
	 }
	 TObj CapObj = ObjCapMouse;
	 int MouseAnimType_parent = MouseAnimType / 16 & 0xf;
	 int actionType = CapObj.AnimDef_MouseActionType2 & 0xf;

	 if (CapObj != null && CapObj.ObjType == Def.otTableObj) {
		double xy[] = new double[2];
		xy[0] = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2];
		xy[1] = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5];
		if (((TTableObjData)(ObjAtMouse.objData.ObjData)).MouseDrag(xy[0], xy[1])) {
		  return;
		}
	 }

	 // move along the path of the object's positions over the parent's pages
	 if (MouseAnimType_parent == Def.matParentDragMove) {
		double dx = PixX - DragX;
		double dy = PixY - DragY;
		double mx = DragConf[0] * dx + DragConf[1] * dy;
		double my = DragConf[3] * dx + DragConf[4] * dy;
		double ObjX = DragObjX + mx;
		double ObjY = DragObjY + my;
		double MinDiff = 1e6;
		double NewPageNo = CapObj.parent.FPageNo;
		for (int p = 0; p < CapObj.parent.PageStrList.length; p++) {
		  TChildDataList ChildDataList = CapObj.parent.PageChildDataList[p];
		  int StartIdx = -1;
		  if (ChildDataList != null) {
			for (int j = 0; j < ChildDataList.Count; j++) {
			  TChildData ChildData = ChildDataList.Items[j];
			  if (ChildData.Obj == CapObj) {
				StartX = ChildData.PosX;
				StartY = -ChildData.PosY;
				StartIdx = p;
				break;
			  }
			}
		  }
		  if (StartIdx != -1) {
			TChildDataList ChildDataListNext;
			if (p + 1 < CapObj.parent.PageStrList.length) {
			  ChildDataListNext = CapObj.parent.PageChildDataList[p + 1];
			} else {
			  ChildDataListNext = CapObj.parent.PageChildDataList[0];
			}
			int NextIdx = -1;
			if (ChildDataListNext != null) {
			  for (int j = 0; j < ChildDataListNext.Count; j++) {
				TChildData ChildData = ChildDataListNext.Items[j];
				if (ChildData.Obj == CapObj) {
				  NextX = ChildData.PosX;
				  NextY = -ChildData.PosY;
				  NextIdx = p + 1;
				  break;
				}
			  }
			}
			double Along;
			double len;
			double NowDiff;
			if (NextIdx != -1) {
			  // Pages where the object does not move are skipped.
			  if (NextY == StartY && NextX == StartX) {
				continue;
			  }
			  double rx = ObjX - StartX;
			  double ry = ObjY - StartY;
			  double rad = Math.atan2(NextY - StartY, NextX - StartX);
			  double sin = Math.sin(-rad);
			  double cos = Math.cos(-rad);
			  Along = rx * cos - ry * sin;
			  double Across = rx * sin + ry * cos;
			  len = Math.sqrt((NextY - StartY) * (NextY - StartY) + (NextX - StartX) * (NextX - StartX));
			  // Inside the segment, distance is the sideways offset: start (0,0), next (100,0),
			  // target (30,5) gives along 30 and distance 5, so page p + 0.3. Outside it, or on
			  // the last page, distance is to the start point and the fraction is 0.
			  if (!(Along < 0.0) && !(Along > len) && p + 1 != CapObj.parent.PageStrList.length) {
				NowDiff = Math.abs(Across);
			  } else {
				NowDiff = Math.sqrt((ObjY - StartY) * (ObjY - StartY) + (ObjX - StartX) * (ObjX - StartX));
				Along = 0.0;
			  }
			} else {
			  NowDiff = Math.sqrt((ObjY - StartY) * (ObjY - StartY) + (ObjX - StartX) * (ObjX - StartX));
			  Along = 0.0;
			  len = 1.0;
			}
			if (Math.abs(NowDiff) < Math.abs(MinDiff)) {
			  MinDiff = NowDiff;
			  NewPageNo = p + Math.abs(Along) / len;
			}
		  }
		}

		// A page is set only if some page had the object.
		if (MinDiff < 1e6 && CapObj.parent.FPageNo != NewPageNo) {
		  CapObj.parent.setPageNo(NewPageNo);
		}
		return;
	 }

	 // rotate around the object's position and pick the page with the nearest angle
	 if (MouseAnimType_parent == Def.matParentDragRot) {
		double dx = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2] - DragObjX;
		double dy = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5] - DragObjY;
		if (dx == 0.0 && dy == 0.0) {
		  return;
		}
		double Angle = Math.atan2(dy, dx);
		double dAngle = Angle - DragAngle;
		DragAngle = Angle;
		if (dAngle < Math.PI) dAngle += 2 * Math.PI;
		if (dAngle > Math.PI) dAngle -= 2 * Math.PI;
		DragObjAngle += dAngle;
		double ObjAngle = DragObjAngle;
		double MinDiff = 1e6;
		double NearPageNo = CapObj.parent.FPageNo;
		for (int p = 0; p < CapObj.parent.PageStrList.length; p++) {
		  TChildDataList ChildDataList = CapObj.parent.PageChildDataList[p];
		  if (ChildDataList != null) {
			for (int j = 0; j < ChildDataList.Count; j++) {
			  TChildData ChildData = ChildDataList.Items[j];
			  if (ChildData.Obj == CapObj) {
				double Diff = ObjAngle + ChildData.Angle;
				if (Math.abs(Diff) < Math.abs(MinDiff)) {
				  MinDiff = Diff;
				  NearPageNo = p;
				}
			  }
			}
		  }
		}
		// Looks for the neighbour page whose difference has the opposite sign, so the angle falls
		// between the two pages.
		double OtherDiff = 1e6;
		int PrevPage = (int)(NearPageNo - 1.0);
		if (PrevPage >= 0) {
		  TChildDataList ChildDataList = CapObj.parent.PageChildDataList[PrevPage];
		  if (ChildDataList != null) {
			for (int j = 0; j < ChildDataList.Count; j++) {
			  TChildData ChildData = ChildDataList.Items[j];
			  if (ChildData.Obj == CapObj) {
				double Diff = ObjAngle + ChildData.Angle;
				if (Diff * MinDiff < 0.0) {
				  OtherDiff = Diff;
				  Side = -1;
				}
			  }
			}
		  }
		}
		int NextPage = (int)(NearPageNo + 1.0);
		if (NextPage < CapObj.parent.PageStrList.length) {
		  TChildDataList ChildDataList = CapObj.parent.PageChildDataList[NextPage];
		  if (ChildDataList != null) {
			for (int j = 0; j < ChildDataList.Count; j++) {
			  TChildData ChildData = ChildDataList.Items[j];
			  if (ChildData.Obj == CapObj) {
				double Diff = ObjAngle + ChildData.Angle;
				if (Diff * MinDiff < 0.0 && Math.abs(Diff) < Math.abs(OtherDiff)) {
				  OtherDiff = Diff;
				  Side = 1;
				}
			  }
			}
		  }
		}
		// Interpolates: nearest page 3 with difference 0.1 and page 4 with -0.3 gives 3 + 0.1/0.4
		// = 3.25, wrapped into the page range. With no such neighbour, or a zero difference, it
		// settles on the nearest page.
		if (MinDiff != 0.0 && OtherDiff != 1e6) {
		  double NewPageNo = NearPageNo + Side * (Math.abs(MinDiff) / (Math.abs(MinDiff) + Math.abs(OtherDiff)));
		  if (NewPageNo < 0.0) {
			NewPageNo += CapObj.parent.PageStrList.length;
		  } else if (NewPageNo >= CapObj.parent.PageStrList.length) {
			NewPageNo -= CapObj.parent.PageStrList.length;
		  }
		  if (CapObj.parent.FPageNo != NewPageNo) {
			CapObj.parent.setPageNo(NewPageNo);
		  }
		  return;
		}
		if (CapObj.parent.FPageNo != NearPageNo) {
		  CapObj.parent.setPageNo(NearPageNo);
		}
		return;
	 }

	 // The body of an unselected object moves only after the 5 pixel threshold; handles and the
	 // selected object respond at once.
	 if (DragMovedF || CapRectPosType != 1 || CapObj == FloatMoveObj) {
		if (actionType == 1 || actionType == 5) {
		  double dx = PixX - DragX;
		  double dy = PixY - DragY;
		  double mx = DragConf[0] * dx + DragConf[1] * dy;
		  double my = DragConf[3] * dx + DragConf[4] * dy;
		  if (CapObj.GetMoveXYInParent(DragObjX + mx, DragObjY + my)) {
			// g_UpDateLinkCount is raised while both position changes are applied.
			applet.g_UpDateLinkCount++;
			CapObj.ChangePosX(true);
			CapObj.ChangePosY(true);
			applet.g_UpDateLinkCount--;
		  }
		} else if (actionType == 4 || actionType == 2 || actionType == 3) {
		  double MagX = CapObj.FMagX;
		  double MagY = CapObj.FMagY;
		  double dx = PixX - DragX;
		  double dy = PixY - DragY;
		  double mx = DragConf[0] * dx + DragConf[1] * dy;
		  double my = DragConf[3] * dx + DragConf[4] * dy;
		  // Press and current points in the object's local frame; half the local movement scales
		  // about the center.
		  double StartLX = DragConf2[0] * DragX + DragConf2[1] * DragY + DragConf2[2];
		  double StartLY = DragConf2[3] * DragX + DragConf2[4] * DragY + DragConf2[5];
		  double LX = DragConf2[0] * PixX + DragConf2[1] * PixY + DragConf2[2];
		  double LY = DragConf2[3] * PixX + DragConf2[4] * PixY + DragConf2[5];
		  double HalfDX = (LX - StartLX) / 2.0;
		  double HalfDY = (LY - StartLY) / 2.0;
		  if (CapRectPosType == 1) {
			if (CapObj.GetMoveXYInParent(DragObjX + mx, DragObjY + my)) {
			  applet.g_UpDateLinkCount++;
			  CapObj.ChangePosX(true);
			  CapObj.ChangePosY(true);
			  applet.g_UpDateLinkCount--;
			}
			return;
		  }
		  // The scale lock is lifted for the edit and put back on every exit. The scale is reset
		  // to its press value, so edits do not add up between events.
		  boolean SaveMagLockF = CapObj.FMagLockF;
		  CapObj.FMagLockF = false;
		  CapObj.setMagX(DragObjMagX);
		  CapObj.setMagY(DragObjMagY);
		  if (actionType == 2) {
			DragRotateModeF = true;
		  }
		  // FixX, FixY: the point of the object that stays in place
		  double FixX;
		  double FixY;
		  // Corner handles 2, 4, 5 and 7 scale both axes; 3 and 6 scale X, and 8 and 9 scale Y. In
		  // rotate mode a corner falls through to the edge case after it. Edge handles switch to
		  // rotating once the pointer moves beyond half the object's size sideways, unless the
		  // action type is 3. FixX and FixY are the opposite side.
		  switch (CapRectPosType) {
			case 2:
			  if (!DragRotateModeF) {
				double w0 = -CapObj.Width / 2.0;
				double h0 = -CapObj.Height / 2.0;
				MagX = DragObjMagX * ((w0 + HalfDX) / w0);
				MagY = DragObjMagY * ((h0 + HalfDY) / h0);
				FixX = CapObj.Width - CapObj.Width / 2.0;
				FixY = CapObj.Height - CapObj.Height / 2.0;
				break;
			  }
			case 8:
			  {
				if (Math.abs(LX) > CapObj.Width / 2.0 && actionType != 3) {
				  DragRotateModeF = true;
				}
				double h0 = -CapObj.Height / 2.0;
				MagY = DragObjMagY * (h0 + HalfDY) / h0;
				FixX = 0.0;
				FixY = CapObj.Height - CapObj.Height / 2.0;
				break;
			  }
			case 4:
			  if (!DragRotateModeF) {
				double w0 = -CapObj.Width / 2.0;
				double h0 = CapObj.Height - CapObj.Height / 2.0;
				MagX = DragObjMagX * ((w0 + HalfDX) / w0);
				MagY = DragObjMagY * ((h0 + HalfDY) / h0);
				FixX = CapObj.Width - CapObj.Width / 2.0;
				FixY = -CapObj.Height / 2.0;
				break;
			  }
			case 3:
			  {
				if (Math.abs(LY) > CapObj.Height / 2.0 && actionType != 3) {
				  DragRotateModeF = true;
				}
				double w0 = -CapObj.Width / 2.0;
				// Handle 3 sits at local x = -Width/2. With Width 100, a local move of -20 gives
				// (-50 - 10) / -50 = 1.2 times the start scale.
				MagX = DragObjMagX * (w0 + HalfDX) / w0;
				FixX = CapObj.Width - CapObj.Width / 2.0;
				FixY = 0.0;
				break;
			  }
			case 5:
			  if (!DragRotateModeF) {
				double w0 = CapObj.Width - CapObj.Width / 2.0;
				double h0 = -CapObj.Height / 2.0;
				MagX = DragObjMagX * ((w0 + HalfDX) / w0);
				MagY = DragObjMagY * ((h0 + HalfDY) / h0);
				FixX = -CapObj.Width / 2.0;
				FixY = CapObj.Height - CapObj.Height / 2.0;
				break;
			  }
			case 6:
			  {
				if (Math.abs(LY) > CapObj.Height / 2.0 && actionType != 3) {
				  DragRotateModeF = true;
				}
				double w0 = CapObj.Width - CapObj.Width / 2.0;
				MagX = DragObjMagX * (w0 + HalfDX) / w0;
				FixX = -CapObj.Width / 2.0;
				FixY = 0.0;
				break;
			  }
			case 7:
			  if (!DragRotateModeF) {
				double w0 = CapObj.Width - CapObj.Width / 2.0;
				double h0 = CapObj.Height - CapObj.Height / 2.0;
				MagX = DragObjMagX * ((w0 + HalfDX) / w0);
				MagY = DragObjMagY * ((h0 + HalfDY) / h0);
				FixX = -CapObj.Width / 2.0;
				FixY = -CapObj.Height / 2.0;
				break;
			  }
			case 9:
			  {
				if (Math.abs(LX) > CapObj.Width / 2.0 && actionType != 3) {
				  DragRotateModeF = true;
				}
				double h0 = CapObj.Height - CapObj.Height / 2.0;
				MagY = DragObjMagY * (h0 + HalfDY) / h0;
				FixX = 0.0;
				FixY = -CapObj.Height / 2.0;
				break;
			  }
			default:
			  CapObj.FMagLockF = SaveMagLockF;
			  return;
		  }

		  // The fixed point is mapped to the parent before and after scaling, and the object is
		  // shifted by the difference, so that point stays still.
		  if (!DragRotateModeF) {
			double FixX0 = FixX;
			double FixY0 = FixY;
			tmp_dx[0] = FixX;
			tmp_dy[0] = FixY;
			CapObj.ConvertPoint(CapObj.parent, tmp_dx, tmp_dy, 1);
			double BeforeX = tmp_dx[0];
			double BeforeY = tmp_dy[0];
			// Keeps the drawn size at 16 or more while keeping the sign: Width 100 with scale 0.1
			// becomes 0.16.
			if (MagX > 0.0) {
			  if (CapObj.Width * MagX < 16.0) MagX = 16.0 / CapObj.Width;
			}
			else if (-CapObj.Width * MagX < 16.0) MagX = -16.0 / CapObj.Width;
			if (MagY > 0.0) {
			  if (CapObj.Height * MagY < 16.0) MagY = 16.0 / CapObj.Height;
			}
			else if (-CapObj.Height * MagY < 16.0) MagY = -16.0 / CapObj.Height;
			CapObj.setMagX(MagX);
			CapObj.setMagY(MagY);
			tmp_dx[0] = FixX0;
			tmp_dy[0] = FixY0;
			CapObj.ConvertPoint(CapObj.parent, tmp_dx, tmp_dy, 1);
			double AfterX = tmp_dx[0];
			double AfterY = tmp_dy[0];
			if (CapObj.GetMoveXYInParent(DragObjX + (BeforeX - AfterX), DragObjY + (BeforeY - AfterY))) {
			  CapObj.ChangePosX(true);
			  CapObj.ChangePosY(true);
			}
		  } else if (actionType == 2) {
			double rx = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2] - DragObjX;
			double ry = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5] - DragObjY;
			if (rx == 0.0 && ry == 0.0) {
			  CapObj.FMagLockF = SaveMagLockF;
			  return;
			}
			double Angle = Math.atan2(ry, rx);
			if (DragAngle == 1e10) {
			  DragAngle = Angle;
			}
			double dAngle = Angle - DragAngle;
			DragAngle = Angle;
			if (dAngle < Math.PI) dAngle += 2 * Math.PI;
			if (dAngle > Math.PI) dAngle -= 2 * Math.PI;
			DragObjAngle += dAngle;
			double ObjAngle = DragObjAngle;
			CapObj.FAngle = -ObjAngle;
			CapObj.ChangeAngle(true);
		  } else {
			double ObjMouseX = DragConf[0] * PixX + DragConf[1] * PixY + DragConf[2];
			double ObjMouseY = DragConf[3] * PixX + DragConf[4] * PixY + DragConf[5];
			double FixPX = DragConf3[6] * FixX + DragConf3[7] * FixY + DragConf3[8];
			double FixPY = DragConf3[9] * FixX + DragConf3[10] * FixY + DragConf3[11];
			double OppX = DragConf3[6] * -FixX + DragConf3[7] * -FixY + DragConf3[8];
			double OppY = DragConf3[9] * -FixX + DragConf3[10] * -FixY + DragConf3[11];
			if (ObjMouseX == FixPX && ObjMouseY == FixPY) {
			  CapObj.FMagLockF = SaveMagLockF;
			  return;
			}
			if (OppX == FixPX && OppY == FixPY) {
			  CapObj.FMagLockF = SaveMagLockF;
			  return;
			}
			double Angle = Math.atan2(ObjMouseY - FixPY, ObjMouseX - FixPX);
			if (DragAngle == 1e10) {
			  DragAngle = Math.atan2(OppY - FixPY, OppX - FixPX);
			}
			double dAngle = Angle - DragAngle;
			DragAngle = Angle;
			if (dAngle < Math.PI) dAngle += 2 * Math.PI;
			if (dAngle > Math.PI) dAngle -= 2 * Math.PI;
			DragObjAngle += dAngle;
			double ObjAngle = DragObjAngle;
			if (FixX != 0.0) {
			  MagX = DragObjMagX * Math.sqrt((ObjMouseX - FixPX) * (ObjMouseX - FixPX) + (ObjMouseY - FixPY) * (ObjMouseY - FixPY))
				  / Math.sqrt((OppX - FixPX) * (OppX - FixPX) + (OppY - FixPY) * (OppY - FixPY));
			} else {
			  MagY = DragObjMagY * Math.sqrt((ObjMouseX - FixPX) * (ObjMouseX - FixPX) + (ObjMouseY - FixPY) * (ObjMouseY - FixPY))
				  / Math.sqrt((OppX - FixPX) * (OppX - FixPX) + (OppY - FixPY) * (OppY - FixPY));
			}
			if (MagX > 0.0) {
			  if (CapObj.Width * MagX < 16.0) MagX = 16.0 / CapObj.Width;
			}
			else if (-CapObj.Width * MagX < 16.0) MagX = -16.0 / CapObj.Width;
			if (MagY > 0.0) {
			  if (CapObj.Height * MagY < 16.0) MagY = 16.0 / CapObj.Height;
			}
			else if (-CapObj.Height * MagY < 16.0) MagY = -16.0 / CapObj.Height;
			CapObj.FMagX = MagX;
			CapObj.FMagY = MagY;
			CapObj.FAngle = -ObjAngle;
			if (CapObj.GetMoveXYInParent((ObjMouseX + FixPX) / 2.0, (ObjMouseY + FixPY) / 2.0)) {
			  CapObj.ChangePosX(true);
			  CapObj.ChangePosY(true);
			}
			CapObj.ChangeMagX(true);
			CapObj.ChangeMagY(true);
			CapObj.ChangeAngle(true);
		  }
		  CapObj.FMagLockF = SaveMagLockF;
		}
	 }
	}

	/**
	 * Returns the last pointer position in obj's local frame. The pixels are first divided by the
	 * zoom; if they came from another object's frame, they go to the root through that object's
	 * reverse transform and then into obj. The vertical result is negated.
	 */
	double Ex_MouseXY_d(TObj obj, boolean horizontal) {
		double geometry[] = new double[12];
		double mouseX = MouseX / MouseViewZoomW;
		double mouseY = MouseY / MouseViewZoomH;

		TObj mouseXYFromObj = MouseXYFromObj;
		if (mouseXYFromObj != obj) {
			mouseXYFromObj.GetDrawRect(obj.rootObj, geometry);
			double x = geometry[6] * mouseX + geometry[7] * mouseY + geometry[8];
			double y = geometry[9] * mouseX + geometry[10] * mouseY + geometry[11];
			obj.GetDrawRect(obj.rootObj, geometry);
			mouseX = geometry[0] * x + geometry[1] * y + geometry[2];
			mouseY = geometry[3] * x + geometry[4] * y + geometry[5];
		}

		if (horizontal) {
			return mouseX;
		} else {
			return -mouseY;
		}
	}

	/**
	 * Updates hover state and the cursor. ObjAtMouse changes only with no button held; a change
	 * runs the mouse-on programs of the old object first, then the new one.
	 */
	void SimMouseMove(int PixX, int PixY, TObj HitObj, TObj targetObj, Component component,
	  int selectedRectHandle, double ViewZoomW, double ViewZoomH)
	{
	int CursorIdx = 0;
	TObj SaveObjAtMouse = null;

	boolean MoveF = MouseX != PixX || MouseY != PixY;
	MouseX = PixX;
	MouseY = PixY;
	MouseXYFromObj = targetObj;
	MouseViewZoomW = ViewZoomW;
	MouseViewZoomH = ViewZoomH;

	int SaveObjAtMouseF = 0;
	if (ObjAtMouse != HitObj && MouseDownBits == 0) {
	  SaveObjAtMouseF = 1;
	  SaveObjAtMouse = ObjAtMouse;
	  ObjAtMouse = HitObj;
	}

	do
	{
	  CursorIdx = 0;
	  if (ObjAtMouse == null) {
		break;
	  }
	  double geometry[] = new double[12];
	  MouseDragType = ObjAtMouse.AnimDef_MouseActionType2 & 0xf;
	  MouseAnimType = ObjAtMouse.AnimDef_MouseAnimType;
	  // An object with both a drag and a click action clicks only in its central half and only
	  // when not selected; with Width 100 the click zone is |x| ≤ 25.
	  if (MouseDragType != 0 && MouseAnimType != 0) {
		ObjAtMouse.GetDrawRect(targetObj, ViewZoomW, ViewZoomH, geometry);
		double x = geometry[0] * PixX + geometry[1] * PixY + geometry[2];
		double y = geometry[3] * PixX + geometry[4] * PixY + geometry[5];
		// away from the center the object is dragged instead of clicked
		if (ObjAtMouse == FloatMoveObj
			|| Math.abs(x) > ObjAtMouse.Width / 4
			|| Math.abs(y) > ObjAtMouse.Height / 4) {
		  MouseAnimType = 0;
		}
	  }

	  // Hand for a click action, move for drag types 1 and 5, and resize cursors for types 2, 3
	  // and 4 from the handle under the pointer.
	  if (MouseAnimType != 0) {
		CursorIdx = Cursor.HAND_CURSOR;
	  } else if (MouseDragType == 1 || MouseDragType == 5) {
		CursorIdx = Cursor.MOVE_CURSOR;
	  }
	  else if (MouseDragType == 2) {
		CursorIdx = GetRectCursor(ObjAtMouse, targetObj, selectedRectHandle, 2);
	  } else if ((MouseDragType == 4) || (MouseDragType == 3)) {
		CursorIdx = GetRectCursor(ObjAtMouse, targetObj,
		  selectedRectHandle, 0);
	  }
	} while (false);

	// The table edit handle always shows a hand.
	if (ObjAtMouse != null && selectedRectHandle == Def.rptTblEdit) {
	  CursorIdx = Cursor.HAND_CURSOR;
	}

	if (SaveObjAtMouseF != 0) {
	  if (SaveObjAtMouse != null && SaveObjAtMouse.SysValProgList != null) {
		for (int i = 0; i < SaveObjAtMouse.SysValProgList.length; i += 3) {
		  if (SaveObjAtMouse.SysValProgList[i] != Def.svtMouseOn) continue;
		  TObj progObj = applet.ObjTbl[SaveObjAtMouse.SysValProgList[i + 1]];
		  int ProgHandle = SaveObjAtMouse.SysValProgList[i + 2];
		  if (ProgHandle != -1) {
			applet.Execute(progObj, ProgHandle);
		  }
		}
		if (SaveObjAtMouse.CommValData != null) {
		  SaveObjAtMouse.CommValData.UpDateVal(Def.svtMouseOn);
		}
	  }
	  if (ObjAtMouse != null && ObjAtMouse.SysValProgList != null) {
		for (int i = 0; i < ObjAtMouse.SysValProgList.length; i += 3) {
		  if (ObjAtMouse.SysValProgList[i] != Def.svtMouseOn) continue;
		  TObj progObj = applet.ObjTbl[ObjAtMouse.SysValProgList[i + 1]];
		  int ProgHandle = ObjAtMouse.SysValProgList[i + 2];
		  if (ProgHandle != -1) {
			applet.Execute(progObj, ProgHandle);
		  }
		}
		if (ObjAtMouse.CommValData != null) {
		  ObjAtMouse.CommValData.UpDateVal(Def.svtMouseOn);
		}
	  }
	}

	if (MoveF && rootObj.SysValProgList != null) {
	  for (int i = 0; i < rootObj.SysValProgList.length; i += 3) {
		int EventKindIndex = rootObj.SysValProgList[i];
		if (EventKindIndex != Def.svtMouseX && EventKindIndex != Def.svtMouseY) {
		  continue;
		}
		TObj progObj = applet.ObjTbl[rootObj.SysValProgList[i + 1]];
		int ProgHandle = rootObj.SysValProgList[i + 2];
		if (ProgHandle != -1) {
		  applet.Execute(progObj, ProgHandle);
		}
	  }
	  if (rootObj.CommValData != null) {
		rootObj.CommValData.UpDateVal(Def.svtMouseX);
		rootObj.CommValData.UpDateVal(Def.svtMouseY);
	  }
	}

	// The cursor is replaced only when its type changes.
	if (component.getCursor().getType() != CursorIdx) {
	  component.setCursor(Cursor.getPredefinedCursor(CursorIdx));
	}
	}

	int GetRectCursor(TObj OnObj, TObj targetObj, int selectedRectHandle, int actionType)
	{
	  double xlst[] = new double[4];
	  double ylst[] = new double[4];
	  int CursorIdx = 0;

	  // Corners 0 and 1 make the top edge. Its angle is divided into 45 degree steps, and adding
	  // 8.5 keeps the value positive and rounds it. A level edge gives 8, so handle 3 maps to
	  // index 0 (east) and handle 8 to index 2 (north). A rotate-capable drag passes 2, which
	  // turns each cursor by 90 degrees.
	  OnObj.GetRect4Point(targetObj, xlst, ylst);
	  // direction of the object's top edge in 45 degree steps
	  int ClsType = (int)Math.floor(Math.atan2(-(ylst[1] - ylst[0]), xlst[1] - xlst[0]) / 0.785398 + 8.5) + actionType;

	  // A mirrored object, where the two scales differ in sign, takes corner entries without the
	  // offset of 2.
	  int FlipOfs;
	  if (OnObj != targetObj) {
		if (OnObj.FMagX * OnObj.FMagY >= 0) FlipOfs = 2;
		else FlipOfs = 0;
	  } else {
		FlipOfs = 2;
	  }
	  switch (selectedRectHandle)
	  {
	  case 1:
		CursorIdx = Cursor.MOVE_CURSOR;
		break;
	  case 2:
	  case 7:
		CursorIdx = CursorDirTbl[(ClsType + 1 + FlipOfs) % 4];
		break;
	  case 3:
	  case 6:
		CursorIdx = CursorDirTbl[ClsType % 4];
		break;
	  case 4:
	  case 5:
		CursorIdx = CursorDirTbl[(ClsType + 3 + FlipOfs) % 4];
		break;
	  case 8:
	  case 9:
		CursorIdx = CursorDirTbl[(ClsType + 2) % 4];
		break;
	  default:
		break;
	  }
	  return CursorIdx;
	}

	/**
	 * Maps the low byte of a key code to the single character used in page-name bindings. Named
	 * keys become upper-case letters, so VK_LEFT gives 'L', and letter keys become lower case, so
	 * 'A' gives 'a'.
	 */
	int ConvertKey(int key) {
	  int keyCode = key;

	  switch (key & 0x00FF) {
		case KeyEvent.VK_BACK_SPACE:
		  keyCode = 'B';
		  break;
		case KeyEvent.VK_ENTER:
		  keyCode = 'N';
		  break;
		case KeyEvent.VK_SPACE:
		  keyCode = 'S';
		  break;
		case KeyEvent.VK_END:
		  keyCode = 'E';
		  break;
		case KeyEvent.VK_HOME:
		  keyCode = 'H';
		  break;
		case KeyEvent.VK_LEFT:
		  keyCode = 'L';
		  break;
		case KeyEvent.VK_UP:
		  keyCode = 'U';
		  break;
		case KeyEvent.VK_RIGHT:
		  keyCode = 'R';
		  break;
		case KeyEvent.VK_DOWN:
		  keyCode = 'D';
		  break;
		case KeyEvent.VK_NUMPAD0:
		  keyCode = '0';
		  break;
		case KeyEvent.VK_NUMPAD1:
		  keyCode = '1';
		  break;
		case KeyEvent.VK_NUMPAD2:
		  keyCode = '2';
		  break;
		case KeyEvent.VK_NUMPAD3:
		  keyCode = '3';
		  break;
		case KeyEvent.VK_NUMPAD4:
		  keyCode = '4';
		  break;
		case KeyEvent.VK_NUMPAD5:
		  keyCode = '5';
		  break;
		case KeyEvent.VK_NUMPAD6:
		  keyCode = '6';
		  break;
		case KeyEvent.VK_NUMPAD7:
		  keyCode = '7';
		  break;
		case KeyEvent.VK_NUMPAD8:
		  keyCode = '8';
		  break;
		case KeyEvent.VK_NUMPAD9:
		  keyCode = '9';
		  break;
		case KeyEvent.VK_MULTIPLY:
		  keyCode = '*';
		  break;
		case KeyEvent.VK_ADD:
		  keyCode = '+';
		  break;
		case KeyEvent.VK_SUBTRACT:
		  keyCode = '-';
		  break;
		case KeyEvent.VK_DECIMAL:
		  keyCode = '.';
		  break;
		case KeyEvent.VK_DIVIDE:
		  keyCode = '/';
		  break;
		case KeyEvent.VK_DELETE:
		  keyCode = 'T';
		  break;
		case KeyEvent.VK_INSERT:
		  keyCode = 'I';
		  break;
		default:
		  // letter keys become lower case
		  if (keyCode >= 'A' && keyCode <= 'Z') {
			keyCode = keyCode - 'A' + 'a';
		  }
		  break;
	  }
	  return keyCode;
	}

	/**
	 * Offers a key press to upObj and then to its children on the current page. keyChar 0 marks
	 * the top-level call; children get the converted character, which skips the repeat guard and
	 * the table check.
	 */
	void KeyDown(TObj upObj, int keyCode, int keyChar) {
		int PageCount = upObj.PageStrList.length;
		boolean TopLevelF = (keyChar == 0);

		if (keyChar == 0) {
			if (KeyDownF[keyCode & 0x00FF]) return;
			KeyDownF[keyCode & 0x00FF] = true;
			UsedKeyEventF = false;
			UseKeyForTableObjF = false;
			// A table under the pointer gets the key first, in its own coordinates; if it takes
			// the key, nothing else sees it.
			if (ObjAtMouse != null && ObjAtMouse.ObjType == Def.otTableObj) {
				double geometry[] = new double[12];
				double xy[] = new double[2];
				ObjAtMouse.GetDrawRect(MouseXYFromObj, MouseViewZoomW, MouseViewZoomH, geometry);
				xy[0] = geometry[0] * MouseX + geometry[1] * MouseY + geometry[2];
				xy[1] = geometry[3] * MouseX + geometry[4] * MouseY + geometry[5];
				if (((TTableObjData)(ObjAtMouse.objData.ObjData)).KeyDown(xy[0], xy[1], keyCode)) {
					UsedKeyEventF = true;
					UseKeyForTableObjF = true;
					return;
				}
			}
		}

		KeyEventObj = upObj;
		KeyDownEvent = keyCode;
		// Programs run twice, first with KeyDownEvent holding the key, then with it at 0, so they
		// see a one-pass pulse.
		for (int j = 0; j < 2; j++) {
			if (upObj.SysValProgList != null) {
				for (int i = 0; i < upObj.SysValProgList.length; i += 3) {
					if (upObj.SysValProgList[i] != Def.svtKeyDown) continue;
					TObj progObj = applet.ObjTbl[upObj.SysValProgList[i + 1]];
					int ProgHandle = upObj.SysValProgList[i + 2];
					if (ProgHandle != -1) applet.Execute(progObj, ProgHandle);
				}
			}
			if (upObj.CommValData != null) {
				upObj.CommValData.UpDateVal(Def.svtKeyDown);
			}
			KeyDownEvent = 0;
		}

		if (keyChar == 0) keyChar = ConvertKey(keyCode);

		// a page name of a key character followed by a function code binds the key to that page
		for (int i = 0; i < PageCount; i++) {
			String PageStr = upObj.PageStrList[i];
			if (PageStr.length() < 2) continue;
			if (PageStr.charAt(0) != keyChar) continue;
			// Only the first page whose name starts with the key is used. In "L-" the left arrow
			// steps back a page; '>' jumps to that page, '!' and '+' step forward, '*' runs a
			// looping animation, '$' and '%' run one pass, '&' stops, '#' toggles.
			char FuncCode = PageStr.charAt(1);
			if (FuncCode == '>') {
				UsedKeyEventF = true;
				upObj.setPageNo(i);
				break;
			}
			else if (FuncCode == '!') {
				UsedKeyEventF = true;
				SetNextPage(upObj, 1);
				break;
			}
			else if (FuncCode == '+') {
				UsedKeyEventF = true;
				SetNextPage(upObj, 1);
				break;
			}
			else if (FuncCode == '-') {
				UsedKeyEventF = true;
				SetNextPage(upObj, -1);
				break;
			}
			else if (FuncCode == '*') {
				UsedKeyEventF = true;
				RunAnim(upObj, upObj.AnimDef_LoopCount);
				break;
			}
			else if (FuncCode == '$') {
				UsedKeyEventF = true;
				RunAnim(upObj, 0);
				break;
			}
			else if (FuncCode == '&') {
				UsedKeyEventF = true;
				StopAnim(upObj);
				break;
			}
			else if (FuncCode == '#') {
				UsedKeyEventF = true;
				if (upObj.AnimDef_RunAnimF) StopAnim(upObj);
				else RunAnim(upObj, 0);
				break;
			}
			else if (FuncCode == '%') {
				UsedKeyEventF = true;
				RunAnim(upObj, 0);
				break;
			}
		}

		// Children are taken from NowPageNo as read after the binding above ran.
		TChildDataList ChildDataList = upObj.PageChildDataList[upObj.NowPageNo];
		if (ChildDataList != null) {
			for (int i = 0; i < ChildDataList.Count; i++) {
				TObj ActObj = ChildDataList.Items[i].Obj;
				KeyDown(ActObj, keyCode, keyChar);
			}
		}

		// Default page keys apply only at the top level and only if nothing in the tree used the
		// key.
		if (TopLevelF && !UsedKeyEventF && applet.UsePageUpDownKeyF) {
		  if (keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
		    SetNextPage(upObj, 1);
		  } else if (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_BACK_SPACE) {
		    SetNextPage(upObj, -1);
		  } else if (keyCode == KeyEvent.VK_HOME) {
			upObj.setPageNo(0.0);
		  }
		}
	}

	/**
	 * Mirrors KeyDown for a release. Table-taken keys end after clearing their held flag;
	 * otherwise key-up programs run in the same two-pass way and release bindings are applied
	 * through the tree.
	 */
	void KeyUp(TObj upObj, int keyCode, int keyChar)
	{
		if (keyChar == 0) {
			KeyDownF[keyCode & 0x00FF] = false;
			if (UseKeyForTableObjF) return;
		}
		int PageCount = upObj.PageStrList.length;

		if (upObj.SysValProgList != null) {
		  KeyEventObj = upObj;
		  KeyUpEvent = keyCode;
		  for (int j = 0; j < 2; j++) {
			if (upObj.SysValProgList != null) {
			  for (int i = 0; i < upObj.SysValProgList.length; i += 3) {
				if (upObj.SysValProgList[i] != Def.svtKeyUp) continue;
				TObj progObj = applet.ObjTbl[upObj.SysValProgList[i + 1]];
				int ProgHandle = upObj.SysValProgList[i + 2];
				if (ProgHandle != -1) applet.Execute(progObj, ProgHandle);
			  }
			}
			if (upObj.CommValData != null) {
			  upObj.CommValData.UpDateVal(Def.svtKeyUp);
			}
			KeyUpEvent = 0;
		  }
		  KeyEventObj = null;
		}

		if (keyChar == 0) keyChar = ConvertKey(keyCode);

		for (int i = 0; i < PageCount; i++) {
			String PageStr = upObj.PageStrList[i];
			if (PageStr.length() < 2) continue;
			if (PageStr.charAt(0) != keyChar) continue;
			char FuncCode = PageStr.charAt(1);
			// On release, '<' jumps to that page, '!' steps back again (so a '!' page lasts while
			// the key is held), and '%' stops the animation started on press.
			if (FuncCode == '<') {
				upObj.setPageNo(i);
				break;
			}
			else if (FuncCode == '!') {
				SetNextPage(upObj, -1);
				break;
			}
			else if (FuncCode == '%') {
				StopAnim(upObj);
				break;
			}
		}
		TChildDataList ChildDataList = upObj.PageChildDataList[upObj.NowPageNo];
		if (ChildDataList != null) {
			for (int i = 0; i < ChildDataList.Count; i++) {
				TObj ActObj = ChildDataList.Items[i].Obj;
				KeyUp(ActObj, keyCode, keyChar);
			}
		}
	}

	/**
	 * Typed characters go only to a table under the pointer, in its coordinates.
	 */
	void KeyPress(TObj upObj, KeyEvent e) {
		char keyChar = e.getKeyChar();
		if (ObjAtMouse != null && ObjAtMouse.ObjType == Def.otTableObj) {
			double geometry[] = new double[12];
			double xy[] = new double[2];
			ObjAtMouse.GetDrawRect(MouseXYFromObj, MouseViewZoomW, MouseViewZoomH, geometry);
			xy[0] = geometry[0] * MouseX + geometry[1] * MouseY + geometry[2];
			xy[1] = geometry[3] * MouseX + geometry[4] * MouseY + geometry[5];
			((TTableObjData)(ObjAtMouse.objData.ObjData)).KeyPress(xy[0], xy[1], keyChar);
		}
	}

	/**
	 * Releases the old selection, resetting its SkipUpDateLink and redrawing it, then redraws the
	 * new one.
	 */
	void SelectFloatMoveObj(TObj simObj) {
		if (simObj == FloatMoveObj) return;

		if (FloatMoveObj != null) {
			FloatMoveObj.SkipUpDateLink = 0;
			FloatMoveObj.SetDispReqDragObj();
			FloatMoveObj = null;
		}

		FloatMoveObj = simObj;

		if (FloatMoveObj != null) {
			FloatMoveObj.SetDispReqDragObj();
		}
	}

	/**
	 * If already running, only the remaining loop count changes, with zero or less meaning
	 * endless. Otherwise it starts with the start delay, from the current page (RevAnimDir 3 at
	 * the last page starts from 0). An object in goto mode is already listed, so it is not added
	 * again.
	 */
	void RunAnim(TObj AObj, int AnimCount)
	{
		if (AObj.AnimDef_RunAnimF)
		{
		   if (AnimCount <= 0) AObj.AnimDef_RestLoopCount = 0;
		   else AObj.AnimDef_RestLoopCount = (short)AnimCount;
		   return;
		}
		AObj.AnimDef_RunAnimF = true;
		AObj.AnimDef_AutoRunWaitTime = AObj.GetAnimWaitTime();
		AObj.AnimDef_RestLoopCount = (short)AnimCount;
		if (AObj.AnimDef_GotoAnimMode == 0)
		{
			if (AObj.AnimDef_RevAnimDir == 3 && (AObj.FPageNo >= AObj.PageStrList.length - 1))
				AObj.AnimDef_dPageNo = 0;
			else AObj.AnimDef_dPageNo = AObj.FPageNo;
			AnimRunList.add(AObj);
		}
	}

	/**
	 * While a goto is running obj stays listed; SimGotoAnim removes it when the goto ends.
	 */
	void StopAnim(TObj AObj)
	{
		if (!AObj.AnimDef_RunAnimF) return;
		AObj.AnimDef_RestLoopCount = 0;
		AObj.AnimDef_RunAnimF = false;
		if (AObj.AnimDef_GotoAnimMode == 0)
		{
			AnimRunList.remove(AObj);
		}
	}

	/**
	 * A negative target, or one equal to the current page, cancels the goto, removing obj unless a
	 * normal animation still needs it. Any other value sets the target; a goto already under way
	 * only changes its target.
	 */
	void SetGotoPage(TObj AObj, double NewPageNo)
	{
	 if (NewPageNo < 0)
	 {
		AObj.AnimDef_GotoPage = -1;
		if (AObj.AnimDef_GotoAnimMode != 0) {
		  AObj.AnimDef_GotoAnimMode = 0;
		  if (!AObj.AnimDef_RunAnimF) AnimRunList.remove(AObj);
		}
	 }
	 else if (NewPageNo == AObj.FPageNo) {
		AObj.AnimDef_GotoPage = -1;
		if (AObj.AnimDef_GotoAnimMode != 0) {
		  AObj.AnimDef_GotoAnimMode = 0;
		  if (!AObj.AnimDef_RunAnimF) AnimRunList.remove(AObj);
		}
	 }
	 else
	 {
		AObj.AnimDef_GotoPage = NewPageNo;
		if (AObj.AnimDef_GotoAnimMode == 0)
		{
		  AObj.AnimDef_GotoAnimMode = 1;
		  if (!AObj.AnimDef_RunAnimF)
		  {
		    AObj.AnimDef_dPageNo = AObj.FPageNo;
		    AnimRunList.add(AObj);
		  }
		}
	 }
	}

	/**
	 * Moves a page forward (AncNo > 0) or back. It jumps directly during a goto or a running
	 * animation; otherwise it plays the page's transition as a goto when one exists.
	 */
	void SetNextPage(TObj AObj, int AncNo)
	{
	 int PageNo;
	 int NextPageNo;

	 if (AncNo > 0)
	 {
		// Forward counts from the whole page below. The next page is capped at the page count so
		// the modulo wraps: 5 pages at 4.3 gives 5 % 5 = 0.
		PageNo = (int)(AObj.FPageNo);
		NextPageNo = PageNo + 1;
		if (NextPageNo >= AObj.PageStrList.length) NextPageNo = AObj.PageStrList.length;
		if (AObj.AnimDef_GotoAnimMode != 0)
		{
		  SetGotoPage(AObj, -1);
		  AObj.setPageNo(NextPageNo % AObj.PageStrList.length);
		}
		else if (AObj.AnimDef_RunAnimF)
		{
		  // A running animation going backward jumps one page further.
		  if (AObj.AnimDef_CurDir >= 0)
			AObj.setPageNo(NextPageNo % AObj.PageStrList.length);
		  else
			AObj.setPageNo((NextPageNo + 1) % AObj.PageStrList.length);
		}
		else
		{
		  // A start page of PageNo + 1 means no transition: jump. Otherwise it moves to the
		  // transition's start if behind it and plays a goto to NextPageNo; a target equal to the
		  // page count makes SimGotoAnim end on page 0.
		  double StartPageNo = AObj.getAnimEffectStartPageNo(PageNo);
		  if (StartPageNo == PageNo + 1)
		  {
		    SetGotoPage(AObj, -1);
		    AObj.setPageNo(NextPageNo % AObj.PageStrList.length);
		  }
		  else
		  {
		    if (AObj.FPageNo < StartPageNo)
		      AObj.setPageNo(StartPageNo);
		    SetGotoPage(AObj, NextPageNo);
		  }
		}
	 }
	 else
	 {
		// Backward counts from the whole page above, wrapping below 0 to the last page.
		PageNo = (int)Math.ceil(AObj.FPageNo);
		NextPageNo = PageNo - 1;
		if (NextPageNo < 0) NextPageNo = AObj.PageStrList.length - 1;
		if (AObj.AnimDef_GotoAnimMode != 0)
		{
		  SetGotoPage(AObj, -1);
		  AObj.setPageNo(NextPageNo % AObj.PageStrList.length);
		}
		else if (AObj.AnimDef_RunAnimF)
		{
		  // Running forward: at 2.4 with 5 pages, ceil 3 gives next 2, and the jump is to (2 + 5 -
		  // 1) % 5 = 1.
		  if (AObj.AnimDef_CurDir >= 0)
			AObj.setPageNo((NextPageNo + AObj.PageStrList.length - 1) % AObj.PageStrList.length);
		  else
			AObj.setPageNo(NextPageNo % AObj.PageStrList.length);
		}
		else
		{
		  double StartPageNo = AObj.getAnimEffectStartPageNo(NextPageNo);
		  if (StartPageNo == NextPageNo + 1)
		  {
		    SetGotoPage(AObj, -1);
		    AObj.setPageNo(NextPageNo);
		  }
		  else
		  {
		    // Going back from page 0 to the last page starts just under the page count; otherwise
		    // it starts no later than PageNo. The goto then runs in mode 2, which ends on a whole
		    // page.
		    if (NextPageNo == AObj.PageStrList.length - 1) {
		      if (PageNo == 0)
				AObj.setPageNo(AObj.PageStrList.length - 1e-10);
		      else if (AObj.FPageNo > PageNo)
				AObj.setPageNo(PageNo);
		    }
		    else if (AObj.FPageNo > PageNo)
			  AObj.setPageNo(PageNo);
		    SetGotoPage(AObj, StartPageNo);
		    if (AObj.AnimDef_GotoAnimMode != 0)
		    	AObj.AnimDef_GotoAnimMode = 2;
		  }
		}
	 }
	}

	/**
	 * Display-tied animations run while obj is marked shown and stop otherwise; all other
	 * animations follow LoopAnimF.
	 */
	void UpDateAnimState(TObj upObj) {
		if (upObj.AnimDef_DispAnimF)
		{
			if ((upObj.AnimDef_AnimRunMode & 0x10) != 0)
			{
				RunAnim(upObj, upObj.AnimDef_LoopCount);
			}
			else
			{
				StopAnim(upObj);
			}
		}
		else
		{
			if (upObj.AnimDef_LoopAnimF) RunAnim(upObj, upObj.AnimDef_LoopCount);
			else StopAnim(upObj);
		}
	}
}

/*
 * Holds the package-wide constant values as static final fields, with no methods or state. They
 * fall into three kinds: small integer codes for object, variable, data, control, mouse, pen and
 * paint kinds; bit masks that are combined with OR and tested with AND; and number-format and
 * character strings. Each field is a compile-time constant, so the compiler inlines its value into
 * every class that reads it, and changing a value means rebuilding those classes.
 */
package lanlezo;

// Small Defs --------------------------------

// 定数

public class Def {
  static final String IECheckVersion = "1.4";

  /**
   * Natural logarithms of 10 and 2. Dividing Math.log(x) by one of them gives the logarithm in
   * that base, e.g. Math.log(1000) / Log_10 = 3 up to rounding.
   */
  static final double Log_10 = 2.302585092994046;
  static final double Log_2 = 0.6931471805599453;

  /**
   * These are DecimalFormat patterns. In Str0 each '#' is an optional digit and the final '0'
   * forces one integer digit, so 0.4 formats as "0". Misc.FloatToStrCutLen appends the first len+1
   * characters of Str1, which are the point plus len optional fraction digits.
   */
  static final String DecFotmatStr0 = "###############################0";
  static final String DecFotmatStr1 = ".################################";

  /**
   * Three character groups: full-width brackets plus the long-vowel mark, full-width stops and
   * commas, and small kana.
   */
  static final String TateConvStr1 = "「」（）『』〔〕［］｛｝〈〉《》【】＜＞≪≫ー";
  static final String TateConvStr2 = "。．、，";
  static final String TateConvStr3 = "っゃゅょッャュョ";

  // 定数 --------

  static final String SYSVAL_COMMANDLINE = "_CommandLine$";
  static final String SYSVAL_COMMANDARG = "_CommandArg$";

  static final int MAX_ARRAY_SIZE = 1000*1000;

  //エラー定数
  static final int Err_FileRead  = 1;//ファイル読み出しエラー
  /**
   * PassWordDialog writes 0, not one of these codes, to the applet's ErrCode when the password
   * matches.
   */
  static final int Err_Version   = 2;//バージョンエラー
  static final int Err_PassWord  = 3;//パスワードエラー
  static final int Err_End       = 1000;//通常終了

  /**
   * Bit masks combined with OR. UPDATE_OBJ_DISP and UPDATE_DISP_S are the same bit 0x01.
   * UPDATE_DISP_R 0xB8 is 0x80|0x20|0x10|0x08. UPDATE_OBJ_S 0x79 is 0x40|0x20|0x10|0x08|0x01, so
   * it includes UPDATE_CHILD_DISP (64 = 0x40). MyPanel.paint ORs UPDATE_OBJ_DISP into its top
   * object after each draw.
   */
  static final int UPDATE_OBJ_DISP = 0x0001;  // 再描画
  static final int UPDATE_DISP_R = 0x00B8;
  static final int UPDATE_DISP_S = 0x0001;
  static final int UPDATE_OBJ_S = 0x0079;
  static final int UPDATE_CHILD_DISP = 64;//再描画

  // ObjType
  static final byte otNullObj = 0;
  /**
   * Object type codes stored as bytes; 6 and 9 are not assigned, so the codes do not form a
   * contiguous range.
   */
  static final byte otImageObj = 1;
  static final byte otPenObj = 2;
  static final byte otPaintObj = 3;
  static final byte otDrawObj = 4;
  static final byte otControlObj = 5;
  static final byte otTextObj = 7;
  static final byte otJPEGObj = 8;
  static final byte otSoundObj = 10;
  static final byte otMidiObj = 11;
  static final byte otTableObj = 12;
  static final byte otExeObj = 13;
  static final byte otWMFObj = 14;

  //VALSTYPE
  static final byte svtNone     = 0;
  /**
   * Codes 0 to 26 with 19 unassigned; svtNoOfName is one more than the highest code.
   */
  static final byte svtP        = 1;// システム変数
  static final byte svtX        = 2;
  static final byte svtY        = 3;
  static final byte svtR        = 4;
  static final byte svtA        = 5;
  static final byte svtMX       = 6;
  static final byte svtW        = 7;
  static final byte svtMY       = 8;
  static final byte svtH        = 9;
  static final byte svtT        = 10;
  static final byte svtC        = 11;
  static final byte svtLoop     = 12;
  static final byte svtMouseOn  = 13;
  static final byte svtMouseDownL  = 14;
  static final byte svtMouseDownM  = 15;
  static final byte svtMouseDownR  = 16;
  static final byte svtMouseW   = 17;
  static final byte svtKeyDown  = 18;
  static final byte svtKeyUp    = 20;
  static final byte svtMouseX   = 21;
  static final byte svtMouseY   = 22;
  static final byte svtSimStart = 23;
  static final byte svtSimTime  = 24;
  static final byte svtNowTime  = 25;
  static final byte svtNowDate  = 26;
  static final byte svtNoOfName = 27;

  //VSTACKSearchTagの定数
  static final int VALIDX_SUMBIT = 0x01000000;
  static final int VALIDX_SUMBIT_CLR = 0x00FFFFFF;

  ///   ProgCallObj用のものまとめ                  ------------------
  static final int PHEADER_PROGLOOP       = 0x10000000;
  static final int PHEADER_NEST_REQ       = 0x40000000;
  static final int PHEADER_NESTMASK       = 0x80000000;
  static final int PHEADER_LENGTHBITS     = 0x0FFFFFFF;

  ///  データタイプ                               ------------------
  static final byte vdt_Dbl = 0;//データタイプ
  static final byte vdt_Int = 1;//データタイプ
  static final byte vdt_Str = 2;//データタイプ
  static final byte vdt_val = 3;//データタイプ
  static final byte vdt_func = 4;//データタイプ
  static final byte vdt_Array = 5;//データタイプ
  static final byte vdt_Const = 6;//データタイプ
  static final byte vdt_kakko = 7;//データタイプ
  static final byte vdt_DefEnd = 8;
  static final byte vdt_None = 9;
  ///   以下ProgCallObj用定数
  static final byte pvrt_SelfRef = 1;
  static final byte pvrt_SelfSysRef = 2;
  static final byte pvrt_ChildRef = 3;
  static final byte pvrt_ParentRef = 4;
  static final byte pvrt_ParentChildRef = 5;

  // フレームProgCallObj VALFLAGS記録用
  static final int VALFLAGS_EquValF = 0x01;
  static final int VALFLAGS_SetValF = 0x02;
  static final int VALFLAGS_ObjValF = 0x08;
  static final int VALFLAGS_PROGLISTF = 0x10;  // PROGLISTFRAME
  static final int VALFLAGS_EQUDATALISTF = 0x20;
  static final int VALFLAGS_CHECKED = 0x80;

  // ----------------
  // ControlObjType
  // ----------------

  static final int   cotButton = 0;
  static final int   cotEdit = 1;
  static final int   cotText = 2;
  static final int   cotCheck = 3;
  static final int   cotRadio = 4;
  static final int   cotList = 5;
  static final int   cotCombo = 6;
  static final int   cotHScroll = 7;
  static final int   cotVScroll = 8;
  static final int   cotScrollBox = 9;

  static final int AnimRunMode_AtCursor = 64;
  // ---------------

  static final int DRAG_OFF2 = 25;
  static final int ADD_RECT_EDGE = 24;

  // MouseCheckType
  static final int   matDragNone = 0;
  /**
   * The matDrag codes and the mat codes reuse the same numbers, so they are separate code sets.
   * The page-at-cursor values are bits 16 and 32, and matNextPageAtCursor3 is both together (48).
   * The codes 0 to 7 stay below bit 4, so they do not overlap those bits.
   */
  static final int   matDragMove = 1;
  static final int   matDragMoveRot = 2;
  static final int   matDragMoveMag = 3;
  static final int   matDragMoveZoom = 4;
  static final int   matDragMove2 = 5;
  static final int   matNone = 0;
  static final int   matGoBackPage = 1;
  static final int   matNextPageAtDown = 2;
  static final int   matStartAnim = 3;
  static final int   matSwAnim = 4;
  static final int   matAnimAtDown = 5;
  static final int   matOpenWindow = 6;
  static final int   matSendMouseOn = 7;
  static final int   matNextPageAtCursor = 16;
  static final int   matNextPageAtCursor2 = 32;
  static final int   matNextPageAtCursor3 = 32+16;
  // ParentMouseCheckType
  static final int   matParentNone = 0;
  static final int   matParentJump = 1;
  static final int   matParentStart = 2;
  static final int   matParentStartStop = 3;
  static final int   matParentStop = 4;
  static final int   matParentDragMove = 5;
  static final int   matParentDragRot = 6;
  static final int   matParentOpenWindow = 7;
  static final int   matParentCloseWindow = 8;

  // ---------------

  // ---------------
  // OrgVecData
  // ---------------
  static final int rptOutRect = 0;
  static final int rptInRect = 1;
  static final int rptLeftTop = 2;
  static final int rptLeft = 3;
  static final int rptLeftBottom = 4;
  static final int rptRightTop = 5;
  static final int rptRight = 6;
  static final int rptRightBottom = 7;
  static final int rptTop = 8;
  static final int rptBottom = 9;
  static final int rptTblEdit = 10;
  // ---------------

  // ---------------
  // PenData(Pen)
  // ---------------
  static final int   pdtNone = 0;//PenDrawTypes
  static final int   pdtLine = 1;
  static final int   pdtArc = 2;

  // PenStampTypes
  static final int   pstMaru = 0;
  static final int   pstKaku = 1;
  static final int   pstMaruImage = 2;
  static final int   pstKakuImage = 3;

  // PenType
  // ---------------

  static final int   ptStdDraw = 0;
  static final int   ptColorDraw = 1;
  static final int   ptMaskDraw = 2;
  static final int   ptEraseDraw = 3;
  static final int   ptLineDraw = 4;
  static final int   ptLineErase = 5;
  static final int   ptCreateDrawObj = 6;
  static final int   ptConnectObj = 7;
  static final int   ptCapturePen = 8;

  //PaintPenTypes
  static final int   pptBeta = 0;
  static final int   pptGrad = 1;
  static final int   pptRect = 2;
  static final int   pptMaru = 3;
  static final int   pptImage = 4;
  static final int   pptImage2 = 5;
  static final int   pptImage3 = 6;
  static final int   pptImage4 = 7;

  // PaintType
  static final int   patStdDraw = 0;
  static final int   patColorDraw = 1;
  static final int   patMaskDraw = 2;
  static final int   patEraseDraw = 3;
  static final int   patCaptureDraw = 4;
  // ---------------

}

/*
 * Interprets the compiled expression programs attached to objects. A word array, TObj.ProgList, is
 * read opcode by opcode and evaluated on a typed value stack built from parallel arrays. Each
 * stack slot holds a double, an int, a string, or an unresolved variable reference whose index
 * arguments sit in the slots below it. Execute runs the dispatch loop, and the helper methods pop
 * operands, resolve references through CurObj.ProgValIdxList into applet.ValDataTbl or into object
 * properties, and push results. ProgLoopCount and LoopIdx let one program repeat once per array
 * element, and variables changed during a run are queued so their dependent programs run when it
 * ends. All interpreter state lives in fields of one instance, which Execute saves and restores so
 * that runs can nest.
 */
package lanlezo;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//=============================================================
//値データ実行用クラス
//=============================================================
public class ExecDM {

    /**
     * Capacity of each parallel stack array and of ChangedValIdxTbl. Programs must keep sp and
     * ChangedValIdxEPos below it, because indexing past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int MAX_STACK = 1024;


  /**
   * Slot tags stored in DataTypeStack, also used as TValData.ValDataType. dts_val marks a variable
   * reference: its ValIdx is in IntStack, its index-argument count is in ArgStack, and those
   * arguments occupy the slots directly below it.
   */
  static final byte dts_dbl = 0;
  static final byte dts_int = 1;
  static final byte dts_str = 2;
  static final byte dts_val = 3;

    //********* CodeType 定義 *********
  static final int ExId_Header               =   0;
  /**
   * Ends one pass of the program body. Execute then either restarts the body for the next LoopIdx
   * or finishes the run.
   */
  static final int ExId_End                  =   1;
  static final int ExId_PopStack             =   2;
  /**
   * Constant pushes. The ConstInt operand is the value itself, while the ConstDbl and ConstStr
   * operands are indexes into CurObj's constant lists.
   */
  static final int ExId_ConstInt             =   3;
  static final int ExId_ConstDbl             =   4;
  static final int ExId_ConstStr             =   5;
  /**
   * The plain reference opcodes push a reference or resolve it at once. The _Addr forms push only
   * the reference, and the _Addr_Data forms push the reference followed by its resolved value.
   */
  static final int ExId_Val                  =   6;
  static final int ExId_ValArray             =   7;
  static final int ExId_Val_Addr             =   8;
  static final int ExId_Val_Addr_Data        =   9;
  static final int ExId_ValArray_Addr        =  10;
  static final int ExId_ValArray_Addr_Data   =  11;
  static final int ExId_ValArrayDef          =  12;
  static final int ExId_ValArrayDef_Addr     =  13;

  /**
   * Flag bits in the high part of a ProgValIdxList status word. Bits 8-19 of the same word hold a
   * system property code, which is nonzero for object properties.
   */
  static final int PVS_DEFINED   = 0x10000000;
  static final int PVS_CHANGED   = 0x20000000;
  static final int PVS_ADDREF    = 0x40000000;

  /**
   * Parallel value stacks indexed by sp. For any slot, DataTypeStack says which of the other
   * arrays holds the live value; the other arrays may hold stale data at that index.
   */
  byte[] DataTypeStack = new byte[MAX_STACK];
  int[] IntStack = new int[MAX_STACK];
  double[] DblStack = new double[MAX_STACK];
  String[] StrStack = new String[MAX_STACK];
  /**
   * Meaningful only for dts_val slots: the number of index arguments stacked below the reference.
   */
  byte[] ArgStack = new byte[MAX_STACK];
  /**
   * Filled by Ex_func with the parameters whose stored value changed, so their programs can be run
   * before the function body; it allows at most 256 arguments.
   */
  TValData[] TmpValDataTbl = new TValData[256];
  /**
   * Queue of ValIdx entries written during a run, in order, up to ChangedValIdxEPos. Each entry
   * also has PVS_CHANGED set in its status word, so no variable is queued twice.
   */
  int[] ChangedValIdxTbl = new int[MAX_STACK];
  int ChangedValIdxEPos;

  /**
   * Object whose program is running. Its ProgValIdxList, ConstDblList, ConstStrList and
   * EquDataList give meaning to the operands in ProgTbl.
   */
  TObj    CurObj         = null;
  /**
   * Program words and read position. ProgTbl becoming null is the signal for Execute to restore
   * its saved state and return.
   */
  int[]   ProgTbl        = null;
  int     ProgPos        = 0;
  /**
   * Index of the next free slot, so the top value sits at sp-1.
   */
  int     sp             = 0;  //stack
  /**
   * Number of passes the body should make. It is 0 for a single straight run and is raised by
   * array reads, array writes, loops over pages or pixels and selectData.
   */
  int     ProgLoopCount  = 0;
  /**
   * Current pass, counting from 0. Array reads and writes use it to pick the element for this
   * pass.
   */
  int     LoopIdx        = 0;

	/**
	 * Host object that supplies the shared tables ValDataTbl and ObjTbl, the SimMainF state, and
	 * output through Print and PrintErr.
	 */
	public Applet1 applet = null;
	String[] TableStrList = null;

  /**
   * Gaussian generator state kept between Ex_RandG_dDD calls.
   */
  double RandG_r2;
  double RandG_s;
  int RandG_sw = 1;
  int DaysBase = 0;


  //--------------- Main Execute -----------------
	public void Execute(TObj obj, int startPos) {

		// Every field the dispatch loop changes is saved in locals and put back when ProgTbl
		// becomes null. A nested Execute call therefore returns with the outer run's program,
		// position, stack height, loop state and change-table end intact.
		int[] SavedProgTbl       = ProgTbl;
    int SavedProgPos         = ProgPos;
    int SavedSp              = sp;
    // sp is raised by one after being saved, which leaves an unused slot between the caller's
    // values and this run's values. The restore puts sp back to the saved height.
    sp++;
    TObj SavedObj            = CurObj;
    int SavedProgLoopCount   = ProgLoopCount;
    int SavedLoopIdx         = LoopIdx;
    // Change entries appended during this run start at SavedChangedValIdxEPos. ExecChengedVal
    // replays them from there, and the restore discards them.
    int SavedChangedValIdxEPos = ChangedValIdxEPos;

    CurObj          = obj;
    ProgTbl         = obj.ProgList;
    ProgPos         = startPos;
    // Each run starts as a single pass. Opcodes that touch arrays raise ProgLoopCount, and End
    // restarts the body until LoopIdx reaches that count.
    LoopIdx         = 0;
    ProgLoopCount   = 0;

    int flag = 0;
    // Wall-clock start of the run. End and opcode 44 stop a run that is still repeating more than
    // 3000 ms later.
    long StartTime = System.currentTimeMillis();
		for ( ; ; ) {
			// Handlers end the run by setting ProgTbl to null, and this check happens before the
			// next opcode fetch.
			if (ProgTbl == null) {
        ProgPos         = SavedProgPos;
        ProgTbl         = SavedProgTbl;
        CurObj          = SavedObj;
        ProgLoopCount   = SavedProgLoopCount;
        LoopIdx         = SavedLoopIdx;
        sp = SavedSp;
        ChangedValIdxEPos = SavedChangedValIdxEPos;
				return; //ExIdEnd
      }
			switch (ProgTbl[ProgPos++]) {
        case ExId_Header:
          // flag is the header word at startPos+1. A PHEADER_NESTMASK bit there means the program
          // is already running, so this is a recursive start. In that case the header gets
          // PHEADER_NEST_REQ for the outer run to notice, and this run ends at once without
          // pushing anything.
          flag = ProgTbl[ProgPos++];
          if ((flag & Def.PHEADER_NESTMASK) != 0) { //再帰呼び出し
            ProgTbl[startPos+1] |= Def.PHEADER_NEST_REQ; //再帰呼び出し通知
            ProgTbl=null;
          } else {
            // PHEADER_PROGLOOP forces ProgLoopCount to 1. Assignments use the bulk copy only when
            // ProgLoopCount is 0, so this sends them down the per-element path.
            if ((flag & Def.PHEADER_PROGLOOP) !=0) { //定義されている変数があれば、ループ
              ProgLoopCount = 1;
            }
            // Marks the program as running. The End, if and do-while exits write the saved flag
            // back into the header word, which clears the mark.
            ProgTbl[startPos+1] |= Def.PHEADER_NESTMASK;
          }
          break;

        case ExId_End:
          // Example: with ProgLoopCount 0 or 1 the run ends after the first pass. If an array read
          // raised ProgLoopCount to 4, the body from startPos+2 (just past the header) runs with
          // LoopIdx 0, 1, 2 and 3 and then finishes.
          LoopIdx++;
          if (LoopIdx < ProgLoopCount) {
            ProgPos = startPos+2;
            // The time limit is checked only when the body is about to repeat. A run that exceeds
            // it prints an error and stops without replaying its changed variables.
            if ((System.currentTimeMillis()-StartTime) > 3000) { //３秒
              applet.Print(CurObj, "実行時間タイムオーバー(３秒)エラー");
              ProgTbl[startPos+1] = flag;
              ProgTbl=null;
            }
          } else {
            // Last pass: the programs that depend on variables changed during this run execute
            // before the header word is restored.
            ExecChengedVal(SavedChangedValIdxEPos);
            ProgTbl[startPos+1] = flag;
            ProgTbl=null;
          }
          break;

        case ExId_PopStack:
          // The operand is the number of slots to drop. sp is clamped at 0 instead of going
          // negative.
          sp -= ProgTbl[ProgPos++];
          if (sp < 0) {
            sp = 0;
          }
          break;

        case ExId_ConstInt:
          DataTypeStack[sp] = dts_int;
          IntStack[sp++] = ProgTbl[ProgPos++];
          break;

        case ExId_ConstDbl:
          DataTypeStack[sp] = dts_dbl;
          // The operand indexes CurObj.ConstDblList; the double itself is not stored in the
          // program words.
          DblStack[sp++] = CurObj.ConstDblList[ProgTbl[ProgPos++]];
          break;

        case ExId_ConstStr:
          DataTypeStack[sp] = dts_str;
          // A negative operand stands for the empty string instead of an index into ConstStrList.
          if (ProgTbl[ProgPos]>=0) {
            StrStack[sp++] =  CurObj.ConstStrList[ProgTbl[ProgPos++]];
          } else  {
            StrStack[sp++] =  "";
          }
          break;

        case ExId_Val:            Ex_Val();           break;
        case ExId_ValArray:       Ex_ValArray(false); break;
        case ExId_Val_Addr:       Ex_Val_Addr();      break;
        // Ex_Val_Addr consumes the ValIdx operand. Stepping ProgPos back one lets Ex_Val read the
        // same operand, which leaves two references to the same variable on top of the stack.
        case ExId_Val_Addr_Data:  Ex_Val_Addr(); ProgPos--; Ex_Val();   break;
        case ExId_ValArray_Addr:  Ex_ValArray_Addr();          break;
        // Both operands (ValIdx and argument count) are read again after stepping back two words.
        // Ex_ValArray(true) drops the reference just pushed, resolves the index arguments, and
        // leaves the indexes, the reference and the value on the stack.
        case ExId_ValArray_Addr_Data:  Ex_ValArray_Addr(); ProgPos-=2; Ex_ValArray(true);   break;

        case ExId_ValArrayDef:    Ex_ValArrayDef();    break;
        case ExId_ValArrayDef_Addr:    Ex_ValArrayDef();    break;

        // Assignments. Opcodes 14 and 15 queue changed variables for ExecChengedVal, while 16 and
        // 17 write without queueing. The _Array forms take a target that has index arguments.
        case 14: Ex_Set(true); break; // = :0E
        case 15: Ex_Set_Array(true); break;
        case 16: Ex_Set(false); break; // = :10
        case 17: Ex_Set_Array(false); break;

        case 18: Ex_Plus(); break; // +:12
        case 19: Ex_Minus(); break; // -:13
        case 20: Ex_Not(); break; // ! :14
        case 21: Ex_BitNot(); break; // ~ :15

        case 22: Ex_Debug(); break; // @Debug :16
        case 23: Ex_Mul(); break; // * :17
        case 24: Ex_Div(); break; // / :18
        case 25: Ex_Mod(); break; // % :19

        case 26: Ex_Add(); break; // + :1A
        case 27: Ex_Sub(); break; // - :1B

        // Both operands are already evaluated on the stack, so && and || compare two doubles and
        // push an int 1 or 0 with no short-circuit.
        case 28: ConvToDbl_2(); Ex_And2_iDD(); break;// && :1C
        case 29: ConvToDbl_2(); Ex_Or2_iDD(); break;// || :1D

        // Bitwise and shift operators truncate both operands to int first, so 5.9 & 3 is computed
        // as 5 & 3.
        case 30: ConvToInt_2(); Ex_And_iII(); break; // & :1E
        case 31: ConvToInt_2(); Ex_Xor_iII(); break; // ^ :1F
        case 32: ConvToInt_2(); Ex_Or_iII(); break; // | :20
        case 33: ConvToInt_2(); Ex_ShiftL_iII(); break;// << :21
        case 34: ConvToInt_2(); Ex_ShiftR_iII(); break;// >> :22

        // ConvToDbl_Str_2 returns false only when both operands are strings, which are then
        // compared with String.compareTo. Any mix of types compares as doubles. So "10" == 10
        // gives 1, and "10" < "9" as two strings also gives 1.
        case 35: if (ConvToDbl_Str_2()) Ex_Eq_iDD(); else Ex_Eq_iSS(); break; // == :23
        case 36: if (ConvToDbl_Str_2()) Ex_Neq_iDD(); else Ex_Neq_iSS(); break; // != :24
        case 37: if (ConvToDbl_Str_2()) Ex_Gt_iDD(); else Ex_Gt_iSS(); break; // > :25
        case 38: if (ConvToDbl_Str_2()) Ex_Lt_iDD(); else Ex_Lt_iSS(); break; // < :26
        case 39: if (ConvToDbl_Str_2()) Ex_Ge_iDD(); else Ex_Ge_iSS(); break; // >= :27
        case 40: if (ConvToDbl_Str_2()) Ex_Le_iDD(); else Ex_Le_iSS(); break; // <= :28

        case 41: //コンマ演算子
          // The comma keeps its right operand. That slot is copied over the left one in all four
          // arrays and one slot is dropped; with fewer than two slots nothing changes.
          if (sp>=2) {
            DataTypeStack[sp-2] = DataTypeStack[sp-1];
            DblStack[sp-2]      = DblStack[sp-1];
            IntStack[sp-2]      = IntStack[sp-1];
            StrStack[sp-2]      = StrStack[sp-1];
            sp--;
          }
          break;
        // Pops the equation's arguments and pushes no result.
        case 42: Ex_EquationCalc(); break; // 定数式結合用
        case 43: //if
          // Ex_if returns true when a listed condition element fails for this LoopIdx. That ends
          // the current pass exactly as End does, including the change replay on the last pass,
          // but without the time check.
          if (Ex_if()) {
            LoopIdx++;
            if (LoopIdx < ProgLoopCount) {
              ProgPos = startPos+2;
            } else {
              ExecChengedVal(SavedChangedValIdxEPos);
              ProgTbl[startPos+1] = flag;
              ProgTbl=null;
            }
          }
          break;

        case 44: {
            //----------------------Ex_do_while----------------
          if ((System.currentTimeMillis()-StartTime) > 3000) { //３秒
              applet.Print(CurObj,
                        "実行時間タイムオーバー(３秒)エラー");
              ProgTbl[startPos+1] = flag;
              ProgTbl=null;
              break;
            }
          // Every pass except the last stores the loop value into the variable named by the
          // operand at element LoopIdx, then restarts the body.
          if (LoopIdx<ProgLoopCount-1) {
            Ex_set_ifVal();
            LoopIdx++;
            ProgPos = startPos+2;
            break;
          } else {
            // Last pass. The operand is read without advancing because Ex_set_ifVal below reads it
            // again; its low 16 bits are the ValIdx.
            int ValIdx = ProgTbl[ProgPos] & 0xFFFF;
            TValData vData =
                  applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
            // Changes are replayed and then removed from the table before the variable's own
            // program runs.
            ExecChengedVal(SavedChangedValIdxEPos);
            ChangedValIdxEPos = SavedChangedValIdxEPos;
            // While vData.Exec() runs, the header keeps PHEADER_NESTMASK set. A nested attempt to
            // start this program then sets PHEADER_NEST_REQ and returns instead of running.
            ProgTbl[startPos+1] = flag | Def.PHEADER_NESTMASK; //vData.Exec() 内の再帰呼び出し検出用
            Ex_set_ifVal();
            vData.Exec();
            // A recorded nested request restarts the whole program from its header with zero loop
            // state and sp back at the caller's height, so the body runs again with the new
            // values. Without such a request the run ends here.
            if ((ProgTbl[startPos+1] & Def.PHEADER_NEST_REQ) != 0) {
              ProgTbl[startPos+1] = flag; //もとに戻す
              ProgPos = startPos;
              sp = SavedSp;
              LoopIdx = 0;
              ProgLoopCount   = 0;
              ChangedValIdxEPos = SavedChangedValIdxEPos;
              break;
            }
            ProgTbl[startPos+1] = flag; //もとに戻す
            ProgTbl=null;
          }
            //--------------------- Ex_do_while--------------------
          break;
        }

        case 45: Ex_if2(); break;
        case 46: Ex_else2(); break;

        case 47: Ex_func(); break;
        case 48: Ex_selectData(); break;

        case 49: Ex_GetImage_iIDD(); break;

        case 50: Ex_Beep_n(); break;
        case 51: ConvToStr_1(); Ex_Beep_sS(); break;
        case 52: Ex_Print_sS(); break;
        case 53: Ex_SetImg_nI(); break;
        case 54: Ex_Halt_n(); break;
        case 56: Ex_SetParam_nSS(); break;
        case 57: Ex_SetParam_nSIS(); break;
        case 58: Ex_Click_n(); break;
        case 59: Ex_Run_n(); break;
        case 60: ConvToDbl_1(); Ex_Run_nD(); break;
        case 61: Ex_Stop_n(); break;
        case 62: ConvToDbl_1(); Ex_Goto_nD(); break;
        case 63: ConvToDbl_2(); Ex_Goto_nDD(); break;
        case 64: Ex_ShowWindow_n(); break;
        case 65: Ex_PrintScreen_n(); break;
        case 66: ConvToDbl_1(); Ex_SetPageTime_nD(); break;
        case 67: ConvToDbl_2(); Ex_SetPageTime_nDD(); break;

        case 68: Ex_Str_sSDD(); break;
        case 69: ConvToDbl_2(); Ex_NumStr_sDD(); break;
        case 70: Ex_StrPos_dSS(); break;

        case 71: Ex_Count_dD(); break;
        case 72: Ex_Total_dD(false); break;
        case 73: Ex_StrPos_dSSI(); break;
        case 74: ConvToDbl_1(); Ex_Abs_dD(); break;
        case 75: ConvToDbl_1(); Ex_ArcCos_dD(); break;
        case 76: ConvToDbl_1(); Ex_ArcCosh_dD(); break;
        case 77: ConvToDbl_1(); Ex_ArcSin_dD(); break;
        case 78: ConvToDbl_1(); Ex_ArcSinh_dD(); break;
        case 79: ConvToDbl_1(); Ex_ArcTan_dD(); break;
        case 80: ConvToDbl_2(); Ex_ArcTan2_dDD(); break;
        case 81: ConvToDbl_1(); Ex_ArcTanh_dD(); break;
        case 82: ConvToDbl_1(); Ex_Ceil_dD(); break;
        case 83: ConvToDbl_1(); Ex_Cos_dD(); break;
        case 84: ConvToDbl_1(); Ex_Cosh_dD(); break;
        case 85: ConvToDbl_1(); Ex_CoTan_dD(); break;
        case 86: ConvToDbl_1(); Ex_Exp_dD(); break;
        case 87: ConvToDbl_1(); Ex_Fact_dD(); break;
        case 88: ConvToDbl_1(); Ex_Floor_dD(); break;
        case 89: ConvToDbl_2(); Ex_Hypot_dDD(); break;
        case 90: ConvToDbl_1(); Ex_Log_dD(); break;
        case 91: ConvToDbl_1(); Ex_Log2_dD(); break;
        case 92: ConvToDbl_1(); Ex_Log10_dD(); break;
        case 93: ConvToDbl_2(); Ex_LogN_dDD(); break;
        case 94: ConvToDbl_2(); Ex_Power_dDD(); break;
        case 95: ConvToDbl_2(); Ex_RandG_dDD(); break;
        case 96: ConvToDbl_1(); Ex_Random_dD(); break;
        case 97: Ex_Random_dn(); break;

        case 98: ConvToDbl_1(); Ex_Sin_dD(); break;
        case 99: ConvToDbl_1(); Ex_Sinh_dD(); break;
        case 100: ConvToDbl_1(); Ex_Sqrt_dD(); break;
        case 101: ConvToDbl_1(); Ex_Tan_dD(); break;
        case 102: ConvToDbl_1(); Ex_Tanh_dD(); break;
        case 103: Ex_Str_sD(); break;
        case 104: ConvToStr_1_Dbl_1();  Ex_Str_sSD(); break;
        case 105: ConvToDbl_2();  Ex_HexStr_sDD(); break;
        case 106: ConvToDbl_1();  Ex_Char_sD(); break;
        case 107: ConvToStr_1();  Ex_Num_dS(); break;
        case 108: ConvToStr_1();  Ex_Asc_dS(); break;
        // Data sequences need a nonzero ProgLoopCount. That keeps later assignments on the
        // per-element path, where each pass stores its own sequence value.
        case 109: ConvToDbl_2(); if (ProgLoopCount==0) {
                              ProgLoopCount = 1;
                            }
                            Ex_Data_dDD(); break;
        case 110: ConvToDbl_C(3); if (ProgLoopCount==0) {
                              ProgLoopCount = 1;
                            }
                            Ex_Data_dDDD(); break;
        case 111: ConvToDbl_1();  Ex_GetDays_dD(); break;
        case 112: ConvToDbl_1();  Ex_GetDate_dD(); break;

        case 113: Ex_GetParam_nS(); break;
        case 114: Ex_GetParam_nSI(); break;

      }
    }
  }




//-----------------------------------
  void ExecChengedVal(int StartIdx) {
    // Replays changes recorded since StartIdx. Clearing the PVS_CHANGED bit first lets the
    // dependent program mark the variable again.
    for (int i=StartIdx; i<ChangedValIdxEPos;i++) {
      // Each entry is a ValIdx. The status word at ProgValIdxList[idx] and the table index at
      // idx+1 are read as a pair.
      int idx = ChangedValIdxTbl[i];
      int vs = CurObj.ProgValIdxList[idx];
      if ((vs & PVS_CHANGED)!=0) {
          CurObj.ProgValIdxList[idx] &= ~PVS_CHANGED;
          // A nonzero code in bits 8-19 makes the variable a property of the object at that ObjTbl
          // index, and the object's property program for that code is run. Otherwise the program
          // of the ValDataTbl entry is run.
          if ((vs & 0xFFF00) != 0) {
            applet.ObjTbl[CurObj.ProgValIdxList[idx+1]].ExecSysValProg(
              (vs >> 8) & 0xFFF
            );
          } else {
            applet.ValDataTbl[CurObj.ProgValIdxList[idx+1]].Exec();
          }
      }
    }
  }

  /**
   * Pushes a reference with no index arguments. Whichever consumer needs the value resolves it
   * later with Ex_ConvDataFromVal.
   */
  void Ex_Val()  { //0x6
		DataTypeStack[sp] = dts_val;
		ArgStack[sp] = 0;
		IntStack[sp++] = ProgTbl[ProgPos++];
  }

  /**
   * Pushes one property of Obj selected by SysCode. The slot is tagged dts_dbl unless a case
   * retags it, and unknown codes and svtNone push 0.0. Every case advances sp by exactly one slot,
   * which Ex_ConvDataFromVal relies on when it steps sp back.
   */
  void Ex_GetSysValData(TObj Obj, int SysCode) {
		DataTypeStack[sp] = dts_dbl;
    switch (SysCode) {
      case Def.svtNone: DblStack[sp++] = 0; break;
      case Def.svtP: DblStack[sp++] = Obj.FPageNo; break;
      case Def.svtX: DblStack[sp++] = Obj.FPosX; break;
      case Def.svtY: DblStack[sp++] = Obj.FPosY; break;
      case Def.svtR: DataTypeStack[sp] = dts_int; IntStack[sp++] = Obj.FDrawRate; break;
      case Def.svtA: DblStack[sp++] = Obj.FAngle; break;
      case Def.svtMX: DblStack[sp++] = Obj.FMagX; break;
      case Def.svtW: DblStack[sp++] = Obj.Width; break;
      case Def.svtMY: DblStack[sp++] = Obj.FMagY; break;
      case Def.svtH: DblStack[sp++] = Obj.Height; break;
      case Def.svtT: DataTypeStack[sp] = dts_str; StrStack[sp++] = Obj.FText; break;
      case Def.svtC: DataTypeStack[sp] = dts_int; IntStack[sp++] = Obj.PageStrList.length;
               break;
      case Def.svtLoop: DataTypeStack[sp] = dts_int; IntStack[sp++] = LoopIdx; break;
      case Def.svtMouseOn: DataTypeStack[sp] = dts_int; 
                // Mouse state is reported only for the object currently under the mouse; every
                // other object reads 0.
                if (Obj == applet.SimMainF.ObjAtMouse) {
                  IntStack[sp++] = 1;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtMouseDownL: DataTypeStack[sp] = dts_int;
                if (Obj == applet.SimMainF.ObjAtMouse) {
                  IntStack[sp++] = applet.SimMainF.MouseDownLEvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtMouseDownM: DataTypeStack[sp] = dts_int;
                if (Obj == applet.SimMainF.ObjAtMouse) {
                  IntStack[sp++] = applet.SimMainF.MouseDownMEvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtMouseDownR: DataTypeStack[sp] = dts_int;
                if (Obj == applet.SimMainF.ObjAtMouse) {
                  IntStack[sp++] = applet.SimMainF.MouseDownREvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtMouseW: DataTypeStack[sp] = dts_int;
                if (Obj == applet.SimMainF.ObjAtMouse) {
                  IntStack[sp++] = applet.SimMainF.MouseWEvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtKeyDown: DataTypeStack[sp] = dts_int;
                // Key events are reported only to the object in KeyEventObj; others read 0.
                if (Obj == applet.SimMainF.KeyEventObj) {
                  IntStack[sp++] = applet.SimMainF.KeyDownEvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtKeyUp: DataTypeStack[sp] = dts_int;
                if (Obj == applet.SimMainF.KeyEventObj) {
                  IntStack[sp++] = applet.SimMainF.KeyUpEvent;
                } else {
                  IntStack[sp++] = 0;
                }
                break;

      case Def.svtMouseX: DblStack[sp++] = Ex_MouseXY_d(Obj, true); break;
      case Def.svtMouseY: DblStack[sp++] = Ex_MouseXY_d(Obj, false); break;

      case Def.svtSimStart: 
              DataTypeStack[sp] = dts_int;
                if (applet.SimMainF.MainLoopF) {
                  IntStack[sp++] = 1;
                } else {
                  IntStack[sp++] = 0;
                }
                 break;
      case Def.svtSimTime: DataTypeStack[sp] = dts_int; IntStack[sp++] = applet.SimMainF.simTime; break;
      case Def.svtNowTime: DataTypeStack[sp] = dts_int; IntStack[sp++] = applet.SimMainF.NowTime; break;
      case Def.svtNowDate: DataTypeStack[sp] = dts_int; IntStack[sp++] = applet.SimMainF.NowDate; break;
      case Def.svtNoOfName:
                DataTypeStack[sp] = dts_int;
                // The number after the last underscore of the object name, parsed with Misc.atoi:
                // a name ending in _12 gives 12. Names without an underscore give 0.
                int Idx1 = Obj.objName.lastIndexOf('_');
                if (Idx1!=-1) {
                  IntStack[sp++] = Misc.atoi(Obj.objName.substring(Idx1+1));
                } else {
                  IntStack[sp++] = 0;
                }
                break;
      default: DblStack[sp++] = 0; break;
    }
  }

  /**
   * Reads the ValIdx and argument-count operands. With IsStack false it only pushes the reference;
   * with IsStack true it resolves the element now.
   */
  void Ex_ValArray(boolean IsStack) {
    double LoopRate = 0.0 ;
    double DD[] = new double[4] ;

    int ValIdx = ProgTbl[ProgPos++];
		TValData vData =
            applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
		int ArgCount = ProgTbl[ProgPos++];
    if (IsStack) {
      // Drops the reference on top. The index arguments are then popped into DD in source order,
      // so DD[0] holds the first index, and nested references among them are resolved first. DD
      // has four slots, so at most four indexes fit.
      sp--;
      byte vType = vData.ValDataType ;
      for (int i=0; i<ArgCount; i++) {
        if (DataTypeStack[--sp] == dts_val) {
          Ex_ConvDataFromVal();
        }
        switch (DataTypeStack[sp]) {
          case dts_dbl: DD[ArgCount-i-1] = DblStack[sp]; break;
          case dts_int: DD[ArgCount-i-1] = IntStack[sp]; break;
          case dts_str: DD[ArgCount-i-1] = Misc.atof(StrStack[sp]); break;
        }
      }

			int ElementCount = 1;
			int Ofs = 0;
      CurObj.applet.SetLockWait();
      // Builds the row-major offset of the indexed prefix. Each index is clamped to 0..Len-1 and
      // its fraction kept in LoopRate, and each unindexed dimension multiplies ElementCount.
      // Example: ArrayCount {3,4} with one index 1.5 gives Ofs 1, LoopRate 0.5 and ElementCount 4.
      for (int i = 0; i < vData.ArrayLevel; i++) {
        int Len = vData.ArrayCount[i];
				if (i<ArgCount) {
					double k = DD[i];
					if (k<0) {
						k=0;
					} else if (k>=(Len-1)) {
						k = Len-1;
					}
          LoopRate = k - Math.floor(k);
          Ofs = Ofs*Len + (int)Math.floor(k);
        } else {
          ElementCount *= Len;
        }
      }
      // The resolved indexes go back below the target reference, so nested references are not
      // resolved again by the assignment.
      for (int i=0; i<ArgCount; i++) {
        DataTypeStack[sp] = dts_dbl;
        DblStack[sp++] = DD[i];
      }
      DataTypeStack[sp] = dts_val;
      ArgStack[sp] = (byte)ArgCount;
      IntStack[sp++] = ValIdx;
			// A slice of more than one element makes the program repeat once per element, and
			// LoopIdx then walks through the slice.
			if ((ElementCount>1) && (ElementCount > ProgLoopCount)) {
				ProgLoopCount = ElementCount;
			}
      // Continuing the example: StartElementNo is 4, so LoopIdx 0..3 reads elements 4..7. A
      // LoopIdx beyond the slice reuses its last element.
      int StartElementNo = Ofs*ElementCount;
			int ElementIdx;
			if (LoopIdx < ElementCount) {
				ElementIdx = StartElementNo + LoopIdx;
			} else {
				ElementIdx = StartElementNo + (ElementCount-1);
			}

      DataTypeStack[sp] = vType;
      // A fractional index blends the element with the one a step further along the last indexed
      // dimension, which is ElementCount away. With LoopRate 0.5 and values 2 and 6 the result is
      // 4. Clamping to Len-1 leaves LoopRate 0 at the last position, so the neighbour read stays
      // in range.
      if (LoopRate==0) {
        switch (vType) {
          case dts_dbl: DblStack[sp++] = vData.dDatap[ElementIdx] ;break;
          case dts_int: IntStack[sp++] = vData.iDatap[ElementIdx] ;break;
          case dts_str: StrStack[sp++] = vData.sDatap[ElementIdx] ;break;
        }
      } else {
        switch (vType) {
          case dts_dbl: {
            double d1 = vData.dDatap[ElementIdx]*(1-LoopRate)+LoopRate*vData.dDatap[ElementIdx+ElementCount];
            DblStack[sp++] = d1;
            break;
          }
          case dts_int: {
            double d1 = vData.iDatap[ElementIdx]*(1-LoopRate)+LoopRate*vData.iDatap[ElementIdx+ElementCount];
            // An int blend that comes out whole stays an int; otherwise the slot is retagged as a
            // double.
            if (d1 == (int)d1) {
              IntStack[sp++] = (int)d1;
            } else {
              DataTypeStack[sp] = dts_dbl;
              DblStack[sp++] = d1;
            }
            break;
          }
          case dts_str: {
            double d1 = Misc.atof(vData.sDatap[ElementIdx])*(1-LoopRate)
                    + LoopRate*Misc.atof(vData.sDatap[ElementIdx+ElementCount]);
            // A string element is blended by its numeric value and the result is pushed as a
            // string.
            StrStack[sp++] = String.valueOf(d1);
            break;
          }
        }
      }
      CurObj.applet.ResetLockWait();
		} else {
			//Stackにいれちゃう
      DataTypeStack[sp] = dts_val;
      ArgStack[sp] = (byte)ArgCount;
      IntStack[sp++] = ValIdx;
		}
  }

  /**
   * On entry sp indexes a reference. On return sp indexes its value, stored in the lowest slot of
   * the reference group, so the reference and its index arguments collapse into one slot. Callers
   * read the result at sp and advance sp themselves.
   */
  void Ex_ConvDataFromVal() {
    double LoopRate = 0;
    double DD[] = new double[4] ;
		int ValIdx = IntStack[sp];
		int ArgCount = ArgStack[sp];

    int vs = CurObj.ProgValIdxList[ValIdx];
    // Object properties are read through Ex_GetSysValData, which pushes at sp. Stepping back one
    // leaves sp on that value, which has overwritten the reference slot.
    if ((vs & 0xFFF00) != 0) {
      Ex_GetSysValData(
        applet.ObjTbl[CurObj.ProgValIdxList[ValIdx+1]],
        (vs >> 8) & 0xFFF
      );
      sp--;
      return;
    }

		TValData vData =
              applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
    byte vType = vData.ValDataType ;

    // Index arguments can themselves be references; each one is resolved in place before being
    // read.
    for (int i=0; i<ArgCount; i++) {
      if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
      switch (DataTypeStack[sp]) {
        case dts_dbl: DD[ArgCount-i-1] = DblStack[sp]; break;
        case dts_int: DD[ArgCount-i-1] = IntStack[sp]; break;
        case dts_str: DD[ArgCount-i-1] = Misc.atof(StrStack[sp]); break;
      }
    }

    // Same indexing as Ex_ValArray. ElementIdx first becomes the row-major offset of the indexed
    // prefix and is then scaled by the slice size.
    int ElementCount = 1;
    int ElementIdx = 0;
    CurObj.applet.SetLockWait();
    for (int i = 0; i < vData.ArrayLevel; i++) {
      int Len = vData.ArrayCount[i];
      if (i<ArgCount) {
        double k = DD[i];
        if (k<0) {
          k=0;
        } else if (k>=(Len-1)) {
          k = Len-1;
        }
        LoopRate = k - Math.floor(k);
        ElementIdx = ElementIdx*Len + (int)Math.floor(k);
      } else {
        ElementCount *= Len;
      }
    }
    ElementIdx = ElementIdx * ElementCount;
    // LoopIdx selects within a multi-element slice and is capped at the slice's last element. A
    // single element ignores LoopIdx.
    if (ElementCount>1) {
      if (LoopIdx<ElementCount) {
        ElementIdx += LoopIdx;
      } else {
        ElementIdx += ElementCount-1;
      }
    }
    // Reading a multi-element slice makes the program repeat at least once per element.
    if ((ElementCount>1) && (ElementCount > ProgLoopCount)) {
			ProgLoopCount = ElementCount;
		}
    DataTypeStack[sp] = vType;
		if (ElementIdx < 0) {
			System.out.print("Err");
		}
    // Same blending rules as Ex_ValArray, except that a string result is formatted with
    // Misc.FloatToStr.
    if (LoopRate==0) {
      switch (vType) {
        case dts_dbl: DblStack[sp] = vData.dDatap[ElementIdx] ;break;
        case dts_int: IntStack[sp] = vData.iDatap[ElementIdx] ;break;
        case dts_str: StrStack[sp] = vData.sDatap[ElementIdx] ;break;
      }
    } else {
      switch (vType) {
        case dts_dbl: {
          double d1 = vData.dDatap[ElementIdx]*(1-LoopRate)+LoopRate*vData.dDatap[ElementIdx+ElementCount];
          DblStack[sp] = d1;
          break;
        }
        case dts_int: {
          double d1 = vData.iDatap[ElementIdx]*(1-LoopRate)+LoopRate*vData.iDatap[ElementIdx+ElementCount];
          if (d1 == (int)d1) {
            IntStack[sp] = (int)d1;
          } else {
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = d1;
          }
          break;
        }
        case dts_str: {
          double d1 = Misc.atof(vData.sDatap[ElementIdx])*(1-LoopRate)
                  + LoopRate*Misc.atof(vData.sDatap[ElementIdx+ElementCount]);
          StrStack[sp] = Misc.FloatToStr(d1);
          break;
        }
      }
    }
    CurObj.applet.ResetLockWait();
  }

  /**
   * Given the slot of a reference, returns the slot just below the reference and all its index
   * arguments, descending into nested references; the stack itself is not changed. Example: a
   * constant index under a one-argument reference at slot 9 gives 7.
   */
  int Ex_SkipValArgStack(int sp_) {
		byte ArgCount = ArgStack[sp_--];
		for (int i=0; i<ArgCount; i++) {
      if (DataTypeStack[sp_] == dts_val) {
        sp_ = Ex_SkipValArgStack(sp_);
      } else {
        sp_--;
      }
    }
		return sp_;
  }

  /**
   * Resolves the index arguments of the reference at sp, moving sp down past them, and describes
   * the slice they select. The flat start goes to StartPos[0] and the element count of the
   * unindexed dimensions is returned. Indexes are truncated and clamped, with no blending.
   * Example: ArrayCount {3,4} with index 2 gives start 8 and count 4; with no index, start 0 and
   * count 12.
   */
  int Ex_GetCopySrcLength(int[] StartPos) {

    int[] DD = new int[4] ;
    int ValIdx = IntStack[sp];
    byte ArgCount = ArgStack[sp];
		TValData vData =
            applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
    for (int i=0; i<ArgCount; i++) {
      if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
      switch (DataTypeStack[sp]) {
        case dts_dbl: DD[ArgCount-i-1] = (int)DblStack[sp]; break;
        case dts_int: DD[ArgCount-i-1] = IntStack[sp]; break;
        case dts_str: DD[ArgCount-i-1] = Misc.atoi(StrStack[sp]); break;
      }
    }

    // Resolving the indexes may itself raise ProgLoopCount. A looping program must go element by
    // element, so -1 tells the caller not to copy in bulk; the arguments have been consumed either
    // way.
    if (ProgLoopCount!=0) {
      return -1;
    }
    int StartPos1 = 0;
    int ElementCount = 1;
		for (int i=0; i<vData.ArrayLevel; i++) {
			int Len = vData.ArrayCount[i];
			if (i<ArgCount) {
				int k = DD[i];
				if (k<0) {
					k=0;
				} else if (k>=(Len-1)) {
          k = Len-1;
        }
        StartPos1 = StartPos1*Len + k;
      } else {
        ElementCount *= Len;
      }
    }
    StartPos[0] = StartPos1*ElementCount;
    return ElementCount;
  }

	/**
	 * Bulk-assigns CopyCount elements of vData starting at VStartPos from the source at SrcSp,
	 * converting types, and puts sp back before returning. Returns 0 when the bulk copy does not
	 * apply (the source is an object property, or a loop is active), 1 when every element already
	 * held its new value, and 2 when at least one element changed.
	 */
	int Ex_CopyDataFromVal(TValData vData, int VStartPos,
		              int CopyCount,int SrcSp) {

    int[] ESP = new int[1];

    double d1 = 0 ;
    int i1 = 0 ;
    String s1 = null;
		int r=0;

		int oldsp = sp;
		sp = SrcSp;
    byte DstVType = vData.ValDataType ;
    byte vType = DataTypeStack[sp] ;
    CurObj.applet.SetLockWait();

    int CopyCount1, RepeatCount;
    if (vType == dts_val) {
      int ValIdx = IntStack[sp];
      int vs = CurObj.ProgValIdxList[ValIdx];
      if ((vs & 0xFFF00) != 0) {
				sp = oldsp;
        CurObj.applet.ResetLockWait();
				return 0;
      }
      TValData vData2 = applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
      byte SrcVType = vData2.ValDataType ;

			int SrcCount = Ex_GetCopySrcLength(ESP);
			int VStartPos2 = ESP[0];
			if (SrcCount==-1) {
        CurObj.applet.ResetLockWait();
        sp = oldsp;
        return 0;
      }
      // A source slice shorter than the destination copies what it has and then repeats its last
      // element. Example: destination 5, source 3 copies three elements and writes the third
      // source value twice more. A longer source is cut to CopyCount.
      if (CopyCount == SrcCount) {
         CopyCount1 = CopyCount;
         RepeatCount = 0;
      } else if (CopyCount < SrcCount) {
         CopyCount1 = CopyCount;
         RepeatCount = 0;
			} else {
         CopyCount1 = SrcCount;
         RepeatCount = CopyCount - SrcCount;
      }

      // r collects a 1 for any element that differs before it is overwritten.
      if (SrcVType == DstVType) {
        switch (DstVType) {
          case dts_dbl: {
            for (int i= 0; i<CopyCount1; i++) {
              r |= (vData.dDatap[VStartPos] == vData2.dDatap[VStartPos2]) ? 0 : 1;
              vData.dDatap[VStartPos++]=vData2.dDatap[VStartPos2++];
            }
            break;
          }
          case dts_int: {
            for (int i= 0; i<CopyCount1; i++) {
              r |= (vData.iDatap[VStartPos] == vData2.iDatap[VStartPos2]) ? 0 : 1;
              vData.iDatap[VStartPos++]=vData2.iDatap[VStartPos2++];
            }
            break;
          }
          case dts_str: {
            for (int i= 0; i<CopyCount1; i++) {
              r |= vData.sDatap[VStartPos].equals(vData2.sDatap[VStartPos2]) ? 0 : 1;
              vData.sDatap[VStartPos++]=vData2.sDatap[VStartPos2++];
            }
            break;
          }
        }
      } else switch (DstVType) {
          case dts_dbl:
            switch (SrcVType) {
              case dts_int: {
                for (int i= 0; i<CopyCount1; i++) {
                  r |= (vData.dDatap[VStartPos] == vData2.iDatap[VStartPos2]) ? 0 : 1;
                  vData.dDatap[VStartPos++]=vData2.iDatap[VStartPos2++];
                }
                break;
              }
              case dts_str: {
                for (int i= 0; i<CopyCount1; i++) {
                  d1 = Misc.atof(vData2.sDatap[VStartPos2++]);
                  r |= (vData.dDatap[VStartPos] == d1) ? 0 : 1;
                  vData.dDatap[VStartPos++] = d1;
                }
                break;
              }
            }
            break;
          case dts_int:
            switch (SrcVType) {
              case dts_dbl: {
                for (int i= 0; i<CopyCount1; i++) {
                  r |= (vData.iDatap[VStartPos] == (int)vData2.dDatap[VStartPos2]) ? 0 : 1;
                  vData.iDatap[VStartPos++]=(int)vData2.dDatap[VStartPos2++];
                }
                break;
              }
              case dts_str: {
                for (int i= 0; i<CopyCount1; i++) {
                  i1 = Misc.atoi(vData2.sDatap[VStartPos2++]);
                  r |= (vData.iDatap[VStartPos] == i1) ? 0 : 1;
                  vData.iDatap[VStartPos++]=i1;
                }
                break;
              }
            }
            break;

          case dts_str:
            switch (SrcVType) {
              case dts_dbl: {
                for (int i= 0; i<CopyCount1; i++) {
                  s1 = Misc.FloatToStr(vData2.dDatap[VStartPos2++]);
                  r |= vData.sDatap[VStartPos].equals(s1) ? 0 : 1;
                  vData.sDatap[VStartPos++]=s1;
                }
                break;
              }
              case dts_int: {
                for (int i= 0; i<CopyCount1; i++) {
                  s1 = Misc.IntToStr(vData2.iDatap[VStartPos2++]);
                  r |= vData.sDatap[VStartPos].equals(s1) ? 0 : 1;
                  vData.sDatap[VStartPos++]=s1;
                }
                break;
              }
            }
            break;
        }
      // Converts the last copied source element to the destination type for the repeat fill below.
      // When the types are equal, the value set by the outer case is already in the variable the
      // fill uses.
      if (RepeatCount!=0) {
        switch (SrcVType) {
          case dts_dbl: {
            d1 = vData2.dDatap[VStartPos2-1];
            switch (DstVType) {
              case dts_int: {
                i1 = (int)d1;
                break;
              }
              case dts_str: {
                s1 = Misc.FloatToStr(d1);
                break;
              }
            }
            break;
          }
          case dts_int: {
            i1 = vData2.iDatap[VStartPos2-1];
            switch (DstVType) {
              case dts_dbl: {
                d1 = i1;
                break;
              }
              case dts_str: {
                s1 = Misc.IntToStr(i1);
                break;
              }
            }
            break;
          }
          case dts_str: {
            s1 = vData2.sDatap[VStartPos2-1];
            switch (DstVType) {
              case dts_dbl: {
                d1 = Misc.atof(s1);
                break;
              }
              case dts_int: {
                i1 = Misc.atoi(s1);
                break;
              }
            }
            break;
          }
        }
      }
    } else {
      // A plain value on the stack is converted once and written to all CopyCount elements.
      RepeatCount = CopyCount;
      switch (DstVType) {
        case dts_dbl: {
          switch (vType) {
            case dts_dbl: {
              d1 = DblStack[sp--];
              break;
            }
            case dts_int: {
              d1 = IntStack[sp--];
              break;
            }
            case dts_str: {
              d1 = Misc.atof(StrStack[sp--]);
              break;
            }
          }
          break;
        }
        case dts_int: {
          switch (vType) {
            case dts_dbl: {
              i1 = (int)DblStack[sp--];
              break;
            }
            case dts_int: {
              i1 = IntStack[sp--];
              break;
            }
            case dts_str: {
              i1 = Misc.atoi(StrStack[sp--]);
              break;
            }
          }
          break;
        }
        case dts_str: {
          switch (vType) {
            case dts_dbl: {
              s1 = Misc.FloatToStr(DblStack[sp--]);
              break;
            }
            case dts_int: {
              s1 = Misc.IntToStr(IntStack[sp--]);
              break;
            }
            case dts_str: {
              s1 = StrStack[sp--];
              break;
            }
          }
          break;
        }
      }
    }

    if (RepeatCount != 0) {
      switch (DstVType) {
        case dts_dbl: {
          for (int i=0; i<RepeatCount; i++) {
						r |= (vData.dDatap[VStartPos] == d1) ? 0 : 1;
						vData.dDatap[VStartPos++] = d1;
          }
          break;
        }
        case dts_int: {
					for (int i=0; i<RepeatCount; i++) {
						r |= (vData.iDatap[VStartPos] == i1) ? 0 : 1;
            vData.iDatap[VStartPos++] = i1;
          }
          break;
        }
        case dts_str: {
          for (int i=0; i<RepeatCount; i++) {
						r |= vData.sDatap[VStartPos].equals(s1) ? 0 : 1;
            vData.sDatap[VStartPos++] = s1;
          }
          break;
        }
      }
    }
		// sp returns to its value on entry, leaving the source slots for the caller's own stack
		// handling.
		sp = oldsp;
    CurObj.applet.ResetLockWait();
		return (r !=0) ? 2 : 1;

  }

  /**
   * Same push as Ex_Val. ExId_Val_Addr_Data relies on it consuming exactly one operand word.
   */
  void Ex_Val_Addr() { //0x08
		int ValIdx = ProgTbl[ProgPos++];
		DataTypeStack[sp] = dts_val;
		ArgStack[sp] = 0;
		IntStack[sp++] = ValIdx;
  }

	/**
	 * Pushes a reference whose ArgCount index values already sit below it; nothing is resolved.
	 */
	void Ex_ValArray_Addr() {
		int ValIdx = ProgTbl[ProgPos++];
		int ArgCount = ProgTbl[ProgPos++];
    DataTypeStack[sp] = dts_val;
    ArgStack[sp] = (byte)ArgCount;
    IntStack[sp++] = ValIdx;
	}

  /**
   * Pops ArgCount sizes; fractions are truncated and sizes below 1 become 1. It resizes the
   * variable when any given size differs from the current one, then pushes a plain reference to
   * it. Example: sizes 2.7 and 0 give dimensions 2 and 1. Dimensions beyond ArgCount are passed to
   * ChangeArrayCount as 0.
   */
  void Ex_ValArrayDef() {

		int ArgCount;
		int val = 0;
		int[] Count = new int[4];
		int	vs;
		boolean ChangedF = false ;

		int ValIdx = ProgTbl[ProgPos++];
    TValData vData =
            applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
		ArgCount = ProgTbl[ProgPos++];
		Count[0] = 0; Count[1] = 0; Count[2] = 0; Count[3] = 0;
    for (int i=0; i<ArgCount; i++) {
      if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
      switch (DataTypeStack[sp]) {
        case dts_dbl: val = (int)DblStack[sp]; break;
        case dts_int: val = IntStack[sp]; break;
        case dts_str: val = Misc.atoi(StrStack[sp]); break;
      }
			if (val<1) {
				val = 1;
			}
      Count[ArgCount-i-1] = val;
			if (Count[ArgCount-i-1] != vData.ArrayCount[ArgCount-i-1]) {
				ChangedF = true ;
      }
    }
		if (ChangedF) {
      vData.ChangeArrayCount(Count);
      vs = CurObj.ProgValIdxList[ValIdx];
			// The PVS_CHANGED bit keeps a variable from being queued twice in one run.
			if ((vs & PVS_CHANGED) == 0) {
        ChangedValIdxTbl[ChangedValIdxEPos++] = ValIdx;
				CurObj.ProgValIdxList[ValIdx] |= PVS_CHANGED;
			}
    }
		DataTypeStack[sp] = dts_val;
		ArgStack[sp] = 0;
		IntStack[sp++] = ValIdx;
  }

  /**
   * Assigns the top value to the reference directly below it, which has no index arguments of its
   * own. The value may itself be an unresolved reference.
   */
  void Ex_Set(boolean IsTraceF) {

    int ValIdx,sp2;
    double d1=0;
		String s1=null;
    int ElementIdx, vs;
    String s;
    boolean ChangedF = false ;

    // If the value is a reference, sp2 is found by skipping its whole argument group; otherwise
    // the target sits right under it. Either way sp2 is the target's slot.
    byte vType = DataTypeStack[--sp] ;
    if (vType == dts_val) {
      sp2 = Ex_SkipValArgStack(sp);
    } else {
      sp2 = sp-1;
    }
    ValIdx = IntStack[sp2];
    vs = CurObj.ProgValIdxList[ValIdx];
    // A nonzero property code makes the target an object property. The value is resolved and
    // converted to d1, and each property is written, with its change handler called, only when it
    // differs.
    if (((vs >> 8) & 0xFFF) != 0) {
      if (vType == dts_val) {
          Ex_ConvDataFromVal();
          vType = DataTypeStack[sp];
      }
      int SysId = (vs >> 8) & 0xFFF;
      TObj Obj = applet.ObjTbl[CurObj.ProgValIdxList[ValIdx+1]];
			switch (vType) {
				case dts_dbl: d1 = DblStack[sp]; break;
				case dts_int: d1 = IntStack[sp]; break;
        case dts_str: d1 = Misc.atof(StrStack[sp]); break;
      }

				switch (SysId) {
					case Def.svtP: {
            // For the page property, a string that does not parse as a number is looked up among
            // the page names, ignoring case: "open" matches a page named "Open" at index 2 and
            // selects page 2. An unknown name keeps the atof value.
            if (vType == dts_str) {
              String s2 = StrStack[sp];
              try {
                Double.valueOf(s2).doubleValue();
              } catch (NumberFormatException e) {
                for (int i=0; i<Obj.PageStrList.length; i++) {
                  if (s2.equalsIgnoreCase(Obj.PageStrList[i])) {
                    d1 = i;
                    break;
                  }
                }
              }
            }
						if (Obj.FPageNo != d1) {
              Obj.FPageNo=d1;
              Obj.setPageNoToChildData();
              Obj.changePageNo(0);
              ChangedF = true;
            }
            break;
          }
          case Def.svtX: {
						if (Obj.FPosX != d1) {
              Obj.FPosX=d1;
              Obj.ChangePosX(false);
              ChangedF = true;
            }
						break;
          }
          case Def.svtY: {
            if (Obj.FPosY != d1) {
              Obj.FPosY=d1;
              Obj.ChangePosY(false);
              ChangedF = true;
            }
            break;
          }
          case Def.svtR: {
            // Draw rate is an int property, so the value is truncated before the comparison.
            if (Obj.FDrawRate != (int)d1) {
              Obj.FDrawRate=(int)d1;
              Obj.ChangeDrawRate(false);
              ChangedF = true;
            }
            break;
          }
          case Def.svtA: {
            if (Obj.FAngle != d1) {
              Obj.FAngle=d1;
              Obj.ChangeAngle(false);
              ChangedF = true;
            }
            break;
          }
          case Def.svtMX: {
            if (Obj.FMagX != d1) {
              Obj.FMagX=d1;
              Obj.ChangeMagX(false);
              ChangedF = true;
            }
            break;
          }
          case Def.svtMY: {
            if (Obj.FMagY != d1) {
              Obj.FMagY=d1;
              Obj.ChangeMagY(false);
              ChangedF = true;
            }
            break;
          }
          case Def.svtT: {
            // Text takes a string value as is and formats any number with Misc.FloatToStr.
            if (vType == dts_str) {
              s = StrStack[sp];
            } else {
              s = Misc.FloatToStr(d1);
            }
            if (!s.equals(Obj.FText)) {
              Obj.FText = s;
              Obj.ChangeTextData(false);
              ChangedF = true;
            }
            break;
          }
        }

    } else {
      TValData vData =
              applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
      // An auto-sized array first takes ProgLoopCount as its element count. If it stays larger,
      // the program repeats over all of it.
      if (vData.AutoArrayF) {
        if (vType == dts_val) {
          Ex_ConvDataFromVal();
          vType = DataTypeStack[sp];
        }
        if (vData.TotalArrayCount != ProgLoopCount) {
          vData.ChagneAutoArrayCount(ProgLoopCount);
          if (vData.TotalArrayCount > ProgLoopCount) {
            ProgLoopCount = vData.TotalArrayCount;
          }
        }
      }
      byte DstVType = vData.ValDataType;
      int OK = 0;
      // Bulk path: a multi-element array with no active loop is filled in one step. If the value
      // is still a reference, vType stays dts_val and the target reference becomes the result.
      if (vData.TotalArrayCount>1 && ProgLoopCount==0 &&
        (OK = Ex_CopyDataFromVal(vData, 0, vData.TotalArrayCount, sp)) != 0) {
        if (OK==2) {
          ChangedF = true ;
        }
      } else {

        // Per-element path. The program repeats once per element and each pass writes element
        // LoopIdx. A scalar writes element 0, and a LoopIdx past the array end writes nothing.
        if ((vData.TotalArrayCount>1) && (vData.TotalArrayCount > ProgLoopCount)) {
          ProgLoopCount = vData.TotalArrayCount;
        }

        if (vType == dts_val) {
          Ex_ConvDataFromVal();
          vType = DataTypeStack[sp];
        }

        CurObj.applet.SetLockWait();
        ElementIdx = LoopIdx;
        if (vData.ArrayLevel == 0) {
          ElementIdx = 0;
        }
        if (ElementIdx < vData.TotalArrayCount) {
          switch(DstVType & 0xFF) {
            case dts_int: switch(vType & 0xFF) {
                case dts_dbl: if (vData.iDatap[ElementIdx] != (int)DblStack[sp]) {
                    ChangedF = true;
                    vData.iDatap[ElementIdx] = (int)DblStack[sp];
                  }
                 break;
                case dts_int: if (vData.iDatap[ElementIdx] != IntStack[sp]) {
                    ChangedF = true;
                    vData.iDatap[ElementIdx] = IntStack[sp];
                  }
                 break;
                case dts_str: {
                  d1 = Misc.atof(StrStack[sp]);
                  if (vData.iDatap[ElementIdx] != (int)d1) {
                    ChangedF = true;
                    vData.iDatap[ElementIdx] = (int)d1;
                   }
                  break;
                }
              }
              break;
            case dts_dbl: switch(vType & 0xFF) {
                case dts_dbl: if (vData.dDatap[ElementIdx] != DblStack[sp]) {
                    ChangedF = true;
                    vData.dDatap[ElementIdx] = DblStack[sp];
                  }
                 break;
                case dts_int: if (vData.dDatap[ElementIdx] != IntStack[sp]) {
                    ChangedF = true;
                    vData.dDatap[ElementIdx] = IntStack[sp];
                  }
                 break;
                case dts_str: {
                  d1 = Misc.atof(StrStack[sp]);
                  if (vData.dDatap[ElementIdx] != d1) {
                    ChangedF = true;
                    vData.dDatap[ElementIdx] = d1;
                  }
                  break;
                }
              }
              break;
            case dts_str:{
              switch (vType) {
                case dts_dbl: s1 = Misc.FloatToStr(DblStack[sp]); break;
                case dts_int: s1 = Misc.IntToStr(IntStack[sp]); break;
                case dts_str: s1 = StrStack[sp]; break;
              }
              if (!vData.sDatap[ElementIdx].equals(s1)) {
                ChangedF = true;
                vData.sDatap[ElementIdx] = s1;
              }
              break;
            }
          }
        }
        CurObj.applet.ResetLockWait();
      }
    }
    // Only tracing assignments that actually changed something queue the variable, and each
    // variable is queued at most once.
    if (IsTraceF && ChangedF) {
      if ((vs & PVS_CHANGED) == 0) {
        ChangedValIdxTbl[ChangedValIdxEPos++] = ValIdx;
        CurObj.ProgValIdxList[ValIdx] = vs | PVS_CHANGED;
      }
    }

    // Result copy: the value moves into the target's slot at sp-1, which becomes the new top;
    // after a bulk copy from a reference the target reference stays there as the result.
    switch (vType) {
      case dts_dbl: DblStack[sp-1] = DblStack[sp]; break;
      case dts_int: IntStack[sp-1] = IntStack[sp]; break;
      case dts_str: StrStack[sp-1] = StrStack[sp]; break;
      case dts_val: sp = sp2+1; break;
    }
    DataTypeStack[sp-1] = vType;
  }


  //Array 代入
  void Ex_Set_Array(boolean IsTraceF) {

		// Stack on entry: the index arguments, the target reference with ArgCount, then the value
		// group on top.
		int ValIdx, val, sp2;
    String s1 = null;
    int Len, BaseSp, ElementIdx, vs;
    TValData vData;
    boolean ChangedF = false ;

		int	ArgCount;
    int[] DD = new int[4] ;
    boolean err_;

    // sp2 keeps the value's top slot, while sp moves down to the target reference.
    byte vType = DataTypeStack[--sp] ;
    sp2 = sp;
		if (vType == dts_val) {
      sp = Ex_SkipValArgStack(sp);
		} else {
      sp--;
    }
		ValIdx = IntStack[sp];
		ArgCount = ArgStack[sp];
		vs = CurObj.ProgValIdxList[ValIdx];

		vData =
            applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];

		byte DstVType = vData.ValDataType;

    err_ = false;
    // Indexes are floored to ints, so writes never blend, and they are stored in source order.
    for (int i=0; i<ArgCount; i++) {
		  if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
			switch (DataTypeStack[sp]) {
				case dts_dbl: val = (int)Math.floor(DblStack[sp]); break;
				case dts_int: val = IntStack[sp]; break;
        case dts_str: val = Misc.atoi(StrStack[sp]); break;
        default :     val = 0;
      }
      DD[ArgCount-i-1] = val;
    }
		// BaseSp is the lowest slot of the whole target group; the result ends up there.
		BaseSp = sp;

    ElementIdx = 0;
    int ElementCount1 = 1;
    Len = 1;
    // Row-major index over up to four dimensions, stopping at the first zero size. An out-of-range
    // index sets err_ instead of being clamped. Example: ArrayCount {3,4} with index 1 gives
    // ElementIdx 4 and a 4-element slice, and LoopIdx is added after the loop.
    for (int i = 0; i < 4; i++) {
      int k = vData.ArrayCount[i];
      if (k == 0) {
        break;
      }
      Len *= k;
      if (i!=0) {
        ElementIdx *= k;
      }
      if (ArgCount>i) {
        if ((DD[i]<0) || (DD[i] >= k)) {
          err_ = true;
        }
        ElementIdx += DD[i];
      } else {
        ElementCount1 *= k;
      }
    }
    // With unindexed dimensions, LoopIdx picks within the slice; a LoopIdx past the slice counts
    // as a bad index.
    if (ArgCount<vData.ArrayLevel) {
      if (LoopIdx < ElementCount1) {
        ElementIdx += LoopIdx;
      } else {
        err_ = true;
      }
    }

    // Bad index: nothing is written. The indexes go back as ints with the reference above them as
    // the result, and the value is dropped.
    if (err_) { //Paramterに変換
      sp = BaseSp;
      for (int i=0;i<ArgCount;i++) {
        DataTypeStack[sp] = dts_int;
        IntStack[sp++] = DD[i];
      }
      DataTypeStack[sp] = dts_val;
			ArgStack[sp] = (byte)ArgCount;
      IntStack[sp++] = ValIdx;
      return;
    }

    sp = sp2;

    int OK = 0;
    // Whole-slice assignment when the slice has several elements and no loop is active. The target
    // group is rebuilt with the indexes as doubles, and the reference is the result.
    if (ElementCount1>1 && ProgLoopCount==0 &&
        (OK = Ex_CopyDataFromVal(vData, ElementIdx, ElementCount1, sp2)) != 0) {
      if (OK==2 && IsTraceF) {
        if ((vs & PVS_CHANGED) == 0) {
          ChangedValIdxTbl[ChangedValIdxEPos++] = ValIdx;
          CurObj.ProgValIdxList[ValIdx] = vs | PVS_CHANGED;
        }
      }
      sp = BaseSp;
      for (int i=0;i<ArgCount;i++) {
        DataTypeStack[sp] = dts_dbl;
        DblStack[sp++] = DD[i];
      }
      DataTypeStack[sp] = dts_val;
			ArgStack[sp] = (byte)ArgCount;
      IntStack[sp++] = ValIdx;
      return;
    }



		// Per-element write of one value at ElementIdx. A multi-element slice also makes the
		// program repeat once per element.
		if (vType == dts_val) {
      Ex_ConvDataFromVal();
      vType = DataTypeStack[sp];
    }
    if (ElementCount1>1) {
      if (ElementCount1 > ProgLoopCount) {
        ProgLoopCount = ElementCount1;
      }
    }

    CurObj.applet.SetLockWait();
    switch(DstVType & 0xFF) {
      case dts_int: switch(vType & 0xFF)
                {
                  case dts_dbl: if (vData.iDatap[ElementIdx] != (int)DblStack[sp]) {
                              ChangedF = true;
                              vData.iDatap[ElementIdx] = (int)DblStack[sp];
                            }
                    break;
                  case dts_int: if (vData.iDatap[ElementIdx] != IntStack[sp]) {
                              ChangedF = true;
                              vData.iDatap[ElementIdx] = IntStack[sp];
                            }
                    break;
                  case dts_str: {
                    double d1 = Misc.atof(StrStack[sp]);
                    if (vData.iDatap[ElementIdx] != (int)d1) {
                              ChangedF = true;
                              vData.iDatap[ElementIdx] = (int)d1;
                            }
                            break;
                    }
                }
              break;
      case dts_dbl: switch(vType & 0xFF)
                {
                  case dts_dbl: if (vData.dDatap[ElementIdx] != DblStack[sp]) {
                              ChangedF = true;
                              vData.dDatap[ElementIdx] = DblStack[sp];
                            }
                   break;
                  case dts_int: if (vData.dDatap[ElementIdx] != IntStack[sp]) {
                              ChangedF = true;
                              vData.dDatap[ElementIdx] = IntStack[sp];
                            }
                   break;
                  case dts_str: {
                    double d1 = Misc.atof(StrStack[sp]);
                    if (vData.dDatap[ElementIdx] != d1) {
                        ChangedF = true;
                        vData.dDatap[ElementIdx] = d1;
                    }
                    break;
                  }
                }
                break;
      case dts_str: {
          switch (vType) {
            case dts_dbl: s1 = Misc.FloatToStr(DblStack[sp]); break;
            case dts_int: s1 = Misc.IntToStr(IntStack[sp]); break;
            case dts_str: s1 = StrStack[sp]; break;
          }
          if (!vData.sDatap[ElementIdx].equals(s1)) {
                        ChangedF = true;
                        vData.sDatap[ElementIdx] = s1;
          }
          break;
        }
      }
    if (IsTraceF && ChangedF) {
      if ((vs & PVS_CHANGED) == 0) {
        ChangedValIdxTbl[ChangedValIdxEPos++] = ValIdx;
        CurObj.ProgValIdxList[ValIdx] = vs | PVS_CHANGED;
      }
    }
    CurObj.applet.ResetLockWait();

    // The assigned value is placed at BaseSp, replacing the whole target group.
    switch (vType) {
			case dts_dbl: DblStack[BaseSp] = DblStack[sp]; break;
			case dts_int: IntStack[BaseSp] = IntStack[sp]; break;
			case dts_str: StrStack[BaseSp] = StrStack[sp]; break;
    }
		DataTypeStack[BaseSp] = vType;
		sp = BaseSp+1;

  }


  /**
   * Pops the equation's EquArgCount arguments as doubles in source order and hands them to
   * CalcRequest. Nothing is pushed, so the arguments simply leave the stack.
   */
  void Ex_EquationCalc() {

    double[] args;

		int EquIdx = ProgTbl[ProgPos++];
		TEquData eData = CurObj.EquDataList[EquIdx];

    args = new double[eData.EquArgCount];
    for (int i=0; i<eData.EquArgCount; i++ ) {
      if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
			switch (DataTypeStack[sp]) {
				case dts_dbl: args[eData.EquArgCount-i-1] = DblStack[sp]; break;
				case dts_int: args[eData.EquArgCount-i-1] = IntStack[sp]; break;
        case dts_str: args[eData.EquArgCount-i-1] = Misc.atof(StrStack[sp]); break;
      }
    }
    eData.CalcRequest(args ,null);
  }

  /**
   * Stores the value in the slot at sp, truncated to int, as element LoopIdx of the variable named
   * by the operand's low 16 bits, writing through its int storage. When the loop is longer than
   * the variable, it is first regrown to a single dimension of ProgLoopCount.
   */
  void Ex_set_ifVal() {
		int ValIdx = ProgTbl[ProgPos++] & 0xFFFF;
    TValData vData =
          applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
		if (DataTypeStack[sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    if (ProgLoopCount>1 && ProgLoopCount > vData.TotalArrayCount) {
      int[] c = new int[4];
      c[0] = ProgLoopCount;c[1]=0;c[2]=0;c[3]=0;
      vData.ChangeArrayCount(c);
    }
    switch (DataTypeStack[sp] & 0xFF) {
			case dts_dbl:vData.iDatap[LoopIdx] = (int)DblStack[sp];
        break;
			case dts_int: vData.iDatap[LoopIdx] = IntStack[sp]; break;
			case dts_str: {
        double d = Misc.atof(StrStack[sp]);
			  vData.iDatap[LoopIdx] = (int)d;
				break;
      }
		}
  }


  /**
   * Reads a count followed by that many condition words. Each word's low 16 bits name a variable
   * whose element at LoopIdx, capped at its last element, is tested. Without bit 0x10000 a zero
   * element makes the result true; with it, a nonzero element does. Multi-element conditions also
   * raise ProgLoopCount so the test runs for each element.
   */
  boolean Ex_if() {
		int Len = ProgTbl[ProgPos++]; //Len
		boolean b = false;
		for (int i=0; i<Len; i++) {
			int v = ProgTbl[ProgPos++];
      TValData vData =
              applet.ValDataTbl[CurObj.ProgValIdxList[(v & 0xFFFF) +1]];
			int LoopIdx2 = LoopIdx;
      if (LoopIdx2 >= vData.TotalArrayCount) {
				LoopIdx2 = vData.TotalArrayCount-1;
      }
      if (vData.TotalArrayCount>1 &&
          (vData.TotalArrayCount > ProgLoopCount)) {
				ProgLoopCount = vData.TotalArrayCount;
      }
			if ((v & 0x10000)==0) {
				if (vData.iDatap[LoopIdx2] == 0) {
					b = true;
				}
			} else {
				if (vData.iDatap[LoopIdx2] != 0) {
					b = true;
				}
      }
		}
		return b;
  }

  /**
   * Pops the condition. When it is zero (strings count by their numeric value), the l words after
   * the operand are skipped; otherwise execution falls into them.
   */
  void Ex_if2() {
    boolean b = false;
    int l = ProgTbl[ProgPos++];
    sp--;
    if (DataTypeStack[sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
      case dts_dbl:b = DblStack[sp] == 0; break;
      case dts_int: b = IntStack[sp] == 0; break;
      case dts_str:
        DataTypeStack[sp] = dts_dbl;
        b = Misc.atof(StrStack[sp]) == 0;
        break;
    }
		if (b) { //false
      ProgPos += l; //Len
		}
  }

  /**
   * Skips the next l words unconditionally.
   */
  void Ex_else2() { //0x2E
		int l = ProgTbl[ProgPos++]; //Len
		ProgPos += l; //Len
  }

  /**
   * Calls the function variable FuncValIdx: arguments are stored into the parameter variables
   * listed after the opcode, the changed ones are executed, then the function; a reference to the
   * function is left as the result.
   */
  void Ex_func() {

		// The parameter ValIdx words follow the two operands. Arguments are popped top first, so
		// the i-th argument from the top pairs with the word ArgCount-i-1 places after ProgPos.
		int FuncValIdx = ProgTbl[ProgPos++];
		int ArgCount = ProgTbl[ProgPos++];

		for (int i=0; i<ArgCount; i++) {
      sp--;
      int ValIdx = ProgTbl[ProgPos + ArgCount-i-1];
      int vs = CurObj.ProgValIdxList[ValIdx];
      if (DataTypeStack[sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
      byte vType = DataTypeStack[sp] ;
      TValData vData =
              applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
      byte DstVType = vData.ValDataType;

      // TmpValDataTbl[i] stays null unless this argument changed the parameter's stored value.
      TmpValDataTbl[i] = null;
      int OK = 0;
      // With no loop active, every element of the parameter is filled with the already resolved
      // argument value through the bulk copy.
      if (ProgLoopCount==0 &&
        (OK = Ex_CopyDataFromVal(vData, 0, vData.TotalArrayCount, sp)) != 0) {
        if (OK==2) {
          TmpValDataTbl[i] = vData;
        }
      } else {
        // In a loop, only element 0 of the parameter is written, and a longer parameter array
        // raises ProgLoopCount.
        if ((vData.TotalArrayCount>1) && (vData.TotalArrayCount-1 > ProgLoopCount)) {
          ProgLoopCount = vData.TotalArrayCount;
        }

        switch (DstVType) {
          case dts_int: switch (vType) {
              case dts_dbl: if (vData.iDatap[0] != (int)DblStack[sp]) {
                              vData.iDatap[0] = (int)DblStack[sp];
                              TmpValDataTbl[i] = vData;
                            }
                 break;
              case dts_int: if (vData.iDatap[0] != IntStack[sp]) {
                              vData.iDatap[0] = IntStack[sp];
                              TmpValDataTbl[i] = vData;
                            }
                 break;
              case dts_str: {
                int k1 = Misc.atoi(StrStack[sp]);
                if  (vData.iDatap[0] != k1) {
                  vData.iDatap[0] = k1;
                  TmpValDataTbl[i] = vData;
                }
                break;
              }
             }
             break;
          case dts_dbl: switch (vType) {
              case dts_dbl: if (vData.dDatap[0] != DblStack[sp]) {
                              vData.dDatap[0] = DblStack[sp];
                              TmpValDataTbl[i] = vData;
                            }
               break;
              case dts_int: if (vData.dDatap[0] != IntStack[sp]) {
                              vData.dDatap[0] = IntStack[sp];
                              TmpValDataTbl[i] = vData;
                            }
                break;
              case dts_str:
                double d = Misc.atof(StrStack[sp]);
                if (vData.dDatap[0] != d) {
                  vData.dDatap[0] = d;
                  TmpValDataTbl[i] = vData;
                }
                break;
            } break;
          case dts_str: {
            String s1 = null;
            switch (vType) {
                case dts_dbl: s1 = Misc.FloatToStr(DblStack[sp]); break;
                case dts_int: s1 = Misc.IntToStr(IntStack[sp]); break;
                case dts_str: s1 = StrStack[sp]; break;
            }
            if (!vData.sDatap[0].equals(s1)) {
              vData.sDatap[0] = s1;
              TmpValDataTbl[i] = vData;
            }
            break;
          }
        }
      }
    }

		// LoopIdx is saved around the programs run below and restored afterwards.
		int SavedLoopIdx = LoopIdx;
		ProgPos += ArgCount;

		// Changed parameters run their own programs before the function's program.
		for (int i=0; i<ArgCount; i++) {
			if (TmpValDataTbl[i] != null) {
        TmpValDataTbl[i].Exec();
      }
    }
    TValData vData = applet.ValDataTbl[CurObj.ProgValIdxList[FuncValIdx+1]];
    vData.Exec();

		LoopIdx = SavedLoopIdx;
		// After the arguments are popped, sp is the first argument's slot, so the function
		// reference replaces the arguments.
		DataTypeStack[sp] = dts_val;
		IntStack[sp] = FuncValIdx;
		ArgStack[sp++] = 0;
  }

  /**
   * Picks argument number LoopIdx % ArgCount and raises ProgLoopCount to ArgCount, so successive
   * passes cycle through the list. Example: three values at LoopIdx 4 select the second one. An
   * empty list leaves the stack untouched.
   */
  void Ex_selectData() {
    int SelSp = 0;
		/* selectData*/
		int ArgCount = ProgTbl[ProgPos++]; //Len
		if (ArgCount == 0) {
      return;
    }

		if (ArgCount > ProgLoopCount) {
      ProgLoopCount = ArgCount;
    }

		for (int i= ArgCount-1; i>=0; i--) {
			if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }

			if (i == LoopIdx%ArgCount) {
				SelSp = sp;
      }
    }

		DataTypeStack[sp] = DataTypeStack[SelSp];
		switch (DataTypeStack[SelSp]) {
			case dts_dbl: DblStack[sp++] = DblStack[SelSp]; break;
			case dts_int: IntStack[sp++] = IntStack[SelSp]; break;
			case dts_str: StrStack[sp++] = StrStack[SelSp]; break;
    }

  }

  /**
   * Resolves a reference but keeps the value's type, so a string stays a string.
   */
  void Ex_Plus() { //0x12 +

		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		sp++;
  }

  /**
   * Negation. An int becomes a double, and a string becomes the formatted negated number.
   */
  void Ex_Minus() { //0x13 -

		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl: DblStack[sp] = -DblStack[sp]; sp++; break;
			case dts_int: DataTypeStack[sp] = dts_dbl;
                    DblStack[sp] = -(double)IntStack[sp]; sp++; break;
      case dts_str: StrStack[sp] = Misc.FloatToStr(-Misc.atof(StrStack[sp]));
                    sp++; break;
    }
  }

  /**
   * Logical not that keeps the type: zero gives 1 and anything else 0. Strings use their numeric
   * value and become "1" or "0".
   */
  void Ex_Not() { //0x14 !

    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl: DblStack[sp] = (DblStack[sp] == 0) ? 1 : 0; sp++; break;
			case dts_int: IntStack[sp] = (IntStack[sp] == 0) ? 1 : 0; sp++; break;
      case dts_str: StrStack[sp] = (Misc.atof(StrStack[sp]) == 0) ? "1" : "0";
                    sp++; break;
    }
  }

  /**
   * A double is truncated to int and complemented but stays tagged as a double: 2.9 gives -3.
   */
  void Ex_BitNot() { //0x15 ~

    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl: DblStack[sp] = ~(int)DblStack[sp]; sp++; break;
			case dts_int: IntStack[sp] = ~IntStack[sp]; sp++; break;
      case dts_str: StrStack[sp] = Misc.IntToStr(~Misc.atoi(StrStack[sp]));
                    sp++; break;
    }
  }

  /**
   * Prints the top value but leaves the original top slot, including an unresolved reference
   * without index arguments, unchanged; an indexed element is left as its value.
   */
  void Ex_Debug() {
    //StackPos
		int Pos2 = sp-1;
		// The top slot's tag and int word are kept because resolving overwrites them in place.
		int IntS = IntStack[Pos2];
		byte VType = DataTypeStack[Pos2];

		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl: System.out.println("?? " + CurObj.objName + " > "
                + Misc.FloatToStr(DblStack[sp])); break;
			case dts_int: System.out.println("?? " + CurObj.objName + " > "
                + Misc.IntToStr(IntStack[sp])); break;
			case dts_str: System.out.println("?? " + CurObj.objName + " > "
                + StrStack[sp]);
        break;
    }
		// sp equals Pos2 only when the reference had no index arguments; then the original
		// reference is put back and stays on the stack. Otherwise the resolved value remains in
		// the lowest slot.
		if (sp == Pos2) {
			IntStack[Pos2] = IntS;
			DataTypeStack[Pos2] = VType;
		}
		sp++;

  }

  /**
   * Binary operators resolve the right operand first, keeping its slot in sp1, then the left, and
   * write the result into the left's slot; the right slot may sit higher when index arguments were
   * consumed. Mixed operands give doubles. int*int is computed in double, so 100000*100000 gives
   * 1.0E10 rather than overflowing. Two strings give the formatted numeric product.
   */
  void Ex_Mul() { //0x17 *

    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = DblStack[sp]*DblStack[sp1]; sp++; break;
					case dts_int: DblStack[sp] = DblStack[sp]*IntStack[sp1]; sp++; break;
          case dts_str: DblStack[sp] = DblStack[sp]*Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
			case dts_int:
				DataTypeStack[sp] = dts_dbl;
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = IntStack[sp]*DblStack[sp1]; sp++; break;
					case dts_int: DblStack[sp] = (double)IntStack[sp]*IntStack[sp1]; sp++; break;
          case dts_str: DblStack[sp] = IntStack[sp]*Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
      case dts_str:
				switch (DataTypeStack[sp1]) {
					case dts_dbl:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp])*DblStack[sp1]; sp++; break;
					case dts_int:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp])*IntStack[sp1]; sp++; break;
          case dts_str:
						StrStack[sp] = Misc.FloatToStr(Misc.atof(StrStack[sp])*Misc.atof(StrStack[sp1]));
            sp++; break;
        }
    }
  }

  /**
   * Division always produces a double, so 7/2 gives 3.5.
   */
  void Ex_Div() { //0x18 /

    double d = 0 ;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp1]) {
			case dts_dbl: d = DblStack[sp1]; break;
      case dts_int: d = IntStack[sp1]; break;
      case dts_str: d = Misc.atof(StrStack[sp1]); break;
    }
		// A zero divisor prints an error and leaves the left operand as the result.
		if (d == 0) {
      applet.PrintErr(CurObj, "０除算エラー");
			sp++;
			return;
		}
		switch (DataTypeStack[sp]) {
			case dts_dbl:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = DblStack[sp]/DblStack[sp1]; sp++; break;
					case dts_int: DblStack[sp] = DblStack[sp]/(double)IntStack[sp1]; sp++; break;
          case dts_str: DblStack[sp] = DblStack[sp]/Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
      case dts_int:
              DataTypeStack[sp] = dts_dbl;
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = (double)IntStack[sp]/DblStack[sp1]; sp++; break;
          case dts_int: DblStack[sp] = (double)IntStack[sp]/(double)IntStack[sp1]; sp++; break;
          case dts_str: DblStack[sp] = (double)IntStack[sp]/Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
      case dts_str:
				switch (DataTypeStack[sp1]) {
					case dts_dbl:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp])/DblStack[sp1]; sp++; break;
					case dts_int:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp])/(double)IntStack[sp1]; sp++; break;
          case dts_str:
						StrStack[sp] = Misc.FloatToStr(Misc.atof(StrStack[sp])/Misc.atof(StrStack[sp1]));
            sp++; break;
        }
    }
  }

  /**
   * Both operands are truncated to int, so 7.9 % 2 gives 1. The result is always an int and keeps
   * the sign of the dividend: -7 % 3 gives -1.
   */
  void Ex_Mod() { //0x19 %

    double d = 0 ;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp1]) {
			case dts_dbl: d = DblStack[sp1]; break;
      case dts_int: d = IntStack[sp1]; break;
      case dts_str: d = Misc.atof(StrStack[sp1]); break;
    }
		// The zero test uses the truncated divisor, so 0.5 also counts as zero.
		if ((int)d == 0) {
      applet.PrintErr(CurObj, "０除算エラー");
			sp++;
			return;
		}
		switch (DataTypeStack[sp]) {
			case dts_dbl:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: IntStack[sp] = (int)DblStack[sp]%(int)DblStack[sp1]; sp++; break;
					case dts_int: IntStack[sp] = (int)DblStack[sp]%IntStack[sp1]; sp++; break;
          case dts_str: IntStack[sp] = (int)DblStack[sp]%(int)Misc.atof(StrStack[sp1]); sp++; break;
        }
        break;
			case dts_int:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: IntStack[sp] = IntStack[sp]%(int)DblStack[sp1]; sp++; break;
					case dts_int: IntStack[sp] = IntStack[sp]%IntStack[sp1]; sp++; break;
					case dts_str: IntStack[sp] = IntStack[sp]%(int)Misc.atof(StrStack[sp1]); sp++; break;
        }
        break;
			case dts_str:
				switch (DataTypeStack[sp1]) {
          case dts_dbl: IntStack[sp] = (int)Misc.atof(StrStack[sp])%(int)DblStack[sp1]; sp++; break;
          case dts_int: IntStack[sp] = (int)Misc.atof(StrStack[sp])%IntStack[sp1]; sp++; break;
          case dts_str: IntStack[sp] = (int)Misc.atof(StrStack[sp])%(int)Misc.atof(StrStack[sp1]); sp++; break;
        }
    }
		DataTypeStack[sp-1] = dts_int;
  }

  /**
   * Two strings concatenate. A string mixed with a number is parsed as a number, and int+int is
   * computed as a double.
   */
  void Ex_Add() { //0x1A +

    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = DblStack[sp]+DblStack[sp1]; sp++; break;
					case dts_int: DblStack[sp] = DblStack[sp]+IntStack[sp1]; sp++; break;
					case dts_str: DblStack[sp] = DblStack[sp]+Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
      case dts_int:
				switch (DataTypeStack[sp1]) {
					case dts_dbl:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = IntStack[sp]+DblStack[sp1]; sp++; break;
					case dts_int:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = (double)IntStack[sp]+IntStack[sp1];
                        sp++; break;
					case dts_str:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = IntStack[sp]+Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
			case dts_str:
				switch (DataTypeStack[sp1]) {
          case dts_dbl:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp]) + DblStack[sp1]; sp++; break;
          case dts_int:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp]) + IntStack[sp1]; sp++; break;
          case dts_str:
            StrStack[sp] += StrStack[sp1]; sp++; break;
        }
    }
  }

  /**
   * For two strings, the first occurrence of the right string is removed from the left: "abcabc"
   * minus "bc" gives "aabc". Without an occurrence the left string is unchanged.
   */
  void Ex_Sub() { //0x1B -

    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl:
				switch (DataTypeStack[sp1]) {
					case dts_dbl: DblStack[sp] = DblStack[sp]-DblStack[sp1]; sp++; break;
					case dts_int: DblStack[sp] = DblStack[sp]-(double)IntStack[sp1]; sp++; break;
					case dts_str: DblStack[sp] = DblStack[sp]-Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
			case dts_int:
				switch (DataTypeStack[sp1]) {
					case dts_dbl:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = (double)IntStack[sp]-DblStack[sp1]; sp++; break;
					case dts_int:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = (double)IntStack[sp]-(double)IntStack[sp1];
                        sp++; break;
					case dts_str:
                        DataTypeStack[sp] = dts_dbl;
                        DblStack[sp] = (double)IntStack[sp]-Misc.atof(StrStack[sp1]);
                        sp++; break;
        }
        break;
      case dts_str:
				switch (DataTypeStack[sp1]) {
          case dts_dbl:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp]) - DblStack[sp1]; sp++; break;
          case dts_int:
            DataTypeStack[sp] = dts_dbl;
            DblStack[sp] = Misc.atof(StrStack[sp]) - IntStack[sp1]; sp++; break;
          case dts_str: {
            String s1 = StrStack[sp];
            int Pos = s1.indexOf(StrStack[sp1]);
            if (Pos>=0) {
              s1=s1.substring(Pos+StrStack[sp1].length());
              StrStack[sp] = (StrStack[sp].substring(0,Pos)) + s1;
            }
            sp++;
						break;
          }
        }
    }
  }

  /**
   * Unary conversions resolve the top operand, rewrite it in place with the new tag, and leave sp
   * just above it.
   */
  void ConvToInt_1() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_dbl: IntStack[sp] = (int)DblStack[sp]; break;
      case dts_str: IntStack[sp] = (int)Misc.atof(StrStack[sp]); break;
    }
		DataTypeStack[sp] = dts_int;
		sp++;
  }

  void ConvToDbl_1() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_int: DblStack[sp] = IntStack[sp]; break;
			case dts_str: DblStack[sp] = Misc.atof(StrStack[sp]); break;
    }
		DataTypeStack[sp] = dts_dbl;
		sp++;
  }

  void ConvToStr_1() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
      case dts_dbl: StrStack[sp] = Misc.FloatToStr(DblStack[sp]); break;
      case dts_int: StrStack[sp] = Misc.IntToStr(IntStack[sp]);  break;
    }
    DataTypeStack[sp] = dts_str;
    sp++;
  }

  /**
   * Converts the two top operands and stores them in consecutive slots. The right one is copied
   * down to sp+1 because resolving the left may have moved the left's slot away from the right's.
   */
  void ConvToDbl_2() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		switch (DataTypeStack[sp]) {
			case dts_int: DblStack[sp] = IntStack[sp]; break;
      case dts_str: DblStack[sp] = Misc.atof(StrStack[sp]); break;
    }
		DataTypeStack[sp] = dts_dbl; sp++;
    // The right operand's value is read from sp1 and written at the new top, closing any gap left
    // by consumed index arguments.
    switch (DataTypeStack[sp1]) {
      case dts_dbl: DblStack[sp] = DblStack[sp1]; break;
      case dts_int: DblStack[sp] = IntStack[sp1]; break;
      case dts_str: DblStack[sp] = Misc.atof(StrStack[sp1]); break;
    }
    DataTypeStack[sp] = dts_dbl; sp++;
  }

  /**
   * String version of ConvToDbl_2, with the same compaction of the right operand.
   */
  void ConvToStr_2() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
			case dts_int: StrStack[sp] = Misc.IntToStr(IntStack[sp]); break;
			case dts_dbl: StrStack[sp] = Misc.FloatToStr(DblStack[sp]); break;
    }
		DataTypeStack[sp] = dts_str; sp++;
    switch (DataTypeStack[sp1]) {
      case dts_str: StrStack[sp] = StrStack[sp1]; break;
			case dts_int: StrStack[sp] = Misc.IntToStr(IntStack[sp1]); break;
			case dts_dbl: StrStack[sp] = Misc.FloatToStr(DblStack[sp1]); break;
    }
    DataTypeStack[sp] = dts_str; sp++;
  }

  /**
   * The left operand becomes a string and the right a double, as Ex_Str_sSD expects for its
   * pattern and number.
   */
  void ConvToStr_1_Dbl_1() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
			case dts_int: StrStack[sp] = Misc.IntToStr(IntStack[sp]); break;
			case dts_dbl: StrStack[sp] = Misc.FloatToStr(DblStack[sp]); break;
    }
		DataTypeStack[sp] = dts_str; sp++;
    switch (DataTypeStack[sp1]) {
      case dts_int: DblStack[sp] = IntStack[sp1]; break;
      case dts_dbl: DblStack[sp] = DblStack[sp1]; break;
      case dts_str: DblStack[sp] = Misc.atof(StrStack[sp1]); break;
    }
    DataTypeStack[sp] = dts_dbl; sp++;
  }

  /**
   * Resolves and compacts two operands, then returns whether they should be compared as doubles.
   */
  boolean ConvToDbl_Str_2() {

		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    // Two strings keep their type and are only moved together; the copy is skipped when the right
    // one is already adjacent.
    if ((DataTypeStack[sp] == dts_str) && (DataTypeStack[sp1] == dts_str)) {
			sp++;
			if (sp != sp1) {
				StrStack[sp] = StrStack[sp1];
				DataTypeStack[sp] = DataTypeStack[sp1];
      }
			sp++;
      return false;
    }

		switch (DataTypeStack[sp]) {
			case dts_int: DblStack[sp] = IntStack[sp]; break;
			case dts_str: DblStack[sp] = Misc.atof(StrStack[sp]); break;
    }
		DataTypeStack[sp] = dts_dbl; sp++;

    switch (DataTypeStack[sp1]) {
			case dts_dbl: DblStack[sp] = DblStack[sp1]; break;
			case dts_int: DblStack[sp] = IntStack[sp1]; break;
			case dts_str: DblStack[sp] = Misc.atof(StrStack[sp1]); break;
    }
		DataTypeStack[sp] = dts_dbl; sp++;
    return true;
  }

  void ConvToInt_2() {
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		int sp1 = sp;
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
      case dts_dbl: IntStack[sp] = (int)DblStack[sp]; break;
      case dts_str: IntStack[sp] = (int)Misc.atof(StrStack[sp]);break;
    }
		DataTypeStack[sp] = dts_int; sp++;

		switch (DataTypeStack[sp1]) {
			case dts_dbl: IntStack[sp] = (int)DblStack[sp1]; break;
			case dts_int: IntStack[sp] = IntStack[sp1]; break;
			case dts_str: IntStack[sp] = (int)Misc.atof(StrStack[sp1]);break;
    }
		DataTypeStack[sp] = dts_int; sp++;
  }

  /**
   * Resolves the top ArgCount operands (at most 32) and pushes them back as doubles in their
   * original order, compacting away any consumed index arguments.
   */
  void ConvToDbl_C(int ArgCount) {

    double[] d = new double[32];

		for (int i=0; i<ArgCount; i++) {
      if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
      switch (DataTypeStack[sp]) {
        case dts_dbl: d[i] = DblStack[sp]; break;
        case dts_int: d[i] = IntStack[sp]; break;
        case dts_str: d[i] = Misc.atof(StrStack[sp]); break;
      }
    }

		for (int i=0; i<ArgCount; i++) {
      DataTypeStack[sp] = dts_dbl;
      DblStack[sp++] = d[ArgCount-i-1];
    }
  }


  /**
   * Operands arrive as doubles from ConvToDbl_2; the result is retagged as an int.
   */
  void Ex_And2_iDD() { //0x1C &&
		sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = ((DblStack[sp] != 0) && (DblStack[sp+1] != 0)) ? 1 : 0;
    sp++;
  }

  void Ex_Or2_iDD() { //0x1D ||
		sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = ((DblStack[sp] == 0) && (DblStack[sp+1] == 0)) ? 0 : 1;
    sp++;
  }

  void Ex_And_iII() {//0x1E &
		sp -= 2;
    IntStack[sp] = IntStack[sp]&IntStack[sp+1];
    sp++;
  }

  void Ex_Xor_iII() {//0x1F ^
		sp -= 2;
    IntStack[sp] = IntStack[sp]^IntStack[sp+1];
    sp++;
  }


  void Ex_Or_iII() { //0x20 |
    sp -= 2;
    IntStack[sp] = IntStack[sp] | IntStack[sp+1];
    sp++;
  }

  /**
   * Java masks the shift count to its low five bits, so 1 << 33 gives 2.
   */
  void Ex_ShiftL_iII() { //0x21
    sp -= 2;
    IntStack[sp] = IntStack[sp]<<IntStack[sp+1];
    sp++;
  }

  /**
   * >> is an arithmetic shift, so negative values keep their sign: -8 >> 1 gives -4.
   */
  void Ex_ShiftR_iII() { //0x22
    sp -= 2;
    IntStack[sp] = IntStack[sp]>>IntStack[sp+1];
    sp++;
  }

  /**
   * Comparisons write an int 1 or 0 into the left slot and drop the right one.
   */
  void Ex_Eq_iDD() { //0x23
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]==DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  /**
   * String comparisons use compareTo, which is case-sensitive and orders by UTF-16 code units.
   */
  void Ex_Eq_iSS() { //0x23
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) == 0) ? 1 : 0;
    sp++;
  }

  void Ex_Neq_iDD() { //0x24 !=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]!=DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  void Ex_Neq_iSS() { //0x24 !=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) != 0) ? 1 : 0;
    sp++;
  }

  void Ex_Gt_iDD() { //0x25 >
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]>DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  void Ex_Gt_iSS() { //0x25 >
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) > 0) ? 1 : 0;
    sp++;
  }

  void Ex_Lt_iDD() { //0x26 <
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]<DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  void Ex_Lt_iSS() { //0x26 <
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) < 0) ? 1 : 0;
    sp++;
  }


  void Ex_Ge_iDD() { //0x27 >=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]>=DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  void Ex_Ge_iSS() { //0x27 >=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) >= 0) ? 1 : 0;
    sp++;
  }

  void Ex_Le_iDD() { //0x28 <=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (DblStack[sp]<=DblStack[sp+1]) ? 1 : 0;
    sp++;
  }

  void Ex_Le_iSS() { //0x28 <=
    sp -= 2;
    DataTypeStack[sp] = dts_int;
    IntStack[sp] = (StrStack[sp].compareTo(StrStack[sp+1]) <= 0) ? 1 : 0;
    sp++;
  }
	
	/**
	 * Commands that produce no value push 0.0 as their result.
	 */
	void Ex_Beep_n() {//0x32
    Toolkit.getDefaultToolkit().beep();
      DataTypeStack[sp] = dts_dbl;
      DblStack[sp++] = 0;
    }

  void Ex_Beep_sS() {//0x33
    Toolkit.getDefaultToolkit().beep();
    Ex_Print_sS();
	}

  /**
   * Prints the top value, resolving a reference first, and leaves it on the stack as the result. A
   * slot with any other tag is kept without printing.
   */
  void Ex_Print_sS() {//0x34
    if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
    switch (DataTypeStack[sp]) {
      case dts_dbl: applet.Print(CurObj,
                               Misc.FloatToStr(DblStack[sp++])); break;
      case dts_str: applet.Print(CurObj,
                               StrStack[sp++]); break;
      case dts_int: applet.Print(CurObj,
                               Misc.IntToStr(IntStack[sp++])); break;
      default:
        sp++;
        break;
    }
  }

  void Ex_Halt_n() {//0x36
    applet.SimMainF.Stop();
    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  /**
   * Operand -1 targets the running object. Any other operand is a ValIdx whose table index selects
   * an object in applet.ObjTbl, and the other object commands use the same rule.
   */
  void Ex_Click_n() {//0x3A
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		applet.SimMainF.SimMouseClick(Obj_,false,0);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  void Ex_Run_n() {//0x3B
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		applet.SimMainF.RunAnim(Obj_,-1);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  /**
   * The animation count is the top double, truncated to int; Ex_Run_n passes -1 instead.
   */
  void Ex_Run_nD() {//0x3C
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		int AnimCount = (int)DblStack[--sp];
		applet.SimMainF.RunAnim(Obj_,AnimCount);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  void Ex_Stop_n() {//0x3D
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		applet.SimMainF.StopAnim(Obj_);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
	}

  void Ex_Goto_nD() {//0x3E
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
    double page = DblStack[--sp];
		applet.SimMainF.SetGotoPage(Obj_,page);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  /**
   * The first argument is set as the object's page number at once, and the second is handed to
   * SetGotoPage as the destination.
   */
  void Ex_Goto_nDD() {//0x3F
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		sp -= 2;
    
    double d1 = DblStack[sp+1];
    Obj_.setPageNo(DblStack[sp]);

		applet.SimMainF.SetGotoPage(Obj_ , d1);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  void Ex_ShowWindow_n() {//0x40
    TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
    Obj_.applet.ShowRunTimeWin(Obj_, 0);
    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
	}

  void Ex_PrintScreen_n() {//0x41
    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
	}

  /**
   * Times arrive in seconds and are stored in milliseconds, rounded: 1.25 gives 1250.
   */
  void Ex_SetPageTime_nD() {//0x42
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }

		sp--;
		// Outside a loop, one shared time is set and any per-page list is dropped. In a loop, the
		// program repeats at least once per page and pass LoopIdx sets that page's time; the
		// per-page list is created on first use, filled with the shared time.
		if (ProgLoopCount==0) {
			if (Obj_.AnimTimeList != null) {
        Obj_.AnimTimeList = null;
      }
			Obj_.AnimDef_AnimTime = (int)(DblStack[sp]*1000+0.5);
		} else {
			if (ProgLoopCount < Obj_.PageStrList.length) {
        ProgLoopCount = Obj_.PageStrList.length;
      }
			if (LoopIdx < Obj_.PageStrList.length) {
				if (Obj_.AnimTimeList==null) {
					int DefaultTime = Obj_.AnimDef_AnimTime;
          Obj_.AnimTimeList = new int[Obj_.PageStrList.length];
          for (int i=0; i<Obj_.PageStrList.length; i++) {
            Obj_.AnimTimeList[i] = DefaultTime;
          }
        }
				Obj_.AnimTimeList[LoopIdx] = (int)(DblStack[sp]*1000 + 0.5);
			}
		}
    Obj_.applet.SimMainF.UpDateAnimState(Obj_);
    Obj_.OrUpDateReq(Def.UPDATE_OBJ_S);
    
    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
  }

  /**
   * The page number is truncated and clamped to the page range. The time goes into the per-page
   * list, which is created from the shared time when absent.
   */
  void Ex_SetPageTime_nDD() {//0x43
	  TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }

		sp -= 2;
		int PageNo = (int)DblStack[sp];
		if (PageNo < 0) {
      PageNo = 0;
    }
		if (PageNo >= Obj_.PageStrList.length) {
			PageNo = Obj_.PageStrList.length-1;
    }

    if (Obj_.AnimTimeList==null) {
      int DefaultTime = Obj_.AnimDef_AnimTime;
      Obj_.AnimTimeList = new int[Obj_.PageStrList.length];
      for (int i=0; i<Obj_.PageStrList.length; i++) {
        Obj_.AnimTimeList[i] = DefaultTime;
      }
    }
    Obj_.AnimTimeList[PageNo] = (int)(DblStack[sp+1]*1000+0.5);

    Obj_.applet.SimMainF.UpDateAnimState(Obj_);
    Obj_.OrUpDateReq(Def.UPDATE_OBJ_S);

    DataTypeStack[sp] = dts_dbl;
    DblStack[sp++] = 0;
	}

  /**
   * Pushes the number of elements in the slice left after the given indexes: 4 for one index into
   * ArrayCount {3,4}, and 12 for none. A non-reference operand prints an error, and an object
   * property pushes 1.
   */
  void Ex_Count_dD() { //71
		double[] DD = new double[4] ;
		if (DataTypeStack[--sp] !=  dts_val) {
      applet.PrintErr(CurObj,
                   "Count の対象が変数ではありません。");
      DataTypeStack[sp] = dts_int; IntStack[sp++] = 1;
      return;
    }
    int ValIdx = IntStack[sp];
    int ArgCount = ArgStack[sp];
    int vs = CurObj.ProgValIdxList[ValIdx];
		TValData vData =
      applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];

  	if ((vs & 0xFFF00) != 0) {
      DataTypeStack[sp] = dts_int; IntStack[sp++] = 1;
      return;
    }

    for (int i=0; i<ArgCount; i++) {
			if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
			switch (DataTypeStack[sp]) {
        case dts_dbl: DD[ArgCount-i-1] = DblStack[sp]; break;
        case dts_int: DD[ArgCount-i-1] = IntStack[sp]; break;
        case dts_str: DD[ArgCount-i-1] = Misc.atof(StrStack[sp]); break;
      }
    }

		int StartPos1 = 0;
		int ElementCount = 1;
		//----------- 配列読みだし-----------
    CurObj.applet.SetLockWait();
    for (int i=0; i<vData.ArrayLevel; i++) {
			int Len = vData.ArrayCount[i];
      if (i<ArgCount) {
				double k = DD[i];
        if (k<0) {
          k=0;
        } else if (k >= (Len-1)) {
          k = Len-1;
        }
        StartPos1 = StartPos1*Len + (int)Math.floor(k);
      } else {
        ElementCount *= Len;  //RestElement
      }
    }
    //------------- End ----------------------
    CurObj.applet.ResetLockWait();
    DataTypeStack[sp] = dts_int; IntStack[sp++] = ElementCount;
  }


  /**
   * Sums the selected slice as a double, blending each element with the next slice when the last
   * index has a fraction. With RangeF, the two values on top give an inclusive element range
   * within the slice, clamped to it. Opcode 72 passes false, which sums the whole slice.
   */
  void Ex_Total_dD(boolean RangeF) { //72
		int RangeEnd = 0;
		int RangeStart = 0;
		double k1 =0 ;
		double[] DD = new double[4] ;

		if (RangeF) {
      ConvToDbl_2();
      sp--;
      // Adding 1 makes the end inclusive, so the range 1..2 sums two elements.
      RangeEnd = (int)(DblStack[sp] + 1);
      RangeStart = (int)DblStack[--sp];
    }
		if (DataTypeStack[--sp] !=  dts_val) {
      applet.PrintErr(CurObj,
                   "Total の対象が変数ではありません。");
      DataTypeStack[sp] = dts_int; IntStack[sp++] = 0;
      return;
    }
    int ValIdx = IntStack[sp];
    int ArgCount = ArgStack[sp];
    int vs = CurObj.ProgValIdxList[ValIdx];
		TValData vData =
                applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];

		// An object property yields its value rather than a sum.
		if ((vs & 0xFFF00) != 0) {
      int SysId = (vs >> 8) & 0xFFF;
      Ex_GetSysValData(
        applet.ObjTbl[CurObj.ProgValIdxList[ValIdx+1]],
        SysId
      );
      return;
    }
		byte ValType = vData.ValDataType;

    for (int i=0; i<ArgCount; i++) {
			if (DataTypeStack[--sp] == dts_val) {
        Ex_ConvDataFromVal();
      }
			switch (DataTypeStack[sp]) {
        case dts_dbl: DD[ArgCount-i-1] = DblStack[sp]; break;
        case dts_int: DD[ArgCount-i-1] = IntStack[sp]; break;
        case dts_str: DD[ArgCount-i-1] = Misc.atof(StrStack[sp]); break;
      }
    }

		int StartPos1 = 0;
		int ElementCount = 1;
    double LoopRate = 0 ;

		//----------- 配列読みだし-----------
    CurObj.applet.SetLockWait();
    for (int i=0; i<vData.ArrayLevel; i++) {
      int Len = vData.ArrayCount[i];
      if (i<ArgCount) {
				double k = DD[i];
        if (k<0) {
          k=0;
        } else if (k >= (Len-1)) {
          k = Len-1;
        }
        k1 = (int)Math.floor(k);
        StartPos1 = StartPos1*Len + (int)k1;
        LoopRate = k -k1;
      } else {
        ElementCount *= Len;  //RestElement
      }
    }
    StartPos1 *=  ElementCount;
		int StartPos2, EndPos2;
		if (!RangeF) {
      RangeStart = 0;
      RangeEnd = ElementCount;
    } else {
			if (RangeStart<0) {
        RangeStart = 0;
      }
			if (RangeEnd > ElementCount) {
        RangeEnd = ElementCount;
      }
    }
		StartPos2 = StartPos1 + RangeStart;
    EndPos2 = StartPos1 + RangeEnd;

    double d1 = 0 ;
    for (int i= StartPos2; i<EndPos2; i++) {
      if (LoopRate==0) {
        switch (ValType) {
          case dts_dbl: d1 += vData.dDatap[i] ;break;
          case dts_int: d1 += vData.iDatap[i] ;break;
          case dts_str: d1 += Misc.atof(vData.sDatap[i]) ;break;
        }
      } else {
        switch (ValType) {
          case dts_dbl: {
            d1 += vData.dDatap[i]*(1-LoopRate) + LoopRate*vData.dDatap[i+ElementCount];
            break;
          }
          case dts_int: {
            d1 += vData.iDatap[i]*(1-LoopRate) + LoopRate*vData.iDatap[i+ElementCount];
            break;
          }
          case dts_str: {
            d1 += Misc.atof(vData.sDatap[i])*(1-LoopRate)
                + LoopRate*Misc.atof(vData.sDatap[i+ElementCount]);
            break;
          }
        }
      }
    }
    //------------- End ----------------------
    CurObj.applet.ResetLockWait();
    DataTypeStack[sp] = dts_dbl; DblStack[sp++] = d1;

	}

  //--------------------------------------------------------
  // マウス座標を Obj の座標系に変換
  double Ex_MouseXY_d(TObj Obj, boolean IsX) {
    // The mouse position is divided by the view zoom. When it was measured relative to another
    // object, it is mapped through rows m[6..11] from FromObj.GetDrawRect and then through rows
    // m[0..5] from Obj.GetDrawRect, both against Obj.rootObj. Y is returned negated.
    double[] m = new double[12];
    TObj FromObj = applet.SimMainF.MouseXYFromObj;
    double x = applet.SimMainF.MouseX / applet.SimMainF.MouseViewZoomW;
    double y = applet.SimMainF.MouseY / applet.SimMainF.MouseViewZoomH;
    if (FromObj != Obj) {
      FromObj.GetDrawRect(Obj.rootObj, m);
      double x2 = m[6]*x + m[7]*y + m[8];
      double y2 = m[9]*x + m[10]*y + m[11];
      Obj.GetDrawRect(Obj.rootObj, m);
      x = m[0]*x2 + m[1]*y2 + m[2];
      y = m[3]*x2 + m[4]*y2 + m[5];
    }
    if (IsX) {
      return x;
    }
    return -y;
  }

  void Ex_WatchCall() {}

  /**
   * Writes pixels of the object's first image. A plain value fills every pixel, a multi-element
   * variable copies its slice in order and repeats its last element, and in a loop pass LoopIdx
   * writes one pixel. Pushes -1 for objects without an image table, otherwise 0.
   */
  void Ex_SetImg_nI() {
		int ProgSp, Pixel, StartPos,i;
    int	ByteCount = 1;

		int ValIdx = 0;

		int vs = 0;

		int ObjIdx = ProgTbl[ProgPos++];

		byte VType = DataTypeStack[--sp];
    TObj Obj;
		if (ObjIdx==-1) {
        Obj = CurObj;
		} else {
        Obj = applet.ObjTbl[CurObj.ProgValIdxList[ObjIdx+1]];
    }

		if (Obj.objData.imgTbl == null) {
      DataTypeStack[sp] = dts_int; IntStack[sp++] = -1;
      return;
    }
		TImg img = Obj.objData.imgTbl[0];

    //First Set
		if (!Obj.objData.UseSetImgF) {
      // First use: image slot 0 is created if missing and every other slot is pointed at it. Each
      // distinct image being replaced is subtracted from UseObjDataImgSize as Width*Height.
      Obj.objData.UseSetImgF = true;
			if (img==null) {
        img = new TImg(0, 0, Obj.Width, Obj.Height);
        Obj.objData.imgTbl[0]= img;
      }

      for (i=1; i<Obj.objData.imgTbl.length ; i++) {
        if (Obj.objData.imgTbl[i] != null) {
					if (Obj.objData.imgTbl[i] != img) {
            applet.UseObjDataImgSize -= Obj.Width * Obj.Height;
          }
        }
        Obj.objData.imgTbl[i] = img;
      }
    }

    int[] ESP = new int[1];

    if (VType == dts_val) {
    int ValIdx2 = IntStack[sp];
      vs = CurObj.ProgValIdxList[ValIdx2];
		  // Object properties and looping programs need a single value per pass, so the reference
		  // is resolved. Otherwise only the source slice length is measured, and sp is restored so
		  // the reference stays for the copy below.
		  if ((vs & 0xFFF00) != 0 || ProgLoopCount != 0) {
        Ex_ConvDataFromVal();
        VType = DataTypeStack[sp];
      } else {
        ProgSp = sp;
			  ByteCount = Ex_GetCopySrcLength(ESP);
        sp = ProgSp;
      }
    }

    Obj.applet.SetLockWait();
    if (ProgLoopCount==0) {
			if (VType != dts_val) {
          switch (VType) {
            case dts_dbl: Pixel = (int)DblStack[sp]; break;
            case dts_int: Pixel = IntStack[sp]; break;
            case dts_str: Pixel = Misc.atoi(StrStack[sp]); break;
            default : Pixel = 0; break;
          }
          for (i=0; i<Obj.Width*Obj.Height; i++) {
          img.data[i] = Pixel;
					}
				} else {
          ValIdx = IntStack[sp];
          sp = Ex_SkipValArgStack(sp) + 1;
    			TValData vData1 =
              applet.ValDataTbl[CurObj.ProgValIdxList[ValIdx+1]];
          // The copy length is capped at the pixel count; the remaining pixels get the last copied
          // element.
          if (ByteCount > (Obj.Width * Obj.Height)) {
            ByteCount = Obj.Width * Obj.Height;
          }
          StartPos = ESP[0];
          if (vData1.ValDataType == dts_int) {
            for (i=0; i<ByteCount;i++) {
              img.data[i] = vData1.iDatap[StartPos+i];
            }
            for (i=ByteCount; i<Obj.Width * Obj.Height; i++) {
              img.data[i] = vData1.iDatap[StartPos+ByteCount-1];
            }
          } else if (vData1.ValDataType == dts_dbl) {
            for (i=0; i<ByteCount;i++) {
              img.data[i] = (int)vData1.dDatap[StartPos+i];
            }
            for (i=ByteCount; i<Obj.Width * Obj.Height; i++) {
              img.data[i] = (int)vData1.dDatap[StartPos+ByteCount-1];
            }
          } else if (vData1.ValDataType == dts_str) {
            for (i=0; i<ByteCount;i++) {
              img.data[i] = Misc.atoi(vData1.sDatap[StartPos+i]);
            }
            Pixel = Misc.atoi(vData1.sDatap[StartPos+ByteCount-1]);
            for (i=ByteCount; i<Obj.Width * Obj.Height; i++) {
              img.data[i] = Pixel;
            }
          }
				}
    	} else {
        switch (VType) {
          case dts_dbl: Pixel = (int)DblStack[sp]; break;
          case dts_int: Pixel = IntStack[sp]; break;
          case dts_str: Pixel = Misc.atoi(StrStack[sp]); break;
          default : Pixel = 0; break;
        }
				// Each pass sets pixel LoopIdx, and the program repeats at least once per pixel.
				if (LoopIdx < (Obj.Width * Obj.Height)) {
          img.data[LoopIdx] = Pixel;
          if (ProgLoopCount < (Obj.Width * Obj.Height)) {
            ProgLoopCount = Obj.Width * Obj.Height;
          }
        }
			}
    Obj.applet.ResetLockWait();
    Obj.OrUpDateReq(Def.UPDATE_OBJ_S);

    DataTypeStack[sp] = dts_int; IntStack[sp++] = 0;
    return;
    }


  /**
   * Both operands become strings, with the name below and the value on top. Outside a loop ind2 is
   * -1, meaning all pages or the shared setting. In a loop each pass sets page LoopIdx, and the
   * program repeats at least once per page.
   */
  void Ex_SetParam_nSS() { //0x38
    ConvToStr_2();

  	TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
    sp--;

    String Val = StrStack[sp];
    sp--;
    String Name = StrStack[sp];

    if (ProgLoopCount == 0) {
			Ex_SetParam(Obj_, Name, -1, Val);
    } else {
			if (ProgLoopCount < Obj_.PageStrList.length) {
        ProgLoopCount = Obj_.PageStrList.length;
      }
			Ex_SetParam(Obj_, Name, LoopIdx, Val);
    }

    DataTypeStack[sp] = dts_int; IntStack[sp++] = 0;
  }

  /**
   * Converts the value, the index and the name in turn from the top down, stepping sp below each.
   * That leaves sp on the name, so name, index and value are read at sp, sp+1 and sp+2.
   */
  void Ex_SetParam_nSIS() { //0x39
    ConvToStr_1();
    sp--;
    ConvToInt_1();
    sp--;
    ConvToStr_1();
    sp--;

    TObj Obj_;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
    String  name =StrStack[sp];
    int ind2 =IntStack[sp+1];
    String val =StrStack[sp+2];
		Ex_SetParam(Obj_,name,ind2,val) ;

    DataTypeStack[sp] = dts_int; IntStack[sp++] = 0;
  }

  /**
   * Writes one animation or table parameter chosen by case-insensitive name. ind2 -1 addresses all
   * pages or the shared value; any other value is a page index. The numeric forms are parsed once
   * up front as int vl and double d1.
   */
  void Ex_SetParam(TObj Obj, String name, int ind2, String val) {
		boolean handled = true;
    int vl = Misc.atoi(val);
    double d1 = Misc.atof(val);
    String Name1 = name.toLowerCase();
		if (Name1.equals("memo")) {
      Obj.objMemo=val;
    } else if (Name1.equals("dispanim")) {
      Obj.AnimDef_DispAnimF = (vl!=0);
      Obj.applet.SimMainF.UpDateAnimState(Obj);
    } else if (Name1.equals("animcount")) {
      Obj.AnimDef_LoopCount = (byte)vl;
    } else if (Name1.equals("loopanim")) {
      Obj.AnimDef_LoopAnimF = (vl!=0);
      Obj.applet.SimMainF.UpDateAnimState(Obj);
    } else if (Name1.equals("animminwaittime")) {
      // Wait times are seconds stored in hundredths: 1.5 gives 150.
      Obj.AnimDef_AutoRunTime1 = (short)(d1*100+0.5);
    } else if (Name1.equals("animmaxwaittime")) {
      Obj.AnimDef_AutoRunTime2 = (short)(d1*100+0.5);
    } else if (Name1.equals("pagetime")) {
			// ind2 -1 sets the shared time and drops the per-page times. A page index beyond the
			// page count is ignored.
			if (ind2==-1) {
				if (Obj.AnimTimeList!=null) {
          Obj.AnimTimeList = null;
        }
				Obj.AnimDef_AnimTime = (int)(d1*1000+0.5);
      } else {
				if (ind2 < Obj.PageStrList.length) {
					if (Obj.AnimTimeList==null) {
            Obj.AnimTimeList = new int[Obj.PageStrList.length];
            for (int i=0; i<Obj.PageStrList.length; i++) {
              Obj.AnimTimeList[i] = Obj.AnimDef_AnimTime;
            }
          }
					Obj.AnimTimeList[ind2] = (int)(d1*1000+0.5);
				}
      }
      Obj.applet.SimMainF.UpDateAnimState(Obj);
    } else if (Name1.equals("animmode")) {
			// Mode values map to stored directions: 0 or less gives 1, 1 gives 3, and anything
			// larger gives 2. Ex_GetParam maps them back.
			if (vl<=0) {
        Obj.AnimDef_RevAnimDir = 1;
			} else if (vl==1) {
        Obj.AnimDef_RevAnimDir = 3;
			} else {
        Obj.AnimDef_RevAnimDir = 2;
      }
    } else if (Name1.equals("autozeropage")) {
      Obj.AnimDef_AutoZeroPageF = (vl!=0);
    } else if (Name1.equals("stepanim")) {
      Obj.AnimDef_IntPageF = (vl!=0);
    } else if (Name1.equals("mousedragmode")) {
      // Drag, mouse and parent modes are 4-bit fields clamped to 0..15. Drag mode is the low
      // nibble of AnimDef_MouseActionType2; mouse mode is the low nibble and parent mode the high
      // nibble of AnimDef_MouseAnimType.
      if (vl<0)  vl = 0;
      if (vl>15) vl = 15 ;
      Obj.AnimDef_MouseActionType2 &= 0xF0;
      Obj.AnimDef_MouseActionType2 |= (vl);
    } else if (Name1.equals("mousemode")) {
      if (vl<0)  vl = 0;
      if (vl>15) vl = 15 ;
      Obj.AnimDef_MouseAnimType &= 0xF0;
      Obj.AnimDef_MouseAnimType |= (vl);
    } else if (Name1.equals("mouseparentmode")) {
      if (vl<0)  vl = 0;
      if (vl>15) vl = 15 ;
      Obj.AnimDef_MouseAnimType &= 0x0F;
      Obj.AnimDef_MouseAnimType |= vl*0x10;
    } else if (Name1.equals("mousejumppage")) {
      // The jump page is clamped to -2 at the bottom and to the last page at the top.
      if (vl<-2) vl = -2;
			if (vl >= Obj.PageStrList.length) {
        vl = Obj.PageStrList.length-1;
      }
			Obj.AnimDef_JumpPageNo = (short)vl;
    } else if (Name1.equals("mouseoveranim")) {
      // Mouse-over animation is bit 0x10 of AnimDef_MouseActionType2, next to the drag-mode
      // nibble.
      if (vl!=0) {
        Obj.AnimDef_MouseActionType2 |= 0x10;
      } else {
        Obj.AnimDef_MouseActionType2 &= ~0x10;
      }
    } else if (Name1.equals("animeffecttime")) {
			// Effect time is stored in half-second units, clamped to 0..8: 1.7 s gives 3. An
			// effect word holds the time in bits 0-7, the parameter in bits 8-15 and the mode in
			// bits 16-23.
			int EffectTime = (int)(d1*2);
			if (EffectTime<0) {
        EffectTime = 0;
      }
			if (EffectTime>8) {
        EffectTime = 8 ;
      }
			// With per-page effects, ind2 -1 updates every page. AnimDef_EffectData is updated as
			// well when ind2 is -1 or names the current page, truncated from FPageNo.
			if (Obj.AnimEffectList != null) {
				if (ind2==-1) {
          for (int i=0; i<Obj.PageStrList.length; i++) {
            Obj.AnimEffectList[i] =
                    ((Obj.AnimEffectList)[i] & 0xFFFFFF00) | (EffectTime);
          }
				} else if (ind2 < Obj.PageStrList.length) {
          Obj.AnimEffectList[ind2] =
                   (Obj.AnimEffectList[ind2] & 0xFFFFFF00) | (EffectTime);
        }
				if ((ind2==-1) ||  (ind2==(int)Obj.FPageNo)) {
          Obj.AnimDef_EffectData = (Obj.AnimDef_EffectData & 0xFFFFFF00) | (EffectTime);
        }
      } else {
        Obj.AnimDef_EffectData = (Obj.AnimDef_EffectData & 0xFFFFFF00) | (EffectTime);
      }
    } else if (Name1.equals("animeffectmode")) {
			// Effect mode is clamped to one byte and placed in bits 16-23.
			if (vl<0) {
        vl = 0;
      }
			if (vl>255) {
        vl=255;
      }
			if (Obj.AnimEffectList != null) {
				if (ind2==-1) {
          for (int i=0; i<Obj.PageStrList.length; i++) {
            Obj.AnimEffectList[i] =
                    (Obj.AnimEffectList[i] & 0xFF00FFFF) | (vl*0x10000);
          }
				} else if (ind2 < Obj.PageStrList.length) {
          Obj.AnimEffectList[ind2] =
                  (Obj.AnimEffectList[ind2] & 0xFF00FFFF) | (vl*0x10000);
        }
				if ((ind2==-1) || (ind2==(int)Obj.FPageNo)) {
          Obj.AnimDef_EffectData =
                  (Obj.AnimDef_EffectData & 0xFF00FFFF) | (vl*0x10000);
        }
      } else {
        Obj.AnimDef_EffectData =
                (Obj.AnimDef_EffectData & 0xFF00FFFF) | (vl*0x10000);
      }
    } else if (Name1.equals("animeffectparam")) {
			// Effect parameter is clamped to one byte and placed in bits 8-15.
			if (vl<0) {
        vl = 0;
      }
			if (vl>255) {
        vl = 255;
      }
			if (Obj.AnimEffectList != null) {
				if (ind2==-1) {
          for (int i=0; i<Obj.PageStrList.length; i++) {
            Obj.AnimEffectList[i] =
                    (Obj.AnimEffectList[i] & 0xFFFF00FF) | (vl*0x100);
          }
				} else if (ind2 < Obj.PageStrList.length) {
          Obj.AnimEffectList[ind2] =
                  (Obj.AnimEffectList[ind2] & 0xFFFF00FF) | (vl*0x100);
        }
				if ((ind2==-1) || (ind2==(int)Obj.FPageNo)) {
          Obj.AnimDef_EffectData =
                  (Obj.AnimDef_EffectData & 0xFFFF00FF) | (vl*0x100);
        }
      } else {
        Obj.AnimDef_EffectData =
                (Obj.AnimDef_EffectData & 0xFFFF00FF) | (vl*0x100);
      }

    } else {
			handled = false;
    }
		// Names this method does not know are offered to a table object's own SetParam.
		if (handled == false) {
			if (Obj.ObjType == Def.otTableObj) {
        handled =
                ((TTableObjData)Obj.objData.ObjData).SetParam(Name1, ind2, val);
      }
    }

		// Unknown names only print a message; known ones request an object update.
		if (handled == false) {
		  System.out.println(
                CurObj.objName + " @Set " + name + " が見つかりません。");
    } else {
      Obj.OrUpDateReq(Def.UPDATE_OBJ_S);
    }
	}

  //------- GetParam ------------
  void Ex_GetParam_nS() { //0x71

    // The name is converted to a string, and page selection follows the same loop rule as
    // Ex_SetParam_nSS.
    ConvToStr_1();

    int Idx = ProgTbl[ProgPos++];
    TObj Obj_;
    if (Idx==-1) {
        Obj_ = CurObj;
    } else {
        Obj_ = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
    sp--;
    String Name = StrStack[sp];
    String Val;

    if (ProgLoopCount == 0) {
      Val = Ex_GetParam(Obj_,Name,-1);
    } else {
			if (ProgLoopCount < Obj_.PageStrList.length) {
        ProgLoopCount = Obj_.PageStrList.length;
      }
      Val = Ex_GetParam(Obj_, Name, LoopIdx);
    }
    DataTypeStack[sp] = dts_str; StrStack[sp++] = Val;

  }

  /**
   * Index on top, name below. After the two conversions sp is on the name with the index at sp+1,
   * and both are replaced by the result string.
   */
  void Ex_GetParam_nSI() { //0x72
    ConvToInt_1();
    sp--;
    ConvToStr_1();
    sp--;


		TObj Obj;
    int Idx = ProgTbl[ProgPos++];
    if (Idx==-1) {
        Obj = CurObj;
    } else {
        Obj = applet.ObjTbl[CurObj.ProgValIdxList[Idx+1]];
    }
		String  Val =  Ex_GetParam(
                        Obj, StrStack[sp], IntStack[sp+1]);
    DataTypeStack[sp] = dts_str; StrStack[sp++] = Val;
  }


  /**
   * Reverse of Ex_SetParam, returning the value as a string. Stored units are converted back:
   * hundredths and milliseconds to seconds, and half-second effect units to seconds. Page indexes
   * are clamped here rather than ignored. Unknown names print a message and give an empty string.
   */
  String Ex_GetParam(TObj Obj, String Name, int ind2) {
		boolean handled = true;
    int EffectData;
    String Val = "";

    String Name1 = Name.toLowerCase();
    if (Name1.equals("memo"))
      Val=Obj.objMemo;
    else if (Name1.equals("dispanim"))
      Val=Misc.IntToStr((Obj.AnimDef_DispAnimF?1:0));
    else if (Name1.equals("animcount"))
      Val=Misc.IntToStr(Obj.AnimDef_LoopCount);
    else if (Name1.equals("loopanim"))
      Val=Misc.IntToStr((Obj.AnimDef_LoopAnimF?1:0));
    else if (Name1.equals("animminwaittime"))
      Val=Misc.FloatToStr((double)(Obj.AnimDef_AutoRunTime1)/100.0);
    else if (Name1.equals("animmaxwaittime"))
      Val=Misc.FloatToStr((double)(Obj.AnimDef_AutoRunTime2)/100.0);
    else if (Name1.equals("pagetime")) {
			// Without a per-page list the shared time is returned for any page.
			if (Obj.AnimTimeList==null) {
        Val=(Misc.FloatToStr((double)(Obj.AnimDef_AnimTime)/1000));
      } else {
				if (ind2<0) {
          ind2 = 0;
        }
				if (ind2>=Obj.AnimTimeList.length) {
          ind2 = Obj.AnimTimeList.length-1;
        }
        Val=Misc.FloatToStr((double)(Obj.AnimTimeList[ind2])/1000);
      }
    } else if (Name1.equals("animmode")) {
			if (Obj.AnimDef_RevAnimDir==3) {
        Val="1";
			} else if (Obj.AnimDef_RevAnimDir==2) {
        Val="2";
      } else {
        Val="0";
      }
    } else if (Name1.equals("autozeropage")) {
      Val=Misc.IntToStr((Obj.AnimDef_AutoZeroPageF?1:0));
    } else if (Name1.equals("stepanim")) {
      Val=Misc.IntToStr((Obj.AnimDef_IntPageF?1:0));
    } else if (Name1.equals("mousedragmode")) {
      Val=Misc.IntToStr((Obj.AnimDef_MouseActionType2) & 0x0F);
    } else if (Name1.equals("mousemode")) {
      Val=Misc.IntToStr(Obj.AnimDef_MouseAnimType & 0x0F);
    } else if (Name1.equals("mouseparentmode")) {
      Val=Misc.IntToStr(((Obj.AnimDef_MouseAnimType) >> 4) & 0x0F);
    } else if (Name1.equals("mousejumppage")) {
      Val=Misc.IntToStr(Obj.AnimDef_JumpPageNo);
    } else if (Name1.equals("mouseoveranim")) {
      Val=Misc.IntToStr(((Obj.AnimDef_MouseActionType2) & 0x10)!=0 ? 1 : 0);
    } else if (Name1.equals("animeffecttime")) {
      if (Obj.AnimEffectList != null) {
				if (ind2<0) {
          ind2 = 0;
        }
				if (ind2>=Obj.PageStrList.length) {
          ind2 = Obj.PageStrList.length - 1;
        }
        EffectData = Obj.AnimEffectList[ind2];
      } else {
        EffectData = Obj.AnimDef_EffectData;
      }
      Val=Misc.FloatToStr((EffectData & 0xFF)/2.0);
    } else if (Name1.equals("animeffectmode")) {
			if (Obj.AnimEffectList != null) {
				if (ind2<0) {
          ind2 = 0;
        }
				if (ind2>=Obj.PageStrList.length) {
          ind2 = Obj.PageStrList.length-1;
        }
        EffectData = Obj.AnimEffectList[ind2];
      } else {
        EffectData = Obj.AnimDef_EffectData;
      }
      Val=Misc.IntToStr((EffectData / 0x10000) & 0xFF);
    } else if (Name1.equals("animeffectparam")) {
      if (Obj.AnimEffectList != null) {
				if (ind2<0) {
          ind2 = 0;
        }
				if (ind2 >= Obj.PageStrList.length) {
          ind2 = Obj.PageStrList.length-1;
        }
        EffectData = Obj.AnimEffectList[ind2];
      } else {
        EffectData = Obj.AnimDef_EffectData;
      }
      Val=Misc.IntToStr((EffectData / 0x100) & 0xFF);
    } else {
      handled = false;
    }

		if (handled == false) {
			if (Obj.ObjType == Def.otTableObj) {
        Val=((TTableObjData)Obj.objData.ObjData).GetParam(Name1, ind2);
        handled = ((TTableObjData)Obj.objData.ObjData).GetParamRet;
      }
    }

		if (handled == false) {
      System.out.println(
                CurObj.objName + " @Get " + Name + " が見つかりません。");
			Val = "";
    }
		return Val;

	}

  /**
   * Arguments from the bottom are flag, x and y. Coordinates have their origin at the object's
   * centre with y upward, and are mapped to a pixel column and row: for a 100x50 object, (0,0)
   * gives px 50 and py 25.
   */
  void Ex_GetImage_iIDD() { //0x31
		TObj Obj;
    ConvToDbl_2();
    sp--;
		double y = DblStack[sp];
    sp--;
		double x = DblStack[sp];

    ConvToInt_1();
    sp--;
		int flag = IntStack[sp];

    int ObjIdx = ProgTbl[ProgPos++];
    if (ObjIdx==-1) {
        Obj = CurObj;
		} else {
        Obj = applet.ObjTbl[CurObj.ProgValIdxList[ObjIdx+1]];
    }

		if (Obj.objData.imgTbl == null) {
      DataTypeStack[sp] = dts_int; IntStack[sp++] = -1;
      return;
    }

		x = x + Obj.Width/2.0;
		y = y - Obj.Height/2.0;
    int px = (int)Math.floor(x);
    int py = (int)-Math.floor(y);
    switch (Obj.ObjType) {
			case Def.otImageObj:
      case Def.otJPEGObj:
      case Def.otExeObj: {
				Obj.objData.getPixel(px,py);
				int r = Obj.objData.getPixel(px,py);
				// A flag of 4 or more returns the whole pixel word. Flags 0 to 3 select one byte,
				// from bits 24-31 for 0 down to bits 0-7 for 3.
				if (flag >=4) {
          DataTypeStack[sp] = dts_int; IntStack[sp++] = r;
          return;
        }
        r = r >> (24-8*flag) & 0xff;
				DataTypeStack[sp] = dts_int; IntStack[sp++] = r;
        return;
      }
      // Object types without pixels push 0.
      default:
			DataTypeStack[sp] = dts_int; IntStack[sp++] = 0;
      return;
    }
   }

  /**
   * The math functions work in place on the top double, which the dispatch converted beforehand.
   */
  void Ex_Abs_dD() { //0x4A
    DblStack[sp-1] = Math.abs(DblStack[sp-1]);
  }

  void Ex_ArcCos_dD() { //0x4B
    DblStack[sp-1] = Math.acos(DblStack[sp-1]);
  }

  void Ex_ArcCosh_dD() { //0x4C
    // Log form of the inverse hyperbolic cosine; arguments below 1 give NaN.
    double k = DblStack[sp-1];
    DblStack[sp-1] = Math.log(k + Math.sqrt(k*k-1));
  }

  void Ex_ArcSin_dD() { //0x4D
    DblStack[sp-1] = Math.asin(DblStack[sp-1]);
  }

  void Ex_ArcSinh_dD() { //0x4E
    double k = DblStack[sp-1];
    DblStack[sp-1] = Math.log(k + Math.sqrt(k*k+1));
  }

  void Ex_ArcTan_dD() { //0x4F
    DblStack[sp-1] = Math.atan(DblStack[sp-1]);
  }

  /**
   * The first argument is y and the top is x, in the same order as Math.atan2.
   */
  void Ex_ArcTan2_dDD() { //0x50
		sp--;
    DblStack[sp-1] = Math.atan2(DblStack[sp-1],DblStack[sp]);
  }

  void Ex_ArcTanh_dD() { //0x51
    double k = DblStack[sp-1];
    // Arguments of magnitude 1 give an infinity, and larger ones give NaN.
    DblStack[sp-1] = 0.5*Math.log((1+k)/(1-k));
  }

  void Ex_Ceil_dD() { //0x52
    DblStack[sp-1] = Math.ceil(DblStack[sp-1]);
  }

  void Ex_Cos_dD() { //0x53
    DblStack[sp-1] = Math.cos(DblStack[sp-1]);
  }

  void Ex_Cosh_dD() { //0x54
    double k = DblStack[sp-1];
    DblStack[sp-1] = (Math.exp(k) + Math.exp(-k)) / 2.0;
  }

  void Ex_CoTan_dD() { //0x55
    double k = DblStack[sp-1];
    DblStack[sp-1] = 1/Math.tan(k);
  }

  void Ex_Exp_dD() { //0x56
    DblStack[sp-1] = Math.exp(DblStack[sp-1]);
  }

  /**
   * Product 2..n in double after truncating n. An n below 2 gives 1, and 171 or more overflows to
   * Infinity.
   */
  void Ex_Fact_dD() { //0x57
    double d1;
		int n = (int)DblStack[sp-1];
    d1 = 1;
    try {
      for(int k=2; k<=n; k++) {
        d1 *= k;
      }
    } catch (Exception e) {
      DblStack[sp-1] = 1;
    }
		DblStack[sp-1] = d1;
  }

  void Ex_Floor_dD() { //0x58
    DblStack[sp-1] = Math.floor(DblStack[sp-1]);
  }

  /**
   * Square root of the sum of both arguments squared: 3 and 4 give 5.
   */
  void Ex_Hypot_dDD() { //0x59
    double x = DblStack[sp-1];
    double y = DblStack[sp-2];
		sp--;
    DblStack[sp-1] = Math.sqrt(x*x+y*y);
  }

  void Ex_Log_dD() { //0x5A
    DblStack[sp-1] = Math.log(DblStack[sp-1]);
  }

  void Ex_Log2_dD() { //0x5B
    double k = DblStack[sp-1];
    DblStack[sp-1] = Math.log(k)/Def.Log_2;
  }

  void Ex_Log10_dD() { //0x5C
    double k = DblStack[sp-1];
    DblStack[sp-1] = (Math.log(k))/Def.Log_10;
  }

  /**
   * The first argument is the base: LogN(2, 8) gives 3.
   */
  void Ex_LogN_dDD() { //0x5D
    double x = DblStack[sp-1];
    double y = DblStack[sp-2];
		sp--;
    DblStack[sp-1] = (Math.log(x))/(Math.log(y));
  }

  /**
   * Raises the first argument to the power of the second.
   */
  void Ex_Power_dDD() { //0x5E
		sp--;
    DblStack[sp-1] = Math.pow(DblStack[sp-1] , DblStack[sp]);
  }

  /**
   * Polar Gaussian method: draws points in the unit square until one falls inside the unit circle,
   * then scales by Spread around Mean.
   */
  void Ex_RandG_dDD() { //0x5F
    double d1;
    double Spread;
    Spread = DblStack[sp-1];
		double Mean = DblStack[sp-2];
		sp--;
		// RandG_sw flips on every call. RandG_r2 and RandG_s carry the second coordinate and the
		// scale of the previously accepted point between calls.
		RandG_sw = 1-RandG_sw;
		if ((RandG_sw)!=0) {
      DblStack[sp-1] = Mean + Spread*RandG_r2*RandG_s;
    }
    do {
      d1 = (2 * Math.random()) -1;
      RandG_r2 = (2 * Math.random()) -1;
      RandG_s = d1*d1 + RandG_r2*RandG_r2;
    } while (RandG_s > 1);
		// Multiplying by sqrt(-2 ln s / s) turns the accepted coordinates into standard normal
		// values.
		RandG_s = Math.sqrt(-2*Math.log(RandG_s)/RandG_s);
    DblStack[sp-1] = Mean + Spread*d1*RandG_s;
  }
		
		

  /**
   * Whole number from 0 up to but excluding the argument, kept as a double: 6 gives 0 to 5.
   */
  void Ex_Random_dD() { //0x60
    DblStack[sp-1] = (int)(DblStack[sp-1] * Math.random()); 
  }

  void Ex_Random_dn() { //0x61
    // Pushes a new double in [0, 1) without consuming anything.
    DblStack[sp] = Math.random();
    DataTypeStack[sp] = dts_dbl;
    sp++;
  }

  void Ex_Sin_dD() { //0x62
    DblStack[sp-1] = Math.sin(DblStack[sp-1]);
  }

  void Ex_Sinh_dD() { //0x63
    double k = DblStack[sp-1];
    DblStack[sp-1] = (Math.exp(k) - Math.exp(-k)) / 2.0;
	}

  void Ex_Sqrt_dD() { //0x64
    DblStack[sp-1] = Math.sqrt(DblStack[sp-1]);
  }

  void Ex_Tan_dD() { //0x65
    DblStack[sp-1] = Math.tan(DblStack[sp-1]);
  }

  void Ex_Tanh_dD() { //0x66
    double d1 = Math.exp(DblStack[sp-1]) - Math.exp(-DblStack[sp-1]);
    double d2 = Math.exp(DblStack[sp-1]) + Math.exp(-DblStack[sp-1]);
		DblStack[sp-1] = d1/d2;
  }


	/**
	 * Strings pass through unchanged; numbers are converted to double and formatted with
	 * Misc.FloatToStr.
	 */
	void Ex_Str_sD() { //0x67
		if (DataTypeStack[--sp] == dts_val) {
      Ex_ConvDataFromVal();
    }
		sp++;
		if (DataTypeStack[sp-1] != dts_str) {
			ConvToDbl_1();
			DataTypeStack[sp-1] = dts_str;
			StrStack[sp-1] = Misc.FloatToStr(DblStack[sp-1]);
    }
  }

  /**
   * Formats the top double with the pattern string below it, using DecimalFormat: pattern 0.00 and
   * 3.14159 give 3.14. An invalid pattern yields an empty string.
   */
  void Ex_Str_sSD() { //0x68 
		sp--;
    DataTypeStack[sp-1] = dts_str;
    try {
      NumberFormat r = new DecimalFormat(StrStack[sp-1]);
      StrStack[sp-1] = r.format(DblStack[sp]);
    } catch(Exception e){
      StrStack[sp-1] = "";
    }
  }

  /**
   * Arguments are string, offset and length, truncated to int. A non-negative offset takes up to l
   * characters from there: "abcdef", 2, 3 gives "cde", offset 4 with length 10 gives "ef", and an
   * offset past the end gives "". A negative offset takes the last l characters: "abcdef", -1, 2
   * gives "ef".
   */
  void Ex_Str_sSDD() { //0x44
		String Resultw;

    ConvToInt_2();
		int l = IntStack[sp-1];
		sp--;
		int offset = IntStack[sp-1];
		sp--;
    ConvToStr_1();

    String s1 = StrStack[sp-1];
		if (offset >= 0) {
			if (offset>=s1.length()) {
        Resultw ="";
      } else {
        if ((offset+l)>=s1.length()) {
          l =  s1.length()-offset;
        }
        Resultw = s1.substring(offset,offset+l);
      }
		} else {
			if (l>s1.length()){
        l = s1.length();
      }
			Resultw = s1.substring(s1.length()-l, s1.length());
    }
		StrStack[sp-1] = Resultw;
  }

  /**
   * Position of the top string within the one below, or -1 if absent. An empty search string gives
   * the length of the searched string.
   */
  void Ex_StrPos_dSS() { //0x46
		String s1 ,S2;
    ConvToStr_2();

		s1 = StrStack[sp-1];
		S2 = StrStack[sp-2];
		sp--;
		int Pos;
    if (s1.length()!=0) {
      Pos = S2.indexOf(s1);
    } else {
			Pos = S2.length();
    }
		DataTypeStack[sp-1] = dts_int;
		IntStack[sp-1] = Pos;
  }


  /**
   * Same as Ex_StrPos_dSS, but the search starts at the offset on top, which is converted to int
   * first.
   */
  void Ex_StrPos_dSSI() { //0x49
		int offset2;
		String s1, S2;

    ConvToInt_1();
		sp--;
		offset2 = IntStack[sp];

    ConvToStr_2();

		s1 = StrStack[sp-1];
		S2 = StrStack[sp-2];
		sp--;

    int Pos;
    if (s1.length()!=0) {
      Pos = S2.indexOf(s1,offset2);
    } else {
			Pos = S2.length();
    }
		DataTypeStack[sp-1] = dts_int;
		IntStack[sp-1] = Pos;
  }

  /**
   * Formats h into a string of about |keta| characters, switching to E notation when the integer
   * digits do not fit or the value is very small. keta 0 or beyond ±32 gives "?". A negative keta
   * right-aligns the result to exactly -keta characters.
   */
  void Ex_NumStr_sDD() { //0x45
		String hen;

		sp--;
    DataTypeStack[sp-1] = dts_str;
		double h = DblStack[sp-1];
		int keta = (int)DblStack[sp];
		if ( (keta ==0) || (keta > 32) || (keta < -32)) {
      StrStack[sp-1] = "?";
			return;
		}
		hen = "";

    int ketai = Math.abs(keta);
    // A negative value spends one position on its sign.
    if (h<0) {
      ketai--; //符号の桁
    }

		int exp;
    // exp estimates the number of integer digits, or the negative exponent for values below 1. The
    // 0.55 shift counts values such as 99.5, which round up to 100, as three digits. Example:
    // 123.456 gives exp 3.
    if (h!=0) {
      double main_ketai = Math.log(Math.abs(h))/Def.Log_10;
      if (main_ketai >= 0) {
        exp = (int)Math.ceil(Math.log(Math.abs(h)+0.55)/Def.Log_10);
      } else {
        exp = (int)Math.floor(main_ketai);
      }
    } else {
      exp = 0;
    }
		// E notation. Example: 1234567 with keta 5 gives exp 7, then 6 and "E6", leaving three
		// positions. h becomes 1.234567 and is rounded with k1 0.1 to 1.2, so the result is 1.2
		// followed by E6.
		if ((exp > ketai) || ((exp*2)  < -(ketai-2))){ //指数表現
			String exp_str;
      if (exp > 0) {
        exp--;
      }
			exp_str = "E" + Misc.IntToStr(exp);

      // If the exponent text leaves no room, a positive exponent gives "?" and a negative one
      // falls through to fixed-point formatting.
      if ((ketai-exp_str.length()) < 1) {
        if (exp > 0) {
          hen = "?";
        }
      } else {
				ketai -= exp_str.length();
        h = h/Math.pow(10,(double)exp);
				//逆変換
        int main_ketai = (int) Math.ceil(Math.log(Math.abs(h))/Def.Log_10);
				if ((main_ketai - ketai)<0) {
          main_ketai++;
        }
        double k1 = Math.pow(10,(double)(main_ketai-ketai));
        int k2 = (-(main_ketai-ketai));
        h = Math.floor(h/k1 + 0.5) * k1; //四捨五入
				if (Math.abs(h)>=10) {
          h = h / 10;
          k2++;
          exp_str = "E" + Misc.IntToStr(++exp);
        } else if (Math.abs(h) < 1) {
          h = h * 10;
          k2--;
        }

        hen = hen + Misc.FloatToStrCutLen(h,k2) + exp_str;
      }
    }
		// Fixed point: k1 is the rounding step and k2 the decimal count passed to
		// Misc.FloatToStrCutLen. Example: 123.456 with keta 5 moves exp to 4, giving k1 0.1, k2 1
		// and 1235 * 0.1 = 123.5. Values below 1 use ketai-2 decimals.
		if (hen.length()==0) {
			double k1;
			int k2;
      if (exp<=0) {
        k1 = Math.pow(10,(double)(-ketai+2));
        k2 = (-(-ketai+2));
      } else {
				if ((exp - ketai)<0){
          exp++;
        }
				k1 = Math.pow(10,(double)(exp - ketai));
        k2 = (-(exp-ketai));
      }
      String s2 = Misc.FloatToStrCutLen(Math.floor(h/k1 + 0.5) * k1,k2);//四捨五入
      hen = hen + s2;
    }

		if (keta<0) {

    	// Pads with spaces until the text reaches the width, then keeps the last -keta characters.
    	while(hen.length() < -keta) {
        hen="                " + hen;
      }

      int Width = -keta;
      int Ofs = hen.length() - -keta;
			hen = hen.substring(Ofs, Width+Ofs);
		}
		StrStack[sp-1] = hen;
	}


  /**
   * Hex digits of the truncated number, with negatives in 32-bit two's complement. A non-negative
   * keta gives uppercase and a negative one keeps lowercase. A nonzero width zero-pads or cuts to
   * the last |keta| digits, at most 16. Example: 255 with 4 gives 00FF, with -4 gives 00ff, and
   * with 0 gives FF.
   */
  void Ex_HexStr_sDD()  { //0x69
		String Hen;

		sp--;
    DataTypeStack[sp-1] = dts_str;
		int keta = (int)DblStack[sp];

		Hen = Integer.toHexString((int)DblStack[sp-1]);
		if (keta>=0) {
      Hen = Hen.toUpperCase();
		} else {
      keta = -keta;
    }
		if (keta != 0) {
			if (keta > 16) {
        keta = 16;
      }
      Hen = "0000000000000000" + Hen;
      int k = Hen.length()-keta;
			Hen = Hen.substring(k , k+keta);
    }
		StrStack[sp-1] = Hen;
	}

  /**
   * The number is truncated to a 16-bit char code: 65 gives "A".
   */
  void Ex_Char_sD() { //0x6A
    char[] ch = new char[1];
    DataTypeStack[sp-1] = dts_str;
    ch[0] = (char)DblStack[sp-1];
		StrStack[sp-1] = new String(ch);
  }

  /**
   * Parses a number; when that gives 0, it retries as hex. After an optional leading '-',
   * characters up to the first x or X are skipped, and hex digits are read until any other
   * character. "-0xff" gives -255.
   */
  void Ex_Num_dS() { //0x6B
    DataTypeStack[sp-1] = dts_dbl;
    String S = StrStack[sp-1];
    double d = Misc.atof(S);
		if (d==0) {
			int k = 0;
			double HexVal = 0;
			boolean hex_f = false ;
			double plus = 1;
      S = S.trim();

      for (int i=0; i<S.length(); i++) {
        k = S.charAt(i);
        if ((i==0) && (k == '-')) {
          plus = -1;
        } else if (!hex_f) {
          if((k == 'X' || k == 'x')) {
            hex_f = true ;
          }
        } else if (k >= 0x30 && k <= 0x39) {
          HexVal = HexVal*16 + (k - 0x30);
        } else if (k >= 0x61 && k <= 0x66) {
          HexVal = HexVal*16 + (k - 0x61) + 10;
        } else if (k >= 0x41 && k <= 0x46) {
          HexVal = HexVal*16 + (k - 0x41) + 10;
        } else {
          break;
        }
      }
			// Values above the int range wrap like a 32-bit word: 0xFFFFFFFF gives -1.
			if (HexVal<=2147483647) {
        d = (int)HexVal * plus;
			} else {
        d = ((int)(HexVal-4294967296.0)) * plus ;
      }
    }
		DblStack[sp-1] = d;

  }

  /**
   * Code of the first character, or 0 for an empty string.
   */
  void Ex_Asc_dS() { //0x6C
    DataTypeStack[sp-1] = dts_dbl;
		String s1 = StrStack[sp-1];
		if (s1.length() > 0) {
      DblStack[sp-1] = s1.charAt(0);
    } else {
			DblStack[sp-1] = 0;
    }
  }


  /**
   * Arithmetic sequence over loop passes: Start + Step*LoopIdx, so Data(10, 2) gives 10, 12, 14
   * and so on.
   */
  void Ex_Data_dDD() { //6D
    double Step = DblStack[--sp];
    double Start = DblStack[sp-1];
    if (LoopIdx==0) {
      DblStack[sp-1] = Start;
		} else {
      DblStack[sp-1] = Start + Step*LoopIdx;
    }
  }

  /**
   * Each value repeats for Div passes, where Div is rounded and at least 1: Data(0, 1, 3) gives 0,
   * 0, 0, 1, 1, 1 and so on.
   */
  void Ex_Data_dDDD() { //6E
    int Div = (int)Math.floor(DblStack[--sp] + 0.5);
    double Step = DblStack[--sp];
    double Start = DblStack[sp-1];
    if (LoopIdx==0) {
      DblStack[sp-1] = Start;
		} else {
			if (Div<1) {
        Div = 1;
      }
			int DataIdx = LoopIdx / Div;
      DblStack[sp-1] = Start + Step*DataIdx;
    }
  }

  /**
   * Takes the date as a yyyymmdd number, clamps month and day (12345678 gives year 1234, month 12,
   * day 31) and pushes a day count: days since the Java epoch in the UTC calendar plus the
   * constant.
   */
  void Ex_GetDays_dD() { //0x6F
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int y,m,d;
    DataTypeStack[sp-1] = dts_int;
    int Date_ = (int)DblStack[sp-1];
		y =  Date_ / 10000;
		if (y<0) {
      y = 0;
    }
		m = (Date_ / 100) % 100;
		if (m<1) {
      m = 1;
    }
		if (m>12) {
      m = 12;
    }
		d = Date_ % 100;
		if (d<1) {
      d = 1;
    }
		if (d>31) {
      d = 31;
    }
    // clear() zeroes every field, including the time of day, so the instant is midnight UTC. The
    // calendar is lenient, so a day past the month's end rolls into the following month.
    cal.clear();
    cal.set(y,m-1,d);
    long ms = cal.getTime().getTime();
    // Math.floor keeps the day count correct for instants before the Java epoch, where ms is
    // negative.
    double days = Math.floor(ms/86400000.0);
    days += 25567 ;
    IntStack[sp-1] = (int)days;
    cal = null;
  }

  /**
   * Inverse of Ex_GetDays. The same constant is removed, the days become milliseconds plus one
   * hour past that day's UTC midnight, and the UTC calendar date is pushed as yyyymmdd. For a
   * valid date d, converting with Ex_GetDays and back here returns d.
   */
  void Ex_GetDate_dD() { //0x70
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    DataTypeStack[sp-1] = dts_int;
    long days = (long)DblStack[sp-1];
    cal.setTime(new Date(
      (days-25567)*24*60*60*1000 + 60*60*1000
    ));
		IntStack[sp-1] = cal.get(Calendar.YEAR)*10000
                + (cal.get(Calendar.MONTH) +1 ) *100
                + cal.get(Calendar.DATE);
    cal = null;
  }

}

/*
 * Binds one named communication variable, written as "name" or "object@name", either to a shared
 * program variable (TValData) or to a built-in property of a TObj such as position, angle, text,
 * page, or mouse and key state. The constructor resolves the name once. It tries a program
 * variable first, falls back to a system variable index, and pushes the new instance onto the head
 * of a linked list kept on the ValData or the object. Get methods convert between double, int and
 * string storage and pad or spread arrays. Put methods write only the elements that differ, record
 * that in ChangedF, and call ValData.Exec once per batch. SetWatch records which applets want
 * notification, and UpDateVal sends each of them an ActionEvent carrying its watch number.
 */
package lanlezo;

import java.applet.Applet;
import java.awt.event.ActionEvent;

/**
 * An instance with ValData null and SysValIdx 0 is unresolved: the getters return 0 or "", the
 * puts do nothing, and the instance is never linked into any chain.
 */
public class TCommValData {
  String ValName; //通信変数名
  TObj Obj = null; //通信変数Objoブジェクト
  TValData ValData; //通信内部変数 null:システム変数
  byte SysValIdx = 0; //システム変数番号 (参照用)
  boolean ChangedF = false; //(一時動作用：一括Put時にValDataの値が変化したかを確認する場合に使用)
  /**
   * The chain head is ValData.CommValData for program variables or Obj.CommValData for system
   * variables; new instances are prepended, so the chain runs newest first.
   */
  TCommValData NextLink = null; //同一変数・システム変数リンク

  /**
   * WatchToAppletList and WatchNoList are parallel: entry i of one belongs with entry i of the
   * other, and both are null whenever no watch is registered.
   */
  TList WatchToAppletList = null; //同じAplpetのみを対象としたウォッチ要求
  TIntList WatchNoList = null;

  //---------------------------------------------------------------------------
  public TCommValData(TObj Obj, String ValName) {
    int m;
    String WkStr;
    this.ValName = ValName;
    // Only the first '@' splits the string, so the object part is everything before it and the
    // variable part is everything after it.
    m = ValName.indexOf('@');
    if (m == -1)
      this.Obj = Obj;
    else {
      if (m == 0) { // '@'が先頭にあれば自分
        this.Obj = Obj;
        ValName = ValName.substring(m + 1);
      } else {
        WkStr = ValName.substring(0, m); // オブジェクト部分
        ValName = ValName.substring(m + 1);
        // If no object has that name, the constructor returns with Obj null, ValData null and
        // SysValIdx 0, leaving the instance unresolved and unlinked.
        this.Obj = Obj.GetObjByName(WkStr);
        if (this.Obj == null)
          return;
        // 'このときオブジェクトがなくてもエラーとしない???(他アプレットでもよい？)
      }
    }
    // A name with nothing after '@', such as "lamp@" or "@", stops here unresolved, although for
    // "lamp@" Obj is already set.
    if (ValName.length() == 0)
      return;
    // *********************************************************************
    ValData = null; // *** システム変数 ***
    // Lowercasing lets the literal comparisons below match regardless of case, e.g. "MouseX"
    // becomes "mousex".
    WkStr = ValName.toLowerCase(); // 二文字以上の名称用
    // ****  該当するシステム変数のインデックス設定  ***
    int i;
    // ProgValStrList holds names at even positions, and ProgValIdxList pairs with it: [i] is
    // checked against the mask and [i+1] indexes applet.ValDataTbl. The first match wins, and a
    // match here shadows a system variable of the same name, so a program variable called "x"
    // hides the position x.
    if (this.Obj.ProgValStrList != null)
      for (i = 0; i < this.Obj.ProgValStrList.length; i += 2) {
        if ((this.Obj.ProgValIdxList[i] & 0xffff00) == 0x100000
            && WkStr.equalsIgnoreCase(this.Obj.ProgValStrList[i])) { // ValIdxList要素数同じ
          // ValIdxList[]==-1をチェックしてもよいが自動設定されるのであえてしない
          ValData = this.Obj.applet.ValDataTbl[this.Obj.ProgValIdxList[i + 1]];
          break;
        }
      } //システム変数での最優先
    //*****
    if (ValData == null) { //見つからなければ標準設定
      // charAt(0) cannot fail because empty names returned above. Single-letter names match only
      // at length 1, so "xx" leaves SysValIdx at 0.
      switch (WkStr.charAt(0)) {
        case 'x':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtX;
          break;
        case 'y':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtY;
          break;
        case 'r':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtR;
          break;
        case 'a':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtA;
          break;
        // Multi-letter names must match exactly as spelled here, e.g. "mousedonwl"; any other
        // "m..." name stays unresolved.
        case 'm':
          if (WkStr.equals("mx"))
            SysValIdx = Def.svtMX;
          else if (WkStr.equals("my"))
            SysValIdx = Def.svtMY;
          else if (WkStr.equals("mouseon"))
            SysValIdx = Def.svtMouseOn;
          else if (WkStr.equals("mousedonwl"))
            SysValIdx = Def.svtMouseDownL;
          else if (WkStr.equals("mousedonww"))
            SysValIdx = Def.svtMouseW;
          else if (WkStr.equals("mousex"))
            SysValIdx = Def.svtMouseX;
          else if (WkStr.equals("mousey"))
            SysValIdx = Def.svtMouseY;
          break;
        case 'w':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtW;
          break;
        case 'h':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtH;
          break;
        case 't':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtT;
          break;
        case 'c':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtC;
          break;
        case 'p':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtP;
          break;
        case 'k':
          if (WkStr.equals("keydown"))
            SysValIdx = Def.svtKeyDown;
          else if (WkStr.equals("keyup"))
            SysValIdx = Def.svtKeyUp;
          break;
        case 's':
          if (WkStr.equals("simstart"))
            SysValIdx = Def.svtSimStart;
          else if (WkStr.equals("simtime"))
            SysValIdx = Def.svtSimTime;
          break;
        case 'n':
          if (WkStr.length() == 1)
            SysValIdx = Def.svtNoOfName;
          else if (WkStr.equals("nowtime"))
            SysValIdx = Def.svtNowTime;
          else if (WkStr.equals("nowdate"))
            SysValIdx = Def.svtNowDate;
          break;
      }
    }
    //この後nullでなければ通信リストにつなぐ
    if (ValData != null) {
      NextLink = ValData.CommValData;
      ValData.CommValData = this;
    } else if (SysValIdx != 0) {
      NextLink = this.Obj.CommValData;
      this.Obj.CommValData = this;
    }
  }

  //---------------------------------------------------------------------------
  //小さい場合、最後の要素で埋める(制限なし)
  void GetDoubleArray(double[] Ans) {
    // Copies the variable into Ans element by element. When the source is shorter than Ans, its
    // last value repeats: source {1,2} into a length-4 Ans gives {1,2,2,2}. An empty source gives
    // zeros, a longer one is cut off, and an unknown ValDataType leaves Ans untouched.
    int i, m;
    double WkVal = 0d;
    if (ValData == null) { // システム変数（行列ではない）
      // A system variable is scalar, so the same value goes into every slot.
      double Wk = GetDouble();
      for (i = 0; i < Ans.length; i++)
        Ans[i] = Wk;
      return;
    }
    m = 0;
    if (ValData.ValDataType == 0) { // double
      double[] Wp = ValData.dDatap;
      for (int j = 0; j < Ans.length; j++) {
        // Once m reaches the source length it stops advancing, so WkVal keeps the last value read
        // and fills the remaining slots.
        if (m < Wp.length)
          WkVal = Wp[m++];
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 1) { // int
      int[] Wp = ValData.iDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = Wp[m++];
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 2) { // 文字列
      String[] Wp = ValData.sDatap;
      for (int j = 0; j < Ans.length; j++) {
        // This branch tests j instead of m, but m rises in step with j, so the padding behaves as
        // in the other branches.
        if (j < Wp.length)
          WkVal = Misc.atof(Wp[m++]);
        Ans[j] = WkVal;
      }
    }
  }

  //---------------------------------------------------------------------------
  void GetIntArray(int[] Ans) {
    // Uses the same padding as GetDoubleArray. Doubles are cast, which truncates toward zero: 2.9
    // becomes 2 and -2.9 becomes -2.
    int i, m;
    int WkVal = 0;
    if (ValData == null) { // システム変数（行列ではない）
      int Wk = (int) (GetDouble());
      for (i = 0; i < Ans.length; i++)
        Ans[i] = Wk;
      return;
    }
    m = 0;
    if (ValData.ValDataType == 0) { // double
      double[] Wp = ValData.dDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = (int) Wp[m++];
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 1) { // int
      int[] Wp = ValData.iDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = Wp[m++];
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 2) { // 文字列
      String[] Wp = ValData.sDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (j < Wp.length)
          WkVal = Misc.atoi(Wp[m++]);
        Ans[j] = WkVal;
      }
    }
  }

  //---------------------------------------------------------------------------
  void GetStringArray(String[] Ans) {
    // Uses the same padding as GetDoubleArray, formatting numbers with FloatToStr or IntToStr.
    int i, m;
    String WkVal = null; //applet内部null⇒エラーなるはずだが？
    if (ValData == null) { // システム変数（行列ではない）
      String Wk = GetStr();
      for (i = 0; i < Ans.length; i++)
        Ans[i] = Wk;
      return;
    }
    m = 0;
    if (ValData.ValDataType == 0) { // double
      double[] Wp = ValData.dDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = Misc.FloatToStr(Wp[m++]);
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 1) { // int
      int[] Wp = ValData.iDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = Misc.IntToStr(Wp[m++]);
        Ans[j] = WkVal;
      }
    } else if (ValData.ValDataType == 2) { // 文字列
      String[] Wp = ValData.sDatap;
      for (int j = 0; j < Ans.length; j++) {
        if (m < Wp.length)
          WkVal = Wp[m++];
        Ans[j] = WkVal;
      }
    }
  }

  //---------------------------------------------------------------------------
  double GetDouble() {
    // For an array variable only element 0 is read; GetDouble(int) reads other elements.
    if (ValData != null) {
      switch (ValData.ValDataType) {
        case 0:
          return ValData.dDatap[0]; //最初の要素のみ
        case 1:
          return ValData.iDatap[0];
        case 2:
          return Misc.atof(ValData.sDatap[0]);
      }
    } else { // *** システム変数 ***
      if (SysValIdx != 0) {
        switch (SysValIdx) {
          case Def.svtX: // x
            return Obj.FPosX;
          case Def.svtY: // y
            return Obj.FPosY;
          case Def.svtR: // r
            return Obj.FDrawRate;
          case Def.svtA: // a
            return Obj.FAngle;
          case Def.svtMX: // mx
            return Obj.FMagX;
          case Def.svtMY: // my
            return Obj.FMagY;
          case Def.svtW: // w
            return Obj.Width;
          case Def.svtH: // h
            return Obj.Height;
          case Def.svtT: // t
            return Misc.atof(Obj.FText);
          case Def.svtC: // c
            // c reports the number of pages, the length of PageStrList.
            return Obj.PageStrList.length;
          case Def.svtP: // p
            return Obj.FPageNo;
          case Def.svtMouseOn: // mouseon
            // Mouse values are reported only to the object currently under the mouse; every other
            // object reads 0.
            return Obj.applet.SimMainF.ObjAtMouse == Obj ? 1 : 0;
          case Def.svtMouseDownL: // mousedonwl
            return (Obj.applet.SimMainF.ObjAtMouse == Obj
                ? Obj.applet.SimMainF.MouseDownLEvent
                : 0);
          case Def.svtMouseW: // mousedonww
            return (Obj.applet.SimMainF.ObjAtMouse == Obj
                ? Obj.applet.SimMainF.MouseWEvent
                : 0);
          case Def.svtKeyDown: // keydown
            // Key values go only to the object recorded as KeyEventObj; others read 0.
            return (Obj.applet.SimMainF.KeyEventObj == Obj
                ? Obj.applet.SimMainF.KeyDownEvent
                : 0);
          case Def.svtKeyUp: // keyup
            return (Obj.applet.SimMainF.KeyEventObj == Obj
                ? Obj.applet.SimMainF.KeyUpEvent
                : 0);
          case Def.svtMouseX: // mousex
            return Obj.applet.SimMainF.Ex_MouseXY_d(Obj, true);
          case Def.svtMouseY: // mousey
            return Obj.applet.SimMainF.Ex_MouseXY_d(Obj, false);
          case Def.svtSimStart: // simstart
            return (Obj.applet.g_RunF ? 1 : 0);
          case Def.svtSimTime: // simtime
            return Obj.applet.SimMainF.simTime;
          case Def.svtNoOfName: // n
            // n is the number after the last '_' in the object name, e.g. "lamp_12" gives 12; a
            // name with no '_' gives 0.
            int Idx1 = Obj.objName.lastIndexOf('_');
            return Idx1 != -1 ? Misc.atoi(Obj.objName.substring(Idx1 + 1)) : 0;
          case Def.svtNowTime: // nowtime
            return Obj.applet.SimMainF.NowTime;
          case Def.svtNowDate: // nowdate
            return Obj.applet.SimMainF.NowDate;
        }
      }
    }
    // Reached for an unresolved instance or a ValDataType outside 0 to 2.
    return 0; //ここは来ないはず
  }

  //---------------------------------------------------------------------------
  double GetDouble(int ArrayNo) {
    if (ValData != null) {
      // The index is clamped into range instead of failing: with TotalArrayCount 3, ArrayNo 7
      // reads element 2 and -1 reads element 0. System variables ignore the index.
      if (ArrayNo < 0)
        ArrayNo = 0;
      if (ArrayNo >= ValData.TotalArrayCount)
        ArrayNo = ValData.TotalArrayCount - 1;
      switch (ValData.ValDataType) {
        case 0:
          return ValData.dDatap[ArrayNo];
        case 1:
          return ValData.iDatap[ArrayNo];
        case 2:
          return Misc.atof(ValData.sDatap[ArrayNo]);
      }
    } else if (SysValIdx != 0) { // *** システム変数 ***
      // ここでは最初の１個だけ取得するというルールにしようかと思ったが?
      return GetDouble();
    }
    return 0; //ここは来ないはず
  }

  //---------------------------------------------------------------------------------------------------
  String GetStr() {
    if (ValData != null) {
      switch (ValData.ValDataType) {
        case 0:
          return Misc.FloatToStr(ValData.dDatap[0]);
        case 1:
          return Misc.IntToStr(ValData.iDatap[0]);
        case 2:
          return ValData.sDatap[0];
      }
    } else if (SysValIdx != 0) {
      // For t the stored text is returned as is, so non-numeric text survives; every other system
      // variable is a number formatted by FloatToStr.
      if (SysValIdx == Def.svtT)
        return Obj.FText;
      else
        return Misc.FloatToStr(GetDouble());
    }
    return ""; //ここは来ないはず
  }

  //---------------------------------------------------------------------------------------------------
  String GetStr(int ArrayNo) {
    // Clamps the index exactly like GetDouble(int), then formats the element as GetStr does.
    if (ValData != null) {
      if (ArrayNo < 0)
        ArrayNo = 0;
      if (ArrayNo >= ValData.TotalArrayCount)
        ArrayNo = ValData.TotalArrayCount - 1;
      switch (ValData.ValDataType) {
        case 0:
          return Misc.FloatToStr(ValData.dDatap[ArrayNo]);
        case 1:
          return Misc.IntToStr(ValData.iDatap[ArrayNo]);
        case 2:
          return ValData.sDatap[ArrayNo];
      }
    } else if (SysValIdx != 0) {
      if (SysValIdx == Def.svtT)
        return Obj.FText;
      else
        return Misc.FloatToStr(GetDouble());
    }
    return ""; //ここは来ないはず
  }

  //---------------------------------------------------------------------------
  //Put.....()の末尾に、ChangedF==TrueならValData.Exec()が必ずついている！！
  //---------------------------------------------------------------------------
  void PutDoublArray(double[] Value) {
    //変数初期化
    int i, m;
    double WkVal;
    WkVal = 0;
    // A system variable takes only Value[0], so Value needs at least one element here.
    if (ValData == null) { // システム変数（行列ではない）
      PutDouble(Value[0]);
      return;
    }
    // Each loop runs over the destination length, so the variable's size never changes. A shorter
    // Value repeats its last element, e.g. Value {5} into three elements gives {5,5,5}. An empty
    // Value writes 0, or "" for strings.
    switch (ValData.ValDataType) {
      case 0:
        {
          m = 0;
          double[] Wp = ValData.dDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              WkVal = Value[m++];
            // Comparing before writing means ChangedF is set only when a value really differs, so
            // equal input never triggers Exec.
            if (Wp[i] != WkVal) {
              Wp[i] = WkVal;
              ChangedF = true;
            }
          }
          break;
        }
      case 1:
        {
          m = 0;
          int[] Wp = ValData.iDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              WkVal = (int) Value[m++];
            if (Wp[i] != WkVal) {
              Wp[i] = (int) WkVal;
              ChangedF = true;
            }
          }
          break;
        }
      case 2:
        {
          String Wk2 = "";
          m = 0;
          String[] Wp = ValData.sDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              Wk2 = Misc.FloatToStr(Value[m++]);
            // equals is called on the stored element, so the string array's elements are expected
            // to be non-null.
            if (!(Wp[i].equals(Wk2))) {
              Wp[i] = Wk2;
              ChangedF = true;
            }
          }
          break;
        }
    }
    // Exec runs at most once per call, however many elements changed.
    if (ChangedF) {
      ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
      ValData.Exec();
    }
  }

  //---------------------------------------------------------------------------
  void PutIntArray(int[] Value) {
    // Same layout as PutDoublArray: an int widens exactly into double storage, and a system
    // variable receives Value[0].
    int i, m;
    int WkVal;
    WkVal = 0;
    if (ValData == null) { // システム変数（行列ではない）
      PutDouble(Value[0]);
      return;
    }
    switch (ValData.ValDataType) {
      case 0:
        {
          double Wk2 = 0;
          m = 0;
          double[] Wp = ValData.dDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              Wk2 = Value[m++];
            if (Wp[i] != Wk2) {
              Wp[i] = Wk2;
              ChangedF = true;
            }
          }
          break;
        }
      case 1:
        {
          m = 0;
          int[] Wp = ValData.iDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              WkVal = Value[m++];
            if (Wp[i] != WkVal) {
              Wp[i] = WkVal;
              ChangedF = true;
            }
          }
          break;
        }
      case 2:
        {
          String Wk2 = "";
          m = 0;
          String[] Wp = ValData.sDatap;
          for (i = 0; i < Wp.length; i++) {
            // Ints are formatted with FloatToStr, the same formatter the double puts use for
            // string storage.
            if (m < Value.length)
              Wk2 = Misc.FloatToStr(Value[m++]);
            if (!(Wp[i].equals(Wk2))) {
              Wp[i] = Wk2;
              ChangedF = true;
            }
          }
          break;
        }
    }
    if (ChangedF) {
      ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
      ValData.Exec();
    }
  }

  //---------------------------------------------------------------------------
  void PutStringArray(String[] Value) {
    int i, m;
    String WkVal;
    WkVal = ""; //安全対策
    // A system variable gets the first string parsed as a number, so for t the text becomes the
    // formatted number, not the raw string that PutString would store.
    if (ValData == null) { // システム変数（行列ではない）
      PutDouble(Misc.atof(Value[0]));
      return;
    }
    switch (ValData.ValDataType) {
      case 0:
        {
          double Wk2 = 0;
          m = 0;
          double[] Wp = ValData.dDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              Wk2 = Misc.atof(Value[m++]);
            if (Wp[i] != Wk2) {
              Wp[i] = Wk2;
              ChangedF = true;
            }
          }
          break;
        }
      case 1:
        {
          int Wk2 = 0;
          m = 0;
          int[] Wp = ValData.iDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              Wk2 = Misc.atoi(Value[m++]);
            if (Wp[i] != Wk2) {
              Wp[i] = Wk2;
              ChangedF = true;
            }
          }
          break;
        }
      case 2:
        {
          m = 0;
          String[] Wp = ValData.sDatap;
          for (i = 0; i < Wp.length; i++) {
            if (m < Value.length)
              WkVal = Value[m++];
            if (!(Wp[i].equals(WkVal))) {
              Wp[i] = WkVal;
              ChangedF = true;
            }
          }
          break;
        }
    }
    if (ChangedF) {
      ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
      ValData.Exec();
    }
  }

  //---------------------------------------------------------------------------
  void PutDouble(double Value) {
    // エラーにしない
    int i;
    // Writes the same value into every one of the TotalArrayCount elements, then runs Exec once if
    // any element differed.
    if (ValData != null) { //項目Objからの設定時にこの動作になる
      switch (ValData.ValDataType) {
        case 0:
          for (i = 0; i < ValData.TotalArrayCount; i++) {
            if (ValData.dDatap[i] != Value) {
              ValData.dDatap[i] = Value;
              ChangedF = true;
            }
          }
          break;
        case 1:
          for (i = 0; i < ValData.TotalArrayCount; i++) {
            // The comparison uses the truncated value, so writing 3.4 into an int element holding
            // 3 is no change.
            if ((ValData.iDatap[i]) != (int) Value) {
              ValData.iDatap[i] = (int) Value; // 上位が作っておく
              ChangedF = true;
            }
          }
          break;
        case 2:
          {
            String Tmp = Misc.FloatToStr(Value);
            for (i = 0; i < ValData.TotalArrayCount; i++) {
              if (!(ValData.sDatap[i].equals(Tmp))) {
                ValData.sDatap[i] = Tmp;
                ChangedF = true;
              }
            }
            break;
          }
      }
      if (ChangedF) {
        ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
        ValData.Exec();
      }
    } else if (SysValIdx != 0) {
      // Only x, y, r, a, mx, my, p and t are writable; w, h, c, n, the mouse, key and sim entries,
      // nowtime and nowdate fall through and the write is ignored.
      switch (SysValIdx) {
        case Def.svtX: // x
          Obj.setPosX(Value);
          break;
        case Def.svtY: // y
          Obj.setPosY(Value);
          break;
        case Def.svtR: // r
          // The draw rate is passed as an int, truncating any fraction.
          Obj.setDrawRate((int) Value);
          break;
        case Def.svtA: // a
          Obj.setAngle(Value);
          break;
        case Def.svtMX: // mx
          Obj.setMagX(Value);
          break;
        case Def.svtMY: // my
          Obj.setMagY(Value);
          break;
        case Def.svtP: // p
          Obj.setPageNo(Value);
          break;
        case Def.svtT: // t
          Obj.SetTextData(Misc.FloatToStr(Value));
          break;
      }
    }
  }

  //---------------------------------------------------------------------------
  void PutDouble(int ArrayNo, double Value) {
    if (ValData != null) {
      // An out-of-range index writes nothing but flushes any change left pending by earlier
      // element writes, since ChangedF persists across calls.
      if (ArrayNo < 0 || ArrayNo >= ValData.TotalArrayCount) {
        // 一応Changedの値を反映すると動作する
        if (ChangedF) {
          ChangedF = false; //一度命令実行したらクリアする
          ValData.Exec();
        }
        return; // 範囲外はエラーにせず。ここに来ることは稀。
      }
      switch (ValData.ValDataType) {
        case 0:
          if (ValData.dDatap[ArrayNo] != Value) {
            ValData.dDatap[ArrayNo] = Value;
            ChangedF = true;
          }
          break;
        case 1:
          if (ValData.iDatap[ArrayNo] != (int) Value) {
            ValData.iDatap[ArrayNo] = (int) Value; // 上位が作っておく
            ChangedF = true;
          }
          break;
        case 2:
          if (!(ValData.sDatap[ArrayNo].equals(Misc.FloatToStr(Value)))) {
            ValData.sDatap[ArrayNo] = Misc.FloatToStr(Value);
            ChangedF = true;
          }
          break;
      }
      // Exec fires only when the last index is written. A caller writing indices 0 to n-1 in order
      // therefore gets one Exec at the end. With TotalArrayCount 3, a change at index 1 stays
      // pending until index 2 or an out-of-range index is written.
      if (ArrayNo == (ValData.TotalArrayCount - 1) && ChangedF) {
        ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
        ValData.Exec();
      }
    } else if (SysValIdx != 0) {
      // A system variable is scalar, so ArrayNo is ignored.
      PutDouble(Value); // 配列設定ではない
    }
  }

  //---------------------------------------------------------------------------
  void PutString(String Value) {
    int i;
    // The string is converted to each storage type (atof, atoi or kept as is) and written to every
    // element, with one Exec if anything changed.
    if (ValData != null) { //項目Objからの設定時にこの動作になる
      switch (ValData.ValDataType) {
        case 0:
          for (i = 0; i < ValData.TotalArrayCount; i++) {
            if (ValData.dDatap[i] != Misc.atof(Value)) {
              ValData.dDatap[i] = Misc.atof(Value);
              ChangedF = true;
            }
          }
          break;
        case 1:
          for (i = 0; i < ValData.TotalArrayCount; i++) {
            if (ValData.iDatap[i] != Misc.atoi(Value)) {
              ValData.iDatap[i] = Misc.atoi(Value);
              ChangedF = true;
            }
          }
          break;
        case 2:
          for (i = 0; i < ValData.TotalArrayCount; i++) {
            if (!(ValData.sDatap[i].equals(Value))) {
              ValData.sDatap[i] = Value;
              ChangedF = true;
            }
          }
          break;
      }
      if (ChangedF) {
        ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
        ValData.Exec();
      }
    } else if (SysValIdx != 0) {
      // Text keeps the raw string; every other system variable is parsed as a number and routed
      // through PutDouble, which ignores read-only ones.
      if (SysValIdx == Def.svtT)
        Obj.SetTextData(Value);
      else
        PutDouble(Misc.atof(Value));
    }
  }

  //---------------------------------------------------------------------------
  void PutString(int ArrayNo, String Value) {
    if (ValData != null) {
      // Follows the same pending-change rules as PutDouble(int, double): out-of-range indices
      // flush, and Exec waits for the last index.
      if (ArrayNo < 0 || ArrayNo >= ValData.TotalArrayCount) {
        // 一応Changedの値を反映すると動作する
        if (ChangedF) {
          ChangedF = false; //一度命令実行したらクリアする
          ValData.Exec();
        }
        return; //範囲外はエラーにせず
      }
      switch (ValData.ValDataType) {
        case 0:
          if (ValData.dDatap[ArrayNo] != Misc.atof(Value)) {
            ValData.dDatap[ArrayNo] = Misc.atof(Value);
            ChangedF = true;
          }
          break;
        case 1:
          if (ValData.iDatap[ArrayNo] != Misc.atoi(Value)) {
            ValData.iDatap[ArrayNo] = Misc.atoi(Value);
            ChangedF = true;
          }
          break;
        case 2:
          if (!(ValData.sDatap[ArrayNo].equals(Value))) {
            ValData.sDatap[ArrayNo] = Value;
            ChangedF = true;
          }
          break;
      }
      if (ArrayNo == (ValData.TotalArrayCount - 1) && ChangedF) {
        ChangedF = false; //Execの値を更新した場合は再度セットされる可能性あり
        ValData.Exec();
      }
    } else if (SysValIdx != 0) {
      PutString(Value); // 配列設定ではない
    }
  }

  //---------------------------------------------------------------------------------------------------
  int GetCount() {
    // Returns 0 for system variables and when ArrayCount[0] is 0; otherwise returns
    // TotalArrayCount.
    if (ValData == null || ValData.ArrayCount[0] == 0)
      return 0; // Countを取得しようとする対象に配列はない
    return ValData.TotalArrayCount;
  }

  //---------------------------------------------------------------------------
  // TCommValData
  void SetWatch(Applet App, int WatchNo) { // 終了時アンロード手順なし
    // A nonzero WatchNo registers App and zero unregisters it; both lists are changed together to
    // stay aligned.
    if (WatchNo != 0) { // on
      if (WatchToAppletList == null) {
        WatchToAppletList = new TList();
        WatchNoList = new TIntList();
      }
      // An applet already registered keeps its first WatchNo, so a second call with a different
      // number is ignored.
      if (WatchToAppletList.indexof(App) == -1) {
        WatchToAppletList.add(App);
        WatchNoList.add(WatchNo);
      }
    } else {
      if (WatchToAppletList == null)
        return;
      int idx;
      idx = WatchToAppletList.indexof(App);
      if (idx != -1) {
        WatchToAppletList.delete(idx);
        WatchNoList.delete(idx);
        // Both lists go back to null when empty, which UpDateVal tests to skip notification.
        if (WatchToAppletList.Count == 0) {// 必ずnullを入れておく
          WatchToAppletList = null;
          WatchNoList = null;
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  // TCommValData
  // ArrayIndexが0以外ならそのシステム変数番号のリンクを通知対象にする
  public void UpDateVal(int ArrayIndex) { //通信元からこれが呼び出される
   TCommValData Wk;
   // ArrayIndex 0 notifies the watchers registered on this instance itself.
   if(ArrayIndex==0) Wk=this;
   else { //配列内情報変更
	  Wk=this;
	  // Otherwise the chain is walked from this instance onward, taking the first node whose
	  // SysValIdx equals ArrayIndex. Calling this on Obj.CommValData's head with Def.svtX finds
	  // the "x" binding wherever it sits in the chain.
	  while(Wk!=null) {
		if(Wk.SysValIdx==ArrayIndex) break;
		Wk=Wk.NextLink;
	  }
	  // If no node in the chain has that index, nobody is notified.
	  if(Wk==null) return ;
	  }
	if (Wk.WatchToAppletList != null) {
		for (int i = 0; i < Wk.WatchToAppletList.Count; i++) {
			Applet App = (Applet) Wk.WatchToAppletList.Items[i];
			int WatchNo = Wk.WatchNoList.Items[i];
			// The event's source is the object's applet and its id is the watch number, so the
			// receiving applet tells watches apart by the id; the command string is null.
			App.dispatchEvent(new ActionEvent(Wk.Obj.applet, WatchNo, null));
		}
	}
 }
}

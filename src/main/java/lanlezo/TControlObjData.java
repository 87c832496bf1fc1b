/*
 * Creates and updates the native AWT widgets (button, text field, text area, check box, radio
 * button, list, choice, scroll bars and scroll pane) that stand in for one control object, and
 * routes their events back into the object and its linked program variable. The constructor loads
 * settings from the object's VFile and binds a "D" variable. Draw then calls SetControl once per
 * host window and DispControl on every pass, which pushes state into the widget only when
 * something changed. The AWT listener callbacks write user input back through Obj.SetTextData or
 * IndexDataValData.Exec. Mouse events on a scroll-box panel are hit-tested against the panel's
 * child objects and forwarded to the simulator.
 */
package lanlezo;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;

/**
 * Per-object data for a control object; one instance may own widgets in several host containers at
 * once, the applet and any number of TRunTimeWinF windows.
 */
public class TControlObjData{

  /**
   * The object this data belongs to; it supplies text, size, draw rate, the applet and the VFile.
   */
  TObj Obj;
  /**
   * Flat list keyed by host: each host container is followed by its widget, so a host's widget
   * sits at indexof(host)+1. A scroll box adds four entries instead of two: host, ScrollPane,
   * CheckboxGroup, inner panel.
   */
  TList ControlList;
  int Type;//0:ボタン 1:編集 2:メモ 3:チェック 4:ラジオ 5リスト 6:コンボ 7横ｽｸﾛｰﾙ 8縦ｽｸﾛｰﾙ
           //9:パネル:ScrollPane
  int ReadOnlyData;
  /**
   * Current value of the control: check/radio state as 0 or 1, list or combo selection index, or
   * scroll bar position.
   */
  int IndexData;
  /**
   * Value of IndexData at the last widget update, compared in DispControl to detect a change.
   */
  int LastIndexData;
  /**
   * When true, edit and memo text is committed on every keystroke; when false it is committed on
   * Enter (edit) or on focus loss.
   */
  boolean Change1CharF;
  /**
   * Set by pressing Enter in a memo, so the next text change is committed even when Change1CharF
   * is false.
   */
  boolean Change1CharForMemoF=false;
  boolean UseColorF;
  int Color;
  int FontSize;
  int FontColor;
  boolean FontBoldF;
  boolean FontItalicF;
  /**
   * Scroll bar range; the widget is built with maximum CMaxData+20 and visible amount 20, so
   * values run from 0 to CMaxData.
   */
  int CMaxData;
  /**
   * Forces list and combo items to be rebuilt and all settings to be reapplied on the next
   * DispControl; cleared at the end of DispControl.
   */
  boolean ChangeTextReqF;
  /**
   * Program variable bound to IndexData, or null when the object has no "D" entry; its iDatap[0]
   * mirrors IndexData and Exec() runs after user changes.
   */
  TValData IndexDataValData=null;

  /**
   * The Last* fields record what was applied to a widget last, so DispControl can skip unchanged
   * frames.
   */
  boolean LastUseColorF=false;
  int LastColor=-1;
  int LastFontSize=-1;
  int LastFontColor=-1;
  int LastFontData=0;
  int LastCMaxData;
  /**
   * One bit per host widget, bit ControlIdx/2, set to all ones when any setting changes and
   * cleared for each host as that host's widget is updated.
   */
  int ChangedBits=0;

  /**
   * Set when the pointer has moved more than 5 pixels from the press point (squared distance over
   * 25).
   */
  boolean MouseDragedF=false;
  boolean MouseEnterdF=false;
  /**
   * Bit 1 is set while a button is held on the scroll-box panel, so a second press is ignored and
   * release fires only after a press.
   */
  int MouseDownBits=0;
  int   MouseDownX=0;
  int   MouseDownY=0;
  /**
   * Object found under the pointer by the last hit test, handed to SimMouseUp on release.
   */
  TObj  ObjAtMouse=null;

  /**
   * Where in the hit object the pointer lies (edge, corner, inside or outside), written by
   * GetItemAtPosForSim as a side result.
   */
  int RectPosType;

  /**
   * Starts from fixed defaults, replaces them with values saved in the object's VFile if one
   * exists, then binds IndexData to a program variable.
   */
  public TControlObjData(TObj AObj){
    Obj=AObj;
    TPFile pFile = Obj.pFile;
    //パラメータ
    Type=Def.cotButton; LastIndexData=1;
    Change1CharF=false;
    UseColorF=false; Color=0xffffff;
    FontSize=9; FontColor=0;
    FontBoldF=false; FontItalicF=false;
    IndexData=0; CMaxData=100;

    ControlList=null;

    ChangeTextReqF=false;

    //VFileから設定値をロード
    int LocalVFileIdx = pFile.GetVFileIdx(Obj.getVFileName()+";0;");
    // GetVFileIdx returns -1 when no saved settings exist, and the defaults above stay in effect.
    if( LocalVFileIdx!=-1 ){
      pFile.SetVFileCurPos(LocalVFileIdx,0);

      // Fields are read in a fixed sequence (byte, two booleans, three ints, two booleans, two
      // ints), which must match the order they were written in.
      Type = pFile.ReadByteVFile(LocalVFileIdx);
      Change1CharF = pFile.ReadBooleanVFile(LocalVFileIdx);
      UseColorF = pFile.ReadBooleanVFile(LocalVFileIdx);
      Color = pFile.ReadIntVFile(LocalVFileIdx);
      FontSize = pFile.ReadIntVFile(LocalVFileIdx);
      FontColor = pFile.ReadIntVFile(LocalVFileIdx);
      FontBoldF = pFile.ReadBooleanVFile(LocalVFileIdx);
      FontItalicF = pFile.ReadBooleanVFile(LocalVFileIdx);
      IndexData = pFile.ReadIntVFile(LocalVFileIdx);
      CMaxData = pFile.ReadIntVFile(LocalVFileIdx);
    }

    //ﾌﾟﾛｸﾞﾗﾑｽﾀｯｸﾃﾞｰﾀのインデックスｴﾘｱと変数を合わせる
    IndexDataValData = null;
    // Without a program value list there is no variable to bind, and IndexDataValData stays null,
    // which disables the event write-back paths.
    if(Obj.ProgValIdxList==null) return;
    // ProgValStrList holds pairs; the even slot is a tag and the variable index sits in
    // ProgValIdxList at the following odd slot. Only the first "D" pair is used.
    for(int i=0;i<Obj.ProgValStrList.length;i=i+2){
      if( Obj.ProgValStrList[i].equals("D") ){
        IndexDataValData = Obj.applet.ValDataTbl[Obj.ProgValIdxList[i+1]];
        // Seeds the variable with the loaded value so program and widget start equal.
        IndexDataValData.iDatap[0]=IndexData;
        break;
      }
    }
  }

  //オブジェクトの描画
  void Draw(TImg TargetImg,Rectangle rect,double[] Matrix,int RotType,TRunTimeWinF RunTimeWinF){
    // Draws nothing when RotType is 0. Otherwise it makes sure a widget exists for the current
    // host, the applet when RunTimeWinF is null or that window, then refreshes it.
    if( RotType==0 ){ return; }

    // ControlList is created lazily on the first draw, not in the constructor.
    if(ControlList==null){ ControlList = new TList(); }

    //ControlData追加要求
    if( RunTimeWinF==null ){
      if(ControlList.indexof(Obj.applet)==-1){
        // First draw for this host: create the widget and force a full refresh, because the new
        // widget has none of the object's text or items yet.
        SetControl(RunTimeWinF,rect);
        //画面で変更があった可能性もあるので全て設定
        ChangeTextReqF=true;
      }
    }else{
      if(ControlList.indexof(RunTimeWinF)==-1){
        SetControl(RunTimeWinF,rect);
        //画面で変更があった可能性もあるので全て設定
        ChangeTextReqF=true;
      }
    }

    //Controlに設定
    DispControl(RunTimeWinF,rect);
  }

  //ControlをApplet(親)に登録する
  void SetControl(TRunTimeWinF RunTimeWinF,Rectangle rect){
    //パネルのControl中か調べる
    TObj ParentObj;
    // Picks the container that will own the new widget. By default this is the host, but if an
    // enclosing scroll-box object already has a widget for this host, the widget goes into that
    // box's inner panel. The loop climbs parent links until ParentObj, so ParentObj must be an
    // ancestor of Obj.
    Container ParentControl;//パネルなら
    CheckboxGroup PanelCheckboxGroup=null;
    if(RunTimeWinF==null){
      ParentObj=Obj.rootObj;
      ParentControl=Obj.applet;
      // The host is added as a key first, so the widget added below lands at indexof(host)+1.
      ControlList.add(Obj.applet);
    }else{
      ParentObj=RunTimeWinF.EditObj;
      ParentControl=RunTimeWinF;
      ControlList.add(RunTimeWinF);
    }
    for( TObj wObj=Obj ; wObj!=ParentObj ;){
      wObj=wObj.parent;
      // Only scroll-box control objects can contain widgets; every other ancestor is skipped.
      if(wObj.ObjType!=Def.otControlObj){ continue; }
      if( ((TControlObjData)wObj.objData.ObjData).Type!=Def.cotScrollBox ){ continue; }
      int ParentIdx=((TControlObjData)wObj.objData.ObjData).ControlList.indexof(ParentControl);
      // A scroll box not yet shown in this host has no panel to nest into, so the search continues
      // upward.
      if(ParentIdx==-1){ continue; }
      ParentObj=wObj;
      // ParentIdx+3 is the inner panel and ParentIdx+2 its CheckboxGroup, following the four-entry
      // Type 9 layout.
      ParentControl=(Container)((TControlObjData)wObj.objData.ObjData).ControlList.Items[ParentIdx+3];
      PanelCheckboxGroup=(CheckboxGroup)((TControlObjData)wObj.objData.ObjData).ControlList.Items[ParentIdx+2];
      break;
    }
    //種類ごとにControlを作成
    switch( Type ){
      case Def.cotButton: {
        Button cntlBtn = new Button(Obj.FText);
        cntlBtn.setVisible(false);
        cntlBtn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlBtn.addActionListener(new ControlObjData_actionAdapter(this));
        ControlList.add( cntlBtn );
        ParentControl.add( cntlBtn );
      } break;

      case Def.cotEdit: {
        TextField cntlEdit = new TextField(Obj.FText);
        cntlEdit.setVisible(false);
        cntlEdit.addActionListener(new ControlObjData_actionAdapter(this));
        cntlEdit.addTextListener(new ControlObjData_TextAdapter(this));
        cntlEdit.addFocusListener(new ControlObjData_focusAdapter(this));
        ControlList.add( cntlEdit );
        ParentControl.add( cntlEdit );
      } break;

      case Def.cotText: {
        TextArea cntlMemo = new TextArea(Obj.FText);
        cntlMemo.setVisible(false);
        cntlMemo.addKeyListener(new ControlObjData_keyAdapter(this));
        cntlMemo.addTextListener(new ControlObjData_TextAdapter(this));
        cntlMemo.addFocusListener(new ControlObjData_focusAdapter(this));
        ControlList.add( cntlMemo );
        ParentControl.add( cntlMemo );
      } break;

      case Def.cotCheck: {
        Checkbox cntlCheck = new Checkbox(Obj.FText);
        cntlCheck.setVisible(false);
        cntlCheck.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlCheck.addItemListener(new ControlObjData_ItemAdapter(this));
        ControlList.add( cntlCheck );
        ParentControl.add( cntlCheck );
      } break;

      // Radio buttons are grouped per container: the applet's group, the window's group, or the
      // enclosing panel's group, so buttons in different panels do not exclude each other.
      case Def.cotRadio: {
        CheckboxGroup wCheckboxGroup;
        if( ParentControl==Obj.applet ){
          wCheckboxGroup = Obj.applet.checkboxGroup;
        }else if( ParentControl==RunTimeWinF ){
          wCheckboxGroup = RunTimeWinF.checkboxGroup;
        }else{
          wCheckboxGroup = PanelCheckboxGroup;
        }
        // The initial state comes from IndexData, which the constructor may have loaded.
        Checkbox cntlRadioBtn = new Checkbox(Obj.FText,IndexData!=0,wCheckboxGroup);
        cntlRadioBtn.setVisible(false);
        cntlRadioBtn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlRadioBtn.addItemListener(new ControlObjData_ItemAdapter(this));
        ControlList.add( cntlRadioBtn );
        ParentControl.add( cntlRadioBtn );
        // Records an (object, group) pair; ResetOtherRadioBtn scans these pairs to find the other
        // buttons in the same group.
        Obj.applet.RadioAndGroupList.add(Obj);
        Obj.applet.RadioAndGroupList.add(wCheckboxGroup);
      } break;

      case Def.cotList: {
        List cntlList = new List();
        cntlList.setVisible(false);
        cntlList.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlList.addItemListener(new ControlObjData_ItemAdapter(this));
        ControlList.add( cntlList );
        ParentControl.add( cntlList );
      } break;

      case Def.cotCombo: {
        Choice cntlCombo = new Choice();
        cntlCombo.setVisible(false);
        cntlCombo.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlCombo.addItemListener(new ControlObjData_ItemAdapter(this));
        ControlList.add( cntlCombo );
        ParentControl.add( cntlCombo );
      } break;

      case Def.cotHScroll: {
        // Scroll bar value starts at 0; DispControl later sets it to IndexData.
        Scrollbar cntlHScroll = new Scrollbar(Scrollbar.HORIZONTAL,0,20,0,CMaxData+20);
        cntlHScroll.setVisible(false);
        cntlHScroll.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlHScroll.addAdjustmentListener(new ControlObjData_adjustmentAdapter(this));
        cntlHScroll.setBlockIncrement(10);
        ControlList.add( cntlHScroll );
        ParentControl.add( cntlHScroll );
      } break;

      case Def.cotVScroll: {
        Scrollbar cntlVScroll = new Scrollbar(Scrollbar.VERTICAL,0,20,0,CMaxData+20);
        cntlVScroll.setVisible(false);
        cntlVScroll.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlVScroll.addAdjustmentListener(new ControlObjData_adjustmentAdapter(this));
        cntlVScroll.setBlockIncrement(10);
        ControlList.add( cntlVScroll );
        ParentControl.add( cntlVScroll );
      } break;

      case Def.cotScrollBox: {
        // A scroll box is a ScrollPane holding a null-layout panel, so child widgets placed on the
        // panel with setBounds keep their exact positions.
        ScrollPane cntlScrollPane1 = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        cntlScrollPane1.setVisible(false);
        MyPanel wPanel=new MyPanel();
        wPanel.RunTimeWinF=RunTimeWinF;
        wPanel.setSize(10,10);
        wPanel.setLayout(null);
        // The panel background uses the object's colour when enabled, otherwise the applet's
        // background RGB.
        if(UseColorF){    wPanel.BkColor = Color;    }
        else{  wPanel.BkColor = Obj.applet.getBackground().getRGB(); }
        wPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        cntlScrollPane1.add(wPanel);
        // Mouse input on the panel is routed to the scrollPane1_* methods below for hit testing
        // child objects.
        wPanel.addMouseListener( new TControlObjData_scrollPane1_mouseAdapter(this) );
        wPanel.addMouseMotionListener( new TControlObjData_scrollPane1_mouseMotionAdapter(this) );
        wPanel.addKeyListener(new ControlObjData_Panel_keyAdapter(RunTimeWinF,Obj));
        ControlList.add( cntlScrollPane1 );
        ParentControl.add( cntlScrollPane1 );
        // The group created here is the CheckboxGroup that nested radio buttons pick up at
        // ParentIdx+2.
        ControlList.add( new CheckboxGroup() );
        ControlList.add(wPanel);
      } break;

      case 10: {
      } break;

    }
  }

  //ControlをApplet(親)にセットする
  void DispControl(TRunTimeWinF RunTimeWinF,Rectangle rect){

    // Synchronises the widget for the current host with the object: refreshes IndexData from the
    // bound variable, computes on-screen bounds and font size, and applies colours, text, items,
    // value and bounds only when something differs from the last update.
    Color wColor;

    // The program may have changed the variable since the last frame, so its value takes priority
    // over the field.
    if(IndexDataValData!=null){
      IndexData = IndexDataValData.iDatap[0];
    }

    //親の表示位置を調べる
    TObj ParentObj;
    Container ParentControl;
    int ControlIdx;
    double ZoomW,ZoomH;
    int DispLeft,DispTop,DispWidth,DispHeight;

    // Object coordinates are centred on the edit area, so half its width and height is added
    // before scaling. Example: x=-50, EditObjWidth=400, ZoomW=1.5 gives (-50+200)*1.5=225.
    if( RunTimeWinF==null ){
      ParentObj=Obj.rootObj;
      Rectangle ObjDrawRect = Obj.GetDrawRect(ParentObj,null);//return 座標系
      ParentControl = Obj.applet;
      ControlIdx = ControlList.indexof( Obj.applet ) + 1;
      ZoomW = Obj.applet.ZoomW;
      ZoomH = Obj.applet.ZoomH;
      DispLeft = (int)((ObjDrawRect.x + Obj.applet.EditObjWidth/2) * ZoomW);
      DispTop = (int)((ObjDrawRect.y + Obj.applet.EditObjHeight/2) * ZoomH);
      DispWidth = (int)(ObjDrawRect.width * ZoomW);
      DispHeight = (int)(ObjDrawRect.height * ZoomH);
    }else{
      ParentObj=RunTimeWinF.EditObj;
      Rectangle ObjDrawRect = Obj.GetDrawRect(ParentObj,null);//return 座標系
      ParentControl = RunTimeWinF;
      ControlIdx = ControlList.indexof( RunTimeWinF ) + 1;
      ZoomW = RunTimeWinF.ZoomW;
      ZoomH = RunTimeWinF.ZoomH;
      // In a runtime window the client-area offset is added as well.
      DispLeft = (int)((ObjDrawRect.x + RunTimeWinF.EditObjWidth/2) * ZoomW) + RunTimeWinF.ClientLeft;
      DispTop = (int)((ObjDrawRect.y + RunTimeWinF.EditObjHeight/2) * ZoomH) + RunTimeWinF.ClientTop;
      DispWidth = (int)(ObjDrawRect.width * ZoomW);
      DispHeight = (int)(ObjDrawRect.height * ZoomH);
    }
    // Same ancestor search as SetControl; inside a scroll box, positions become relative to the
    // box's child bounding rectangle, so a child at the rectangle's top-left lands at panel
    // coordinates 0,0.
    for( TObj wObj=Obj ; wObj!=ParentObj ;){
      wObj=wObj.parent;
      if(wObj.ObjType!=Def.otControlObj){ continue; }
      if( ((TControlObjData)wObj.objData.ObjData).Type!=Def.cotScrollBox ){ continue; }
      TControlObjData xControlObjData=((TControlObjData)wObj.objData.ObjData);
      int ParentIdx=xControlObjData.ControlList.indexof(ParentControl);
      if(ParentIdx==-1){ continue;}
      ParentObj=wObj;
      ParentControl=(Container)xControlObjData.ControlList.Items[ParentIdx+3];
      Rectangle ChildDrawRect = ParentObj.GetDrawRectWithChild(ParentObj,true,true);
      Rectangle ObjDrawRect = Obj.GetDrawRect(ParentObj,null);
      DispLeft=(int)( ZoomW*(ObjDrawRect.x-ChildDrawRect.x) );
      DispTop=(int)( ZoomH*(ObjDrawRect.y-ChildDrawRect.y) );
      DispWidth = (int)( ZoomW*ObjDrawRect.width );
      DispHeight = (int)( ZoomH*ObjDrawRect.height );
      break;
    }

    //フォント、色等の設定
    int wFont = Font.PLAIN;
    if( FontBoldF  ){ wFont |= Font.BOLD;   }
    if( FontItalicF ){ wFont |= Font.ITALIC; }
    int wFontSize;
    // Font size scales with the displayed height relative to the object's height, in integer
    // arithmetic: FontSize 9, DispHeight 20, Height 20 gives 9*20*12/20/9 = 12. Memo and list
    // scale by zoom only, for example 9*1.0*12/9 = 12.
    if(Type!=Def.cotText && Type!=Def.cotList){
      wFontSize = FontSize*DispHeight*12/Obj.Height/9;
    }else{
      wFontSize = (int)(FontSize*ZoomH*12/9);
    }

    // Type 10 adds no control after its parent key, so there is nothing to place.
    if(Type==10){ return; }
    // ControlIdx is indexof(host)+1, the slot of this host's widget.
    Component comp1 = (Component)(ControlList.Items[ControlIdx]);
    Rectangle comprect = comp1.getBounds();
    // For edit and combo only a height difference is ignored, so the widget's own height alone
    // never triggers a refresh.
    if(Type==Def.cotEdit || Type==Def.cotCombo ){ comprect.height=DispHeight; }

    if( UseColorF!=LastUseColorF
     || Color!=LastColor
     || FontSize!=LastFontSize
     || FontColor!=LastFontColor
     || wFont!=LastFontData
     || IndexData!=LastIndexData
     || CMaxData!=LastCMaxData
     || ChangeTextReqF
     || Obj.objData.UpDateImgReqF
     || DispLeft!=comprect.x
     || DispTop!=comprect.y
     || DispWidth!=comprect.width
     || DispHeight!=comprect.height
    ){
      // Any change marks every host's widget as stale, because the Last* fields are shared and
      // updated by the first host that refreshes.
      ChangedBits=-1;//全bit on
    }
    // Bit ControlIdx/2 identifies this host: host at slot 0 gives ControlIdx 1, bit 0; a second
    // host at slot 2 gives ControlIdx 3, bit 1. A clear bit means this host is already up to date.
    if( (ChangedBits&(1<<(ControlIdx/2)))==0 ){ return; }

    ChangedBits&= ~(1<<(ControlIdx/2));

    // The snapshot is taken now, so later hosts see no difference but still refresh through their
    // remaining ChangedBits bit.
    LastUseColorF=UseColorF;
    LastColor=Color;
    LastFontSize=FontSize;
    LastFontColor=FontColor;
    LastFontData=wFont;
    LastIndexData=IndexData;
    LastCMaxData=CMaxData;
    Obj.objData.UpDateImgReqF = false;

    String wStr;

    //色設定
    Color wFColor;
    // With a custom colour, widget and text-entry backgrounds both use it. Otherwise wColor is the
    // applet background (check, radio, scroll, pane) and wFColor is white (edit, memo, list,
    // combo).
    if(UseColorF){
      wColor=new Color(Color);
      wFColor=wColor;
    }
    else{
      wColor=Obj.applet.getBackground();
      wFColor=new java.awt.Color(255,255,255);
    }

    //設定
    switch( Type ){
      case Def.cotButton: {//ﾎﾞﾀﾝ
        Button wBtn=(Button)ControlList.Items[ControlIdx];
        // Each widget is enabled only while bit 0x80 of Obj.FDrawRate is set.
        wBtn.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        if(UseColorF){
          wBtn.setBackground(new Color(Color));
        }
        else{
          wBtn.setBackground(Obj.applet.getBackground());
        }
        wBtn.setForeground(new Color(FontColor));
        wBtn.setFont(new Font("Dialog",wFont,wFontSize));
        //文字の変更
        wStr = Misc.TrimRight(Obj.FText);
        if( !wStr.equals(wBtn.getLabel()) ){
          wBtn.setLabel(wStr);
        }
        //位置の設定
        wBtn.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        //表示
        if(!wBtn.isVisible()){
          wBtn.setVisible(true);
        }
      } break;

      case Def.cotEdit: {//編集
        TextField wEdit=(TextField)ControlList.Items[ControlIdx];
        wEdit.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        wEdit.setBackground(wFColor);
        wEdit.setForeground(new Color(FontColor));
        wEdit.setFont(new Font("Dialog",wFont,wFontSize));
        //文字の変更
        wStr = Misc.TrimRight(Obj.FText);
        // Both sides are trimmed, so text differing only in its trailing part is left alone and
        // the user's text and caret are not replaced.
        if( !Misc.TrimRight(wEdit.getText()).equals(wStr) ){
          wEdit.setText(wStr);
        }
        //位置の設定
        wEdit.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        //表示
        if(!wEdit.isVisible()){
          wEdit.setVisible(true);
        }
      } break;

      case Def.cotText: {//ﾒﾓ
        TextArea wMemo=(TextArea)ControlList.Items[ControlIdx];
        wMemo.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        wMemo.setBackground(wFColor);
        wMemo.setForeground(new Color(FontColor));
        wMemo.setFont(new Font("Dialog",wFont,wFontSize));
        //文字の変更
        wStr = CutLF(Obj.FText);
        if( !wStr.equals(wMemo.getText()) ){
          wMemo.setText(wStr);
        }
        //位置の設定
        wMemo.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        //表示
        if(!wMemo.isVisible()){
          wMemo.setVisible(true);
        }
      } break;

      case Def.cotCheck: {//ﾁｪｯｸﾎﾞｯｸｽ
        Checkbox cntlCheckbox = (Checkbox)ControlList.Items[ControlIdx];
        cntlCheckbox.setEnabled( (Obj.FDrawRate&0x80)!=0 );
        cntlCheckbox.setBackground(wColor);
        cntlCheckbox.setState( IndexData!=0 );
        cntlCheckbox.setForeground(new Color(FontColor));
        cntlCheckbox.setFont(new Font("Dialog",wFont,wFontSize));
        // Check Text
        if( !Obj.FText.equals(cntlCheckbox.getLabel()) ){
          // Set FText
          cntlCheckbox.setLabel(Obj.FText);
        }
        // Check Location
        cntlCheckbox.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        // Check Visibilty
        if(!cntlCheckbox.isVisible()){
          cntlCheckbox.setVisible(true);
        }
      } break;

      case Def.cotRadio: {//ﾗｼﾞｵﾎﾞﾀﾝ
        Checkbox cntlRadioBtn=(Checkbox)ControlList.Items[ControlIdx];
        cntlRadioBtn.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        cntlRadioBtn.setBackground(wColor);
        // Clearing the group's selection first lets setState(false) below take effect for the
        // selected button. With a non-zero value the other buttons in the group are reset to 0
        // before this one is turned on.
        if( IndexData==0 ){
          CheckboxGroup xCheckboxGroup = cntlRadioBtn.getCheckboxGroup();
          if( xCheckboxGroup.getSelectedCheckbox()==cntlRadioBtn ){// 下記の処理のために選択をNULLにしておく
            xCheckboxGroup.setSelectedCheckbox(null);// これしても選択が無くなるとは限らない。
          }
        }else{
          ResetOtherRadioBtn(cntlRadioBtn);
        }
        cntlRadioBtn.setState( IndexData!=0 );
        cntlRadioBtn.setForeground(new Color(FontColor));
        cntlRadioBtn.setFont(new Font("Dialog",wFont,wFontSize));
        // Set Text
        if( !Obj.FText.equals(cntlRadioBtn.getLabel()) ){
          // Set FText
          cntlRadioBtn.setLabel(Obj.FText);
        }
        // Check Location
        cntlRadioBtn.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        // Check Visibility
        if(!cntlRadioBtn.isVisible()){
          cntlRadioBtn.setVisible(true);
        }
      } break;

      case Def.cotList: {//ﾘｽﾄﾎﾞｯｸｽ
        List cntlList=(List)ControlList.Items[ControlIdx];
        cntlList.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        cntlList.setBackground(wFColor);
        //今設定されている項目が違うか?
        String wItem = Misc.GetStrAtText(Obj.FText,0);
        if( cntlList.getItemCount()==0 || !cntlList.getItem(0).equals(wItem) ){
          ChangeTextReqF=true;
        }
        else{
          for(int i=1; (wItem = Misc.GetStrAtText(Obj.FText,i)).length()!=0 ;i++){
            if(cntlList.getItemCount()>i && cntlList.getItem(i).equals(wItem) ){
              continue;
            }else{
              ChangeTextReqF=true;
              break;
            }
          }
        }
        //選択の変更
        if( ChangeTextReqF){
          // Rebuilds the whole list: item 0 is added first, then items 1, 2 and so on are fetched
          // until an empty string.
          cntlList.removeAll();
          wItem = Misc.GetStrAtText(Obj.FText,0);
          for(int i=1; wItem.length()!=0 ;i++){
            cntlList.add(wItem);
            wItem = Misc.GetStrAtText(Obj.FText,i);
          }
        }
        // Out-of-range values such as -1 leave the widget's selection untouched.
        if( IndexData>=0 && IndexData<cntlList.getItemCount() ){
          cntlList.select( IndexData );
        }
        cntlList.setForeground(new Color(FontColor));
        cntlList.setFont(new Font("Dialog",wFont,wFontSize));
        //位置の設定
        cntlList.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        //表示
        if(!cntlList.isVisible()){
          cntlList.setVisible(true);
        }

      } break;

      case Def.cotCombo: {//ｺﾝﾎﾞﾎﾞｯｸｽ
        Choice cntlCombo=(Choice)ControlList.Items[ControlIdx];
        cntlCombo.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        cntlCombo.setBackground(wFColor);
        //今設定されている項目が違うか?
        ChangeTextReqF=false;
        String wItem = Misc.GetStrAtText(Obj.FText,0);
        if( cntlCombo.getItemCount()==0 || !cntlCombo.getItem(0).equals(wItem) ){
          ChangeTextReqF=true;
        }
        else{
          for(int i=1; (wItem = Misc.GetStrAtText(Obj.FText,i)).length()!=0 ;i++){
            if( cntlCombo.getItemCount()>i && cntlCombo.getItem(i).equals(wItem) ){
              continue;
            }
            else{
              ChangeTextReqF=true;
              break;
            }
          }
        }
        //選択の変更
        if( ChangeTextReqF){
          cntlCombo.removeAll();
          wItem = Misc.GetStrAtText(Obj.FText,0);
          for(int i=1; wItem.length()!=0 ;i++){
            cntlCombo.add(wItem);
            wItem = Misc.GetStrAtText(Obj.FText,i);
          }
        }
        if( IndexData>=0 && IndexData < cntlCombo.getItemCount() ){ cntlCombo.select( IndexData ); }
        cntlCombo.setForeground(new Color(FontColor));
        cntlCombo.setFont( new Font("Dialog",wFont,wFontSize));
        //位置の設定
        cntlCombo.setBounds(DispLeft,DispTop,DispWidth,DispHeight);
        //表示
        if(!cntlCombo.isVisible()){
          cntlCombo.setVisible(true);
        }
      } break;

      case Def.cotHScroll: {//横ｽｸﾛｰﾙﾊﾞｰ
        Scrollbar cntlHScroll=(Scrollbar)ControlList.Items[ControlIdx];
        cntlHScroll.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        //位置の変更
        if( IndexData!=cntlHScroll.getValue() ){
          cntlHScroll.setValue( IndexData );
        }
        cntlHScroll.setBackground(wColor);
        cntlHScroll.setForeground(new Color(FontColor));
        //位置の設定
        cntlHScroll.setBounds(DispLeft, DispTop, DispWidth, DispHeight);
        //表示
        if(!cntlHScroll.isVisible()){
          cntlHScroll.setVisible(true);
        }
      } break;

      case Def.cotVScroll: {//縦ｽｸﾛｰﾙﾊﾞｰ
        Scrollbar cntlVScroll=(Scrollbar)ControlList.Items[ControlIdx];
        cntlVScroll.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        //位置の変更
        if( IndexData!=cntlVScroll.getValue() ){
          cntlVScroll.setValue( IndexData );
        }
        cntlVScroll.setBackground(wColor);
        cntlVScroll.setForeground(new Color(FontColor));
        //位置の設定
        cntlVScroll.setBounds(DispLeft, DispTop, DispWidth, DispHeight);
        //表示
        if(!cntlVScroll.isVisible()){
          cntlVScroll.setVisible(true);
        }
      } break;

      case Def.cotScrollBox: {//Panel
        ScrollPane wScrollPane=(ScrollPane)ControlList.Items[ControlIdx];
        MyPanel wPanel;
        wPanel=(MyPanel)ControlList.Items[ControlIdx+2];
        wPanel.ZoomW=ZoomW;
        wPanel.ZoomH=ZoomH;
        wPanel.TopObj=Obj;
        //パネルのサイズの変更
        Rectangle ChildDrawRect = Obj.GetDrawRectWithChild(Obj,true,true);
        ChildDrawRect.x = (int)(ChildDrawRect.x*ZoomW);
        ChildDrawRect.y = (int)(ChildDrawRect.y*ZoomH);
        ChildDrawRect.width = (int)(ChildDrawRect.width*ZoomW);
        ChildDrawRect.height = (int)(ChildDrawRect.height*ZoomH);
        wPanel.ChildDrawRect = ChildDrawRect;
        int PanelWidth = ChildDrawRect.width-1;
        int PanelHeight = ChildDrawRect.height-1;
        if(PanelWidth<5) PanelWidth=5;
        if(PanelHeight<5) PanelHeight=5;
        // Resizing only on change avoids relayouting the scroll pane on every refresh.
        if( wPanel.getBounds().width!=PanelWidth
          || wPanel.getBounds().height!=PanelHeight
        ){
          wPanel.setSize( PanelWidth, PanelHeight );
        }
        //色の変更
        wScrollPane.setEnabled( ( Obj.FDrawRate & 0x80)!=0);
        wScrollPane.setBackground(wColor);

        wPanel.setBackground(wColor);
        //位置の設定
        if( wScrollPane.getBounds().x!=DispLeft
            || wScrollPane.getBounds().y!=DispTop
            || wScrollPane.getBounds().width!=DispWidth
            || wScrollPane.getBounds().height!=DispHeight
        ){
          // After a bounds change, invalidate and validate relayout the pane so its scroll bars
          // match the new size.
          wScrollPane.setBounds(DispLeft, DispTop, DispWidth, DispHeight);
          wScrollPane.invalidate();
          wScrollPane.validate();
        }
        //表示
        if(!wScrollPane.isVisible()){
          wScrollPane.setVisible(true);
        }

        // The panel is marked visible and repainted on each applied update.
        wPanel.VisibleF=true;
        wPanel.repaint();

      } break;

      case 10: {
      } break;

    }
    // The text/item request is consumed after the update has been applied.
    ChangeTextReqF=false;
  }

  /**
   * When this button is on, walks the (object, group) pairs for other radio objects in the same
   * group and switches off any that are on: clears IndexData and LastIndexData, requests a
   * redisplay, and writes 0 to their bound variable and runs it.
   */
  void ResetOtherRadioBtn(Checkbox ControlRadioBtn){
    CheckboxGroup xCheckboxGroup = ControlRadioBtn.getCheckboxGroup();
    if( IndexData!=0 ){
      // RadioAndGroupList alternates object and group, so the loop steps by two and compares the
      // group in the odd slot.
      for(int i=0;i<Obj.applet.RadioAndGroupList.Count;i=i+2){
        if( Obj.applet.RadioAndGroupList.Items[i+1]==xCheckboxGroup ){
          if( Obj.applet.RadioAndGroupList.Items[i]==Obj ){ continue; }
          TObj xObj = (TObj)Obj.applet.RadioAndGroupList.Items[i];
          TControlObjData xControlObjData = (TControlObjData)xObj.objData.ObjData;
          if(xControlObjData.IndexData!=0){
            xControlObjData.IndexData=0;
            xControlObjData.LastIndexData=0;
            xObj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
            if(xControlObjData.IndexDataValData!=null){
              xControlObjData.IndexDataValData.iDatap[0]=xControlObjData.IndexData;
              xControlObjData.IndexDataValData.Exec();
            }
          }
        }
      }
    }
  }

  //ｲﾍﾞﾝﾄ
  void ActionPerformed(ActionEvent ev){
    // A button click pulses its variable: 1 is written and run, then 0 is written and run, so the
    // program sees a press followed by a release.
    if(Type==Def.cotButton){//Button
      if(IndexDataValData!=null){
        IndexDataValData.iDatap[0]=1;
        IndexDataValData.Exec();
        IndexDataValData.iDatap[0]=0;
        IndexDataValData.Exec();
      }
    }
    else if(Type==Def.cotEdit){//編集
      // Enter in an edit commits the text unless it is already committed per keystroke, then moves
      // focus to the next component.
      TextField xTextField = (TextField)ev.getSource();
      if( !Change1CharF ){  Obj.SetTextData( xTextField.getText() ); }
      xTextField.transferFocus();
    }
  }

  void textArea1_keyPressed(KeyEvent ev){
    // Only the Enter key arms the memo flag; any other key does nothing here.
    if( ev.getKeyChar() != '\n' ){ return; }
    if(Type==Def.cotText){//ﾒﾓ
      Change1CharForMemoF=true;
    }
  }

  /**
   * Commits text while typing. An edit commits only in per-keystroke mode; a memo also commits
   * once after Enter, and its LF line ends are turned into CR LF before storing.
   */
  void TextChange(TextEvent ev){
    if(Type==Def.cotEdit){//編集
      TextField xTextField = (TextField)ev.getSource();
      if( Change1CharF ){  Obj.SetTextData(xTextField.getText()); }
    }
    else if(Type==Def.cotText){//ﾒﾓ
      TextArea xTextArea = (TextArea)ev.getSource();
      if( Change1CharF || Change1CharForMemoF){
        Change1CharForMemoF=false;
        Obj.SetTextData( InsLF(xTextArea.getText()) );
      }
    }
  }

  /**
   * Selects the whole edit text on focus so typing replaces it.
   */
  void FousGained(FocusEvent ev){
    if(Type==Def.cotEdit){//編集
      TextField xTextField = (TextField)ev.getSource();
      xTextField.selectAll();
    }
  }

  /**
   * On focus loss, edit and memo commit their text unless it was already committed per keystroke;
   * the edit selection is also cleared.
   */
  void FousLost(FocusEvent ev){
    if(Type==Def.cotEdit){//編集
      TextField xTextField = (TextField)ev.getSource();
      if( !Change1CharF ){  Obj.SetTextData( xTextField.getText() ); }
      xTextField.select(0,0);
    }
    else if(Type==Def.cotText){//ﾒﾓ
      TextArea xTextArea = (TextArea)ev.getSource();
      if( !Change1CharF ){  Obj.SetTextData( InsLF(xTextArea.getText()) ); }
    }
  }

  /**
   * Reads the new value from the widget that fired: check and radio give 0 or 1, list and combo
   * give the selected index. A radio button updates itself, its group and its variable inside the
   * switch, so the common check below then sees no difference.
   */
  void ItemStateChanged(ItemEvent ev){
    int NewIndexData=0;
    switch(Type){
      case Def.cotCheck://ﾁｪｯｸﾎﾞｯｸｽ
        Checkbox xCheckbox = (Checkbox) ev.getItemSelectable();
        NewIndexData=xCheckbox.getState()?1:0;
        break;
      case Def.cotRadio://ﾗｼﾞｵﾎﾞﾀﾝ
        Checkbox xRadioBtn = (Checkbox) ev.getItemSelectable();
        NewIndexData=xRadioBtn.getState()?1:0;
        if(NewIndexData!=IndexData){
          IndexData=NewIndexData;
          // The variable is written before resetting other buttons and run after, so the program
          // sees this button's new value together with the others cleared.
          if(IndexDataValData!=null){ IndexDataValData.iDatap[0]=IndexData; }
          ResetOtherRadioBtn(xRadioBtn);
          if(IndexDataValData!=null){ IndexDataValData.Exec(); }
          Obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
        }
        break;
      case Def.cotList://ﾘｽﾄﾎﾞｯｸｽ
        List xList = (List) ev.getItemSelectable();
        NewIndexData=xList.getSelectedIndex();
        break;
      case Def.cotCombo://ｺﾝﾎﾞﾎﾞｯｸｽ
        Choice xChoice = (Choice) ev.getItemSelectable();
        NewIndexData=xChoice.getSelectedIndex();
        break;
    }
    // Without a bound variable a check, list or combo change is not stored in IndexData.
    if(IndexDataValData==null) return;
    if(NewIndexData!=IndexData){
      IndexData=NewIndexData;
      IndexDataValData.iDatap[0]=IndexData;
      IndexDataValData.Exec();
      Obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
    }
  }

  /**
   * Stores a scroll bar's new position in IndexData and runs the bound variable, only when the
   * value changed and a variable is bound.
   */
  public void adjustmentValueChanged(AdjustmentEvent ev){
    int NewIndexData=ev.getValue();
    if(IndexDataValData==null) return;
    if( NewIndexData!=IndexData ){
      IndexData=NewIndexData;
      IndexDataValData.iDatap[0]=IndexData;
      IndexDataValData.Exec();
      Obj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
    }
  }

  /**
   * Handles pointer motion over a scroll-box panel while running. With no button held it hit-tests
   * the panel's child objects and sends SimMouseMove; with a button held it sends SimMouseDrag.
   */
  void scrollPane1_mouseMoved(MouseEvent e)
  {
    MyPanel TargetPanel = (MyPanel)e.getSource();
    TObj TopObj=TargetPanel.TopObj;
    if(!TopObj.applet.g_RunF) return;
    TopObj.applet.g_ControlOfLastMouseEvent = this;
    int MouseX=e.getX();
    int MouseY=e.getY();

    double ZoomW = TargetPanel.ZoomW;
    double ZoomH = TargetPanel.ZoomH;

    Rectangle ChildDrawRect=TopObj.GetDrawRectWithChild(TopObj,true,true);

    // Drag threshold is 5 pixels: a move of dx=4, dy=4 gives 16+16=32 > 25 and counts as a drag.
    if( (MouseX-MouseDownX)*(MouseX-MouseDownX)+(MouseY-MouseDownY)*(MouseY-MouseDownY)>25 ){
      MouseDragedF=true;
    }

    int SX1=ChildDrawRect.x;
    int SY1=ChildDrawRect.y;

    double ObjX,ObjY;
    ObjX = MouseX/ZoomW+SX1;
    ObjY = MouseY/ZoomH+SY1;

    int DispX,DispY;
    // Panel-local pointer coordinates become display coordinates by adding the children's
    // bounding-box origin scaled by zoom.
    DispX = MouseX+(int)(SX1*ZoomW);
    DispY = MouseY+(int)(SY1*ZoomH);

    if(MouseDownBits==0){
      TList SelectDataList=new TList();
      // AddFastDispData fills the list with display data for TopObj and its children, which the
      // hit test then searches.
      TopObj.AddFastDispData(TopObj,ZoomW,ZoomH,SelectDataList);
      ObjAtMouse = GetItemAtPosForSim(DispX,DispY,TopObj,SelectDataList);
      // While the pointer is not marked as inside, no object is reported under it.
      if(!MouseEnterdF){ ObjAtMouse=null; }//Enter/Leaveは発生しない。
      //全てのないようを開放
      for( int i=0 ; i<SelectDataList.Count ; i++){
        SelectDataList.Items[i]=null;
      }
      SelectDataList=null;
      TopObj.applet.SimMainF.SimMouseMove(DispX, DispY,ObjAtMouse,TopObj,TargetPanel,RectPosType,ZoomW,ZoomH);
    }else{
      TopObj.applet.SimMainF.SimMouseDrag(DispX, DispY);
    }
  }

  /**
   * Dragging is handled like motion; mouseMoved chooses drag or move from MouseDownBits.
   */
  void scrollPane1_mouseDragged(MouseEvent e)
  {
    scrollPane1_mouseMoved(e);
  }

  /**
   * Handles a press on the scroll-box panel while running: ignored if a press is already active;
   * otherwise records the press point for the drag threshold, hit-tests, and sends a move followed
   * by a down to the simulator.
   */
  void scrollPane1_mousePressed(MouseEvent e){
    MyPanel TargetPanel = (MyPanel)e.getSource();
    TObj TopObj=TargetPanel.TopObj;
    if(!TopObj.applet.g_RunF) return;
    TopObj.applet.g_ControlOfLastMouseEvent = this;
    int MouseX=e.getX();
    int MouseY=e.getY();

    double ZoomW = TargetPanel.ZoomW;
    double ZoomH = TargetPanel.ZoomH;

    Rectangle ChildDrawRect=TopObj.GetDrawRectWithChild(TopObj,true,true);

    if( (MouseX-MouseDownX)*(MouseX-MouseDownX)+(MouseY-MouseDownY)*(MouseY-MouseDownY)>25 ){
      MouseDragedF=true;
    }

    int SX1=ChildDrawRect.x;
    int SY1=ChildDrawRect.y;

    double ObjX,ObjY;
    ObjX = MouseX/ZoomW+SX1;
    ObjY = MouseY/ZoomH+SY1;

    int DispX,DispY;
    DispX = MouseX+(int)(SX1*ZoomW);
    DispY = MouseY+(int)(SY1*ZoomH);

    // The drag check above used the previous press point; MouseDragedF is reset here for the new
    // press.
    if(MouseDownBits!=0) return;
    MouseDownBits = MouseDownBits|1;
    MouseDragedF=false;
    MouseDownX=MouseX;
    MouseDownY=MouseY;

    TList SelectDataList=new TList();
    TopObj.AddFastDispData(TopObj,ZoomW,ZoomH,SelectDataList);
    ObjAtMouse = GetItemAtPosForSim(DispX,DispY,TopObj,SelectDataList);

    //全てのないようを開放
    for( int i=0 ; i<SelectDataList.Count ; i++){
      SelectDataList.Items[i]=null;
    }
    SelectDataList=null;

    // Both simulator calls receive the same position type from this press's hit test.
    int RectPosType2 = RectPosType;
    TopObj.applet.SimMainF.SimMouseMove(DispX, DispY,ObjAtMouse,TopObj,TargetPanel,RectPosType2,ZoomW,ZoomH);
    TopObj.applet.SimMainF.SimMouseDown(DispX, DispY,ObjAtMouse,TopObj,RectPosType2,e.getWhen(),ZoomW,ZoomH);
  }

  /**
   * Handles release on the scroll-box panel while running: only when a press is active, clears the
   * press bit and passes the object found at press or last move, plus whether the pointer dragged,
   * to SimMouseUp.
   */
  void scrollPane1_mouseReleased(MouseEvent e){
    MyPanel TargetPanel = (MyPanel)e.getSource();
    TObj TopObj=TargetPanel.TopObj;
    if(!TopObj.applet.g_RunF) return;
    TopObj.applet.g_ControlOfLastMouseEvent = this;
    int MouseX=e.getX();
    int MouseY=e.getY();

    double ZoomW = TargetPanel.ZoomW;
    double ZoomH = TargetPanel.ZoomH;

    Rectangle ChildDrawRect=TopObj.GetDrawRectWithChild(TopObj,true,true);

    if( (MouseX-MouseDownX)*(MouseX-MouseDownX)+(MouseY-MouseDownY)*(MouseY-MouseDownY)>25 ){
      MouseDragedF=true;
    }

    int SX1=ChildDrawRect.x;
    int SY1=ChildDrawRect.y;

    double ObjX,ObjY;
    ObjX = MouseX/ZoomW+SX1;
    ObjY = MouseY/ZoomH+SY1;

    int DispX,DispY;
    DispX = MouseX+(int)(SX1*ZoomW);
    DispY = MouseY+(int)(SY1*ZoomH);

    if( (MouseDownBits&1)==0 ) return;
    MouseDownBits = MouseDownBits&(~1);
    Obj.applet.SimMainF.SimMouseUp(DispX,DispY,ObjAtMouse,MouseDragedF,e.getWhen());
  }

  /**
   * Finds the object under display point X,Y in SelectDataList and sets RectPosType to where in
   * that object the point lies. ConvertConf[0..5] map display coordinates into the object's own
   * centred coordinates. While an object is being float-moved at run time, only that object can be
   * returned if the point is inside it.
   */
  TObj GetItemAtPosForSim(double X,double Y,TObj DrawObj,TList SelectDataList) {

    TFastDispData pDispData;
    TObj FloatMoveObj=null,wObj;
    int ObjX,ObjY,ObjWidth,ObjHeight;
    int iX=(int)X;
    int iY=(int)Y;

    TObj result=null;

    if(Obj.applet.g_RunF && Obj.applet.SimMainF.FloatMoveObj!=null){
      for(int i=0;i<SelectDataList.Count;i++){
        pDispData = (TFastDispData)SelectDataList.Items[i];
        if(pDispData.Obj == Obj.applet.SimMainF.FloatMoveObj){
          FloatMoveObj=pDispData.Obj;
          if(FloatMoveObj.XYInRect(DrawObj,(int)Math.floor(pDispData.ConvertConf[0]*X+pDispData.ConvertConf[1]*Y+pDispData.ConvertConf[2]+0.5)
                                          ,(int)Math.floor(pDispData.ConvertConf[3]*X+pDispData.ConvertConf[4]*Y+pDispData.ConvertConf[5]+0.5)
      )){
            result=FloatMoveObj;
          }
          break;
        }
      }
    }

    //マウスが乗っているかのチェック
    for(int i=0;i<SelectDataList.Count;i++){
      pDispData = (TFastDispData)SelectDataList.Items[i];
      // Objects with any of bits 0x30 set in AnimDef_MouseActionType2 are told on every call
      // whether the pointer is over them, combining the entered flag with their draw rectangle.
      if( (pDispData.Obj.AnimDef_MouseActionType2&0x30)!=0 ){
        boolean Itemf = pDispData.DrawRect.contains(iX,iY);
        pDispData.Obj.applet.SimMainF.NoticeMouseOver(pDispData.Obj,MouseEnterdF && Itemf);
      }
    }

    Rectangle LocalItemRect = new Rectangle();
    // Searches from the end of the list backward; the first match is returned, so later entries
    // take priority over earlier ones.
    for(int i=SelectDataList.Count-1 ; i>=0 ; i--){
      pDispData = (TFastDispData)SelectDataList.Items[i];
      if(!pDispData.DrawRect.contains(iX,iY)) continue;
      wObj = pDispData.Obj;
      if(wObj==null) continue;
      if(result!=null && wObj!=result ) continue;
      //位置もあっているか
        ObjX=(int)Math.floor(pDispData.ConvertConf[0]*X+pDispData.ConvertConf[1]*Y+pDispData.ConvertConf[2]+0.5);
        ObjY=(int)Math.floor(pDispData.ConvertConf[3]*X+pDispData.ConvertConf[4]*Y+pDispData.ConvertConf[5]+0.5);
        ObjWidth = wObj.Width;
        ObjHeight = wObj.Height;
        if(wObj.XYInRect(DrawObj,ObjX,ObjY)){
          int MouseActionType2 = wObj.AnimDef_MouseActionType2;
          // Clearing the low four bits when the parent has bit 1 of AnimDef_AnimRunMode set makes
          // the object eligible only through AnimDef_MouseAnimType.
          if( (wObj.parent!=null) && (wObj.parent.AnimDef_AnimRunMode &1)!=0 ){
            MouseActionType2&=0xf0;
          }
          // A table object whose CheckMouse accepts the point is returned at once with position
          // type rptTblEdit, before the edge test.
          if( wObj.ObjType==Def.otTableObj ){//Table
            if( ((TTableObjData)wObj.objData.ObjData).CheckMouse(ObjX,ObjY) ){
              RectPosType=Def.rptTblEdit;
              return wObj;
            }
          }
          if( wObj.AnimDef_MouseAnimType!=0 || (MouseActionType2&0x0f)!=0 ){
            //マウスによるアクションがあれば、オブジェクト内のどの位置かを判定する。
            double ZoomX = Math.sqrt(pDispData.ConvertConf[6]*pDispData.ConvertConf[6]
                                    +pDispData.ConvertConf[9]*pDispData.ConvertConf[9]);
            double ZoomY = Math.sqrt(pDispData.ConvertConf[7]*pDispData.ConvertConf[7]
                                    +pDispData.ConvertConf[10]*pDispData.ConvertConf[10]);
            // The inner rectangle is the object shrunk by 48 display pixels per axis, centred at
            // 0. Example: width 100 at ZoomX 2 gives 100-24=76, so the inner rectangle spans -38
            // to 38; the outer band is the edge zone.
            int InnerWidth=(int)(ObjWidth-48.0/ZoomX);
            int InnerHeight=(int)(ObjHeight-48.0/ZoomY);
            if(InnerWidth<0) InnerWidth = 0;
            if(InnerHeight<0) InnerHeight = 0;
            LocalItemRect.setBounds(-InnerWidth/2,-InnerHeight/2,InnerWidth,InnerHeight);
            // The arrow rectangle is at least 48 display pixels wide and high; points beyond it
            // and on the outside of both edges count as corners.
            if(InnerWidth<48.0/ZoomX) InnerWidth=(int)(48.0/ZoomX);
            if(InnerHeight<48.0/ZoomY) InnerHeight=(int)(48.0/ZoomY);
            Rectangle LocalArrowRect=new Rectangle(-InnerWidth/2,-InnerHeight/2,InnerWidth,InnerHeight);
            RectPosType=Def.rptInRect;
            // Left edge zone: above or below the inner rectangle it is a corner, top/bottom or
            // left, decided by the arrow rectangle or by comparing abs(ObjX) with abs(ObjY);
            // between them it is simply left.
            if(ObjX<=LocalItemRect.x){
              if(ObjY<=LocalItemRect.y){
                if(ObjY<LocalArrowRect.y){
                  if(ObjX<LocalArrowRect.x){
                    RectPosType=Def.rptLeftTop;//左上
                  }else{
                    RectPosType=Def.rptTop;//上
                  }
                }else{
                  if(Math.abs(ObjX)>Math.abs(ObjY)){ RectPosType=Def.rptLeft;//左
                  }else{                         RectPosType=Def.rptTop;//上
                  }
                }
              }else if(ObjY >= (LocalItemRect.y+LocalItemRect.height)){
                if(ObjY>(LocalArrowRect.y+LocalArrowRect.height)){
                  if(ObjX<LocalArrowRect.x){
                    RectPosType=Def.rptLeftBottom;//左下
                  }else{
                    RectPosType=Def.rptBottom;//下
                  }
                }
                else if(Math.abs(ObjX)>Math.abs(ObjY)){ RectPosType=Def.rptLeft;//左
                }else{                         RectPosType=Def.rptBottom;//下
                }
              }else{
                RectPosType=Def.rptLeft;//左
              }
            }else if(ObjX >= (LocalItemRect.x+LocalItemRect.width)){
              if(ObjY<=LocalItemRect.y){
                if(ObjY<LocalArrowRect.y){
                  if(ObjX>(LocalArrowRect.x+LocalArrowRect.width)){
                    RectPosType=Def.rptRightTop;//右上
                  }else{
                    RectPosType=Def.rptTop;//上
                  }
                }
                else if(Math.abs(ObjX)>Math.abs(ObjY)){ RectPosType=Def.rptRight;//右
                }else{                         RectPosType=Def.rptTop;//上
                }
              }else if(ObjY >= (LocalItemRect.y+LocalItemRect.height)){
                if(ObjY>(LocalArrowRect.y+LocalArrowRect.height)){
                  if(ObjX>(LocalArrowRect.x+LocalArrowRect.width)){
                    RectPosType=Def.rptRightBottom;//右下
                  }else{
                    RectPosType=Def.rptBottom;//下
                  }
                }
                else if(Math.abs(ObjX)>Math.abs(ObjY)){ RectPosType=Def.rptRight;//右
                }else{                         RectPosType=Def.rptBottom;//下
                }
              }else{
                RectPosType=Def.rptRight;//右
              }
            }else{
              if(ObjY<=LocalItemRect.y){
                RectPosType=Def.rptTop;//上
              }else if(ObjY >= (LocalItemRect.y+LocalItemRect.height)){
                RectPosType=Def.rptBottom;//下
              }
            }

            // At run time every object except the one being float-moved reports rptInRect, so edge
            // zones only matter for that object or outside run mode.
            if( wObj.applet.g_RunF && (wObj!=wObj.applet.SimMainF.FloatMoveObj) ){ RectPosType=Def.rptInRect; }
            return wObj;
          }
        }
    }
    // No object matched the point.
    RectPosType=Def.rptOutRect;
    return null;
  }

  /**
   * Shows every widget this object owns, one per odd slot of ControlList. For scroll boxes the odd
   * slots hold the ScrollPane and the inner panel, so both are shown.
   */
  void NoticeShow(){
    // Type 10 has no control after its parent keys, so its odd slots hold keys.
    if(ControlList==null || Type==10){ return; }
    for( int i=1 ; i<ControlList.Count ; i=i+2){
      ((Component)ControlList.Items[i]).setVisible(true);
    }
  }

  /**
   * Hides the same odd-slot widgets that NoticeShow shows.
   */
  void NoticeHide(){
    if(ControlList==null || Type==10){ return; }
    for( int i=1 ; i<ControlList.Count ; i=i+2){
      ((Component)ControlList.Items[i]).setVisible(false);
    }
  }

  /**
   * Returns the text with every CR removed, so "a\r\nb" becomes "a\nb".
   */
  String CutLF(String AStr){
    String wStr = "";
    char wChar;
    for(int i=0;i<AStr.length();i++){
      wChar = AStr.charAt(i);
      if(wChar=='\r'){ continue; }
      wStr = wStr+wChar;
    }
    return wStr;
  }

  /**
   * Inserts a CR before every LF, the reverse of CutLF: "a\nb" becomes "a\r\nb". A CR already
   * before an LF is kept, so "a\r\nb" would become "a\r\r\nb".
   */
  String InsLF(String AStr){
    String wStr = "";
    char wChar;
    for(int i=0;i<AStr.length();i++){
      wChar = AStr.charAt(i);
      if(wChar=='\n'){
        wStr = wStr + '\r';
      }
      wStr = wStr + wChar;
    }
    return wStr;
  }

}

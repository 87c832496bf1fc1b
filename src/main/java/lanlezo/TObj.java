/*
 * Loads a tree of display objects from a binary stream and keeps each object's position, scale,
 * angle, opacity and fractional page, along with its per-page table of stored child states. The
 * tables applet.ObjTbl, applet.ValDataTbl and applet.ConnectorTbl hold the objects, value data and
 * connectors by index, so records that refer to each other share one instance. Load must run
 * first, and makeObjData must run before drawing or text changes, because both use objData.
 * Setters write changes back into the parent's page table, run the matching system-value programs
 * and update connectors. changePageNo pushes page data down into children, interpolating between
 * pages when the page number is fractional. GetDrawRect, GetRect4Point and ConvertPoint map
 * between object and view coordinates, and AddFastDispData and draw use those maps to render the
 * tree.
 */
package lanlezo;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;

public class TObj {
    /**
     * Taken from pFile in the constructor; every lookup in the shared object, value and connector
     * tables goes through it.
     */
    Applet1 applet;
    /**
     * Never computed here; Load copies the loading object's value into each child and placeholder
     * it creates.
     */
    TObj rootObj;
    /**
     * Null only for the root; the coordinate, rate and clip walks climb this link toward the view
     * object.
     */
    TObj parent;
    TPFile pFile;
    
    /**
     * Compared against the Def constants; Load stores image records as the JPEG type.
     */
    byte ObjType;
    String objName;
    String objMemo;
    /**
     * Integer page that is currently applied; it indexes PageChildDataList and is updated only by
     * changePageNo after the children have been set.
     */
    int NowPageNo;
    /**
     * Bit set built up by OrUpDateReq; bit 1 requests a redraw and the high nibble is also passed
     * to every ancestor.
     */
    int FUpDateReq;
    /**
     * Opacity on a 0..255 scale, clamped by ChangeDrawRate and multiplied along the ancestor chain
     * in GetDrawRate.
     */
    int FDrawRate;
    int ObjDataFlags;
    /**
     * Position in the parent's coordinates; the transforms subtract FPosY, so positive Y points
     * the opposite way to view Y.
     */
    double FPosX;
    double FPosY;
    /**
     * Scale factors, kept by ChangeMagX and ChangeMagY at a magnitude between 1e-10 and 100 so
     * that divisions by them stay finite.
     */
    double FMagX;
    double FMagY;
    /**
     * Rotation in radians, since it goes straight into Math.sin and Math.cos.
     */
    double FAngle;
    /**
     * Integer part selects the page, and the fraction is the weight of the next page when child
     * states are interpolated.
     */
    double FPageNo;
    /**
     * Set by setPageNo when the parent is not applying page data; after that the parent's page
     * changes no longer overwrite this object's page number.
     */
    boolean FixPageNoF=false;
    /**
     * When set, getMagX and getMagY divide out the parent's scale for most object types.
     */
    boolean FMagLockF;
    /**
     * A set flag on any non-pen, non-paint object in the chain makes GetDrawRate return 0; on a
     * pen it stops GetPenObj from preferring the parent's pen.
     */
    boolean LocalF;
    /**
     * Clips this object's pixels and hit tests to the bounds of its parent.
     */
    boolean ClipF;
    
    byte PreLoadStep=0;
    /**
     * Unscaled size; the object spans from -Width/2 to Width/2 around its own origin, and likewise
     * for height.
     */
    int Width;
    int Height;   // obj size
    
    //AnimLink
    byte AnimDef_AnimRunMode;
    /**
     * Together with AnimDef_AnimRunMode above, these animation settings are read in Load in two
     * layouts that depend on the file version. Bit 0x80 of AnimDef_AnimRunMode acts as a lock that
     * changePageNo raises while it writes child state.
     */
    boolean AnimDef_DispAnimF;
    boolean AnimDef_AutoZeroPageF;
    boolean AnimDef_LoopAnimF;
    boolean AnimDef_IntPageF;
    byte AnimDef_MouseAnimType;
    byte AnimDef_MouseActionType2;
    byte AnimDef_RevAnimDir;
    byte AnimDef_LoopCount;
    short AnimDef_JumpPageNo;
    /**
     * Used as the animation time for every page when AnimTimeList is null.
     */
    int AnimDef_AnimTime;
    short AnimDef_AutoRunTime1;
    short AnimDef_AutoRunTime2;
    int AnimDef_AutoRunWaitTime;
    /**
     * Kept equal to FPageNo by setPageNo.
     */
    double AnimDef_dPageNo;
    /**
     * The low byte is the effect speed used by getAnimEffectPageNo; values of 16 or more make the
     * effect cover the whole page interval.
     */
    int AnimDef_EffectData;
    /**
     * Files older than version 200 store this as an int, which widens to the double.
     */
    double AnimDef_GotoPage;
    boolean AnimDef_RunAnimF;
    byte AnimDef_GotoAnimMode;
    short AnimDef_RestLoopCount;
    byte AnimDef_CurDir;

    /**
     * Index of this object in applet.ObjTbl, also used to scale the load progress.
     */
    int LoadSaveId;
    /**
     * Entries are shared instances from applet.ConnectorTbl, so another object may hold the same
     * connector.
     */
    TConnector[] ConnectorList=null;
    String EquationStr;
    /**
     * Flat triples of kind, target object index and program number, scanned three at a time by
     * ExecSysValProg.
     */
    int[] SysValProgList=null;
    int[] ProgList=null;
    double[] ConstDblList=null;
    String[] ConstStrList=null; 
    /**
     * Parallel to ProgValIdxList and read in pairs: the even entry holds a name and an attribute
     * word, and the odd entry holds a name and a table index, with -1 meaning unbound.
     */
    String[] ProgValStrList=null;
    int[] ProgValIdxList=null;
    TEquData[] EquDataList=null;
    String FText;
    /**
     * Its length is the page count, which every wrap-around modulo in the page arithmetic relies
     * on.
     */
    String[] PageStrList=null;
    /**
     * One entry per page holding the stored state of each child shown on that page; a null entry
     * means no children on that page.
     */
    TChildDataList[] PageChildDataList=null;
    /**
     * Every direct child regardless of page; used for creating data, looking up names and stopping
     * sound.
     */
    TObj[] ChildObjList;
    
    /**
     * Null until makeObjData runs; drawing, text changes and sound stop all dereference it.
     */
    TObjData objData=null;
    TCommValData CommValData=null;
    /**
     * Scratch mark used by the parent's changePageNo to tell which children leave the page; it is
     * reset to 0 before that method returns.
     */
    byte tmpByte=0;
    /**
     * Read by UpDateConnector: any bit in the high nibble suppresses the locked-link moves, and
     * any bit in the low nibble suppresses equation recalculation.
     */
    byte SkipUpDateLink=0;
    /**
     * Scratch mask written by the parent's changePageNo: 1 X, 2 Y, 4 rate, 8 MagX, 0x10 MagY, 0x20
     * angle, 0x40 page, and 0x80 meaning the child also appears on the next page.
     */
    byte TmpUpDateSysValBits=0;
    /**
     * Slot of this object in the next page's child list; it is meaningful only while bit 0x80 of
     * TmpUpDateSysValBits is set.
     */
    int NextPageChildDataIdx;
    /**
     * Per-page overrides read only when the flags in the stream say they are present; when a list
     * is null the single AnimDef value is used for every page.
     */
    int[] AnimTimeList=null;
    int[] AnimEffectList=null;
    
    /**
     * Only wires up references; every other field stays at its default until Load runs. pFile must
     * be non-null because its applet is read here.
     */
    TObj(TObj InParent,TPFile InPFile,int InLoadSaveId){
        parent=InParent; pFile=InPFile; applet=pFile.applet;
        FUpDateReq=0;
        LoadSaveId=InLoadSaveId;    
    }
    
    /**
     * Reads one object record in a fixed field order, and the stream format depends on that order.
     * Child records are nested inside this one, after the animation data and before the page
     * tables. This lets the page tables look up children in applet.ObjTbl after the child loop has
     * put them there.
     */
    void Load(DataInputStream ds) throws IOException{
        int Idx;
        int i,j,k;
        int atrb;
        
        // Reports progress on a 0..250 scale, multiplying before dividing so integer division
        // keeps precision; for example, object 10 of 100 reports 25.
        pFile.loadProgress(250*LoadSaveId/applet.ObjTbl.length);
        
        try{
            objName=ds.readUTF();
            objMemo=ds.readUTF();

            ObjType=ds.readByte();
            // Image records become the JPEG type, so later checks treat both the same way.
            if(ObjType==Def.otImageObj) ObjType=Def.otJPEGObj;
            if(ObjType==Def.otSoundObj){
                applet.UseSoundObjF=true;
            }

            // Attribute bits: 1 locks magnification, 2 marks the object local, 4 clips it to its
            // parent.
            atrb=ds.readInt();
            FMagLockF=(atrb&1)!=0;
            LocalF=  (atrb&2)!=0;
            ClipF=  (atrb&4)!=0;

            Width=ds.readInt();
	    Height=ds.readInt();           
            FPosX=ds.readDouble();
            FPosY=ds.readDouble();
            FDrawRate=ds.readShort();
            ObjDataFlags=FDrawRate>>16;
            FDrawRate&=0xFFFF;
            
            FMagX=ds.readDouble();
            FMagY=ds.readDouble();
            FAngle=ds.readDouble();
            // Truncation gives the applied integer page, so a stored page of 2.6 starts on page 2.
            FPageNo=ds.readDouble(); NowPageNo=(int)FPageNo;
            
            // Every count is checked to be non-negative before it sizes an array, so a corrupt
            // stream fails with IOException rather than a negative array size error.
            int CountPage=checkCount(ds.readInt());
            int CountConnector=checkCount(ds.readInt());
            int CountProgVal=checkCount(ds.readInt());
            // Value entries come as attribute and index pairs, so an odd count cannot be split and
            // is rejected.
            if((CountProgVal&1)!=0) throw new IOException("invalid value count: "+CountProgVal);
            int CountProg=checkCount(ds.readInt());
            int CountConstDbl=checkCount(ds.readInt());
            int CountConstStr=checkCount(ds.readInt());
            int CountEquData=checkCount(ds.readInt());
            int CountSysValProg=checkCount(ds.readInt());
            int CountChildObj=checkCount(ds.readInt());
            
            FText=ds.readUTF();

            // A connector slot is created on first reference, so objects naming the same index
            // share one TConnector; that connector then reads its own data from the stream through
            // this object.
            if(CountConnector!=0){
                ConnectorList=new TConnector[CountConnector];
                for(Idx=0;Idx<CountConnector;Idx++){
                    i=checkIndex(ds.readInt(),applet.ConnectorTbl.length); //load connector index
                    if(applet.ConnectorTbl[i]==null){
                        applet.ConnectorTbl[i]=new TConnector();
                    }
                    ConnectorList[Idx]=applet.ConnectorTbl[i];
                    ConnectorList[Idx].Load(this,ds);
                }
            }

            EquationStr=ds.readUTF();           
			
            // Steps two entries at a time. If bits 8 to 15 of the attribute are set, the index
            // names an object, and a placeholder TObj is created with this object as parent so a
            // later record can fill it in; otherwise the index names a value data slot.
            if(CountProgVal!=0){
                ProgValStrList=new String[CountProgVal];
                ProgValIdxList=new int[CountProgVal];
                for(Idx=0;Idx<CountProgVal;Idx+=2){
                    ProgValStrList[Idx]=ds.readUTF();
                    ProgValIdxList[Idx]=ds.readInt(); //atrb
                    ProgValStrList[Idx+1]=ds.readUTF();
                    ProgValIdxList[Idx+1]=ds.readInt(); //index
                    if(ProgValIdxList[Idx+1]!=-1){
                        atrb=ProgValIdxList[Idx];
                        if(((atrb>>8)&0xFF)!=0){
                            checkIndex(ProgValIdxList[Idx+1],applet.ObjTbl.length);
                            if(applet.ObjTbl[ProgValIdxList[Idx+1]]==null){
                                applet.ObjTbl[ProgValIdxList[Idx+1]]=new TObj(this,pFile,ProgValIdxList[Idx+1]);
                                applet.ObjTbl[ProgValIdxList[Idx+1]].rootObj=this.rootObj;
                            }
                        }else{
                            checkIndex(ProgValIdxList[Idx+1],applet.ValDataTbl.length);
                            if(applet.ValDataTbl[ProgValIdxList[Idx+1]]==null)
                                applet.ValDataTbl[ProgValIdxList[Idx+1]]=new TValData();
                        }
                        // Attribute value 0x100000 in bits 20 to 23 means the value's data is
                        // stored inline here and has to be read now to keep the stream aligned.
                        if((atrb&0xf00000)==0x100000){
                            checkIndex(ProgValIdxList[Idx+1],applet.ValDataTbl.length);
                            applet.ValDataTbl[ProgValIdxList[Idx+1]].LoadAtObjLoad(this, ds);
                        }
                    }
                }
            }

            if(CountProg!=0){
                ProgList=new int[CountProg];
                for(Idx=0;Idx<CountProg;Idx++){
                    ProgList[Idx]=ds.readInt();
                }
            }

            if(CountConstDbl!=0){
                ConstDblList=new double[CountConstDbl];
                for(Idx=0;Idx<CountConstDbl;Idx++){
                    ConstDblList[Idx]=ds.readDouble();
                }
            }

            if(CountConstStr!=0){
                ConstStrList=new String[CountConstStr];
                for(Idx=0;Idx<CountConstStr;Idx++){
                    ConstStrList[Idx]=ds.readUTF();
                }
            }

            if(CountEquData!=0){
                EquDataList=new TEquData[CountEquData];
                for(Idx=0;Idx<CountEquData;Idx++){
                    EquDataList[Idx]=new TEquData(this);
                    EquDataList[Idx].Load(ds);
                }
            }
            
            if(CountSysValProg!=0){
                SysValProgList=new int[CountSysValProg];
                for(Idx=0;Idx<CountSysValProg;Idx++){
                    SysValProgList[Idx]=ds.readInt();
                }
            }

            //AnimLink
            if(pFile.VersionNo>=200){
                // Layout from version 200 on: it carries the current direction, run flag, goto
                // mode and remaining loop count, and GotoPage is stored as a double.
                AnimDef_AnimRunMode = ds.readByte();
                AnimDef_DispAnimF = ds.readBoolean();
                AnimDef_AutoZeroPageF = ds.readBoolean();
                AnimDef_LoopAnimF = ds.readBoolean();
                AnimDef_IntPageF = ds.readBoolean();
                AnimDef_MouseAnimType = ds.readByte();
                AnimDef_MouseActionType2 = ds.readByte();
                AnimDef_RevAnimDir = ds.readByte();
                AnimDef_LoopCount = ds.readByte();
                AnimDef_CurDir = ds.readByte();
                AnimDef_RunAnimF = ds.readBoolean();
                AnimDef_GotoAnimMode = ds.readByte();
                AnimDef_JumpPageNo = ds.readShort();
                AnimDef_RestLoopCount = ds.readShort();
                AnimDef_AnimTime = ds.readInt();
                AnimDef_AutoRunTime1 = ds.readShort();
                AnimDef_AutoRunTime2 = ds.readShort();
                AnimDef_AutoRunWaitTime = ds.readInt();
                AnimDef_EffectData = ds.readInt();
                AnimDef_dPageNo = ds.readDouble();
                AnimDef_GotoPage = ds.readDouble();      
            }
            else{
                // Older layout: a short is skipped in place of the direction and flag bytes,
                // dPageNo comes before the effect data, and GotoPage is an int. The run flag is
                // then taken from bit 0 of the run mode and the newer fields get defaults.
                AnimDef_AnimRunMode = ds.readByte();
                AnimDef_DispAnimF = ds.readBoolean();
                AnimDef_AutoZeroPageF = ds.readBoolean();
                AnimDef_LoopAnimF = ds.readBoolean();
                AnimDef_IntPageF = ds.readBoolean();
                AnimDef_MouseAnimType = ds.readByte();
                AnimDef_MouseActionType2 = ds.readByte();
                AnimDef_RevAnimDir = ds.readByte();
                AnimDef_LoopCount = ds.readByte();
                ds.readShort();
                AnimDef_JumpPageNo = ds.readShort();
                AnimDef_AnimTime = ds.readInt();
                AnimDef_AutoRunTime1 = ds.readShort();
                AnimDef_AutoRunTime2 = ds.readShort();
                AnimDef_AutoRunWaitTime = ds.readInt();
                AnimDef_dPageNo = ds.readDouble();
                AnimDef_EffectData = ds.readInt();
                AnimDef_GotoPage = ds.readInt();
                AnimDef_RunAnimF=(AnimDef_AnimRunMode&1)!=0;
                AnimDef_GotoAnimMode=0; AnimDef_RestLoopCount=0;AnimDef_CurDir=1;
            }

            // AnimTimeInfo
            atrb=ds.readInt();
            // Flag bit 1 means one animation time per page follows, and bit 2 means one effect
            // word per page follows; CountPage ints are read for each.
            if((atrb&1)!=0){
                AnimTimeList=new int[CountPage];
                for(int m=0;m<CountPage;m++) AnimTimeList[m]=ds.readInt();
            }
            if((atrb&2)!=0){
                AnimEffectList=new int[CountPage];
                for(int m=0;m<CountPage;m++) AnimEffectList[m]=ds.readInt();
            }

            // Each child is read in place by a recursive Load. A slot created earlier as a
            // placeholder is reused, and its parent and rootObj are reassigned because the
            // placeholder may have been created under a different object.
            if(CountChildObj!=0){
                ChildObjList=new TObj[CountChildObj];
                for(Idx=0;Idx<CountChildObj;Idx++){
                    i=checkIndex(ds.readInt(),applet.ObjTbl.length);             
                    TObj ChildObj=applet.ObjTbl[i];
                    if(ChildObj==null){
                        ChildObj=new TObj(this,pFile,i);
                        applet.ObjTbl[i]=ChildObj;
                    }
                    ChildObj.rootObj=this.rootObj;
                    ChildObj.parent=this;
                    ChildObj.Load(ds);  
                    ChildObjList[Idx]=ChildObj;
                }
            }

            // Both arrays get one slot per page; a page whose child count is zero keeps a null
            // slot, which later code reads as no children.
            PageStrList=new String[CountPage];
            PageChildDataList=new TChildDataList[CountPage];
            for(Idx=0;Idx<CountPage;Idx++){
                PageStrList[Idx]=ds.readUTF();
                j=checkCount(ds.readInt());
                if(j!=0){
                    PageChildDataList[Idx]=new TChildDataList(j);
                    for(k=0;k<j;k++){
                        // Children are found by table index, so the same object may appear on
                        // several pages, each time with its own stored state.
                        int objId=checkIndex(ds.readInt(),applet.ObjTbl.length);
                        PageChildDataList[Idx].Items[k].Obj=applet.ObjTbl[objId];
                        PageChildDataList[Idx].Items[k].DrawRate=ds.readInt();
                        PageChildDataList[Idx].Items[k].PosX=ds.readDouble();
                        PageChildDataList[Idx].Items[k].PosY=ds.readDouble();
                        PageChildDataList[Idx].Items[k].MagX=ds.readDouble();
                        PageChildDataList[Idx].Items[k].MagY=ds.readDouble();
                        PageChildDataList[Idx].Items[k].Angle=ds.readDouble();
                        // Only files whose version is exactly 200 omit the child page number; both
                        // older and newer versions store it.
                        if(pFile.VersionNo!=200){
                            PageChildDataList[Idx].Items[k].PageNo=ds.readDouble();
                        }
                        else{
                            PageChildDataList[Idx].Items[k].PageNo=0;
                        }
                    }
                }
            }
        }catch(IOException e){
            throw e;
        }
    }

    /**
     * Rejects negative counts before they size an array or drive a loop.
     */
    private static int checkCount(int n) throws IOException{
        if(n<0) throw new IOException("invalid count: "+n);
        return n;
    }

    /**
     * Accepts indices from 0 to length-1 and throws IOException otherwise.
     */
    private static int checkIndex(int i,int length) throws IOException{
        if(i<0||i>=length) throw new IOException("index out of range: "+i);
        return i;
    }
    
    /**
     * Prefixes each ancestor's name up to the root; for example, root A, child B and this object C
     * give A/B/C. Calling GetObjByName on the root resolves the same path once the root's own
     * segment is removed.
     */
    String  getVFileName(){
        TObj o=this;
        String S=objName;

        while(o.parent!=null){
            S=o.parent.objName+"/"+S;
            o=o.parent;
        }
        return S;
    }

    /**
     * Does nothing while the applet reports an error code; otherwise it creates the data object
     * once, leaves an existing one as it is, and recurses through every child in ChildObjList.
     */
    void makeObjData(){
        int i;
        
        if(applet.ErrCode!=0) return;
        
        if(objData==null){
            objData=new TObjData(this);
        }
        if(ChildObjList!=null){
            for(i=0;i<ChildObjList.length;i++){
                ChildObjList[i].makeObjData();                
            }
        }
    }
    
    /**
     * Boxes the int[4] result of the full GetDrawRect into a Rectangle.
     */
    Rectangle GetDrawRect(TObj ViewObj,double[] ConvertConf){
        int[] rect=new int[4];
	
        GetDrawRect(ViewObj,rect,ConvertConf);
        return new Rectangle(rect[0],rect[1],rect[2],rect[3]);
    }
    
    Rectangle GetDrawRect(TObj ViewObj,double InMagX,double InMagY,double[] ConvertConf){
        int[] rect=new int[4];
	
        GetDrawRect(ViewObj,InMagX,InMagY,rect,ConvertConf);
        return new Rectangle(rect[0],rect[1],rect[2],rect[3]);
    }
    
    /**
     * Calls the full form with a scale of 1 in both axes.
     */
    void GetDrawRect(TObj ViewObj,int[] rect,double[] ConvertConf){
        GetDrawRect(ViewObj,1,1,rect,ConvertConf);
    }
    
    /**
     * Joins this object's box with the boxes of the children on the current page, leaving out pen
     * and paint objects. With PaintBoxF set, the start is a 1x1 box at the origin instead of the
     * object's own box, and recursion only goes into children when WithChildF is set.
     */
    Rectangle GetDrawRectWithChild(TObj ViewObj,boolean WithChildF,boolean PaintBoxF){
	Rectangle rtn,r;
	int i;
	TChildDataList PageChildDataItem;

        if(PaintBoxF==false) rtn=GetDrawRect(ViewObj,null);
        else rtn=new Rectangle(0,0,1,1);
	PageChildDataItem=PageChildDataList[NowPageNo];
	if(PageChildDataItem!=null){
            for(i=0;i<PageChildDataItem.Count;i++){
                TObj o=PageChildDataItem.Items[i].Obj;
                if(o.ObjType!=Def.otPenObj&&o.ObjType!=Def.otPaintObj){
                    if(WithChildF){
                        r=o.GetDrawRectWithChild(ViewObj,WithChildF, false);
                    }else{
                        r=o.GetDrawRect(ViewObj, null);
                    }
                    rtn=rtn.union(r);
                }
            }
	}
	return rtn;
    }
    
    //ConvertConf[3][3]
    //Xr=a00*Xd+a01*Yd+a02 =ConvertConf[0]*Xd+ConvertConf[1]*Yd+ConvertConf[2]
    //Yr=a10*Xd+a11*Yd+a12 =ConvertConf[3]*Xd+ConvertConf[4]*Yd+ConvertConf[5]
    //Xd=a00i*Xr+a01i*Yr+a02i=ConvertConf[6]*Xr+ConvertConf[7]*Yr+ConvertConf[8]
    //Yd=a10i*Xr+a11i*Yr+a12i=ConvertConf[9]*Xr+ConvertConf[10]*Yr+ConvertConf[11]
    
    void GetDrawRect(TObj ViewObj,double InMagX,double InMagY, int[] rect,double[] ConvertConf){
	// Computes the bounding box in ViewObj's coordinates and, when ConvertConf is given, fills
	// entries 0..5 with the view-to-object map and entries 6..11 with the object-to-view map
	// described in the comment above. ViewObj must be this object or one of its ancestors.
	int i,j;
	double w,h;
	int x;
	double[] Xc=new double[4],Yc=new double[4];
	double[] Xd=new double[4],Yd=new double[4];
	boolean ConvertF;
		
        // In its own view the box is centred on the origin and the maps are pure scaling; for
        // example, Width 100 and InMagX 2 give x -100 and width 200.
        if(ViewObj==this){
            if(ConvertConf!=null){
                ConvertConf[0]=1/InMagX; ConvertConf[1]=0; ConvertConf[2]=0;
                ConvertConf[3]=0; ConvertConf[4]=1/InMagY; ConvertConf[5]=0;
                ConvertConf[ 6]=InMagX; ConvertConf[ 7]=0; ConvertConf[ 8]=0;
                ConvertConf[ 9]=0; ConvertConf[10]=InMagY; ConvertConf[11]=0;
            }
            w=Width*InMagX; h=Height*InMagY;
            rect[0]=-(int)w/2; rect[1]=-(int)h/2;
            rect[2]=(int)w; rect[3]=(int)h;
            // Draw objects grow by the pen thickness on every side so border strokes are inside
            // the box; a pen Height of 3 with FMagY 2 adds 6 on each side.
            if(ObjType==Def.otDrawObj){
                TObj PenObj=GetPenObj();
                if(PenObj!=null){
                    x=(int)Math.abs(PenObj.Height*PenObj.FMagY);
                    rect[0]-=x; rect[1]-=x;
                    rect[2]+=2*x; rect[3]+=2*x;
                }
            }
            return;
        }

 	// ConvertF reports whether any scaling or rotation was applied on the way up; if not, the maps
 	// reduce to a shift.
 	ConvertF=GetRect4Point(ViewObj,Xc,Yc);
	
	if(InMagX!=1){
            Xc[0]=Xc[0]*InMagX; Xc[1]=Xc[1]*InMagX; Xc[2]=Xc[2]*InMagX; Xc[3]=Xc[3]*InMagX;
            ConvertF=true;
	}
	if(InMagY!=1){
            Yc[0]=Yc[0]*InMagY; Yc[1]=Yc[1]*InMagY; Yc[2]=Yc[2]*InMagY; Yc[3]=Yc[3]*InMagY;
            ConvertF=true;
	}
	double MaxX=Misc.MaxData(Xc);
	double MaxY=Misc.MaxData(Yc);
	double MinX=Misc.MinData(Xc);
	double MinY=Misc.MinData(Yc);
	// Floor, ceil and the extra 1 make the box cover partly covered pixels; for example, x from
	// -10.5 to 20.2 gives left -11 and width 21+1+11=33.
	rect[0]=(int)Math.floor(MinX); rect[1]=(int)Math.floor(MinY);
	rect[2]=(int)Math.ceil(MaxX)+1-rect[0]; rect[3]=(int)Math.ceil(MaxY)+1-rect[1];
	if(ObjType==Def.otDrawObj){
            TObj PenObj=GetPenObj();
            if(PenObj!=null){
                x=(int)Math.abs(PenObj.Height*PenObj.FMagY);
                rect[0]-=x; rect[1]-=x;
                rect[2]+=2*x; rect[3]+=2*x;
            }
	}
	if(ConvertConf==null) return;
	
	// corners of the object in its own coordinates
	double w2,h2;
	// Corners in the same order as GetRect4Point produces them, so Xd[n] and Xc[n] are the same
	// corner in object and view coordinates.
	w2=Width/2.0; h2=Height/2.0;
	Xd[0]=-w2; Yd[0]=-h2;
	Xd[1]=Width-w2; Yd[1]=-h2;
	Xd[2]=Width-w2; Yd[2]=Height-h2;
	Xd[3]=-w2; Yd[3]=Height-h2;
	
	// With zero width or height on screen the linear terms cannot be solved for, so only the
	// offset of the first corner is stored and the linear terms are zero.
	if(MinX==MaxX||MinY==MaxY){
            ConvertConf[0]=0; ConvertConf[1]=0; ConvertConf[2]=Xd[0]-Xc[0];
            ConvertConf[3]=0; ConvertConf[4]=0; ConvertConf[5]=Yd[0]-Yc[0];
            ConvertConf[6]=0; ConvertConf[7]=0; ConvertConf[8]=Xc[0]-Xd[0];
            ConvertConf[9]=0; ConvertConf[10]=0; ConvertConf[11]=Yc[0]-Yd[0];
            return;
	}
	
	// Without scaling or rotation the two maps differ from the identity only by the offset between
	// matching corners.
	if(ConvertF==false){
            ConvertConf[0]=1; ConvertConf[1]=0; ConvertConf[2]=Xd[0]-Xc[0];
            ConvertConf[3]=0; ConvertConf[4]=1; ConvertConf[5]=Yd[0]-Yc[0];
            ConvertConf[6]=1; ConvertConf[7]=0; ConvertConf[8]=Xc[0]-Xd[0];
            ConvertConf[9]=0; ConvertConf[10]=1; ConvertConf[11]=Yc[0]-Yd[0];
            return;
	}
	
	// solve the display-to-object mapping from the four corner pairs
	C0:{
            // Finds the coefficients with Xd = c0*Xc + c1*Yc + c2 by Gaussian elimination over the
            // four corner equations. Each column of a holds one corner's Xc, Yc, 1 and target Xd,
            // and the columns are rotated so the corner with the largest |Xc| comes first as
            // pivot. If the pivot search returns -1, the block is left and ConvertConf[0..2] keep
            // their previous values.
            i=Misc.MaxAbsDataIndex(Xc); 
            if(i==-1) break C0;
		
            double[][] a=new double[4][4];
            int k,l;
            for(j=0;j<=3;j++){
		a[ 0][j]=Xc[(i+j)%4];
		a[ 1][j]=Yc[(i+j)%4];
		a[ 2][j]=1;
		a[ 3][j]=Xd[(i+j)%4];
            }
            // Removes the Xc term from the other three equations by subtracting multiples of the
            // pivot column.
            for(j=1;j<=3;j++){
		w=a[0][j]/a[0][0];
		a[1][j]=a[1][j]-w*a[1][0];
		a[2][j]=a[2][j]-w*a[2][0];
		a[3][j]=a[3][j]-w*a[3][0];
            }
            // Picks the equation with the largest remaining Yc coefficient; the formula for l then
            // picks another remaining one (k=1 gives l=3, k=2 gives l=1, k=3 gives l=2), and a k
            // of 0 abandons the solve.
            k=Misc.MaxAbsDataIndex(a[1],1);
            if(k==0) break C0;
            l=(k+1)%3+1;
            w=a[1][l]/a[1][k];
            a[2][l]=a[2][l]-w*a[2][k];
            a[3][l]=a[3][l]-w*a[3][k];
            // A constant-term coefficient below 1e-20 in magnitude is replaced by 1e-20 so the
            // division stays finite.
            if(Math.abs(a[2][l])<0.00000000000000000001)
                ConvertConf[2]=a[3][l]/0.00000000000000000001;
            else
                ConvertConf[2]=a[3][l]/a[2][l];
            // Back substitution: c1 comes from equation k once c2 is known, then c0 from the pivot
            // equation.
            ConvertConf[1]=(a[3][k]-a[2][k]*ConvertConf[2])/a[1][k];
            ConvertConf[0]=(a[3][0]-a[2][0]*ConvertConf[2]-a[1][0]*ConvertConf[1])/a[0][0];

	}//C0
        C1:{
            // Same elimination for the Y row, producing ConvertConf[3..5] with Yc as the first
            // unknown and Xc as the second.
            i=Misc.MaxAbsDataIndex(Yc);
            if(i==-1) break C1;
		
            double[][] a=new double[4][4];
            int k,l;
            for(j=0;j<=3;j++){
		a[ 0][j]=Yc[(i+j)%4];
		a[ 1][j]=Xc[(i+j)%4];
		a[ 2][j]=1;
		a[ 3][j]=Yd[(i+j)%4];
            }
		
            for(j=1;j<=3;j++){
		w=a[0][j]/a[0][0];
		a[1][j]=a[1][j]-w*a[1][0];
                a[2][j]=a[2][j]-w*a[2][0];
                a[3][j]=a[3][j]-w*a[3][0];
            }
            k=Misc.MaxAbsDataIndex(a[1],1);
            if(k==0) break C1;
            l=(k+1)%3+1;
            w=a[1][l]/a[1][k];
            a[2][l]=a[2][l]-w*a[2][k];
            a[3][l]=a[3][l]-w*a[3][k];
            if(Math.abs(a[2][l])<0.00000000000000000001)
                ConvertConf[5]=a[3][l]/0.00000000000000000001;
            else
                ConvertConf[5]=a[3][l]/a[2][l];
            ConvertConf[3]=(a[3][k]-a[2][k]*ConvertConf[5])/a[1][k];
            ConvertConf[4]=(a[3][0]-a[2][0]*ConvertConf[5]-a[1][0]*ConvertConf[3])/a[0][0];
        }//C1:
 	
	// The object-to-view map is read off by sending the origin and the two unit points through
	// ConvertPoint. The differences give the linear terms and the origin gives the offset, each
	// scaled by the extra magnification; for example, if the origin lands at x 5 and unit x at x
	// 7, ConvertConf[6] is 2*InMagX.
	Xc[0]=0; Yc[0]=0;
	Xc[1]=1; Yc[1]=0;
	Xc[2]=0; Yc[2]=1;
	ConvertPoint(ViewObj,Xc,Yc,3);
	ConvertConf[ 6]=InMagX*(Xc[1]-Xc[0]);
	ConvertConf[ 7]=InMagX*(Xc[2]-Xc[0]);
	ConvertConf[ 8]=InMagX*Xc[0];
	
	ConvertConf[ 9]=InMagY*(Yc[1]-Yc[0]);
	ConvertConf[10]=InMagY*(Yc[2]-Yc[0]);
	ConvertConf[11]=InMagY*Yc[0];
    }
    
    /**
     * Maps Count points in place from this object's coordinates up to ViewObj, applying each
     * level's effective scale, then its rotation, then its translation with the Y sign flipped. If
     * the walk reaches null before ViewObj, it returns with the points partly transformed.
     */
    void ConvertPoint(TObj ViewObj,double[] Xc,double[] Yc,int Count){
        int Idx;
        TObj o;
        double Xr,Yr,w1,w2;
        
        for(o=this;o!=ViewObj;o=o.parent){
            if(o==null) return;
            for(Idx=0;Idx<Count;Idx++){
                    Xc[Idx]=Xc[Idx]*o.getMagX();
                    Yc[Idx]=Yc[Idx]*o.getMagY();
            }
            if(o.FAngle!=0){
                w1=-Math.sin(o.FAngle); w2=Math.cos(o.FAngle);
                for(Idx=0;Idx<Count;Idx++){
                    Xr=Xc[Idx]*w2-Yc[Idx]*w1;
                    Yr=Xc[Idx]*w1+Yc[Idx]*w2;
                    Xc[Idx]=Xr; Yc[Idx]=Yr;
		}
            }
            if(o==ViewObj) continue;
            for(Idx=0;Idx<Count;Idx++){
		Xc[Idx]=Xc[Idx]+o.FPosX;
		Yc[Idx]=Yc[Idx]-o.FPosY;
            }
        }
    }
    
    /**
     * Returns early when the value is unchanged, so the X programs and connector updates only run
     * on a real change.
     */
    void setPosX(double ProgVal){
        if(FPosX==ProgVal) return;
        FPosX=ProgVal;
        ChangePosX(true);
    }
    
    /**
     * Writes the new X into the parent's stored state for the current page and, when the parent
     * sits between pages, for the next page too, so the next page change does not undo the move.
     * It is skipped while the parent holds lock bit 0x80, but connectors are updated in every
     * case.
     */
    void ChangePosX(boolean ExecSysF){
        OrUpDateReq(Def.UPDATE_OBJ_S);
        if(parent!=null&&(parent.AnimDef_AnimRunMode&0x80)==0){
            int pn0=(int)parent.FPageNo;
            // The next page wraps; for example, a parent FPageNo of 2.4 with 3 pages gives pages 2
            // and 0, while an exact 2.0 gives 2 twice and only one list is written.
            int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
            TChildData Item=null;
            
            TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                        Item.PosX=FPosX;
                        break;
                    }
                }
            }
            if(pn0!=pn1){
                PageChildDataItem=parent.PageChildDataList[pn1];
                if(PageChildDataItem!=null){
                    for(int k=0;k<PageChildDataItem.Count;k++){
                        Item=PageChildDataItem.Items[k];
                        if(Item.Obj==this){
                            Item.PosX=FPosX;
                            break;
                        }
                    }
                }
            }
            if(ExecSysF) ExecSysValProg(Def.svtX);
        }
        UpDateConnector();
    }
    
    void setPosY(double ProgVal){
        if(FPosY==ProgVal) return;
        FPosY=ProgVal;
        ChangePosY(true);
    }

    /**
     * Same pattern as ChangePosX, for Y and the Y programs.
     */
    void ChangePosY(boolean ExecSysF){
        OrUpDateReq(Def.UPDATE_OBJ_S);
        if(parent!=null&&(parent.AnimDef_AnimRunMode&0x80)==0){
            int pn0=(int)parent.FPageNo;
            int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
            TChildData Item=null;
            
            TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                        Item.PosY=FPosY;
                        break;
                    }
                }
            }
            if(pn0!=pn1){
                PageChildDataItem=parent.PageChildDataList[pn1];
                if(PageChildDataItem!=null){
                    for(int k=0;k<PageChildDataItem.Count;k++){
                        Item=PageChildDataItem.Items[k];
                        if(Item.Obj==this){
                                Item.PosY=FPosY;
                                break;
                        }
                    }
                }
            }
            if(ExecSysF) ExecSysValProg(Def.svtY);
        }
        UpDateConnector();
    }
    
    void setDrawRate(int ProgVal){
        if(FDrawRate==ProgVal) return;
        FDrawRate=ProgVal;
        ChangeDrawRate(true);
    }

    /**
     * Clamps to 0..255 first, so 300 is stored as 255. It returns before touching page data when
     * there is no parent or the parent is locked, and unlike the position setters it updates no
     * connectors.
     */
    void ChangeDrawRate(boolean ExecSysF){
        OrUpDateReq(Def.UPDATE_OBJ_S);
        if(FDrawRate<0)FDrawRate=0;
        if(FDrawRate>255)FDrawRate=255;
        if(parent==null||(parent.AnimDef_AnimRunMode&0x80)!=0) return;
        int pn0=(int)parent.FPageNo;
        int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
        TChildData Item=null;
        
        TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
        if(PageChildDataItem!=null){
            for(int k=0;k<PageChildDataItem.Count;k++){
                Item=PageChildDataItem.Items[k];
                if(Item.Obj==this){
                    Item.DrawRate=FDrawRate;
                    break;
                }
            }
        }
        if(pn0!=pn1){
            PageChildDataItem=parent.PageChildDataList[pn1];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                            Item.DrawRate=FDrawRate;
                            break;
                    }
                }
            }
        }
        if(ExecSysF) ExecSysValProg(Def.svtR);
    }
    
    /**
     * FText must already be non-null, since equals is called on it.
     */
    void SetTextData(String InStr){
        if(FText.equals(InStr)) return;
        FText=InStr;
        ChangeTextData(true);
    }
    
    /**
     * Text objects reload their displayed string only when it differs, and control objects are
     * flagged to rebuild their text; both need objData from makeObjData. Every type requests a
     * redraw.
     */
    void ChangeTextData(final boolean ExecSysF){
        if(ObjType==Def.otTextObj){
            OrUpDateReq(Def.UPDATE_OBJ_S);
            if(!((TTextObjData)objData.ObjData).FNowText.equals(FText))
                ((TTextObjData)objData.ObjData).SetTextStr(FText);
        }else if(ObjType==Def.otControlObj){
            ((TControlObjData)objData.ObjData).ChangeTextReqF=true;
            OrUpDateReq(Def.UPDATE_OBJ_S);
        }else OrUpDateReq(Def.UPDATE_OBJ_S);
        if(ExecSysF){
            ExecSysValProg(Def.svtT);
        }
    }
    
    /**
     * With the lock on, the parent's scale along this object's rotated X axis is divided out so
     * the apparent width holds. At angle 0, a parent FMagX of 2 and own FMagX of 1 give 0.5; at a
     * quarter turn the parent's Y scale is divided out instead. Pen, paint, exe, sound and midi
     * objects always return the raw value.
     */
    double getMagX(){
        double w1,w2; 
        
        if(FMagLockF==false||parent==null||(ObjType==Def.otPenObj||ObjType==Def.otPaintObj)
            ||ObjType==Def.otExeObj
            ||ObjType==Def.otSoundObj
		||ObjType==Def.otMidiObj
        ) return FMagX;
	if(FAngle==0) return FMagX/(Math.abs(parent.FMagX));
	w1=Math.cos(-FAngle)*Math.abs(parent.FMagX);
	w2=Math.sin(-FAngle)*Math.abs(parent.FMagY);
	return FMagX/Math.sqrt(w1*w1+w2*w2);
    }
    
    /**
     * Counterpart of getMagX for the Y axis, mixing the parent's scales by the sine and cosine of
     * this object's angle.
     */
    double getMagY(){
        double w1,w2; 
        
        if(FMagLockF==false||parent==null||ObjType==Def.otPenObj||ObjType==Def.otPaintObj
            ||ObjType==Def.otExeObj
            ||ObjType==Def.otSoundObj
            ||ObjType==Def.otMidiObj
        ) return FMagY;
	if(FAngle==0) return FMagY/(Math.abs(parent.FMagY));
	w1=Math.sin(-FAngle)*Math.abs(parent.FMagX);
	w2=Math.cos(-FAngle)*Math.abs(parent.FMagY);
        return FMagY/Math.sqrt(w1*w1+w2*w2);
    }

    void setMagX(double ProgVal){
        if(FMagX==ProgVal) return;
        FMagX=ProgVal;
        ChangeMagX(true);
    }
    
    /**
     * Clamps the magnitude while keeping the sign: 250 becomes 100, 0 becomes 1e-10 and -1e-12
     * becomes -1e-10. It then stores the value into the parent's page data like ChangePosX.
     */
    void ChangeMagX(boolean ExecSysF){
        double w;
        w=Math.abs(FMagX);
        if(w>100.0){
            if(FMagX>=0) FMagX=100.0; else FMagX=-100.0;
        }else if(w<0.0000000001){
            if(FMagX>=0) FMagX=0.0000000001; else FMagX=-0.0000000001;
        }
			
        OrUpDateReq(Def.UPDATE_OBJ_S);
        if(parent!=null&&(parent.AnimDef_AnimRunMode&0x80)==0){
            int pn0=(int)parent.FPageNo;
            int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
            TChildData Item;
            
            TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                        Item.MagX=FMagX;
                        break;
                    }
                }
            }
            if(pn0!=pn1){
                PageChildDataItem=parent.PageChildDataList[pn1];
                if(PageChildDataItem!=null){
                    for(int k=0;k<PageChildDataItem.Count;k++){
                        Item=PageChildDataItem.Items[k];
                        if(Item.Obj==this){
                            Item.MagX=FMagX;
                            break;
                        }
                    }
                }
	    }
            if(ExecSysF) ExecSysValProg(Def.svtMX);
        }
        UpDateConnector();
    }
    
    void setMagY(double ProgVal){
        if(FMagY==ProgVal) return;
        FMagY=ProgVal;
        ChangeMagY(true);
    }

    /**
     * Same clamping and page write-back as ChangeMagX, for the Y scale.
     */
    void ChangeMagY(boolean ExecSysF){
        double w;
        
        w=Math.abs(FMagY);
        if(w>100.0){
            if(FMagY>=0) FMagY=100.0; else FMagY=-100.0;
        }else if(w<0.0000000001){
            if(FMagY>=0) FMagY=0.0000000001; else FMagY=-0.0000000001;
        }
        OrUpDateReq(Def.UPDATE_OBJ_S);
	if(parent!=null&&(parent.AnimDef_AnimRunMode&0x80)==0){
            int pn0=(int)parent.FPageNo;
            int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
            TChildData Item;
            
            TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                        Item.MagY=FMagY;
                        break;
                    }
                }
            }
            if(pn0!=pn1){
                PageChildDataItem=parent.PageChildDataList[pn1];
                if(PageChildDataItem!=null){
                    for(int k=0;k<PageChildDataItem.Count;k++){
                        Item=PageChildDataItem.Items[k];
                        if(Item.Obj==this){
                            Item.MagY=FMagY;
                            break;
                        }
                    }
                }
            }
            if(ExecSysF){
                ExecSysValProg(Def.svtMY);			
            }
        }
        UpDateConnector();
    }
    
    void setAngle(double ProgVal){
        if(FAngle==ProgVal) return;
        FAngle=ProgVal;
        ChangeAngle(true);
    }

    /**
     * Angles are not clamped; the value is written into the parent's page data as for position.
     */
    void ChangeAngle(boolean ExecSysF){
       OrUpDateReq(Def.UPDATE_OBJ_S);
	if(parent!=null&&(parent.AnimDef_AnimRunMode&0x80)==0){
            int pn0=(int)parent.FPageNo;
            int pn1=(int)Math.ceil(parent.FPageNo)%parent.PageStrList.length;
            TChildData Item;
            
            TChildDataList PageChildDataItem=parent.PageChildDataList[pn0];
            if(PageChildDataItem!=null){
                for(int k=0;k<PageChildDataItem.Count;k++){
                    Item=PageChildDataItem.Items[k];
                    if(Item.Obj==this){
                        Item.Angle=FAngle;
                        break;
                    }
                }
	    }
            if(pn0!=pn1){
                PageChildDataItem=parent.PageChildDataList[pn1];
                if(PageChildDataItem!=null){
                    for(int k=0;k<PageChildDataItem.Count;k++){
                        Item=PageChildDataItem.Items[k];
                        if(Item.Obj==this){
                            Item.Angle=FAngle;
                            break;
                        }
                    }
                }
            }
            if(ExecSysF){
                ExecSysValProg(Def.svtA);			
            }
        }
        UpDateConnector();
    }
    
    /**
     * Marks the page as fixed before applying it, so the parent's later page changes leave this
     * choice alone; it then runs a full mode 1 change and mirrors the value into AnimDef_dPageNo.
     */
    void setPageNo(double ProgVal){
        if(ProgVal!=FPageNo){
            FPageNo=ProgVal;
            setPageNoToChildData();
            changePageNo(1);
            AnimDef_dPageNo=FPageNo;
        }
    }

    /**
     * The page is fixed only for an object with a parent that is not applying its own page data at
     * that moment.
     */
    void setPageNoToChildData(){
        if(parent==null) return;
        if((parent.AnimDef_AnimRunMode&0x80)!=0) return;
        FixPageNoF=true;
    }
    
    // Mode 2 requests no redraw; Mode 1 also runs the page number program
    void changePageNo(int Mode){
        double w1,w2;
        int NewPageNo,OldPageNo;
        double NewPosX,NewPosY,NewMagX,NewMagY,NewAngle,NewPageNoF;
        byte SysValStatus;
        int NewDrawRate;
        TObj ChildObj;
        TChildData ChildData,NextChildData;
        TChildDataList PageChildDataNewItem,PageChildDataNextItem;
        boolean PageChangedF;

        // Keeps the integer part a valid index; with 3 pages, 3.0 becomes 2.9999999999 and -1
        // becomes 0.
        if(FPageNo<0) FPageNo=0.0;
        if(FPageNo>=PageStrList.length) FPageNo=PageStrList.length-0.0000000001;
	
        // The old page's list is taken before NowPageNo changes, because the page-change step
        // compares it with the new one.
        TChildDataList PageChildDataItem=PageChildDataList[NowPageNo];
        NewPageNo=(int)FPageNo;
        
        if(Mode!=2){
            // Image-like objects with a nonzero effect speed and nonzero bits 16 to 23 of the
            // effect word are redrawn on every page update.
            if(((AnimDef_EffectData&0xFF)!=0)
                    &&((AnimDef_EffectData&0xFF0000)!=0)
                    &&(ObjType==Def.otImageObj
                    ||ObjType==Def.otJPEGObj
                    ||ObjType==Def.otTextObj
                    ||ObjType==Def.otWMFObj
                    ||ObjType==Def.otTableObj))
                OrUpDateReq(Def.UPDATE_OBJ_S);
            
            // A step to the next page, wrapping at the end, redraws an image only when the two
            // pages do not share an image; any other integer page change redraws the listed types.
            if((NewPageNo==(NowPageNo+1)%PageStrList.length)&&(ObjType==Def.otImageObj||ObjType==Def.otJPEGObj)){
                if(!objData.isSameImgPage(NewPageNo, NowPageNo))
                    OrUpDateReq(Def.UPDATE_OBJ_S);
            }else if((int)FPageNo!=NowPageNo&&(ObjType==Def.otImageObj||ObjType==Def.otJPEGObj||ObjType==Def.otDrawObj||ObjType==Def.otSoundObj||ObjType==Def.otMidiObj)){
                OrUpDateReq(Def.UPDATE_OBJ_S);
            }
        }
        // w1 weights the next page and w2 the current one; FPageNo 1.25 gives 0.25 and 0.75, so a
        // child X moving from 0 to 100 is placed at 25.
        w1=FPageNo-NewPageNo;
        w2=1-w1;
        PageChildDataNewItem=PageChildDataList[NewPageNo];
        if(PageChildDataNewItem!=null){
            // keep the child setters from writing back into the page data
            AnimDef_AnimRunMode|=0x80;
            // On a whole page the stored values are copied as they are, and each changed field
            // sets its bit in the child's scratch mask.
            if(w1==0){
                for(int m=0;m<PageChildDataNewItem.Count;m++){
                    ChildData=PageChildDataNewItem.Items[m];
                    ChildObj=ChildData.Obj;
                    applet.g_UpDateLinkCount++;
                    SysValStatus=0;
                    if(ChildObj.FPosX!=ChildData.PosX){
                        ChildObj.FPosX=ChildData.PosX; SysValStatus|=1;
                    }
                    if(ChildObj.FPosY!=ChildData.PosY){
                        ChildObj.FPosY=ChildData.PosY; SysValStatus|=2;
                    }
                    if(ChildObj.FDrawRate!=ChildData.DrawRate){
                        ChildObj.FDrawRate=ChildData.DrawRate;SysValStatus|=4;
                    }
                    if(ChildObj.FMagX!=ChildData.MagX){
                        ChildObj.FMagX=ChildData.MagX;SysValStatus|=8;
                    }
                    if(ChildObj.FMagY!=ChildData.MagY){
                        ChildObj.FMagY=ChildData.MagY;SysValStatus|=0x10;
                    }
                    if(ChildObj.FAngle!=ChildData.Angle){
                        ChildObj.FAngle=ChildData.Angle;SysValStatus|=0x20;
                    }
                    // Children whose page was fixed through setPageNo keep their own page number.
                    if(!ChildObj.FixPageNoF&&ChildObj.FPageNo!=ChildData.PageNo){
                        ChildObj.FPageNo=ChildData.PageNo;SysValStatus|=0x40;
                    }
                    ChildObj.TmpUpDateSysValBits=SysValStatus;
                    applet.g_UpDateLinkCount--;
                }
            }else{
                // Scratch masks are cleared first so a stale 0x80 mark from an earlier call is not
                // read as presence on the next page.
                for(int m=0;m<PageChildDataNewItem.Count;m++)
                    PageChildDataNewItem.Items[m].Obj.TmpUpDateSysValBits=0;

                // mark the children that also exist on the next page
                PageChildDataNextItem=PageChildDataList[(NewPageNo+1)%(PageChildDataList.length)];	
                if(PageChildDataNextItem!=null){
                    for(int m=0;m<PageChildDataNextItem.Count;m++){
                        ChildObj=PageChildDataNextItem.Items[m].Obj;
                        ChildObj.TmpUpDateSysValBits|=0x80;
                        // Remembers the child's slot on the next page so the interpolation can
                        // find its matching state without searching.
                        ChildObj.NextPageChildDataIdx=m;
                    }
                }
					
                for(int m=0;m<PageChildDataNewItem.Count;m++){
                    ChildData=PageChildDataNewItem.Items[m];
                    ChildObj=ChildData.Obj;
					
                    // Children present on both pages are blended; children only on the current
                    // page take its stored values directly.
                    if((ChildObj.TmpUpDateSysValBits&0x80)!=0){
                        NextChildData=PageChildDataNextItem.Items[ChildObj.NextPageChildDataIdx];
                        SysValStatus=0;
                        if(ChildData.PosX!=NextChildData.PosX){
                            // Equal endpoints are copied rather than blended, so an unchanged
                            // value stays exact instead of picking up rounding error.
                            NewPosX=w2*ChildData.PosX+w1*NextChildData.PosX;
                        }else{
                            NewPosX=ChildData.PosX;
                        }
                        if(ChildObj.FPosX!=NewPosX){
                            ChildObj.FPosX=NewPosX;SysValStatus|=1;
                        }
                        if(ChildData.PosY!=NextChildData.PosY){
                            NewPosY=w2*ChildData.PosY+w1*NextChildData.PosY;
                        }else{
                            NewPosY=ChildData.PosY;
                        }
                        if(ChildObj.FPosY!=NewPosY){
                            ChildObj.FPosY=NewPosY;SysValStatus|=2;
                        }
                        if(ChildData.DrawRate!=NextChildData.DrawRate){
                            // Rate is rounded to the nearest integer; from 100 to 201 at weight
                            // 0.5 it gives 50+100.5+0.5, which is 151.
                            NewDrawRate=(int)(w2*ChildData.DrawRate+w1*NextChildData.DrawRate+0.5);
                        }else{
                            NewDrawRate=ChildData.DrawRate;
                        }
                        if(ChildObj.FDrawRate!=NewDrawRate){
                            ChildObj.FDrawRate=NewDrawRate;SysValStatus|=4;
                        }
                        if(ChildData.MagX!=NextChildData.MagX){
                            NewMagX=w2*ChildData.MagX+w1*NextChildData.MagX;
                        }else{
                            NewMagX=ChildData.MagX;
                        }
                        if(ChildObj.FMagX!=NewMagX){
                            ChildObj.FMagX=NewMagX;SysValStatus|=8;
                        }
                        if(ChildData.MagY!=NextChildData.MagY){
                            NewMagY=w2*ChildData.MagY+w1*NextChildData.MagY;
                        }else{
                            NewMagY=ChildData.MagY;
                        }
                        if(ChildObj.FMagY!=NewMagY){
                            ChildObj.FMagY=NewMagY;SysValStatus|=0x10;
                        }
                        if(ChildData.Angle!=NextChildData.Angle){
                            NewAngle=w2*ChildData.Angle+w1*NextChildData.Angle;
                        }else{
                            NewAngle=ChildData.Angle;
                        }
                        if(ChildObj.FAngle!=NewAngle){
                            ChildObj.FAngle=NewAngle;SysValStatus|=0x20;
                        }
                        if(!ChildObj.FixPageNoF){
                            if(ChildData.PageNo!=NextChildData.PageNo){
                                NewPageNoF=w2*ChildData.PageNo+w1*NextChildData.PageNo;
                            }else{
                                NewPageNoF=ChildData.PageNo;
                            }
                            if(ChildObj.FPageNo!=NewPageNoF){
                                ChildObj.FPageNo=NewPageNoF;SysValStatus|=0x40;
                            }
                        }
                        ChildObj.TmpUpDateSysValBits=SysValStatus;
                    }else{
                        SysValStatus=0;
                        if(ChildObj.FPosX!=ChildData.PosX){
                            ChildObj.FPosX=ChildData.PosX; SysValStatus|=1;
                        }
                        if(ChildObj.FPosY!=ChildData.PosY){
                            ChildObj.FPosY=ChildData.PosY; SysValStatus|=2;
                        }
                        if(ChildObj.FDrawRate!=ChildData.DrawRate){
                            ChildObj.FDrawRate=ChildData.DrawRate;SysValStatus|=4;
                        }
                        if(ChildObj.FMagX!=ChildData.MagX){
                            ChildObj.FMagX=ChildData.MagX;SysValStatus|=8;
                        }
                        if(ChildObj.FMagY!=ChildData.MagY){
                            ChildObj.FMagY=ChildData.MagY;SysValStatus|=0x10;
                        }
                        if(ChildObj.FAngle!=ChildData.Angle){
                            ChildObj.FAngle=ChildData.Angle;SysValStatus|=0x20;
                        }
                        if(!ChildObj.FixPageNoF&&ChildObj.FPageNo!=ChildData.PageNo){
                            ChildObj.FPageNo=ChildData.PageNo;SysValStatus|=0x40;
                        }
                        ChildObj.TmpUpDateSysValBits=SysValStatus;
                    }
                }
            }
            // The lock is released before any program runs, so setters called from those programs
            // write back into the page data again.
            AnimDef_AnimRunMode&=0x7F;
			
            // Second pass over the children whose mask is nonzero: each gets a redraw request
            // unless in mode 2, one program run per changed field and, if its page changed, a
            // nested mode 1 page change. Its connectors are then updated with bit 0x40 raised,
            // which skips the locked-link moves but still recalculates equations.
            for(int m=0;m<PageChildDataNewItem.Count;m++){
                ChildData=PageChildDataNewItem.Items[m];
                ChildObj=ChildData.Obj;
                if(ChildObj.TmpUpDateSysValBits!=0){
                    SysValStatus=ChildObj.TmpUpDateSysValBits;
                    if(Mode!=2){
                            ChildObj.OrUpDateReq(Def.UPDATE_OBJ_S);
                    }
                    if((SysValStatus&1)!=0){
                            ChildObj.ExecSysValProg(Def.svtX);
                    }
                    if((SysValStatus&2)!=0){
                            ChildObj.ExecSysValProg(Def.svtY);
                    }
                    if((SysValStatus&4)!=0){
                            ChildObj.ExecSysValProg(Def.svtR);
                    }
                    if((SysValStatus&8)!=0){
                            ChildObj.ExecSysValProg(Def.svtMX);
                    }
                    if((SysValStatus&0x10)!=0){
                            ChildObj.ExecSysValProg(Def.svtMY);
                    }
                    if((SysValStatus&0x20)!=0){
                            ChildObj.ExecSysValProg(Def.svtA);
                    }
                    if((SysValStatus&0x40)!=0){
                            ChildObj.changePageNo(1);
                    }
                    ChildObj.SkipUpDateLink|=0x40;
                    ChildObj.UpDateConnector();
                    ChildObj.SkipUpDateLink&=0xFF-0x40;
                }
            }
        }//if Child Page Exist

        // NowPageNo is updated before the page program runs, so that program sees the new page.
        PageChangedF=NewPageNo!=NowPageNo;
        OldPageNo=NowPageNo;
        NowPageNo=NewPageNo;
		
        if(Mode==1) ExecSysValProg(Def.svtP);

        //on Page Change
        if(PageChangedF){
            // Old-page children are marked with 1, then each new-page child is cleared, and those
            // that were unmarked refresh their connectors. Children still marked afterwards have
            // left the page and lose their links; with old {A,B} and new {B,C}, C refreshes and A
            // cuts its links.
            if(PageChildDataItem!=null){
                for(int m=0;m<PageChildDataItem.Count;m++)
                    PageChildDataItem.Items[m].Obj.tmpByte=1;
            }

            if(PageChildDataNewItem!=null){
                for(int m=0;m<PageChildDataNewItem.Count;m++){
                    ChildObj=PageChildDataNewItem.Items[m].Obj;
                    if(ChildObj.tmpByte==0){
                        ChildObj.UpDateConnector();
                    }
                    ChildObj.tmpByte=0;
                }
            }
            if(PageChildDataItem!=null){
                for(int m=0;m<PageChildDataItem.Count;m++){
                    ChildData=PageChildDataItem.Items[m];
                    if(ChildData.Obj.tmpByte!=0){   // child not on the new page
                        ChildData.Obj.cutAllLink();
                    }
                    ChildData.Obj.tmpByte=0;
                }
            }
            // A per-page effect list replaces the current effect with the new page's entry.
            if(AnimEffectList!=null){
                AnimDef_EffectData=AnimEffectList[NowPageNo];
            }
            // The previous page is passed along so the simulation can react to the transition.
            applet.SimMainF.simAnimPageUpdate(this, OldPageNo);
        }
    }
    
    /**
     * Removes every link of every connector of this object; an object without connectors is left
     * alone.
     */
    void cutAllLink(){
        if(ConnectorList==null) return;
        for(int i=0;i<ConnectorList.length;i++){
            ConnectorList[i].DeleteAllLink();
        }
    }

    /**
     * Recomputes connector positions, then, unless suppressed, sends moves along locked links and
     * finishes them. Afterwards it recalculates linked equations through a work queue: connectors
     * add equations, and each enabled equation may add more until the queue is empty.
     */
    void UpDateConnector(){
        if(ConnectorList==null) return;
        for(int i=0;i<ConnectorList.length;i++){
            ConnectorList[i].UpDatePxPy();
        }
        if((SkipUpDateLink&0xF0)==0&& !applet.g_DisableLockedLinkF){
            for(int i=0;i<ConnectorList.length;i++){
                ConnectorList[i].SendMove(); 
            }
            for(int i=0;i<ConnectorList.length;i++){
                ConnectorList[i].EndMove(); 
            }
        }
        if((SkipUpDateLink&0x0F)==0){
            TList CalcList=new TList();
            for(int i=0;i<ConnectorList.length;i++){
                ConnectorList[i].UpDate(CalcList);
            }

            while(CalcList.Count>0){
                TEquData ED=(TEquData)CalcList.Items[0];
                CalcList.delete(0);
                if(ED.IsEnable()) ED.CalcRequest(null,CalcList);
            }
        }
    }
    
    /**
     * Moves each mode 1 connector to the first connector it is linked to. Links to other mode 1
     * connectors are handled in a first pass and links to mode 0 connectors in a second, so the
     * two kinds are moved in that order.
     */
    void UpDateByLockedLink(){
	int i;
	TConnector MyConnector;
	TConnector LinkedConnector;
	if(ConnectorList==null) return;
	for(i=0;i<ConnectorList.length;i++){
            MyConnector=ConnectorList[i];
            if(MyConnector.LockMode==1&&MyConnector.LinkedList!=null){
                LinkedConnector=(TConnector)MyConnector.LinkedList.Items[0];
                if(LinkedConnector.LockMode==1){
                    MyConnector.MoveReq(LinkedConnector.px,LinkedConnector.py);
                }
            }
        }
        for(i=0;i<ConnectorList.length;i++){
            MyConnector=ConnectorList[i];
            if(MyConnector.LockMode==1&&MyConnector.LinkedList!=null){
                LinkedConnector=(TConnector)MyConnector.LinkedList.Items[0];
                if(LinkedConnector.LockMode==0){
                    MyConnector.MoveReq(LinkedConnector.px,LinkedConnector.py);
                }
            }
        }
    }
    
    /**
     * Always ORs the request into this object but goes further only when a bit in 0xF1 is set. Bit
     * 1 raises the applet's redraw flag, marks draw-object parents of pens and paints, and asks
     * table and control parents to rebuild their image. High-nibble bits are passed to every
     * ancestor; for example, Req 0x11 leaves 0x10 on each ancestor.
     */
    void OrUpDateReq(int Req){
        TObj o;
        
        FUpDateReq|=Req;
        if((Req&0xF1)==0) return;
        if(applet.DrawBusy!=0) applet.DelayedUpDateDispF=true;
        boolean DrawF=(Req&1)!=0;
        applet.UpDateDispReqF|=DrawF;
        int Req2=Req&0xF0;
        for(o=this;o.parent!=null;){
            if(DrawF){
                if(o.parent.ObjType==Def.otDrawObj
                        &&(o.ObjType==Def.otPenObj||o.ObjType==Def.otPaintObj)){
                    o.parent.FUpDateReq|=1;
                }
                if(o.parent.ObjType==Def.otTableObj){
                    o.parent.objData.UpDateImgReqF=true;
                    o.parent.FUpDateReq|=1;
                }else if(o.parent.ObjType==Def.otControlObj){
                    o.parent.objData.UpDateImgReqF=true;
                    o.parent.FUpDateReq|=1;
                }
            }
            o=o.parent;
            o.FUpDateReq|=Req2;
        }
    }
    
    /**
     * Multiplies the rates from this object up to ViewObj with integer truncation at each step;
     * 255 here and 128 above give 128. A local non-pen, non-paint object anywhere in the chain
     * hides the result, and the floating drag object is dimmed to three quarters. ViewObj must be
     * this object or an ancestor.
     */
    int GetDrawRate(TObj ViewObj){
        TObj o;
        int rate=255;

        if(applet.SimMainF.FloatMoveObj==null){
            for(o=this;o!=ViewObj;o=o.parent){
                if(o.LocalF&&o.ObjType!=Def.otPenObj&&o.ObjType!=Def.otPaintObj) return 0;
                rate=rate*o.FDrawRate/255;
            }
        }else{
            for(o=this;o!=ViewObj;o=o.parent){
                if(o.LocalF&&o.ObjType!=Def.otPenObj&&o.ObjType!=Def.otPaintObj) return 0;
                if(applet.SimMainF.FloatMoveObj==o){
                    rate=rate*3/4;
                }
                rate=rate*o.FDrawRate/255;
            }
	}
        return rate;
    }
    
    /**
     * Every triple whose kind matches runs its program on the target object in list order,
     * skipping program -1; the shared communication data is then told which kind changed.
     */
    void ExecSysValProg(int EquKind){
	int i;
	
	if(SysValProgList!=null){
            for(i=0;i<SysValProgList.length;i+=3){
		if(SysValProgList[i]==EquKind){
                    TObj ToObj=applet.ObjTbl[SysValProgList[i+1]];
                    int ProgNo=SysValProgList[i+2];
                    if(ProgNo!=-1){
                        applet.Execute(ToObj,ProgNo);
                    }
		}
            }
	}

	if(CommValData!=null){
            CommValData.UpDateVal(EquKind);
	}
    }
    
    /**
     * Progress of the page effect within the current interval, from 0 to 1. With speed 2 and time
     * 1000, the effect fills the last half of the interval, so a fraction of 0.75 gives 0.5 and
     * 0.4 gives 0. Speed 16 or more returns the raw fraction, and a time of zero or less returns
     * 0.
     */
    double getAnimEffectPageNo(){
        int pn0=(int)FPageNo;
        double w=FPageNo-pn0;
        int i;
        double oc;
        
        if((AnimTimeList!=null))
            i=AnimTimeList[pn0];
	else
            i=AnimDef_AnimTime;

        if((AnimDef_EffectData&0xFF)>=16){
            return w;
        }else if(i<=0){
            return 0.0;
        }else{
            oc=250*(AnimDef_EffectData&0xFF); oc/=i;
            if(oc>1.0) oc=1.0;
            w=w-(1.0-oc); w/=oc;
            if(w<0.0) w=0.0;
            return w;
        }
    }

    /**
     * Page value at which getAnimEffectPageNo starts rising above 0; page 3 with speed 2 and time
     * 1000 gives 3.5.
     */
    double getAnimEffectStartPageNo(int pn0){            
        double w;
        int i;
                        
        if((AnimTimeList!=null))
            i=AnimTimeList[pn0];
        else
            i=AnimDef_AnimTime;
        
        // With no animation time the effect starts on the next page.
        if(i<=0) return pn0+1;
	else if((AnimDef_EffectData&0xFF)>=16) return pn0;
	
	w=(250*(AnimDef_EffectData&0xFF));
        w=w/i;
	if(w>1.0) w=1.0;
	return (1.0-w)+pn0;
    }

    /**
     * Uses the first pen on the current page. When there is none or it is not local, and the
     * parent is a draw object, the parent's pen takes over whenever the parent has one.
     */
    TObj GetPenObj(){
        int i;
        TObj PenObj=null;
        TChildData Item;

        TChildDataList PageChildDataItem=PageChildDataList[NowPageNo];
        if(PageChildDataItem!=null){
            for(i=0;i<PageChildDataItem.Count;i++){
                Item=PageChildDataItem.Items[i];
                if(Item.Obj.ObjType==Def.otPenObj){
                    PenObj=Item.Obj;
                    break;
                }
            }
        }
    //Peninheritance
        if((PenObj==null||!PenObj.LocalF)&&parent!=null
                &&parent.ObjType==Def.otDrawObj){
            TObj ParentPenObj=parent.GetPenObj();
            if(ParentPenObj!=null){
                PenObj=ParentPenObj;
            }
	}
	return PenObj;
    }
	
    /**
     * Produces the four corners in the order top-left, top-right, bottom-right, bottom-left,
     * transformed through each level up to ViewObj by scale, then rotation, then translation with
     * Y negated. Near-zero scales are raised to 1e-10. The result is true when any scaling or
     * rotation took place.
     */
    boolean GetRect4Point(TObj ViewObj, double[] px, double[] py){
        double w;
        boolean ConvertF;
        TObj o;

        ConvertF=false;	

        double w2=Width/2.0;
        double h2=Height/2.0;

        double XC1= -w2,
                XC2=Width-w2,
                XC3=Width-w2,
                XC4= -w2,
                YC1= -h2,
                YC2= -h2,
                YC3=Height-h2,
                YC4=Height-h2;
        for(o=this;o!=null&&o!=ViewObj;o=o.parent){
            if(o.getMagX()!=1){
                w=o.getMagX(); 
                if(Math.abs(w)<0.0000000001) w=0.0000000001;
                XC1=XC1*w; XC2=XC2*w; XC3=XC3*w; XC4=XC4*w;
                ConvertF=true;
            }

            if(o.getMagY()!=1){
                w=o.getMagY(); 
                if(Math.abs(w)<0.0000000001) w=0.0000000001;
                YC1=YC1*w; YC2=YC2*w; YC3=YC3*w; YC4=YC4*w;
                ConvertF=true;
            }
            if(o.FAngle!=0){
                double X1,Y1,X2,Y2,X3,Y3,X4,Y4,sinA,cosA;
                sinA=-Math.sin(o.FAngle); cosA=Math.cos(o.FAngle);
                X1=XC1*cosA-YC1*sinA; Y1=XC1*sinA+YC1*cosA;
                X2=XC2*cosA-YC2*sinA; Y2=XC2*sinA+YC2*cosA;
                X3=XC3*cosA-YC3*sinA; Y3=XC3*sinA+YC3*cosA;
                X4=XC4*cosA-YC4*sinA; Y4=XC4*sinA+YC4*cosA;
                XC1=X1; YC1=Y1;
                XC2=X2; YC2=Y2;
                XC3=X3; YC3=Y3;
                XC4=X4; YC4=Y4;
                ConvertF=true;
            }
            XC1+=o.FPosX; XC2+=o.FPosX;
            XC3+=o.FPosX; XC4+=o.FPosX;
            YC1= -o.FPosY+YC1; YC2= -o.FPosY+YC2;
            YC3= -o.FPosY+YC3; YC4= -o.FPosY+YC4;
        }
	px[0]=XC1; py[0]=YC1;
	px[1]=XC2; py[1]=YC2;
	px[2]=XC3; py[2]=YC3;
	px[3]=XC4; py[3]=YC4;

	return ConvertF;
    }
    
    /**
     * Draws with the view's map, clipped to drawImgRect. When an object in the chain clips to its
     * parent, it draws into a temporary image cut to all clipping parents, clears the pixels
     * outside them, and then composites the result into the target.
     */
    void draw(TImg dispImg,Rectangle drawImgRect,double[] ConvertConf,TRunTimeWinF runTimeWinF,TObj viewObj){
        TImg dispImg2;
        Rectangle drawImgRect2;
        TObj o,firstClipObj,clipEndObj,parentObj;
        boolean clipImgF;
        
        
        dispImg2=dispImg;
        drawImgRect2=dispImg2.imgRect;
        clipImgF=false;
        firstClipObj=null;
        clipEndObj=null;
        
        if(ObjType!=Def.otSoundObj&&ObjType!=Def.otMidiObj){
            drawImgRect2=drawImgRect2.intersection(drawImgRect);
            if(drawImgRect2.isEmpty()) return;
		
            // The clip range runs from the lowest clipping object to the parent of the highest
            // one, so the second walk visits only that span.
            for(o=this;o!=viewObj;o=o.parent){
                if(o.ClipF){
                    clipImgF=true;
                    if(firstClipObj==null) firstClipObj=o;
                    clipEndObj=o.parent;
                }
            }
        }
	
        // When the view is the direct parent, the clipping parent is the view itself, so no
        // temporary image is used.
        if(viewObj==parent) clipImgF=false;
	
        if(clipImgF==true){
            for(o=firstClipObj;o!=clipEndObj;o=o.parent){
                if(o.ClipF){
                    parentObj=o.parent;
                    drawImgRect2=drawImgRect2.intersection(parentObj.GetDrawRect(viewObj,null));
                    if(drawImgRect2.isEmpty()) return;
                }
            }
            dispImg2=new TImg(drawImgRect2);
        }
	
        int DrawRate=GetDrawRate(viewObj);
	objData.Draw(dispImg2,drawImgRect2,ConvertConf,DrawRate,runTimeWinF);
	
	if(clipImgF==true){
            int left=drawImgRect2.x;
            int right=drawImgRect2.x+drawImgRect2.width;
            int top=drawImgRect2.y;
            int bottom=drawImgRect2.y+drawImgRect2.height;
            double[] ConvConf=new double[12];
            
                
            for(o=firstClipObj;o!=clipEndObj;o=o.parent){
                if(o.ClipF){
                    parentObj=o.parent;
                    parentObj.GetDrawRect(viewObj,ConvConf);
                    // clear the pixels outside the clipping parent
                    int ConvAX=(int)(1024*ConvConf[0]),ConvAY=(int)(1024*ConvConf[1]),ConvAR=(int)(1024*ConvConf[2]);
                    int ConvBX=(int)(1024*ConvConf[3]),ConvBY=(int)(1024*ConvConf[4]),ConvBR=(int)(1024*ConvConf[5]);

                    // Half sizes use the same 1024 fixed-point scale as the mapped coordinates; a
                    // parent width of 100 gives 51200, so a pixel that maps to x 60 (about 61440)
                    // is cleared.
                    int mxX=1024*parentObj.Width/2;
                    int mxY=1024*parentObj.Height/2;
                    // The temporary image was built from drawImgRect2, so its rows run left to
                    // right and a running offset steps through its pixels.
                    int offset=0;
                    for(int j=top;j<bottom;j++){
                        int p1=ConvAY*j+ConvAR;
                        int p2=ConvBY*j+ConvBR;
                        for(int i=left;i<right;i++){
                            int p3=ConvAX*i+p1;
                            if(Math.abs(p3)>mxX) dispImg2.data[offset]=0;
                            else{
                                int p4=ConvBX*i+p2;
                                if(Math.abs(p4)>mxY) dispImg2.data[offset]=0;
                            }
                            offset++;
                        }
                    }
                }
            }
            // Composites the clipped image back at full strength, since the rate was applied while
            // drawing.
            dispImg2.draw(dispImg,drawImgRect2,255);
	}
    }
    
    /**
     * Draws the drag frame: red for rotate, green for scale and blue for zoom drags, and otherwise
     * a 2-pixel frame in colour 0. The 24-pixel handle shrinks to a third of the displayed side
     * but not below 12, so a displayed width of 45 gives 15 and 30 gives 12.
     */
    void DrawDragRect(TImg img,Rectangle DrawImgRect,TObj viewObj){
        double[] ConvConf=new double[12];
	int FloatRectWidth,FloatRectHeight;
	int col;
		
        FloatRectWidth=24;
        col=0;

        if((AnimDef_MouseActionType2&0xF)==Def.matDragMoveRot){
            col=0xFFFF0000;
        }else if((AnimDef_MouseActionType2&0xF)==Def.matDragMoveMag){
            col=0xFF00FF00;
        }else if((AnimDef_MouseActionType2&0xF)==Def.matDragMoveZoom){
            col=0xFF0000FF;
	}else{
            FloatRectWidth=2;
        }
	
        Rectangle rect=GetDrawRect(viewObj,1,1,ConvConf);
        FloatRectHeight=FloatRectWidth;
	
        if(FloatRectWidth==24){
            // Displayed side lengths are the lengths of the object's width and height vectors
            // under the object-to-view map.
            int DispWidth=(int)Math.sqrt(Width*ConvConf[ 6]*Width*ConvConf[ 6]
                                         +Width*ConvConf[ 9]*Width*ConvConf[ 9]);
            int DispHeight=(int)Math.sqrt(Height*ConvConf[ 7]*Height*ConvConf[ 7]
                                          +Height*ConvConf[10]*Height*ConvConf[10]);
            if(DispWidth<=FloatRectWidth*3){
                FloatRectWidth=DispWidth/3;
                if(FloatRectWidth<12) FloatRectWidth=12;
            }

            if(DispHeight<=FloatRectHeight*3){
                FloatRectHeight=DispHeight/3;
                if(FloatRectHeight<12) FloatRectHeight=12;
            }
	}
	// The sizes are shared through applet.SimMainF, where MaskRectDraw reads the height back.
	applet.SimMainF.FloatRectWidth=FloatRectWidth;
	applet.SimMainF.FloatRectHeight=FloatRectHeight;
        MaskRectDraw(img,rect, ConvConf, viewObj, col, FloatRectWidth);
    }

    /**
     * Maps each pixel into object space with 1024 fixed-point math and tints only the band between
     * the object's edge and an inner edge set by the handle size. Band pixels that lie within the
     * outer 1-pixel edge and outside the two pixels next to the inner edge, and beyond the handle
     * size in both axes, blend toward white with weight 192; other band pixels blend toward col
     * with weight 384. The old alpha is cut to three quarters and the output is opaque.
     */
    void MaskRectDraw(TImg img,Rectangle rect, double[] ConvertConf,TObj viewObj,int col,int FloatRectWidth){
	int i,j;
	int w;
	int OldAlpha,OldR,OldG,OldB;

	int FloatRectHeight=applet.SimMainF.FloatRectHeight;
        
        Rectangle rect2=rect.intersection(img.imgRect);
        if(rect2.isEmpty()) return;

	int NewR,NewG,NewB;
	NewB=col&0xFF; NewG=(col>>8)&0xFF; NewR=(col>>16)&0xFF;

        int Width2=Width*1024/2;
        int Height2=Height*1024/2;

        int ConvAX=(int)(1024*ConvertConf[0]);
        int ConvAY=(int)(1024*ConvertConf[1]);
        int ConvAR=(int)(1024*ConvertConf[2]);
        int ConvBX=(int)(1024*ConvertConf[3]);
	int ConvBY=(int)(1024*ConvertConf[4]);
	int ConvBR=(int)(1024*ConvertConf[5]);

	// w5 and w6 are the handle sizes in object space; w3 and w4 are the inner edge; w7 and w8 sit
	// 1 pixel and w9 and w10 about 2 pixels inside those edges.
	int w5=(int)Math.sqrt((double)ConvAX*FloatRectWidth*ConvAX*FloatRectWidth+(double)ConvAY*FloatRectWidth*ConvAY*FloatRectWidth);
	int w6=(int)Math.sqrt((double)ConvBX*FloatRectHeight*ConvBX*FloatRectHeight+(double)ConvBY*FloatRectHeight*ConvBY*FloatRectHeight);
	int w3=Width2-(int)Math.sqrt((double)ConvAX*FloatRectWidth*ConvAX*FloatRectWidth+(double)ConvAY*FloatRectWidth*ConvAY*FloatRectWidth);
	int w4=Height2-(int)Math.sqrt((double)ConvBX*FloatRectHeight*ConvBX*FloatRectHeight+(double)ConvBY*FloatRectHeight*ConvBY*FloatRectHeight);
	int w7=Width2-(int)Math.sqrt((double)ConvAX*ConvAX+(double)ConvAY*ConvAY);
	int w8=Height2-(int)Math.sqrt((double)ConvBX*ConvBX+(double)ConvBY*ConvBY);
	int w9=w3-(int)Math.sqrt(4.0*ConvAX*ConvAX+4.0*ConvAY*ConvAY);
	int w10=w4-(int)Math.sqrt(4.0*ConvBX*ConvBX+4.0*ConvBY*ConvBY);
	
	for(j=rect2.y;j<rect2.y+rect2.height;j++){
            int pos=img.width*(j-img.imgRect.y)+(rect2.x-img.imgRect.x);
            int p1=ConvAY*j+ConvAR;
            int p2=ConvBY*j+ConvBR;		
            for(i=rect2.x;i<rect2.x+rect2.width;i++){
                int p3=ConvAX*i+p1;
                int p4=ConvBX*i+p2;
				
                if(Math.abs(p3)>=Width2||Math.abs(p4)>=Height2){ pos++; continue; }
				
                if(Math.abs(p3)<w3&&Math.abs(p4)<w4){ pos++; continue; }	// inside the frame
				
                int OldColor=img.data[pos];
                OldAlpha=((OldColor>>24)&0xFF)*3/4;
                OldB=OldColor&0xFF;
                OldG=(OldColor>>8)&0xFF;
                OldR=(OldColor>>16)&0xFF;
				
                int w1,w2;
                if(Math.abs(p3)<w7&&
                        Math.abs(p4)<w8&&
                        Math.abs(p3)>w9&&
                        Math.abs(p4)>w10&&
                        Math.abs(p3)>w5&&
                        Math.abs(p4)>w6){

                    w2=192; w=OldAlpha+w2;
                    // With an old alpha of 191 and an old red of 0, white blending gives
                    // 255*192/383, which is 127.
                    OldR=(OldR*OldAlpha+255*w2)/w;
                    OldG=(OldG*OldAlpha+255*w2)/w;
                    OldB=(OldB*OldAlpha+255*w2)/w;
                }else{
                    w2=384+OldAlpha; w1=384;
                    OldR=(OldR*OldAlpha+NewR*w1)/w2;
                    OldG=(OldG*OldAlpha+NewG*w1)/w2;
                    OldB=(OldB*OldAlpha+NewB*w1)/w2;
                }
                img.data[pos++]=(255<<24)|(OldR<<16)|(OldG<<8)|(OldB);
            }
	}
    }
    
    /**
     * Renders this object and the children on its current page into img. A page other than -1 is
     * applied temporarily in mode 2, so applying it requests no redraws, and the old page is
     * restored afterwards. Entries are drawn in list order, parents before children.
     */
    void GetObjImg(TObj ViewObj,TImg img,double page,double scx,double scy,boolean dispColorF,TRunTimeWinF runTimeWinF){
        double oldPageNo;
        TFastDispData fastDispData;
        Rectangle drawImgRect;
        TList fastDispDataList;
        
        oldPageNo= -1;
        if(page!=-1){
            oldPageNo=FPageNo;
            FPageNo=page;
            changePageNo(2);
        }
        
        fastDispDataList=new TList();
        AddFastDispData(ViewObj,scx,scy,fastDispDataList);
        for(int i=0;i<fastDispDataList.Count;i++){
            fastDispData=(TFastDispData)fastDispDataList.Items[i];
            drawImgRect=img.imgRect.intersection(fastDispData.DrawRect);
            if(drawImgRect.isEmpty()) continue;
            fastDispData.Obj.draw(img, drawImgRect, fastDispData.ConvertConf, runTimeWinF, ViewObj);
        }
        for(int i=0;i<fastDispDataList.Count;i++) fastDispDataList.Items[i]=null;
        fastDispDataList=null;

        if(oldPageNo!=-1){
            FPageNo=oldPageNo;
            changePageNo(2);
        }
    }
    
    
    /**
     * Treats ConvertConf[2] and ConvertConf[5] as an offset and shifts img.imgRect in place for
     * the duration, undoing the shift at the end. When ConvertConf[0] is 0 the view is taken as
     * axis-swapped: the off-diagonal terms serve as scales and each entry's X and Y map rows are
     * exchanged.
     */
    void GetObjImg2(TObj ViewObj,TImg img,double[] ConvertConf,double page){
        double oldPageNo;
        TFastDispData fastDispData;
        Rectangle drawImgRect;
        TList fastDispDataList;
        
        if(ViewObj==null) ViewObj=this;
        oldPageNo= -1;
        if(page!=-1){
            oldPageNo=FPageNo;
            FPageNo=page;
            changePageNo(2);
        }
        
        drawImgRect=img.imgRect;
        drawImgRect.x+=ConvertConf[2];
        drawImgRect.y+=ConvertConf[5];
	
        fastDispDataList=new TList();
        double d0;
        if(ConvertConf[0]==0){
            AddFastDispData(ViewObj,ConvertConf[1],ConvertConf[3],fastDispDataList);
            for(int i=0;i<fastDispDataList.Count;i++){
                fastDispData=(TFastDispData)fastDispDataList.Items[i];
                d0=fastDispData.ConvertConf[0];
                fastDispData.ConvertConf[0]=fastDispData.ConvertConf[3];
                fastDispData.ConvertConf[3]=d0;
                d0=fastDispData.ConvertConf[1];
                fastDispData.ConvertConf[1]=fastDispData.ConvertConf[4];
                fastDispData.ConvertConf[4]=d0;
                d0=fastDispData.ConvertConf[6];
                fastDispData.ConvertConf[6]=fastDispData.ConvertConf[7];
                fastDispData.ConvertConf[7]=d0;
                d0=fastDispData.ConvertConf[9];
                fastDispData.ConvertConf[9]=fastDispData.ConvertConf[10];
                fastDispData.ConvertConf[10]=d0;
            }
        }else AddFastDispData(ViewObj,ConvertConf[0],ConvertConf[4],fastDispDataList);

        for(int i=0;i<fastDispDataList.Count;i++){
            fastDispData=(TFastDispData)fastDispDataList.Items[i];
            drawImgRect=img.imgRect;
            fastDispData.Obj.draw(img, drawImgRect, fastDispData.ConvertConf, null, ViewObj);
        }
        for(int i=0;i<fastDispDataList.Count;i++) fastDispDataList.Items[i]=null;
        fastDispDataList=null;
        if(oldPageNo!=-1){
            FPageNo=oldPageNo;
            changePageNo(2);
        }
        
        drawImgRect=img.imgRect;
        drawImgRect.x-=ConvertConf[2];
        drawImgRect.y-=ConvertConf[5];
    }
    
    /**
     * Draws every collected entry except this object itself, so only its contents appear, at the
     * given scale and in this object's own coordinates.
     */
    void GetPaintBoxObjImg(TImg img,double MagX, double MagY,TRunTimeWinF runTimeWinF){

        Rectangle DrawRect;
        TList FastDispDataList=new TList();
        TObj ViewObj;
        
        ViewObj=this;
        AddFastDispData(ViewObj,MagX,MagY,FastDispDataList);
        for(int i=0;i<FastDispDataList.Count;i++){
            TFastDispData FastDispData=(TFastDispData)FastDispDataList.Items[i];
            if(FastDispData.Obj==this) continue;
            DrawRect=img.imgRect.intersection(FastDispData.DrawRect);
            if(DrawRect.isEmpty())continue;
            if(FastDispData.Obj.ObjType!=Def.otControlObj){
                FastDispData.Obj.draw(img,DrawRect,FastDispData.ConvertConf,runTimeWinF,ViewObj);
            }else{
                FastDispData.Obj.draw(img,DrawRect,FastDispData.ConvertConf,runTimeWinF,ViewObj);
            }
        }
        for(int i=0;i<FastDispDataList.Count;i++) FastDispDataList.Items[i]=null;
    }

    /**
     * Builds the draw list depth-first, parents before the children on their current page, so
     * later entries paint over earlier ones. Pens and paints inside a draw object add nothing
     * themselves, and null objects add no entry though their children are still visited.
     */
    void AddFastDispData(TObj ViewObj,double magX, double magY, TList fastDispDataList){

        if((ObjType==Def.otPenObj||ObjType==Def.otPaintObj)&&parent!=null&&parent.ObjType==Def.otDrawObj&&this!=ViewObj)
            return;
        if(ObjType!=Def.otNullObj){
            TFastDispData FastDispData=new TFastDispData();
            FastDispData.Obj=this;
            FastDispData.DrawRect=GetDrawRect(ViewObj, magX, magY,FastDispData.ConvertConf);
            fastDispDataList.add(FastDispData);
        }

        TChildDataList PageChildDataItem=PageChildDataList[NowPageNo];
        if(PageChildDataItem!=null){
            for(int i=0;i<PageChildDataItem.Count;i++){
                PageChildDataItem.Items[i].Obj.AddFastDispData(ViewObj,magX, magY, fastDispDataList);
            }
        }
    }
    
    /**
     * Tests whether a point in this object's coordinates lies inside it and inside every clipping
     * parent up to the view. Half sizes use integer division, so a Width of 101 accepts x up to
     * 50. When no object in the chain clips, the first test decides the result.
     */
    boolean XYInRect(TObj ViewObj,double x,double y){
	TObj o,ParentObj;
	double xx,yy,w1,w2,xr;

	if(Math.abs(x)>Width/2||Math.abs(y)>Height/2) return false;
	
	for(o=this;ViewObj!=o;o=o.parent){
            if(o.parent==null||o.ClipF==true) break;
	}

	if(o.ClipF==false) return true;
	
        for(o=this;ViewObj!=o;o=o.parent){
                if(o.parent==null) break;
		
		xx=x*o.getMagX();
		yy=y*o.getMagY();
		
		if(o.FAngle!=0){
			w1=-Math.sin(o.FAngle); w2=Math.cos(o.FAngle);
			xr=xx*w2-yy*w1;
			yy=xx*w1+yy*w2;
			xx=xr;
		}
		x=xx+o.FPosX;
		y=-o.FPosY+yy;
		
		if(o.ClipF==true){
			ParentObj=o.parent;
			if(Math.abs(x)>ParentObj.Width/2) return false;
			if(Math.abs(y)>ParentObj.Height/2) return false;
		}
	}
	return true;
    }

    /**
     * With SelfF set, it stops this object's clip and those of all children in ChildObjList.
     * Otherwise it notifies the data object and recurses only into the children on the current
     * page.
     */
    void StopPlayAllSound(boolean SelfF){

        if(SelfF){
            if(objData.audioClip!=null) objData.audioClip.stop();
            if(ChildObjList!=null){
                for(int i=0;i<ChildObjList.length;i++){
                    ChildObjList[i].StopPlayAllSound(SelfF);
                    
                }
            }
        }else{
            TChildDataList PageChildDataItem;
            objData.NoticeShow();
            PageChildDataItem=PageChildDataList[NowPageNo];
            if(PageChildDataItem!=null) 
                for(int i=0;i<PageChildDataItem.Count;i++){
                    PageChildDataItem.Items[i].Obj.StopPlayAllSound(SelfF);
            }
        }
    }
	
    /**
     * Requests a display update for every object from here to the root that has a drag action set.
     */
    void SetDispReqDragObj(){

        if((AnimDef_MouseActionType2&0xF)!=0){
            OrUpDateReq(Def.UPDATE_OBJ_DISP);
        }                                                    
        if(parent!=null) parent.SetDispReqDragObj();
    }
    
    /**
     * Times are multiplied by 10; with a range, the result is uniform over the integers from t1*10
     * to t2*10, so 5 and 8 give 50 to 80.
     */
    int GetAnimWaitTime(){
        int i;
        
        if(AnimDef_AutoRunTime1>=AnimDef_AutoRunTime2)
            i=AnimDef_AutoRunTime1*10;
        else
            i=(int)(AnimDef_AutoRunTime1*10+Math.random()*((AnimDef_AutoRunTime2*10)-(AnimDef_AutoRunTime1*10)+1));
        return i;
    }
    
    int GetAnimTime(){
	int i;
	
	if(AnimTimeList==null)
            i=AnimDef_AnimTime;
	else
            i=AnimTimeList[NowPageNo];
	
	return i;
    }
    
    /**
     * Pages wrap both ways; with 4 pages, next of 3 is 0 and previous of 0 is 3.
     */
    int GetNextPageNo(int pn){
        return (pn+1)%PageStrList.length;
    }

    int GetPrvPageNo(int pn){
        return (pn+PageStrList.length-1)%PageStrList.length;
    }
	
    /**
     * Searches only inline values (attribute 0x100000), matching the even entry's name without
     * regard to case. The first element is formatted by type: 0 double, 1 int, 2 string. No match
     * or an unknown type gives an empty string.
     */
    String GetValStr(String name){
        int AttrB;
        TValData ValData;
        
        if(ProgValStrList!=null){
            for(int i=0;i<ProgValIdxList.length;i+=2){
                AttrB=ProgValIdxList[i];
                if((AttrB&0xf00000)!=0x100000) continue;
                if(name.equalsIgnoreCase(ProgValStrList[i])){
                    ValData=applet.ValDataTbl[ProgValIdxList[i+1]];
                    switch(ValData.ValDataType){
                        case 0/*double*/:
                            return (Misc.FloatToStr(ValData.dDatap[0]));
                        case 1/*int*/:
                            return (Misc.FloatToStr(ValData.iDatap[0]));
                        case 2/*string*/:
                            return ValData.sDatap[0];
                    }
                }
            }
        }
        return "";
    }

    /**
     * Resolves a slash path relative to this object's children; a/b/c finds the child named a and
     * looks up b/c inside it. The first match, ignoring case, wins, and a missing segment returns
     * null.
     */
    TObj GetObjByName(String ObjName){
        String S1, S2;

        int p=ObjName.indexOf('/');
        if(p==-1){
            S1=ObjName;
            S2=null;
        }else{
            S1=ObjName.substring(0, p);
            S2=ObjName.substring(p+1);
        }
        if(ChildObjList!=null){
            for(int i=0;i<ChildObjList.length;i++){
                TObj o=ChildObjList[i];
                if(S1.equalsIgnoreCase(o.objName)){
                    if(S2==null)return o;
                    else return o.GetObjByName(S2);
                }
            }
            return null;
        }else return null;
    }

    /**
     * Clamps a proposed position, given with Y pointing the view's way, so the object stays inside
     * its parent. An object larger than the parent is instead kept covering it: a parent width of
     * 200 allows a 50-wide object x up to 75 and a 300-wide one up to 50. It stores the result
     * without calling the change methods and reports whether anything moved.
     */
    boolean GetMoveXYInParent(double x,double y){

        if(parent!=null){
            int w=0,h=0;
            double XRange=0;
            double YRange=0;
            Rectangle rect=GetDrawRect(parent, 1, 1, null);
            w=rect.width;
            h=rect.height;
            if(w>parent.Width) XRange=w/2-parent.Width/2;
            else XRange= -w/2+parent.Width/2;
            if(h>parent.Height) YRange= h/2-parent.Height/2;
            else YRange= -h/2+parent.Height/2;
            if(x<-XRange) x= -XRange;
            if(x>XRange) x=XRange;
            if(y<-YRange) y= -YRange;
            if(y>YRange) y=YRange;
        }
        if(x!=FPosX||-y!=FPosY){
            FPosX=x;
            FPosY=-y;
            return true;
        }else return false;
    }
}

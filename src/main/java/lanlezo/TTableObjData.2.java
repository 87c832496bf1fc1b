package lanlezo;
import java.awt.Rectangle;
import java.text.DecimalFormat;

/**
 * Table data with its drawing code. DataStr is column-major: the cell at column c and row r is
 * DataStr[c*RowCount+r]. Row heights and column widths are relative weights that get scaled to the
 * pixel area.
 */
class TTableObjData {
    TObj Obj;
    String[] DataStr;
    int ColCount;
    int RowCount;
    int[] ColWidths;
    int[] RowHeights;
    TChartData ChartData;
    double MinY;
    double MaxY;
    boolean HorzDispF;
    int RowS;
    int ColS;
    int ColE;
    int ColName;
    //描画処理
    void DrawFmt0(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        int w,h;
        int x,y;
        int width,height;
        int ItemX,ItemY;
        int sx,sy,sx1,sx2,sy1,sy2,ps;
        int si;
        int fontsize;
        int xpos,ypos,xx2,yy2;
        int x1,y1,w1;
        String ss,fmt;
        int i;
        byte align;
        double value1;
        boolean errF;
        Rectangle r1,rr;
        TObj chobj=null;
        int color;
        byte type,line;
        //原点・大きさ
        if(ChartData.FontSize==0) fontsize=12; else fontsize=ChartData.FontSize;
        width=r.width; height=r.height;
        xpos=ypos=xx2=yy2=0;
        //スクリーンサイズ
        r1=new Rectangle(r);
        // Trims the area by percentages of the original size, rounded to the nearest pixel. For
        // example, width 400 with XDispSPos 10 moves x right by (4000+50)/100=40 and shrinks the
        // width by 40. A value of 0 leaves that side untouched.
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        // From here on x and y are relative to pImg.imgRect; the drawing calls add its origin
        // back.
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //サイズを算出
        for(i=h=0;i<rowcnt;i++){
            if(rowlist!=null)
                h+=RowHeights[rowlist[i]];
            else
                h+=RowHeights[RowS+i];
        }
        w=0;
        // The name column counts in w only when ColName is at least 0. A cell at weight offset sx
        // lands at width*sx/w, so width 600 with w 300 puts offset 50 at x+100.
        if(ColName>=0) w+=ColWidths[ColName];
        for(i=ColS;i<=ColE;i++){
            w+=ColWidths[i];
        }
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //イメージ表示
        if(disp.ImgType!=0){
            TImg cimg=null;
            boolean scaleMinF,scaleMaxF;
            double scaleMin=0.0,scaleMax=0.0;
            double prevno=-1.0;
            boolean scalehF,scalewF;
            //最小値・最大値をチェック
            scaleMinF=false; if(!disp.YMinScale.equals("")){ scaleMin=Misc.atof(disp.YMinScale); scaleMinF=true; }
            scaleMaxF=false; if(!disp.YMaxScale.equals("")){ scaleMax=Misc.atof(disp.YMaxScale); scaleMaxF=true; }
            //子ｵﾌﾞｼﾞｪｸﾄ設定
            chobj=null;
            // Child images are used only when ImgType is at least 2 and a child has the name
            // ImgName. Otherwise cells are filled with a colour.
            if(disp.ImgType>=2&&Obj.ChildObjList!=null){
                for(i=0;i<Obj.ChildObjList.length;i++){
                    if(Obj.ChildObjList[i].objName.equals(disp.ImgName)){
                        chobj=Obj.ChildObjList[i];
                        break;
                    }
                }
            }
            //自動スケール
            scalehF=scalewF=false;
            if(disp.ImgSize==0){
                scalehF=scalewF=true;
            }
            //データを表示
            for(i=sy=0;i<rowcnt;i++){
                if(rowlist!=null)
                    ItemY=rowlist[i];
                else
                    ItemY=RowS+i;
                sx=0;
                //矩形領域設定
                if(chobj==null){
                    if(!HorzDispF){
                        ypos=(height*sy)/h+y;
                        yy2=(height*(sy+RowHeights[ItemY]))/h+y;
                    }else{
                        xpos=(width*sy)/h+x;
                        xx2=(width*(sy+RowHeights[ItemY]))/h+x;
                    }
                    if(ColName!=-1) sx+=ColWidths[ColName];
                }else if(!HorzDispF){
                    ypos=sy+y;
                    yy2=ypos+chobj.Height;
                }else{
                    xpos=sy+x;
                    xx2=xpos+chobj.Width;
                }
                //描画処理
                if(chobj==null){
                    //セルモード
                    for(ItemX=ColS;ItemX<=ColE;ItemX++){
                        if(!HorzDispF){
                            // HorzDispF swaps the axes: rows run along x and columns along y.
                            xpos=(width*sx)/w+x;
                            xx2=(width*(sx+ColWidths[ItemX]))/w+x;
                        }else{
                            ypos=(height*sx)/w+y;
                            yy2=(height*(sx+ColWidths[ItemX]))/w+y;
                        }
                        rr=new Rectangle(xpos,ypos,xx2-xpos,yy2-ypos);
                        value1=Misc.atof(GetTableStr(ItemX,ItemY));
                        //範囲外チェック
                        errF=false;
                        if(scaleMinF&&value1<scaleMin) errF=true;
                        if(scaleMaxF&&value1>scaleMax) errF=true;
                        // Converts rr back from image-relative coordinates.
                        rr.x+=pImg.imgRect.x;
                        rr.y+=pImg.imgRect.y;
                        // The OR forces the colour fully opaque. Values outside the scale bounds
                        // get ImgColorE instead of ImgColorS.
                        if(!errF)
                            pImg.fillRect(rr,disp.ImgColorS|0xFF000000);
                        else
                            pImg.fillRect(rr,disp.ImgColorE|0xFF000000);
                        sx+=ColWidths[ItemX];
                    }
                }else{
                    if(cimg==null){
                        // Created once and reused for every cell in child mode. Its rectangle is
                        // centred on the origin.
                        cimg=new TImg(-chobj.Width/2,-chobj.Height/2,chobj.Width,chobj.Height);
                        prevno=-1.0;
                    }
                    for(ItemX=ColS;ItemX<=ColE;ItemX++){
                        //矩形領域設定
                        if(!HorzDispF){
                            xpos=sx+x;
                            xx2=xpos+chobj.Width;
                        }else{
                            ypos=sx+y;
                            yy2=ypos+chobj.Height;
                        }
                        rr=new Rectangle(xpos,ypos,xx2-xpos,yy2-ypos);
                        value1=Misc.atof(GetTableStr(ItemX,ItemY));
                        // Clamps the value to a page index in [0, PageStrList.length-1]. The value
                        // is not rounded.
                        if(value1<0) value1=0;     //負をカット
                        if(value1>chobj.PageStrList.length-1)
                            value1=chobj.PageStrList.length-1;
                        // The image is re-rendered only when the value changes from the previous
                        // cell. For values 2,2,3 it renders twice.
                        if(value1!=prevno){
                            prevno=value1;
                            cimg.fillColor(0);
                            chobj.GetObjImg(chobj,cimg,value1,1.0,1.0,true,null);
                        }
                        //領域取り出し
                        rr.x+=pImg.imgRect.x;
                        rr.y+=pImg.imgRect.y;
                        // Only the part of the tile inside pImg.imgRect is drawn.
                        if(rr.intersects(pImg.imgRect)){
                            cimg.draw(pImg,rr.intersection(pImg.imgRect),255);
                        }
                        if(!HorzDispF)
                            sx+=chobj.Width;
                        else
                            sx+=chobj.Height;
                    }
                }
                if(chobj==null)
                    sy+=RowHeights[ItemY];
                else if(!HorzDispF)
                    sy+=chobj.Height;
                else
                    sy+=chobj.Width;
            }
            if(cimg!=null) { cimg=null; }
        }
        if(true){
            //ラインを描画
            color=0xFF000000|data.HLineColor;
            type=data.HLineType;
            // A width of 0 or less is drawn as 1.
            line=data.HLineWidth; if(line<=0) line=1;
            //グリッド線を表示
            if(!disp.YHideLatticeF){
                if(!HorzDispF){
                    for(i=sy1=0;i<rowcnt;i++){
                        if(rowlist!=null)
                            ItemY=rowlist[i];
                        else
                            ItemY=RowS+i;
                        // The first row draws no line. Lines go between rows at the cumulative
                        // offset, and the outer edges come from the frame.
                        if(i==0){
                            sy1=RowHeights[ItemY];
                        }else{
                            if(chobj==null)
                                ps=(height*sy1)/h;
                            else
                                ps=i*chobj.Height;
                            DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                            sy1+=RowHeights[ItemY];
                        }
                    }
                }else{
                    //データ幅
                    sx=0;
                    // A line separates the name column from the data columns.
                    if(ColName>=0){
                        sx=ColWidths[ColName];
                        ps=(height*sx)/w;
                        DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                    }
                    // Starting at the end of the first data column means lines fall only between
                    // data columns.
                    sx1=sx+ColWidths[ColS];
                    //主線
                    for(i=ColS+1;i<=ColE;i++){
                        if(chobj==null)
                            ps=(height*sx1)/w;
                        else
                            ps=(i-ColS)*chobj.Height;
                        DrawLineFast(pImg,x,ps+y,x+width,ps+y,line,type,color);
                        sx1+=ColWidths[i];
                    }
                }
            }
            //グリッド線を表示
            color=0xFF000000|data.VLineColor;
            type=data.VLineType;
            line=data.VLineWidth; if(line<=0) line=1;
            if(!disp.XHideLatticeF){
                if(!HorzDispF){
                    //項目幅
                    sx=0;
                    if(ColName>=0){
                        sx=ColWidths[ColName];
                        ps=(width*sx)/w;
                        DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                    }
                    sx1=sx+ColWidths[ColS];
                    //主線
                    for(i=ColS+1;i<=ColE;i++){
                        if(chobj==null)
                            ps=(width*sx1)/w;
                        else
                            ps=(i-ColS)*chobj.Width;
                        DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                        sx1+=ColWidths[i];
                    }
                }else{
                    //データ幅
                    for(i=sx1=0;i<rowcnt;i++){
                        if(rowlist!=null)
                            ItemY=rowlist[i];
                        else
                            ItemY=RowS+i;
                        if(i==0){
                            sx1=RowHeights[ItemY];
                        }else{
                            if(chobj==null)
                                ps=(width*sx1)/h;
                            else
                                ps=i*chobj.Width;
                            DrawLineFast(pImg,ps+x,y,ps+x,y+height,line,type,color);
                            sx1+=RowHeights[ItemY];
                        }
                    }
                }
            }
        }
        if(true){
            //ﾌﾚｰﾑ線を描画
            color=0xFF000000|data.FrameLineColor;
            type=data.FrameLineType;
            line=data.FrameLineWidth; if(line<=0) line=1;
            //上線
            sx=x-line/2; sx2=x+width+(line-1)/2;
            DrawLineFast(pImg,sx,y,sx2,y,line,type,color);
            //下線
            DrawLineFast(pImg,sx,y+height,sx2,y+height,line,type,color);
            //左線
            sy=y-line/2; sy2=y+height+(line-1)/2;
            DrawLineFast(pImg,x,sy,x,sy2,line,type,color);
            //右線
            DrawLineFast(pImg,x+width,sy,x+width,sy2,line,type,color);
        }
        if(true){
            //ﾌﾗｸﾞに従って目盛を表示
            fmt=disp.YScaleFmt.trim();
            align=disp.YScaleAlign;
            sy=0;
            // Cell text is drawn only in cell mode, not over child images.
            if(chobj==null){
                for(i=0;i<rowcnt;i++){
                    if(rowlist!=null)
                        ItemY=rowlist[i];
                    else
                        ItemY=RowS+i;
                    sx=0;
                    // ColS-1 stands for the name column. It is skipped when ColName is negative.
                    for(si=ColS-1;si<=ColE;si++){
                        if(si==ColS-1){
                            //初回は項目列
                            if(ColName<=-1) continue;
                            ItemX=ColName;
                        }else{
                            ItemX=si;
                        }
                        // Centres the text vertically in the cell. With height 200, h 10, row
                        // weight 1 and fontsize 12 the cell is 20 pixels, so the offset is 4.
                        if(!HorzDispF)
                            y1=(height*sy)/h+y+((height*RowHeights[ItemY])/h-fontsize)/2;
                        else
                            y1=(height*sx)/w+y+((height*ColWidths[ItemX])/w-fontsize)/2;
                        //フォーマットを適用
                        ss=GetTableStr(ItemX,ItemY);
                        // Only non-empty numeric strings are reformatted, and only when a pattern
                        // is given. DecimalFormat throws IllegalArgumentException on a malformed
                        // pattern.
                        if(Misc.IsNum(ss)&&!fmt.equals("")&&ss.length()!=0){
                            value1=Misc.atof(ss);
                            ss=new DecimalFormat(fmt).format(value1);
                        }
                        if(!HorzDispF){
                            x1=(width*sx)/w+x;
                            w1=(width*ColWidths[ItemX])/w-1;
                        }else{
                            x1=(width*sy)/h+x;
                            w1=(width*RowHeights[ItemY])/h-1;
                        }
                        // Insets the text by half the font size: right for align 0, left for align
                        // 2. Other values are unchanged.
                        if(align==0)
                            x1+=fontsize/2;
                        else if(align==2)
                            x1-=fontsize/2;
                        DrawString(pImg,ss,fontsize,false,align,x1,y1,w1);
                        sx+=ColWidths[ItemX];
                    }
                    sy+=RowHeights[ItemY];
                }
            }
        }
        if(true){
            //軸ｻｲﾄﾞのﾀｲﾄﾙを表示
            String title;
            title=disp.XTitle;
            // A size of 0 defaults to 12. Titles sit outside the frame, above it and to the left,
            // clear of FrameLineWidth plus a small gap.
            fontsize=disp.XTitleSize; if(fontsize==0) fontsize=12;
            if(!title.trim().equals("")){
                DrawString(pImg,title,fontsize,false,1,x,y-fontsize-data.FrameLineWidth-4,width);
            }
            title=disp.YTitle;
            fontsize=disp.YTitleSize; if(fontsize==0) fontsize=12;
            if(!title.trim().equals("")){
                DrawString(pImg,title,fontsize,true,1,x-fontsize-data.FrameLineWidth-5,y,height);
            }
        }
    }
    void DrawFmt1(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        int x,y;
        int pos;
        int ItemX,ItemY,ItemY1,si;
        int ww,hh,width,height;
        double value2;
        int py1,py2;
        Rectangle r1,r2;
        String st;
        double bottomv=0;
        //幅・高さ
        width=r.width; height=r.height;
        r1=new Rectangle(r);
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //目盛り表示
        this.Obj.applet.SetLockWait();
        CalcScale(data,disp,width,height);
        this.Obj.applet.ResetLockWait();
        // DrawScale returns the plot area inside the axes. All data positions below use r2, not
        // r1.
        r2=DrawScale(pImg,data,disp,r1,rowlist,rowcnt);
        if(true){
            ww=r2.width; hh=r2.height;
            x=r2.x-pImg.imgRect.x; y=r2.y-pImg.imgRect.y;
        }
        if(ww<=0||hh<=0) return;
        //ﾃﾞｰﾀ表示
        TIntList pi=new TIntList();
        TIntList pi2=new TIntList();
        for(ItemX=ColS;ItemX<=ColE;ItemX++){
            for(ItemY=0;ItemY<rowcnt;ItemY++){
                if(rowlist!=null)
                    ItemY1=rowlist[ItemY];
                else
                    ItemY1=RowS+ItemY;
                // Rows are spread evenly over the plot, with the ends on both edges. With ww 300
                // and rowcnt 4 they sit at x+0, 100, 200 and 300. A single row is centred.
                if(!HorzDispF){
                    if(rowcnt<=1)
                        pos=(int)(ww/2.0+x+0.5);
                    else
                        pos=(int)((double)ww*ItemY/(rowcnt-1)+x+0.5);
                }else{
                    if(rowcnt<=1)
                        pos=(int)(hh/2.0+y+0.5);
                    else
                        pos=(int)((double)hh*ItemY/(rowcnt-1)+y+0.5);
                }
                // Stacked: value2 is the running sum of columns ColS..ItemX and bottomv is the sum
                // before ItemX. For cells 3,5,2, the second column gets bottomv 3 and value2 8.
                if(disp.StackF){
                    //積み重ね
                    value2=0;
                    for(si=ColS;si<=ItemX;si++){
                        if(si==ItemX) bottomv=value2;
                        value2+=GetTableData(si,ItemY1);
                    }
                }else{
                    //空欄
                    st=DataStr[ItemX*RowCount+ItemY1];
                    // Unstacked empty cells add no point, so that series has fewer entries.
                    // Stacked mode does not skip them.
                    if(st.length()==0) continue;
                    value2=Misc.atof(st);
                    bottomv=MinY;
                }
                // A zero range skips the division and always uses the vertical formula.
                if(Math.abs(MaxY-MinY)<1e-10){
                    py1=(int)(hh-hh*(value2-MinY)+y+0.5);
                    py2=(int)(hh-hh*(bottomv-MinY)+y+0.5);
                }else{
                    if(!HorzDispF){
                        // MinY maps to y+hh (bottom) and MaxY to y. With hh 200, range 0..100 and
                        // value 25, the point is at y+150. Horizontally, values grow rightward
                        // from x.
                        py1=(int)(hh-hh*(value2-MinY)/(MaxY-MinY)+y+0.5);
                        py2=(int)(hh-hh*(bottomv-MinY)/(MaxY-MinY)+y+0.5);
                    }else{
                        py1=(int)(ww*(value2-MinY)/(MaxY-MinY)+x+0.5);
                        py2=(int)(ww*(bottomv-MinY)/(MaxY-MinY)+x+0.5);
                    }
                }
                pi.add(pos);
                pi.add(py1);
                pi2.add(py2);
            }
            //描画
            DrawLineList(pImg,pi,disp,ItemX-ColS,0);
            DrawPointList(pImg,pi,disp,ItemX-ColS,0);
            pi.Count=0; pi2.Count=0;
        }
        pi=null; pi2=null;
    }
    //描画処理
    void DrawFmt2(TImg pImg,Rectangle r,TChartData data,
                  TChartDisp disp,int rowlist[],int rowcnt){
        int x,y;
        int pos;
        int ItemX,ItemX1,ItemY,ItemY1,si;
        int ww,hh,width,height;
        double value2;
        int py1,py2;
        Rectangle r1,r2;
        String st;
        double bottomv=0;
        //幅・高さ
        width=r.width; height=r.height;
        r1=new Rectangle(r);
        if(disp.XDispSPos>0){
            r1.x+=(width*disp.XDispSPos+50)/100;
            r1.width-=(width*disp.XDispSPos+50)/100;
        }
        if(disp.XDispEPos>0)
            r1.width-=(width*(100-disp.XDispEPos)+50)/100;
        if(disp.YDispSPos>0){
            r1.y+=(height*disp.YDispSPos+50)/100;
            r1.height-=(height*disp.YDispSPos+50)/100;
        }
        if(disp.YDispEPos>0)
            r1.height-=(height*(100-disp.YDispEPos)+50)/100;
        width=r1.width; height=r1.height;
        x=r1.x-pImg.imgRect.x; y=r1.y-pImg.imgRect.y;
        if(width<=0||height<=0) return;
        //サイズチェック
        if(rowcnt==0||ColCount==0) return;
        //背景描画
        DrawBackWall(pImg,disp,r1);
        //目盛り表示
        this.Obj.applet.SetLockWait();
        CalcScale(data,disp,width,height);
        this.Obj.applet.ResetLockWait();
        r2=DrawScale(pImg,data,disp,r1,rowlist,rowcnt);
        if(true){
            ww=r2.width; hh=r2.height;
            x=r2.x-pImg.imgRect.x; y=r2.y-pImg.imgRect.y;
        }
        if(ww<=0||hh<=0) return;
        //ﾃﾞｰﾀ表示
        TIntList pi=new TIntList();
        TIntList iy2=new TIntList();
        for(ItemX1=ColS;ItemX1<=ColE;ItemX1++){
            //積み重ね時は後ろの列から描画
            if(!disp.StackF)
                ItemX=ItemX1;
            else
                ItemX=ColE-(ItemX1-ColS);
            for(ItemY=0;ItemY<rowcnt;ItemY++){
                if(rowlist!=null)
                    ItemY1=rowlist[ItemY];
                else
                    ItemY1=RowS+ItemY;
                if(!HorzDispF){
                    if(rowcnt<=1)
                        pos=(int)(ww/2.0+x+0.5);
                    else
                        pos=(int)((double)ww*ItemY/(rowcnt-1)+x+0.5);
                }else{
                    if(rowcnt<=1)
                        pos=(int)(hh/2.0+y+0.5);
                    else
                        pos=(int)((double)hh*ItemY/(rowcnt-1)+y+0.5);
                }
                if(disp.StackF){
                    //積み重ね
                    value2=0;
                    for(si=ColS;si<=ItemX;si++){
                        if(si==ItemX) bottomv=value2;
                        value2+=GetTableData(si,ItemY1);
                    }
                }else{
                    //空欄
                    st=DataStr[ItemX*RowCount+ItemY1];
                    if(st.length()==0) continue;
                    value2=Misc.atof(st);
                    bottomv=MinY;
                }
                if(Math.abs(MaxY-MinY)<1e-10){
                    py1=(int)(hh-hh*(value2-MinY)+y+0.5);
                    py2=(int)(hh-hh*(bottomv-MinY)+y+0.5);
                }else{
                    if(!HorzDispF){
                        py1=(int)(hh-hh*(value2-MinY)/(MaxY-MinY)+y+0.5);
                        py2=(int)(hh-hh*(bottomv-MinY)/(MaxY-MinY)+y+0.5);
                    }else{
                        py1=(int)(ww*(value2-MinY)/(MaxY-MinY)+x+0.5);
                        py2=(int)(ww*(bottomv-MinY)/(MaxY-MinY)+x+0.5);
                    }
                }
                pi.add(pos);
                pi.add(py1);
                iy2.add(py2);
            }
            //描画
            if(!HorzDispF){
                DrawPointList2(pImg,pi,iy2,disp,ItemX-ColS,y+hh);
                DrawLineList(pImg,pi,disp,ItemX-ColS,y+hh);
            }else{
                DrawPointList2(pImg,pi,iy2,disp,ItemX-ColS,x);
                DrawLineList(pImg,pi,disp,ItemX-ColS,x);
            }
            pi.Count=0; iy2.Count=0;
        }
        pi=null; iy2=null;
    }
}

package lanlezo;

import java.awt.Point;
import java.awt.Rectangle;

// Table object data: mouse editing of the values shown in the charts and the named parameter
// settings that are applied to the chart displays.
class TTableObjData {

	TObj Obj;
	boolean MouseEditDownF;
	TChartDisp MouseEditChartDisp;
	Rectangle MouseEditRect;
	int[] MouseEditRowIdxTbl=null;
	int MouseEditRowIdxCount=0;
	int DragStartRow=-1,DragStartCol=-1;
	Point DragStartPt;
	double DragStartData;
	double DragStartMinX,DragStartMaxX;
	double DragStartMinY,DragStartMaxY;
	int DragUseDataMode=0;

	/**
	 * Stored column by column: the cell (col,row) is at col*RowCount+row.
	 */
	String[] DataStr;
	int ColCount,RowCount;
	TValData ValData=null;

	TChartData ChartData;
	TChartDisp[] ChartDispList;
	int RowS;
		// ※ChartDispList[].RowE -1の場合は以後のRowCount
	int SelectCol;
	String CSVFileName;

	boolean MouseDrag(double mx,double my){
		if(!MouseEditDownF)return false;
		// The drag is still reported as handled when no cell was picked.
		if(DragStartRow==-1 || DragStartCol==-1)return true;
		// Every return after this point must call ResetLockWait, and it is always called before
		// ValData.Exec.
		Obj.applet.SetLockWait();
		int ColE=MouseEditChartDisp.ColE;
		if(ColE==0)ColE=ColCount;
		int RowE=MouseEditChartDisp.RowE-1;
		if(RowE<0 || RowE>=RowCount)RowE=RowCount-1;
		if(RowE<RowS)RowE=RowS;
		mx-=MouseEditRect.x;
		my-=MouseEditRect.y;
		int sx=MouseEditRect.width;
		int sy=MouseEditRect.height;
		if(MouseEditChartDisp.DispType!=0){
			if(mx<0)mx=0;
			if(mx>sx)mx=sx;
			if(my<0)my=0;
			if(my>sy)my=sy;
		}
		if(MouseEditChartDisp.DispType==0){
			String StrValue=(String)DataStr[DragStartCol*RowCount+DragStartRow];
			StrValue=StrValue.trim();
			if(StrValue.length()==0){
				Obj.applet.ResetLockWait();
				return true;
			}
			char ch=StrValue.charAt(0);
			// Only cells that start like a number are edited by a table drag.
			if((ch!='.') && (ch!='-') && (ch!='+') && (ch<'0' || ch>'9')){
				Obj.applet.ResetLockWait();
				return true;
			}
			boolean Min_F=false,Max_F=false;
			double Min=0,Max=0,Inc=-1;
			if(MouseEditChartDisp.YMinScale.length()!=0){
				Min=Misc.atof(MouseEditChartDisp.YMinScale); Min_F=true;
			}
			if(MouseEditChartDisp.YMaxScale.length()!=0){
				Max=Misc.atof(MouseEditChartDisp.YMaxScale);
				Max_F=true;
			}
			if(MouseEditChartDisp.YIncScale.length()!=0){
				Inc=-Misc.atof(MouseEditChartDisp.YIncScale);
				if(Inc==0)Inc=-1;
			}
			// Screen y grows downward, so Inc is negated and dragging up raises the value; e.g.
			// ystep "0.5" and 10 px up adds 5, while an empty or zero step gives 1 per pixel.
			double v=DragStartData+(Obj.applet.SimMainF.MouseY-DragStartPt.y)*Inc;
			// On clamping, the drag anchor moves to the cursor, so reversing direction responds at
			// once instead of first crossing the dead zone.
			if(Min_F)if(v<Min){ v=Min; DragStartPt.x=Obj.applet.SimMainF.MouseX; DragStartPt.y=Obj.applet.SimMainF.MouseY; DragStartData=v; }
			if(Max_F)if(v>Max){ v=Max; DragStartPt.x=Obj.applet.SimMainF.MouseX; DragStartPt.y=Obj.applet.SimMainF.MouseY; DragStartData=v; }
			String StrV=Misc.FloatToStr(v);
			if(!DataStr[DragStartCol*RowCount+DragStartRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+DragStartRow]=StrV;
			}else{
				Obj.applet.ResetLockWait();
				return true;
			}
			Obj.applet.ResetLockWait();
			ValData.Exec();
			return true;
		}
		if(MouseEditChartDisp.DispType<=3){
		// 棒グラフ
			boolean EditF=false;
			double v;
			double dx=mx;
			double dy=my;
			int rc=MouseEditRowIdxCount;
			int idx;
			if(!MouseEditChartDisp.HorzDispF){
				if(MouseEditChartDisp.XInnerScaleF){
					// With inner scale each of rc bars sits in the middle of its own slot, e.g.
					// sx=100, rc=4, dx=60 gives floor(2.4)=2; otherwise bar 0 and bar rc-1 sit on
					// the edges, e.g. floor(60*3/100+0.5)=2.
					idx=(int)Math.floor((dx-0.5*sx/rc)*rc/sx+0.5);
				}else{
					idx=(int)Math.floor(dx*(rc-1)/sx+0.5);
				}
			}else{
				if(MouseEditChartDisp.YInnerScaleF){
					idx=(int)Math.floor((dy-0.5*sy/rc)*rc/sy+0.5);
				}else{
					idx=(int)Math.floor(dy*(rc-1)/sy+0.5);
				}
			}
			if(idx<0)idx=0;
			if(idx>=MouseEditRowIdxCount)idx=MouseEditRowIdxCount-1;
			int idx1=MouseEditRowIdxTbl[idx];
			if(!MouseEditChartDisp.HorzDispF){
				if(MouseEditChartDisp.YInnerScaleF){
					// Inner scale leaves a 10% margin on each side, so the plot spans the middle
					// 80%; e.g. height 100: my=10 gives DragStartMaxY and my=90 gives
					// DragStartMinY.
					v=(DragStartMinY-DragStartMaxY)
						*(my-MouseEditRect.height/10.0)
						/(MouseEditRect.height*0.8)+DragStartMaxY;
				}else{
					v=(DragStartMinY-DragStartMaxY)*my
						/MouseEditRect.height+DragStartMaxY;
				}
			}else{
				if(MouseEditChartDisp.XInnerScaleF){
					v=(DragStartMaxY-DragStartMinY)
						*(mx-MouseEditRect.width/10.0)
						/(MouseEditRect.width*0.8)+DragStartMinY;
				}else{
					v=(DragStartMaxY-DragStartMinY)*mx
						/MouseEditRect.width+DragStartMinY;
				}
			}
			// For stacked bars, the columns below this one are subtracted so that the top of the
			// stack follows the cursor.
			if(MouseEditChartDisp.StackF){
				for(int i=MouseEditChartDisp.ColS;i<DragStartCol;i++){
					v-=Misc.atof(DataStr[i*RowCount+DragStartRow]);
				}
			}
			String StrV=Misc.FloatToStr(v);
			// Every row between the previous and the current drag row gets the same value, so a
			// fast drag does not skip bars.
			if(DragStartRow<idx1){
				for(int i=DragStartRow+1;i<=idx1;i++){
					if(DataStr[DragStartCol*RowCount+i]!=StrV){
						DataStr[DragStartCol*RowCount+i]=StrV; EditF=true;
					}
				}
			}else if(DragStartRow>idx1){
				for(int i=DragStartRow-1;i>=idx1;i--){
					if(DataStr[DragStartCol*RowCount+i]!=StrV){
						DataStr[DragStartCol*RowCount+i]=StrV; EditF=true;
					}
				}
			}else{
				if(DataStr[DragStartCol*RowCount+DragStartRow]!=StrV){
					DataStr[DragStartCol*RowCount+DragStartRow]=StrV; EditF=true;
				}
			}
			// The next move fills from the row reached here.
			DragStartRow=idx1;
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
			return true;
		}
		if(MouseEditChartDisp.DispType==4){
		// 円グラフ
			double V=0,Min=0,Max=0;
			double dx,dy;
			int PrevRow,NextRow;
			double v1,t;
			double v3;
			dx=mx-sx/2;
			dy=my-sy/2;
			if(Math.abs(dx)<1 && Math.abs(dy)<1){
				Obj.applet.ResetLockWait();
				return true;
			}
			// atan2(dx,-dy) measures the angle clockwise from 12 o'clock, and adding 4π before
			// fmod keeps it in 0..2π; V is then that angle as a share of the slice total, e.g. a
			// quarter turn over a total of 40 gives 10.
			double rad=Misc.fmod(Math.PI*4+Math.atan2(dx,-dy),Math.PI*2);
			double sum=0; v1=0; v3=0;
			for(int i=0;i<MouseEditRowIdxCount;i++){
				if(MouseEditRowIdxTbl[i]==DragStartRow)v3=sum;
				sum+=Misc.atof(DataStr[DragStartCol*RowCount+MouseEditRowIdxTbl[i]]);
				if(MouseEditRowIdxTbl[i]==DragStartRow)v1=sum;
			}
			// v3 is the running total before the dragged row and v1 the total through it, so
			// subtracting one of them turns V into how far the dragged boundary moved, in data
			// units.
			V=rad*sum/(Math.PI*2);
			PrevRow=DragStartRow;
			// Rows whose SelectCol value is zero or less are skipped when looking for a neighbour.
			for(NextRow=DragStartRow+1;NextRow<RowCount;NextRow++){
				if(SelectCol>=0 && GetTableData(SelectCol,NextRow)<=0)continue;
				break;
			}
			// A nonzero DragUseDataMode drags the boundary before the row (previous row and this
			// one); zero drags the boundary after it (this row and the next).
			if(DragUseDataMode!=0){
				NextRow=DragStartRow;
				for(PrevRow=DragStartRow-1;PrevRow>=0;PrevRow--){
					if(SelectCol>=0 && GetTableData(SelectCol,PrevRow)<=0)continue;
					break;
				}
				V-=v3;
			}else{
				V-=v1;
			}
			// A boundary at the first or last row has no neighbour to trade with, so nothing is
			// edited.
			if(PrevRow==-1 || NextRow>=RowCount){
				Obj.applet.ResetLockWait();
				return true;
			}
			Min=Misc.atof(DataStr[DragStartCol*RowCount+PrevRow]);
			Max=Misc.atof(DataStr[DragStartCol*RowCount+NextRow]);
			// The pair's total is always kept; if either side would go negative, the whole total
			// goes to the larger of the two.
			if(Min+V<0 || Max-V<0){
				if(Min>=Max){
					t=Min+Max;
					Min=t; Max=0;
				}else{
					t=Min+Max;
					Min=0; Max=t;
				}
			}else{
				Min+=V; Max-=V;
			}
			boolean EditF=false; 
			String StrV=Misc.FloatToStr(Min);
			if(!DataStr[DragStartCol*RowCount+PrevRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+PrevRow]=StrV; EditF=true;
			}
			StrV=Misc.FloatToStr(Max);
			if(!DataStr[DragStartCol*RowCount+NextRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+NextRow]=StrV; EditF=true;
			}
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
			return true;
		}
		// The x value is stored in DragStartCol and the y value in the column after it.
		if(MouseEditChartDisp.DispType==5){
			double V;
			if(MouseEditChartDisp.XInnerScaleF){
				V=(DragStartMaxX-DragStartMinX)*(mx-MouseEditRect.width/10.0)
						/(MouseEditRect.width*0.8)+DragStartMinX;
			}else{
				V=(DragStartMaxX-DragStartMinX)*mx
						/MouseEditRect.width+DragStartMinX;
			}
			boolean EditF=false;
			String StrV=Misc.FloatToStr(V);
			if(!DataStr[DragStartCol*RowCount+DragStartRow].equals(StrV)){
				DataStr[DragStartCol*RowCount+DragStartRow]=StrV; EditF=true;
			}
			if(MouseEditChartDisp.YInnerScaleF){
				V=(DragStartMinY-DragStartMaxY)
					*(my-MouseEditRect.height/10.0)
					/(MouseEditRect.height*0.8)+DragStartMaxY;
			}else{
				V=(DragStartMinY-DragStartMaxY)*my
					/MouseEditRect.height+DragStartMaxY;
			}
			StrV=Misc.FloatToStr(V);
			if(!StrV.equals(DataStr[(DragStartCol+1)*RowCount+DragStartRow])){
				DataStr[(DragStartCol+1)*RowCount+DragStartRow]=StrV; EditF=true;
			}
			if(EditF){
				Obj.applet.ResetLockWait();
				ValData.Exec();
			}else{
				Obj.applet.ResetLockWait();
			}
		}
		return true;
	}

	boolean SetParam(String Name,int Idx,String Param){
			int intV=Misc.atoi(Param); 
			Misc.atof(Param);
			if(Name.equals("colcount")){
				ChangeColRowCount(intV,RowCount);
			}else if(Name.equals("rowcount")){
				ChangeColRowCount(ColCount,intV);
			}else if(Name.equals("fontsize")){
				ChartData.FontSize=intV;
			}else if(Name.equals("loadfilename")){
				if(CSVFileName!=Param){
					CSVFileName=Param;
					// The object is removed from the auto-load list and added again after the file
					// name changes.
					if(Obj.applet.SimMainF.autoLoadDM!=null){
						Obj.applet.SimMainF.autoLoadDM.DeleteObj(Obj);
						Obj.applet.SimMainF.autoLoadDM.Add(Obj);
					}
				}
			}else if(Name.equals("startcol")){
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				// A negative Idx applies the setting to every display; an Idx past the list
				// changes nothing but still returns true.
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColS=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColS=intV;
				}
			}else if(Name.equals("endcol")){
				// The end is given inclusive and stored exclusive, so MouseDrag takes RowE-1 as
				// the last row and treats ColE 0 as all columns.
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColE=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColE=intV;
				}
			}else if(Name.equals("namecol")){
				// Stored one higher than given, so a parameter of -1 stores 0.
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].ColName=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].ColName=intV;
				}
			}else if(Name.equals("startrow")){
				if(intV<0)intV=0;
				if(intV>RowCount)intV=RowCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].RowS=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].RowS=intV;
				}
			}else if(Name.equals("endrow")){
				intV++;
				if(intV<0)intV=0;
				if(intV>RowCount)intV=RowCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].RowE=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].RowE=intV;
				}
			}else if(Name.equals("selectcol")){
				intV++;
				if(intV<0)intV=0;
				if(intV>ColCount)intV=ColCount;
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].SelectCol=intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].SelectCol=intV;
				}
			}else if(Name.equals("xlabel")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XTitle=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XTitle=Param;
				}
			}else if(Name.equals("ylabel")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YTitle=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YTitle=Param;
				}
			}else if(Name.equals("xlabelsize")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XTitleSize=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XTitleSize=(byte)intV;
				}
			}else if(Name.equals("ylabelsize")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YTitleSize=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YTitleSize=(byte)intV;
				}
			}else if(Name.equals("xmin")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XMinScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XMinScale=Param;
				}
			}else if(Name.equals("xmax")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XMaxScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XMaxScale=Param;
				}
			}else if(Name.equals("xstep")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XIncScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XIncScale=Param;
				}
			}else if(Name.equals("xformat")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XScaleFmt=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XScaleFmt=Param;
				}
			}else if(Name.equals("xstartpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XDispSPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XDispSPos=(byte)intV;
				}
			}else if(Name.equals("xendpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].XDispEPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].XDispEPos=(byte)intV;
				}
			}else if(Name.equals("ymin")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YMinScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YMinScale=Param;
				}
			}else if(Name.equals("ymax")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YMaxScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YMaxScale=Param;
				}
			}else if(Name.equals("ystep")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YIncScale=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YIncScale=Param;
				}
			}else if(Name.equals("yformat")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YScaleFmt=Param;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YScaleFmt=Param;
				}
			}else if(Name.equals("ystartpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YDispSPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YDispSPos=(byte)intV;
				}
			}else if(Name.equals("yendpos")){
				if(Idx<0){
					for(int j=0;j<ChartDispList.length;j++)
						ChartDispList[j].YDispEPos=(byte)intV;
				}else if(Idx<ChartDispList.length){
					ChartDispList[Idx].YDispEPos=(byte)intV;
				}
			}else return false;
			Obj.objData.UpDateImgReqF=true;
			return true;
		}

}

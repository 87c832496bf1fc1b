/*
 * Holds the point outline of a drawing object and renders it. The constructor loads points, bounds
 * and pen size from the object's virtual file, and MakeImg turns them into a screen outline that
 * is then filled and stroked. MakeImg finds the pen and paint objects among the current page's
 * children, falling back to a group parent, and maps the points through conf. It works out arc
 * centres, tangent angles and lengths in per-point TDrawPointData records, then calls DrawPaint
 * for the fill and DrawLineAndArc for the stroke. The stroke visits only pixels outside the
 * previous step's rectangle, using the last-rectangle fields; the fill builds a per-pixel mask
 * from scanline crossings and passes it to the paint object's data.
 */
package lanlezo;

import java.awt.Point;
import java.awt.Rectangle;

public class TDrawObjData
{	TObj Obj;
	/**
	 * Stored outline points in object coordinates; MakeImg may permanently change an arc point's
	 * type to 1.
	 */
	TList PointDataList;
	/**
	 * Bounds read from the file; stored there as left, top, right, bottom and converted here to
	 * width and height.
	 */
	Rectangle DrawRect;
	/**
	 * Outline point count for the current MakeImg call; raised to 2 when the outline has a single
	 * point.
	 */
	int PointCount;
	TObj PenObj;
	TObj PaintObj;
	/**
	 * 0 when the first and last points are close enough to be treated as a closed figure, 1 for an
	 * open one; passed to LineImage.SetParm.
	 */
	int NotLoopMode;
	/**
	 * Pen size in object units times the pen's magnification, without screen zoom; GetPenObj
	 * overwrites the file value.
	 */
	double PenWSize,PenHSize;
	/**
	 * Pen size scaled by the mean of the X and Y zoom, in screen pixels; used for stroke margins
	 * and by LineImage.
	 */
	double PenWSizeV,PenHSizeV;
	double MaxConf;
	/**
	 * Stroke renderer, set only while DrawLineAndArc runs; ScanArc and ScanLine draw through it.
	 */
	TLineImage LineImage;
	int FillColor;
	int FillType;
	/**
	 * PaintCx/PaintCy: object draw-rectangle centre relative to the image; PaintSy/PaintEy: first
	 * and last filled mask rows; PaintGw/PaintGh: draw-rectangle size. DrawPaint sets these before
	 * handing this object to the paint data.
	 */
	int PaintCx,PaintCy;
	int PaintSy,PaintEy;
	int PaintGw,PaintGh;
	double PaintZoom;

	TDrawObjData(TObj obj)
	{
		Obj=obj;
		PenObj = null;
		PaintObj = null;

		// The record holds a point count, then per point a type byte and two doubles, then two
		// skipped booleans, four bound ints and two pen-size doubles; the read order must match
		// that layout exactly.
		int VFileIdx=Obj.pFile.GetVFileIdx(Obj.getVFileName()+";0;");
		PointDataList=new TList();
		if (VFileIdx>=0) {
			Obj.pFile.SetVFileCurPos(VFileIdx,0);
			int c=Obj.pFile.ReadIntVFile(VFileIdx);
			for (int i=0;i<c;i++) {
				TPointData pd=new TPointData();
				PointDataList.add(pd);
				pd.type=Obj.pFile.ReadByteVFile(VFileIdx);  //点タイプ
				pd.x=Obj.pFile.ReadDoubleVFile(VFileIdx);
				pd.y=Obj.pFile.ReadDoubleVFile(VFileIdx);
			}
			Obj.pFile.ReadBooleanVFile(VFileIdx);
			Obj.pFile.ReadBooleanVFile(VFileIdx);
			DrawRect=new Rectangle();
			DrawRect.x=Obj.pFile.ReadIntVFile(VFileIdx);
			DrawRect.y=Obj.pFile.ReadIntVFile(VFileIdx);
			DrawRect.width=Obj.pFile.ReadIntVFile(VFileIdx)-DrawRect.x;
			DrawRect.height=Obj.pFile.ReadIntVFile(VFileIdx)-DrawRect.y;

			PenWSize=Obj.pFile.ReadDoubleVFile(VFileIdx);     //ペンの幅
			PenHSize=Obj.pFile.ReadDoubleVFile(VFileIdx);     //ペンの高さ
		};
		// Applied even when no virtual file was found, so the sizes start at 0.001 instead of 0.
		if (PenWSize<0.001) PenWSize=0.001;
		if (PenHSize<0.001) PenHSize=0.001;
	}

	/**
	 * Takes the first pen-type child on the current page. If none is found, or it is not local,
	 * and the parent is a draw object, the parent's pen (found recursively) replaces it whenever
	 * the parent has one. Also refreshes PenWSize/PenHSize, setting them to 0 when no pen exists.
	 */
	TObj GetPenObj()
	{
		PenObj=null;
		TChildDataList ChildDataList;
		ChildDataList=Obj.PageChildDataList[Obj.NowPageNo];
		if (ChildDataList!=null){
			for(int i=0;i < ChildDataList.Count;i++) {
				TObj Temp=ChildDataList.Items[i].Obj;
				if (Temp.ObjType==Def.otPenObj){  //ペン
					PenObj=Temp;
					break;
				};
			};
		};
		if ((PenObj==null || PenObj.LocalF==false) && Obj.parent!=null && Obj.parent.ObjType==Def.otDrawObj) {  //親がグループ
			TObj Temp=((TDrawObjData)(Obj.parent.objData.ObjData)).GetPenObj();
			if (Temp!=null) PenObj=Temp;
		};
		if (PenObj!=null){
			PenWSize=PenObj.Width*PenObj.FMagX;
			PenHSize=PenObj.Height*PenObj.FMagY;
		}
		else{
			PenWSize=0.0;
			PenHSize=0.0;
		};
		return PenObj;
	}

	/**
	 * Same search as GetPenObj for a paint-type child, except the parent is asked only when a
	 * child paint exists and is not local; with no child paint the result is null.
	 */
	TObj GetPaintObj()
	{
		PaintObj=null;
		TChildDataList ChildDataList;
		ChildDataList=Obj.PageChildDataList[Obj.NowPageNo];
		if (ChildDataList!=null){
			for(int i=0;i < ChildDataList.Count;i++) {
				TObj Temp=ChildDataList.Items[i].Obj;
				if (Temp.ObjType==Def.otPaintObj){  //塗り
					PaintObj=Temp;
					break;
				};
			};
		};
		if (PaintObj!=null && PaintObj.LocalF==false && Obj.parent!=null && Obj.parent.ObjType==Def.otDrawObj) {  //親がグループ
			TObj Temp=((TDrawObjData)(Obj.parent.objData.ObjData)).GetPaintObj();
			if (Temp!=null) PaintObj=Temp;
		};
		return PaintObj;
	}

	/**
	 * The DrawRect parameter shadows the field; the outline is rendered into a temporary image of
	 * that rectangle and then blended onto DrawImg with the given alpha.
	 */
	void Draw(TImg DrawImg,Rectangle DrawRect,double []Conf,int alpha,double ScrZoomX,double ScrZoomY,TRunTimeWinF RunTimeWinF)
	{
		TImg Img;
		Img=new TImg(DrawRect);

		this.MakeImg(Img,Conf,ScrZoomX,ScrZoomY,RunTimeWinF);
		Img.Draw(DrawImg,Img.imgRect,alpha,0,0);
		Img=null;
	}

	/**
	 * conf[6..11] is the 2x3 affine map from object to screen coordinates; DrawPaint uses
	 * conf[0..5] to map screen points back. An empty point list draws nothing.
	 */
	void MakeImg(TImg DrawImg,double []conf,double ZoomX,double ZoomY,TRunTimeWinF RunTimeWinF)
	{
		PointCount=PointDataList.Count;
		if (PointCount==0) return;

		PenObj=GetPenObj();
		PaintObj=GetPaintObj();

		double ZoomXY2=(ZoomX+ZoomY)/2.0;

		if (PenObj!=null){
			PenHSizeV=PenObj.Height*PenObj.FMagY*ZoomXY2;
			PenWSizeV=PenObj.Width*PenObj.FMagX*ZoomXY2;
		}
		else{
			PenHSizeV=0.0;
			PenWSizeV=0.0;
		};

		// Two spare slots let arc handling read index i+1, and DrawPaint's loop runs up to index
		// PointCount.
		TDrawPointData []PointData=new TDrawPointData[PointCount+2];
		for (int i=0;i<PointData.length;i++)
			PointData[i]=new TDrawPointData();

		double sx,sy,tx,ty;
		double sx2,sy2,tx2,ty2;
		double ArcAngle,ArcAngle1,ArcAngle2;
		double Len;
		double Len2;
		Len=0.0;
		Len2=0.0;
		double []Point=new double[2];
		for (int i=0;i<PointCount;i++) {
			TPointData d=((TPointData)(PointDataList.Items[i]));
			sx=d.x;
			sy=d.y;
			tx=conf[0+6]*sx+conf[1+6]*sy+conf[2+6];  //行列の計算
			ty=conf[3+6]*sx+conf[4+6]*sy+conf[5+6];

			// 端点や連続した円弧点は直線点として扱う
			if (d.type==Def.pdtArc) {
				// Arc points are valid only between two non-arc neighbours; demoting here also
				// changes the stored TPointData type, so it persists across calls.
				if (i==0 || i==PointCount-1 || PointData[i-1].type==Def.pdtArc) {
					d.type=1;
					PointData[i].type=1;
				};
			};
			PointData[i].type=d.type;
			PointData[i].x=sx;
			PointData[i].y=sy;
			PointData[i].px=tx;
			PointData[i].py=ty;
		};
		double Dx,Dy,D2,Angle1,Angle2,AngleS;
		// Five degrees in radians, about 0.0873; an arc point whose screen direction turns by at
		// most this much becomes a straight point. The raw atan2 difference is compared without
		// wrapping.
		D2=Math.PI/(180.0/5.0);
		// 前後の向きの差が5度以内の円弧点は直線点にする
		for (int i=1;i<PointCount-1;i++) {
			if (PointData[i].type==Def.pdtArc){
				Angle1=0.0;
				Angle2=0.0;
				Dx=(PointData[i].px-PointData[i-1].px);
				Dy=(PointData[i].py-PointData[i-1].py);
				if (Dx!=0.0 || Dy!=0.0) Angle1=Math.atan2(Dy,Dx);

				Dx=(PointData[i+1].px-PointData[i].px);
				Dy=(PointData[i+1].py-PointData[i].py);
				if (Dx!=0.0 || Dy!=0.0) Angle2=Math.atan2(Dy,Dx);
				if (Math.abs(Angle2-Angle1)<=D2) {
					PointData[i].type=1;
				}
			}
		}

		if (PointCount==1) {
			// A lone point is paired with itself, giving one zero-length segment so the loops and
			// the closed-figure test have two entries.
			PointData[1]=PointData[0];
			PointCount++;
		};


		for (int i=0;i<PointCount;i++) {
			if (i==0) {
				PointData[0].Len=Len;
				Len=0.0;
				PointData[0].pos=0.0;
			}
			else {
				// For arc point i, i-1 is the start and i+1 the end. The arc point's signed
				// distance from the start-end line, in rotated screen coordinates, gives ArcYDirF:
				// +1 on the positive side, otherwise -1.
				if (PointData[i].type==Def.pdtArc && i>0 && i<PointDataList.Count-1) {
					sx=PointData[i-1].px;
					sy=PointData[i-1].py;

					tx=PointData[i].px;
					ty=PointData[i].py;

					// 前後の点を結ぶ線に対して円弧点がどちら側にあるか
					tx2=PointData[i+1].px;
					ty2=PointData[i+1].py;
					Angle2=Math.atan2(ty2-sy,tx2-sx);
					sx2=Math.cos(Angle2);
					sy2=Math.sin(Angle2);
					tx2=-sy2*(tx-sx)+sx2*(ty-sy);
					if (tx2>0.0) {
						PointData[i].ArcYDirF=1;
					}else{
						PointData[i].ArcYDirF=-1;
					};
					
					sx=PointData[i].x;
					sy=PointData[i].y;
					
					// Centre of the circle through the three stored points, in object coordinates.
					Misc.GetCxCyOf3PointArc(PointDataList,i,Point);
					sx2=Point[0];
					sy2=Point[1];
					
					ArcAngle=Math.atan2(sy-sy2,sx-sx2);
					Angle1=Math.atan2(PointData[i-1].y-sy2,PointData[i-1].x-sx2);
					Angle2=Math.atan2(PointData[i+1].y-sy2,PointData[i+1].x-sx2);

					// Angles are brought into [0, 2π) and the end is pushed past the start. If the
					// middle point's angle then lies past the end, the arc runs the other way, so
					// the end drops by 2π and the sweep turns negative. Example: start 0, end π/2,
					// middle π gives end -3π/2, a sweep through π.
					if (ArcAngle<0)  ArcAngle+=2*Math.PI;
					if (Angle1<0) Angle1+=2*Math.PI;
					if (Angle2<0) Angle2+=2*Math.PI;
					if (Angle2<Angle1) Angle2+=2*Math.PI;
					if (ArcAngle<Angle1) ArcAngle+=2*Math.PI;
					if (ArcAngle>Angle2) {
						Angle2-=2*Math.PI;
					};
					sx=Math.sqrt((sy-sy2)*(sy-sy2)+(sx-sx2)*(sx-sx2));

					ArcAngle1=Angle1;
					ArcAngle2=Angle2;

					// For the arc point, LastAngle/NextAngle hold its start and end angles around
					// the centre in object space, and r holds the radius.
					PointData[i].LastAngle=Angle1;
					PointData[i].NextAngle=Angle2;
					PointData[i].r=sx;

					tx=conf[0+6]*sx2+conf[1+6]*sy2+conf[2+6];  //行列の計算
					ty=conf[3+6]*sx2+conf[4+6]*sy2+conf[5+6];
					Angle1=Math.atan2(PointData[i-1].py-ty,PointData[i-1].px-tx);
					Angle2=Math.atan2(PointData[i+1].py-ty,PointData[i+1].px-tx);
					// Here r is reused on the neighbours to hold their screen angle from the
					// transformed centre; the tangent there is that angle minus or plus π/2
					// depending on the bulge side.
					PointData[i-1].r=Angle1;
					PointData[i+1].r=Angle2;

					boolean bR;
					if (PointData[i].ArcYDirF>0){
						bR=false;
					}
					else{
						bR=true;
					};
					if (bR==false){
						AngleS=Angle1-Math.PI/2;
						Angle2=Angle2-Math.PI/2;
					}
					else {
						AngleS=Angle1+Math.PI/2;
						Angle2=Angle2+Math.PI/2;
					};
					PointData[i].ArcDirF=bR;
					PointData[i-1].NextAngle=AngleS;
					PointData[i+1].LastAngle=Angle2;

					// From here px/py of an arc point hold the centre in object coordinates, not a
					// screen point; DrawLineAndArc and DrawPaint rely on this.
					PointData[i].px=sx2;
					PointData[i].py=sy2;

					// 円弧を16分割して画面上の長さを求める
					Len=0.0;
					Angle1=ArcAngle1;

					// The 16 chords are mapped with only the linear part of conf, since
					// translation cancels in differences; sx still holds the radius at this point.
					sx=sx*Math.cos(Angle1);
					sy=PointData[i].r*Math.sin(Angle1);
					sx2=conf[0+6]*sx+conf[1+6]*sy;
					sy2=conf[3+6]*sx+conf[4+6]*sy;

					AngleS=(ArcAngle2-ArcAngle1)/16;

					for (int j=0;j<16;j++) {
						Angle1+=AngleS;
						sx=PointData[i].r*Math.cos(Angle1);
						sy=PointData[i].r*Math.sin(Angle1);
						tx=conf[0+6]*sx+conf[1+6]*sy;  //行列の計算
						ty=conf[3+6]*sx+conf[4+6]*sy;
						Dx=tx-sx2;
						Dy=ty-sy2;
						Len+=Math.sqrt(Dx*Dx+Dy*Dy);
						sx2=tx;
						sy2=ty;
					};
					sx2=Len;
					PointData[i].Len=sx2;
					PointData[i].pos=Len2;
					// The running position grows by 1% more than the arc's measured length.
					Len2+=sx2*1.01;
					// The arc's end point keeps the tangent LastAngle set above and gets no Len or
					// pos of its own.
					i++;  //円弧の終点は処理済み
				}
				else {
					// A straight segment stores its screen length and direction; the direction
					// becomes the previous point's NextAngle and this point's LastAngle, with 0
					// for a zero-length segment.
					sx=PointData[i].px-PointData[i-1].px;
					sy=PointData[i].py-PointData[i-1].py;
					tx=Math.sqrt(sx*sx+sy*sy);
					PointData[i].Len=tx;
					PointData[i].pos=Len2;
					if (tx==0.0)
						Angle1=0.0;
					else
						Angle1=Math.atan2(sy,sx);
					PointData[i-1].NextAngle=Angle1;
					PointData[i].LastAngle=Angle1;
					Len2+=tx;
				};
			};
		};


		// 始点と終点がペン幅の半分より近ければ閉じた図形として扱う
		Dx=PointData[0].px-PointData[PointCount-1].px;
		Dy=PointData[0].py-PointData[PointCount-1].py;
		// The screen gap is compared with half of PenWSize. For a closed figure, the first point's
		// incoming angle and the last point's outgoing angle both take the last segment's
		// direction; for an open one, each end uses its own segment's direction.
		if (Math.sqrt(Dx*Dx+Dy*Dy)<PenWSize/2) {
			NotLoopMode=0;
			AngleS=PointData[PointCount-1].LastAngle;
			PointData[0].LastAngle=AngleS;
			PointData[PointCount-1].NextAngle=AngleS;
		}
		else {
			NotLoopMode=1;
			AngleS=PointData[0].LastAngle;
			Angle2=PointData[0].NextAngle;
			PointData[0].LastAngle=Angle2;
			AngleS=PointData[PointCount-1].LastAngle;
			Angle2=PointData[PointCount-1].NextAngle;
			PointData[PointCount-1].NextAngle=AngleS;
		};

		Point=null;

		boolean BasePaintF=false;

		// Fill is skipped when the paint has a zero draw rate or its action is the erase-draw one.
		if (PaintObj!=null && PaintObj.FDrawRate!=0 && ((TPaintObjData)PaintObj.objData.ObjData).PaintAction!=Def.patEraseDraw) {
			DrawPaint(DrawImg,PaintObj,conf,PointData,ZoomX,ZoomY,RunTimeWinF);
			BasePaintF=true;
		};
		if (PenObj!=null && PenObj.FDrawRate!=0) {
			TImg tmpImg;

			// With a fill already in DrawImg, the stroke goes to a separate image first and is
			// then composited at full alpha.
			if (BasePaintF) {
				Rectangle r=DrawImg.imgRect;
				tmpImg=new TImg(r);

				DrawLineAndArc(tmpImg,Len2,conf,PointData,ZoomX,ZoomY);
				tmpImg.Draw(DrawImg,DrawImg.imgRect,255,0,0);
				tmpImg=null;
			}
			else {
				DrawLineAndArc(DrawImg,Len2,conf,PointData,ZoomX,ZoomY);
			};

		};
	}

	Rectangle ScanLineLastRect;

	void DrawLineAndArc(TImg DrawImg,double Len2,double []conf,TDrawPointData []PointData,double ZoomX,double ZoomY)
	{
		double CurAngle;
		double SPx,SPy,Px,Py,Px2,Py2,R;
		double Angle,StepAngle;
		TObj PenObj;
		int x1,y1,x2,y2,x0,y0,xs,ys;
		x0=0;
		y0=0;

		PenObj=this.PenObj;

		// Pixel margin around each step rectangle, half the zoomed pen height rounded up plus one;
		// a pen height of 5 gives ceil(2.5)+1 = 4.
		int GabSize=(int)(Math.ceil(PenHSizeV/2))+1;

		LineImage=new TLineImage(PenObj,PointDataList.Count,ZoomX,ZoomY);
		LineImage.DrawObj=Obj;
		LineImage.DrawImg=DrawImg;
		LineImage.Conf=conf;
		LineImage.PenHSize=PenHSizeV;
		LineImage.PenWSize=PenWSizeV;

		for (int i=1;i<PointCount;i++){
			if (PointData[i].type==Def.pdtArc) {
				// An arc is stroked in 32 steps from the start to the end angle of its circle in
				// object space; each step point is mapped to screen and truncated to int.
				LineImage.SetParm(PointData,i,PenObj,conf,NotLoopMode);

				SPx=PointData[i].px;
				SPy=PointData[i].py;
				R=PointData[i].r;
				CurAngle=PointData[i].LastAngle;
				int StepNo=16*2;
				StepAngle=(PointData[i].NextAngle-CurAngle)/StepNo; //次の点との角度差をStepNoで分割
				Rectangle rect=new Rectangle(0,0,0,0);
				// Scanning an empty rectangle draws nothing but sets ScanArcLastRect, so the first
				// real step draws its whole rectangle and the field is never null when contains is
				// called.
				ScanArc(DrawImg,rect);
				Angle=CurAngle;
				Px2=R*Math.cos(Angle)+SPx;
				Py2=R*Math.sin(Angle)+SPy;
				x2=(int)(conf[0+6]*Px2+conf[1+6]*Py2+conf[2+6]);
				y2=(int)(conf[3+6]*Px2+conf[4+6]*Py2+conf[5+6]);

				for (int j=1;j<=StepNo;j++){
					Angle+=StepAngle;
					Px=R*Math.cos(Angle)+SPx;
					Py=R*Math.sin(Angle)+SPy;
					x1=x2;
					y1=y2;
					x2=(int)(conf[0+6]*Px+conf[1+6]*Py+conf[2+6]);
					y2=(int)(conf[3+6]*Px+conf[4+6]*Py+conf[5+6]);
					// 線幅分のマージンを付けた矩形を走査する
					if (x1<=x2){
						if (y1<=y2){
							rect=new Rectangle(x1,y1,x2-x1,y2-y1);
						}
						else{
							rect=new Rectangle(x1,y2,x2-x1,y1-y2);
						}
					}
					else{
						if (y1<=y2){
							rect=new Rectangle(x2,y1,x1-x2,y2-y1);
						}
						else{
							rect=new Rectangle(x2,y2,x1-x2,y1-y2);
						};
					};
					// The first and last steps get twice the margin so pen ends are fully covered.
					if (j==1 || j==StepNo){
						rect.x-=GabSize*2;
						rect.y-=GabSize*2;
						rect.width+=(GabSize*4);
						rect.height+=(GabSize*4);
					}
					else {
						rect.x-=GabSize;
						rect.y-=GabSize;
						rect.width+=GabSize*2;
						rect.height+=GabSize*2;
					};
					ScanArc(DrawImg,rect);
				};
				rect=null;
				// The arc's end point is consumed with the arc, so the loop continues at the
				// segment after it.
				i++;  //円弧の終点は処理済み
			}
			else if (PointData[i].type==1){
				LineImage.SetParm(PointData,i,PenObj,conf,NotLoopMode);

				x1=(int)(PointData[i-1].px);
				y1=(int)(PointData[i-1].py);
				x2=(int)(PointData[i].px);
				y2=(int)(PointData[i].py);
				
				int StepNo=16;
				x0=x1;
				y0=y1;
				Rectangle rect=new Rectangle(0,0,0,0);
				ScanLine(DrawImg,rect);
				for (int k=1;k<=StepNo;k++){
					// Integer interpolation of the k-th of 16 division points; x1=0, x2=32, k=1
					// gives 2.
					xs=(x2*k+x1*(StepNo-k))/StepNo;  //k番目の分割点
					ys=(y2*k+y1*(StepNo-k))/StepNo;
					// 線幅分のマージンを付けた矩形を走査する
					if (x0<=xs){
						if (y0<=ys){
							rect=new Rectangle(x0,y0,xs-x0,ys-y0);
						}
						else{
							rect=new Rectangle(x0,ys,xs-x0,y0-ys);
						}
					}
					else{
						if (y0<=ys){
							rect=new Rectangle(xs,y0,x0-xs,ys-y0);
						}
						else{
							rect=new Rectangle(xs,ys,x0-xs,y0-ys);
						};
					};
					if (k==1 || k==StepNo){
						rect.x-=GabSize*2+1;
						rect.y-=GabSize*2+1;
						rect.width+=(GabSize*4)+1;
						rect.height+=(GabSize*4)+1;
					}
					else {
						rect.x-=GabSize+1;
						rect.y-=GabSize+1;
						rect.width+=GabSize*2+1;
						rect.height+=GabSize*2+1;
					};
					ScanLine(DrawImg,rect);
					x0=xs;
					y0=ys;
				};
				rect=null;
			};
		};
		LineImage=null;
		return;
	}

	Rectangle ScanArcLastRect;

	// 前回走査した矩形に含まれない点だけを描く
	void ScanArc(TImg img,Rectangle scanRect){
		int x,y;
		boolean drawFlag;
	
		// Only the part inside the image is visited. Deduplication is against the immediately
		// preceding rectangle only, and the unclipped rectangle is stored for the next call.
		Rectangle drawRect=scanRect.intersection(img.imgRect);
		Point p=new Point();
		for(y=drawRect.y;y<drawRect.y+drawRect.height;y++) {
			p.y=y;
			for(x=drawRect.x;x<drawRect.x+drawRect.width;x++){
				p.x=x;
				drawFlag=false;
				if (!ScanArcLastRect.contains(p)){
					drawFlag=true;
				}
				if(drawFlag){
					LineImage.DrawArc(x,y);
				};
			};
		};
		ScanArcLastRect=scanRect;
	}

	// 前回走査した矩形に含まれない点だけを描く
	void ScanLine(TImg img,Rectangle scanRect){
		int x,y;
		boolean drawFlag;
	
		// Same scheme as ScanArc, with its own last rectangle so arc and line steps don't suppress
		// each other.
		Rectangle drawRect=scanRect.intersection(img.imgRect);
		Point p=new Point();
		for(y=drawRect.y;y<drawRect.y+drawRect.height;y++) {
			p.y=y;
			for(x=drawRect.x;x<drawRect.x+drawRect.width;x++){
				p.x=x;
				drawFlag=false;
				if (!ScanLineLastRect.contains(p)){
					drawFlag=true;
				}
				if(drawFlag){
					LineImage.DrawLine(x,y);
				};
			};
		};
		ScanLineLastRect=scanRect;
	}

	/**
	 * Builds a mask with one byte per image pixel by collecting, for each row, the x values where
	 * the outline crosses it, then filling between sorted pairs. A holds these crossings, up to
	 * its fixed capacity per row.
	 */
	void DrawPaint(TImg DrawImg,TObj PaintObj,double []conf,TDrawPointData []PointData,double ZoomX,double ZoomY,TRunTimeWinF RunTimeWinF)
	{
		double sx,sy,px,py,bx,ax;
		double ScrZoomX,ScrZoomY;
		double []A=new double[1002];   //走査線と輪郭の交点のX座標
		TObj EditObj;

		EditObj=null;
		if (RunTimeWinF==null) {
			EditObj=Obj.applet.EditObj;
		}
		else{
			EditObj=RunTimeWinF.EditObj;
		};

		int FDrawMinY=100000;
		int FDrawMaxY=-100000;
		int ImgW=DrawImg.width;
		int ImgH=DrawImg.height;
		int ArenaX=DrawImg.imgRect.x;
		int ArenaY=DrawImg.imgRect.y;

		byte[] MaskFlags=new byte[ImgW*ImgH];
		
		for (int i=0;i<MaskFlags.length;i++) MaskFlags[i]=0;
		
		int PointCount=PointDataList.Count;

		for (int iy=0;iy<ImgH;iy++) {
			int index=ImgW*iy;
			int ia=0;

			int y=iy+ArenaY;

			for (int i=1;i<PointCount+1;i++) {
				if (PointData[i].type==Def.pdtArc) {  //円弧
					double cx=PointData[i].px;  //円弧の中心と半径
					double cy=PointData[i].py;
					double R=PointData[i].r;

					// 走査線の両端を逆行列でオブジェクト座標に戻す
					sx=ArenaX;
					sy=y;
					// Both ends of the scanline are mapped to object space; the angle between them
					// gives the row's direction there.
					double lx=conf[0+0]*sx+conf[1+0]*sy+conf[2+0];
					double ly=conf[3+0]*sx+conf[4+0]*sy+conf[5+0];
					double rx=ArenaX+DrawImg.width;
					double lx2=conf[0+0]*rx+conf[1+0]*sy+conf[2+0];
					double Angle=Math.atan2(conf[3+0]*rx+conf[4+0]*sy+conf[5+0]-ly,lx2-lx);
					double cos=Math.cos(Angle);
					double sin=Math.sin(Angle);

					// 中心の走査線方向の位置と走査線からの距離
					double along=cos*(cx-lx)+sin*(cy-ly);
					double dist=-sin*(cx-lx)+cos*(cy-ly);
					if (Math.abs(dist)<=R+0.01) {
						double half;
						if (Math.abs(dist)>=R)
							half=0.0;
						else
							half=Math.sqrt(R*R-dist*dist);

						// 走査線と円の2つの交点
						double ox1=cos*(along-half)+lx;
						double oy1=sin*(along-half)+ly;
						double hx1=conf[0+6]*ox1+conf[1+6]*oy1+conf[2+6];  //行列の計算
						double hy1=conf[3+6]*ox1+conf[4+6]*oy1+conf[5+6];
						double ox2=cos*(along+half)+lx;
						double oy2=sin*(along+half)+ly;
						double hx2=conf[0+6]*ox2+conf[1+6]*oy2+conf[2+6];
						double hy2=conf[3+6]*ox2+conf[4+6]*oy2+conf[5+6];

						sx=PointData[i-1].px;
						sy=PointData[i-1].py;
						px=PointData[i+1].px;
						py=PointData[i+1].py;

						// 前後の点を結ぶ線に対して各交点が円弧側にあるか
						double Angle1=Math.atan2(py-sy,px-sx);
						byte dir=PointData[i].ArcYDirF;
						// Positive, after multiplying by the bulge side, means the crossing lies
						// on the arc's side of the start-end chord, so it belongs to the drawn arc
						// rather than the rest of the circle.
						double side1=dir*(-Math.sin(Angle1)*(hx1-sx)+Math.cos(Angle1)*(hy1-sy));
						double side2=dir*(-Math.sin(Angle1)*(hx2-sx)+Math.cos(Angle1)*(hy2-sy));

						// The start and end straddle this row, so exactly one crossing is kept: if
						// one crossing lies off the arc, the other is used.
						if (sy>=y && py<y || sy<y && py>=y) {  //交わる頂点の場合
							if (side1<-0.001) {
								A[ia++]=hx2;
							}
							else if (side2<-0.001) {
								A[ia++]=hx1;
							}
							else {
								// 円弧の端の角度に近い方の交点で順番を決める
								double a1=Math.atan2(oy1-cy,ox1-cx);
								double a2=Math.atan2(oy2-cy,ox2-cx);
								double lastAngle=PointData[i].LastAngle;
								double nextAngle=PointData[i].NextAngle;
								// Distance of each crossing's angle from the arc's start and end
								// angles. After the swap, hx1 is the crossing matched to the start
								// side and hx2 to the end side.
								double next1=Math.abs(Misc.fmod(a1-nextAngle+21.991148575128552,2*Math.PI)-Math.PI);
								double next2=Math.abs(Misc.fmod(a2-nextAngle+21.991148575128552,2*Math.PI)-Math.PI);
								double last1=Math.abs(Misc.fmod(a1-lastAngle+21.991148575128552,2*Math.PI)-Math.PI);
								double last2=Math.abs(Misc.fmod(a2-lastAngle+21.991148575128552,2*Math.PI)-Math.PI);
								int swap=0;
								double min=last1;
								if (last2<min) {
									min=last2;
									swap=1;
								}
								if (next1<min) {
									min=next1;
									swap=1;
								}
								if (next2<min) {
									swap=0;
								}
								if (swap!=0) {
									double t=hx1;
									hx1=hx2;
									hx2=t;
								}
								if (Math.abs(sy-y)<Math.abs(py-y)) {  //前の点が近い
									A[ia++]=hx2;
								}
								else {
									A[ia++]=hx1;
								}
							}
						}
						else {  //交わらない頂点の場合
							// With a nearly horizontal chord, both crossings count either for an
							// almost full sweep or when the row lies on the side where the arc
							// point sits; otherwise both count only when both are on the arc,
							// keeping the count even.
							if (Math.abs(sy-py)<0.5) {
								if (Math.abs(PointData[i].LastAngle-PointData[i].NextAngle)>5.783185307179586) {
									A[ia++]=hx1;
									A[ia++]=hx2;
								}
								else {
									double my=conf[3+6]*PointData[i].x+conf[4+6]*PointData[i].y+conf[5+6];
									if (sy>my) {
										if (sy>=y) {
											A[ia++]=hx1;
											A[ia++]=hx2;
										}
									}
									else if (sy<y) {
										A[ia++]=hx1;
										A[ia++]=hx2;
									}
								}
							}
							else if (side1>-0.01 && side2>-0.01) {
								A[ia++]=hx1;
								A[ia++]=hx2;
							}
						}
					}
					i++;  //円弧の終点は処理済み
				}
				else
				{
					sx=PointData[i-1].px;
					sy=PointData[i-1].py;
					// i%PointCount maps the last index to 0, so the final edge closes the outline
					// back to the first point.
					px=PointData[i%PointCount].px;
					py=PointData[i%PointCount].py;

					// Half-open test: a vertex exactly on the row counts for only one of its two
					// edges.
					if (sy>=y && py<y || sy<y && py>=y) {  //交わる頂点の場合
						if (Math.abs(sy-py)>1e-100)
							bx=(px-sx)/(py-sy)*(y-sy)+sx;
						else
							bx=(sx+px)/2;
						A[ia++]=bx;
					}
				}
			};


			if (ia>0) {
				// 小さい順に2つずつ取り出して、その間を塗る
				for (int i=0;i<ia;i+=2) {
					// 10000000 serves both as the start minimum and as the mark for used entries,
					// so each pass takes the two smallest remaining crossings as one span.
					double min=10000000;
					int minIndex=0;
					for (int j=0;j<ia;j++) {
						sx=A[j];
						if (sx<min) {
							min=sx;
							minIndex=j;
						};
					};
					if (min!=10000000) A[minIndex]=10000000;
					ax=min;
					min=10000000;
					for (int j=0;j<ia;j++) {
						sx=A[j];
						if (sx<min) {
							min=sx;
							minIndex=j;
						};
					};
					if (min!=10000000) A[minIndex]=10000000;
					bx=min;

					ax-=ArenaX;
					bx-=ArenaX;
					// Spans are made image-relative and clipped; pixels from ceil(ax) to floor(bx)
					// inclusive are set, and a row that gets any pixel widens the filled row
					// range.
					if (ax<0) ax=0;
					if (ax>=ImgW || bx<0) continue;
					if (bx>=ImgW) bx=ImgW-1;
					for (int j=(int)Math.ceil(ax);j<=(int)Math.floor(bx);j++)
						MaskFlags[index+j]=(byte)255;
					if ((int)Math.floor(bx)-(int)Math.ceil(ax)>=0)  {
						if (FDrawMinY==100000) FDrawMinY=iy;
						FDrawMaxY=iy;
					};
				};
			};
		};
		A=null;
		// The paint step runs only when at least one row was filled.
		if (FDrawMinY<=FDrawMaxY) {
			ScrZoomX=ZoomX;
			ScrZoomY=ZoomY;
			PaintZoom=(ScrZoomX+ScrZoomY)/2.0;
			PaintSy=FDrawMinY;
			PaintEy=FDrawMaxY;
			Rectangle destRect=Obj.GetDrawRect(EditObj,ZoomX,ZoomY,null);
			
			PaintCx = destRect.x+(destRect.width/2)-DrawImg.imgRect.x;  //中心座標の補正用にセット
			PaintCy = destRect.y+(destRect.height/2)-DrawImg.imgRect.y; //中心座標の補正用にセット
			PaintGw = destRect.width;
			PaintGh = destRect.height;
			
			((TPaintObjData)PaintObj.objData.ObjData).DrawPaint(DrawImg,MaskFlags,this);
		};
		MaskFlags=null;

	}
}

/*
 * Prepares one path segment, either a straight line or an arc, and then paints it one destination
 * pixel at a time using a pen image. SetParm must run first: it stores the segment geometry, the
 * end-join directions and the pen flags. DrawLine or DrawArc is then called with each candidate
 * pixel. Each call maps the pixel to a distance along the segment and an offset across it, picks a
 * PenImg row and column, and softens the alpha near edges and ends. It writes into DrawImg only
 * where that alpha beats the alpha already stored there.
 */
package lanlezo;

class TLineImage {
	int PointCount;
	double SinD, CosD;
	double OffX, OffY, LineLen, LintPos;
	boolean LineYDirF;
	boolean MaruPenF;
	/**
	 * Zero means the end has no neighbouring segment, so it gets a circular cap or a one-pixel
	 * fade; non-zero means pixels past the join line at that end are skipped.
	 */
	char SBendMode, EBendMode;
	/**
	 * Unit direction of the join line at the start and at the end, computed in SetParm from the
	 * neighbouring angles.
	 */
	double SCosD, SSinD, ECosD, ESinD;
	double Conf0, Conf1, Conf3, Conf4, Conf6, Conf7, Conf9, Conf10;
	double r, rcx, rcy;
	double ArcSAngle, ArcEAngle;
	double StartPx, StartPy, LastPx, LastPy;
	TObj     DrawObj;
	int  PenType;
	TImg PenImg;
	TImg DrawImg;
	TObj     PenObj;
	double   LinePos;
	double sx, sy; //線の始点位置
	double ex, ey; //線の終点位置
	double Angle; //線の角度
	double SDAngle, EDAngle; //線の始点・終点の角度
	double Len; //線の長さ
	int Color1, Color2;
	double[] Conf;

// 以下はArc用
	double cx, cy; //弧の中心座標
	boolean ArcDirF;
	int ArcAngleIdx;
	double ddArcAngle, ArcStartAngle, ArcEndAngle;
// 以下は切断用
	boolean SolidLineF;
	double StartLen, RepLen, EndLen;
	double LineZoom;
	double[] LinePatLen;
	double[] ArcLen; //弧の長さ

	int StartIdx;

	double PenHSize;
	double PenWSize;

	double pcx, pcy; //以下は高速化用
	double PreLen,NextLen;

	/**
	 * PenImg stays null here, so it has to be assigned before any draw call.
	 */
	TLineImage(){
		LinePatLen=new double[16];
		ArcLen=new double[17];
	}
	/**
	 * The pen image is scaled by the mean zoom; for example, zoomX 2 and zoomY 1 give 1.5.
	 */
	TLineImage(TObj penObj, int PointCount, double zoomX, double zoomY) {
		this.PointCount = PointCount;
		PenImg=((TPenObjData) penObj.objData.ObjData).CreatePenLineImg((zoomX+zoomY)/2);
	}

	/**
	 * Maps the pixel through Conf[0..5] into point space relative to the arc centre. It projects
	 * the pixel onto the circle of radius r to get an angle, then maps the projected point back
	 * through Conf[6..11] to measure the across-arc distance in pixels.
	 */
	void DrawArc(int px, int py) {
		double Dx,Dy,Dx2,Dy2,LedD,LedA,VecX,VecY,lVecX,lVecY,lVecLen;
		double lx,ly,OffLen,OffLen2;
		double x,y;
		double tx=px, ty=py;
		Dx=Conf0*tx+Conf1*ty+OffX;
		Dy=Conf3*tx+Conf4*ty+OffY;
		LedD=Math.sqrt(Dx*Dx+Dy*Dy); //弧の中心からの距離
		LedA=Math.atan2(Dy,Dx);
		x=(r*Math.cos(LedA)+cx); //近似弧への投影点
		y=(r*Math.sin(LedA)+cy);
		tx=Conf[6]*x+Conf[7]*y+Conf[8]; //投影点の座標
		ty=Conf[9]*x+Conf[10]*y+Conf[11]; 
		// Rotating the radius vector by 90 degrees gives the tangent, which is then mapped into
		// pixel space.
		Dx2=Conf[6]*(-Dy)+Conf[7]*(Dx);
		Dy2=Conf[9]*(-Dy)+Conf[10]*(Dx); // 接線方向のベクトル
		lVecLen=Math.sqrt(Dx2*Dx2+Dy2*Dy2);
		// A zero tangent, as at the arc centre, leaves the pixel unpainted.
		if (lVecLen==0) return;
		lVecX=Dx2/lVecLen;
		lVecY=Dy2/lVecLen;
		VecX=px-tx;
		VecY=py-ty; // 投影点からピクセル位置へのベクトル
		OffLen=lVecX*VecX+lVecY*VecY; //接線方向の距離
		OffLen2=-lVecY*VecX+lVecX*VecY;
		// For pixels off along the tangent, the projection is repeated from the projected point
		// moved by that offset along the tangent, to refine the angle along the arc.
		if (Math.abs(OffLen)>=0.1) {
			lx=(tx+OffLen*lVecX);
			ly=(ty+OffLen*lVecY);
			Dx=Conf0*lx+Conf1*ly+OffX;
			Dy=Conf3*lx+Conf4*ly+OffY;
			LedA=Math.atan2(Dy,Dx);
			x=(r*Math.cos(LedA)+cx);
			y=(r*Math.sin(LedA)+cy);
			tx=Conf[6]*x+Conf[7]*y+Conf[8];
			ty=Conf[9]*x+Conf[10]*y+Conf[11]; 
		}
		double LLen,LPos;
		if (ArcEAngle>ArcSAngle) {
			double dAngle;
			// Angles past the end by more than half the unused gap count as before the start. For
			// example, with S=0 and E=π/2 the gap is 3π/2; an angle of 7π/4 becomes -π/4, so LPos
			// = -LineLen/2.
			dAngle=Misc.fmod(LedA-ArcSAngle+4*Math.PI,2*Math.PI);
			if (dAngle>(ArcEAngle-ArcSAngle) && dAngle-(ArcEAngle-ArcSAngle)>(2*Math.PI-(ArcEAngle-ArcSAngle))/2) {
				dAngle-=2*Math.PI;
			}
			LPos=LineLen*dAngle/(ArcEAngle-ArcSAngle);
		} else if (ArcEAngle<ArcSAngle) {
			double dAngle;
			dAngle=Misc.fmod(ArcSAngle-LedA+4*Math.PI,2*Math.PI);
			if (dAngle>(ArcSAngle-ArcEAngle) && dAngle-(ArcSAngle-ArcEAngle)>(2*Math.PI-(ArcSAngle-ArcEAngle))/2) {
				dAngle-=2*Math.PI;
			}
			LPos=LineLen*dAngle/(ArcSAngle-ArcEAngle);
		} else {
			// With equal start and end angles, every pixel maps to the start of the arc.
			LPos=0;
		}
		double lx2=px-tx;
		double ly2=py-ty; // 投影点からピクセル位置へのベクトル
		LLen=Math.sqrt(lx2*lx2+ly2*ly2);
		// The distance is negative inside the circle and is flipped again for arcs whose end angle
		// is larger, so its sign follows one side of the travel direction.
		if (LedD<r) {
			LLen=-LLen;
		}
		if (ArcEAngle>ArcSAngle) {
			LLen=-LLen;
		}
		// Before the start, pixels on the wrong side of the start join line are dropped, so they
		// are left to the previous segment.
		if (SBendMode!=0 && (LPos<0)) {
			Dx=py-StartPy;
			Dy=px-StartPx; // 始点からピクセル位置へのベクトル
			Dx2=-SSinD*Dy+SCosD*Dx;
			if (Dx2<0.01) { //スムース境界条件
				return;
			}
		}
		if (EBendMode!=0 && (LPos>LineLen)) {
			Dx=py-LastPy;
			Dy=px-LastPx;
			Dx2=-ESinD*Dy+ECosD*Dx;
			if (Dx2<-0.01) return;
		}
		double Pos;
		// Centres the pen image on the path; YLen is the fractional pen row.
		double YLen=LLen+PenImg.height/2.0;
		if ((YLen>=-1) && (YLen<PenImg.height)) {
			int Trsp=255;
			if (YLen>=0) {
				Pos=Math.floor(YLen);
			} else {
				Pos=0;
				Trsp=(int) ((1+YLen)*255);
			}
			if (YLen>PenImg.height-1) {
				Pos=PenImg.height-1;
				Trsp=(int) ((PenImg.height-YLen)*255);
			}
			// With MaruPenF set, the end is shaded by distance from the endpoint. For example,
			// with PenHSize 10 and distance 5.4, Trsp is scaled by 0.6, and beyond 6 the pixel is
			// skipped.
			if (LPos<0)	{
				if (MaruPenF) {
					Dx=Math.sqrt(LPos*LPos+LLen*LLen);
					if (Dx>PenHSize/2+1) {
						return;
					} else if (Dx>PenHSize/2) {
						Trsp=(int) (Trsp*(1-(Dx-PenHSize/2)));
					}
				} else if (SBendMode==0) {
					if (LPos<-1) {
						return;
					} else {
						Trsp=(int) (Trsp*(1+LPos));
					}
				}
				// Past an end, the endpoint's pen column is reused.
				LPos=0;
			}
			if (LPos>LineLen) {
				if (MaruPenF) {
					Dx=Math.sqrt((LPos-LineLen)*(LPos-LineLen)+LLen*LLen);
					if (Dx>PenHSize/2+1) {
						return;
					} else if (Dx>PenHSize/2) {
						Trsp=(int) (Trsp*(1-(Dx-PenHSize/2)));
					}
				} else if (EBendMode==0) {
					if (LPos-LineLen>1) {
						return;
					} else {
						Trsp=(int) (Trsp*(1-(LPos-LineLen)));
					}
				}
				LPos=LineLen;
			}
			// The pen column wraps around the pen width after shifting by LinePos; adding the
			// width keeps small negative positions in range.
			int k2=(int) (LPos+LinePos+PenImg.width) % PenImg.width;
			if (Trsp>0) {
				int rgba=PenImg.data[ (int) Pos*PenImg.width+k2];
				int alpha=(rgba >> 24) & 255;
				alpha=alpha*Trsp/255;
				rgba=(alpha<<24) | (rgba & 0xFFFFFF);
				// DrawImg is indexed relative to imgRect's origin, and the more opaque value wins,
				// so overlapping segments do not darken each other.
				if (alpha>((DrawImg.data[ (py-DrawImg.imgRect.y)*DrawImg.width+px-DrawImg.imgRect.x ] >> 24) & 255)) {
					DrawImg.data[ (py-DrawImg.imgRect.y)*DrawImg.width+px-DrawImg.imgRect.x ]=rgba;
				}
			}
		}
	}
	/**
	 * Rotates the pixel by the line angle and subtracts the rotated start point. tx is then the
	 * distance along the line from its start, and ty is the offset across it.
	 */
	void DrawLine(int px, int py) {
		double Pos;
		double tx,ty,Dx,Dx2;
		tx=CosD*px+SinD*py-OffX; // 端点からの相対位置
		ty=-SinD*px+CosD*py-OffY;
		if (SBendMode!=0) {
			Dx2=-SSinD*tx+SCosD*ty;
			if (Dx2>0.01) { //スムース境界条件
				return;
			}
		}
		if (EBendMode!=0) {
			Dx2=-ESinD*(tx-LineLen)+ECosD*ty;
			if (Dx2<-0.01) {
				return;
			}
		}
		// The across direction flips when exactly one of DrawObj's FMagX and FMagY is negative.
		if (LineYDirF) {
			Pos=ty+PenImg.height/2f;
		} else {
			Pos=-ty+PenImg.height/2f;
		}
		if ((Pos>-1) && (Pos<PenImg.height)) {
			int Trsp=255;
			double Row;
			if (Pos>=0) {
				Row=Math.floor(Pos);
			} else {
				Trsp=(int) ((1+Pos)*255);
				Row=0;
			}
			if (Pos>PenImg.height-1) {
				Trsp=(int) ((PenImg.height-Pos)*255);
				Row=PenImg.height-1;
			}
			if (tx<0) {
				if (MaruPenF) {
					Dx=Math.sqrt(tx*tx+ty*ty);
					if (Dx>PenHSize/2+1) {
						return;
					} else if (Dx>PenHSize/2) {
						Trsp=(int) (Trsp*(1-(Dx-PenHSize/2)));
					}
				} else if (SBendMode==0) {
					// A flat end with no join fades over one pixel; for example, tx -0.3 keeps 70%
					// of Trsp.
					if (tx<-1) {
						return;
					} else {
						Trsp=(int) (Trsp*(1+tx));
					}
				}
			}
			if (tx>LineLen) {
				if (MaruPenF) {
					Dx=Math.sqrt((tx-LineLen)*(tx-LineLen)+ty*ty);
					if (Dx>PenHSize/2+1) {
						return;
					} else if (Dx>PenHSize/2) {
						Trsp=(int) (Trsp*(1-(Dx-PenHSize/2)));
					}
				} else if (EBendMode==0) {
					if (tx-LineLen>1) {
						return;
					} else {
						Trsp=(int) (Trsp*(1-(tx-LineLen)));
					}
				}
			}
			// tx is not clamped here, so the column is checked for negatives before indexing.
			int k2=(int) (tx+LinePos+PenImg.width) % PenImg.width;
			if (Trsp>0 && k2>=0) {
				int rgba=PenImg.data[ (int) Row*PenImg.width+k2];
				int alpha=(rgba >> 24) & 255;
				alpha=alpha*Trsp/255;
				rgba=(alpha<<24) | (rgba & 0xFFFFFF);
				if ( alpha>((DrawImg.data[ (py-DrawImg.imgRect.y)*DrawImg.width+px-DrawImg.imgRect.x ] >> 24) & 255) ) {
					DrawImg.data[ (py-DrawImg.imgRect.y)*DrawImg.width+px-DrawImg.imgRect.x ]=rgba;
				}
			}
		}
	}
	/**
	 * Reads the segment at PNo and its neighbours. A line uses PNo-1 as its start; an arc uses PNo
	 * as its centre and PNo-1 and PNo+1 as its end points.
	 */
	void SetParm(TDrawPointData[] PointData, int PNo, TObj penObj, double[] pConf, int StartPNo) {
		double BaseAngle,a;
		Conf=pConf;
		PenObj=penObj;
		TPenObjData penData = (TPenObjData)PenObj.objData.ObjData;
		if (PointData[PNo].type==Def.pdtLine) {
			LineYDirF = DrawObj.FMagX * DrawObj.FMagY > 0;
			BaseAngle = PointData[PNo].LastAngle;
			SinD=Math.sin(BaseAngle);
			CosD=Math.cos(BaseAngle);
			sx=PointData[PNo-1].px;
			sy=PointData[PNo-1].py;
			// Start point in the rotated frame, so DrawLine gets tx=0 at the start.
			OffX=CosD*sx+SinD*sy;
			OffY=-SinD*sx+CosD*sy;
			LineLen=PointData[PNo].Len;
			LinePos = PointData[PNo].pos;
			if (penData.PenShape==Def.pstMaru || penData.PenShape==Def.pstMaruImage) {
				MaruPenF=true;
				SBendMode=1;
				EBendMode=1;
			} else {
				MaruPenF=false;
				SBendMode=2;
				EBendMode=2;
			}
			if (PNo>StartPNo && PointData[PNo-1].type!=Def.pdtNone) {
				a=PointData[PNo-1].LastAngle-BaseAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				// The join is the half-angle bisector. For example, a straight continuation gives
				// a=0 → π/2, so SCosD=0 and SSinD=1, and the cut is perpendicular at tx=0.
				a=a/2+Math.PI/2;
				SCosD=Math.cos(a);
				SSinD=Math.sin(a);
			} else {
				SBendMode=0;
			}
			if (PNo<PointCount-1 && PointData[PNo+1].type!=Def.pdtNone) {
				a=PointData[PNo].NextAngle-BaseAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				a=a/2+Math.PI/2;
				ECosD=Math.cos(a);
				ESinD=Math.sin(a);
			} else if (PNo==PointCount-1 && StartPNo==0) {
				a=PointData[0].NextAngle-BaseAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				a=a/2+Math.PI/2;
				ECosD=Math.cos(a);
				ESinD=Math.sin(a);
			} else {
				EBendMode=0;
			}
		} else if (PointData[PNo].type==Def.pdtArc) {
			Conf0=Conf[0];
			Conf1=Conf[1];
			Conf3=Conf[3];
			Conf4=Conf[4];
			Conf6=Conf[6];
			Conf7=Conf[7];
			Conf9=Conf[9];
			Conf10=Conf[10];
			cx=PointData[PNo].px;
			cy=PointData[PNo].py;
			// Conf[2] and Conf[5] are the translation terms; subtracting the centre makes
			// DrawArc's Dx,Dy centre-relative.
			OffX=Conf[2]-cx;
			OffY=Conf[5]-cy;
			r=PointData[PNo].r;
			rcx=Conf[6]*cx+Conf[7]*cy+Conf[8];
			rcy=Conf[9]*cx+Conf[10]*cy+Conf[11]; 
			ArcSAngle = PointData[PNo].LastAngle;
			ArcEAngle = PointData[PNo].NextAngle;
			LineLen=PointData[PNo].Len;
			LinePos = PointData[PNo].pos;
			StartPx=PointData[PNo-1].px;
			StartPy=PointData[PNo-1].py;
			LastPx=PointData[PNo+1].px;
			LastPy=PointData[PNo+1].py;
			if (penData.PenShape==Def.pstMaru || penData.PenShape==Def.pstMaruImage) {
				MaruPenF=true;
				SBendMode=1;
				EBendMode=1;
			} else {
				MaruPenF=false;
				SBendMode=1;
				EBendMode=1;
			}
			if (PNo>StartPNo && PointData[PNo-1].type!=Def.pdtNone) {
				BaseAngle=PointData[PNo-1].NextAngle;
				a=PointData[PNo-1].LastAngle-BaseAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				a=BaseAngle+a/2-Math.PI/2;
				SCosD=Math.cos(a);
				SSinD=Math.sin(a);
			} else {
				SBendMode=0;
			}
			// An arc covers PNo and PNo+1, so the following segment is checked at PNo+2.
			if (PNo<PointCount-2 && PointData[PNo+2].type!=Def.pdtNone) {
				BaseAngle=PointData[PNo+1].NextAngle;
				a=PointData[PNo+1].NextAngle-PointData[PNo+1].LastAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				a=BaseAngle-a/2+Math.PI/2;
				ECosD=Math.cos(a);
				ESinD=Math.sin(a);
			} else if (PNo==PointCount-2 && StartPNo==0) {
				BaseAngle=PointData[0].NextAngle;
				a=PointData[0].NextAngle-PointData[0].LastAngle;
				if (a>Math.PI) a=a-2*Math.PI;
				if (a<-Math.PI) a=a+2*Math.PI;
				a=BaseAngle-a/2+Math.PI/2;
				ECosD=Math.cos(a);
				ESinD=Math.sin(a);
			} else {
				EBendMode=0;
			}
		}
	}
}

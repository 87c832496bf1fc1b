/*
 * Holds a pen object's stroke settings, read from its virtual-file record, and builds the brush
 * image for one stroke. The image is sized from the object's extent, its magnification and the
 * given scale. It is filled with a flat color or with the object's own recolored rendering, then
 * faded row by row by the draw rate and the shade.
 */
package lanlezo;

class TPenObjData
{
	TObj PenObj;
	int	PenShape;
	int	ActionType;
	int	Color1,Color2;
	boolean	UseColor1F,UseColor2F;
	int PenShade;
	//σ―Φ«

	//==ΧˇΚνΚ÷
	TPenObjData(TObj pobj)
	{
		PenObj=pobj;
		// Fields are read one after another from the same record, so this order is the stored
		// layout; both colors get full alpha.
		int idx=PenObj.pFile.GetVFileIdx(PenObj.getVFileName()+";0;");
		PenShape=PenObj.pFile.ReadByteVFile(idx);
		ActionType=PenObj.pFile.ReadByteVFile(idx);
		Color1=PenObj.pFile.ReadIntVFile_R(idx) | 0xff<<24;
		Color2=PenObj.pFile.ReadIntVFile_R(idx) | 0xff<<24;
		PenShade=(PenObj.pFile.ReadByteVFile(idx) & 0xff) | (PenObj.pFile.ReadByteVFile(idx)<<8);
		UseColor1F=PenObj.pFile.ReadBooleanVFile(idx);
		UseColor2F=PenObj.pFile.ReadBooleanVFile(idx);
	}
	//==Χˇ»Α
	TImg CreatePenLineImg(double scale)
	{
		double line_w,line_h;
		int start_line_x;
		int head_x,head_y;
		line_w=Math.abs(PenObj.Width * PenObj.FMagX * scale);
		line_h=Math.abs(PenObj.Height * PenObj.FMagY * scale);
		line_w=Math.ceil(line_w);
		line_h=Math.ceil(line_h);
		start_line_x=(int)(line_w/2);
		head_x=(int)(line_w/2);
		head_y=(int)(line_h/2);
		// An erase-draw pen, or a zero extent, yields a 1x1 image of zero pixels instead of a
		// stroke.
		if(ActionType==Def.ptEraseDraw) line_w=0;
		if(line_w==0 || line_h==0){
			TImg RetImg=new TImg(-1,-1,1,1);
			RetImg.fillColor(0);
			return(RetImg);
		}
		double rate_x=line_w / PenObj.Width;
		double rate_y=line_h / PenObj.Height;
		TImg LineImg;
		if(PenShape>=Def.pstMaruImage){
			//εgηΛΜΑ
			PenObj.applet.UseObjDataImgSize+=line_w*line_h;
			if(PenObj.applet.UseObjDataImgSize>PenObj.applet.MaxObjDataImgSize) PenObj.applet.freeObjDataImg();
			LineImg=new TImg(-start_line_x,-head_y,(int)line_w,(int)line_h);
			//==≤ΑΥΊ
			double bak_posx=PenObj.FPosX;
			double bak_posy=PenObj.FPosY;
			double bak_angle=PenObj.FAngle;
			double bak_magx=PenObj.FMagX;
			double bak_magy=PenObj.FMagY;
			// The object is drawn untransformed at the line's scale with type 0, and position,
			// angle, magnification and type are restored afterwards.
			PenObj.ObjType=Def.otNullObj;
			// The offset is 0 for even sizes and 0.5 for odd ones: line_w 7 gives head_x 3, so
			// (7-6)/2 = 0.5.
			PenObj.setPosX((line_w-2*head_x)/2);
			PenObj.setPosY((line_h-2*head_y)/2);
			PenObj.setAngle(0);
			PenObj.setMagX(rate_x);
			PenObj.setMagY(rate_y);
			PenObj.GetObjImg(PenObj.parent,LineImg,-1,1,1,true,null);
			PenObj.setMagX(bak_magx);
			PenObj.setMagY(bak_magy);
			PenObj.setAngle(bak_angle);
			PenObj.setPosX(bak_posx);
			PenObj.setPosY(bak_posy);
			PenObj.ObjType=Def.otPenObj;
			//ΧΊλ÷―Γ
			int i,oldc,rgb,a,r,g,b;
			// Color1 replaces each pixel's RGB but keeps its alpha.
			if(UseColor1F){
				rgb=Color1 & 0xffffff;
				for(i=0;i<LineImg.width*LineImg.height;i++)
					LineImg.data[i]=(LineImg.data[i] & (~0xffffff)) | rgb;
			}
			// Each channel becomes (old*a + Color2*(255-a))/255 and alpha becomes 255, so a=0
			// shows pure Color2 and a=255 keeps the pixel.
			if(UseColor2F){
				r=Color2 & 0xff;
				g=(Color2 >> 8) & 0xff;
				b=(Color2 >> 16) & 0xff;
				for(i=0;i<LineImg.width*LineImg.height;i++){
					oldc=LineImg.data[i];
					a=(oldc >> 24) & 0xff;
					rgb=((oldc & 0xff) * a + r * (255-a)) / 255;
                    rgb |= ((((oldc >> 8) & 0xff) * a + g * (255-a)) / 255) << 8;
					rgb |= ((((oldc >> 16) & 0xff) * a + b * (255-a)) / 255) << 16;
					rgb |= (0xff<<24);
					LineImg.data[i]=rgb;
				}
			}
		}else{
			// Counts the pixels against the applet's image budget, freeing cached object images
			// once the budget is exceeded.
			PenObj.applet.UseObjDataImgSize+=line_w*line_h;
			if(PenObj.applet.UseObjDataImgSize>PenObj.applet.MaxObjDataImgSize) PenObj.applet.freeObjDataImg();
			LineImg=new TImg(-start_line_x,-head_y,(int)line_w,(int)line_h);
			LineImg.fillColor(Color1 | (0xff<<24));
		}
		int draw_rate=PenObj.FDrawRate;

		double rate_s=PenShade / 100.0;
		double rate_s2;
		// A zero shade, or a line at most 2 high, sets the threshold to 100, which keeps every row
		// at the full draw rate.
		if(rate_s==0) rate_s2=100.0;
		else rate_s2=1 - rate_s;
		if(line_h<=2) rate_s2=100.0;
		for(int i=0;i<line_h;i++){
			// rate_h is 0 at the center row and 1 at the top row: line_h 10 gives 0 for row 5 and
			// 1 for row 0.
			double rate_h=(2 * Math.abs(i-(line_h/2))) / line_h;
			int new_opac;
			if(rate_h>1) new_opac=0;
			else if(rate_h < rate_s2) new_opac=draw_rate;
			else new_opac=(int)(draw_rate * (1.0-rate_h)/rate_s );
			for(int ii=0;ii<line_w;ii++){
				int c=LineImg.data[i*LineImg.width + ii];
				int opac=(c >> 24) & 0xff;
				opac=(opac * new_opac) / 255;
				c=(c & 0xffffff) | (opac << 24);
				LineImg.data[i*LineImg.width + ii]=c;
			}
		}
		return(LineImg);
	}

}

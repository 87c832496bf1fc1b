/*
 * Renders a text object's string into its TImg. The constructor loads layout options from the
 * object's virtual-file record. SetTextStr stores new text and raises flags so that the next
 * UpDateImg first rewraps it with SetFromNowText. UpDateImg draws the text with AWT into an
 * offscreen image and grabs its pixels. It writes zero-RGB pixels to the target as FontColor,
 * reworks vertical marks, then runs any Effect record.
 */
package lanlezo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class TTextObjData
{
	TObj Obj;
	String FNowText;
	boolean VerticalF=false;
	int LineSpace=0;
	int FontSize=32;
	int FontColor=0xff000000;
	boolean BoldF=false;
	boolean ItalicF=false;
	int SetPosMode=0; // 0:Left 1:Center 2:Right


    int UpDateImgBusy=0;
    boolean UpDateFromNowTextF=false;
	final static int MAX_W=1024,MAX_H=1024,MAX_STR_LENGTH=1024;
	//
	final static int IMG_OFFSET=6;
	

	TTextObjData(TObj obj)
	{
		Obj=obj;
		FNowText=Obj.FText;
		//VFileより読み込み
		int idx=Obj.pFile.GetVFileIdx(Obj.getVFileName()+";0;");

		// Without a record the defaults stay. A leading int gives a byte count that is skipped,
		// together with its own 4 bytes, to reach the settings; three booleans are read only to
		// advance.
		if(idx>=0){
            Obj.pFile.SetVFileCurPos(idx,0);
            int size=Obj.pFile.ReadIntVFile(idx);
            Obj.pFile.SetVFileCurPos(idx,size+4);
            VerticalF=Obj.pFile.ReadBooleanVFile(idx);
            LineSpace=Obj.pFile.ReadIntVFile(idx);
            Obj.pFile.ReadBooleanVFile(idx);
            Obj.pFile.ReadBooleanVFile(idx);
            Obj.pFile.ReadBooleanVFile(idx);
            FontSize=Obj.pFile.ReadIntVFile(idx);
            FontColor=Obj.pFile.ReadIntVFile(idx) | 0xff<<24;
            BoldF=Obj.pFile.ReadBooleanVFile(idx);
            ItalicF=Obj.pFile.ReadBooleanVFile(idx);
            SetPosMode=Obj.pFile.ReadIntVFile(idx);	//0.1.2
		}
	}
    String SetTextStr(String s)
    {
		FNowText=s;
		UpDateFromNowTextF=true;
        // Only flags the change: wrapping waits for the next UpDateImg, and UpDateImgReqF requests
        // that redraw.
        Obj.objData.UpDateImgReqF=true;
		return(s);
    }
    void UpDateImg(TImg img)
    {
		int img_width=img.width;
		int img_height=img.height;
        int area_x=0;
        int area_y=0;
        TIntList MarkList=null;
		Image im;
        String s;
		if(UpDateFromNowTextF){
			SetFromNowText(FNowText);
			UpDateFromNowTextF=false;
		}
		s=FNowText;
		if(s!=null) s=s.replace("\r\n","\n");

		Font	font;
		// The pixel font size is FontSize*12/9 in integer math: FontSize 32 gives 42, with
		// line_pitch 42 and baseline_adv 36 below.
		int		font_size_rate=12 * FontSize / 9;
		if(VerticalF==false){
			font=new Font("Dialog" ,(BoldF?Font.BOLD:0)
					+(ItalicF?Font.ITALIC:0),font_size_rate);
		}else{
			font=new Font("Dialog" ,BoldF?Font.BOLD:0,font_size_rate);
			MarkList=new TIntList();
			// Vertical text widens the scratch image by one font size on the left, and copies read
			// past that margin, leaving room for marks that reach left of column zero.
			img_width+=font_size_rate;
		}
		int[] pixels = new int[img_width*img_height];
		im=Obj.applet.createImage(img_width,img_height);
		Graphics g;
		try{
			g=im.getGraphics();
		}catch(Exception e){
			// Without a Graphics context, the target image is left unchanged.
			return;
		}
		MediaTracker tracker=Obj.applet.mediaTracker;
		tracker.addImage(im,0);
		PixelGrabber pg = new PixelGrabber(im, 0, 0, img_width, img_height, pixels, 0, img_width);

		g.setFont(font);
		FontMetrics fontMetrics = g.getFontMetrics(font);
		int line_pitch = ((132 * FontSize) + 50) / 100;
		int baseline_adv = 1 + ((110 * FontSize) + 50) / 100;

		int		line_s=0,i;
        String  mojiretu;

		if(VerticalF==false){
			while(s!=null && s.length()>0){
				// A line ends at the '\n' of a '\r\n' pair, else at the earlier of '\r' and '\n',
				// except that a '\n' directly before '\r' gives way to the '\r'; with neither
				// present, the rest of the string is one line.
				int idx=s.indexOf('\r');
				int idx2=s.indexOf('\n');
				if(idx2==idx+1){
					idx=idx2;
				}else if(idx==-1){
					idx=idx2;
				}else if(idx2!=-1 && idx2!=idx-1 && idx2<idx){
					idx=idx2;
				}
				if(idx!=-1){
					mojiretu=s.substring(0,idx);
					s=s.substring(idx+1);
				}else{
					mojiretu=s;
					s=null;
				}
				int pos_x=IMG_OFFSET;
				if(SetPosMode!=0){
					int moji_width=fontMetrics.stringWidth(mojiretu);
					// With img_width 200 and an 80-pixel line, centering gives (200-12-80)/2 = 54
					// and right alignment gives 108.
					if(SetPosMode==1) pos_x=(img_width-IMG_OFFSET*2-moji_width)/2;
					else pos_x=img_width-IMG_OFFSET*2-moji_width;
				}
				// FontSize 32 with no LineSpace puts the baselines at 42, 84, 126.
				g.drawString(mojiretu,pos_x,baseline_adv+line_s*(line_pitch+LineSpace)+IMG_OFFSET);
				line_s++;
			}
		}else{
			while(s!=null && s.length()>0){
				int j,idx=s.indexOf('\r');
				int idx2=s.indexOf('\n');
				if(idx2==idx+1){
					idx=idx2;
				}else if(idx==-1){
					idx=idx2;
				}else if(idx2!=-1 && idx2!=idx-1 && idx2<idx){
					idx=idx2;
				}
				if(idx!=-1){
					mojiretu=s.substring(0,idx);
					s=s.substring(idx+1);
				}else{
					mojiretu=s;
					s=null;
				}
				int pos_y=IMG_OFFSET;
				if(SetPosMode!=0){
					int line_height=mojiretu.length() * line_pitch;
					if(SetPosMode==1) pos_y=(img_height-IMG_OFFSET*2-line_height)/2;
					else pos_y=img_height-IMG_OFFSET*2-line_height;
				}
				char[] moji=new char[1];
				// Columns run right to left, each one font size plus LineSpace apart, and the
				// first ends IMG_OFFSET from the right edge.
				int xx=img_width-font_size_rate-line_s*(font_size_rate+LineSpace)-IMG_OFFSET;
				// A column left of zero is skipped without advancing line_s, so every later line
				// gets the same position and is skipped too.
				if(xx<0) continue;
				for(int ii=0;ii<mojiretu.length();ii++){
					moji[0]=mojiretu.charAt(ii);
					// Characters from the three conversion sets are recorded as (mode, x, y)
					// triples for rework after the copy; sets 2 and 3 take a full cell width and
					// so are not centered.
					if(Def.TateConvStr1.indexOf(moji[0])!=-1){
						MarkList.add(1);MarkList.add(xx);MarkList.add(ii*line_pitch+pos_y);
						j=fontMetrics.charWidth(moji[0]);
					}else if(Def.TateConvStr2.indexOf(moji[0])!=-1){
						MarkList.add(2);MarkList.add(xx);MarkList.add(ii*line_pitch+pos_y);
						j=font_size_rate;
					}else if(Def.TateConvStr3.indexOf(moji[0])!=-1){
						MarkList.add(3);MarkList.add(xx);MarkList.add(ii*line_pitch+pos_y);
						j=font_size_rate;
					}else j=fontMetrics.charWidth(moji[0]);

					int movex=(font_size_rate-j)/2;
					g.drawChars(moji,0,1,xx+movex,baseline_adv+ii*line_pitch+pos_y);
				}
				line_s++;

			}
		}
		g.dispose();

		try{
			tracker.waitForID(0);
		}catch(InterruptedException e){
		}

		tracker.removeImage(im,0);
		im=null;
		try{
			pg.grabPixels();
		}catch(InterruptedException e){
			System.err.println("interrupted waiting for pixels!");
			return;
		}
		if((pg.getStatus()&ImageObserver.ABORT)!=0){
			System.err.println("image fetch aborted or errored");
			return;
		}

		img.fillColor(0);

		if(VerticalF==false){
			for(i=0;i<img_height;i++){
				for(int ii=0;ii<img_width;ii++){
					if((pixels[i*img_width+ii] & 0xffffff) == 0)
						img.data[i*img.width+ii]=FontColor;
				}
			}
		}else{
			//縦書き ==================================
			for(i=0;i<img_height;i++){
				for(int ii=0;ii<img.width;ii++){
					// Reads one font size further right to skip the scratch image's left margin.
					if((pixels[i*img_width+ii+font_size_rate] & 0xffffff) == 0)
						img.data[i*img.width+ii]=FontColor;
				}
			}
			//==MarkList
			int iii;
			for(int ii=0;ii<MarkList.Count;ii+=3){
				int mode=MarkList.Items[ii];
				int xx=MarkList.Items[ii+1] - font_size_rate;
				int yy=MarkList.Items[ii+2];
				if(mode==1){
					// Mode 1 clears a line_pitch by font-size box. It refills the box from the
					// untouched scratch pixels with the row and column offsets swapped, counting
					// source rows up from yy1.
					int xx1=xx+line_pitch;
					int yy1=yy+font_size_rate;
					for(iii=yy;iii<yy1;iii++){
						for(int ix=xx;ix<xx1;ix++){
							if(ix<0 || iii<0 || ix>=img_width || iii>=img_height) continue;
							img.data[iii*img.width+ix]=0;
							//90度回転
							int x2=iii-yy+xx;
							int y2=-(ix-xx)+yy1;
							if(x2<-font_size_rate || y2<0 || x2>=img_width || y2>=img_height)continue;
							if((pixels[y2*img_width+x2+font_size_rate] & 0xffffff) == 0)
								img.data[iii*img.width+ix]=FontColor;
						}
					}
				}else if(mode==2){
					int xx1=xx+font_size_rate;
					int yy1=yy+line_pitch;
					for(iii=yy;iii<yy1;iii++){
						for(int ix=xx;ix<xx1;ix++){
							if(ix<0 || iii<0 || ix>=img_width || iii>=img_height) continue;
							img.data[iii*img.width+ix]=0;
						}
					}
					// Mode 2 moves the cell's lower-left corner up and right: for a 42 cell, a
					// 16x16 block from row yy+25 is redrawn at row yy, shifted right by 25.
					for(iii=0;iii<2*(yy1-yy)/5;iii++){
						for(int ix=0;ix<2*(xx1-xx)/5;ix++){
							int x2=ix+xx;
							int y2=iii+3*(yy1-yy)/5+yy;
							if(x2<-font_size_rate || y2<0 || x2>=img_width || y2>=img_height)continue;
							if((pixels[y2*img_width+x2+font_size_rate] & 0xffffff) == 0){
								int xx2=ix+xx+3*(xx1-xx)/5;
								int yy2=iii+yy;
								if(xx2>=0 && yy2>=0 && xx2<img_width && yy2<img_height)
									img.data[yy2*img.width+xx2]=FontColor;
							}
						}
					}
				}else if(mode==3){
					int xx1=xx+font_size_rate;
					int yy1=yy+line_pitch;
					for(iii=yy;iii<yy1;iii++){
						for(int ix=xx;ix<xx1;ix++){
							if(ix<0 || iii<0 || ix>=img_width || iii>=img_height) continue;
							img.data[iii*img.width+ix]=0;
						}
					}
					// Mode 3 lifts a block 4/5 high and 5/6 wide by a fifth and shifts it right by
					// a sixth: for a 42 cell, 33 rows from yy+8 and 35 columns move right by 7.
					for(iii=0;iii<4*(yy1-yy)/5;iii++){
						for(int ix=0;ix<5*(xx1-xx)/6;ix++){
							int x2=ix+xx;
							int y2=iii+1*(yy1-yy)/5+yy;
							if(x2<-font_size_rate || y2<0 || x2>=img_width || y2>=img_height)continue;
							if((pixels[y2*img_width+x2+font_size_rate] & 0xffffff) == 0){
								int xx2=ix+xx+1*(xx1-xx)/6;
								int yy2=iii+yy;
								if(xx2>=0 && yy2>=0 && xx2<img_width && yy2<img_height)
									img.data[yy2*img.width+xx2]=FontColor;
							}
						}
					}
				}else continue;
			}
		}
		int idx=Obj.pFile.GetVFileIdx(Obj.getVFileName()+";Effect;");
		if(idx!=-1){
			TEffect effect=new TEffect(Obj,idx);
			effect.Execute(Obj,img);
		}

	}
	
	/**
	 * Rewraps s into FNowText by inserting '\n' where a line would overflow the object's inner
	 * width, or its height when vertical; control characters are kept and each '\n' restarts the
	 * count.
	 */
	void SetFromNowText(String s)
	{
		String		mojiretu,mojiretu_mini;
		
		int font_size_rate=12 * FontSize / 9;

		Font	font;
		if(!VerticalF){
			font=new Font("Dialog" ,(BoldF?Font.BOLD:0)+(ItalicF?Font.ITALIC:0),font_size_rate);
		}else{
			font=new Font("Dialog" ,BoldF?Font.BOLD:0,font_size_rate);
		}

		if(!VerticalF){
			mojiretu_mini=s;
			FontMetrics fontMetrics=Obj.applet.getFontMetrics(font);
			if(fontMetrics.stringWidth(mojiretu_mini)> Obj.Width-IMG_OFFSET*2){
				int cnt_x=0;
				mojiretu="";
				for(int j=0;j<mojiretu_mini.length();j++){
					char ch=mojiretu_mini.charAt(j);
					if(ch<' '){
						mojiretu=mojiretu+ch;
						if(ch=='\n') cnt_x=0;
						continue;
					}
					int moji_width=fontMetrics.charWidth(ch);
					if((cnt_x+moji_width)>(Obj.Width-IMG_OFFSET*2)){
						mojiretu=mojiretu+"\n";
						cnt_x=moji_width;
					}else {
						cnt_x+=moji_width;
					}
					mojiretu+=ch;
				}
			}else mojiretu=mojiretu_mini;
		}else{
			int moji_height=(((132 * FontSize) + 50) / 100);
			// Height 200, FontSize 32 and no spacing give (200-12)/42 = 4 characters per column;
			// the loop then breaks before the fifth character, since 168+42 exceeds 188.
			int moji_per_col_max=(int)Math.floor((Obj.Height-IMG_OFFSET*2)/(moji_height+LineSpace));
			if(s.length()>=moji_per_col_max){
				int pos_y=0;
				mojiretu="";
				for(int i=0;i<s.length();i++){
					char ch=s.charAt(i);
					if(ch<' '){
						mojiretu=mojiretu+ch;
						if(ch=='\n') pos_y=0;
						continue;
					}
					if((pos_y+moji_height)>(Obj.Height-IMG_OFFSET*2)){
						mojiretu=mojiretu+"\n";
						pos_y=moji_height;
					}else {
						pos_y+=moji_height;
					}
					mojiretu+=ch;
				}
			}else mojiretu=s;
		}
		// The wrapped text replaces FNowText, so UpDateImg draws it as is.
		FNowText=mojiretu;

	}



}

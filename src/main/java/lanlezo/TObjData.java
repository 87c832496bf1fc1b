/*
 * Keeps the runtime data behind one TObj: a helper object chosen by type, a table of page images,
 * and an audio clip for sound and MIDI objects. Draw fills the image table lazily through
 * loadImage, which reads a packed record from obj.pFile's virtual file buffer. That record gives
 * the RGB as a fill colour, another object's page or a picture file, then adds a run-length alpha
 * channel. Draw copies the current page either by a plain pixel offset or through the transforms
 * in ds. Every image allocation adds Width*Height to the applet's shared UseObjDataImgSize budget.
 */
package lanlezo;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

public class TObjData{
	TObj obj;
	/**
	 * One TImg per page. Pages may point to the same TImg instance, and a null slot or
	 * applet.FreeImg counts as not loaded.
	 */
	TImg[] imgTbl=null;
	Object ObjData = null;
	AudioClip audioClip;

	/**
	 * UpDateImgReqF makes the next Draw of a text or table object render its image again; Draw
	 * clears it.
	 */
	boolean
		UpDateImgReqF=false,
		UseSetImgF=false;



	TObjData(TObj obj){
		this.obj=obj;

		// Text, table, exe and WMF objects use one image slot; JPEG, sound and MIDI get one slot
		// per PageStrList entry. The other types never touch imgTbl, because Draw returns before
		// reaching it.
		switch(this.obj.ObjType){
		case Def.otDrawObj:		ObjData = new TDrawObjData(this.obj);		break;
		case Def.otControlObj:		ObjData = new TControlObjData(this.obj);	break;
		case Def.otPenObj:		ObjData = new TPenObjData(this.obj);		break;
		case Def.otPaintObj:		ObjData = new TPaintObjData(this.obj);		break;

		case Def.otExeObj:
			imgTbl = new TImg[1];
			break;

		case Def.otWMFObj:
			imgTbl = new TImg[1];
			break;

		case Def.otTextObj:
			imgTbl = new TImg[1];imgTbl[0]=null;
			ObjData = new TTextObjData(this.obj);	break;

		case Def.otTableObj:
			imgTbl = new TImg[1];imgTbl[0]=null;
			ObjData = new TTableObjData(this.obj);	break;

		case Def.otJPEGObj:
			imgTbl = new TImg[this.obj.PageStrList.length];
			for(int i=0;i<this.obj.PageStrList.length;i++)
				imgTbl[i]=null;
			break;

		case Def.otSoundObj:{
			imgTbl = new TImg[this.obj.PageStrList.length];
			// The clip path is Base_FolderName plus LoadSaveId, resolved against the applet's code
			// base.
			String s = obj.applet.Base_FolderName + obj.LoadSaveId + ".au";
			audioClip = obj.applet.getAudioClip(obj.applet.getCodeBase(),s);
			}break;

		case Def.otMidiObj:{
			imgTbl = new TImg[this.obj.PageStrList.length];
			String s = obj.applet.Base_FolderName + obj.LoadSaveId + ".mid";
			audioClip = obj.applet.getAudioClip(obj.applet.getCodeBase(),s);
			}break;

		}
	}



	/**
	 * ds holds twelve doubles: ds[0..5] map Img coordinates to object coordinates centred on the
	 * object, and ds[6..11] map them back. cRect is the area of Img to repaint.
	 */
	void Draw(TImg Img,Rectangle cRect,double[] ds,int alpha ,TRunTimeWinF RunTimeWinF){
		int PageNo = obj.NowPageNo;

	//Visible Chk

		if (!cRect.intersects(Img.imgRect)) return;
		cRect = cRect.intersection(Img.imgRect);

	//draw obj type

		switch(obj.ObjType){
		default:
			return;

		case Def.otDrawObj:
			((TDrawObjData)ObjData).Draw(Img,cRect,ds,alpha,1.0,1.0,RunTimeWinF);
			return;
		case Def.otControlObj:
			((TControlObjData)ObjData).Draw(Img,cRect,ds,alpha,RunTimeWinF);
			return;

		case Def.otTextObj:
			if(UpDateImgReqF){

				UpDateImgReqF = false;

				// FreeImg marks a slot released by freeObjDataImg, so the image is rebuilt as if
				// it had never been made.
				if(imgTbl[0] == null || imgTbl[0] == obj.applet.FreeImg)
					imgTbl[0] = new TImg(0,0,obj.Width,obj.Height);

				((TTextObjData)ObjData).UpDateImg(imgTbl[0]);
			}else{
				if(imgTbl[0] == null || imgTbl[0] == obj.applet.FreeImg)	loadImage(0,1,null);
			}
			break;

		case Def.otJPEGObj:
			loadImage(PageNo,-1,null);
			// When the low byte and bits 16-23 of AnimDef_EffectData are both nonzero, a
			// transition is running, so the next page is loaded as its second image.
			if((obj.AnimDef_EffectData&0xff) != 0&&(obj.AnimDef_EffectData&0xff0000)!=0)
				loadImage((PageNo+1)%obj.PageStrList.length,-1,null);
			break;

		case Def.otSoundObj:
			if(imgTbl[PageNo] == null)
				imgTbl[PageNo] = obj.applet.ObjIconImg[(PageNo==0)?0:1];
			break;

		case Def.otMidiObj:
			if(imgTbl[PageNo] == null)
				imgTbl[PageNo] = obj.applet.ObjIconImg[(PageNo==0)?2:3];
			break;

		case Def.otTableObj:
			if(imgTbl[0] == null){
				// The pixels are added to the budget before allocating; passing MaxObjDataImgSize
				// frees cached images first.
				obj.applet.UseObjDataImgSize += obj.Width*obj.Height;
				if(obj.applet.UseObjDataImgSize > obj.applet.MaxObjDataImgSize)
					obj.applet.freeObjDataImg();

				imgTbl[0] = new TImg(0,0,obj.Width,obj.Height);
				UpDateImgReqF = true;
			}
			if(UpDateImgReqF){
				UpDateImgReqF = false;
				((TTableObjData)ObjData).GetImg(imgTbl[0]);
			}
			break;
	
		case Def.otExeObj:
			loadImage(0,10,null);
			break;

		case Def.otWMFObj:
			loadImage(0,1,null);
			break;
		}

		// Single-slot types fall back to slot 0, so a text object on page 2 still draws imgTbl[0].
		if(PageNo >= imgTbl.length) PageNo=0;
		if(imgTbl[PageNo] == null) return;

		Rectangle imgRect = new Rectangle(0,0,obj.Width,obj.Height);
		Rectangle destRect = cRect.intersection(Img.imgRect);

		// Identity scale with whole-number translation allows a direct pixel copy. For example,
		// ds[2]=-50 and Width=100 give an offset of -50+50=0, so screen x equals image x.
		if(ds[0]==1.0 && ds[1] == 0.0 && ds[3] == 0.0 && ds[4] == 1.0
											&& Math.floor(ds[2])==ds[2] && Math.floor(ds[5])==ds[5]){
		//Rot==None
			Rectangle drawRect = new Rectangle(cRect);

			drawRect.x +=(int)(ds[2] + obj.Width/2);
			drawRect.y +=(int)(ds[5] + obj.Height/2);
			if(!drawRect.intersects(imgRect)) return;
			// The source start is clipped to 0, because drawRect may start left of or above the
			// image.
			int SrcX = (drawRect.x>0)?drawRect.x:0;
			int SrcY = (drawRect.y>0)?drawRect.y:0;
			destRect = drawRect.intersection(imgRect);
			destRect.x -=(int)(ds[2]+obj.Width/2);
			destRect.y -=(int)(ds[5]+obj.Height/2);

			if((obj.AnimDef_EffectData&0xff) != 0&&(obj.AnimDef_EffectData&0xff0000) != 0){
				double pageNo;
				if((pageNo = obj.getAnimEffectPageNo()) > 1e-10){
					// The effect works on a copy, so the cached page, which other pages may share,
					// stays unchanged.
					TImg src = new TImg(imgTbl[PageNo].imgRect);
					System.arraycopy(imgTbl[PageNo].data,0,src.data,0,src.data.length);

					int PageNo2 = (obj.ObjType == Def.otJPEGObj) ? ((PageNo+1)%obj.PageStrList.length) : 0;
					obj.applet.AnimEffect.UpdateImg(src,imgTbl[PageNo2],obj.AnimDef_EffectData,pageNo,obj);
					src.Draw(Img,destRect,alpha,SrcX,SrcY);
					src = null;
				}else
					imgTbl[PageNo].Draw(Img,destRect,alpha,SrcX,SrcY);
			}else
				imgTbl[PageNo].Draw(Img,destRect,alpha,SrcX,SrcY);

		}else{
		//Rot
			double
				XAry[]=new double[4],
				YAry[]=new double[4];
			Rectangle
				drawRect = new Rectangle(),
				sRect = destRect;

			XAry[0] = ds[0]*sRect.x + ds[1]*sRect.y + ds[2];
			XAry[1] = ds[0]*(sRect.x+sRect.width) + ds[1]*sRect.y + ds[2];
			XAry[2] = ds[0]*sRect.x + ds[1]*(sRect.y+sRect.height) + ds[2];
			XAry[3] = ds[0]*(sRect.x+sRect.width) + ds[1]*(sRect.y+sRect.height) + ds[2];

			YAry[0] = ds[3]*sRect.x + ds[4]*sRect.y + ds[5];
			YAry[1] = ds[3]*(sRect.x+sRect.width) + ds[4]*sRect.y + ds[5];
			YAry[2] = ds[3]*sRect.x + ds[4]*(sRect.y+sRect.height) + ds[5];
			YAry[3] = ds[3]*(sRect.x+sRect.width) + ds[4]*(sRect.y+sRect.height) + ds[5];

			// The bounding box of the four mapped corners is shifted by half the size into image
			// coordinates, with one pixel of margin each side for rounding.
			drawRect.x = (int)Math.floor(Misc.MinData(XAry)+obj.Width/2.0)-1;
			drawRect.y = (int)Math.floor(Misc.MinData(YAry)+obj.Height/2.0)-1;
			drawRect.width = (int)Math.ceil(Misc.MaxData(XAry)+obj.Width/2.0) +1-drawRect.x;
			drawRect.height = (int)Math.ceil(Misc.MaxData(YAry)+obj.Height/2.0) +1-drawRect.y;

			if(!drawRect.intersects(imgRect)) return;
			destRect = drawRect.intersection(imgRect);
			destRect.x -=obj.Width/2;
			destRect.y -=obj.Height/2;

			// With an odd size, integer halving loses half a pixel, so the box grows by one pixel
			// on each side.
			if((obj.Width&1)!=0){destRect.x--;destRect.width+=2;}
			if((obj.Height&1)!=0){destRect.y--;destRect.height+=2;}

			// The image-space box is mapped back into Img through the inverse transform, with two
			// pixels of margin at the top and left.
			XAry[0] = ds[6]*destRect.x + ds[7]*destRect.y + ds[8];
			XAry[1] = ds[6]*(destRect.x+destRect.width) + ds[7]*destRect.y + ds[8];
			XAry[2] = ds[6]*destRect.x + ds[7]*(destRect.y+destRect.height) + ds[8];
			XAry[3] = ds[6]*(destRect.x+destRect.width) + ds[7]*(destRect.y+destRect.height) + ds[8];

			YAry[0] = ds[9]*destRect.x + ds[10]*destRect.y + ds[11];
			YAry[1] = ds[9]*(destRect.x+destRect.width) + ds[10]*destRect.y + ds[11];
			YAry[2] = ds[9]*destRect.x + ds[10]*(destRect.y+destRect.height) + ds[11];
			YAry[3] = ds[9]*(destRect.x+destRect.width) + ds[10]*(destRect.y+destRect.height) + ds[11];

			sRect.x = (int)Math.floor(Misc.MinData(XAry))-2;
			sRect.y = (int)Math.floor(Misc.MinData(YAry))-2;
			sRect.width = (int)Math.ceil(Misc.MaxData(XAry)) +1 - sRect.x;
			sRect.height = (int)Math.ceil(Misc.MaxData(YAry)) +1 - sRect.y;
			if(!sRect.intersects(Img.imgRect)) return;
			sRect = sRect.intersection(Img.imgRect);

			if((obj.AnimDef_EffectData&0xff) != 0&&(obj.AnimDef_EffectData&0xff0000) != 0){
				double pageNo;
				if((pageNo = obj.getAnimEffectPageNo()) > 1e-10){
					TImg src = new TImg(imgTbl[PageNo].imgRect);
					System.arraycopy(imgTbl[PageNo].data,0,src.data,0,src.data.length);

					int PageNo2 = (obj.ObjType == Def.otJPEGObj) ? ((PageNo+1)%obj.PageStrList.length) : 0;
					obj.applet.AnimEffect.UpdateImg(src,imgTbl[PageNo2],obj.AnimDef_EffectData,pageNo,obj);
					src.Draw(Img,sRect,ds,alpha,obj.Width/2.0,obj.Height/2.0);
					src = null;
				}else
					imgTbl[PageNo].Draw(Img,sRect,ds,alpha,obj.Width/2.0,obj.Height/2.0);
			}else
				imgTbl[PageNo].Draw(Img,sRect,ds,alpha,obj.Width/2.0,obj.Height/2.0);
		}
	}



	/**
	 * For JPEG objects this walks back to the nearest earlier page that has data, because pages
	 * without data reuse the previous page's image.
	 */
	void SetPreLoadImage(Image img,int PageNo){
		if(imgTbl[PageNo] != null && imgTbl[PageNo] != obj.applet.FreeImg) return;

		if(obj.ObjType == Def.otJPEGObj){
			int idx,preLoadPageNo;

			preLoadPageNo = PageNo;
			idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";"+preLoadPageNo+";");

			while((idx == -1 || obj.pFile.VFileSize[idx] <= 0)&&preLoadPageNo>0){
				idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";"+--preLoadPageNo+";");
			}

			loadImage(preLoadPageNo,-1,img);

		}else{
			if(obj.ObjType != Def.otExeObj)
				loadImage(0,1,img);
			else
				loadImage(0,10,img);
		}
	}



	/**
	 * Mode -1 looks up the record "name;PageNo;" and the file LoadSaveId-PageNo.jpg. Any other
	 * mode is used as the record key, with LoadSaveId.jpg. A slot that is already loaded is kept.
	 */
	void loadImage(int PageNo,int mode,Image img){

		int i,idx;
		String str;

		if(imgTbl[PageNo] != null && imgTbl[PageNo] != obj.applet.FreeImg) return;

		if(mode == -1){
			idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";"+PageNo+";");
			str = obj.applet.Base_FolderName + obj.LoadSaveId+"-"+PageNo+".jpg";
		}else{
			idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";"+mode+";");
			str = obj.applet.Base_FolderName + obj.LoadSaveId+".jpg";
		}

		if(idx == -1 || obj.pFile.VFileSize[idx] <= 0){
		//No Img Data : share previous page or create empty img
			if(PageNo > 0){
				loadImage(PageNo-1,mode,null);
				imgTbl[PageNo] = imgTbl[PageNo-1];
			}else{
				obj.applet.UseObjDataImgSize += obj.Width*obj.Height;
				if(obj.applet.UseObjDataImgSize > obj.applet.MaxObjDataImgSize)
					obj.applet.freeObjDataImg();

				imgTbl[0] = new TImg(0,0,obj.Width,obj.Height);
				if(obj.ObjType == Def.otTextObj){
					((TTextObjData)ObjData).SetFromNowText(obj.FText);
					((TTextObjData)ObjData).UpDateImg(imgTbl[0]);
				}
			}
			return;
		}

	//Check Load

		obj.applet.UseObjDataImgSize += obj.Width*obj.Height;
		if(obj.applet.UseObjDataImgSize > obj.applet.MaxObjDataImgSize)
			obj.applet.freeObjDataImg();

		imgTbl[PageNo] = new TImg(0,0,obj.Width,obj.Height);


	//Obj Img File Load

		byte
			imgMode;
		int
			MemPos = obj.pFile.VFilePos[idx];
		byte
			buff[] = obj.pFile.VFileBuff;

		// The first byte picks the format. 'r' is followed by three RGB bytes, then run-length
		// alpha. 's' is followed by two big-endian 32-bit ints: an object index and a page index.
		// Anything else means a picture file, followed by alpha in 'q' or 'p' form.
		imgMode = buff[MemPos++];
		switch(imgMode){

		case 'r':		//RGB fill Img
			int color;
			color = ((buff[MemPos++]&0xff)<<16) | ((buff[MemPos++]&0xff)<<8) | (buff[MemPos++]&0xff);
			imgTbl[PageNo].fillColor(color);
			break;

		case 's':		//ShareObjDataImg
			i = (buff[MemPos++]&0xff)<<24 | (buff[MemPos++]&0xff)<<16 | (buff[MemPos++]&0xff)<<8 | (buff[MemPos++]&0xff);
			// A bad index returns here, leaving the blank image allocated above.
			if(i < 0 || i >= obj.applet.ObjTbl.length || obj.applet.ObjTbl[i] == null) return;
			TObjData ShareObjData;
			ShareObjData = obj.applet.ObjTbl[i].objData;
			i = (buff[MemPos++]&0xff)<<24 | (buff[MemPos++]&0xff)<<16 | (buff[MemPos++]&0xff)<<8 | (buff[MemPos++]&0xff);
			if(ShareObjData == null || ShareObjData.imgTbl == null || i < 0 || i >= ShareObjData.imgTbl.length) return;
			ShareObjData.loadImage(i,-1,null);
			// This shares the other object's TImg instance; no pixels are copied.
			imgTbl[PageNo] = ShareObjData.imgTbl[i];
			return;

		default:		//Img File
			Image TmpImg;
			if(img!=null)
				TmpImg = img;
			else{
				// A preloaded image is waited on under tracker id 200+i. Otherwise the file is
				// fetched under id 1 and then removed from the tracker, so later waits do not
				// include it.
				i = obj.applet.GetPreLoadIdx(obj,PageNo);
				try{
					if(i!=-1){
						TmpImg = obj.applet.PreLoadImageTbl[i];
						obj.applet.mediaTracker.waitForID(200 + i);
					}else{
						TmpImg = obj.applet.getImage(obj.applet.getCodeBase(),str);
						obj.applet.mediaTracker.addImage(TmpImg, 1);
						obj.applet.mediaTracker.waitForID(1);
						obj.applet.mediaTracker.removeImage(TmpImg,1);
					}
				}catch(InterruptedException e){e.printStackTrace();return;}
			}
			PixelGrabber pg;
			// Pixels are written as packed ARGB straight into the page's data, with scan width
			// obj.Width.
			pg = new PixelGrabber(TmpImg,0,0,obj.Width,obj.Height,imgTbl[PageNo].data,0,obj.Width);
			try{pg.grabPixels();}catch(InterruptedException e){e.printStackTrace();};
			pg = null;
			break;
		}

	//Alpha Data

		int[] data = imgTbl[PageNo].data;
		int ImgSize = obj.Width*obj.Height;

		switch(imgMode){

		case 'q':
		case 'r':		//Run-Length
			// The first byte seeds the previous value. A byte that differs sets one pixel's alpha.
			// A byte equal to the previous one is followed by a count of pixels: one byte, 255
			// escapes to two bytes, and a high byte of 0xff escapes to four. For example, with
			// previous 0x40, the bytes 0x40 0x03 give three pixels of alpha 0x40.
			i = (buff[MemPos++] & 0xff);

			for(int v=0;v<ImgSize;){
				int k = (buff[MemPos++] & 0xff);
				int color = k<<24;
				if(k==i){
					k = (buff[MemPos++] & 0xff);
					if(k==255){
						k = (buff[MemPos++] & 0xff)<<8;
						if((k & 0xff00)!=0xff00)
							k = k | (buff[MemPos++] & 0xff);
						else{
							k = (buff[MemPos++] & 0xff);
							k = (k<<8) | (buff[MemPos++] & 0xff);
							k = (k<<8) | (buff[MemPos++] & 0xff);
							k = (k<<8) | (buff[MemPos++] & 0xff);
						}
					}
					// A negative count, or one past the end, fills to the last pixel.
					int d = (k < 0 || k > ImgSize - v) ? ImgSize : v+k;
					// Only the alpha byte is replaced; the RGB from the first stage is kept.
					for(;v<d;v++)	data[v]=((data[v])&0xffffff|color);
				}else{
					data[v]=((data[v])&0xffffff|color);
					i = k;
					v++;
				}
			}
			break;

		// Each byte is one pixel's alpha. When a byte repeats the previous one, the next byte
		// counts further pixels (0 means 255). For example, 0x10 0x10 0x03 0x20 gives pixels 0-3
		// alpha 0x10 and pixel 4 alpha 0x20.
		case 'p':{		//auto Run-Length
			int count = 0;
			int k = (buff[MemPos++] & 0xff);
			int color = k;
			for(int v=0;v<ImgSize;v++){
				if(count > 0){count--;}
				else{
					int prev = k;
					color = prev<<24;
					k = (buff[MemPos++] & 0xff);
					if(k==prev){
						count = (buff[MemPos++] & 0xff);
						if(count==0){count=255;}
						// Near the end of the image no further byte is read.
						if(v+count<ImgSize-1)
							k = (buff[MemPos++] & 0xff);
					}
				}
				data[v]=((data[v])&0xffffff|color);
			}
			}break;

		default:
			System.out.println("File Err ImgMode is Not Support ImgMode = " + imgMode);
			return;
		}
		// Following pages that have no data of their own share this image. This stops at the first
		// filled slot or the first page with data.
		if(mode==-1)
			for(i=PageNo+1;i<obj.PageStrList.length&&imgTbl[i]==null;i++){
				idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";"+i+";");
				if(idx!=-1 && obj.pFile.VFileSize[idx]>0)break;
				imgTbl[i]=imgTbl[PageNo];
			}

		// Text objects from file version 300 onward with an "Effect" record have that effect
		// applied to slot 0.
		if(obj.ObjType == Def.otTextObj && obj.pFile.VersionNo >= 300){
			idx = obj.pFile.GetVFileIdx(obj.getVFileName()+";Effect;");
			if(idx!=-1)
				new TEffect(obj,idx).Execute(obj,imgTbl[0]);
		}
	}



	/**
	 * Page 0 counts as the stopped state; any other page starts the clip, looping when ClipF is
	 * set.
	 */
	void NoticeShow(){
		if(audioClip == null) return;

		if(obj.NowPageNo==0){
			if(obj.ClipF){
				audioClip.stop();
			}
		}else{
			// Only one MIDI clip plays at a time: the previous one is stopped and this one is
			// recorded in its place.
			if(obj.ObjType == Def.otMidiObj){
				if(obj.applet.SimMainF.LastMidiAudioClip != null)
					obj.applet.SimMainF.LastMidiAudioClip.stop();
				obj.applet.SimMainF.LastMidiAudioClip = audioClip;
			}

			if(obj.ClipF) audioClip.loop();
			else audioClip.play();
		}
	}

	void NoticeHide(){
		if(audioClip!=null) audioClip.stop();
	}

	void NoticeChangePageNo(){
		if(obj.NowPageNo != 0 ){
			// Bit 0x10 of AnimDef_AnimRunMode starts the sound again on every change to a nonzero
			// page.
			if((obj.AnimDef_AnimRunMode & 0x10) != 0){
				NoticeShow();
			}
		}else{
			if(obj.ClipF) NoticeHide();
		}
	}

	/**
	 * Returns the packed ARGB value of the current page at (x,y), with coordinates clamped to the
	 * image edge. Only JPEG and exe images are loaded on demand here; with no image it returns 0.
	 */
	int getPixel(int x,int y){
		int NowPageNo = obj.NowPageNo;
		if(NowPageNo >= imgTbl.length) NowPageNo=0;

		TImg img = imgTbl[NowPageNo];
		if(img == null){
			switch(obj.ObjType){
			case Def.otJPEGObj:loadImage(NowPageNo,-1,null);break;		//Load Img
			case Def.otExeObj:loadImage(0,10,null);break;				//Load Img
			}
			img = imgTbl[NowPageNo];
			if(img == null) return 0;
		}

		//Return Color
		
		if(x<0) x=0;
		else if(x>=img.width) x=img.width-1;
		if(y<0) y=0;
		else if(y>=img.height) y=img.height-1;
		return img.data[y*img.width+x];
	}

	/**
	 * True only when both slots hold the same TImg instance, such as pages shared by loadImage.
	 */
	boolean isSameImgPage(int PageNo1,int PageNo2){
		return (imgTbl[PageNo1] != null && imgTbl[PageNo1] == imgTbl[PageNo2]);
	}

}

package lanlezo;
import java.awt.Rectangle;

/**
 * Draws line and point series into the int pixel array of a TImg (row-major, stride img.width).
 * The top byte of each pixel is its alpha, and a zero top byte counts as an empty pixel.
 */
class TTableObjData {

	/**
	 * When true, every (a, b) pair in a point list is read as (y, x) instead of (x, y).
	 */
	boolean HorzDispF;
	TObj Obj;

	/**
	 * Draws a polyline through the (x, y) pairs in lineList. It puts a round dot at each point and
	 * joins consecutive points with an antialiased, optionally patterned stroke. LineType 0 draws
	 * nothing.
	 */
	void DrawLineList(TImg img, TIntList lineList, TChartDisp chartDisp, int pageNo, int unitNo) {

		byte type = chartDisp.LineType;
		int lWidth = chartDisp.LineWidth;
		if (lWidth < 1) {
			lWidth = 1;
		}

		int imgW = img.width;
		int imgH = img.height;

		int b, g, r;
		int linePattern;
		int xPos = 0, yPos = 0; // Int
		double xPos2, yPos2; // Double precision
		int xPos3 = 0, yPos3 = 0; // Int
		int patternCount = -1;
		boolean patternF = true;

		// Line type
		if (type == 0) { // no line
			return;
		}

		for (int i = 0; i < lineList.Count; i = i + 2) {

			// The color index is the number of the segment that ends at this point, so the first
			// point asks for index -1.
			int lcolor = GetLineColor(chartDisp, pageNo, i / 2 - 1);
			b = lcolor & 0xFF;
			g = (lcolor >> 8) & 0xFF;
			r = (lcolor >> 16) & 0xFF;

			// xPos/yPos take the previous point's integer coordinates. They are only meaningful
			// from the second point on.
			xPos = (int) xPos3;
			yPos = (int) yPos3;

			if (HorzDispF == false) {
				xPos2 = lineList.Items[i];
				xPos3 = (int) lineList.Items[i];
				yPos2 = lineList.Items[i + 1];
				yPos3 = (int) lineList.Items[i + 1];
			} else {
				xPos2 = lineList.Items[i + 1];
				xPos3 = (int) lineList.Items[i + 1];
				yPos2 = lineList.Items[i];
				yPos3 = (int) lineList.Items[i];
			}

			// Dot radii, squared. Example: width 3 gives lWidthH 2, lwx2 2, lwx2b 4. The centre
			// and its four neighbours are solid, and the diagonal pixels are blended at half
			// strength.
			int lWidthH = (lWidth + 1) / 2;
			int lwx2 = (lWidth * lWidth) / 4;
			int lwx2b = ((lWidth + 1) * (lWidth + 1)) / 4;

			// The dot at the point follows the pattern state of the last drawn pixel
			if (patternF == false) {
				lWidthH = -1;
			}

			for (int dx = (-lWidthH); dx <= lWidthH; dx++) {
				for (int dy = (-lWidthH); dy <= lWidthH; dy++) {
					if ((dx * dx + dy * dy < lwx2) && (xPos3 + dx >= 0) && (xPos3 + dx < imgW) && (yPos3 + dy >= 0) && (yPos3 + dy < imgH)) {
						img.data[(yPos3 + dy) * imgW + xPos3 + dx] = lcolor;

					} else if ((dx * dx + dy * dy < lwx2b) && (xPos3 + dx >= 0) && (xPos3 + dx < imgW) && (yPos3 + dy >= 0) && (yPos3 + dy < imgH)) {
						int index = (yPos3 + dy) * imgW + xPos3 + dx;
						int alpha = 128;
						int alpha2 = 256 - alpha;

						// An empty destination takes the line color with alpha alpha2. Otherwise
						// each channel is mixed as (alpha2*line + alpha*old)/256 and the pixel
						// becomes opaque.
						if ((img.data[index] & 0xff000000) == 0) {
							img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
						} else {
							int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
							img.data[index++] = 0xff000000 | v;
						}
					}
				}
			}

			// The first point only gets a dot, because there is no previous point to join.
			if (i == 0) {
				continue;
			}

			// Zero-length segments are skipped, which also keeps the divisions below from dividing
			// by zero.
			if (xPos3 - xPos != 0 || yPos3 - yPos != 0) {
				// The loop steps along the longer axis, one pixel per step. In this branch that is
				// y, so |correctedCoeff| never exceeds 1024.
				if (Math.abs(xPos3 - xPos) < Math.abs(yPos3 - yPos)) {
					// Half the stroke's extent across the stepping axis, in quarter pixels, minus
					// 1. Example: width 2 on a vertical segment gives 2*2*1-1 = 3. The centre
					// pixel is then solid, the pixels on either side are blended at alpha 128, and
					// pixels two away are left untouched.
					int lineLBase = (int) (2 * lWidth * Math.sqrt((yPos2 - yPos) * (yPos2 - yPos) + (xPos2 - xPos) * (xPos2 - xPos)) / Math.abs(yPos3 - yPos) - 1);
					int lineLBaseH = (lineLBase + 1) / 2;
					int correctedCoeff = (1024 * (xPos3 - xPos)) / (yPos3 - yPos);
					int sign = 1;

					if (yPos < yPos3) {
						sign = 1;
					} else {
						sign = -1;
					}

					for (int yInd = yPos; (yPos3 - yInd) * sign >= 0; yInd += sign) {
						// The counter advances before clipping and is never reset between
						// segments. Dashes therefore keep their phase across joins and across
						// off-image stretches.
						++patternCount;
						int yInd2 = yInd - yPos;

						if ((yInd < 0) || (yInd >= imgH)) {
							continue;
						}

						// Periods in pixels: dash is 8 on and 2 off; dot is 2 on and 2 off.
						// Dash-dot has a period of 27 with gaps at 16-18 and 22-24. Dash-dot-dot
						// has a period of 33 with gaps at 16-18, 22-24 and 28-30. Any other
						// nonzero type leaves patternF true, which draws a solid line.
						if (type == 2) { // dash
							patternF = (patternCount % 10) < 8;
						} else if (type == 3) { // dot
							patternF = (patternCount % 4) < 2;
						} else if (type == 4) { // dash-dot
							linePattern = patternCount % 27;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
						} else if (type == 5) { // dash-dot-dot
							linePattern = patternCount % 33;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
							patternF = patternF && ((linePattern < 28) || (linePattern > 30));
						}

						if (patternF == true) {
							// Centre of the stroke on this row, in quarter pixels.
							// correctedCoeff/256 is 4*dx/dy, and the +128 rounds the division.
							int correctedXPos = 4 * xPos + ((correctedCoeff * yInd2 + 128) / 256);
							int correctedXPos2 = correctedXPos / 4;

							for (int lineInd = (correctedXPos2 - lineLBaseH); lineInd <= (correctedXPos2 + lineLBaseH); lineInd++) {
								// Negative values lie inside the stroke and are painted solid.
								// Values 0, 1 and 2 are blended with alpha 64, 128 and 192, so the
								// line's own weight drops from 192 to 64.
								int dLineL = Math.abs(correctedXPos - 4 * lineInd) - lineLBase;
								if ((lineInd < 0) || (lineInd >= imgW)) {
									continue;
								} if (dLineL < 0) {
									img.data[imgW * yInd + lineInd] = lcolor;
								} else if (dLineL < 3) {
									int index = imgW * yInd + lineInd;
									int alpha = 64 * (dLineL + 1);
									int alpha2 = 256 - alpha;

									if ((img.data[index] & 0xff000000) == 0) {
										img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
									} else {
										int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
										img.data[index++] = 0xff000000 | v;
									}
								}
							}
						}
					}
				} else {
					int lineLBase = (int) (2 * lWidth * Math.sqrt((yPos2 - yPos) * (yPos2 - yPos) + (xPos2 - xPos) * (xPos2 - xPos)) / Math.abs(xPos3 - xPos) - 1);
					int lineLBaseH = (lineLBase + 1) / 2;
					int correctedCoeff = (1024 * (yPos3 - yPos)) / (xPos3 - xPos);
					int sign = 1;

					if (xPos < xPos3) {
						sign = 1;
					} else {
						sign = -1;
					}

					for (int xInd = xPos; (xPos3 - xInd) * sign >= 0; xInd += sign) {
						++patternCount;
						int xInd2 = xInd - xPos;

						if ((xInd < 0) || (xInd >= imgW)) {
							continue;
						}

						if (type == 2) { // dash
							patternF = (patternCount % 10) < 8;
						} else if (type == 3) { // dot
							patternF = (patternCount % 4) < 2;
						} else if (type == 4) { // dash-dot
							linePattern = patternCount % 27;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
						} else if (type == 5) { // dash-dot-dot
							linePattern = patternCount % 33;
							patternF = (linePattern < 16) || (linePattern > 18);
							patternF = patternF && ((linePattern < 22) || (linePattern > 24));
							patternF = patternF && ((linePattern < 28) || (linePattern > 30));
						}

						if (patternF == true) {
							int correctedYPos = 4 * yPos + ((correctedCoeff * xInd2 + 128) / 256);
							int correctedYPos2 = correctedYPos / 4;

							for (int lineInd = (correctedYPos2 - lineLBaseH); lineInd <= (correctedYPos2 + lineLBaseH); lineInd++) {
								int dLineL = Math.abs(correctedYPos - 4 * lineInd) - lineLBase;
								if ((lineInd < 0) || (lineInd >= imgH)) {
									continue;
								}
								if (dLineL < 0) {
									img.data[imgW * lineInd + xInd] = lcolor;
								} else if (dLineL < 3) {
									int index = imgW * lineInd + xInd;
									int alpha = 64 * (dLineL + 1);
									int alpha2 = 256 - alpha;

									if ((img.data[index] & 0xff000000) == 0) {
										img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
									} else {
										int v = ((((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16))));
										img.data[index++] = 0xff000000 | v;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws independent segments stored as x1, y1, x2, y2 quadruples. All segments use LineColorS
	 * made opaque, there are no end dots, and HorzDispF is not applied.
	 */
	void DrawLineList4(TImg img, TIntList lineList, TChartDisp chartDisp) {

		byte type = chartDisp.LineType;
		int lWidth = chartDisp.LineWidth;
		if (lWidth < 1) {
			lWidth = 1;
		}

		int imgW = img.width;
		int imgH = img.height;

		int b, g, r;
		int lineXPos1, lineYPos1, lineXPos2, lineYPos2; // Int
		int patternCount = -1;
		boolean patternF = true;

		int pattern;

		// Line type
		if (type == 0) { // no line
			return;
		}

		for (int i = 0; i < lineList.Count; i = i + 4) {

			b = chartDisp.LineColorS & 0xFF;
			g = (chartDisp.LineColorS >> 8) & 0xFF;
			r = (chartDisp.LineColorS >> 16) & 0xFF;
			// The top byte is forced to 0xFF, so solid pixels are always opaque whatever alpha
			// LineColorS carries.
			int lcolor = 0xFF000000 | (r << 16) | (g << 8) | b;

			lineXPos1 = (int) lineList.Items[i];
			lineYPos1 = (int) lineList.Items[i + 1];
			lineXPos2 = (int) lineList.Items[i + 2];
			lineYPos2 = (int) lineList.Items[i + 3];

			// Degenerate segments are skipped. They also leave the pattern counter unchanged.
			if (lineXPos2 - lineXPos1 == 0 && lineYPos2 - lineYPos1 == 0) {
				continue;
			}

			if (Math.abs(lineXPos2 - lineXPos1) < Math.abs(lineYPos2 - lineYPos1)) {
				int lineLBase = (int) (2 * lWidth * Math.sqrt((double) (lineYPos2 - lineYPos1) * (lineYPos2 - lineYPos1) + (double) (lineXPos2 - lineXPos1) * (lineXPos2 - lineXPos1)) / Math.abs(lineYPos2 - lineYPos1) - 1);
				int lineLBaseH = (lineLBase + 1) / 2;
				int correctedCoeff = (1024 * (lineXPos2 - lineXPos1)) / (lineYPos2 - lineYPos1);
				int sign = 1;

				if (lineYPos1 < lineYPos2) {
					sign = 1;
				} else {
					sign = -1;
				}

				for (int yInd = lineYPos1; (lineYPos2 - yInd) * sign >= 0; yInd += sign) {

					if (type == 2) { // dash
						patternF = ((++patternCount) % 10) < 8;
					} else if (type == 3) { // dot
						patternF = ((++patternCount) % 4) < 2;
					} else if (type == 4) { // dash-dot
						pattern = (++patternCount) % 27;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
					} else if (type == 5) { // dash-dot-dot
						pattern = (++patternCount) % 33;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
						patternF = patternF && ((pattern < 28) || (pattern > 30));
					} else { // no pattern
						// The counter still advances here, so every line type counts pixels the
						// same way.
						++patternCount;
					}
					int yInd2 = yInd - lineYPos1;

					if ((yInd < 0) || (yInd >= imgH)) {
						continue;
					}

					if (patternF == true) {
						int correctedXPos = 4 * lineXPos1 + ((correctedCoeff * yInd2 + 128) / 256);
						int correctedXPos2 = correctedXPos / 4;

						for (int lineInd = (correctedXPos2 - lineLBaseH); lineInd <= (correctedXPos2 + lineLBaseH); lineInd++) {
							int dLineL = Math.abs(correctedXPos - 4 * lineInd) - lineLBase;
							if ((lineInd < 0) || (lineInd >= imgW)) {
								continue;
							}
							if (dLineL < 0) {
								img.data[imgW * yInd + lineInd] = lcolor;
							} else if (dLineL < 3) {
								int index = imgW * yInd + lineInd;
								int alpha = 64 * (dLineL + 1);
								int alpha2 = 256 - alpha;

								if ((img.data[index] & 0xff000000) == 0) {
									img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
								} else {
									int v = ((((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16))));
									img.data[index++] = 0xff000000 | v;
								}
							}
						}
					}
				}
			} else {
				int lineLBase = (int) (2 * lWidth * Math.sqrt((double) (lineYPos2 - lineYPos1) * (lineYPos2 - lineYPos1) + (double) (lineXPos2 - lineXPos1) * (lineXPos2 - lineXPos1)) / Math.abs(lineXPos2 - lineXPos1) - 1);
				int lineLBaseH = (lineLBase + 1) / 2;
				int correctedCoeff = (1024 * (lineYPos2 - lineYPos1)) / (lineXPos2 - lineXPos1);
				int sign = 1;

				if (lineXPos1 < lineXPos2) {
					sign = 1;
				} else {
					sign = -1;
				}

				for (int xInd = lineXPos1; (lineXPos2 - xInd) * sign >= 0; xInd += sign) {

					if (type == 2) { // dash
						patternF = ((++patternCount) % 10) < 8;
					} else if (type == 3) { // dot
						patternF = ((++patternCount) % 4) < 2;
					} else if (type == 4) { // dash-dot
						pattern = (++patternCount) % 27;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
					} else if (type == 5) { // dash-dot-dot
						pattern = (++patternCount) % 33;
						patternF = (pattern < 16) || (pattern > 18);
						patternF = patternF && ((pattern < 22) || (pattern > 24));
						patternF = patternF && ((pattern < 28) || (pattern > 30));
					} else { // no pattern
						++patternCount;
					}
					int xInd2 = xInd - lineXPos1;

					if ((xInd < 0) || (xInd >= imgW)) {
						continue;
					}

					if (patternF == true) {
						int correctedYPos = 4 * lineYPos1 + ((correctedCoeff * xInd2 + 128) / 256);
						int correctedYPos2 = correctedYPos / 4;

						for (int lineInd = (correctedYPos2 - lineLBaseH); lineInd <= (correctedYPos2 + lineLBaseH); lineInd++) {
							int dLineL = Math.abs(correctedYPos - 4 * lineInd) - lineLBase;
							if ((lineInd < 0) || (lineInd >= imgH)) {
								continue;
							} if (dLineL < 0) {
								img.data[imgW * lineInd + xInd] = lcolor;
							} else if (dLineL < 3) {
								int index = imgW * lineInd + xInd;
								int alpha = 64 * (dLineL + 1);
								int alpha2 = 256 - alpha;

								if ((img.data[index] & 0xff000000) == 0) {
									img.data[index++] = (alpha2 << 24) | (r << 16) | (g << 8) | b;
								} else {
									int v = (((((alpha2 * b + (img.data[index] & 0xFF) * alpha) / 256) | (((alpha2 * g + ((img.data[index] >> 8) & 0xFF) * alpha) / 256) << 8)) | (((alpha2 * r + ((img.data[index] >> 16) & 0xFF) * alpha) / 256) << 16)));
									img.data[index++] = 0xff000000 | v;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws one marker per point. When ImgType is 2 or more and a child object's name matches
	 * ImgName (ignoring case, first match), that object is drawn. Otherwise the marker is a filled
	 * square in the color for that point.
	 */
	void DrawPointList(TImg img, TIntList pointList, TChartDisp chartDisp, int pageNo, int unitNo) {
		if (chartDisp.ImgType == 0) { // no shape
			return;
		}

		TObj cObj = null;
		if (chartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
		 	for(int k=0;k<Obj.ChildObjList.length;++k){
		 		TObj obj = Obj.ChildObjList[k];
				if(obj.objName.equalsIgnoreCase(chartDisp.ImgName)){
					cObj = obj;
					break;
				}
			}
		}

		int iSizeH = chartDisp.ImgSize;

		for (int i = 0; i < pointList.Count; i = i + 2) {
			int xPos, yPos;
			if (HorzDispF == false) {
				xPos = pointList.Items[i];
				yPos = pointList.Items[i + 1];
			} else {
				xPos = pointList.Items[i + 1];
				yPos = pointList.Items[i];
			}

			// A square of side ImgSize centred on the point. Example: size 5 at x = 10 covers x
			// 8..12.
			Rectangle r = new Rectangle(-iSizeH / 2, -iSizeH / 2, iSizeH, iSizeH);
			r.x += xPos;
			r.y += yPos;

			if( cObj != null) {
				double pageNu=GetImgPageNo(chartDisp,cObj,pageNo,i/2);
				DrawToImg3(cObj,img,r,pageNu,false);
			} else {
				// Only the fill branch shifts the square by the image's own origin. The object
				// branch passes local coordinates.
				r.x += img.imgRect.x;
				r.y += img.imgRect.y;
				img.fillRect(r,GetImgColor(chartDisp,pageNo,i/2));
			}
		}
	}

	/**
	 * Fills the area between each pair of consecutive points. When a matching child object exists,
	 * the area is filled with that object rendered into a small tile. Otherwise it is filled with
	 * a plain color.
	 */
	void DrawPointList2(TImg img, TIntList pointList, TIntList pointList2, TChartDisp chartDisp, int pageNo, int unitNo) {
		if (chartDisp.ImgType == 0) { // no shape
			return;
		}

		TImg img2 = null;
		TObj cObj = null;
		if (chartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
		 	for(int k=0;k<Obj.ChildObjList.length;++k){
		 		TObj obj = Obj.ChildObjList[k];
				if(obj.objName.equalsIgnoreCase(chartDisp.ImgName)){
					cObj = obj;
					break;
				}
			}
		}
		int iSizeH = chartDisp.ImgSize;
		// A size of 0 is raised to 1 so the tile has at least one pixel.
		if(iSizeH==0){
			iSizeH=1;
		}

		if(cObj!=null){
			// One tile is allocated up front and cleared before every reuse.
			img2 = new TImg(0,0,iSizeH,iSizeH);
		}

		int xPos=0, yPos=0;
		int xBasePos = 0, yBasePos = 0;
		int subPos=0;
		int subBasePos=0;
		for(int i=0;i<pointList.Count;i=i+2){		
			if(HorzDispF==false){
				xPos=pointList.Items[i];			
				yPos=pointList.Items[i+1];			
			} else {
				xPos=pointList.Items[i+1];
				yPos=pointList.Items[i];
			}

			// The sub position is unitNo for unstacked charts. Stacked charts read one value per
			// point from pointList2, indexed by point number rather than by pair offset.
			if( chartDisp.StackF == false) {
				subPos = unitNo;
			} else {
				subPos=pointList2.Items[i/2];
			}

			// The first point only sets the base. Every later point fills from the previous point
			// to itself and uses the color and page of the current point.
			if( i != 0) {
				if( cObj != null) {
					img2.fillColor( 0);
					Rectangle r = img2.imgRect;
					double pageNu=GetImgPageNo(chartDisp,cObj,pageNo,i/2);
					DrawToImg3(cObj,img2,r,pageNu,true);
					DrawFillArea(img,img2,GetImgColor(chartDisp,pageNo,i/2),xBasePos,yBasePos,xPos,yPos,subBasePos,subPos);
				} else {					
					DrawFillArea(img,null,GetImgColor(chartDisp,pageNo,i/2),xBasePos,yBasePos,xPos,yPos,subBasePos,subPos);
				}
			}    //  end if

			xBasePos=xPos;
			yBasePos=yPos;
			subBasePos=subPos;
		}
		img2 = null;
	}
}

package lanlezo;
import java.awt.Rectangle;

/**
 * Drawing state for one table object. HorzDispF swaps the x and y roles, and ColS..ColE is an
 * inclusive column range whose count divides bar width. Child images are looked up by name in
 * Obj.ChildObjList.
 */
class TTableObjData {
    TObj Obj;
    boolean HorzDispF;
    int ColS;
    int ColE;
    boolean ChangeColor1F;
    boolean ChangeColor2F;

    void DrawPointList4(TImg img, TIntList PointList, TChartDisp ChartDisp, int ColorNo, int x, int y, int size, int size2) {
        TImg img2;
        if ((ChartDisp.ImgType == 0))
            return;
        TList imgList = null;
        TObj childObj = null;
        TImg img3 = null;
        int color = 0;
        // ImgType 0 draws nothing. From 2 upward, the first child whose name matches ImgName
        // case-insensitively supplies the image; otherwise segments are plain colour.
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        int imgSize = ChartDisp.ImgSize;
        // Zero would make every tile empty and the modulo below divide by zero.
        if (imgSize == 0)
            imgSize = 1;
        if (childObj != null) {
            imgList = new TList();
            // With a colour-change flag, every page is rendered so each segment can pick its own
            // page through GetImgPageNo. Otherwise only the current page is used.
            if (ChangeColor1F || ChangeColor2F) {
                for (int j = 0; j < childObj.PageStrList.length; j++) {
                    img2 = new TImg(0, 0, imgSize, imgSize);
                    DrawToImg3(childObj, img2, img2.imgRect, j, true);
                    imgList.add(img2);
                }
            }
            else {
                img2 = new TImg(0, 0, imgSize, imgSize);
                DrawToImg3(childObj, img2, img2.imgRect, childObj.FPageNo, true);
                imgList.add(img2);
            }
        }
        // One slot per boundary (four ints per entry, the end point at +2/+3). The right-half pass
        // fills it first and the left-half pass reuses it from index 0.
        int[] AngleArray = new int[PointList.Count / 4];
        int r2 = size * size;
        int r3 = size2 * size2;
        int ifor = 0;
        int width = img.width;
        int centerPos = width * y + x;
        int inum = 0;
        // slopes of the segment boundaries on the right half of the ring
        for (int i = 0; i < PointList.Count; i += 4) {
            int xPos = PointList.Items[i + 2] - x;
            int yPos = PointList.Items[i + 3] - y;
            if (xPos < 0)
                continue;
            int angle;
            if (xPos != 0)
                angle = 4096 * yPos / xPos;
            else if (yPos > 0)
                angle = 0x1000000;
            else
                angle = -0x1000000;
            AngleArray[inum] = angle;
            inum++;
        }
        int minYPos;
        int maxYPos;
        int num = -1;
        minYPos = -size2;
        maxYPos = size2;
        for (int dy = minYPos; dy <= maxYPos; dy++) {
            for (int dx = 0; dx <= size2; dx++) {
                int r = dx * dx + dy * dy;
                // Keeps only pixels whose distance d satisfies size <= d <= size2.
                if (r < r2 || r > r3)
                    continue;
                int angle;
                if (dx != 0)
                    angle = 4096 * dy / dx;
                else if (dy > 0)
                    angle = 0x1000000;
                else
                    angle = -0x1000000;
                // Finds how many boundaries lie at or below this slope. That count is only right
                // if each half's slopes ascend. On screen, with y pointing down, boundary points
                // listed clockwise give ascending slopes on both halves.
                for (ifor = 0; ifor < inum; ifor++) {
                    if (AngleArray[ifor] > angle)
                        break;
                }
                // Colour and tile are looked up again only when the segment changes, not for every
                // pixel.
                if (num != ifor) {
                    num = ifor;
                    // Segment colour index is num - 1, so pixels above the first right-half
                    // boundary pass -1.
                    color = GetImgColor(ChartDisp, ColorNo, num - 1);
                    if (childObj != null) {
                        if (imgList.Count > 1) {
                            int j3 = (int) GetImgPageNo(ChartDisp, childObj, ColorNo, num + 0 - 1);
                            img3 = (TImg) imgList.Items[j3];
                        }
                        else {
                            img3 = (TImg) imgList.Items[0];
                        }
                    }
                }
                // There is no bounds check here, so the ring of radius size2 around (x, y) must
                // lie wholly inside img.
                int pos = centerPos + dy * width + dx;
                img.data[pos] = color;
                if (childObj != null) {
                    // Adding imgSize*4096 keeps the remainder non-negative, because Java % keeps
                    // the dividend's sign. Example: imgSize 8, dx -3 gives 32765 % 8 = 5.
                    int x3 = (dx + imgSize * 4096) % imgSize;
                    int y3 = (dy + imgSize * 4096) % imgSize;
                    int pos3 = imgSize * y3 + x3;
                    // Tile pixels with zero alpha let the segment colour show through.
                    if ((img3.data[pos3] & 0xFF000000) != 0)                     // alpha != 0
                        img.data[pos] = img3.data[pos3];
                }
            }
        }
        num = -1;
        int inum2 = 0;
        // slopes of the segment boundaries on the left half of the ring
        for (int i = 0; i < PointList.Count; i += 4) {
            int xPos = PointList.Items[i + 2] - x;
            int yPos = PointList.Items[i + 3] - y;
            if (xPos >= 0)
                continue;
            // xPos is strictly negative here, so this division never divides by zero.
            int k = 4096 * yPos / xPos;
            AngleArray[inum2] = k;
            inum2++;
        }
        // PS is the number of right-half boundaries. It offsets left-half segment indices so they
        // continue the right-half numbering.
        int PS = PointList.Count / 4 - inum2;
        for (int dy = -size2; dy <= size2; dy++) {
            for (int dx = -size2; dx < 0; dx++) {
                int r = dx * dx + dy * dy;
                if (r < r2 || r > r3)
                    continue;
                int k = 4096 * dy / dx;
                for (ifor = 0; ifor < inum2; ifor++) {
                    if (AngleArray[ifor] > k)
                        break;
                }
                if (num != ifor) {
                    num = ifor;

                    color = GetImgColor(ChartDisp, ColorNo, num + PS - 1);
                    if (childObj != null) {
                        if (imgList.Count > 1) {
                            int j3 = (int) GetImgPageNo(ChartDisp, childObj, ColorNo, num + PS - 1);
                            img3 = (TImg) imgList.Items[j3];
                        }
                        else {
                            img3 = (TImg) imgList.Items[0];
                        }
                    }
                }
                int pos = centerPos + dy * width + dx;
                img.data[pos] = color;
                if (childObj != null) {
                    int x3 = (dx + imgSize * 4096) % imgSize;
                    int y3 = (dy + imgSize * 4096) % imgSize;
                    int pos3 = imgSize * y3 + x3;
                    if ((img3.data[pos3] & 0xFF000000) != 0)                     // alpha != 0
                        img.data[pos] = img3.data[pos3];
                }
            }
        }

        AngleArray = null;

        if (imgList != null) {
            for (int i0 = 0; i0 < imgList.Count; i0++) {
                img2 = (TImg) imgList.Items[i0];
                img2 = null;
            }
            img2 = null;
        }

    }

    void DrawPointList5(TImg img, TIntList PointList, TIntList RadiusList, TChartDisp ChartDisp) {
        if ((ChartDisp.ImgType == 0))
            return;
        TObj childObj = null;
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        for (int i = 0; i < PointList.Count; i += 2) {
            int x = PointList.Items[i];
            int y = PointList.Items[i + 1];
            int size;
            int size2;
            if (RadiusList != null) {
                // RadiusList is indexed with the same stride as PointList: each point has its own
                // width and height, centred on the point.
                size = RadiusList.Items[i];
                size2 = RadiusList.Items[i + 1];
            }
            else {
                size = ChartDisp.ImgSize;
                size2 = ChartDisp.ImgSize;
            }
            Rectangle r = new Rectangle(-size / 2, -size2 / 2, size, size2);
            r.x += x;
            r.y += y;
            if (childObj != null)
                DrawToImg3(childObj, img, r, GetImgPageNo(ChartDisp, childObj, 0, i / 2), false);
            else {
                // Only the plain-ellipse path adds the image offset; the rectangle handed to
                // DrawToImg3 stays relative to img.
                r.x += img.imgRect.x;
                r.y += img.imgRect.y;
                img.FillEllipse(r, GetImgColor(ChartDisp, 0, i / 2));
            }
        }
    }

    void DrawFillArea(TImg img, TImg imgPtn, int color, int x, int y, int xPlus, int yPlus, int y4, int y5) {
        int x2, y2, y3, x3;
        int w = img.width;
        int h = img.height;
        int deltaX = xPlus - x;
        // When x == xPlus the column loop runs zero times. The substitute only keeps the divisor
        // non-zero.
        if (deltaX == 0)
            deltaX = 2;
        int deltaY = yPlus - y;
        if (deltaY == 0)
            deltaY = 2;
        int pos, pos2;
        int pw = 0, ph = 0, px = 0, py = 0;
        if (!HorzDispF) {
            if (imgPtn == null) {
                for (x2 = x; x2 < xPlus; x2++) {
                    if (x2 >= w)
                        continue;
                    pos = x2;
                    // Both edges are linear between x and xPlus. The second edge runs from y4 to
                    // y5. Example: y 0, yPlus 20, x 0, xPlus 10 gives y2 = 10 at x2 = 5.
                    y2 = (y * (xPlus - x2) + yPlus * (x2 - x)) / deltaX;
                    y3 = (y4 * (xPlus - x2) + y5 * (x2 - x)) / deltaX;
                    // The edges may cross, so the fill runs from whichever edge is upper to the
                    // lower one, clamped to rows 0..h-1.
                    if (y2 < y3) {
                        if (y2 < 0)
                            y2 = 0;
                        if (y3 >= h)
                            y3 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 <= y3; y2++) {
                            img.data[pos] = color;
                            pos += w;
                        }
                    }
                    else {
                        if (y3 < 0)
                            y3 = 0;
                        if (y2 >= h)
                            y2 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 >= y3; y2--) {
                            if (pos >= 0 && pos < img.data.length)
                                img.data[pos] = color;
                            pos -= w;
                        }
                    }
                }
            }
            else {
                pw = imgPtn.width;
                ph = imgPtn.height;
                for (x2 = x; x2 < xPlus; x2++) {
                    if (x2 >= w)
                        continue;
                    pos = x2;
                    y2 = (y * (xPlus - x2) + yPlus * (x2 - x)) / deltaX;
                    y3 = (y4 * (xPlus - x2) + y5 * (x2 - x)) / deltaX;
                    if (y2 < y3) {
                        if (y2 < 0)
                            y2 = 0;
                        if (y3 >= h)
                            y3 = h - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 <= y3; y2++) {
                            py = y2 % ph;
                            px = x2 % pw;
                            // Pattern pixels equal to 0 are treated as empty and take the fill
                            // colour. The pattern is tiled from the image origin, not from the
                            // area.
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos] = color;
                            pos += w;
                        }
                    }
                    else {
                        if (y3 < 0)
                            y3 = 0;
                        if (y2 >= h)
                            y2 = img.height - 1;
                        pos += y2 * w;
                        for (y2 = y2; y2 >= y3; y2--) {
                            py = y2 % ph;
                            px = x2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos] = color;
                            pos -= w;
                        }
                    }
                }
            }
        }
        else {
            // horz
            if (imgPtn == null) {
                for (y2 = y; y2 < yPlus; y2++) {
                    if (y2 >= h)
                        continue;
                    pos = w * y2;
                    x2 = (x * (yPlus - y2) + xPlus * (y2 - y)) / deltaY;
                    // In horizontal mode y4 and y5 are the x-coordinates of the second edge at
                    // rows y and yPlus.
                    x3 = (y4 * (yPlus - y2) + y5 * (y2 - y)) / deltaY;
                    if (x2 < x3) {
                        if (x2 < 0)
                            x2 = 0;
                        if (x3 >= img.width)
                            x3 = img.width - 1;
                        pos += x2;
                        for (x2 = x2; x2 <= x3; x2++) {
                            img.data[pos] = color;
                            pos++;
                        }
                    }
                    else																		// horz
                    {
                        if (x3 < 0)
                            x3 = 0;
                        if (x2 >= w)
                            x2 = w - 1;
                        pos += x2;
                        for (x2 = x2; x2 >= x3; x2--) {
                            img.data[pos] = color;
                            pos--;
                        }
                    }
                }
            }
            else																			// horz, with pattern
            {
                int j = 0;
                pw = imgPtn.width;
                ph = imgPtn.height;
                for (y2 = y; y2 < yPlus; y2++) {
                    if (y2 >= h)
                        continue;
                    pos = w * y2;
                    x2 = (x * (yPlus - y2) + xPlus * (y2 - y)) / deltaY;
                    x3 = (y4 * (yPlus - y2) + y5 * (y2 - y)) / deltaY;
                    if (x2 < x3) {
                        if (x2 < 0)
                            x2 = 0;
                        if (x3 >= w)
                            x3 = w - 1;
                        pos += x2;
                        for (x2 = x2; x2 <= x3; x2++) {
                            // The pattern is turned a quarter turn so it follows the horizontal
                            // bars. Adding ph*4096 keeps the row index non-negative. Example: ph
                            // 8, x2 3 gives 32765 % 8 = 5.
                            py = (ph * 4096 - x2) % ph;
                            px = y2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[pos2 = w * y2 + x2] = imgPtn.data[px + py * pw];
                            else
                                img.data[pos2 = w * y2 + x2] = color;
                            pos++;
                        }
                    }
                    else                                                                // horz
                    {
                        if (x3 < 0)
                            x3 = 0;
                        if (x2 >= w)
                            x2 = w - 1;
                        pos += x2;
                        // paint from x2 down to x3
                        for (x2 = x2; x2 >= x3; x2--) {
                            py = (ph * 4096 - x2) % ph;
                            px = y2 % pw;
                            if (imgPtn.data[px + py * pw] != 0)
                                img.data[w * y2 + x2] = imgPtn.data[px + py * pw];
                            else
                                img.data[w * y2 + x2] = color;
                            pos--;
                        }
                    }
                }
            }
        }
    }

    void DrawPointList3(TImg img, TIntList PointList, TIntList OrgPointList, TChartDisp ChartDisp, int ColorNo, int LineYRef) {
        if ((ChartDisp.ImgType == 0))
            return;
        TObj childObj = null;
        if (ChartDisp.ImgType >= 2 && Obj.ChildObjList != null) {
            for (TObj obj : Obj.ChildObjList) {
                if (obj.objName.equalsIgnoreCase(ChartDisp.ImgName)) {
                    childObj = obj;
                    break;
                }
            }
        }
        int imgSize = ChartDisp.ImgSize;
        int imgPos = 0;
        if (!ChartDisp.StackF) {
            // Without stacking, the bar width is shared among the ColE - ColS + 1 series. imgPos
            // centres the group on x. Example: ImgSize 30 and 3 series give width 10 and imgPos
            // 10, so ColorNo 0, 1, 2 are offset by -10, 0 and +10.
            imgSize = imgSize / (ColE - ColS + 1);
            if (imgSize < 1)
                imgSize = 1;
            imgPos = imgSize * (ColE - ColS + 1) / 2 - imgSize / 2;
        }
        for (int i = 0; i < PointList.Count; i += 2) {
            Rectangle r;
            if (!HorzDispF) {
                int x = PointList.Items[i];
                int y = PointList.Items[i + 1];
                if (!ChartDisp.StackF)
                    r = new Rectangle(x + (ColorNo * imgSize - imgPos) - imgSize / 2, y, imgSize, LineYRef - y);
                else {
                    // A stacked bar runs from its own lower end in OrgPointList, one int per
                    // point, up to y. An unstacked bar runs from the baseline LineYRef.
                    int y2 = OrgPointList.Items[i / 2];
                    r = new Rectangle(x - imgSize / 2, y, imgSize, y2 - y);
                }
            }
            else {
                // Horizontal mode swaps roles: the first int is the category position and the
                // second is the value end along x.
                int x = PointList.Items[i];
                int y = PointList.Items[i + 1];
                if (!ChartDisp.StackF)
                    r = new Rectangle(LineYRef, x + (ColorNo * imgSize - imgPos) - imgSize / 2, y - LineYRef, imgSize);
                else {
                    int x0 = OrgPointList.Items[i / 2];
                    r = new Rectangle(x0, x - imgSize / 2, y - x0, imgSize);
                }
            }
            TObj childObj2 = childObj;
            if (childObj2 != null)
                DrawToImg3(childObj2, img, r, GetImgPageNo(ChartDisp, childObj2, ColorNo, i / 2), true);
            else {
                r.x += img.imgRect.x;                // 全体のimage上の位置
                r.y += img.imgRect.y;
                // Bars on the other side of the baseline come out with negative height or width.
                // fillRect gets them flipped to positive.
                if (r.height < 0) {
                    r.y += r.height;
                    r.height = -r.height;
                }
                if (r.width < 0) {
                    r.x += r.width;
                    r.width = -r.width;
                }
                img.fillRect(r, GetImgColor(ChartDisp, ColorNo, i / 2));
            }
        }
    }

    void DrawLineList3(TImg img, TIntList PointList, TIntList OrgYList, TChartDisp ChartDisp, int ColorNo, int LineYRef) {
        // --- Draw the outline of each bar ---


        int lineType = ChartDisp.LineType;
        int lineWidth = ChartDisp.LineWidth;
        if (lineWidth < 1)
            lineWidth = 1;
        int imgSize = ChartDisp.ImgSize;
        int imgPos = 0;
        if (!ChartDisp.StackF) {
            imgSize = imgSize / (ColE - ColS + 1);
            if (imgSize < 1)
                imgSize = 1;
            imgPos = imgSize * (ColE - ColS + 1) / 2 - imgSize / 2;
        }
        // The size values are worked out before this check, but a zero line type still draws no
        // outline.
        if (lineType == 0)
            return;

        int color, x, y, x2, y2;

        if (!HorzDispF) {
            for (int i = 0; i < PointList.Count; i += 2) {
                color = GetLineColor(ChartDisp, ColorNo, i / 2);
                x = PointList.Items[i];
                if (!ChartDisp.StackF)
                    x += (ColorNo * imgSize - imgPos);
                y = PointList.Items[i + 1];
                y2 = OrgYList.Items[i / 2];

                int x3 = x - imgSize / 2;
                int x4 = x3 + imgSize;
                DrawLineFast(img, x3, y2, x3, y, lineWidth, lineType, color);
                DrawLineFast(img, x4, y2, x4, y, lineWidth, lineType, color);
                int y3;
                int y4;
                // Top and bottom edges are moved inward by half the line width so thick edges stay
                // within the bar's span. Example: width 4, y2 100, y 40 gives y3 98 and y4 42.
                if (y2 > y) {
                    y3 = y2 - lineWidth / 2;
                    y4 = y + lineWidth / 2;
                }
                else {
                    y3 = y2 + lineWidth / 2;
                    y4 = y - lineWidth / 2;
                }
                DrawLineFast(img, x3, y4, x4, y4, lineWidth, lineType, color);
                DrawLineFast(img, x3, y3, x4, y3, lineWidth, lineType, color);
            }
        }
        else												// horz
        {
            for (int i = 0; i < PointList.Count; i += 2) {
                color = GetLineColor(ChartDisp, ColorNo, i / 2);
                x = PointList.Items[i];
                if (!ChartDisp.StackF)
                    x += (ColorNo * imgSize - imgPos);
                y = PointList.Items[i + 1];
                x2 = OrgYList.Items[i / 2];

                // Here x is the category position, y the value end and x2 the base, all along x.
                int y3 = x - imgSize / 2;
                int y4 = y3 + imgSize;
                DrawLineFast(img, x2, y4, y, y4, lineWidth, lineType, color);
                DrawLineFast(img, x2, y3, y, y3, lineWidth, lineType, color);
                int x3;
                int x4;
                if (x2 > y) {
                    x3 = x2 - lineWidth / 2;
                    x4 = y + lineWidth / 2;
                }
                else {
                    x3 = x2 + lineWidth / 2;
                    x4 = y - lineWidth / 2;
                }
                DrawLineFast(img, x4, y3, x4, y4, lineWidth, lineType, color);
                DrawLineFast(img, x3, y3, x3, y4, lineWidth, lineType, color);
            }
        }// horz

    }

    void DrawLineFast(TImg img, int x, int y, int x2, int y2, int imgWidth, int imgPattern, int color) {
        int bpded = 1024;
        int w = img.width;
        int h = img.height;
        int i;
        int t = 0;
        if (x2 < x) {
            t = x2;
            x2 = x;
            x = t;
        }

        if (y2 < y) {
            t = y2;
            y2 = y;
            y = t;
        }
        if (imgPattern == 0)
            return;
        // A zero-length line would reach the else branch and divide by x2 - x = 0.
        if (x2 - x == 0 && y2 - y == 0)
            return;

        if (Math.abs(x2 - x) < Math.abs(y2 - y)) {
            int delta = bpded * (x2 - x) / (y2 - y);
            for (i = y; i <= y2; i++) {
                // Rows outside the image are skipped, but pattern phase still counts from y, so
                // clipping does not shift the dashes.
                if (i < 0 || i >= h)
                    continue;
                if (imgPattern > 1) {
                    // Pattern phase is counted from the smaller end after the swap. Dash is 8 on
                    // and 2 off in a period of 10. Dot is 2 on and 2 off.
                    if (imgPattern == 2)                    // dash
                    {
                        if (((i - y) % 10) >= 8)
                            continue;
                    }
                    else if (imgPattern == 3)                // dot
                    {
                        if (((i - y) % 4) >= 2)
                            continue;
                    }
                    else if (imgPattern == 4)                // dash-dot
                    {
                        // Period 27 with gaps at 16–18 and 22–24, leaving a short dot between
                        // them. The period-33 pattern below adds a third gap at 28–30.
                        if ((((i - y) % 27) >= 16 && ((i - y) % 27) <= 18) ||
                            (((i - y) % 27) >= 22 && ((i - y) % 27) <= 24))
                            continue;
                    }
                    else if (imgPattern == 5)                // dash-dot-dot
                    {
                        if ((((i - y) % 33) >= 16 && ((i - y) % 33) <= 18) ||
                            (((i - y) % 33) >= 22 && ((i - y) % 33) <= 24) ||
                            (((i - y) % 33) >= 28 && ((i - y) % 33) <= 30))
                            continue;
                    }
                }
                // Example: a run of 0..10 in x over 0..40 in y gives delta 256. At i = y+3,
                // (768+512)/1024 = 1, so the pixel is at x+1.
                int j = delta * (i - y) + (bpded / 2);
                j /= bpded;
                j += x;
                int k;
                if (j >= 0 && j < w) {
                    k = w * i + j;
                    img.data[k] = color;
                }

                // Widens across the minor axis. Width 4 covers offsets -2..1 and width 3 covers
                // -1..1. Each pixel is clipped separately, so this runs even when the centre pixel
                // fell outside.
                if (imgWidth > 1) {                                    // widen the line
                    int t2 = j;
                    for (j = -imgWidth / 2; j < 0; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < w)
                            img.data[w * i + k] = color;
                    }
                    for (j = 1; j < (imgWidth + 1) / 2; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < w)
                            img.data[w * i + k] = color;
                    }
                }
            }
        }
        else {
            // Slope in fixed point scaled by 1024. The swaps above make both spans non-negative,
            // so delta is never negative and +512 rounds half up.
            int delta = bpded * (y2 - y) / (x2 - x);
            for (i = x; i <= x2; i++) {
                if (i < 0 || i >= w)
                    continue;
                if (imgPattern > 1) {
                    if (imgPattern == 2)                    // dash
                    {
                        if (((i - x) % 10) >= 8)
                            continue;
                    }
                    else if (imgPattern == 3)                // dot
                    {
                        if (((i - x) % 4) >= 2)
                            continue;
                    }
                    else if (imgPattern == 4)                // dash-dot
                    {
                        if ((((i - x) % 27) >= 16 && ((i - x) % 27) <= 18) ||
                            (((i - x) % 27) >= 22 && ((i - x) % 27) <= 24))
                            continue;
                    }
                    else if (imgPattern == 5)                // dash-dot-dot
                    {
                        if ((((i - x) % 33) >= 16 && ((i - x) % 33) <= 18) ||
                            (((i - x) % 33) >= 22 && ((i - x) % 33) <= 24) ||
                            (((i - x) % 33) >= 28 && ((i - x) % 33) <= 30))
                            continue;
                    }
                }
                int j = delta * (i - x) + (bpded / 2);
                j /= bpded;
                j += y;
                int k;
                if (j >= 0 && j < h) {
                    k = w * j + i;
                    img.data[k] = color;
                }

                if (imgWidth > 1) {                                    // widen the line
                    int t2 = j;
                    for (j = -imgWidth / 2; j < 0; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < h)
                            img.data[w * k + i] = color;
                    }
                    for (j = 1; j < (imgWidth + 1) / 2; j++) {
                        k = t2 + j;
                        if (k >= 0 && k < h)
                            img.data[w * k + i] = color;
                    }
                }
            }
        }
    }

}

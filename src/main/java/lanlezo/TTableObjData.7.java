package lanlezo;
import java.awt.Point;
import java.awt.Rectangle;

class TTableObjData {
    TObj Obj;
    String[] DataStr;
    int RowCount;
    TChartData ChartData;
    TChartDisp[] ChartDispList;
    boolean HorzDispF;
    int RowS, RowE,ColS, ColE;
    boolean ChangeColor1F, ChangeColor2F;
    int LastEditCol=-1, LastEditRow=-1;
    int LastMouseX=-1, LastMouseY=-1;
    boolean MouseEditDownF;
    TChartDisp MouseEditChartDisp;
    Rectangle MouseEditRect;

    void DrawBkImg(TImg Img)
    {
        int Width, Height;
        int BkR1, BkG1, BkB1, BkR2, BkG2, BkB2;
        int X, Y, Color, R1, G1, B1;
        // Walks Img.data row-major from 0, so data must hold at least width*height entries.
        int DataIdx = 0;

        Width = Img.width;
        Height = Img.height;
        BkB1 = ChartData.BkColor1 & 255;
        BkG1 = (ChartData.BkColor1 >> 8) & 255;
        BkR1 = (ChartData.BkColor1 >> 16) & 255;
        BkB2 = ChartData.BkColor2 & 255;
        BkG2 = (ChartData.BkColor2 >> 8) & 255;
        BkR2 = (ChartData.BkColor2 >> 16) & 255;
        if (ChartData.BkType != 0)
        {
            if (ChartData.BkType == 1)
            {
                Color = 0xFF000000 | ChartData.BkColor1;
                for (Y=0;Y<Height;Y++)
                    for (X=0;X<Width;X++)
                        Img.data[DataIdx++] = Color;
            }
            else
                for (Y=0;Y<Height;Y++)
                    for (X=0;X<Width;X++)
                    {
                        int Rate1, Rate2;

                        if (ChartData.BkType == 2)
                        { Rate1 = 65536*Y/Height; Rate2 = 65536 - Rate1; }
                        else if (ChartData.BkType == 3)
                        { Rate1 = 65536*X/Width; Rate2 = 65536 - Rate1; }
                        else if (ChartData.BkType == 4)
                        { Rate1 = 32768*X/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        else
                        { Rate1 = 32768*(Width - X - 1)/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        R1 = (Rate2*BkB1 + Rate1*BkB2)/65536;
                        G1 = (Rate2*BkG1 + Rate1*BkG2)/65536;
                        B1 = (Rate2*BkR1 + Rate1*BkR2)/65536;
                        // R1 holds the low byte and B1 bits 16 to 23, so each channel is blended
                        // only with the same channel of the other color and packed back into its
                        // own place.
                        Color = R1 | (G1<<8) | (B1<<16);
                        Img.data[DataIdx++] = Color | 0xFF000000;
                    }
        }
        else
            Img.fillColor(0);
    }

    void DrawBackWall(TImg Img,TChartDisp ChartDisp,Rectangle Rect1) 
    {
        int ImgWidth,DataIdx,Width,Height;
        int BkR1, BkG1, BkB1, BkR2, BkG2, BkB2;
        int X, Y, Color, R1, G1, B1;

        ImgWidth = Img.width;
        // Shifts the caller's Rect1 into image-local coordinates; the caller sees the shifted
        // rectangle afterwards.
        Rect1.x -= Img.imgRect.x;
        Rect1.y -= Img.imgRect.y;
        Width = Rect1.width; Height = Rect1.height;
        BkB1 = ChartDisp.BkWallColor1 & 255;
        BkG1 = (ChartDisp.BkWallColor1 >> 8) & 255;
        BkR1 = (ChartDisp.BkWallColor1 >> 16) & 255;
        BkB2 = ChartDisp.BkWallColor2 & 255;
        BkG2 = (ChartDisp.BkWallColor2 >> 8) & 255;
        BkR2 = (ChartDisp.BkWallColor2 >> 16) & 255;
        // BkWallType 0 leaves the wall area as it is.
        if (ChartDisp.BkWallType != 0)
        {
            if (ChartDisp.BkWallType == 1)
            {
                Color = 0xFF000000 | ChartDisp.BkWallColor1;
                for (Y=0;Y<Rect1.height;Y++)
                {
                    // No clipping is done, so Rect1 must lie inside the image.
                    DataIdx = ImgWidth*(Y + Rect1.y) + Rect1.x;
                    for (X=0;X<Rect1.width;X++)
                        Img.data[DataIdx++] = Color;
                }
            }
            else
                for (Y=0;Y<Rect1.height;Y++)
                {
                    DataIdx = ImgWidth*(Y + Rect1.y) + Rect1.x;
                    for (X=0;X<Rect1.width;X++)
                    {
                        int Rate1, Rate2;

                        if (ChartDisp.BkWallType == 2)
                        { Rate1 = 65536*Y/Height; Rate2 = 65536 - Rate1; }
                        else if (ChartDisp.BkWallType == 3)
                        { Rate1 = 65536*X/Width; Rate2 = 65536 - Rate1; }
                        else if (ChartDisp.BkWallType == 4)
                        { Rate1 = 32768*X/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        else
                        { Rate1 = 32768*(Width - X - 1)/Width + 32768*Y/Height; Rate2 = 65536 - Rate1; }
                        R1 = (Rate2*BkB1 + Rate1*BkB2)/65536;
                        G1 = (Rate2*BkG1 + Rate1*BkG2)/65536;
                        B1 = (Rate2*BkR1 + Rate1*BkR2)/65536;
                        Color = R1 | (G1<<8) | (B1<<16);
                        Img.data[DataIdx++] = Color | 0xFF000000;
                    }
                }
        }
    }

    void DrawToImg3(TObj Obj,TImg Img,Rectangle Rect,double AngleD, boolean EvenF) 
    {
        int Width, Height,ObjWidth, ObjHeight;
        double px, py;
        // transform coefficients handed to GetObjImg2
        double[] pd = new double[12];

       Width = Rect.width; Height = Rect.height;
       if ((Height==0) || (Width==0)) 
           return;

       // Rounding up to even sizes makes Width/2 and Height/2 an exact center.
       if (EvenF) {
           if ((Width & 1) != 0) Width ++;
           if ((Height & 1) != 0) Height ++;
       }
       px = Rect.x + (Width/2) + Img.imgRect.x; 
       py = Rect.y + (Height/2) + Img.imgRect.y;
       ObjWidth = Obj.Width; ObjHeight = Obj.Height;
       double ZX, ZY;
       if (!HorzDispF) {
           ZX = (double) Width / ObjWidth;
           ZY = (double) Height / ObjHeight;
       }
       else {
           ZX = (double) Width / ObjHeight;
           ZY = (double) Height / ObjWidth;
       }

       if (!HorzDispF) {
           pd[0] = ZX; pd[1] = 0; pd[2] = -px;
           pd[3] = 0; pd[4] = ZY; pd[5] = -py;
       }
       else {
           pd[0] = 0; pd[1] = ZX; pd[2] = -px;
           pd[3] = -ZY; pd[4] = 0; pd[5] = -py;
       }

       Obj.GetObjImg2(Obj,Img,pd,AngleD);
    }

    int GetColorOfIdx(int ColorS,int ColorE,int Idx,int Count) 
    {
        int H1, S1, B1, H2, S2, B2, Rate1, Rate2;

        // Index 0 returns the start color as given, skipping the HSB round trip.
        if (Idx == 0) return (0xFF000000 | ColorS);
        ColorS = Misc.ConvToHSB(ColorS,0);
        // The HSB value packs H above bit 16, S in bits 8 to 15 and B in the low byte.
        H1 = ColorS/65536;
        S1 = (ColorS & 0xFF00)/256;
        B1 = ColorS & 0xFF;
        ColorE = Misc.ConvToHSB(ColorE,0);
        H2 = ColorE/65536;
        S2 = (ColorE & 0xFF00)/256;
        B2 = ColorE & 0xFF;
        if (Count > 1) {
            // Weight in 1/4096 steps. With Count 5 and Idx 2, Rate2 is 2048, halfway; Idx Count-1
            // gives the end color. Count of 1 or less keeps the start color.
            Rate2 = 4096*Idx/(Count-1);
        }
        else {
            Rate2 = 0;
        }
        Rate1 = 4096 - Rate2;
        H1 = (Rate1*H1+Rate2*H2)/4096;
        S1 = (Rate1*S1+Rate2*S2)/4096;
        B1 = (Rate1*B1+Rate2*B2)/4096;
        ColorS = Misc.ConvFromHSB(65536*H1+256*S1+B1) | 0xFF000000;
        
        return ColorS;
    }

    int GetLineColor(TChartDisp Disp,int Row,int Col) 
    {
        int Idx, Count;

        // With neither flag set Idx stays 0, so the start color is used.
        Idx = 0; Count = 1;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = Row*(RowE-RowS+1)+Col; 
                Count = (RowE-RowS+1)*(ColE-ColS+1);
            }
            else {
                Idx = Col; Count = RowE-RowS+1;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = Row; Count = ColE-ColS+1;
            }
        }
        return GetColorOfIdx(Disp.LineColorS,Disp.LineColorE,Idx,Count);
    }
    int GetImgColor(TChartDisp Disp,int Row,int Col)
    {
        int Idx, Count;

        Idx = 0; Count = 1;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = Row*(RowE-RowS+1)+Col;
                Count = (RowE-RowS+1)*(ColE-ColS+1);
            }
            else {
                Idx = Col; Count = RowE-RowS+1;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = Row; Count = ColE - ColS + 1;
            }
        }
        return GetColorOfIdx(Disp.ImgColorS,Disp.ImgColorE,Idx,Count);
    }
    double GetImgPageNo(TChartDisp Disp,TObj Obj,int Row,int Col)
    {
        int Idx;

        Idx = 0;
        if (ChangeColor1F) {
            if (ChangeColor2F) {
                Idx = Row*(RowE-RowS+1)+Col;
            }
            else {
                Idx = Col;
            }
        }
        else {
            if (ChangeColor2F) {
                Idx = Row;
            }
        }
        // Otherwise pages advance by Idx and wrap. FPageNo 3, Idx 2 and 4 pages give 1.
        if (Idx == 0) 
            return Obj.FPageNo;
        return Misc.fmod(Obj.FPageNo + Idx,Obj.PageStrList.length);
    }

    double GetTableData(int Col,int Row)
    {	
        // DataStr is stored column by column, RowCount entries per column.
        return Misc.atof(DataStr[Col*RowCount+Row]);
    }

    String GetTableStr(int Col,int Row)
    {	
        // Rows past the data read as empty; column -1 is the row-number column.
        if (Row >= RowCount) return "";
        if (Col == -1) return Misc.IntToStr(Row);
        return DataStr[Col*RowCount+Row];
    }

    void DrawCircle(TImg Img,int X,int Y,int Radius,TChartDisp ChartDisp) 
    {
        int Width, Height, X1, Y1, X2, Y2, I, J, R1, G1, B1, Color,Q1, Q2;
        int Q3, Q4, D2;
        int AngleD, AngleD2, DataIdx, Aa1, Aa2,MXB;
        double LineWidth, AngleR;

         // Half the line width, narrowed by a quarter pixel so the soft edge does not widen the
         // line.
         LineWidth = ChartDisp.LineWidth/2.0-0.25;
         if (LineWidth < 0) LineWidth = 0;

         Color = 0xFF000000 | ChartDisp.LineColorS;
         B1 = Color & 0xff;
         G1 = (Color >> 8) & 0xFF;
         R1 = (Color >> 16) & 0xFF;

         // Squared radii bound the ring so no square root is needed. Between Q2 and Q3 pixels are
         // solid, between Q1 and Q2 or Q3 and Q4 half strength. Radius 10 and LineWidth 2 give 76,
         // 85, 115 and 126.
         Q1 = (int) ((Radius-LineWidth-0.5)*(Radius-LineWidth-0.5));
         Q2 = (int) ((Radius-LineWidth)*(Radius-LineWidth));
         Q3 = (int) ((Radius+LineWidth)*(Radius+LineWidth));
         Q4 = (int) ((Radius+LineWidth+0.5)*(Radius+LineWidth+0.5));

         Width = Img.width;
         Height = Img.height;

         // The ring is scanned in 18 boxes of 20 degrees each, built around the chord's endpoints,
         // widened by LineWidth+2 and clipped to the image.
         for (AngleD = 0;AngleD<360;AngleD += 20) 
         {
        	AngleD2 = AngleD + 20;
            AngleR = 2*Math.PI*AngleD/360;
            Aa1 = (int) (X + Radius*Math.cos(AngleR));
            Aa2 = (int) (Y + Radius*Math.sin(AngleR)); 
            AngleR = 2*Math.PI*AngleD2/360;
            X1 = (int) (X + Radius*Math.cos(AngleR));
            Y1 = (int) (Y + Radius*Math.sin(AngleR));
            if (Aa1 > X1) {
                MXB = Aa1; 
                Aa1 = X1; 
                X1 = MXB;
            }
            if (Aa2 > Y1) {
                MXB = Aa2; 
                Aa2 = Y1; 
                Y1 = MXB;
            }
            
            X2 = (int) (X1+(LineWidth+2));
            Y2 = (int) (Y1+(LineWidth+2));
            X1 = (int) (Aa1-(LineWidth+2));
            Y1 = (int) (Aa2-(LineWidth+2));
            
            if (X1 < 0) X1 = 0;
            if (X2 < 0) X2 = 0;
            if (Y1 < 0) Y1 = 0;
            if (Y2 < 0) Y2 = 0;
            if (X1 > Width-1) X1 = Width-1;
            if (X2 > Width-1) X2 = Width-1;
            if (Y1 > Height-1) Y1 = Height-1;
            if (Y2 > Height-1) Y2 = Height-1;
            for (J=Y1;J<=Y2;J++)
                for (I=X1;I<=X2;I++)
                {
                    D2 = (I-X)*(I-X) + (J-Y)*(J-Y);
                    if ((D2 > Q1) && (D2 < Q4)) 
                    {
                        if ((D2 > Q2) && (D2 < Q3)) 
                            Img.data[Width*J + I] = Color;
                            else 
                        {
                            // edge pixels are drawn at half strength
                            DataIdx = Width*J + I;
                    	    D2 = 128;
                    	    Aa2 = 256-D2;
	                        // A fully transparent pixel takes the line color at alpha 128;
	                        // otherwise the line and the old pixel are mixed equally and made
	                        // opaque.
	                        if ((Img.data[DataIdx] & 0xFF000000) == 0) 
                                Img.data[DataIdx++] = (Aa2 << 24) | (R1 << 16) | (G1 << 8) | B1;
    			            else 
                            {
			        	        MXB = Img.data[DataIdx];
	 	                        Img.data[DataIdx++] = 0xFF000000
	 	                                | ((R1*Aa2 + ((MXB >> 16) & 255)*D2)/256 << 16)
	 	                                | ((G1*Aa2 + ((MXB >> 8) & 255)*D2)/256 << 8)
	 	                                | (B1*Aa2 + (MXB & 255)*D2)/256;
	                        }
                        }
                    }
                }
         }
    }

    boolean CheckMouse(int X, int Y) 
    {
        TChartDisp ChartDisp;
        int Width, Height;
	Rectangle Rect1,Rect2;
	Point P;

	// The object currently being float-moved never takes mouse edits.
	if (Obj == Obj.applet.SimMainF.FloatMoveObj)
        {
                return false;
        }
     	// Moving more than 5 pixels, 25 squared, forgets the last edited cell.
     	if ((X-LastMouseX)*(X-LastMouseX) + (Y-LastMouseY)*(Y-LastMouseY)
        		> 25) 
        {
                LastMouseX = X; LastMouseY = Y;
                LastEditCol = -1; LastEditRow = -1;
        }
	P = new Point();
        P.x = X; P.y = Y;
        Width = Obj.Width; Height = Obj.Height;
        // Object-local rectangle centered on 0,0. Offsets are in 1/200 of the size, rounded: Width
        // 400 and LeftOff 10 move the left edge by 20.
        Rect1 = new Rectangle(-Width/2,-Height/2,Width,Height);
        Rect1.x += (Width*ChartData.LeftOff+100)/200;
        Rect1.width -= (Width*ChartData.LeftOff+100)/200;
        Rect1.width -= (Width*ChartData.RightOff+100)/200;
        Rect1.y += (Height*ChartData.TopOff+100)/200;
        Rect1.height -= (Height*ChartData.TopOff+100)/200;
        Rect1.height -= (Height*ChartData.BottomOff+100)/200;
        Width = Rect1.width; Height = Rect1.height;               
        // Scanned from the end, so later displays in the list win where they overlap.
        for (int i = ChartDispList.length - 1; i >= 0; i--)
        {
        	ChartDisp = ChartDispList[i];
            if (ChartDisp.InputEnableMode == 0) continue;
            Rect2 = new Rectangle(Rect1);
            // Display positions are percentages of the plot area, rounded; 0 leaves that edge
            // unchanged.
            if (ChartDisp.XDispSPos > 0) 
            {
                Rect2.x += (Width*ChartDisp.XDispSPos+50)/100;
                Rect2.width -= (Width*ChartDisp.XDispSPos+50)/100;
            }
            if (ChartDisp.XDispEPos > 0)
                Rect2.width -= (Width*(100-ChartDisp.XDispEPos)+50)/100;
            if (ChartDisp.YDispSPos > 0) 
            {
                Rect2.y += (Height*ChartDisp.YDispSPos+50)/100;
                Rect2.height -= (Height*ChartDisp.YDispSPos+50)/100;
            }
            if (ChartDisp.YDispEPos > 0)
                Rect2.height -= (Height*(100-ChartDisp.YDispEPos)+50)/100;
            if (Rect2.contains(P)) 
            {
              	// During a drag the display and rectangle caught at press time are kept.
              	if (!MouseEditDownF) 
                { 
                    MouseEditChartDisp = ChartDisp; 
                    MouseEditRect = Rect2; 
                }
                return true;
            }
		}
        // Cleared whenever no display contains the point, even during a drag.
        MouseEditChartDisp = null;
        return false;
    }
}

package lanlezo;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

class TTableObjData {
    int ColCount;

    boolean HorzDispF;

    int ColName;

    double MinX, MaxX, IncX, MinY, MaxY, IncY;

    int RowS;

    /**
     * Draws grids, scale labels, ticks, axis titles and frame for both axes into img. With
     * HorzDispF set, the X range runs down the vertical scale and the Y range across. A FontSize
     * or title size of 0 means 12.
     */
    Rectangle DrawScale(TImg img, TChartData ChartData, TChartDisp ChartDisp, Rectangle rc, int[] RowNos, int Divisions) {
        int FontSize;
        if ((FontSize = ChartData.FontSize) == 0) FontSize = 12;
        // Converts rc to image-local pixels. The returned rc stays in the caller's coordinates.
        int ResMinX = rc.x - img.imgRect.x, ResMinY = rc.y - img.imgRect.y;
        int ResSizeX = rc.width, ResSizeY = rc.height;

        //--- Y軸の表記 ------------------------
        String YStr, YFormat;
        double ValIncr;
        boolean HideGraphF, NoDrawScaleF;
        int Align, TitleSize, AxisPos;

        int YSize = (ResSizeY), YPos = (ResMinY);
        // Inset for the inner scale. With a horizontal chart of one division, the inset is half a
        // band: ResSizeY 300 gives 150 each side. Otherwise it is 10% each side, so 300 gives 30.
        if (ChartDisp.YInnerScaleF || HorzDispF && Divisions == 1 && ChartDisp.DispType != 5) {
            if (HorzDispF && ChartDisp.DispType != 5) {
                YPos += ResSizeY / (2 * Divisions);
                YSize -= 2 * (ResSizeY / (2 * Divisions));
            } else {
                YPos += ResSizeY / 10;
                YSize -= 2 * (ResSizeY / 10);
            }
        }

        boolean UseTableAsStr;
        // The condition tests ChartDisp.ColName, but lookups use this object's ColName. In the
        // vertical mode the Y labels are always numeric.
        if (ChartDisp.ColName > 0 && ChartDisp.ColName <= ColCount && ChartDisp.DispType <= 3)
            UseTableAsStr = true;
        else UseTableAsStr = false;

        int RowCount;
        if (!HorzDispF) {
            UseTableAsStr = false;
            // The tiny factor lifts a quotient that should be whole but falls just short, so it
            // still truncates to the full count. For example, MinY 0, MaxY 0.3 and IncY 0.1 give
            // 2.9999999999999996, which would drop to 2; with the factor it becomes 3.
            RowCount = (int) (1.000000001 * ((MaxY - MinY)) / IncY);

            HideGraphF = ChartDisp.YHideLatticeF;
            NoDrawScaleF = ChartDisp.YHideScaleF;
            YFormat = ChartDisp.YScaleFmt;
            Align = ChartDisp.YScaleAlign;
            YStr = ChartDisp.YTitle;
            // Scale
            ValIncr = (IncY) * YSize / (MaxY - MinY);
        } else {
            RowCount = (int) (1.000000001 * ((MaxX - MinX)) / IncX);

            HideGraphF = ChartDisp.YHideLatticeF;
            NoDrawScaleF = ChartDisp.YHideScaleF;
            YFormat = ChartDisp.YScaleFmt;
            Align = ChartDisp.YScaleAlign;
            YStr = ChartDisp.YTitle;
            // Scale
            ValIncr = (IncX) * YSize / (MaxX - MinX);
        }

        int tmki2 = Math.abs(RowCount);
        // A zero pixel step collapses the scale to a single line and label at YPos. Math.abs keeps
        // the loops running when the range and step have opposite signs.
        if (ValIncr == 0) tmki2 = 0;

        // Grid
        int GridColor = 0xff000000 | ChartData.HLineColor;
        int GridLineType = ChartData.HLineType;
        int GridLineWidth = ChartData.HLineWidth;
        int YBufSize = 0;
        // OR-ing in 0xff000000 forces full alpha, so every line is opaque whatever the top byte of
        // the stored colour.
        int SubGridColor = 0xff000000 | ChartData.SubLineColor;
        int SubGridLineType = ChartData.SubLineType;
        int SubGridLineWidth = ChartData.SubLineWidth;

        if (!HideGraphF) {
            // --Sub Grid--
            int SubDiv = ChartData.VSubLineCount;
            // The sub grid is drawn before the main grid so that main lines paint over sub lines
            // where they meet.
            int SubGridYRangeS = ResMinX;
            int SubGridYRangeE = ResMinX + ResSizeX;
            for (int i = 0; i < tmki2; i++) {
                int Y2 = (int) ((i) * ValIncr + YPos + 0.5);
                for (int j = 0; j < SubDiv; j++) {
                    // Each interval is split into SubDiv+1 equal parts. ValIncr 20 with SubDiv 3
                    // puts sub lines at +5, +10 and +15.
                    int Y3 = (int) (Y2 + ((j + 1) * ValIncr / (SubDiv + 1)) + 0.5);
                    // Sub lines past the padded scale end, or within a pixel of the rectangle's
                    // bottom edge, are dropped. This clips the sub lines of the last interval.
                    if (!(Y3 < YPos + YSize + 1) || !(Y3 < ResMinY + ResSizeY - 1)) continue;
                    DrawLineFast(img, SubGridYRangeS, Y3, SubGridYRangeE, Y3,
                            SubGridLineWidth,
                            SubGridLineType,
                            SubGridColor);
                }
            }
            // --Main Grid --
            for (int i = 0; i <= tmki2; i++) {
                int Y2 = (int) (i * ValIncr + YPos + 0.5);
                int y = (Y2);
                DrawLineFast(img, SubGridYRangeS,
                        y, SubGridYRangeE, y,
                        GridLineWidth,
                        GridLineType,
                        GridColor);
            }
        }

        // --Y Axis Scale
        if (!NoDrawScaleF) {
            YFormat = ChartDisp.YScaleFmt;
            if (YFormat.trim().length() == 0) {
                int i;
                if (!HorzDispF)
                    i = -(int) Math.floor(Math.log(Math.abs(IncY)) / Math.log(10));
                else
                    i = -(int) Math.floor(Math.log(Math.abs(IncX)) / Math.log(10));
                YFormat = "0";
                if (i >= 1) {
                    YFormat += ".";
                    for (int j = 0; j < i; j++) YFormat += "0";
                }
            }

            NumberFormat numberFormat = new DecimalFormat(YFormat);

            // 最長の文字列の長さを求める
            YBufSize = 0;
            // First pass only measures, because labels are right-aligned into a box whose width
            // must be known before any label is placed. The width estimate is 2/3 of FontSize per
            // character: "12.5" at size 12 gives 32.
            for (int i = 0; i <= tmki2; i++) {
                String st;
                if (!UseTableAsStr) {
                    double gke;
                    if (!HorzDispF)
                        gke = (double) (MinY + IncY * i);
                    else
                        gke = (double) (MinX + IncX * (tmki2 - i));
                    st = numberFormat.format(gke);
                } else {
                    if (!HorzDispF) {
                        // RowNos is indexed straight by tick number, so it needs at least tmki2+1
                        // entries. Without it, rows count on from RowS.
                        if (RowNos != null)
                            st = GetTableStr(ColName, RowNos[i]);
                        else
                            st = GetTableStr(ColName, i + RowS);
                    } else {
                        if (RowNos != null)
                            st = GetTableStr(ColName, RowNos[tmki2 - i]);
                        else
                            st = GetTableStr(ColName, RowS + (tmki2 - i));
                    }
                }
                int n = st.length() * FontSize * 2 / 3;
                if (n > YBufSize) YBufSize = n;
            }

            // YDispAxisPos is a percentage of the width. Below 50, labels and ticks go left of the
            // axis; otherwise they go right.
            if ((AxisPos = ChartDisp.YDispAxisPos) < 50) {
                for (int i = 0; i <= tmki2; i++) {
                    String st;
                    // The label box ends FontSize/2 left of the axis and is YBufSize wide.
                    int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100 - FontSize / 2;
                    // Lifting by half the font height, rounded up, centres each label on its tick.
                    int Y2 = (int) ((tmki2 - i) * ValIncr + YPos - ((FontSize + 1) / 2) + 0.5);

                    if (!UseTableAsStr) {
                        double gke;
                        if (!HorzDispF)
                            gke = (double) (MinY + IncY * i);
                        else
                            gke = (double) (MinX + IncX * (tmki2 - i));
                        st = numberFormat.format(gke);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[i]);
                            else
                                st = GetTableStr(ColName, i + RowS);
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[tmki2 - i]);
                            else
                                st = GetTableStr(ColName, RowS + (tmki2 - i));
                        }
                    }
                    DrawString(img, st, FontSize, false, Align, X2 - YBufSize, Y2, YBufSize);

                }
                int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100;
                int X3 = X2 - FontSize / 3;

                for (int i = 0; i <= tmki2; i++) {
                    int Y2 = (int) (i * ValIncr + YPos + 0.5);
                    DrawLineFast(img, X3, Y2, X2, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // X2 is reused here to hold the axis colour. X3 + FontSize/3 is the axis position
                // again.
                X2 = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, X3 + FontSize / 3, YPos, X3 + FontSize / 3, YPos + YSize,
                        ChartData.AxisLineWidth, GridLineType, X2);
            } else {
                for (int i = 0; i <= tmki2; i++) {
                    String st;
                    int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100 + FontSize / 2;
                    int Y2 = (int) ((tmki2 - i) * ValIncr + YPos - ((FontSize + 1) / 2) + 0.5);
                    if (!UseTableAsStr) {
                        double gke;
                        if (!HorzDispF)
                            gke = (double) (MinY + IncY * i);
                        else
                            gke = (double) (MinX + IncX * (tmki2 - i));
                        st = numberFormat.format(gke);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[i]);
                            else
                                st = GetTableStr(ColName, i + RowS);
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[tmki2 - i]);
                            else
                                st = GetTableStr(ColName, RowS + (tmki2 - i));
                        }
                    }
                    DrawString(img, st, FontSize, false, Align, X2, Y2, YBufSize);

                }

                int X2 = ResMinX + ResSizeX * ChartDisp.YDispAxisPos / 100;
                int X3 = X2 + FontSize / 3;

                for (int i = 0; i <= tmki2; i++) {
                    int Y2 = (int) (i * ValIncr + YPos + 0.5);
                    DrawLineFast(img, X2, Y2, X3, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, X2, YPos, X2, YPos + YSize,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            }

        }

        // Y軸のラベルを表示する
        if (YStr.trim().length() != 0) {
            int X2 = ResMinX + (ResSizeX * ChartDisp.YDispAxisPos / 100);
            if (ChartDisp.YDispAxisPos < 50) {
                X2 = X2 - ChartData.FrameLineWidth;
                // The title clears the frame line, the label box and 1.5 font sizes of gap.
                // YBufSize 32 at size 12 moves it 50 px.
                if (!ChartDisp.YHideScaleF) X2 -= YBufSize + FontSize + FontSize / 2;
            } else {
                X2 = X2 + ChartData.FrameLineWidth;
                if (!ChartDisp.YHideScaleF) X2 += YBufSize + FontSize;
            }
            if ((TitleSize = ChartDisp.YTitleSize) == 0) TitleSize = 12;

            // On the left, the title is shifted by its own size so that it ends before the labels.
            if (ChartDisp.YDispAxisPos < 50) X2 -= TitleSize;
            DrawString(img, YStr, TitleSize, true, 1, X2, ResMinY, ResSizeY);
        }

        //=========--Y軸の表記 終り------------------------


        //===========X軸の表記-----------------------------

        // Scale Label Font Size
        if ((FontSize = ChartData.FontSize) == 0) FontSize = 12;

        // This mirrors the Y inset; it applies when HorzDispF is off.
        int XSize = (ResSizeX), XPos = (ResMinX);
        if (ChartDisp.XInnerScaleF || !HorzDispF && Divisions == 1 && ChartDisp.DispType != 5) {
            if (!HorzDispF && ChartDisp.DispType != 5) {
                XPos += ResSizeX / (2 * Divisions);
                XSize -= 2 * (ResSizeX / (2 * Divisions));
            } else {
                XPos += ResSizeX / 10;
                XSize -= 2 * (ResSizeX / 10);
            }
        }

        if (ChartDisp.ColName > 0 && ChartDisp.ColName <= ColCount && ChartDisp.DispType <= 3)
            UseTableAsStr = true;
        else UseTableAsStr = false;

        if (!HorzDispF) {
            RowCount = (int) (1.000000001 * ((MaxX - MinX)) / IncX);
            HideGraphF = ChartDisp.XHideLatticeF;
            NoDrawScaleF = ChartDisp.XHideScaleF;
            YFormat = ChartDisp.XScaleFmt;
            Align = ChartDisp.XScaleAlign;
            YStr = ChartDisp.XTitle;
            // Scale
            ValIncr = (IncX) * XSize / (MaxX - MinX);
        } else {
            RowCount = (int) (1.000000001 * ((MaxY - MinY)) / IncY);

            // In horizontal mode the X scale always shows numbers.
            UseTableAsStr = false;

            HideGraphF = ChartDisp.XHideLatticeF;
            NoDrawScaleF = ChartDisp.XHideScaleF;
            YFormat = ChartDisp.XScaleFmt;
            Align = ChartDisp.XScaleAlign;
            YStr = ChartDisp.XTitle;
            // Scale
            ValIncr = (IncY) * XSize / (MaxY - MinY);
        }
        tmki2 = Math.abs(RowCount);
        if (ValIncr == 0) tmki2 = 0;

        // Grid
        GridColor = 0xff000000 | ChartData.VLineColor;
        GridLineType = ChartData.VLineType;
        GridLineWidth = ChartData.VLineWidth;

        int XBufSize = 0;
        if (!HideGraphF) {
            // --Sub Grid--
            int SubDiv = ChartData.HSubLineCount;
            int SubGridXRangeS = ResMinY;
            int SubGridXRangeE = ResMinY + ResSizeY;
            // The loop includes the tick past the last interval. Its sub lines are dropped by the
            // bounds test below.
            for (int i = 0; i < tmki2 + 1; i++) {
                int Y2 = (int) (i * ValIncr + XPos + 0.5);
                for (int j = 0; j < SubDiv; j++) {
                    int Y3 = (int) (Y2 + ((j + 1) * ValIncr / (SubDiv + 1)) + 0.5);
                    if (!(Y3 < XPos + XSize + 1) || !(Y3 < ResMinX + ResSizeX - 1)) continue;
                    DrawLineFast(img, Y3, SubGridXRangeS, Y3, SubGridXRangeE,
                            SubGridLineWidth,
                            SubGridLineType,
                            SubGridColor);
                }
            }
            // --Main Grid --
            for (int i = 0; i <= tmki2; i++) {
                int Y2 = (int) (i * ValIncr + XPos + 0.5);
                int y = (Y2);
                DrawLineFast(img, y, SubGridXRangeS,
                        y, SubGridXRangeE,
                        GridLineWidth,
                        GridLineType,
                        GridColor);


            }

        }

        // X軸の表記
        if (!NoDrawScaleF) {
            String XFormat = ChartDisp.XScaleFmt;
            if (XFormat.trim().length() == 0) {
                int i;
                if (!HorzDispF)
                    i = -(int) Math.floor(Math.log(Math.abs(IncX)) / Math.log(10));
                else
                    i = -(int) Math.floor(Math.log(Math.abs(IncY)) / Math.log(10));
                XFormat = "0";
                if (i >= 1) {
                    XFormat += ".";
                    for (int j = 0; j < i; j++) XFormat += "0";
                }
            }
            String st;
            if ((AxisPos = (ChartDisp.XDispAxisPos)) < 50) {
                for (int i = 0; i <= tmki2; i++) {
                    if (!UseTableAsStr) {
                        double gke;
                        if (!HorzDispF)
                            gke = (double) (MinX + IncX * i);
                        else
                            gke = (double) (MinY + IncY * i);
                        st = new java.text.DecimalFormat(XFormat).format(gke);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncX + RowS));
                            // Table text is reformatted only when it parses as a number. Anything
                            // else is shown as it stands.
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double mmm = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(mmm);
                            }
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncY)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncY + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double mmm = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(mmm);
                            }
                        }
                    }
                    int tmki = st.length() * FontSize * 2 / 3;
                    // XDispAxisPos is a percentage up from the bottom; 0 puts the axis on the
                    // bottom edge. Labels start half a font below it.
                    int Y3 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100) + FontSize / 2;

                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    // Align 1 centres the estimated width on the tick, and Align 0 ends it at the
                    // tick. Other values start at the tick.
                    if (Align == 1) {
                        X2 -= tmki / 2;
                    } else if (Align == 0) X2 -= tmki;
                    DrawString(img, st, FontSize, false, Align, X2, Y3, tmki);

                }
                int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
                int Y3 = Y2 + FontSize / 3;

                for (int i = 0; i <= tmki2; i++) {
                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    DrawLineFast(img, X2, Y2, X2, Y3,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // 軸を描画する
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, XPos, Y2, XPos + XSize, Y2,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            } else {
                for (int i = 0; i <= tmki2; i++) {
                    if (!UseTableAsStr) {
                        double gke;
                        if (!HorzDispF)
                            gke = (double) (MinX + IncX * i);
                        else
                            gke = (double) (MinY + IncY * i);
                        st = new java.text.DecimalFormat(XFormat).format(gke);
                    } else {
                        if (!HorzDispF) {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncX)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncX + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double mmm = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(mmm);
                            }
                        } else {
                            if (RowNos != null)
                                st = GetTableStr(ColName, RowNos[(int) (i * IncY)]);
                            else
                                st = GetTableStr(ColName, (int) (i * IncY + RowS));
                            if (XFormat.equals("") || st.length() == 0 || !Misc.IsNum(st)) {
                                // そのまま st
                            } else {
                                double mmm = Misc.atof(st);
                                st = new java.text.DecimalFormat(XFormat).format(mmm);
                            }
                        }

                    }
                    int tmki = st.length() * FontSize * 2 / 3;
                    int Y2 = ResMinY + ResSizeY - ResSizeY * ChartDisp.XDispAxisPos / 100;
                    // The compound assignment truncates. Y2 100 at size 12 becomes 80.
                    Y2 -= 1.6 * FontSize;

                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    if (Align == 1) {
                        X2 -= tmki / 2;
                    } else if (Align == 0) X2 -= tmki;
                    DrawString(img, st, FontSize, false, Align, X2, Y2, tmki);

                }
                int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
                int Y3 = Y2 - FontSize / 3;

                for (int i = 0; i <= tmki2; i++) {
                    int X2 = (int) (i * ValIncr + XPos + 0.5);
                    DrawLineFast(img, X2, Y3, X2, Y2,
                            GridLineWidth,
                            GridLineType,
                            GridColor);
                }
                // 軸を描画する
                int AxisColor = 0xff000000 | ChartData.AxisLineColor;
                GridLineType = ChartData.AxisLineType;
                DrawLineFast(img, XPos, Y2, XPos + XSize, Y2,
                        ChartData.AxisLineWidth, GridLineType, AxisColor);
            }
        }

        // X軸のラベルを描画する
        if (YStr.trim().length() != 0) {
            int Y2 = ResMinY + ResSizeY - ((ResSizeY) * ChartDisp.XDispAxisPos / 100);
            if (ChartDisp.XDispAxisPos < 50) {
                // The title goes below the frame, and below the labels when they are shown.
                Y2 = Y2 + ChartData.FrameLineWidth + FontSize / 2;
                if (!ChartDisp.XHideScaleF) Y2 += 3 * FontSize / 2;
            } else {
                Y2 = Y2 - ChartData.FrameLineWidth - FontSize / 2;
                if (!ChartDisp.XHideScaleF) Y2 -= 3 * FontSize / 2;
            }
            if ((TitleSize = ChartDisp.XTitleSize) == 0) TitleSize = 12;

            // Above the axis, the title moves up by its own size so that it sits clear of the
            // labels.
            if (!(ChartDisp.XDispAxisPos < 50)) Y2 -= TitleSize;
            DrawString(img, YStr, TitleSize, false, 1, ResMinX, Y2, ResSizeX);
        }

        //========X 軸の表記 終わり----------------------------


        // ===== ワク線 枠線をかく
        int FrameColor = 0xff000000 | ChartData.FrameLineColor;
        int FrameLineType = ChartData.FrameLineType;


        int FrameLineWidth = ChartData.FrameLineWidth;
        // A width of zero or less is drawn as 1, so the frame never vanishes.
        if (FrameLineWidth <= 0) FrameLineWidth = 1;

        // Horizontal frame edges follow YHideLatticeF, and vertical ones follow XHideLatticeF.
        if (!ChartDisp.YHideLatticeF) {
            // The horizontal edges are lengthened by half the line width at both ends to close the
            // corners. Width 3 adds 1 px each side.
            int X2 = ResMinX - FrameLineWidth / 2;
            int X3 = ResMinX + ResSizeX + (FrameLineWidth - 1) / 2;
            DrawLineFast(img, X2, ResMinY, X3, ResMinY,
                    FrameLineWidth, FrameLineType, FrameColor);
            DrawLineFast(img, X2, ResMinY + ResSizeY, X3, ResMinY + ResSizeY,
                    FrameLineWidth, FrameLineType, FrameColor);
        }
        if (!ChartDisp.XHideLatticeF) {
            int Y2 = ResMinY - FrameLineWidth / 2;
            int Y3 = ResMinY + ResSizeY + (FrameLineWidth - 1) / 2;
            DrawLineFast(img, ResMinX, Y2, ResMinX, Y3, FrameLineWidth, FrameLineType, FrameColor);
            DrawLineFast(img, ResMinX + ResSizeX, Y2, ResMinX + ResSizeX, Y3, FrameLineWidth, FrameLineType, FrameColor);
        }

        // rc is changed in place and returned, shrunk by the same inset as the scales so that
        // plotted data lines up with the ticks.
        if (ChartDisp.XInnerScaleF || (!HorzDispF && Divisions == 1 && ChartDisp.DispType != 5)) {
            if (!HorzDispF && ChartDisp.DispType != 5) {
                rc.x += ResSizeX / (2 * Divisions);
                rc.width -= 2 * ResSizeX / (2 * Divisions);
            } else {
                rc.x += ResSizeX / 10;
                rc.width -= 2 * ResSizeX / 10;
            }
            // If the inset leaves no width, rc becomes a 2 px strip starting one pixel to the
            // left.
            if (rc.width > 0) ;
            else {
                rc.x--;
                rc.width = 2;
            }
        }
        if (ChartDisp.YInnerScaleF || (HorzDispF && Divisions == 1 && ChartDisp.DispType != 5)) {
            if (HorzDispF && ChartDisp.DispType != 5) {
                rc.y += ResSizeY / (2 * Divisions);
                rc.height -= 2 * ResSizeY / (2 * Divisions);
            } else {
                rc.y += ResSizeY / 10;
                rc.height -= 2 * ResSizeY / 10;
            }
            if (rc.height > 0) ;
            else {
                rc.y--;
                rc.height = 2;
            }
        }

        return rc;
    }
}

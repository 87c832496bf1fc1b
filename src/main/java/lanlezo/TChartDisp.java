/*
 * Builds a chart display setting record by reading its fields one by one from a TPFile handle
 * inside the constructor. Each Read*VFile call takes the next value from the handle, so the order
 * of the assignments is the layout of the record in the file. The record covers the cell range,
 * the wall, line and image styles, display flags, an input mode, and two axis blocks (X, then Y)
 * that share one read order.
 */
package lanlezo;

class TChartDisp {
    int DispType;
    int ColS;
    int ColE;
    int ColName;

    int RowS;
    int RowE;
    int SelectCol;

    byte BkWallType;
    int BkWallColor1;
    int BkWallColor2;
    String BkWallName;
    byte LineType;
    int LineColorS;
    int LineColorE;
    int LineWidth;

    byte ImgType;
    int ImgColorS;
    int ImgColorE;
    int ImgSize;
    String ImgName;

    boolean ChangeColor1F;
    boolean ChangeColor2F;
    boolean StackF;
    boolean HorzDispF;

    byte InputEnableMode;

    String XTitle;
    byte XTitleSize;
    String XMinScale;
    String XMaxScale;
    String XIncScale;
    String XScaleFmt;
    byte XScaleAlign;
    byte XDispSPos;
    byte XDispEPos;
    byte XDispAxisPos;
    boolean XInnerScaleF;
    boolean XHideScaleF;
    boolean XHideLatticeF;

    String YTitle;
    byte YTitleSize;
    String YMinScale;
    String YMaxScale;
    String YIncScale;
    String YScaleFmt;
    byte YScaleAlign;
    byte YDispSPos;
    byte YDispEPos;
    byte YDispAxisPos;
    boolean YInnerScaleF;
    boolean YHideScaleF;
    boolean YHideLatticeF;

    /**
     * The handle position moves forward with each read, so inserting, removing or reordering a
     * read shifts every later field and misreads the rest of the record.
     */
    TChartDisp(TPFile pf, int fh) { // use *VFile
        DispType = pf.ReadIntVFile(fh);
        ColS = pf.ReadIntVFile(fh);
        ColE = pf.ReadIntVFile(fh);
        ColName = pf.ReadIntVFile(fh);

        RowS = pf.ReadIntVFile(fh);
        RowE = pf.ReadIntVFile(fh);
        SelectCol = pf.ReadIntVFile(fh);

        // Byte, int, string and boolean values each use their own reader, so every field must be
        // read with the reader that matches how it is stored.
        BkWallType = pf.ReadByteVFile(fh);
        BkWallColor1 = pf.ReadIntVFile(fh);
        BkWallColor2 = pf.ReadIntVFile(fh);
        BkWallName = pf.ReadStrVFile(fh);
        LineType = pf.ReadByteVFile(fh);
        LineColorS = pf.ReadIntVFile(fh);
        LineColorE = pf.ReadIntVFile(fh);
        LineWidth = pf.ReadIntVFile(fh);

        ImgType = pf.ReadByteVFile(fh);
        ImgColorS = pf.ReadIntVFile(fh);
        ImgColorE = pf.ReadIntVFile(fh);
        ImgSize = pf.ReadIntVFile(fh);
        ImgName = pf.ReadStrVFile(fh);

        ChangeColor1F = pf.ReadBooleanVFile(fh);
        ChangeColor2F = pf.ReadBooleanVFile(fh);
        StackF = pf.ReadBooleanVFile(fh);
        HorzDispF = pf.ReadBooleanVFile(fh);

        InputEnableMode = pf.ReadByteVFile(fh);

        // The X axis block is 13 reads: title, title size, four scale strings, four position bytes
        // and three flags.
        XTitle = pf.ReadStrVFile(fh);
        XTitleSize = pf.ReadByteVFile(fh);
        // Minimum, maximum, increment and format are kept as strings and are not parsed here.
        XMinScale = pf.ReadStrVFile(fh);
        XMaxScale = pf.ReadStrVFile(fh);
        XIncScale = pf.ReadStrVFile(fh);
        XScaleFmt = pf.ReadStrVFile(fh);
        XScaleAlign = pf.ReadByteVFile(fh);
        XDispSPos = pf.ReadByteVFile(fh);
        XDispEPos = pf.ReadByteVFile(fh);
        XDispAxisPos = pf.ReadByteVFile(fh);
        XInnerScaleF = pf.ReadBooleanVFile(fh);
        XHideScaleF = pf.ReadBooleanVFile(fh);
        XHideLatticeF = pf.ReadBooleanVFile(fh);

        // The Y axis block uses the same 13-read order as the X block just above it.
        YTitle = pf.ReadStrVFile(fh);
        YTitleSize = pf.ReadByteVFile(fh);
        YMinScale = pf.ReadStrVFile(fh);
        YMaxScale = pf.ReadStrVFile(fh);
        YIncScale = pf.ReadStrVFile(fh);
        YScaleFmt = pf.ReadStrVFile(fh);
        YScaleAlign = pf.ReadByteVFile(fh);
        YDispSPos = pf.ReadByteVFile(fh);
        YDispEPos = pf.ReadByteVFile(fh);
        YDispAxisPos = pf.ReadByteVFile(fh);
        YInnerScaleF = pf.ReadBooleanVFile(fh);
        YHideScaleF = pf.ReadBooleanVFile(fh);
        YHideLatticeF = pf.ReadBooleanVFile(fh);

    } /* TChartDisp */
} /* class TChartDisp */


/* end of TChartDisp.java */

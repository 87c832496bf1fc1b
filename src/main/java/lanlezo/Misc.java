/*
 * Static helpers with no shared state apart from one constant byte array. They pick a line out of
 * text, trim text, find extremes in double arrays, parse numbers leniently and format them. They
 * also convert colors between packed RGB and a packed hue/saturation/brightness form, and find the
 * center of an arc through three points. FloatToStrCutLen builds its pattern from the Def format
 * strings. ConvToHSB calls ConvFromHSB to check whether its previous result still matches.
 */
package lanlezo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class Misc {
  // packed button image data
  static final byte[] BtnImgVFileData = {1, -128, 4, -64, -128, 27, 0, 106, 37, 105, 106, 37, 0, 7, -64, -107, 37, 0,
      64, 2, -128, 64, 36, 0, -107, 1, -64, 2, -48, 1, -64, -86, 40, 0, 64, 1, -64, 3, -60, 3, -64, 64, 36, 0,
      -43, 1, -64, 1, -43, 4, -61, 2, -43, 2, -64, 33, 0, 2, -64, -43, 4, -61, 2, -64, -128, 14, 0, -128, 45, -64,
      -128, 64, 21, 0, -128, 3, -64, 1, -128, 60, 106, 0, 5, -64, -86, 60, 81, 0, -107, 4, -64, -86, 42, 0, 64, 1,
      -64, -43, -64, -128, 2, -64, 64, 38, 0, -43, 1, -64, 1, -43, 2, -61, 2, -43, 2, -64, 34, 0, 64, 2, -64, -43,
      -63, -64, 1, -43, 1, -64, 64, 15, 0, 48, -128, 21, 0, 1, -128, 2, -64, -128, 60, 108, 0, 3, -64, 106, 60,
      83, 0, -107, 2, -64, -86, 43, 0, 1, 64, 5, -64, 64, 40, 0, -43, 1, -64, 3, -43, 3, -64, -43, 36, 0, 64, 7,
      -64, -128, 17, 0, 46, 64, 23, 0, -128, 1, -64, -128, 64, 60, 108, 0, 106, 1, -64, 60, 86, 0, -107, -64, -86,
      45, 0, 64, 1, -64, 1, 64, 44, 0, -43, 1, -64, 1, -43, 3, -64, 39, 0, 64, 4, -64, 64, 60, 90, 0, 64, -128,
      -64, -128, 60, 110, 0, -22, 60, 88, 0, -86, 60, 97, 0, -43, 4, -64, 44, 0, 2, 64, 60, 92, 0, 1, -128, 64,
      60, 110, 0, -1, 60, -69, 0, 106, 85, -64, -43, 1, 106, 61, 1, -67, 0, 106, 127, 60, -89, 0};

  static void ErrMessage(String ErrStr) {
    System.out.println(ErrStr);
  }

  // Misc Subprogram -------

  static String GetStrAtText(String text, int i) {
    // Returns line i, counting from 0. A line ends at CR, at LF, or at a CR/LF or LF/CR pair. A
    // line that ends in a break gets one space appended, and the last line is returned as is. An i
    // below 0 or past the last line gives "". Example: for "a\r\nb", i = 0 returns "a " and i = 1
    // skips the pair and returns "b".
    int j, Idx1;
    String tmp;

    Idx1 = 0;
    j = 0;
    while (j < text.length()) {
      if (text.charAt(j) == '\r' || text.charAt(j) == '\n') {
        tmp = text.substring(j+1);
        if (i == 0) {tmp = text.substring(Idx1, j); return tmp + " ";}
        i--;
        // a CR/LF pair counts as one line break; a second break of the same code is an empty line
        if (tmp.length() > 0 && (tmp.charAt(0) == '\r' || tmp.charAt(0) == '\n') && tmp.charAt(0) != text.charAt(j)) {j++;}
        Idx1 = j+1;
      }
      j++;
    }
    if (i == 0) {return text.substring(Idx1);}
    else {return "";}
  }

  static String TrimRight(String text) {
    // Every trailing character with a code at or below the space is dropped, so tabs, CR and LF go
    // too; text made only of such characters gives "".
    int i = text.length()-1;
    while (i >= 0) {
      if (text.charAt(i) > ' ') {
        return text.substring(0, i + 1);
      }
      i--;
    }
    return "";
  }

  // Math ----------------
  static double MaxData(double[] data) {
    // Needs at least one element; an empty array throws at data[0].
    int i;
    double max;

    max = data[0];
    for (i = 1; i < data.length; i++) {
      if (data[i] > max) {
        max = data[i];
      }
    }
    return max;
  }

  static double MinData(double[] data) {
    int i;
    double min;

    min = data[0];
    for (i = 1; i < data.length; i++) {
      if (data[i] < min) {
        min = data[i];
      }
    }
    return min;
  }

  /**
   * The strict > keeps the first index on ties, e.g. {3, 7, 7} gives 1.
   */
  static int MaxDataIndex(double[] data) {
    int i, maxi;
    double max;

    maxi = 0;
    max = data[0];
    for (i = 0; i < data.length; i++) {
      if (data[i] > max) {
        max = data[i];
        maxi = i;
      }
    }
    return maxi;
  }

  /**
   * Searches from index count to the end but returns an index into the whole array, e.g. {9, 1, 4,
   * 2} with count 1 gives 2; count must be a valid index.
   */
  static int MaxDataIndex(double[] data, int count) {
    int i, maxi;
    double max;

    maxi = count;
    max = data[count];
    for (i = count + 1; i < data.length; i++) {
      if (data[i] > max) {
        max = data[i];
        maxi = i;
      }
    }
    return maxi;
  }

  static int MaxAbsDataIndex(double[] data) {
    int i, maxi;
    double max;

    maxi = 0;
    max = Math.abs(data[0]);
    for (i = 0; i < data.length; i++) {
      if (Math.abs(data[i]) > max) {
        max = Math.abs(data[i]);
        maxi = i;
      }
    }
    return maxi;
  }

  static int MaxAbsDataIndex(double[] data, int count) {
    int i, maxi;
    double max;

    maxi = count;
    max = Math.abs(data[count]);
    for (i = count + 1; i < data.length; i++) {
      if (Math.abs(data[i]) > max) {
        max = Math.abs(data[i]);
        maxi = i;
      }
    }
    return maxi;
  }

  // returns its argument unchanged
  static int int_Reverse(int ptr) {
    return ptr;
  }

  // ---------------- func
  static double fmod(double n1, double n2) {
    // A floor-based remainder whose result takes the sign of n2, unlike Java's %. For example,
    // fmod(-1, 3) = -1 - floor(-0.333...)*3 = 2, while -1 % 3 is -1. An n2 of 0 yields NaN.
    return n1 - Math.floor(n1 / n2) * n2;
  }
  // ---------------- number

  static boolean IsNum(String inpstr) {
    // An empty string counts as a number, matching atof and atoi, which give 0 for it.
    if (inpstr.length() == 0) {
      return true;
    }
    try {
      Double.valueOf(inpstr).doubleValue();
    }
    catch (NumberFormatException e) {
      return false;
    }
    return true;
  }
  // javaのDouble.valueOfは、空の文字列の時にエラーを出す

  static double atof(String inpstr) {
    // The whole string is tried first. On failure, growing prefixes of the trimmed text are
    // parsed, and the value of the last prefix that parsed is returned at the first failure.
    // Prefixes ending in a sign or 'e'/'E' are skipped so an exponent can complete. Only prefixes
    // shorter than the trimmed text are tried, so "1e5x" gives 100000.0 and "12ab" gives 12.0.
    double ret;
    String inpstr2;
    int i;

    if (inpstr == null || inpstr.length() == 0) {
      return 0.0;
    }
    try {
      ret = Double.valueOf(inpstr).doubleValue();
      return ret;
    }
    catch (NumberFormatException e) {
      ret = 0.;
      inpstr2 = inpstr.trim();
      for (i = 1; i < inpstr2.length(); i++) {
        inpstr = inpstr2.substring(0, i);
        char c = inpstr2.charAt(i - 1);
        if (c == '-' || c == '+' || c == 'e' || c == 'E') { }
        else {
          try {
            ret = Double.valueOf(inpstr).doubleValue();
          }
          catch (NumberFormatException e2) {
            return ret;
          }
        }
      }
    }
    return ret;
  }

  static int atoi(String inpstr) {
    // Uses the same prefix scan as atof. The int cast truncates toward zero ("3.9" gives 3, "-3.9"
    // gives -3), clamps values past the int range and turns NaN into 0.
    double ret;
    String inpstr2;
    int i;

    if (inpstr == null || inpstr.length() == 0) {
      return 0;
    }

    try {
      ret = Double.valueOf(inpstr).doubleValue();
    }
    catch (NumberFormatException e) {
      ret = 0.;
      inpstr2 = inpstr.trim();
      for (i = 1; i < inpstr2.length(); i++) {
        inpstr = inpstr2.substring(0, i);
        char c = inpstr2.charAt(i - 1);
        if (c == '-' || c == '+' || c == 'e' || c == 'E') { }
        else {
          try {
            ret = Double.valueOf(inpstr).doubleValue();
          }
          catch (NumberFormatException e2) {
            break;
          }
        }
      }
    }
    return (int) ret;
  }

  // ---------------- Math String
  // float -> string
  static String FloatToStr(double val) {
    // Whole numbers within the int range print without a fraction, e.g. 5.0 gives "5". Other
    // values use Double's own text, e.g. 2.5 gives "2.5" and 3e10 gives "3.0E10".
    if (Math.abs(val) <= 2147483647.0 && val == (int) val) {
      return String.valueOf((int) val);
    } else {
      return String.valueOf(val);
    }
  }

  static String FloatToStrCutLen(double value, int len) {
    String formatstr;
    String ret;

    // For len 0 or less only the integer part is shown, rounded half-even by DecimalFormat's
    // default, so 2.5 gives "2" and 3.5 gives "4".
    if (len <= 0) {
      NumberFormat formatter = new DecimalFormat(Def.DecFotmatStr0);
      try {
        ret = formatter.format(value);
      } catch (Exception e) {
        ret = "?";
      }
    } else {
      // With len 2 the pattern ends in ".##", so 3.14159 gives "3.14" and 2.0 gives "2". The
      // substring is outside the try, so a len larger than the number of '#' in DecFotmatStr1
      // throws rather than giving "?".
      formatstr = Def.DecFotmatStr0 + Def.DecFotmatStr1.substring(0, len + 1);
      NumberFormat formatter2 = new DecimalFormat(formatstr);
      try {
        ret = formatter2.format(value);
      } catch (Exception e) {
        ret = "?";
      }
    }
    return ret;
  }

  static String IntToStr(int intvalue) {
    return String.valueOf(intvalue);
  }

  // HSBカラーとRGBの相互変換
  static int ConvToHSB(int clr, int beforehsb) {
    // Packs hue from bit 16 up (0 to below 3600, in six sectors of 600), sat in bits 8 to 15 and
    // bri in the low byte. If beforehsb already converts back to clr, it is returned unchanged,
    // which keeps a hue and saturation that black or gray cannot carry.
    int clr2, hue, sat, bri;

    if (beforehsb == 0) {
      clr2 = 0;
    } else {
      clr2 = ConvFromHSB(beforehsb);
    }
    if (clr == clr2) {
      return beforehsb; //元の色と全く同じなら、元のhsbを返す
    }

    int max, min, mc, da, wk0, wk1;

    int b = clr & 0xff;
    int g = (clr >> 8) & 0xff;
    int r = (clr >> 16) & 0xff;

    if (r > g) {
      if (r > b) {
        max = r;
      } else {
        max = b;
      }
    } else if (g > b) {
      max = g;
    } else {
      max = b;
    }

    if (r < g) {
      if (r < b) {
        min = r;
      } else {
        min = b;
      }
    } else if (g < b) {
      min = g;
    } else {
      min = b;
    }

    // bri is the largest channel. sat is the smallest channel scaled by 255/max, which ConvFromHSB
    // turns back into that channel. Black keeps the earlier sat, and gray (max equal to min) keeps
    // the earlier hue.
    bri = max;

    if (max == 0) {
      sat = (beforehsb >> 8) & 0xff;
    } else {
      sat = 255 * min / max;
    }

    if (max <= min) {
      hue = beforehsb >> 16;
    } else {
      da = max - min;
      wk0 = r - min;
      wk1 = g - min;
      mc = b - min;
      // The sector is chosen by which channel is smallest. Pure red 0xFF0000 has mc = 0 and wk1 =
      // 0, so hue = 0, sat = 0, bri = 255, and the result is 255. Pure green gives hue 1200.
      if (mc == 0) {
        if (wk0 >= wk1) {
          hue = 600 * wk1 / da;
        } else { //0<wk0<da になる
          hue = 600 + 600 * (da - wk0) / da;
        }
      } else if (wk0 == 0) {
        if (wk1 >= mc) {
          hue = 1200 + 600 * mc / da;
        } else { //0<wk1<da になる
          hue = 1800 + 600 * (da - wk1) / da;
        }
      } else { // mc!=0 && wk0!=0
        if (mc >= wk0) {
          hue = 2400 + 600 * wk0 / da;
        } else { //0<mc<da になる
          hue = 3000 + 600 * (da - mc) / da;
        }
      }
    }

    return hue * 65536 + sat * 256 + bri;
  }

  ///** hsbカラーから標準RGBに変換 **///
  static int ConvFromHSB(int hsbColor) {
    int zer, dif, h;
    int hue, sat, bri, r, g, b;

    // Reverses ConvToHSB. zer is the smallest channel and dif is how far the largest exceeds it;
    // the hue sector gives each channel dif, 0 or a linear share. Adding 300 before dividing by
    // 600 rounds to nearest. Example: 255 gives dif 255 and hue 0, so the result is 0xFF0000.
    hue = hsbColor >> 16;
    sat = (hsbColor >> 8) & 0xff;
    bri = hsbColor & 0xff;

    // zer: 最小成分, dif: 最大成分との差
    zer = sat * bri / 255;
    dif = bri - zer;

    if (hue < 1200) {
      if (hue < 600) {
        r = dif;
        g = (dif * hue + 300) / 600;
        b = 0;
      } else {
        r = (dif * (1200 - hue) + 300) / 600;
        g = dif;
        b = 0;
      }
    } else if (hue < 2400) {
      h = hue - 1200;
      if (h < 600) {
        r = 0;
        g = dif;
        b = (dif * h + 300) / 600;
      } else {
        r = 0;
        g = (dif * (1200 - h) + 300) / 600;
        b = dif;
      }
    } else {
      h = hue - 2400;
      if (h < 600) {
        r = (dif * h + 300) / 600;
        g = 0;
        b = dif;
      } else {
        r = dif;
        g = 0;
        b = (dif * (1200 - h) + 300) / 600;
      }
    }

    return (r * 256 * 256) + (g * 256) + b + (zer * 256 * 256 + zer * 256 + zer);
  }

  /**
   * list の i-1, i, i+1 番目の点を通る円弧の中心を求めます.
   *
   * @param list
   *            点のリスト
   * @param i
   *            中央の点の位置
   * @param CxCy
   *            中心座標を受け取る配列
   * @return 円弧の向き
   */
  static boolean GetCxCyOf3PointArc(TList list, int i, double[] CxCy) {
    // i must be at least 1 and at most the item count minus 2, and the three items must be
    // TPointData.
    double x1, y1;
    x1 = ((TPointData) list.Items[i - 1]).x;
    y1 = ((TPointData) list.Items[i - 1]).y;
    double x2 = ((TPointData) list.Items[i]).x;
    double y2 = ((TPointData) list.Items[i]).y;
    double x3 = ((TPointData) list.Items[i + 1]).x;
    double y3 = ((TPointData) list.Items[i + 1]).y;
    return GetCxCyOf3PointArc(x1, y1, x2, y2, x3, y3, CxCy);
  }

  /**
   * 3点から、中央の点を通る円弧の中心を求めます.
   *
   * @param CxCy
   *            中心座標を受け取る配列
   * @return 円弧の向き
   */
  static boolean GetCxCyOf3PointArc(double px1, double py1,
                                    double px2, double py2,
                                    double px3, double py3,
                                    double[] CxCy) {
    double length1, tan1;
    double cx, cy;

    // The center lies on the perpendicular bisectors of both chords; these are the chord midpoints
    // M1 and M2.
    cx = (px1 + px2) / 2.0;
    cy = (py1 + py2) / 2.0;
    double cx2 = (px3 + px2) / 2.0;
    double cy2 = (py3 + py2) / 2.0;
    double d1x = cx - px1;
    double d1y = cy - py1;
    // If the first two points coincide, the center falls back to M2; if the last two coincide, it
    // falls back to M1. Both cases return false.
    if (Math.abs(d1x) == 0.0 && Math.abs(d1y) == 0.0) {
      CxCy[0] = cx2;
      CxCy[1] = cy2;
      return false;
    }
    tan1 = Math.atan2(d1y, d1x);
    if (px3 == px2 && py3 == py2) {
      CxCy[0] = cx;
      CxCy[1] = cy;
      return false;
    }

    // 中央の点を原点とし、1番目の辺の向きに合わせて回転した座標で計算する
    double ct = Math.cos(tan1);
    double st = Math.sin(tan1);

    double d2xt = ct * (cx - px2) + st * (cy - py2);

    double d2yt = ct * (cx2 - px2) + st * (cy2 - py2);
    double ry = -st * (cx2 - px2) + ct * (cy2 - py2);

    // Solves the second bisector for the coordinate across the first chord. For collinear points
    // this is 0, which makes the center M1.
    if (Math.abs(ry) <= 1e-10) {
      length1 = 0;
    } else {
      length1 = (d2yt - d2xt) * d2yt / ry + ry;
    }
    // Rotates back and shifts by the middle point. Example: (0,0), (1,1), (2,0) give center (1,0)
    // and return false.
    double st2 = Math.sin(-tan1);
    double ct2 = Math.cos(-tan1);
    CxCy[0] = ct2 * d2xt + st2 * length1 + px2;
    CxCy[1] = -st2 * d2xt + ct2 * length1 + py2;

    // ry has the sign of the cross product of (p2 - p1) and (p3 - p2), so true means a
    // counterclockwise turn in a y-up frame.
    return ry > 0.0;
  }
}

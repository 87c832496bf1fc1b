package lanlezo;
import java.awt.Rectangle;

class TTableObjData
{
  TObj Obj;

  int ColCount;
  int RowCount;

  double MinX, MaxX, IncX;
  double MinY, MaxY, IncY;

  boolean HorzDispF;
  int RowS, RowE;
  int SelectCol;
  int ColS, ColE;

  /**
   * Draws one line per column over the selected rows, sideways when HorzDispF is set. A null rows
   * means rowselcount rows from RowS.
   */
  void DrawFmt3( TImg img, Rectangle disprect,
                 TChartData data, TChartDisp disp, int rows[], int rowselcount )
  {
/*
rows ... 描画するデータの行
*/
    int x0, y0, w0, h0;
    int x1, y1, w1, h1;
    int x2, y2;
    int i, j, k, m;
    double pmin;
    Rectangle scalerect;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    // Start and end positions are percentages of the rectangle, rounded to nearest: width 400,
    // start 10, end 90 give a plot 40 in and 320 wide.
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;
    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    x1 = w1;
    y1 = h1;

    x2 = x0-img.imgRect.x;
    y2 = y0-img.imgRect.y;

    if( x1 <= 0 || y1 <= 0 ) return;
    if( rowselcount == 0 ) return;
    if( ColCount == 0 ) return;

    TIntList pdispx = null;
    TIntList mdispx = null;

// 背景の描画

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

// 目盛りの算出

    Obj.applet.SetLockWait();
    // CalcScale must run before DrawScale and the loop, as it sets RowS, ColS, ColE and the limits
    // they read.
    CalcScale( data, disp, x1, y1 );
    Obj.applet.ResetLockWait();

// 目盛りの描画

    scalerect = DrawScale( img, data, disp, new Rectangle(x0,y0,w1,h1), rows, rowselcount );

    // Scale labels take room, so the plot area becomes what DrawScale leaves, relative to the
    // image.
    w1 = scalerect.width;
    h1 = scalerect.height;

    x2 = scalerect.x-img.imgRect.x;

    y2 = scalerect.y-img.imgRect.y;

// データの描画

    if( w1 <=0 || h1 <= 0 ) return;

    double p0;
    int a0, a1, a2;

    pmin = 0.0;

    pdispx = new TIntList();
    mdispx = new TIntList();

    for( i = ColS; i <= ColE; i++ )
    {
      for( j = 0; j < rowselcount; j++ )
      {
        k = rows!=null?rows[j]:RowS+j;

        if( !HorzDispF )
        {
          // One row is centred; otherwise the first row sits on one edge and the last on the
          // other, e.g. 4 rows over 300 pixels at 0, 100, 200, 300.
          if( rowselcount <= 1 )
            a0 = (int)(w1/2.0+x2+0.5);
          else
            a0 = (int)((double)w1*j/(rowselcount-1)+x2+0.5);
        }else
        {
          if( rowselcount <= 1 )
            a0 = (int)(h1/2.0+y2+0.5);
          else
            a0 = (int)((double)h1*j/(rowselcount-1)+y2+0.5);
        }

        if( !disp.StackF ) /* 重ね合わせではないもの */
        {
          p0 = GetTableData(i,k);
          pmin = MinY;
        }else /* 重ねあわせのもの */
        {
          /* Ｎ番目の項目までの合計を pmin として取り出す */
          p0 = 0.0;
          // pmin is the sum of earlier columns and p0 adds this one: values 2, 3, 5 give pmin 5
          // and p0 10 for the third.
          for( m = ColS; m <= i; m++ )
          {
            if( m == i ) pmin = p0;
            p0+=GetTableData(m,k);
          }
        }

        // With a flat range the difference is used unscaled to avoid dividing by zero.
        if( Math.abs(MaxY-MinY) < 1.0e-10 )
        {
          a1 = (int)(h1-h1*(p0-MinY)+y2+0.5);
          a2 = (int)(h1-h1*(pmin-MinY)+y2+0.5);
        }else
        {
          if( !HorzDispF )
          {
            // Screen y grows downward, so larger values sit higher: h1 200, range 0..100, value 25
            // give y2+150.
            a1 = (int)(h1-h1*(p0-MinY)/(MaxY-MinY)+y2+0.5);
            a2 = (int)(h1-h1*(pmin-MinY)/(MaxY-MinY)+y2+0.5);
          }else
          {
            a1 = (int)(w1*(p0-MinY)/(MaxY-MinY)+x2+0.5);
            a2 = (int)(w1*(pmin-MinY)/(MaxY-MinY)+x2+0.5);
          }
        }

        // pdispx gets an (x, y) pair per row, mdispx one base coordinate.
        pdispx.add( a0 );
        pdispx.add( a1 );

        mdispx.add( a2 );
      }

      if( !HorzDispF )
      {
        // The base is the bottom edge when vertical, the left edge when sideways.
        DrawPointList3( img, pdispx, mdispx, disp, i-ColS, y2+h1 );
        DrawLineList3( img, pdispx, mdispx, disp, i-ColS, y2+h1 );
      }else
      {
        DrawPointList3( img, pdispx, mdispx, disp, i-ColS, x2 );
        DrawLineList3( img, pdispx, mdispx, disp, i-ColS, x2 );
      }

      pdispx.Count = 0;

      mdispx.Count = 0;
    }

    pdispx = null;
    mdispx = null;
  }

  /**
   * Draws one ring per column, sliced by each row's share of that column's total. ColS, ColE and
   * RowS are used as last assigned.
   */
  void DrawFmt4( TImg img, Rectangle disprect,
                  TChartData data, TChartDisp disp, int pos[], int poscnt )
  {
    int x0, y0, w0, h0;
    int w1, h1;
    int x2, y2;
    int i, j, k;

    int ri, re;
    int pix, pex;
    int rix,riy;
    int cl;

    double p;
    double cdc, rate;

    TIntList pxy = null;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;

    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    x2 = x0-img.imgRect.x;
    y2 = y0-img.imgRect.y;

    if( w1 <= 0 || h1 <= 0 ) return;
    if( poscnt == 0 ) return;
    if( ColCount == 0 ) return;

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

    if( w1 < h1 )
      ri = w1/2;
    else
      ri = h1/2;

    // Half the line width and 2 pixels keep the outer stroke inside.
    ri -= disp.LineWidth/2+2;

    re = ri*disp.YDispAxisPos/100;

    // The hole stays smaller than the outer radius so rings have width.
    if( re >= ri ) re = ri-1;

    // Rings get equal widths, first column outermost: ri 100, re 40, three columns give 80..100,
    // 60..80, 40..60.
    cl = ColE-ColS+1;

    pxy = new TIntList();

    for( i = ColS; i <= ColE; i++ )
    {
      // 項目ごとのリングの内径と外径
      pix = (ri-re)*(ColE-i)/cl+re;
      pex = (ri-re)*(ColE-i+1)/cl+re;

      for( k = 0, cdc=0.0; k < poscnt; k++ )
      {
        j = pos!=null?pos[k]:RowS+k;
        cdc+=GetTableData(i,j);
      }

      rate = 0.0;

      // A zero total gets no slices, avoiding division by zero; its circles are still drawn.
      if( cdc != 0.0 )
      {
        for( k = 0; k < poscnt; k++ )
        {
          j = pos!=null?pos[k]:RowS+k;

          // Angles start at the top and, with y downward, run clockwise; rate reaches 1 after the
          // last row.
          p = 2*Math.PI*rate-Math.PI/2.0;

          rix = (int)(pix*Math.cos(p)+(x2+w1/2)+0.5);
          riy = (int)(pix*Math.sin(p)+(y2+h1/2)+0.5);

          // Each row adds its slice start on the inner and outer circle, four values per row.
          pxy.add( rix );
          pxy.add( riy );

          rix = (int)(pex*Math.cos(p)+(x2+w1/2)+0.5);
          riy = (int)(pex*Math.sin(p)+(y2+h1/2)+0.5);

          pxy.add( rix );
          pxy.add( riy );

          rate+=GetTableData(i,j)/cdc;
        }

        DrawPointList4( img, pxy, disp, i-ColS, x2+w1/2, y2+h1/2, pix, pex );
        DrawLineList4( img, pxy, disp );

        pxy.Count = 0;
      }
    }

    pxy = null;

    DrawCircle( img, x2+w1/2, y2+h1/2, ri, disp );

    if( re != 0 ) DrawCircle( img, x2+w1/2, y2+h1/2, re, disp );

    for( i = ColS+1; i <= ColE; i++ )
    {
      DrawCircle( img, x2+w1/2, y2+h1/2,
                    (ri-re)*(i-ColS)/cl+re, disp );
    }

    String str;
    byte btSize;

    str = disp.XTitle;
    btSize = disp.XTitleSize;
    // A size of 0 means 12.
    if( btSize == 0 ) btSize = 12;

    if( str.trim().length() != 0 )
    {
      DrawString( img, str, btSize, false, 1,
                  x0-img.imgRect.x,
                  y0-img.imgRect.y-btSize-data.FrameLineWidth-4,
                  w1 );
    }

    str = disp.YTitle;
    btSize = disp.YTitleSize;
    if( btSize == 0 ) btSize = 12;

    if( str.trim().length() != 0 )
    {
      DrawString( img, str, btSize, true, 1,
                  x0-img.imgRect.x-btSize-data.FrameLineWidth-5,
                  y0-img.imgRect.y,
                  h1 );
    }

  }

  /**
   * ColS gives x and ColS+1 gives y (or x again with one column); with three columns or more,
   * ColS+2 and ColS+3 give marker sizes scaled by disp.ImgSize. ColS and RowS are used as last
   * assigned.
   */
  void DrawFmt5( TImg img, Rectangle disprect,
                 TChartData data, TChartDisp disp, int pos[], int poscnt )
  {
    int x0, y0, w0, h0;
    int w1, h1;
    int i, k;

    double v1, v2, v1_2, v2r;
    int px, py;
    int p2x, p2y;

    Rectangle scalerect;

    w0 = disprect.width;
    h0 = disprect.height;

    x0 = disprect.x;
    if( disp.XDispSPos > 0 ) x0 += (w0*disp.XDispSPos+50)/100;
    w1 = disprect.width;
    if( disp.XDispSPos > 0 ) w1 -= (w0*disp.XDispSPos+50)/100;
    if( disp.XDispEPos > 0 ) w1 -= (w0*(100-disp.XDispEPos)+50)/100;

    y0 = disprect.y;
    if( disp.YDispSPos > 0 ) y0 += (h0*disp.YDispSPos+50)/100;
    h1 = disprect.height;
    if( disp.YDispSPos > 0 ) h1 -= (h0*disp.YDispSPos+50)/100;
    if( disp.YDispEPos > 0 ) h1 -= (h0*(100-disp.YDispEPos)+50)/100;

    if( w1 <= 0 || h1 <= 0 ) return;
    if( poscnt == 0 ) return;
    if( ColCount == 0 ) return;

// 背景の描画

    DrawBackWall( img, disp, new Rectangle(x0,y0,w1,h1) );

// 目盛りの算出

    Obj.applet.SetLockWait();
    CalcScale2( data, disp, w1, h1 );
    Obj.applet.ResetLockWait();

// 目盛りの描画

    scalerect = DrawScale( img, data, disp, new Rectangle(x0,y0,w1,h1), pos, poscnt );

    w1 = scalerect.width;
    h1 = scalerect.height;

    x0 = scalerect.x-img.imgRect.x;

    y0 = scalerect.y-img.imgRect.y;

    if( w1 <=0 || h1 <= 0 ) return;

// データの描画


    TIntList pxy = null;
    TIntList cpxy = null;

    pxy = new TIntList();

    // cpxy stays null with fewer than three columns and is passed on as null.
    if( ColS+2 <= ColE )
      cpxy = new TIntList();
    else
      cpxy = null;

    for( k = 0; k < poscnt; k++ )
    {
      i = pos!=null?pos[k]:RowS+k;

      v1 = GetTableData(ColS,i);
      if( ColS+1 <= ColE )
        v1_2 = GetTableData(ColS+1,i);
      else
        v1_2 = v1;

      if( Math.abs(MaxX-MinX) < 1.0e-10 )
        px = (int)((double)w1*(v1-MinX)+x0+0.5);
      else
        px = (int)((double)w1*(v1-MinX)/(MaxX-MinX)+x0+0.5);

      if( Math.abs(MaxY-MinY) < 1.0e-10 )
        py = (int)(h1-h1*(v1_2-MinY)+y0+0.5);
      else
        py = (int)(h1-h1*(v1_2-MinY)/(MaxY-MinY)+y0+0.5);

      pxy.add( px );
      pxy.add( py );

      if( ColS+2 <= ColE )
      {
        v2 = GetTableData(ColS+2,i);
        if( ColS+3 <= ColE )
          v2r = GetTableData(ColS+3,i);
        else
          v2r = v2;

        p2x = (int)((double)disp.ImgSize*v2+0.5);
        p2y = (int)((double)disp.ImgSize*v2r+0.5);

        cpxy.add( p2x );
        cpxy.add( p2y );
      }
    }

    // Points are joined in row order, not sorted by x.
    DrawLineList( img, pxy, disp, 0, 0 );

    DrawPointList5( img, pxy, cpxy, disp );

    pxy = null;
    cpxy = null;
  }

  void CalcScale( TChartData data, TChartDisp disp, int w1, int h1 )
  {
    int i, j;
    double p;
    double mymin, mymax;
    int ircnt;

// 基準位置を取り出す

    RowS = disp.RowS;
    // disp.RowE is one past the last row; 0 or a value past the table means through the last row.
    RowE = disp.RowE-1;
    if( RowE < 0 || RowE >= RowCount ) RowE = RowCount-1;
    // At least one row is always in range.
    if( RowE < RowS ) RowE = RowS;

// 基準の項目を取り出す

    ColS = disp.ColS;
    ColE = disp.ColE-1;
    if( ColE < 0 || ColE >= ColCount ) ColE = ColCount-1;

// 横軸

    MinX = 0;
    if( SelectCol >= 0 )
    {
		  // With a selection column, MaxX is the count of rows with a positive selection value
		  // minus one: five such rows give an axis of 0..4.
		  for( i = RowS, MaxX = -1; i <= RowE; i++ )
		  {
		    if( GetTableData(SelectCol,i) <= 0 ) continue;
		    MaxX += 1.0;
		  }
    }else
    {
			MaxX = RowE-RowS;
    }

    IncX = Misc.atof( disp.XIncScale );

    // A single row would give a zero-width axis, so it becomes 0..1.
    if( MaxX == 0.0 ) MaxX = 1;

    if( Math.abs(MaxX-MinX) == 0.0 )
    {
      MaxX+=1;
      MinX-=1;
      IncX = 1;
    }else
    {
      if( disp.XIncScale.trim().length() != 0 )
      {
        IncX = Misc.atof( disp.XIncScale );
        if( IncX == 0.0 ) IncX = 1;
      }else
      {
    		// Aims for a tick about every 30 pixels, rounded up to whole rows: 49 rows over 300
    		// pixels give a step of 5.
    		ircnt = w1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncX = Math.ceil((Math.abs(MaxX-MinX)/ircnt));
      }
    }

// 縦軸

    MinY = Misc.atof( disp.YMinScale );
    MaxY = Misc.atof( disp.YMaxScale );

    // Only a blank limit is computed, with 5% of the data span added on its side, so data 10..110
    // gives 5..115.
    if( disp.YMinScale.trim().length() == 0 ||
        disp.YMaxScale.trim().length() == 0 )
    {
      mymin = 1.0e300;
      mymax = -1.0e300;

      if( !disp.StackF ) /* 重ね合わせ以外 */
      {
      	for( i = RowS; i <= RowE; i++ )
      	{
            if( SelectCol >= 0 && GetTableData(SelectCol,i) <= 0 ) continue;
      	  for( j = ColS; j <= ColE; j++ )
      	  {
      	    p = GetTableData(j,i);
      	    if( p < mymin ) mymin = p;
      	    if( p > mymax ) mymax = p;
      	  }
      	}
      }else /* 重ね合わせの場合 */
      {
      	for( i = RowS; i <= RowE; i++ )
      	{
            if( SelectCol >= 0 && GetTableData(SelectCol,i) <= 0 ) continue;
      	  p = 0;
      	  for( j = ColS; j <= ColE; j++ )
      	    p+=GetTableData(j,i);
      	  if( p > mymax ) mymax = p;
      	}

      	// Stacked charts start at zero and reach the largest row total.
      	mymin = 0;
      }

      p = mymax-mymin;

      if( disp.YMinScale.trim().length() == 0 ) MinY = mymin-p*0.05;
      if( disp.YMaxScale.trim().length() == 0 ) MaxY = mymax+p*0.05;
    }

    // Equal limits are spread by 1 each way so divisions by the span stay finite.
    if( Math.abs(MaxY-MinY) == 0.0 )
    {
      MaxY+=1;
      MinY-=1;
      IncY = 1;
    }else
    {
      if( disp.YIncScale.trim().length() != 0 )
      {
        IncY = Misc.atof( disp.YIncScale );

        if( IncY == 0.0 ) IncY = 1;

        // Caps the axis at about 100 ticks when the typed step is too small.
        if( (int)(Math.abs(MaxY-MinY)/IncY) > 100)
          IncY = Math.abs(MaxY-MinY)/100.0;
      }else
      {
		    if( !HorzDispF ) /* 縦向き */
		      ircnt = h1/30;
		    else /* 横向き */
		      ircnt = w1/30;
		    if( ircnt <= 0 ) ircnt = 1;

        IncY = Math.abs(MaxY-MinY)/(double)ircnt;

        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncY) )/2.302585092994046;
        // Rounds the step down to its leading digit, taking fmod as the remainder; dividing by ln
        // 10 gives log10. For 437 the unit is 10^ceil(2.64-1) = 100, giving 400; for 0.37 the unit
        // is 0.1, giving 0.3.
        IncY -= Misc.fmod( IncY, Math.pow(10.0,Math.ceil(p-1.0)) );
			}

      // Widens the limits outward to multiples of the step, so step 20 turns 5..115 into 0..120.
      // Reversed limits round the other way and negate the step, so stepping from MinY still
      // reaches MaxY.
      if( MinY < MaxY )
      {
        MinY = Math.floor(MinY/IncY);
        MinY*=IncY;
        MaxY = Math.ceil(MaxY/IncY);
        MaxY*=IncY;
      }else
      {
        MinY = Math.ceil(MinY/IncY);
        MinY*=IncY;
        MaxY = Math.floor(MaxY/IncY);
        MaxY*=IncY;
        IncY = -IncY;
      }
      if( IncY == 0.0 ) IncY = 1;
    }

  }

  void CalcScale2( TChartData data, TChartDisp disp, int w1, int h1 )
  {
    int i, j;
    double p;
    int ircnt;

    double mxmin2d, mxmax2d, mymin2d, mymax2d;

    int src;
    int rs, re;
    int cs, ce;

// 基準の項目を取り出す

    src = disp.SelectCol-1;
    if( src >= ColCount ) src = -1;

// 基準位置を取り出す

    rs = disp.RowS;
    re = disp.RowE-1;
    if( re < 0 || re >= RowCount ) re = RowCount-1;
    if( re < rs ) re = rs;

// 基準の項目を取り出す

    cs = disp.ColS;
    ce = disp.ColE;
    if( ce == 0 || ce >= ColCount ) ce = RowCount-1;

// 横軸

    MinX = Misc.atof( disp.XMinScale );
    MaxX = Misc.atof( disp.XMaxScale );

    if( disp.XMinScale.trim().length() == 0 ||
        disp.XMaxScale.trim().length() == 0 )
    {
      mxmin2d = 1.0e300;
      mxmax2d = -1.0e300;

    	for( i = rs; i <= re; i++ )
      {
        if( src >= 0 && GetTableData(src,i) <= 0 ) continue;

        p = GetTableData(cs,i);
    		if( p < mxmin2d ) mxmin2d = p;
    		if( p > mxmax2d ) mxmax2d = p;
    	}

      p = mxmax2d-mxmin2d;

      if( disp.XMinScale.trim().length() == 0 ) MinX = mxmin2d-p*0.05;
      if( disp.XMaxScale.trim().length() == 0 ) MaxX = mxmax2d+p*0.05;
    }

    if( Math.abs(MaxX-MinX) == 0.0 )
    {
      MaxX+=1;
      MinX-=1;
      IncX = 1;
    }else
    {
      if( disp.XIncScale.trim().length() != 0 )
      {
        IncX = Misc.atof( disp.XIncScale );
        if( IncX == 0.0 ) IncX = 1;
        if( (int)(Math.abs(MaxX-MinX)/IncX) > 100)
          IncX = Math.abs(MaxX-MinX)/100.0;
      }else
      {
        ircnt = w1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncX = Math.abs(MaxX-MinX)/ircnt;
        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncX) )/2.302585092994046;
        IncX -= Misc.fmod( IncX, Math.pow(10.0,Math.ceil(p-1.0)) );
      }
    }

// 縦軸

    MinY = Misc.atof( disp.YMinScale );
    MaxY = Misc.atof( disp.YMaxScale );

    if( disp.YMinScale.trim().length() == 0 ||
        disp.YMaxScale.trim().length() == 0 )
    {
      mymin2d = 1.0e300;
      mymax2d = -1.0e300;

    	for( i = rs; i <= re; i++ )
      {
        if( src >= 0 && GetTableData(src,i) <= 0 ) continue;

        // Y comes from the column after cs, or cs itself when only one column is in range, as in
        // DrawFmt5.
        j = cs+1;
        if( j > ce ) j = cs;

        p = GetTableData(j,i);

    		if( p < mymin2d ) mymin2d = p;
    		if( p > mymax2d ) mymax2d = p;
    	}

      p = mymax2d-mymin2d;

      if( disp.YMinScale.trim().length() == 0 ) MinY = mymin2d-p*0.05;
      if( disp.YMaxScale.trim().length() == 0 ) MaxY = mymax2d+p*0.05;
    }

    if( Math.abs(MaxY-MinY) == 0.0 )
    {
      MaxY+=1;
      MinY-=1;
      IncY = 1;
    }else
    {
      if( disp.YIncScale.trim().length() != 0 )
      {
        IncY = Misc.atof( disp.YIncScale );
        if( IncY == 0.0 ) IncY = 1;
        if( (int)(Math.abs(MaxY-MinY)/IncY) > 100)
          IncY = Math.abs(MaxY-MinY)/100.0;
      }else
      {
        ircnt = h1/30;
        if( ircnt <= 0 ) ircnt = 1;
        IncY = Math.abs(MaxY-MinY)/ircnt;
        // 刻み幅を最上位の桁に切り捨てる
        p = Math.log( Math.abs(IncY) )/2.302585092994046;
        IncY -= Misc.fmod( IncY, Math.pow(10.0,Math.ceil(p-1.0)) );
      }

      if( MinY < MaxY )
      {
        // Only Y is snapped to step multiples; X keeps its computed limits.
        MinY = Math.floor(MinY/IncY)*IncY;
        MaxY = Math.ceil(MaxY/IncY)*IncY;
      }else
      {
        MinY = Math.ceil(MinY/IncY)*IncY;
        MaxY = Math.floor(MaxY/IncY)*IncY;
        IncY = -IncY;
      }

      if( IncY == 0.0 ) IncY = 1;
    }

  }

}

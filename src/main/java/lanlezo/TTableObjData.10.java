package lanlezo;

class TTableObjData
{

	TObj Obj;

	String[] DataStr;
	int ColCount;
	int RowCount;
	int[] ColWidths;
	int[] RowHeights;

	//チャート用
	TChartData ChartData;
	TChartDisp[] ChartDispList;

	double MinX;
	double MaxX;
	double IncX;
	double MinY;
	double MaxY;
	double IncY;

	String CSVFileName;

	boolean GetParamRet;

	/**
	 * Looks up a chart or table setting by name and returns it as text. Unknown names return ""
	 * with GetParamRet set to false; DispN picks the chart display entry.
	 */
	String GetParam(String ParamStr ,int DispN)
	{
		String WorkStr;

		WorkStr = "";
		GetParamRet = true;

		// DispN is clamped into the display list, so an out-of-range index reads the first or last
		// entry.
		if (DispN < 0)
		{
			DispN = 0;
		}

		if (DispN >= ChartDispList.length )
		{
			DispN = ChartDispList.length - 1;
		}

		if (ParamStr.equals("colcount"))
		{
			WorkStr = Misc.IntToStr( ColCount);
		}
		else if (ParamStr.equals("rowcount"))
		{
			WorkStr = Misc.IntToStr( RowCount);
		}
		else if (ParamStr.equals("fontsize"))
		{
			WorkStr = Misc.IntToStr( ChartData.FontSize);
		}
		else if (ParamStr.equals("loadfilename"))
		{
			WorkStr = CSVFileName ;
		}
		else 	if (ParamStr.equals("startcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColS);
		}
		else 	if (ParamStr.equals("endcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColE);
		}
		else 	if (ParamStr.equals("namecol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].ColName);
		}
		else if (ParamStr.equals("startrow"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].RowS);
		}
		else if (ParamStr.equals("endrow"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].RowE);
		}
		else 	if (ParamStr.equals("selectcol"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].SelectCol);
		}
		else if (ParamStr.equals("xlabel"))
		{
			WorkStr = ChartDispList[DispN].XTitle;
		}
		else if (ParamStr.equals("ylabel"))
		{
			WorkStr = ChartDispList[DispN].YTitle;
		}
		else if (ParamStr.equals("xlabelsize"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XTitleSize);
		}
		else if (ParamStr.equals("ylabelsize"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YTitleSize);
		}
		else if (ParamStr.equals("xmin"))
		{
			// A blank stored scale means automatic. The actual value is computed on demand, and
			// MinX is read after that calculation.
			WorkStr = ChartDispList[DispN].XMinScale;

			if (WorkStr.trim().length() == 0 )
			{
				// Wait lock is held only around the scale calculation and released before the
				// branch ends.
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MinX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xmax"))
		{
			WorkStr = ChartDispList[DispN].XMaxScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MaxX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xstep"))
		{
			WorkStr = ChartDispList[DispN].XIncScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( IncX);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("xformat"))
		{
			WorkStr = ChartDispList[DispN].XScaleFmt;
		}
		else if (ParamStr.equals("xstartpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XDispSPos);
		}
		else if (ParamStr.equals("xendpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].XDispEPos);
		}
		else if (ParamStr.equals("ymin"))
		{
			WorkStr = ChartDispList[DispN].YMinScale;
			
			if (WorkStr.trim().length() == 0)
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MinY);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("ymax"))
		{
			WorkStr = ChartDispList[DispN].YMaxScale;
			
			if (WorkStr.trim().length()==0)
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( MaxY);
				Obj.applet.ResetLockWait();
			}
		}
		else if (ParamStr.equals("ystep"))
		{
			WorkStr = ChartDispList[DispN].YIncScale;

			if (WorkStr.trim().length() == 0 )
			{
				Obj.applet.SetLockWait();
				CalcScaleForGetParam( ChartDispList[DispN] );
				WorkStr = Misc.FloatToStr( IncY);
				Obj.applet.ResetLockWait();
			}
                }
		else if (ParamStr.equals("yformat"))
		{
			WorkStr = ChartDispList[DispN].YScaleFmt;
		}
		else if (ParamStr.equals("ystartpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YDispSPos);
		}
		else if (ParamStr.equals("yendpos"))
		{
			WorkStr = Misc.IntToStr( ChartDispList[DispN].YDispEPos);
		}
		else
		{
			GetParamRet = false;
		}

		return WorkStr;
	}

	/**
	 * Rebuilds the plot area in pixels, centred on the object, so the automatic scale can be
	 * computed without drawing. For odd sizes the end gets the extra pixel, e.g. Width 101 gives
	 * -50 to 51.
	 */
	void CalcScaleForGetParam( TChartDisp ChartDisp )
	{
			int iS;
			iS = Obj.Width;
			int jS;
			jS = Obj.Height;
			int iStartC;
			iStartC = -iS/2;
			int jStartC;
			jStartC = -jS/2;
			int iEndC;
			iEndC = -iS/2 + iS;
			int jEndC;
			jEndC = -jS/2 + jS;
			
			// プロット領域 (オフセットは 1/200 単位)
			int iStart;
			// Offsets are in 1/200 of the size, rounded. Example: Width 400 and LeftOff 10 give
			// (4000+100)/200 = 20 pixels.
			iStart = iStartC + ( ( iS * ChartData.LeftOff  +  100 ) / 200 );
			
			int iEnd;
			iEnd = iEndC -     ( ( iS * ChartData.RightOff + 100 ) / 200 );
			
			int jStart;
			jStart = jStartC + ( ( jS * ChartData.TopOff    + 100 ) / 200 );
			
			int jEnd;
			jEnd = jEndC -   ( ( jS * ChartData.BottomOff + 100 ) / 200 );

			iS = iEnd - iStart;
			jS = jEnd - jStart;


			// Display positions are percentages of the plot area. A value of 0 means no trimming.
			// Example: iS 300 and XDispSPos 25 give (7500+50)/100 = 75.
			if (ChartDisp.XDispSPos > 0)
			{
				iStart +=   ( ( iS * ChartDisp.XDispSPos  + 50 ) / 100) ;
			}
			if (ChartDisp.XDispEPos > 0)
			{
				iEnd   -=   ( ( iS * (100 - ChartDisp.XDispEPos) + 50 ) / 100) ;
			}
			if (ChartDisp.YDispSPos > 0)
			{
				jStart +=   ( ( jS * ChartDisp.YDispSPos  + 50 ) / 100) ;
			}
			if (ChartDisp.YDispEPos > 0)
			{
				jEnd   -=   ( ( jS * (100 - ChartDisp.YDispEPos) + 50 ) / 100) ;
			}
			
			iS = iEnd - iStart;
			jS = jEnd - jStart;

			
			// Display type 5 uses its own scale calculation.
			if (ChartDisp.DispType == 5)
			{
				CalcScale2(ChartData,ChartDisp,iS,jS);
			}
			else
			{
				CalcScale(ChartData,ChartDisp,iS,jS);
			}
	}

	/**
	 * Columns are clamped to 1..100 and rows to 1..100000. When the column count changes, the row
	 * count is left as it was.
	 */
	void ChangeColRowCount(int ColCountNew, int RowCountNew)
	{
		if (ColCountNew <= 0 )
		{
			ColCountNew = 1;
		}
		if (ColCountNew > 100 )
		{
			ColCountNew = 100;
		}
		if (RowCountNew <= 0 )
		{
			RowCountNew = 1;
		}
		if (RowCountNew > 100000 )
		{
			RowCountNew = 100000;
		}
		Obj.applet.SetLock();

		if (ColCountNew == ColCount )
		{
			//行数の変更

			if (RowCountNew == RowCount )
			{
				// Lock is released here, since this early return skips the release at the end.
				Obj.applet.ResetLock();
				return;

			}

			int[] NewHeightList = new int[RowCountNew];

			int i;
			i=0;
			while ((i < RowCount) && (i < RowCountNew))
			{
				NewHeightList[i] = RowHeights[i];
				i ++;
			}
			// New rows take the height of the last existing row, which needs RowCount of at least
			// 1.
			while (i < RowCountNew)
			{
				NewHeightList[i] = RowHeights[RowCount-1];
				i ++ ;
			}


			RowHeights = null;
			RowHeights = NewHeightList;
			RowCount = RowCountNew;
		}
		else
		{
			int[] NewWidthList = new int[ColCountNew];

			int i;
			i=0;
			while ((i < ColCount) && (i < ColCountNew))
			{
				NewWidthList[i] = ColWidths[i];
				i ++ ;
			}
			while (i < ColCountNew)
			{
				NewWidthList[i] = ColWidths[ColCount-1];
				i ++ ;
			}


			ColWidths = null;
			ColWidths = NewWidthList ;
			ColCount = ColCountNew;
		}

		TValData ValData;
		ValData = null;


		int i;
		i=0;
		// ProgValStrList holds pairs. The index for a "D" entry is read from the following slot.
		while (i < Obj.ProgValStrList.length)
		{
			if (Obj.ProgValStrList[i].equals("D"))
			{
				ValData = Obj.applet.ValDataTbl[ Obj.ProgValIdxList[i+1] ];
				break;
			}
			i +=2;

		}


		// All cell text is cleared on any size change, not just the new cells.
		DataStr = null;
		DataStr = new String[ColCount * RowCount];

		i=0;
		while (i < DataStr.length)
		{

			DataStr[i] = "";

			i++;
		}

		
		ValData.AssignTblObjData(Obj);

		Obj.applet.ResetLock();

		// Exec runs after the lock is released.
		ValData.Exec();

		Obj.objData.UpDateImgReqF = true;
		Obj.OrUpDateReq(121);

	}

}

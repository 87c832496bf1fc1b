package lanlezo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

//****************************************************************************************************************
//データ・テーブル・オブジェクト・データ
//****************************************************************************************************************
//親オブジェクト
//データ文字列(1次元配列)
//項目数
//データ数
//項目列の幅
//データ行の高さ
//チャート・データ
//Ｘ軸スケール
//Ｙ軸スケール
//値データ
//マウスダウン中ＦＬＧ
//マウスダウン箇所のグラフ表示 DISP データ
//マウスダウン箇所のオブジェクト範囲
//マウスダウン箇所のデータ行インデックス・テーブル
//マウスダウン箇所のデータ行インデックス数
//マウスダウン箇所の開始位置行
//マウスダウン箇所の開始位置項目
//マウスダウン箇所の開始位置座標
//マウスダウン箇所の開始位置データ
//マウスドラッグ開始時点のＸ軸スケール
//マウスドラッグ開始時点のＸ軸スケール
//マウスドラッグ開始時点のＹ軸スケール
//マウスドラッグ開始時点のＹ軸スケール
//マウスドラッグ中のデータ処理形式
//ＫＥＹドラッグ中の項目番号
//ＫＥＹドラッグ中の行番号
class TTableObjData
{
	TObj Obj;
	/**
	 * Column-major: the cell at column c and row r is at c * RowCount + r.
	 */
	String DataStr[];
	int ColCount;
	int RowCount;
	int ColWidths[];
	int RowHeights[];
	TChartData ChartData;
	double MinX;
	double MaxX;
	double MinY;
	double MaxY;
	TValData ValData = null;

	boolean MouseEditDownF;
	TChartDisp MouseEditChartDisp;
	Rectangle MouseEditRect;
	int[] MouseEditRowIdxTbl = null;
	int MouseEditRowIdxCount = 0;
	int DragStartRow = -1;
	int DragStartCol = -1;
	Point DragStartPt;
	double DragStartData;
	double DragStartMinX;
	double DragStartMaxX;
	double DragStartMinY;
	double DragStartMaxY;
	int DragUseDataMode = 0;
	int LastEditCol = -1;
	int LastEditRow = -1;


	/************************************************************
	* マウスダウン処理
	************************************************************/
	boolean MouseDown(double x, double y, boolean DragMode) {
		int i, j, k;
		double xCtr, yCtr;
		int w, h;
		String s;
		double xMax, yMax;
		double minDt, dt, dx, dy;
		double pos, ofs, sum;
		int c = 0;
		int r2 = 0;
		int colNum;
		int xLen, yLen;
		int xPos, cpos, rpos;

		MouseEditDownF = false;

		CheckMouse((int) x, (int) y);

		if (MouseEditChartDisp == null) return false;

		// Bit 0x02 enables drag editing; the hit test still runs without it, for keyboard entry.
		if ((MouseEditChartDisp.InputEnableMode & 0x02) != 0x00) MouseEditDownF = true;
		// Kept in main-frame mouse coordinates, not the chart-local x and y.
		DragStartPt = new Point(Obj.applet.SimMainF.MouseX, Obj.applet.SimMainF.MouseY);

		xCtr = x - MouseEditRect.x;
		yCtr = y - MouseEditRect.y;
		w = MouseEditRect.width;
		h = MouseEditRect.height;
		Obj.applet.SetLockWait();

		i = MouseEditChartDisp.ColS;
		j = MouseEditChartDisp.RowS;
		// SelectCol is 1-based, and 0 gives k=-1, so no row filter applies.
		k = MouseEditChartDisp.SelectCol - 1;
		c = MouseEditChartDisp.ColE;
		r2 = MouseEditChartDisp.RowE - 1;
		// ColE of 0 or past the end means up to the last column; RowE is 1-based, and out of range
		// means the last row.
		if (c == 0 || c > ColCount) c = ColCount;
		if (k >= ColCount) k = ColCount - 1;
		if (r2 < 0 || r2 >= RowCount) r2 = RowCount - 1;
		if (r2 < j) r2 = j;
		colNum = c - MouseEditChartDisp.ColS;

		cpos = -1;
		rpos = -1;
		DragStartRow = -1;
		DragStartCol = -1;
		DragStartData = 0.0;
		MouseEditRowIdxTbl = null;

		MouseEditRowIdxCount = r2 - j + 1;
		MouseEditRowIdxTbl = new int[MouseEditRowIdxCount];
		// The table keeps its full size, but only the first MouseEditRowIdxCount entries are
		// valid.
		if (k >= 0) {
			// 選択項目の値が正の行だけを対象にする
			MouseEditRowIdxCount = 0;
			for (int l = j; l <= r2; l++) {
				if (Misc.atof(DataStr[k * RowCount + l]) > 0.0) {
					MouseEditRowIdxTbl[MouseEditRowIdxCount++] = l;
				}
			}
		} else {
			for (int l = j; l <= r2; l++) {
				MouseEditRowIdxTbl[l - j] = l;
			}
		}

		// Point count for the axis maths, taken after row filtering.
		int max = MouseEditRowIdxCount;

		if (MouseEditChartDisp.DispType == 0) {
			TObj obj = null;
			if (MouseEditChartDisp.ImgType >= 2) {
			if (Obj.ChildObjList != null) {
			for (k = 0; k < Obj.ChildObjList.length; k++) {
				obj = Obj.ChildObjList[k];
				if (obj.objName.equals(MouseEditChartDisp.ImgName)) { break; }
				obj = null;
			}}}

			if (obj == null) {
				xLen = 0;
				if (MouseEditChartDisp.ColName > 0) xLen += ColWidths[MouseEditChartDisp.ColName - 1];
				for (i = MouseEditChartDisp.ColS; i < c; i++) xLen += ColWidths[i];

				xPos = 0;
				if (MouseEditChartDisp.ColName > 0) xPos += ColWidths[MouseEditChartDisp.ColName - 1];

				for (i = MouseEditChartDisp.ColS; i < c; i++) {
					if (MouseEditChartDisp.HorzDispF == false) {
						// Integer scaling of column edges to the pixel width. A click left of the
						// first data column leaves cpos at -1.
						if (xCtr < xPos * w / xLen) { break; }
						xPos += ColWidths[i];
						if (xCtr < xPos * w / xLen) { cpos = i; break; }
					} else {
						if (yCtr < xPos * h / xLen) { break; }
						xPos += ColWidths[i];
						if (yCtr < xPos * h / xLen) { cpos = i; break; }
					}
				}

				xLen = 0;
				for (i = 0; i < MouseEditRowIdxCount; i++) xLen += RowHeights[MouseEditRowIdxTbl[i]];

				xPos = 0;

				for (i = 0; i < MouseEditRowIdxCount; i++) {
					if (MouseEditChartDisp.HorzDispF == false) {
						if (yCtr < xPos * h / xLen) { break; }
						xPos += RowHeights[MouseEditRowIdxTbl[i]];
						if (yCtr < xPos * h / xLen) { rpos = MouseEditRowIdxTbl[i]; break; }
					} else {
						if (xCtr < xPos * w / xLen) { break; }
						xPos += RowHeights[MouseEditRowIdxTbl[i]];
						if (xCtr < xPos * w / xLen) { rpos = MouseEditRowIdxTbl[i]; break; }
					}
				}

			} else {
				if (MouseEditChartDisp.HorzDispF == false) {
					// An image grid gives each cell a fixed obj.Width by obj.Height.
					cpos = (int) (xCtr / obj.Width);
					if (cpos < 0) cpos = 0;
					if (cpos >= ColCount) cpos = ColCount - 1;
					k = (int) (yCtr / obj.Height);
					if (k < 0) k = 0;
					if (k >= MouseEditRowIdxCount) k = MouseEditRowIdxCount - 1;
					rpos = MouseEditRowIdxTbl[k];
				} else {
					cpos = (int) (yCtr / obj.Height);
					if (cpos < 0) cpos = 0;
					if (cpos >= ColCount) cpos = ColCount - 1;
					k = (int) (xCtr / obj.Width);
					if (k < 0) k = 0;
					if (k >= MouseEditRowIdxCount) k = MouseEditRowIdxCount - 1;
					rpos = MouseEditRowIdxTbl[k];
				}
			}
		} else if (MouseEditChartDisp.DispType <= 3) {
			Obj.applet.SetLockWait();
			CalcScale(ChartData, MouseEditChartDisp, w, h);
			DragStartMinX = MinX;
			DragStartMaxX = MaxX;
			DragStartMinY = MinY;
			DragStartMaxY = MaxY;
			Obj.applet.ResetLockWait();

			if (MouseEditChartDisp.HorzDispF == false) {
				if (MouseEditChartDisp.XInnerScaleF == true) {
					// Inner scale puts each of the max points at a slot centre. With w=100, max=4
					// and xCtr=40: pos=27.5, xPos=1, ofs=2.5.
					pos = xCtr - 0.5 * w / max;
					xPos = (int) Math.floor(pos * max / (double)w + 0.5);
					ofs = pos - (double)(xPos * w) / max;
				} else {
					// Outer scale puts the first and last points on the edges, spaced w/(max-1)
					// apart.
					xPos = (int) Math.floor(xCtr * (max - 1) / (double)w + 0.5);
					ofs = xCtr - (double)(xPos * w) / (max - 1);
				}

				if (MouseEditChartDisp.StackF == false && MouseEditChartDisp.DispType == 3) {
					// Unstacked DispType 3 picks the column from the offset across a group ImgSize
					// wide.
					cpos = (int)(colNum * (ofs + MouseEditChartDisp.ImgSize / 2.0)/MouseEditChartDisp.ImgSize);
				} else {
					minDt = 1.0E100; 
					if (MouseEditChartDisp.YInnerScaleF == true) {
						// Inner scale leaves 10% margins at both ends, so the plot spans 80% of h.
						// The value grows upward from MinY at the bottom.
						dt = (MinY - MaxY) * (yCtr - h / 10.0) /(h * 0.8) + MaxY;
					} else {
						dt = (MinY - MaxY) * yCtr / (double)h + MaxY;
					}

					// Picks the column whose value, or running total when stacked, lies nearest
					// the cursor value dt.
					sum = 0.0;
					cpos = MouseEditChartDisp.ColS;
					for (i = MouseEditChartDisp.ColS; i < c; i++) {
						s = DataStr[i * RowCount + xPos];
						if (MouseEditChartDisp.StackF == false) {
							sum = Misc.atof(s);
						} else {
							sum += Misc.atof(s);
						}

						if (Math.abs(dt - sum) < minDt) {
							minDt = Math.abs(dt - sum);
							cpos = i;
						}
					}
				}
			} else {
				if (MouseEditChartDisp.YInnerScaleF == true) {
					pos = yCtr - 0.5 * h / max;
					xPos = (int) Math.floor(pos * max / (double)h + 0.5);
					ofs = pos - (double)(xPos * h) / max;
				} else {
					xPos = (int) Math.floor(yCtr * (max - 1) / (double)h + 0.5);
					ofs = yCtr - (double)(xPos * h) / (max - 1);
				}

				if (MouseEditChartDisp.StackF == false && MouseEditChartDisp.DispType == 3) {
					cpos = (int)(colNum * (ofs + MouseEditChartDisp.ImgSize / 2.0)/MouseEditChartDisp.ImgSize);
				} else {
					minDt = 1.0E100; 
					if (MouseEditChartDisp.XInnerScaleF == true) {
						dt = (MaxY - MinY) * (xCtr - w / 10.0) /(w * 0.8) + MinY;
					} else {
						dt = (MaxY - MinY) * xCtr / (double)w + MinY;
					}

					sum = 0.0;
					cpos = MouseEditChartDisp.ColS;
					for (i = MouseEditChartDisp.ColS; i < c; i++) {
						s = DataStr[i * RowCount + xPos];
						if (MouseEditChartDisp.StackF == false) {
							sum = Misc.atof(s);
						} else {
							sum += Misc.atof(s);
						}

						if (Math.abs(dt - sum) < minDt) {
							minDt = Math.abs(dt - sum);
							cpos = i;
						}
					}
				}
			}
			if (xPos < 0) xPos = 0;
			if (xPos >= MouseEditRowIdxCount) xPos = MouseEditRowIdxCount - 1;
			rpos = MouseEditRowIdxTbl[xPos];

			if (cpos < 0) cpos = 0;
			if (cpos >= colNum) cpos = colNum - 1;
			cpos += MouseEditChartDisp.ColS;

		} else if (MouseEditChartDisp.DispType == 4) {
			double xMax2 = 0;
			double xMax3 = 0;

			if (w < h) {
				i = w / 2;
			} else {
				i = h / 2;
			}
			i -= MouseEditChartDisp.LineWidth / 2 + 2;
			j = i * MouseEditChartDisp.YDispAxisPos / 100;
			if (j >= i) j = i - 1;

			xCtr -= w / 2;
			yCtr -= h / 2;
			// A click at the centre has no angle, so it returns with no cell picked.
			if (Math.abs(xCtr) < 1 && Math.abs(yCtr) < 1) return true;
			// 真上を 0 とした時計回りの角度(0～2π)
			double ang = Math.atan2(xCtr, -yCtr) + Math.PI * 4;
			ang = Misc.fmod(ang, Math.PI * 2);
			// Ring index counts inward from the outer radius i across the band down to the inner
			// radius j, so the outermost ring maps to the first column, then it is clamped to the
			// colNum rings.
			xLen = (int) (colNum * (i - Math.sqrt(xCtr * xCtr + yCtr * yCtr)) / (i - j) + MouseEditChartDisp.ColS);
			if (xLen < 0) xLen = 0;
			if (xLen >= colNum) xLen = colNum - 1;
			cpos = xLen + MouseEditChartDisp.ColS;

			sum = 0.0;
			for (i = 0; i < MouseEditRowIdxCount; i++) {
				sum += Misc.atof(DataStr[cpos * RowCount + MouseEditRowIdxTbl[i]]);
			}

			xMax = 0.0;
			for (i = 0; i < MouseEditRowIdxCount; i++) {
				rpos = MouseEditRowIdxTbl[i];
				xMax += Misc.atof(DataStr[cpos * RowCount + rpos]);
				// Walks the cumulative slice totals until one passes the cursor angle; rpos is
				// then the row whose slice holds it.
				if (Math.PI * 2 * xMax / sum > ang) break;
			}

			// Converts the angle into data units so it can be compared with the cumulative totals
			// below.
			ang = ang * sum / (Math.PI * 2);
			DragUseDataMode = 0;
			xMax = 0.0;

			for (i = 0; i < MouseEditRowIdxCount; i++) {
				if (MouseEditRowIdxTbl[i] == rpos) xMax2 = xMax;
				xMax += Misc.atof(DataStr[cpos * RowCount + MouseEditRowIdxTbl[i]]);
				if (MouseEditRowIdxTbl[i] == rpos) xMax3 = xMax;
			}
			// DragUseDataMode becomes 1 only when the cursor is nearer the slice's start than its
			// end, so a drag moves that edge; otherwise it stays 0.
			if (Math.abs(ang - xMax2) < Math.abs(ang - xMax3)) DragUseDataMode = 1;
		} else if (MouseEditChartDisp.DispType == 5) {
			Obj.applet.SetLockWait();

			CalcScale2(ChartData, MouseEditChartDisp, w, h);
			DragStartMinX = MinX;
			DragStartMaxX = MaxX;
			DragStartMinY = MinY;
			DragStartMaxY = MaxY;
			Obj.applet.ResetLockWait();

			if (MouseEditChartDisp.XInnerScaleF == true) {
				xMax = (MaxX - MinX) * (xCtr - w / 10.0) /(w * 0.8) + MinX;
			} else {
				xMax = (MaxX - MinX) * xCtr / (double)w + MinX;
			}

			if (MouseEditChartDisp.YInnerScaleF == true) {
				yMax = (MinY - MaxY) * (yCtr - h / 10.0) /(h * 0.8) + MaxY;
			} else {
				yMax = (MinY - MaxY) * yCtr / (double)h + MaxY;
			}

			dt = 1.0E100;

			xLen = MouseEditChartDisp.ColS;
			// Scatter uses ColS as X and the next column as Y, and needs both to pick a point.
			yLen = MouseEditChartDisp.ColS + 1;

			if (yLen < ColCount) {
				for (k = 0; k < MouseEditRowIdxCount; k++) {
					dx = xMax - Misc.atof(DataStr[xLen * RowCount + MouseEditRowIdxTbl[k]]);
					dy = yMax - Misc.atof(DataStr[yLen * RowCount + MouseEditRowIdxTbl[k]]);
					if (dx * dx + dy * dy < dt) {
						dt = (dx * dx + dy * dy);
						rpos = MouseEditRowIdxTbl[k];
						cpos = xLen;
					}
				}
			}
		}

		Obj.applet.ResetLockWait();

		DragStartRow = rpos;
		DragStartCol = cpos;
		// Records the cell's value before the drag, then applies the drag at once.
		if (rpos != -1 && cpos != -1 && DragMode == true) {
			DragStartData = Misc.atof(DataStr[cpos * RowCount + rpos]);
			MouseDrag(x, y);
		}

		return true;
	}

	/************************************************************
	* キー入力処理
	************************************************************/
	boolean KeyDown(double MouseX, double MouseY, int vc) {
		String s;

		Obj.applet.SetLockWait();
		if (LastEditRow == -1 || LastEditCol == -1) {
			// With no remembered cell, the cell under the mouse is picked without a drag, and the
			// flag is cleared so mouse-up does not drag.
			MouseDown(MouseX, MouseY, false);
			MouseEditDownF = false;
		}

		if (DragStartRow != -1 && DragStartCol != -1) {
			// Enter moves one row down, wrapping to the top of the next column, then back to the
			// first column.
			if (vc == KeyEvent.VK_ENTER) {
				DragStartRow++;
				if (DragStartRow >= RowCount) {
					DragStartRow = 0;
					DragStartCol++;
					if (DragStartCol >= ColCount) DragStartCol = 0;
				}
				Obj.applet.ResetLockWait();
				return false;
			}

			s = DataStr[DragStartCol * RowCount + DragStartRow];
			// Typing into a cell other than the last one edited starts from empty, replacing the
			// old text.
			if (LastEditRow != DragStartRow || LastEditCol != DragStartCol) {
				s = "";
			}
			LastEditRow = DragStartRow;
			LastEditCol = DragStartCol;

			switch (vc) {
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				if (s.length() > 0) s = s.substring(0, s.length() - 1);
				break;
		
			default:
				break;
			}

			if (DataStr[DragStartCol * RowCount + DragStartRow] != s) {
				DataStr[DragStartCol * RowCount + DragStartRow] = s;
				Obj.applet.ResetLockWait();
				ValData.Exec();
			} else {
				Obj.applet.ResetLockWait();
			}
			return true;
		}

		LastEditCol = -1;
		LastEditRow = -1;
		Obj.applet.ResetLockWait();
		return false;
	}	

	/************************************************************
	* キートランスレーション処理
	************************************************************/
	void KeyPress(double MouseX, double MouseY, char c) {
		String s;

		// Typing applies only after KeyDown has picked a cell.
		if (LastEditRow == -1 || LastEditCol == -1) return;

		if (DragStartRow != -1 && DragStartCol != -1) {
			// Control characters are dropped here; Enter and Backspace come through KeyDown.
			if (c < ' ') { Obj.applet.ResetLockWait(); return; }

			Obj.applet.SetLockWait();
			s = DataStr[DragStartCol * RowCount + DragStartRow];
			s += c;
			if (DataStr[DragStartCol * RowCount + DragStartRow] != s) {
				DataStr[DragStartCol * RowCount + DragStartRow] = s;
				Obj.applet.ResetLockWait();
				ValData.Exec();
			} else {
				Obj.applet.ResetLockWait();
			}
			return;
		}

		LastEditCol = -1;
		LastEditRow = -1;
		return;
	}	

	/************************************************************
	* マウスアップ処理
	************************************************************/
	boolean MouseUp(double MouseX, double MouseY) {

		// Applies the last drag step at the release point.
		if (MouseEditDownF) { MouseDrag(MouseX, MouseY); }
		MouseEditDownF = false;

		if (MouseEditChartDisp == null) { return false; }
		return true;
	}
}

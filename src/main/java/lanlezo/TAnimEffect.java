/*
 * Builds one frame of a transition between two pixel buffers of the same size: tarImg holds the
 * picture being shown and is overwritten in place, while dstImg (nxtImg in FadeImg) holds the next
 * picture. UpdateImg is the entry point. It handles the very start and very end of the transition
 * itself, then decodes EffectKind and hands the work to the scroll, wipe, shape-wipe or fade
 * routine. Every routine reads width, height and the row-major int data of the TImg objects. Rate
 * runs from 0 (none of the next image) toward 1 (all of it). FadeRand supplies the repeatable
 * noise behind the random block fades.
 */
package lanlezo;

public class TAnimEffect {
	/**
	 * EffectKind packs the effect family in bits 16-23 and the variant in bits 8-15; for example
	 * 0x020300 selects family 2 (WipeImg) with variant 3.
	 */
	void UpdateImg(TImg tarImg, TImg dstImg, int EffectKind, double Rate,
			TObj Obj) {
		// A Rate of about zero leaves tarImg untouched, so the first frame shows the current
		// picture unchanged.
		if (Rate <= 0.0000000001) { /* Compare If Near Zero */
			return;
		}
		if (dstImg == null) {
			dstImg = new TImg(tarImg.imgRect);
		}
		// Near the end of the transition the next image is copied whole, so the last frame is
		// exact.
		if (Rate >= 0.999) {
			System.arraycopy(dstImg.data, 0, tarImg.data, 0, tarImg.data.length);
			return;
		}
		// For any family other than scroll, including unknown ones, an object whose PageStrList
		// has exactly one entry gets tarImg filled with 0 first, so the effect draws the next
		// image over a blank field rather than over the old picture.
		if ((((EffectKind >> 16) & 0xff) != 1)
				&& (Obj != null) && (Obj.PageStrList.length == 1)) {
			tarImg.fillColor(0);
		}
		switch ((EffectKind >> 16) & 0xff) {
		case 1: /* Scroll */
			ScrollImg(tarImg, dstImg, (EffectKind >> 8) & 0xff, Rate);
			break;
		case 2: /* Wipe */
			WipeImg(tarImg, dstImg, (EffectKind >> 8) & 0xff, Rate);
			break;
		case 3: /* Wipe 2 */
			WipeImg2(tarImg, dstImg, (EffectKind >> 8) & 0xff, Rate);
			break;
		case 4: /* Fade */
			FadeImg(tarImg, dstImg, (EffectKind >> 8) & 0xff, Rate, Obj);
			break;
		}
	}

	/**
	 * Pushes the current picture out and brings the next one in by the same distance, ImgW*Rate
	 * columns or ImgH*Rate rows. TInc/TOff hold the shift of the current image, and TInc1/TOff1
	 * hold where the next image's edge lands. Variant 0 moves left, 1 right, 2 up and 3 down; any
	 * other value returns without drawing.
	 */
	void ScrollImg(TImg tarImg, TImg dstImg, int ScrlDirSel, double Rate) {
		int RowLen, Rows, ImgW, ImgH;
		int TInc, TOff, Inc, Off;
		int TInc1, TOff1, Inc1, Off1;
		RowLen = tarImg.width;
		Rows = tarImg.height;
		ImgW = tarImg.width;
		ImgH = tarImg.height;
		switch (ScrlDirSel) {
		case 0: /* Scroll side Left to Left */
			TInc = (int) (-ImgW * Rate);
			TInc1 = (int) (ImgW - ImgW * Rate);
			TOff = 0;
			TOff1 = 0;
			break;
		case 1: /* Scroll Right to side Right */
			TInc = (int) (ImgW * Rate);
			TInc1 = (int) (ImgW * Rate - ImgW);
			TOff = 0;
			TOff1 = 0;
			break;
		case 2: /* Scroll Top to Top */
			TInc = 0;
			TInc1 = 0;
			TOff = (int) (-ImgH * Rate);
			TOff1 = (int) (ImgH - ImgH * Rate);
			break;
		case 3: /* Scroll Bottom to Bottom */
			TInc = 0;
			TInc1 = 0;
			TOff = (int) (ImgH * Rate);
			TOff1 = (int) (ImgH * Rate - ImgH);
			break;
		default:
			return;
		}
		/* Copying Current Image : Scrolling */
		if (TInc != 0) { /* LR */
			if (TInc < 0) {
				Inc = -TInc;
				Off = 0;
				Inc1 = ImgW + TInc;
			} else {
				Inc = 0;
				Off = TInc;
				Inc1 = ImgW - TInc;
			}
			for (int y = 0; y < Rows; y++) {
				System.arraycopy(tarImg.data, Inc, tarImg.data, Off, Inc1);
				Inc += RowLen;
				Off += RowLen;
			}
		} else {
			// In the vertical case rows are contiguous in the buffer, so the whole surviving block
			// of rows moves in a single copy.
			if (TOff < 0) {
				System.arraycopy(tarImg.data, -TOff * RowLen, tarImg.data, 0,
						(ImgH + TOff) * RowLen);
			} else {
				System.arraycopy(tarImg.data, 0, tarImg.data, TOff * RowLen,
						(ImgH - TOff) * RowLen);
			}
		}
		/* Adding Next Image : Scrolling */
		if (TInc1 == 0) {
			if (TOff1 < 0) {
				System.arraycopy(dstImg.data, -TOff1 * RowLen, tarImg.data, 0,
						(ImgH + TOff1) * RowLen);
			} else {
				System.arraycopy(dstImg.data, 0, tarImg.data, TOff1 * RowLen,
						(ImgH - TOff1) * RowLen);
			}
		} else { /* LR */
			// Continuing the example, TInc1 is 70, so Inc1 = 0, Off1 = 70 and Inc = 30: columns
			// 0..29 of the next image fill columns 70..99 of each row.
			if (TInc1 < 0) {
				Inc1 = -TInc1;
				Off1 = 0;
				Inc = ImgW + TInc1;
			} else {
				Inc1 = 0;
				Off1 = TInc1;
				Inc = ImgW - TInc1;
			}
			// Skips the per-row copies when the incoming strip has no columns.
			if (Inc > 0) {
				for (int y = 0; y < Rows; y++) {
					System.arraycopy(dstImg.data, Inc1, tarImg.data, Off1, Inc);
					Inc1 += RowLen;
					Off1 += RowLen;
				}
			}
		}
	}

	/**
	 * Reveals the next image over a growing region without moving any pixels. Kw and Kh are the
	 * revealed width and height, and Pos walks the buffer row-major, so PosX and y give each
	 * pixel's column and row. Variants 0 and 1 grow a column band from the right and left edges, 2
	 * and 3 grow a row band from the bottom and top, 4 and 6 grow a centred column or row band,
	 * and 5 and 7 grow both outer column or row bands; any other variant returns.
	 */
	void WipeImg(TImg tarImg, TImg dstImg, int WipeDirSel, double Rate) {
		int ImgW, ImgH, PosX, Pos;
		int Kw, Kh;
		ImgW = tarImg.width;
		ImgH = tarImg.height;
		Kw = (int) (ImgW * Rate);
		Kh = (int) (ImgH * Rate);
		Pos = 0;
		switch (WipeDirSel) {
		case 0: /* Left to Left */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// The comparison is strict: with width 100 and Rate 0.25, Kw is 25, yet only
					// columns 76..99 (24 columns) are copied.
					if (PosX > (ImgW - Kw)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 1: /* Right to Right */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (PosX < Kw) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 2: /* Top to Top */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (y > (ImgH - Kh)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 3: /* Bottom to Bottom */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (y < Kh) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 4: /* Center to side */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// Kw/2 is integer division, so the band is 2*(Kw/2)-1 columns wide; for
					// example Kw 25 and width 100 copy columns 39..61.
					if ((Math.abs(PosX - ImgW / 2) < Kw / 2)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 5: /* side to Center */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (Math.abs(PosX - (ImgW / 2)) >= (ImgW - Kw) / 2) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 6: /* Center Horz to side */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (Math.abs(y - (ImgH / 2)) < Kh / 2) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 7: /* Horz side to Center */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (Math.abs(y - (ImgH / 2)) >= (ImgH - Kh) / 2) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Wipes shaped around the centre (ImgW/2, ImgH/2), copying next-image pixels wherever a test
	 * on the pixel's offset holds. Variant 0 copies outside a shrinking rectangle and 1 inside a
	 * growing one; 2 and 3 do the same with an ellipse. Variant 4 fills the corners, 5 a cross,
	 * and 6 and 7 sweep around the centre in opposite directions.
	 */
	void WipeImg2(TImg tarImg, TImg dstImg, int WipeDirSel, double Rate) {
		int ImgW, ImgH, PosX, Pos;
		int Kw, Kh, Trti;
		ImgW = tarImg.width;
		ImgH = tarImg.height;
		Kw = (int) (ImgW * Rate);
		Kh = (int) (ImgH * Rate);
		Pos = 0;
		switch (WipeDirSel) {
		case 0: /* Border to Center (rectangle) */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// A pixel outside the shrinking rectangle on either axis is copied, so the
					// edges fill in first.
					if ((Math.abs(PosX - (ImgW / 2)) > (ImgW - Kw) / 2)
							|| (Math.abs(y - (ImgH / 2)) > (ImgH - Kh) / 2)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 1: /* Center to Border (rectangle) */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if ((Math.abs(PosX - (ImgW / 2)) < Kw / 2)
							&& (Math.abs(y - (ImgH / 2)) < Kh / 2)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 2: /* Border to Center */
			for (int y = 0; y < ImgH; y++) {
				// Offsets are scaled to about -1000..1000 on both axes, so the test below traces
				// an ellipse that fits the image's proportions; Trti holds the squared row term,
				// computed once per row.
				Trti = 2000 * (y - (ImgH / 2)) / ImgH;
				Trti = Trti * Trti;
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// A pixel is copied once its scaled squared distance exceeds a threshold that
					// falls with (1-Rate) squared, so the copied area closes in from the corners
					// toward the centre.
					if ((2000 * (PosX - (ImgW / 2)) / ImgW)
							* (2000 * (PosX - (ImgW / 2)) / ImgW)
							+ Trti > (1.999396E06 * (1.0 - Rate) * (1.0 - Rate))) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 3: /* Center to Border */
			for (int y = 0; y < ImgH; y++) {
				Trti = 2000 * (y - (ImgH / 2)) / ImgH;
				Trti = Trti * Trti;
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// Mirror of variant 2: here the threshold grows with Rate squared, so a
					// centred ellipse expands outward.
					if ((2000 * (PosX - (ImgW / 2)) / ImgW)
							* (2000 * (PosX - (ImgW / 2)) / ImgW)
							+ Trti < (1.999396E06 * Rate * Rate)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 4: {
			/* Corners to Center */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// Both axes must be outside the rectangle, so only the four corner blocks are
					// copied.
					if ((Math.abs(PosX - (ImgW / 2)) > (ImgW - Kw) / 2)
							&& (Math.abs(y - (ImgH / 2)) > (ImgH - Kh) / 2)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		}
		case 5: /* Center cross to Corners */
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if ((Math.abs(PosX - (ImgW / 2)) < Kw / 2)
							|| (Math.abs(y - (ImgH / 2)) < Kh / 2)) {
						tarImg.data[Pos] = dstImg.data[Pos];
					}
					PosX++;
					Pos++;
				}
			}
			break;
		case 6: /* Rotation */
			// The sweep line sits at angle pi/2 - 2*pi*Rate, starting straight up. TrtL is its
			// slope times 100000, with cos held away from zero, and Trti is the number of degrees
			// swept so far.
			double Si = Math.sin((Math.PI / 2) - 2 * Math.PI * Rate);
			double Co = Math.cos((Math.PI / 2) - 2 * Math.PI * Rate);
			Trti = (int) (360 * Rate);
			int TrtL = 0;
			if (Math.abs(Co) > 0.00001) {
				TrtL = (int) (100000 * Si / Co);
			} else {
				TrtL = (int) (100000 * Si / 0.00001);
			}
			// Pos advances exactly once per pixel in whichever of the three column cases applies,
			// since exactly one of them is taken.
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					// Right of centre, everything is copied once 180 degrees are swept. Before
					// that, a pixel is copied when its scaled slope -dy/dx (y flipped so that up
					// is positive) reaches TrtL. Example at Rate 0.125: Trti is 45 and TrtL is
					// 100000, so dy -10, dx 10 gives 100000 and is copied, while dy -5 gives 50000
					// and is not.
					if (PosX - (ImgW / 2) > 0) {
						if (Trti >= 180) {
							tarImg.data[Pos] = dstImg.data[Pos];
							Pos++;
						} else {
							if ((-100000 * (y - (ImgH / 2)) / (PosX - (ImgW / 2))) >= TrtL) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						}
					} else if (PosX - (ImgW / 2) < 0) {
						if (Trti <= 180) {
							Pos++;
						} else {
							if ((-100000 * (y - (ImgH / 2)) / (PosX - (ImgW / 2))) >= TrtL) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						}
					} else if (PosX - (ImgW / 2) == 0) {
						if ((y - (ImgH / 2)) <= 0) {
							if (Trti > 0) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						} else {
							if (Trti > 180) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						}
					}
					PosX++;
				}
			}
			break;
		case 7: /* Rotation (other direction) */
			// Runs the sweep for 1-Rate and, case by case, copies exactly the pixels that variant
			// 6 would leave alone at that value, so the uncovered wedge shrinks in the opposite
			// direction.
			double Si7 = Math.sin((Math.PI / 2) - 2 * Math.PI * (1.0 - Rate));
			double Co7 = Math.cos((Math.PI / 2) - 2 * Math.PI * (1.0 - Rate));
			Trti = (int) (360 * (1.0 - Rate));
			int TrtL7 = 0;
			if (Math.abs(Co7) > 0.00001) {
				TrtL7 = (int) (100000 * Si7 / Co7);
			} else {
				TrtL7 = (int) (100000 * Si7 / 0.00001);
			}
			for (int y = 0; y < ImgH; y++) {
				PosX = 0;
				for (int x = 0; x < ImgW; x++) {
					if (PosX - (ImgW / 2) > 0) {
						if (Trti >= 180) {
							Pos++;
						} else {
							if ((-100000 * (y - (ImgH / 2)) / (PosX - (ImgW / 2))) < TrtL7) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						}
					} else if (PosX - (ImgW / 2) < 0) {
						if (Trti <= 180) {
							tarImg.data[Pos] = dstImg.data[Pos];
							Pos++;
						} else {
							if ((-100000 * (y - (ImgH / 2)) / (PosX - (ImgW / 2))) < TrtL7) {
								tarImg.data[Pos] = dstImg.data[Pos];
							}
							Pos++;
						}
					} else if (PosX - (ImgW / 2) == 0) {
						if ((y - (ImgH / 2)) <= 0) {
							if (Trti > 0) {
								Pos++;
							} else {
								tarImg.data[Pos] = dstImg.data[Pos];
								Pos++;
							}
						} else {
							if (Trti > 180) {
								Pos++;
							} else {
								tarImg.data[Pos] = dstImg.data[Pos];
								Pos++;
							}
						}
					}
					PosX++;
				}
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Fade variants. Obj, if given, supplies the logical size used to size the random block grids,
	 * widened to the image where the image is larger.
	 */
	void FadeImg(TImg tarImg, TImg nxtImg, int FadeSel, double Rate, TObj Obj) {
		int Pos, ImgW, ImgH;
		Pos = 0;
		ImgW = tarImg.width;
		int Width = ImgW;
		ImgH = tarImg.height;
		int Height = ImgH;
		if (Obj != null) {
			Width = Math.max(Width, Obj.Width);
			Height = Math.max(Height, Obj.Height);
		}
		switch (FadeSel) {
		// Blends all four 8-bit channels, weighting the next image by Rt2/256 and the current one
		// by Rt3/256. For example, Rate 0.25 gives weights 64 and 192, so a channel of 200 now and
		// 40 next becomes (192*200 + 64*40)/256 = 160.
		case 0: { /* Alpha Blend */
			int Rt2, A, R, G, B, A0, R0, G0, B0, A1, R1, G1, B1, A2, R2, G2, B2;
			Rt2 = (int) (256.0 * Rate);
			int Rt3 = 256 - Rt2;
			for (int x = 0; x < ImgW * ImgH; x++) {
				A0 = nxtImg.data[Pos];
				B0 = A0 & 0x000000ff;
				G0 = (A0 >> 8) & 0x000000ff;
				R0 = (A0 >> 16) & 0x000000ff;
				// Shifting before masking with 0xff keeps the alpha channel within 0..255 even
				// when the pixel's top bit is set.
				A0 = (A0 >> 24) & 0x000000ff;
				A1 = tarImg.data[Pos];
				B1 = A1 & 0x000000ff;
				G1 = (A1 >> 8) & 0x000000ff;
				R1 = (A1 >> 16) & 0x000000ff;
				A1 = (A1 >> 24) & 0x000000ff;
				A2 = (Rt3 * A1 + Rt2 * A0) / 256;
				R2 = (Rt3 * R1 + Rt2 * R0) / 256;
				G2 = (Rt3 * G1 + Rt2 * G0) / 256;
				B2 = (Rt3 * B1 + Rt2 * B0) / 256;
				A = (A2 << 24);
				R = (R2 << 16);
				G = (G2 << 8);
				B = B2;
				A2 = A | R | G | B;
				tarImg.data[Pos++] = A2;
			}
			break;
		}
		case 1: { /* Random empty */
			// Uses a grid of 4-pixel cells with one extra row and column to cover any remainder.
			// For example, a 100x60 image gives 26x16 = 416 cells, and Rate 0.5 asks for 208
			// picks.
			Width = (Width / 4) + 1;
			Height = (Height / 4) + 1;
			byte[] BlockF = new byte[(Width * Height)];
			int Tmpy = (int) (Rate * (Width * Height));
			// The seed is fixed, so every frame replays the same sequence of picks; the blocks set
			// at a lower Rate are a subset of those set at a higher Rate, and a revealed block
			// stays revealed.
			int Tmpi = 12345;
			for (int i = 0; i < Tmpy; i++) {
				int Tmpx0 = FadeRand(Tmpi++) % Width;
				int Tmpy0 = FadeRand(Tmpi++) % Height;
				// When a pick hits a set cell, up to 10 further picks look for an empty one; if
				// all of them fail, the last pick is set again, so fewer than Tmpy distinct blocks
				// may end up set.
				if (BlockF[Tmpy0 * Width + Tmpx0] != 0) {
					for (int Tmpj = 0; Tmpj < 10; Tmpj++) {
						Tmpx0 = FadeRand(Tmpi++) % Width;
						Tmpy0 = FadeRand(Tmpi++) % Height;
						if (BlockF[Tmpy0 * Width + Tmpx0] == 0) {
							break;
						}
					}
				}
				BlockF[Tmpy0 * Width + Tmpx0] = 1;
			}
			int Tmpx = 0;
			for (int Tmpi2 = 0; Tmpi2 < ImgH; Tmpi2++) {
				// Each pixel maps to cell (y/4, x/4); the row stride is the grid width, which is
				// wider than the image needs when Obj is wider.
				Tmpy = Tmpi2 / 4 * Width;
				for (int Tmpi1 = 0; Tmpi1 < ImgW; Tmpi1++) {
					if (BlockF[Tmpy + Tmpi1 / 4] != 0) {
						tarImg.data[Tmpx] = nxtImg.data[Tmpx];
					}
					Tmpx++;
				}
			}
			break;
		}
		case 2: { /* Random empty */
			// Same scheme as variant 1, with 8-pixel cells.
			Width = (Width / 8) + 1;
			Height = (Height / 8) + 1;
			byte[] BlockF = new byte[Width * Height];
			int Tmpy = (int) (Rate * (Width * Height));
			int Tmpi = 12345;
			for (int i = 0; i < Tmpy; i++) {
				int Tmpx0 = FadeRand(Tmpi++) % Width;
				int Tmpy0 = FadeRand(Tmpi++) % Height;
				if (BlockF[Tmpy0 * Width + Tmpx0] != 0) {
					for (int Tmpj = 0; Tmpj < 10; Tmpj++) {
						Tmpx0 = FadeRand(Tmpi++) % Width;
						Tmpy0 = FadeRand(Tmpi++) % Height;
						if (BlockF[Tmpy0 * Width + Tmpx0] == 0) {
							break;
						}
					}
				}
				BlockF[Tmpy0 * Width + Tmpx0] = 1;
			}
			int Tmpx = 0;
			for (int Tmpi2 = 0; Tmpi2 < ImgH; Tmpi2++) {
				Tmpy = Tmpi2 / 8 * Width;
				for (int Tmpi1 = 0; Tmpi1 < ImgW; Tmpi1++) {
					if (BlockF[Tmpy + Tmpi1 / 8] != 0) {
						tarImg.data[Tmpx] = nxtImg.data[Tmpx];
					}
					Tmpx++;
				}
			}
			break;
		}
		case 3: { /* Random empty */
			// Same scheme again, with 16-pixel cells.
			Width = (Width / 16) + 1;
			Height = (Height / 16) + 1;
			byte[] BlockF = new byte[Width * Height];
			int Tmpy = (int) (Rate * (Width * Height));
			int Tmpi = 12345;
			for (int i = 0; i < Tmpy; i++) {
				int Tmpx0 = FadeRand(Tmpi++) % Width;
				int Tmpy0 = FadeRand(Tmpi++) % Height;
				if (BlockF[Tmpy0 * Width + Tmpx0] != 0) {
					for (int Tmpj = 0; Tmpj < 10; Tmpj++) {
						Tmpx0 = FadeRand(Tmpi++) % Width;
						Tmpy0 = FadeRand(Tmpi++) % Height;
						if (BlockF[Tmpy0 * Width + Tmpx0] == 0) {
							break;
						}
					}
				}
				BlockF[Tmpy0 * Width + Tmpx0] = 1;
			}
			int Tmpx = 0;
			for (int Tmpi2 = 0; Tmpi2 < ImgH; Tmpi2++) {
				Tmpy = Tmpi2 / 16 * Width;
				for (int Tmpi1 = 0; Tmpi1 < ImgW; Tmpi1++) {
					if (BlockF[Tmpy + Tmpi1 / 16] != 0) {
						tarImg.data[Tmpx] = nxtImg.data[Tmpx];
					}
					Tmpx++;
				}
			}
			break;
		}
		default:
			return;
		}
	}

	/* Pseudo-random value used by the random fade effects */
	int FadeRand(int x) {
		// The cubic wraps on overflow. Since >> binds tighter than &, the shifted value is masked
		// to 28 bits and is never negative, which keeps each caller's % result a valid grid index.
		return (7 * x * x * x + 3 * x * x + 11 * x) >> 4 & 0xfffffff;
	}
}

/*
 * Holds an ARGB pixel grid placed at a rectangle in a shared coordinate space, with imgRect giving
 * its position and data holding rows of width ints from top to bottom. The fill methods clip their
 * rectangle to imgRect before writing. disp copies the part that overlaps a buffer centered on the
 * origin. The two Draw methods read this image's pixels and alpha-blend them into another TImg,
 * one through a fixed-point affine map and one by a plain offset copy. LoadFromSysColorData fills
 * data from 4-bit indices into a sixteen-entry palette.
 */
package lanlezo;

import java.awt.Rectangle;

public class TImg { // 画像

	/**
	 * Every pixel index subtracts imgRect.x and imgRect.y to turn a shared coordinate into an
	 * array offset.
	 */
	Rectangle imgRect; // 画像矩形

	int width, height;
	/**
	 * Row-major pixels at index (y - imgRect.y) * width + (x - imgRect.x), sized width * height by
	 * each constructor.
	 */
	int data[] = null;

	public TImg(int x, int y, int _width, int _height) {
		imgRect = new Rectangle(x, y, _width, _height);
		width = _width;
		height = _height;
		data = new int[width * height];
	}

	public TImg(Rectangle r) {
		imgRect = new Rectangle(r);
		width = r.width;
		height = r.height;
		data = new int[width * height];
	}

	public void fillColor(int col) {
		int i;
		for (i = 0; i < data.length; i++)
			data[i] = col;
	}

	public void fillRect(Rectangle rect, int col) { // 矩形範囲を塗りつぶし、一部重なってなくてもOK。
		rect = rect.intersection(imgRect);
		for (int y = 0; y < rect.height; y++) {
			int p = (rect.y - imgRect.y + y) * width + rect.x - imgRect.x;
			for (int x = 0; x < rect.width; x++) {
				data[p++] = col;
			}
		}
	}

	void FillEllipse(Rectangle rect, int col) { // 矩形に内接する楕円を塗りつぶし。
		int a = rect.width;
		int b = rect.height;
		int cx = rect.x + rect.width / 2;
		int cy = rect.y + rect.height / 2;
		int x, y;
		int dx, dy;

		rect = rect.intersection(imgRect);
		for (y = 0; y < rect.height; y++) {
			int p = (y + rect.y - imgRect.y) * width + (rect.x - imgRect.x);
			for (x = 0; x < rect.width; x++) {
				// dx and dy are the offset from the center, scaled so the ellipse edge falls at
				// 1024; with width 100, a pixel 25 right of center gives 2048*25/100 = 512, and
				// the test against 1024 squared keeps only points strictly inside.
				dx = (2048 * (x + rect.x - cx)) / a;
				dy = (2048 * (y + rect.y - cy)) / b;
				if ((dx * dx + dy * dy) < 1048576) {
					data[p++] = col;
				} else {
					// p must advance on a skipped pixel too, so that later writes stay aligned
					// with x.
					p++;
				}
			}
		}
	}

	public void disp(int buf[], int bufWidth, int bufHeight) { // バッファに転送
		int mx = bufWidth / 2;
		int my = bufHeight / 2;
		// The buffer is treated as centered on the origin, running from -bufWidth/2 and
		// -bufHeight/2.
		Rectangle r = new Rectangle(-mx, -my, bufWidth, bufHeight);

		if (!r.equals(imgRect)) { // バッファ大きさと違うなら
			r = r.intersection(imgRect);
			if (r.isEmpty()) {
				return;
			}
			int wsiz = r.width;

			for (int y = 0; y < r.height; y++) {
				final int wi = y + r.y - imgRect.y;

				System.arraycopy(data, wi * width + (r.x - imgRect.x), buf, (y + r.y + my) * bufWidth + (r.x + mx), wsiz);
			}
		}

		else {
			// An equal rectangle means the same size and position, so the whole array maps
			// one-to-one.
			System.arraycopy(data, 0, buf, 0, r.width * r.height);
		}
	}

	/**
	 * Coordinates are fixed point with 10 fraction bits, so 1.0 becomes 1024. Pixels are read from
	 * this image through m3d and blended into dstImg over rect.
	 */
	public void Draw(TImg dstImg, Rectangle rect, double m3d[], int alpha, double xofs, double yofs)
	// 回転合成付き。固定小数点使用。
	{
		int Mbit = 10; // 係数を何bitシフトするか。
		int MR = (1 << Mbit);
		int m[] = new int[6];

		if (dstImg == null) {
			return;
		}
		if (alpha == 0) {
			return;
		}

		// m3d is a 2x3 row-major affine map from destination to source; its translations m3d[2]
		// and m3d[5] fold into the offsets, and subtracting imgRect makes the result index data
		// directly.
		xofs = m3d[2] + xofs - imgRect.x;
		yofs = m3d[5] + yofs - imgRect.y;

		int wLim = width * MR;
		int hLim = height * MR;
		for (int i = 0; i < 6; i++) {
			m[i] = (int) (Math.floor(m3d[i] * MR + 0.5));
		}

		xofs = MR * xofs;
		yofs = MR * yofs;

		// 基準座標を少し中心側にすることでほぼ補正できる。0.5ピクセルは移動しすぎかもしれない。
		int xz = (int) xofs + m[1] / 2 + m[0] / 2;
		int yz = (int) yofs + m[4] / 2 + m[3] / 2;

		for (int y = rect.y; y < rect.y + rect.height; y++) {
			int x = rect.x;
			int wi = y - dstImg.imgRect.y;
			int wj = rect.x - dstImg.imgRect.x;

			int p = wi * dstImg.width + wj;
			int col;
			int xa = m[1] * y + xz;
			int ya = m[4] * y + yz;
			// Source coordinates step by m[0] and m[3] per destination pixel; p still steps on
			// skipped pixels, so destination pixels that fall outside the source are left
			// untouched.
			for (int xz0 = m[0] * x + xa, yz0 = m[3] * x + ya; x < rect.x + rect.width; x++, xz0 += m[0], yz0 += m[3], p++) {

				if ((yz0 < 0) || (yz0 >= hLim) || (xz0 < 0) || (xz0 >= wLim)) {
					continue;
				}
				col = data[yz0 / MR * width + xz0 / MR];
				int colA = (col >> 24) & 0xFF;
				// Source alpha is scaled by the call's alpha, e.g. 200 * 128 / 255 = 100.
				colA = (colA * alpha / 255);
				if (colA == 255) {
					dstImg.data[p] = col;
				} else if (colA > 0) {
					int col2 = dstImg.data[p];
					int col2A = (col2 >> 24) & 0xFF;
					// Over a fully transparent destination, the source pixel is written unblended
					// and keeps its own alpha.
					if (col2A == 0) {
						dstImg.data[p] = col;
					} else {
						int colInvA = 255 - colA;
						// Channels mix as (src*colA + dst*(255-colA))/255; with colA 128, red 255
						// over red 0 gives 128, and the result takes the larger of the two alphas.
						int colR = (((col >> 16) & 0xFF) * colA + ((col2 >> 16) & 0xFF) * colInvA) / 255;
						int colG = (((col >> 8) & 0xFF) * colA + ((col2 >> 8) & 0xFF) * colInvA) / 255;
						int colBl = (((col) & 0xFF) * colA + ((col2) & 0xFF) * colInvA) / 255;
						dstImg.data[p] = (((colA > col2A ? colA : col2A) << 24) | (colR << 16) | (colG << 8) | (colBl));
					} // alpha値もブレンド
				}
			}
		}
	}

	/**
	 * Copies r.width x r.height pixels from this image at offset (xofs, yofs) into dstImg at r,
	 * with the same alpha blending as the rotating Draw; no clipping, so both regions must lie
	 * inside their images.
	 */
	public void Draw(TImg dstImg, Rectangle r, int alpha, int xofs, int yofs) {
		if (dstImg == null) {
			return;
		}
		if (alpha == 0) {
			return;
		}

		int col;
		int wwi, wwj;
		{
			wwi = r.x - dstImg.imgRect.x;
			wwj = r.y - dstImg.imgRect.y;
			for (int yz0 = 0; yz0 < r.height; yz0++) {
				int p, p2;
				// p indexes this image at (xofs, yofs) in array coordinates, and p2 indexes the
				// destination at r relative to dstImg.imgRect.
				p = (yofs + yz0) * width + (xofs);
				p2 = (wwj + yz0) * dstImg.width + wwi;
				int dstImgData[] = dstImg.data;
				for (int xz0 = 0; xz0 < r.width; xz0++, p++, p2++) {
					col = data[p];
					int colA = (col >> 24) & 0xFF;
					colA = (colA * alpha / 255);
					if (colA == 255) {
						dstImgData[p2] = col;
					} else if (colA > 0) {
						int col2 = dstImgData[p2];
						int col2A = (col2 >> 24) & 0xFF;
						if (col2A == 0) {
							dstImgData[p2] = col;
						} else {
							int colInvA = 255 - colA;
							int colR = (((col >> 16) & 0xFF) * colA + ((col2 >> 16) & 0xFF) * colInvA) / 255;
							int colG = (((col >> 8) & 0xFF) * colA + ((col2 >> 8) & 0xFF) * colInvA) / 255;
							int colBl = (((col) & 0xFF) * colA + ((col2) & 0xFF) * colInvA) / 255;
							dstImgData[p2] = (((colA > col2A ? colA : col2A) << 24) | (colR << 16) | (colG << 8) | (colBl));
						} // alpha値もブレンド
					}
				}
			}

		}
	}

	int Get4PointColor1024Clip(int x, int y) // clipping付き。
	{
		// x and y are in 1024ths of a pixel and relative to data's origin; reads outside the image
		// return 0.
		if (x < 0 || x >= width * 1024 || y < 0 || y >= height * 1024) {
			return 0;
		} else {
			return data[y / 1024 * width + x / 1024];
		}
	}

	void draw(TImg dstImg, Rectangle r, int alpha) {
		// With no offset, r's size is read from the top-left of this image.
		Draw(dstImg, r, alpha, 0, 0);
	}

	void LoadFromSysColorData(TPFile pf, int xofs) {
		int col[] = { 0x000000, // black
				0x800000, // dark red
				0x008000, // dark green
				0x808000, // dark yellow
				0x000080, // dark blue
				0x800080, // purple
				0x008080, // teal
				0xC0C0C0, // silver

				0x808080, // gray
				0xFF0000, // red
				0x00FF00, // green
				0xFFFF00, // yellow
				0x0000FF, // blue
				0xFF00FF, // magenta
				0x00FFFF, // cyan
				0xFFFFFF // white
		};
		int p = 0;
		byte b = 0;
		// 1バイトに2ピクセル分(下位4bitが先)のパレット番号
		for (int x = 0; x < width * height; x++) {
			int i;
			if (x % 2 == 0) {
				// A new byte is read only on even pixels, and odd pixels reuse b.
				b = pf.ReadByteVFile(xofs);
				i = b & 0x0f;
			} else {
				i = 0x0f & (b >> 4);
			}
			// Every palette color is forced fully opaque.
			data[p++] = col[i] | 0xFF000000;
		}
	}

}

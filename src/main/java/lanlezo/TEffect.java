/*
 * Reads one fixed sequence of effect settings from a virtual file, then applies the enabled
 * effects to a TImg whose data array holds packed ARGB ints (alpha in bits 24–31, then red, green,
 * blue). Execute runs frame, shadow, shade, color and transition in that order. Each effect
 * rewrites pImg.data in place, so each one works on the output of the effects before it. The
 * frame, shadow, shade and transition effects build a temporary TImg from imgRect and combine it
 * with pImg, while the color effect edits pixels directly.
 */
package lanlezo;

import java.awt.Rectangle;

/** トランジション、エフェクト */
public class TEffect {
	boolean ShadowF;		/** シャドウを使うか */
	int ShadowAngle;		/** シャドウの角度 */
	int ShadowLen;			/** シャドウの長さ */
	/**
	 * Source alpha is scaled by this value over 255 when the shadow pixel is written.
	 */
	int ShadowDrawRate;		/** シャドウ描画時の濃度 */
	boolean ShadowColorF;	/** シャドウの色カスタムするか */
	int ShadowColor;		/** シャドウの色 */

	boolean FrameF;			/** フレームを使うか */
	int FrameOutWidth;		/** フレームの外に広げる幅 */
	int FrameInWidth;		/** フレームの内側に広げる幅 */
	int FrameLight;			/** フレームの光源 */
	/**
	 * Subtracted from the inner and outer frame widths to find the distance at which a frame
	 * starts to fade.
	 */
	int FrameShade;			/** フレームの陰影位置 */
	boolean FrameColorF;	/** フレームの単一色カスタムするか */
	int FrameColor;			/** フレームの単一色 */

	boolean JustFrameF;		/** フレームのみ表示 */

	boolean ShadeF;			/** 陰影を使うか */
	int ShadeR;				/** 陰影範囲 */
	/**
	 * Sets the kernel's center weight in ShadeEffect as 10 minus this value; negative values use a
	 * separate center weight.
	 */
	int ShadeRate;			/** 陰影の濃度 */

	boolean ChangeColorF;	/** カラーエフェクトを使うか */
	int ColorType;			/** カラーエフェクトの種類 */
	/**
	 * ColorVal1–4 mean different things for each ColorType; see ColorEffect.
	 */
	double ColorVal1;		/** カラーの値1 */
	double ColorVal2;		/** カラーの値2 */
	double ColorVal3;		/** カラーの値3 */
	double ColorVal4;		/** カラーの値4 */

	boolean TransF;			/** トランジションエフェクトを使うか */
	int TransType;			/** トランジションエフェクトの種類 */
	/**
	 * TransVal1–4 are mostly used as percentages; their meaning depends on TransType.
	 */
	double TransVal1;		/** トランジション値1 */
	double TransVal2;		/** トランジション値2 */
	double TransVal3;		/** トランジション値3 */
	double TransVal4;		/** トランジション値4 */

	/**
	 * Each read advances the file cursor, so the order of these reads must match the stored layout
	 * exactly, including values that are read and discarded.
	 */
	public TEffect(TObj pObj, int file_h){
		int size;
		// Rewinds to offset 0 so parsing does not depend on where an earlier read left the cursor.
		pObj.pFile.SetVFileCurPos( file_h, 0 ) ;
		//データ読み込み
		size = pObj.pFile.ReadIntVFile_R( file_h  ) ;//サイズ
		if (size != 0x1094)
		{

		}
		ShadowF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//シャドウを使うかどうか
		ShadowAngle = pObj.pFile.ReadIntVFile_R( file_h  ) ;//シャドウの角度
		ShadowLen = pObj.pFile.ReadIntVFile_R( file_h  ) ;//シャドウの長さ
		// These two values are read only to move the cursor past them.
		pObj.pFile.ReadIntVFile_R( file_h  ) ;//シャドウが他と重なったらシャドウを描画しないかどうか
		pObj.pFile.ReadIntVFile_R( file_h  ) ;//選択範囲外のみにシャドウを描画するかどうか
		ShadowDrawRate = pObj.pFile.ReadIntVFile_R( file_h  ) ;//シャドウの描画濃度
		ShadowColorF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//シャドウの色が変更されているかどうか
		ShadowColor = pObj.pFile.ReadIntVFile_R( file_h  ) ;//シャドウの色

		FrameF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//フレームを使うかどうか
		FrameOutWidth = pObj.pFile.ReadIntVFile_R( file_h  ) ;//外側に広げる大きさ
		FrameInWidth = pObj.pFile.ReadIntVFile_R( file_h  ) ;//内側に広げる大きさ
		FrameLight = pObj.pFile.ReadIntVFile_R( file_h  ) ;//光源の位置
		FrameShade = pObj.pFile.ReadIntVFile_R( file_h  ) ;//陰影の度合い
		FrameColorF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//単色枠かどうか
		FrameColor = pObj.pFile.ReadIntVFile_R( file_h  ) ;//単色枠の色
		JustFrameF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//枠線だけが表示されるかどうか

		ShadeF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//陰影を使うかどうか
		ShadeR = pObj.pFile.ReadIntVFile_R( file_h  ) ;//陰影の範囲
		ShadeRate = pObj.pFile.ReadIntVFile_R( file_h  ) ;//陰影の濃度

		ChangeColorF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//色が変更されているかどうか
		ColorType = pObj.pFile.ReadIntVFile_R( file_h  ) ;//色の変更の種類
		// Skipping these four string entries keeps the following double reads aligned.
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値1（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値2（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値3（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値4（使わない）
		ColorVal1 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//色の値1
		ColorVal2 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//色の値2
		ColorVal3 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//色の値3
		ColorVal4 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//色の値4

		pObj.pFile.SkipReadStrVFile_R(	file_h  ) ;//色の値1（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値2（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値3（使わない）
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//色の値4（使わない）

		TransF = pObj.pFile.ReadBooleanVFile( file_h  ) ;//変形を使うかどうか
		TransType = pObj.pFile.ReadIntVFile_R( file_h  ) ;//変形の種類
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//変形の初期値1
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//変形の初期値2
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//変形の初期値3
		pObj.pFile.SkipReadStrVFile_R(  file_h  ) ;//変形の初期値4
		TransVal1 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//変形の値1
		TransVal2 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//変形の値2
		TransVal3 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//変形の値3
		TransVal4 = pObj.pFile.ReadDoubleVFile_R( file_h  ) ;//変形の値4

	}

	/**
	 * The order matters because every effect works in place; for example, the shadow is cast from
	 * the image after the frame has been added.
	 */
	void Execute(TObj pObj, TImg pImg){
		//フレーム効果
		if (FrameF) FrameEffect(pImg) ;
		//影
		if (ShadowF) ShadowEffect(pImg) ;
		//陰影
		if (ShadeF) ShadeEffect(pImg) ;
		//カラー
		if ( ChangeColorF ) ColorEffect( pImg ) ;
		//トランジション
		if (TransF) TransEffect(pImg) ;
	}


	//========================
	//        トランジション
	//========================
	void TransEffect(TImg pImg){
		// Each output pixel is sampled from a copy at a mapped source position given in
		// 1/1024-pixel fixed point. Coordinates are centered (xx = x - w/2), and adding w*512,
		// which is (w/2)*1024, moves them back to a top-left origin. The center pixel therefore
		// maps to itself when the offsets are zero.
		int x , y , col ;
		double xx , yy , dx2 ;
		double dy2;
		final double zoom = 1024 ;
		int w   = pImg.width ;
		int h  = pImg.height ;
		Rectangle rc = pImg.imgRect ;
		int dp ;

		//コピー作成
		TImg hImg = new TImg( rc ) ;
		System.arraycopy( pImg.data , 0 , hImg.data , 0 , hImg.data.length ) ;

		//画像を塗りつぶし
		pImg.fillColor( 0x000000 ) ;

		//それぞれ
		dp = 0 ;
		int[] pData = pImg.data ;
		switch( TransType )
		{
		case 0 :
			for ( y = 0 ; y < h ; y++ )
			{
				yy = y - h / 2.0 ;
				for ( x = 0 ; x < w ; x++ )
				{
					xx = x - w / 2.0 ;
					// The horizontal scale changes by row. With w = h = 100, TransVal1 = 50 and
					// TransVal2 = 0, the top row gets 100/(|-50+100|+1) ≈ 1.96, so it samples
					// about twice as wide, while the bottom row gets about 0.99. The result is a
					// trapezoid.
					dx2 = w / (Math.abs( - TransVal1 / 100 * (- yy + h / 2.0) + w) + 1) - TransVal2 / 100 ;
					col = hImg.Get4PointColor1024Clip(
							(int)(zoom * (xx * dx2) + w * 512) ,
							(int)(zoom * yy + h * 512) ) ;
					pData[dp++] = col ;
				}
			}
			break ;
		case 1 :
			dp = 0 ;
			for ( y = 0 ; y < h ; y++ )
			{
				dy2 = y - h / 2.0 ;
				for ( x = 0 ; x < w ; x++ )
				{
					xx = x - w / 2.0 ;
					// This is a linear map about the center. TransVal1 and TransVal2 shear the
					// image, and TransVal3 and TransVal4 scale each axis by (1 - value/100). For
					// example, TransVal3 = 50 samples x at 0.5*xx, which stretches the image twice
					// as wide.
					col = hImg.Get4PointColor1024Clip(
							(int)(zoom * ( xx + dy2 * TransVal1 / 100 - xx * TransVal3 / 100) + w * 512) ,
							(int)(zoom * ( dy2 + xx * TransVal2 / 100 - dy2 * TransVal4 / 100) + h * 512) ) ;
					pData[dp++] = col ;
				}
			}
			break ;
		case 2 :
			dp = 0 ;
			for ( y = 0 ; y < h ; y++ )
			{
				dy2 = y - h / 2.0 ;
				for ( x = 0 ; x < w ; x++ )
				{
					xx = x - w / 2.0 ;
					// Each row shifts sideways by TransVal2*sin(TransVal1/100*dy2) pixels. With
					// TransVal1 = 10 and TransVal2 = 5, the row at dy2 ≈ 15.7 shifts by 5 pixels.
					// The columns shift vertically in the same way using TransVal3 and TransVal4.
					col = hImg.Get4PointColor1024Clip(
							(int)(zoom * ( xx + TransVal2 * Math.sin( TransVal1 / 100 * dy2 ) ) + w * 512) ,
							(int)(zoom * ( dy2 + TransVal4 * Math.sin( TransVal3 / 100 * xx ) ) + h * 512) ) ;
					pData[dp++] = col ;
				}
			}
			break ;
		}
		hImg = null;
	}


	//========================
	//        影処理
	//========================
	void ShadowEffect(TImg pImg){
		// Copies the image, clears it, writes a darkened or recolored copy of every
		// non-transparent pixel offset by (dx, dy), and then draws the saved copy back on top.
		int x , y , dx , dy , ys , ye , xs , xe;
		int is , id ;
		int col , al ;
		double th ;
		int w   = pImg.width ;
		int h  = pImg.height ;
		Rectangle rc ;
		TImg hImg ;

		//コピー作成
		rc  = pImg.imgRect ;
		hImg = new TImg( rc ) ;
		System.arraycopy( pImg.data , 0 , hImg.data , 0 , hImg.data.length ) ;

		//画像を塗りつぶし
		pImg.fillColor( 0x000000 ) ;

		//移動量決定
		th = ShadowAngle * 2 * Math.PI / 360 ;
		// ShadowAngle is in degrees. Angle 45 with length 10 gives 7.07 + 0.5, floored to 7, so dx
		// = dy = 7.
		dx = (int)Math.floor( ShadowLen * Math.cos( th ) + 0.5 ) ;
		dy = (int)Math.floor( ShadowLen * Math.sin( th ) + 0.5 ) ;
		// Clamps the loop so both source and destination stay inside the image. With w = 100 and
		// dx = 7, source x runs 0..92 and destination x runs 7..99. With dx = -7, source x runs
		// 7..99. If |dx| ≥ w, the loop does not run at all.
		if ( dx < 0 )	{ xs = -dx ; xe = w ; } else { xs = 0 ; xe = w - dx ; } ;
		if ( dy < 0 )	{ ys = -dy ; ye = h ; } else { ys = 0 ; ye = h - dy ; } ;

		for ( y = ys ; y < ye ; y++ )
		{
			is = y * w + xs ;
			id = (y + dy) * w + xs + dx ;
			for ( x = xs ; x < xe ; x++ ) {
				col = hImg.data[is++] ;
				al = col >> 24 & 0x0ff ;
				//色が透明じゃない場合描画
				if (al != 0)
				{
					if ( ShadowColorF )
					{
						//カスタム
						col = ShadowColor ;
						// The alpha is the source alpha times ShadowDrawRate/255. For example,
						// alpha 255 with rate 128 gives 128.
						pImg.data[id] = col | ( al * ShadowDrawRate / 255 << 24 ) ; //濃度設定
					}
					else
					{
						// Masking with 0xfe first clears the low bit of each channel so the shift
						// cannot carry it into the next channel. For example, 0x00ff8040 becomes
						// 0x007f4020.
						col = (col & 0x00fefefe) >> 1 ; // 2で割る
						pImg.data[id] = (col & 0x00ffffff) | ( al * ShadowDrawRate / 255 << 24 ) ; //濃度設定
					}
				}
				// Advances even for transparent pixels so source and destination stay in step.
				id++ ;
			}

		}

		//新しく画像を描画
		hImg.draw(pImg, rc, 255 ) ;
		hImg = null;
	}


	//========================
	//      フレーム効果
	//========================
	void FrameEffect(TImg pImg){
		// Builds frame pixels into an empty work image, then draws it over pImg. Opaque pixels
		// within s of a transparent pixel are recolored as the inner edge. Transparent pixels
		// within d of an opaque pixel become the outer band.
		int x , y , dx , dy , maxAl ;
		int max , min , d2 ;
		int color , col2 ;
		int al ;
		int r , g , b ;
		int rr,gg,bb ;
		int[] hsv = new int[3] ;

		int ww   = pImg.width ;
		int hh  = pImg.height ;
		Rectangle rc = pImg.imgRect ;
		TImg hImg ;

		int al2 = 0 ;
		int ShadeRad ;
		double dist ;
		//光源側かどうか（ピクセル間で値を引き継ぐ）
		boolean lightsideflag = false ;

		int d, s, fo, fi ;
		//外枠は幅+1で計算し、外枠がある場合は内枠の幅を最低1にする
		d = FrameOutWidth + 1 ;
		s = FrameInWidth ;
		if ( d != 1 && s == 0 ) s = 1 ;
		//陰影の開始位置（外枠・内枠）
		fo = d - FrameShade ;
		fi = s - FrameShade ;

		//作業用画像作成
		hImg = new TImg( rc ) ;

		//エッジ領域を調べやすく
		int[] pData = pImg.data ;
		int[] hData = hImg.data ;
		int dp = 0 ;
		for ( y = 0 ; y < hh ; y++ )
		{
			for ( x = 0 ; x < ww ; x++ )
			{
				//色取得
				color = pData[dp++] ;
				al = color >> 24 & 0x0ff ;
				if ( s >= 1 && al != 0 )
				{
					// max falls to 0 once any transparent neighbor is found, so max != s*s marks
					// an edge pixel. min holds the squared distance to the nearest transparent
					// pixel. Neighbors outside the image are skipped, so the image border does not
					// count as transparency.
					max = s * s ;
					min = 10000 ;
					for ( dy = -s ; dy <= s ; dy++ )
					{
						if ( y + dy < 0 || y + dy >= hh ) continue ;
						for ( dx = -s ; dx <= s ; dx++ )
						{
							d2 = dy * dy + dx * dx ;
							if (  d2 > s * s ) continue ;
							if ( x + dx < 0 || x + dx >= ww) continue ;
							col2 = pData[ (dy + y) * ww + dx + x] ;
							al2 = col2 >> 24 & 0x0ff ;
							//通常枠の計算
							if ( al2 == 0 ) max = 0 ;
							if ( al2 == 0 && d2 < min ) {
								min = d2 ;
								// True when dx + dy < 0, meaning the nearest transparent pixel
								// lies up or left of the anti-diagonal.
								lightsideflag = ( dy < -dx ) ;
							}
						}//ループ
					}

					//影付きなどの計算
					if ( max != s * s && color != 0 )
					{
						//元色
						if ( FrameColorF ) col2 = (FrameColor & 0x00ffffff ) ; else col2 = (color & 0x00ffffff ) ;
						al2 = al ;

						//外枠をつける場合
						if ( FrameOutWidth != 0 )
						{
							if ( FrameInWidth == 0 )
							{
								//元の色とアルファでブレンド
								b  = col2 >> 0 & 0x0ff ;
								g  = col2  >> 8 & 0x0ff ;
								r  = col2  >> 16 & 0x0ff ;
								bb  = color >> 0 & 0x0ff ;
								gg  = color >> 8 & 0x0ff ;
								rr  = color >> 16 & 0x0ff ;
								b  = ( b * (255 - al) + bb * al) / 255 ;
								g = ( g * (255 - al) + gg * al) / 255 ;
								r = ( r * (255 - al) + rr * al) / 255 ;
								col2  = b  | (g << 8) | (r << 16);
								al2  = 255;
							}
							else
								al2 = 255 ;
						}

						//陰影をつける
						if ( fi < s )
						{
							//距離を画像での距離に変換
							ShadeRad = (int)(Math.sqrt( min ) * 255) ;
							if ( ShadeRad > fi * 255 )
							{
								al2 = (255 * s - ShadeRad) / (s - fi) ;
							}
						}

						//光源をつける（明度を上げ下げする）
						if (FrameLight != 0)
						{
							// Only the low byte of the HSB value is changed. The light side adds
							// FrameLight and the other side subtracts it, clamped to 0..255. For
							// example, 200 with FrameLight 80 becomes 255 or 120.
							col2 = Misc.ConvToHSB(col2, 0xffffff);
							hsv[2]  = (col2 >> 0& 0x0ff) ;
							if ( lightsideflag )
							{
								hsv[2] = ( hsv[2] + FrameLight ) ;
								if ( hsv[2] > 255 ) { hsv[2] = 255 ; }
								else if (hsv[2] < 0) hsv[2] = 0;
							}
							else {
								hsv[2] = ( hsv[2] - FrameLight ) ;
								if (hsv[2] > 255) { hsv[2] = 255; }
								else if (hsv[2] < 0) hsv[2] = 0;
							}
							col2 = Misc.ConvFromHSB(col2 & ~0xff | hsv[2]);
						}
						col2 = col2 | ( al2 << 24 ) ;
						// Uses dp - 1 because dp was already advanced when the pixel was read.
						hData[dp - 1] = col2;
					}//影・光源・外枠
				}//内枠

				//外枠があれば、外枠のピクセルを検索
				if ( d > 1 && al == 0 )
				{
					min = 10000 ;
					max = d * d;
					maxAl = 0 ;
					// Takes the color of the neighbor with the highest alpha after fading. For d =
					// 4 and fo = 2, an alpha-255 neighbor at distance 3 counts as 255*(4-3)/(4-2)
					// = 127.
					for ( dy = -d ; dy <= d ; dy++ )
					{
						if ( y + dy < 0 || y + dy >= hh ) continue ;
						for ( dx = -d ; dx <= d ; dx++ )
						{
							d2 = dy * dy + dx * dx ;
							if ( d2 > d * d ) continue ;
							if ( x + dx < 0 || x + dx >= ww ) continue ;
							col2 = pData[ (dy + y) * ww + dx + x] ;
							al2 = col2 >> 24 & 0x0ff ;

							//陰影がある場合、距離に応じてアルファ値を下げる
							if ( fo < d )
							{
								dist = Math.sqrt( d2 ) ;
								if ( dist > fo )
								{
									al2 = (int)(al2 * (d - dist) / (d - fo)) ;
								}
							}

							//最も濃いピクセルの色を使う
							if ( al2 > maxAl ) {
								maxAl = al2 ;
								color = col2 ;
							}
							if ( al2 != 0 && d2 < min ) {
								min = d2 ;
								// Here the search finds the opaque neighbor, so the test is
								// reversed. As in the inner pass, the flag marks pixels on the
								// upper-left side of the shape.
								lightsideflag = ( dy > -dx ) ;
							}
						}//ループ
					}

					//影付きなどの計算
					if ( maxAl != 0 )
					{
						//元色
						if ( FrameColorF ) col2 = (FrameColor & 0x00ffffff ) ;
						else col2 = (color & 0x00ffffff ) ;

						al2 = maxAl ;

						//光源をつける（明度を上げ下げする）
						if ( FrameLight != 0 )
						{
							col2 = Misc.ConvToHSB(col2, 0xffffff);
							hsv[2] = (col2 & 0x0ff);
							if ( lightsideflag )
							{
								hsv[2] = ( hsv[2] + FrameLight ) ;
								if ( hsv[2] > 255 )hsv[2] = 255 ;
								else if ( hsv[2] < 0 ) hsv[2] = 0 ;
							}
							else {
								hsv[2] = ( hsv[2] - FrameLight ) ;
								if ( hsv[2] > 255 )hsv[2] = 255 ;
								else if ( hsv[2] < 0 ) hsv[2] = 0 ;
							}
							col2 = Misc.ConvFromHSB(col2 & ~0xff | hsv[2]);

						}
						//外枠を描画
						hData[dp -1 ] = ( al2 << 24 ) | col2 ;
					}//影・光源
				}//外枠
			}//ループ
		}

		//枠線のみの場合、元画像を消す
		if ( JustFrameF ) pImg.fillColor( 0x000000 ) ;

		//新しく画像を描画
		hImg.draw( pImg , rc , 255 ) ;
		hImg = null;
	}


	//========================
	//        陰影処理
	//========================
	void ShadeEffect(TImg pImg){
		// Averages each pixel over a disk of radius ShadeR. The center weight comes from
		// ShadeRate, so the result can blur or sharpen. The copy is padded by ShadR on every side,
		// so the window hImg rows y..y+2R-1 are centered on original row y.
		int x , y, dx , dy ;
		int pos;
		int w  = pImg.width ;
		int h = pImg.height ;
		Rectangle rc ;
		TImg hImg ;

		//計算行列
		int size = 160 ;
		int[][] Matrix = new int[2 * size][2 * size];

		//　影を描画する半径
		int	ShadR = ShadeR ;

		//影を描画しない
		if ( ! (ShadR > 0) ) return;
		// The matrix is fixed at 320×320, so the radius is capped at 160.
		if ( ShadR > size ) ShadR = size;

		//コピー作成
		rc  = pImg.imgRect ;
		Rectangle rect = new Rectangle(rc) ;
		rect.x -= ShadR ;
		rect.y -= ShadR ;
		rect.width += ShadR * 2 ;
		rect.height += ShadR * 2 ;
		hImg = new TImg( rect ) ;
		pImg.draw( hImg , rc , 255 ) ;

		int wx = hImg.width ;

		//行列を円形に埋める
		double dist ;
		int ofs = 0 ;
		for ( y = 0 ; y < 2 * ShadR ; y++ )
		{
			for ( x = 0 ; x < 2 * ShadR ; x++ )
			{
				// Positions within ShadR of (ShadR, ShadR) get weight 255; ofs sums these weights
				// for later division.
				dist  = Math.sqrt( ( y - ShadR) * ( y - ShadR ) + ( x - ShadR ) * ( x - ShadR ) ) ;
				if ( dist > ShadR )
				{
					Matrix[ y ][ x ] = 0 ;
				}
				else
				{
					Matrix[ y ][ x ] = 255 ;
					ofs += Matrix[ y ][ x ] ;
				}
			}
		}

		//中心部の分を引く
		ofs -= 255 ;

		//中心部を別にする濃度割合
		if ( ShadeRate >= 0 )
		{
			// For R = 1, the ring weights sum to 510. ShadeRate 10 gives a center weight of 255,
			// which is a plain average. ShadeRate 0 gives 2805, which keeps more of the original
			// pixel.
			Matrix[ ShadR ][ ShadR ] = 255 * ( ShadR * ShadR * ( 10 - ShadeRate ) + 1 ) ;
		}
		else
		{
			Matrix[ ShadR ][ ShadR ] = -4 * 255 * ShadR * ShadR ;
		}

		//オフセットを決めて
		ofs += Matrix[ ShadR ][ ShadR ] ;

		//0の場合は割れないので戻る
		if ( ofs == 0 ) return;
		//画像処理
		pos = 0 ;
		int dp = 0 ;
		int col , al , a , r , g , b ;
		int aChn , rChn , gChn , bChn ;
		int[] hData;
		int[] pData = pImg.data ;
		for ( y = 0 ; y < h ; y++ )
		{
			for ( x = 0 ; x < w ; x++ )
			{
				//範囲内の計算
				aChn = 0 ;
				rChn = 0 ;
				gChn = 0 ;
				bChn = 0 ;
				for ( dy = 0 ; dy < 2 * ShadR ; dy++ )
				{
					// wx is the padded image's row stride, not w.
					pos = (dy + y) * wx + x ;
					hData = hImg.data ;
					for ( dx  = 0 ; dx < 2 * ShadR ; dx++ )
					{
						col = hData[pos++] ;
						if (col == 0) continue;
						al  = Matrix[ dy ][ dx ] ;
						if (al == 0) continue;
						a = col >> 24 & 0x0ff ;
						r = col >> 16 & 0x0ff ;
						g = col >> 8 & 0x0ff ;
						b = col >> 0 & 0x0ff ;
						aChn += a * al ;
						rChn += r * al ;
						gChn += g * al ;
						bChn += b * al ;
					}
				}

				//オフセットで割る
				aChn /= ofs ;
				rChn /= ofs ;
				gChn /= ofs ;
				bChn /= ofs ;
				if ( aChn > 255 ) aChn = 255 ;else if ( aChn < 0 ) aChn = 0;
				if ( rChn > 255 ) rChn = 255 ;else if ( rChn < 0 ) rChn = 0;
				if ( gChn > 255 ) gChn = 255 ;else if ( gChn < 0 ) gChn = 0;
				if ( bChn > 255 ) bChn = 255 ;else if ( bChn < 0 ) bChn = 0;

				//反映
				pData[dp++] = aChn << 24 | rChn << 16 | gChn << 8 | bChn;
			}
		}
		hImg = null;
	}

	//------------------------------------
	//          カラーエフェクト
	//------------------------------------
	void ColorEffect(TImg pImg ){
		// Transforms each pixel in place according to ColorType. dp advances only inside the
		// cases, so for other ColorType values nothing is written.
		int c ;
		int x, y;
		int r , g , b ;
		int al ;
		int a , h , s ;
		int color , col2 ;
		int dp ;

		int ww  = pImg.width ;
		int hh  = pImg.height ;

		int[] pData = pImg.data ;
		dp = 0 ;
		for ( y = 0 ; y < hh ; y++ )
		{
			for ( x = 0 ; x < ww ; x++ )
			{
				color = pData[dp] ;
				a = color >> 24 & 0x0ff ;
				r = color >> 16 & 0x0ff ;
				g = color >> 8 & 0x0ff ;
				b = color >> 0 & 0x0ff ;

				switch ( ColorType )
				{
				case 0 :
					//色を一定にずらし
					al = (int)(a + ColorVal1) ;
					r = (int)(r + ColorVal2) ;
					g = (int)(g + ColorVal3) ;
					b = (int)(b + ColorVal4) ;
					if ( al< 0 ) al = 0; else if ( al > 255 ) al = 255 ;
					if ( r < 0 ) r = 0; else if ( r > 255 ) r = 255 ;
					if ( g < 0 ) g = 0; else if ( g > 255 ) g = 255 ;
					if ( b < 0 ) b = 0; else if ( b > 255 ) b = 255 ;
					c = al<<24 | r<<16 | g<<8 | b; 
					pData[dp++] = c;
					break ;

				case 1 :
					//色をパーセントで変換（負の値の場合は255を足す）
					al = (int)(a * ColorVal1 / 100) ;
					// A negative percentage wraps up by 255. For example, -100 gives 255 - r,
					// which inverts the channel, and r = 100 with -50 gives 205.
					if (ColorVal1 < 0) al += 255;
					r = (int)(r * ColorVal2 / 100) ;
					if (ColorVal2 < 0) r += 255;
					g = (int)(g * ColorVal3 / 100) ;
					if (ColorVal3 < 0) g += 255;
					b = (int)(b * ColorVal4 / 100) ;
					if (ColorVal4 < 0) b += 255;
					if ( al< 0 ) al = 0; else if ( al > 255 ) al = 255 ;
					if ( r < 0 ) r = 0; else if ( r > 255 ) r = 255 ;
					if ( g < 0 ) g = 0; else if ( g > 255 ) g = 255 ;
					if ( b < 0 ) b = 0; else if ( b > 255 ) b = 255 ;
					c = al<<24 | r<<16 | g<<8 | b; 
					pData[dp++] = c;
					break ;

				case 2 :
					//色相変化

					al = color >> 24 & 0x0ff ;
					col2 = color & (~0xff000000);
					col2 = Misc.ConvToHSB(col2, 0xffffff);

					h = col2 >> 16;
					s = col2 >> 8 & 0x0ff;
					b = col2 & 0x0ff;
					//色相をずらし、0〜360の範囲に収める
					h = (int)((h / 10) * ColorVal1 / 100 + ColorVal2) ;
					h = Math.abs( h ) ;
					h = h % 360 * 10 ;

					int d = s << 8 | b ;
					d |= (h << 16);
					d = Misc.ConvFromHSB(d);
					// Restores the original alpha after the HSB round trip.
					d|= al << 24 & 0x0ff000000;
					pData[dp++] = d;
					break ;

				case 3 :
					//彩度変化

					al = color >> 24 & 0x0ff ;
					col2 = color & (~0xff000000);
					col2 = Misc.ConvToHSB(col2, 0xffffff);

					h = col2 >> 16 ;
					s = col2 >> 8 & 0x0ff ;
					b = col2 & 0x0ff;

					//彩度変化(パーセント変換
					s = 100 * (255 - s) / 255 ;
					s = (int)(s * ColorVal1 / 100 + ColorVal2) ; if ( s < 0 ) s = 0; if ( s > 100 ) s = 100;
					s = 255 * (100 - s) / 100 ;

					b =  b  | h << 16 | s << 8 ;
					b = Misc.ConvFromHSB(b);
					b = (b | (al << 24)) ;
					pData[dp++] = b;
					break ;

				case 4 :
					//輝度変化
					//RGB > HSB

					al = color >> 24 & 0x0ff ;
					col2 = color & (~0xff000000);
					col2 = Misc.ConvToHSB(col2, 0xffffff);

					h = col2 >> 16 ;
					s = col2 >> 8 & 0x0ff ;
					b = col2 & 0x0ff;

					//輝度変化(パーセント変換
					b = 100 * b / 255 ;
					b = (int)(b * ColorVal1 / 100 + ColorVal2) ; if ( b < 0 ) b = 0; if ( b > 100 ) b = 100;
					b = 255 * b / 100 ;

					//hsv_to_rgb
					int d2 = h << 16;
					d2 |= (s << 8);
					d2 |= b ;
					d2 = Misc.ConvFromHSB(d2);
					d2 |= (al << 24 ) ;
					pData[dp++] = d2;
					break ;

				}
			}
		}
	}
}

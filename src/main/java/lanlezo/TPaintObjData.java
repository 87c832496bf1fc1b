/*
 * Holds an object's paint settings and fills an image with them through a byte alpha mask. The
 * constructor reads the settings from the virtual file entry named after the object plus ";0;".
 * DrawPaint then picks a painter by PaintPat: a flat Color1 fill, a linear, box or radial
 * gradient, or a tile made by rendering the object itself. All three painters skip pixels whose
 * mask value is zero and blend into img.data with the same rule. ImagePaint temporarily rewrites
 * the object's type and transform to render the tile and puts them back afterwards.
 */
package lanlezo;

public class TPaintObjData // // // // // // // // // // // // // // // // // // // TPaintObjData
{
    TObj Obj;
    int PaintAction;
    int PaintPat;
    /**
     * Colors are packed with red in bits 0-7, green in 8-15 and blue in 16-23; no painter reads
     * the top byte.
     */
    int Color1;
    int Color2;
    /**
     * UseColor1F recolors the tile in ImagePaint with Color1; UseColor2F makes gradients and tiles
     * blend toward Color2 instead of fading out.
     */
    boolean UseColor1F;
    boolean UseColor2F;
    byte AreaDiff;
    boolean AreaShadeF;
  
    // // // // // // // // // // // // // // // // // // // // // TPaintObjData.Create
    TPaintObjData(final TObj obj) {
        super();
        this.Obj = obj;
        // Reads pattern, action, two little-endian colors, AreaDiff and three flags, 14 bytes,
        // from the entry's current cursor. Without the entry every field keeps 0 or false, and a
        // second object for the same entry would read the bytes that follow unless the cursor is
        // reset.
        final int idx = this.Obj.pFile.GetVFileIdx(this.Obj.getVFileName() + ";0;");
        if (idx >= 0) {
            this.PaintPat = this.Obj.pFile.ReadByteVFile(idx);
            this.PaintAction = this.Obj.pFile.ReadByteVFile(idx);
            this.Color1 = this.Obj.pFile.ReadIntVFile_R(idx);
            this.Color2 = this.Obj.pFile.ReadIntVFile_R(idx);
            this.AreaDiff = this.Obj.pFile.ReadByteVFile(idx);
            this.AreaShadeF = this.Obj.pFile.ReadBooleanVFile(idx);
            this.UseColor1F = this.Obj.pFile.ReadBooleanVFile(idx);
            this.UseColor2F = this.Obj.pFile.ReadBooleanVFile(idx);
        }
    }
    
    // // // // // // // // // // // // // // // // // // // // TPaintObjData.DrawPaint
    void DrawPaint(final TImg image, final byte[] alphaData, final TDrawObjData drawObjData) {
        if (this.PaintAction == Def.patEraseDraw) {
            return;
        }
        final int paintAction = this.PaintAction;
        // PaintAction stays 0 while a painter runs, including the object's own render in
        // ImagePaint, and is restored afterwards; patEraseDraw above returns before any painting.
        this.PaintAction = 0;
        // pptBeta is checked first, then every pattern numbered below pptImage is a gradient and
        // the rest are tiled images.
        if (this.PaintPat == Def.pptBeta) {
            this.SolidPaint(image, alphaData);
        }
        else if (this.PaintPat < Def.pptImage) {
            this.GradPaint(image, alphaData, drawObjData);
        }
        else {
            this.ImagePaint(image, alphaData, drawObjData);
        }
        this.PaintAction = paintAction;
    }
    
    // // // // // // // // // // // // // // // // // // // // TPaintObjData.SolidPaint
    void SolidPaint(final TImg img, final byte[] alphaData) {
        int x, y;
        int width = img.width;
        int height = img.height;
        int pos = 0;
        int srcOpac = this.Obj.FDrawRate;
        int srcR = this.Color1 & 0xFF;
        int srcG = this.Color1 >> 8 & 0xFF;
        int srcB = this.Color1 >> 16 & 0xFF;
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++, pos++) {
                final int alpha = alphaData[pos] & 0xFF;
                if (alpha == 0)
                    continue;
                // Mask coverage times FDrawRate, rounded, both on 0..255; coverage 255 at rate 128
                // gives (32640 + 128) / 255 = 128.
                final int srcAlpha = (alpha * srcOpac + 128) / 255;
                if (srcAlpha == 0)
                    continue;
                final int dstPix = img.data[pos];
                // Source-over blend: the destination keeps the share of its alpha that the source
                // leaves, and color channels are averaged by these weights. With srcAlpha 128 over
                // opaque black, dstAlpha is 127 and red 255 becomes 128.
                final int dstAlpha = (dstPix >> 24 & 0xFF) * (255 - srcAlpha) / 255;
                final int alphaSum = srcAlpha + dstAlpha;
                final int pix = (
                    (srcR * srcAlpha + (dstPix & 0xFF) * dstAlpha) / alphaSum) |
                    ((srcG * srcAlpha + (dstPix >> 8 & 0xFF) * dstAlpha) / alphaSum) << 8 |
                    ((srcB * srcAlpha + (dstPix >> 16 & 0xFF) * dstAlpha) / alphaSum) << 16;
                // The new alpha is the larger of source and old alpha, not their sum, so it never
                // exceeds 255.
                img.data[pos] =
                    pix |
                    ((srcAlpha > (dstPix >> 24 & 0xFF)) ?
                        (srcAlpha << 24) : (dstPix & 0xFF000000));
            }
        }
    }
    
    // // // // // // // // // // // // // // // // // // // // TPaintObjData.GradPaint
    void GradPaint(final TImg img, final byte[] alphaData, final TDrawObjData drawObjData) {
        int pos = 0;
        int i = 0;
        // The magnification ratio scales each gradient weight before it is capped at 255.
        final double aspect = Math.abs(this.Obj.FMagX / this.Obj.FMagY);
        double dist = 0.0;
        final int width = img.width;
        final int height = img.height;
        final int paintCx = drawObjData.PaintCx;
        final int paintCy = drawObjData.PaintCy;
        int paintGw = drawObjData.PaintGw;
        int paintGh = drawObjData.PaintGh;
        final double sin = Math.sin(this.Obj.FAngle);
        final double cos = Math.cos(this.Obj.FAngle);
        // Radial fills, and rotated linear and box fills, get a 1.5x larger extent so the gradient
        // covers the rotated corners.
        if (this.PaintPat == Def.pptMaru) {
            paintGw = (int)(1.5 * paintGw);
            paintGh = (int)(1.5 * paintGh);
        }
        else if ((this.PaintPat == Def.pptGrad || this.PaintPat == Def.pptRect) && this.Obj.FAngle != 0.0) {
            paintGw = (int)(1.5 * paintGw);
            paintGh = (int)(1.5 * paintGh);
        }
        final int srcOpac = this.Obj.FDrawRate;
        final int baseR = this.Color1 & 0xFF;
        final int baseG = this.Color1 >> 8 & 0xFF;
        final int baseB = this.Color1 >> 16 & 0xFF;
        int srcR = baseR;
        int srcG = baseG;
        int srcB = baseB;
        final int color2R = this.Color2 & 0xFF;
        final int color2G = this.Color2 >> 8 & 0xFF;
        final int color2B = this.Color2 >> 16 & 0xFF;
        // Zero extents return here, before any division by paintGw or paintGh.
        if (paintGw == 0 || paintGh == 0) {
            return;
        }
        int grad = 0;
        // Distance from which the radial gradient fades out towards its edge
        final double fadeStart = 1.0 - 2.0 / Math.max(paintGw, paintGh);
        for (int j = 0; j < height; j++) {
            for (int k = 0; k < width; k++, pos++) {
                // i indexes the mask and pos the image; both advance once per pixel, so they stay
                // equal.
                final int alpha = alphaData[i++] & 0xFF;
                if (alpha == 0)
                    continue;
                // Pixel offset from the paint center (paintCx, paintCy), rotated by FAngle.
                final double rotX = Math.floor(k - paintCx) * cos - Math.floor(j - paintCy) * sin;
                final double rotY = Math.floor(k - paintCx) * sin + Math.floor(j - paintCy) * cos;
                if (this.PaintPat == Def.pptGrad) {
                    // Linear: rotY 0 gives 128 and rotY = paintGh / 2 gives 255.
                    grad = (int)(255.0 * rotY / paintGh + 128.0);
                }
                else if (this.PaintPat == Def.pptRect) {
                    // Box: the larger normalized axis distance, so dist 0.5 at the box edge gives
                    // 255.
                    dist = Math.max(Math.abs(rotX / paintGw), Math.abs(rotY / paintGh));
                    grad = (int)(510.0 * dist);
                }
                else if (this.PaintPat == Def.pptMaru) {
                    // Radial: elliptical distance; pixels beyond 0.5 are left untouched.
                    dist = Math.sqrt(rotX / paintGw * (rotX / paintGw) + rotY / paintGh * (rotY / paintGh));
                    if (dist > 0.5) {
                        continue;
                    }
                    grad = (int)(510.0 * dist);
                }
                final int level = 255 - grad;
                // With aspect 1 and grad 127, level 128 gives weight 128 and grad 127, the shares
                // of Color1 and Color2 below.
                final int weight = (aspect * level < 255.0) ? (int)(aspect * level) : 255;
                grad = 255 - weight;
                int srcAlpha;
                if (this.UseColor2F) {
                    srcR = (weight * baseR + grad * color2R) / 255;
                    srcG = (weight * baseG + grad * color2G) / 255;
                    srcB = (weight * baseB + grad * color2B) / 255;
                    final int opac = (alpha * srcOpac + 128) / 255;
                    // Near the rim the alpha ramps down to 0 at dist 0.5; with a 100-pixel extent
                    // fadeStart is 0.98, and 2 * dist = 0.99 keeps half the opacity.
                    if (this.PaintPat == Def.pptMaru && 2.0 * dist > fadeStart) {
                        srcAlpha = (int)(opac * ((1.0 - 2.0 * dist) / (1.0 - fadeStart)));
                    }
                    else {
                        srcAlpha = opac;
                    }
                }
                else {
                    // Without Color2 the color stays Color1 and the weight drives alpha; coverage
                    // 255, rate 255 and weight 128 give 128.
                    srcAlpha = (alpha * srcOpac * weight + 128 * 255) / (255 * 255);
                }
                if (srcAlpha == 0)
                    continue;
                final int dstPix = img.data[pos];
                final int dstAlpha = (dstPix >> 24 & 0xFF) * (255 - srcAlpha) / 255;
                final int alphaSum = srcAlpha + dstAlpha;
                final int pix = ((srcR * srcAlpha + (dstPix & 0xFF) * dstAlpha) / alphaSum | (srcG * srcAlpha + (dstPix >> 8 & 0xFF) * dstAlpha) / alphaSum << 8 | (srcB * srcAlpha + (dstPix >> 16 & 0xFF) * dstAlpha) / alphaSum << 16);
                img.data[pos] = pix | ((srcAlpha > (dstPix >> 24 & 0xFF)) ? (srcAlpha << 24) : (dstPix & 0xFF000000));
            }
        }
    }
    
    // // // // // // // // // // // // // // // // // // // // TPaintObjData.ImagePaint
    void ImagePaint(final TImg img, final byte[] alphaData, final TDrawObjData drawObjData) {
        final double[] cornerX = new double[4];
        final double[] cornerY = new double[4];
        // Tile size is the object's size times its magnification and PaintZoom, rounded to the
        // nearest pixel.
        final int tiw = (int)Math.floor(Math.abs(this.Obj.Width * this.Obj.FMagX * drawObjData.PaintZoom) + 0.5);
        final int tih = (int)Math.floor(Math.abs(this.Obj.Height * this.Obj.FMagY * drawObjData.PaintZoom) + 0.5);
        if (tiw <= 0 || tih <= 0) {
            return;
        }
        final int halfW = tiw / 2;
        final int halfH = tih / 2;
        TImg timg = new TImg(-halfW, -halfH, tiw, tih);
        // Render the object itself as the tile image
        this.Obj.ObjType = Def.otNullObj;
        final double posX = this.Obj.FPosX;
        final double posY = this.Obj.FPosY;
        final double angle = this.Obj.FAngle;
        final double magX = this.Obj.FMagX;
        final double magY = this.Obj.FMagY;
        final int rate = this.Obj.FDrawRate;
        // For odd sizes the position shifts by half a pixel: tiw = 7 gives halfW = 3 and posX 0.5;
        // even sizes give 0.
        this.Obj.setPosX((tiw - 2 * halfW) / 2.0);
        this.Obj.setPosY(-(tih - 2 * halfH) / 2.0);
        this.Obj.setAngle(0.0);
        this.Obj.setDrawRate(255);
        this.Obj.setMagX((double)tiw / this.Obj.Width);
        this.Obj.setMagY((double)tih / this.Obj.Height);
        this.Obj.GetObjImg(this.Obj.parent, timg, -1.0, 1.0, 1.0, true, null);
        this.Obj.ObjType = Def.otPaintObj;
        this.Obj.setPosX(posX);
        this.Obj.setPosY(posY);
        this.Obj.setAngle(angle);
        this.Obj.setMagX(magX);
        this.Obj.setMagY(magY);
        this.Obj.setDrawRate(rate);
        final int width = img.width;
        final int height = img.height;
        int maskPos = 0;
        int centerX;
        int centerY;
        double sin;
        double cos;
        if (drawObjData == null) {
            // Without drawObjData the center is the middle of the mask's nonzero bounding box.
            int minX = width;
            int maxX = 0;
            int minY = height;
            int maxY = 0;
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < width; k++) {
                    final int alpha = alphaData[maskPos++] & 0xFF;
                    if (alpha != 0) {
                        if (k < minX) {
                            minX = k;
                        }
                        if (k > maxX) {
                            maxX = k;
                        }
                        if (j < minY) {
                            minY = j;
                        }
                        if (j > maxY) {
                            maxY = j;
                        }
                    }
                }
            }
            centerX = (maxX + minX) / 2;
            centerY = (maxY + minY) / 2;
            // Only non-radial patterns with an angle rotate the tile here; otherwise angle 0 is
            // used.
            if (this.Obj.FAngle != 0.0 && this.PaintPat != Def.pptMaru) {
                sin = Math.sin(this.Obj.FAngle);
                cos = Math.cos(this.Obj.FAngle);
                cornerX[0] = Math.floor(minX - centerX) * cos - Math.floor(minY - centerY) * sin + centerX;
                cornerY[0] = Math.floor(minX - centerX) * sin + Math.floor(minY - centerY) * cos + centerY;
                cornerX[1] = Math.floor(minX - centerX) * cos - Math.floor(maxY - centerY) * sin + centerX;
                cornerY[1] = Math.floor(minX - centerX) * sin + Math.floor(maxY - centerY) * cos + centerY;
                cornerX[2] = Math.floor(maxX - centerX) * cos - Math.floor(minY - centerY) * sin + centerX;
                cornerY[2] = Math.floor(maxX - centerX) * sin + Math.floor(minY - centerY) * cos + centerY;
                cornerX[3] = Math.floor(maxX - centerX) * cos - Math.floor(maxY - centerY) * sin + centerX;
                cornerY[3] = Math.floor(maxX - centerX) * sin + Math.floor(maxY - centerY) * cos + centerY;
                final int boundMinX = (int)Math.floor(Misc.MinData(cornerX));
                final int boundMinY = (int)Math.floor(Misc.MinData(cornerY));
                final int boundMaxX = (int)Math.ceil(Misc.MaxData(cornerX));
                final int boundMaxY = (int)Math.ceil(Misc.MaxData(cornerY));
            }
            else {
                sin = Math.sin(0.0);
                cos = Math.cos(0.0);
            }
        }
        else {
            // With drawObjData the center comes from PaintCx and PaintCy and the tile always
            // follows FAngle.
            centerX = drawObjData.PaintCx;
            centerY = drawObjData.PaintCy;
            sin = Math.sin(this.Obj.FAngle);
            cos = Math.cos(this.Obj.FAngle);
        }
        final int srcOpac = this.Obj.FDrawRate;
        final int srcR = this.Color1 & 0xFF;
        final int srcG = this.Color1 >> 8 & 0xFF;
        final int srcB = this.Color1 >> 16 & 0xFF;
        final int color2R = this.Color2 & 0xFF;
        final int color2G = this.Color2 >> 8 & 0xFF;
        final int color2B = this.Color2 >> 16 & 0xFF;
        final int[] tileData = timg.data;
        final int tileW = timg.width;
        int dstPos = 0;
        final int dstW = img.width;
        final int dstH = img.height;
        int alphaPos = 0;
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++, ++dstPos) {
                final int alpha = alphaData[alphaPos++] & 0xFF;
                if (alpha == 0)
                    continue;
                final int dx = x - centerX;
                final int dy = y - centerY;
                final double rotX = dx * cos - dy * sin;
                final double rotY = dx * sin + dy * cos;
                // Wrap the rotated position into the tile
                final int toX = ((int)(rotX + 1000.5 * tiw) % tiw);
                final int toY = ((int)(rotY + 1000.5 * tih) % tih);
                final int pix = tileData[toY * tileW + toX];
                final int tileAlpha = pix >> 24 & 0xFF;
                int r;
                int g;
                int bl;
                // UseColor1F keeps only the tile's alpha as shape and paints it in Color1.
                if (this.UseColor1F) {
                    r = srcR;
                    g = srcG;
                    bl = srcB;
                }
                else {
                    r = (pix & 0xFF);
                    g = (pix >> 8 & 0xFF);
                    bl = (pix >> 16 & 0xFF);
                }
                int srcAlpha;
                if (this.UseColor2F) {
                    // Where the tile is transparent the color moves toward Color2, and alpha comes
                    // from mask and rate alone.
                    final int invAlpha = 255 - tileAlpha;
                    bl = (tileAlpha * bl + invAlpha * color2B) / 255;
                    g = (tileAlpha * g + invAlpha * color2G) / 255;
                    r = (tileAlpha * r + invAlpha * color2R) / 255;
                    srcAlpha = (alpha * srcOpac + 128) / 255;
                }
                else {
                    // Tile alpha, mask and rate multiplied and rounded by 32640 (128 * 255) over
                    // 255 * 255.
                    srcAlpha = (tileAlpha * alpha * srcOpac + 32640) / 65025;
                }
                if (srcAlpha == 0)
                    continue;
                final int dstPix = img.data[dstPos];
                final int dstAlpha = (dstPix >> 24 & 0xFF) * (255 - srcAlpha) / 255;
                final int alphaSum = srcAlpha + dstAlpha;
                final int outPix = ((r * srcAlpha + (dstPix & 0xFF) * dstAlpha) / alphaSum | (g * srcAlpha + (dstPix >> 8 & 0xFF) * dstAlpha) / alphaSum << 8 | (bl * srcAlpha + (dstPix >> 16 & 0xFF) * dstAlpha) / alphaSum << 16);
                img.data[dstPos] = outPix | ((srcAlpha > (dstPix >> 24 & 0xFF)) ? (srcAlpha << 24) : (dstPix & 0xFF000000));
            }
        }
        timg = null;
    }
}

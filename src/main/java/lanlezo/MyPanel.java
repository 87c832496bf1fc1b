/*
 * Panel that, when VisibleF is set, renders TopObj into a TImg covering only the clip area,
 * shifted by ChildDrawRect and prefilled with opaque BkColor. It then draws that image to the
 * screen and ORs a redraw flag into TopObj.
 */
package lanlezo;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;

class MyPanel extends Panel {
  double ZoomW, ZoomH;
  TObj TopObj;
  int BkColor = 0;
  TRunTimeWinF RunTimeWinF;
  Rectangle ChildDrawRect;
  boolean VisibleF = false;

  public void paint(Graphics g){
    TImg dispimg;
    Rectangle clip;
    // 親からの再描画等もこの辺から来る
    clip = g.getClipBounds();

    if (!VisibleF) return;
    dispimg = new TImg(clip.x + ChildDrawRect.x, clip.y + ChildDrawRect.y, clip.width, clip.height);

    dispimg.fillColor(Misc.int_Reverse(0xff000000 | BkColor));
    TopObj.GetPaintBoxObjImg(dispimg, ZoomW, ZoomH, RunTimeWinF);

    Image image = createImage(new MemoryImageSource(
      dispimg.width, dispimg.height, dispimg.data, 0, dispimg.width));

    g.drawImage(image, clip.x, clip.y, null);
    TopObj.OrUpDateReq(Def.UPDATE_OBJ_DISP);
  }

  public void update(Graphics g){
    // Skips AWT's default background clear, since paint covers the whole clip.
    paint(g);
  }
}

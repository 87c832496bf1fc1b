/*
 * Builds a 480x360 demo with a two-colour shape, a text, a control, a picture and a table carrying
 * chart settings, then saves it. The picture is painted in memory first: a diagonal gradient from
 * blue to white with a red circle.
 */
package lanlezo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

// Writes example/demo (the README's start command opens it): java ... lanlezo.Example example
class Example {
	public static void main(String[] args) throws Exception {
		ContentWriter c = new ContentWriter(480, 360);
		c.html.set("BackColor", 0xE8F0FF);
		ContentWriter.Obj r = c.root;
		r.rect("box", 20, 20, 140, 90, 0xCC0000, 0xFFE040);
		r.text("title", 180, 20, 140, 40, "Hello, lanlezo!", 12, 0x000080);
		r.control("ok", 180, 70, 120, 30, 0, "Press me");
		BufferedImage img = new BufferedImage(140, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(0x3060FF), 140, 100, Color.WHITE));
		g.fillRect(0, 0, 140, 100);
		g.setColor(new Color(0xFF2020));
		g.fillOval(40, 20, 60, 60);
		r.picture("photo", 330, 20, 140, 100, img);
		ContentWriter.Table t = r.table("sheet", 20, 140, 440, 200, new String[][] {{"month", "sales", "costs"},
			{"1", "10", "8"}, {"2", "14", "9"}, {"3", "11", "12"}, {"4", "18", "10"}, {"5", "16", "13"}});
		t.chart.set("LeftOff", 6, "RightOff", 6, "TopOff", 8, "BottomOff", 20);
		t.colW = new int[] {14, 10, 10};
		t.disp(0).set("XDispEPos", 40);
		t.disp(1).set("ColS", 1, "RowS", 1, "XDispSPos", 52, "ChangeColor2F", true, "LineColorE", 0x00A000,
			"YMinScale", "0", "YMaxScale", "20", "YIncScale", "5");
		// Saves into the folder given as the first argument, or "example" when there is none,
		// under the name demo.
		c.save(new File(args.length > 0 ? args[0] : "example"), "demo");
	}
}

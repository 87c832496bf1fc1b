/*
 * Loads content written by ContentWriter into a hosted applet and checks the object tree,
 * variables and screen it produces, and the error codes for a cut-short file and an unsupported
 * version. open saves each content to its own temporary folder, so tests never share files.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class LoadTest {
	/**
	 * Saves c as folder "c" in a fresh temporary directory and hosts it at w x h with
	 * FolderName=c.
	 */
	static AppletHost open(ContentWriter c, int w, int h) throws Exception {
		File dir = Files.createTempDirectory("content").toFile();
		c.save(dir, "c");
		return Hosting.open(dir, w, h, "FolderName=c");
	}

	@Test
	void loadsTheTreeAsWrittenAndDrawsIt() throws Exception {
		ContentWriter c = new ContentWriter(200, 150);
		c.html.set("BackColor", 0x204080);
		ContentWriter.Obj r = c.root;
		r.rect("box", 20, 30, 80, 50, 0x000000, 0xFFE040);
		ContentWriter.Obj g = r.add(0, "group", 110, 20, 80, 100);
		g.text("label", 10, 60, 60, 30, "hi", 9, 0);
		r.var("speed", 2.5);
		r.var("counts", new int[] {3, 4, 5});
		g.var("word", "hello");
		AppletHost host = open(c, 200, 150);
		try {
			Hosting.waitFor(() -> host.applet.lanlezo_active == 200);
			TObj root = host.applet.rootObj, box = root.GetObjByName("box"), label = root.GetObjByName("group/label");
			assertEquals("box group", root.ChildObjList[0].objName + " " + root.ChildObjList[1].objName);
			// FPosX and FPosY are the centre relative to the parent's centre with y upward: box
			// centre 60,55 against root centre 100,75 gives -40,20.
			assertEquals("4 80x50 -40.0,20.0", box.ObjType + " " + box.Width + "x" + box.Height + " " + box.FPosX + "," + box.FPosY);
			// The label's centre 40,75 in the 80x100 group, whose centre is 40,50, gives 0,-25.
			assertEquals("7 60x30 0.0,-25.0 hi", label.ObjType + " " + label.Width + "x" + label.Height + " "
				+ label.FPosX + "," + label.FPosY + " " + label.FText);
			TValData[] v = host.applet.ValDataTbl;
			// Names sit at even entries of ProgValStrList, and the odd entries of ProgValIdxList
			// index ValDataTbl.
			assertEquals("speed counts", root.ProgValStrList[0] + " " + root.ProgValStrList[2]);
			assertEquals(2.5, v[root.ProgValIdxList[1]].dDatap[0]);
			assertArrayEquals(new int[] {3, 4, 5}, v[root.ProgValIdxList[3]].iDatap);
			assertEquals("hello", v[label.parent.ProgValIdxList[1]].sDatap[0]);
			BufferedImage img = Hosting.shot(host);
			assertEquals(0xFFE040, img.getRGB(60, 55) & 0xFFFFFF, "fill inside the shape");
			assertEquals(0x204080, img.getRGB(10, 140) & 0xFFFFFF, "background outside");
			// x 105 lies between the box, which ends at 100, and the group, which starts at 110.
			assertEquals(0x204080, img.getRGB(105, 55) & 0xFFFFFF, "background beside the shape");
		} finally {
			host.close();
		}
	}

	// Issue 27: a file cut short in its VFile data was run on a partly zeroed buffer, without error #001.
	@Test
	void fileCutShortInItsDataShowsError001() throws Exception {
		ContentWriter c = new ContentWriter(100, 80);
		c.root.rect("box", 10, 10, 40, 30, 0, 0xFF0000);
		File dir = Files.createTempDirectory("content").toFile();
		Path bin = c.save(dir, "c").toPath().resolve("00.bin");
		byte[] b = Files.readAllBytes(bin);
		// Dropping the last 8 bytes leaves 00.bin short in its data.
		Files.write(bin, Arrays.copyOf(b, b.length - 8));
		AppletHost host = Hosting.open(dir, 100, 80, "FolderName=c");
		try {
			// g_RunF also ends the wait, so a load that runs anyway fails the assert at once
			// rather than timing out.
			Hosting.waitFor(() -> host.applet.ErrCode != 0 || host.applet.g_RunF);
			assertEquals(1, host.applet.ErrCode);
		} finally {
			host.close();
		}
	}

	@Test
	void newerDataVersionShowsError002() throws Exception {
		ContentWriter c = new ContentWriter(100, 80);
		// A version of 301 must stop the load with error 2.
		c.version = 301;
		AppletHost host = open(c, 200, 100);
		try {
			Hosting.waitFor(() -> host.applet.ErrCode != 0);
			assertEquals(2, host.applet.ErrCode);
		} finally {
			host.close();
		}
	}
}

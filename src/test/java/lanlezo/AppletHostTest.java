/*
 * Opens the applet on an empty temporary folder with FolderName=none and waits for a nonzero
 * ErrCode, which must be 1. It then screenshots the host and counts pixels whose low (blue) byte
 * is under 0x80 as dark. More than 50 dark pixels means error text was painted. The host is closed
 * in finally, even when an assertion fails.
 */
package lanlezo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class AppletHostTest {
	@Test
	void missingContentShowsError001() throws Exception {
		AppletHost host = Hosting.open(Files.createTempDirectory("empty").toFile(), 320, 200, "FolderName=none");
		try {
			Hosting.waitFor(() -> host.applet.ErrCode != 0);
			assertEquals(1, host.applet.ErrCode);
			BufferedImage img = Hosting.shot(host);
			int dark = 0;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					if ((img.getRGB(x, y) & 0xff) < 0x80) dark++;
			assertTrue(dark > 50, "error text painted");
		} finally {
			host.close();
		}
	}
}

package lanlezo;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

// Test helper: starts the applet through stubs/AppletHost as a user would, waits, reads the screen.
class Hosting {
	/**
	 * AppletHost takes its arguments in this order: folder, width, height, then name=value
	 * parameters.
	 */
	static AppletHost open(File dir, int w, int h, String... params) throws Exception {
		String[] args = new String[3 + params.length];
		args[0] = dir.getPath();
		args[1] = "" + w;
		args[2] = "" + h;
		System.arraycopy(params, 0, args, 3, params.length);
		return new AppletHost(args);
	}

	/**
	 * This polls every 10 ms for at most 1000 tries, about 10 s, then checks once more so that a
	 * condition met during the last sleep still passes.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}

	// What the screen shows of the applet, after the pending paints.
	static BufferedImage shot(AppletHost host) throws Exception {
		// The capture needs the window visible and uncovered. Waiting twice with a pause between
		// lets queued repaints land before the read.
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(200);
		robot.waitForIdle();
		return robot.createScreenCapture(new Rectangle(host.applet.getLocationOnScreen(), host.applet.getSize()));
	}
}

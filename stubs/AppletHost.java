// Stand-in for the browser's applet host: not part of the applet. It does the host's part and no
// more: a Frame holding one Applet1, its AppletStub and its AppletContext.
// Command line: <content directory> <width> <height> FolderName=<folder> [name=value ...]
package lanlezo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AppletHost extends Frame implements AppletStub, AppletContext {
	static final Vector<AppletHost> hosts = new Vector<>();

	public final Applet1 applet = new Applet1();
	final Map<String, String> params = new HashMap<>();
	final URL base;
	boolean active;

	public AppletHost(String... args) throws Exception {
		super("lanlezo");
		base = new File(args[0]).getAbsoluteFile().toURI().toURL();
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
		add(applet);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(); System.exit(0); }
		});
		hosts.add(this);
		setVisible(true);
		applet.init();
		active = true;
		applet.start();
	}

	public void close() {
		active = false;
		applet.stop();
		applet.destroy();
		hosts.remove(this);
		dispose();
	}

	public static void main(String[] args) throws Exception {
		new AppletHost(args);
	}

	// AppletStub
	public boolean isActive() { return active; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		pack();
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) {
		for (AppletHost h : hosts) if (name.equals(h.getParameter("NAME"))) return h.applet;
		return null;
	}
	public Enumeration<Applet> getApplets() {
		Vector<Applet> v = new Vector<>();
		for (AppletHost h : hosts) v.add(h.applet);
		return v.elements();
	}
	/**
	 * Only prints the URL, whereas a browser's AppletContext opens the document.
	 */
	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String target) { showDocument(url); }
	/**
	 * Drops the status text, which a browser shows in its status area.
	 */
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	/**
	 * Streams are neither kept nor returned: setStream ignores its arguments and getStream always
	 * gives null, unlike AppletContext, which keeps streams by key.
	 */
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}

/*
 * Stand-in for a browser's applet host, which no longer exists: browsers dropped the Java plug-in
 * and the JDK dropped appletviewer. It does the host's part and no more: creates the applet,
 * gives it a stub and a context, puts it in a window and calls init() and start().
 *
 *   java -cp target/migpol.jar AppletHost JalveVan.MigPol.MigPol [name=value ...]
 *
 * The name=value arguments are the applet's parameters; width and height size the window (600
 * and 467 when absent). Code base and document base are the working directory. Documents the
 * applet asks to show and its status are printed, as a browser would be sent them.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public final class AppletHost implements AppletStub, AppletContext {

	private final Applet applet;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final URL base;
	private boolean active;

	private AppletHost(Applet applet) throws MalformedURLException {
		this.applet = applet;
		base = new File("").getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		final Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final AppletHost host = new AppletHost(applet);
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		applet.setStub(host);

		JFrame window = new JFrame("Applet host: " + args[0]);
		window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		window.getContentPane().add(applet);
		applet.setPreferredSize(new Dimension(host.size("width", 600), host.size("height", 467)));
		window.pack();
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				host.active = false;
				applet.destroy();
				System.exit(0);
			}
		});
		window.setVisible(true);

		applet.init();
		applet.validate();
		host.active = true;
		applet.start();
	}

	private int size(String name, int otherwise) {
		String value = params.get(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	// AppletStub

	public boolean isActive() { return active; }

	public URL getDocumentBase() { return base; }

	public URL getCodeBase() { return base; }

	public String getParameter(String name) { return params.get(name.toLowerCase()); }

	public AppletContext getAppletContext() { return this; }

	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext

	public AudioClip getAudioClip(URL url) { return null; }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	public Applet getApplet(String name) { return null; }

	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }

	public void showDocument(URL url) { showDocument(url, "_self"); }

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " target " + target);
	}

	public void showStatus(String status) { System.out.println("status " + status); }

	public void setStream(String key, InputStream stream) { streams.put(key, stream); }

	public InputStream getStream(String key) { return streams.get(key); }

	public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }

}

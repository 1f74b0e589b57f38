package JalveVan;

import JalveVan.awt.Dispatcher;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 *	Applet abstract class for creating both standalone applications and applets.
 */
public abstract class AppContext extends JApplet {

	// Instance fields
	private String				app_title;

	/**
	 * Size of the standalone frame. The frame is never resizable, so these values fix its size.
	 */
	private int					app_w,
								app_h;

	/**
	 * Null whenever no frame is showing. The windowClosed listener clears it, so startApp builds a
	 * new frame the next time.
	 */
	JFrame   					frame;

	/**
	 * windowed defaults to true. applet becomes true only in init(), so a plain application always
	 * reports false.
	 */
	private boolean				windowed,
								applet;

	/**
	 * Filled on the first getCodeBase() call and reused after that.
	 */
	private URL					codebase;

	/**
	 *	Applet parameter information: Permits "System beside, rather than in,
	 *	the browser".
	 */
	private static final String[][] pinfo = {
		{
			"windowed", "boolean",
			"Indicates that the applet should pop up a separate window " +
				"instead of appearing in place"
		}
	};

	/**
	 *	Creates new application context component for given mode type.
	 */
	public AppContext(String title, int width, int height) {

		// Initialize fields
		app_title = title;
		app_w = width;
		app_h = height;
		frame = null;
		windowed = true;
		applet = false;
		codebase = null;

	} // AppContext()

	/**
	 *	Subclass should override
	 *
	 *	@return	The wrapped subclass application component.
	 */
	protected Component createAppComponent() {
		return new JPanel();
	} // createAppComponent()

	/**
	 *	Creates a frame and populates it with an application component.
	 */
	private final JFrame createFrame() {

		// Create frame
		JFrame frame = new JFrame(app_title);

		// Set up frame
		frame.setSize(app_w, app_h);
		frame.setResizable(false);

		// Add application component to frame
		Container cont = frame.getContentPane();
		cont.setLayout(new GridLayout(1, 1));
		cont.add(createAppComponent());

		// Center frame
		JalveVanUtils.centerComponent(frame, JalveVanUtils.getCenterRectangle(this));

		// Set up window handling
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE routes every close request through quit(), which a subclass may
		// refuse. Only a real dispose reaches windowClosed.
		frame.addWindowListener(new WindowAdapter() {
			public final void windowClosed(WindowEvent event) {
				AppContext.this.frame = null;
			}
			public final void windowClosing(WindowEvent event) { quit(); }
		});

		// Show frame
		frame.show();

		return frame;

	} // createFrame()

	/**
	 *	Returns the context for this applet with the restriction that if
	 *	running as a plain class it returns null always.
	 *
	 *	@return	The applet context.
	 */
	public final AppletContext getAppletContext() {

		// Always null when running standalone, so callers must check for null before using it.
		return isApplet() ? super.getAppletContext() : null;

	} // getAppletContext()

	/**
	 *	Returns the code base for this applet with the restriction that if
	 *	running as a plain class it returns the user's current working
	 *	directory.
	 *
	 *	@return	The code base.
	 */
	public final URL getCodeBase() {

		if (codebase == null) {

			// An applet uses the browser's code base. Standalone mode uses the current working
			// directory as a file URL.
			if (isApplet()) codebase = super.getCodeBase();

			else {
				try {

					// Form file URL
					codebase = new File(".").toURL();

				} catch (MalformedURLException e) {
					// A URL built from a local File path is not expected to be malformed, so this
					// is reported as an internal error.
					throw new InternalError("File URL invalid");
				}
			}

		}

		return codebase;

	} // getCodeBase()

	/**
	 *	@return	Info for all exposed parameters
	 */
	public String[][] getParameterInfo() { return pinfo; }

	/**
	 *	For applet context only.
	 */
	public final void init() {

		String msg = null;

		try {
			// This is set first so that makeDisplay() and getCodeBase() already see applet mode.
			applet = true;

			// Make sure at least version 1.2 is available
			String version = System.getProperty("java.version");
			// A missing java.version property takes the else branch and reports the version
			// message.
			if (version != null && version.compareTo("1.2") >= 0) {

				// Set the device independent (cross-platform)
				// look-and-feel for Swing support.
				try {
					UIManager.setLookAndFeel(UIManager.
						getCrossPlatformLookAndFeelClassName());
				} catch (Exception exc) {
					msg = "Unable to load cross platform look and feel";
					// The return still runs the finally block, which displays msg.
					return;
				}

				// Make display only after laf is set
				makeDisplay();

			}
			else { msg = "Incorrect Java version: requires 1.2 or later"; }

		} catch (Throwable t) {

			// Append error message
			String emsg = t.getMessage();
			// The message is the exception class name, followed by ": message" when the exception
			// has one.
			msg =  t.getClass().getName();
			if (emsg != null) msg += ": " + emsg;

			t.printStackTrace();

		} finally {

			// Remove any old components, display messages
			if (msg != null) {

				// This runs only on failure. The partial UI is replaced by a label, and the same
				// text goes to the status bar and an error dialog.
				Container cont = getContentPane();
				cont.removeAll();
				cont.add(new JLabel(msg));
				showStatus(msg);
				JOptionPane.showMessageDialog(this, msg,
					"Error", JOptionPane.ERROR_MESSAGE);

			}

		}

	} // init()

	/**
	 *	@return	True if running as an applet, false if not.
	 */
	public final boolean isApplet() { return this.applet; }

	/**
	 *	@return	True if running in windowed mode if an applet, false if not.
	 */
	public final boolean isWindowed() { return windowed; }

	/**
	 *	Starts windowed application if running as plain class.
	 */
	public void mainImpl(String[] args) {

		// The frame exists before start() runs. The second listener below ends the VM once the
		// frame is closed.
		frame = createFrame();
		start();
		frame.addWindowListener(new WindowAdapter() {
			public final void windowClosed(WindowEvent event) {
				frame = null;
				stop();
				destroy();
				// stop() and destroy() run before exit, keeping the applet lifecycle order.
				System.exit(0);
			}
		});

	} // mainImpl()

	/**
	 *	Initializes display for APPLET mode display.
	 */
	private final void makeDisplay() {

		// Determine mode that we are running
		String param = getParameter("windowed");
		Container cont = getContentPane();
		// Any value except a case-insensitive "false", including a missing parameter, means
		// windowed.
		windowed = param == null || !param.equalsIgnoreCase("false");

		// Clear out old components
		cont.removeAll();

		// Put up new stuff in applet mode
		cont.setLayout(new GridLayout(1, 1));
		// Non-windowed mode embeds the component in the page. Windowed mode shows only a Start
		// button.
		if (!windowed) {
			cont.add(createAppComponent());
		}
		else {
			AbstractButton button = new JButton("Start");
			cont.add(button);
			button.addActionListener(new Dispatcher(this, "startApp"));
		}

	} // makeDisplay()

	/**
	 *	Merges self's parameter information and the subclass's for this applet.
	 */
	protected static String[][] mergeParameterInfo(String[][] superInfo,
		String[][] subInfo) {

		// Create new info
		String[][] val = new String[superInfo.length + subInfo.length][];

		// Copy subclass's information
		int i = subInfo.length;
		while (i-- > 0) val[i + superInfo.length] = subInfo[i];

		// Copy super's information
		i = superInfo.length;
		while (i-- > 0) val[i] = superInfo[i];

		// Rows from superInfo come first, then rows from subInfo. Rows are shared, not copied. For
		// example, 1 super row and 2 sub rows give 3 rows, with the sub rows at indices 1 and 2.
		return val;

	} // mergeParameterInfo()

	/**
	 *	Disposes the frame, if any, on the event thread.
	 */
	public void quit() {
		// The dispose is deferred to the event thread. The windowClosed listeners then clear frame
		// and, in standalone mode, exit.
		if (frame != null) {
			SwingUtilities.invokeLater(
				new Dispatcher(frame, "dispose"));
		}
	} // quit()

	/**
	 *	Only for windowed applications.
	 */
	public final void startApp() {
		// Does nothing unless windowed. An existing frame is shown again rather than rebuilt.
		if (isWindowed()) {
			if (frame == null) frame = createFrame();
			else frame.show();
		}
	} // startApp()

} // AppContext

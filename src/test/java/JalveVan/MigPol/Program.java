package JalveVan.MigPol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import JalveVan.RLImage.RLImageFile;
import JalveVan.awt.JImageView;
import JalveVan.awt.JMapView;

/**
 * Test helper: starts the program as a user does and reaches into the view it builds.
 */
final class Program {

	static final String TITLE = "MigPol: Migration and Political Power";

	static {
		// MouseEvent's class initializer takes the AWT lock. The tests make their first MouseEvent on the event
		// thread, and if the toolkit thread, holding that lock, meets a real mouse event meanwhile, each waits for
		// the other; initialized here, before a window shows, it meets no mouse event.
		try {
			Class.forName(MouseEvent.class.getName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Program() {}

	/** Starts the program through MigPol.main and returns its frame. */
	static JFrame start() {
		MigPol.main(new String[0]);
		return frame(TITLE);
	}

	static JFrame frame(String title) {
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && title.equals(f.getTitle())) return (JFrame)f;
		throw new AssertionError("No frame " + title);
	}

	static MigPolView view(JFrame frame) {
		return (MigPolView)frame.getContentPane().getComponent(0);
	}

	/** Closes a frame without the listeners that end the program. */
	static void close(Window w) {
		for (WindowListener l : w.getWindowListeners()) w.removeWindowListener(l);
		w.dispose();
	}

	/** Closes every window the test opened. */
	static void closeAll() {
		for (Window w : Window.getWindows()) close(w);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T)f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String text(MigPolView view, String field) {
		return Program.<JTextField>get(view, field).getText();
	}

	/** The seats the view gave out. */
	static double seatTotal(MigPolView view) {
		double sum = 0;
		for (double s : Program.<double[]>get(view, "seats")) if (s > 0) sum += s;
		return sum;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The centre of a state's tile in the map's image coordinates. */
	static Point tile(RLImageFile map, int fips) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = 0, y1 = 0;
		for (int y = 0; y < map.getHeight(); y++)
			for (int x = 0; x < map.getWidth(); x++)
				if ((map.getPixelValue(x, y) & 127) == fips) {
					x0 = Math.min(x0, x); x1 = Math.max(x1, x);
					y0 = Math.min(y0, y); y1 = Math.max(y1, y);
				}
		return new Point((x0 + x1) / 2, (y0 + y1) / 2);
	}

	static JImageView mapImage(MigPolView view) throws InterruptedException {
		JImageView image = Program.<JMapView>get(view, "mv_apprtn").getJImageView();
		await(image::isReady);
		return image;
	}

	/** Presses the mouse on the centre of a state's tile on the view's map. */
	static void pressState(MigPolView view, int fips, int clicks) throws Exception {
		JImageView image = mapImage(view);
		Point t = tile(get(view, "rl_imgf"), fips);
		Point p = image.convertPointFromImage(t.x, t.y);
		mouse(image, MouseEvent.MOUSE_PRESSED, p.x, p.y, clicks, MouseEvent.BUTTON1);
	}

	/** The colour an image view paints at a point of its image. */
	static int painted(JImageView image, Point at) throws Exception {
		BufferedImage shot = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics g = shot.createGraphics();
			image.paint(g);
			g.dispose();
		});
		Point p = image.convertPointFromImage(at.x, at.y);
		return shot.getRGB(p.x, p.y);
	}

	static void mouse(Component c, int id, int x, int y, int clicks, int button) throws Exception {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
			button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : 0, x, y, clicks, false, button)));
	}

	/** Starts the applet host stand-in (stubs/AppletHost) as its command line does. */
	static void host(String... args) throws Exception {
		Class.forName("AppletHost").getMethod("main", String[].class).invoke(null, (Object)args);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** The first component of a type inside a container, depth first. */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a modal dialog holding an unanswered component of the type to show. */
	static <T> T awaitDialog(Class<T> type) throws InterruptedException {
		Object[] found = new Object[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					T c = find((JDialog)w, type);
					if (c != null && !(c instanceof JOptionPane
							&& ((JOptionPane)c).getValue() != JOptionPane.UNINITIALIZED_VALUE))
						return (found[0] = c) != null;
				}
			return false;
		});
		Thread.sleep(100); // lets the dialog finish showing before it is answered
		return type.cast(found[0]);
	}

	/** Answers an option pane as a click on one of its options does. */
	static void choose(JOptionPane pane, Object value) throws Exception {
		onEdt(() -> pane.setValue(value));
	}

	/**
	 * Presses a frame's close box, answers Yes to the question it asks and waits until the frame's windowClosed
	 * listeners have run (dispose posts that event after the frame stops being displayable).
	 */
	static void closeAndAnswerYes(JFrame frame) throws Throwable {
		CountDownLatch closed = new CountDownLatch(1);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) { closed.countDown(); }
		});
		Meanwhile yes = new Meanwhile(() -> choose(awaitDialog(JOptionPane.class), JOptionPane.YES_OPTION));
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		yes.check();
		await(() -> closed.getCount() == 0);
	}

	interface Steps { void run() throws Exception; }

	/** Runs steps on another thread, meanwhile; check() rethrows what they threw. */
	static final class Meanwhile extends Thread {
		private final Steps steps;
		private volatile Throwable error;

		Meanwhile(Steps steps) { this.steps = steps; start(); }

		public void run() {
			try { steps.run(); }
			catch (Throwable t) {
				error = t;
				// closes the dialogs left open so that the thread that opened them goes on
				for (Window w : Window.getWindows())
					if (w instanceof JDialog) SwingUtilities.invokeLater(w::dispose);
			}
		}

		void check() throws Throwable {
			join(20000);
			if (error != null) throw error;
		}
	}

}

package JalveVan.MigPol;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as a user does and reaches into the view it builds.
 */
final class Program {

	static final String TITLE = "MigPol: Migration and Political Power";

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

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits on another thread for a modal dialog to show, then hands it to the answer on the event thread. */
	static Thread whenDialog(Consumer<JDialog> answer) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> answer.accept((JDialog)w));
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.start();
		return t;
	}

}

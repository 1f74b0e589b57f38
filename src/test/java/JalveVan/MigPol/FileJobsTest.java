/*
 * Runs the File menu's save, open, reset and screenshot jobs, and the quit question, through the
 * view's own handlers. Each action runs on the event thread through invokeAndWait, which does not
 * return while the action's modal dialogs are open. So a Program.Meanwhile thread started
 * beforehand finds each dialog, fills it in and answers it. check() then rethrows any failure from
 * that thread. The national immigration field shows whether the model data changed or came back.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The File menu's jobs and the quit question, answering their dialogs as a user does. */
public class FileJobsTest extends OpenWindow {

	/**
	 * A fresh folder for each test holds the saved model, the screenshot and the file that is no
	 * model.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs a File action, picks the file in its chooser and answers the dialog that follows. */
	private JOptionPane pick(Runnable action, File file) throws Throwable {
		// Carries the option pane out of the answering thread so the caller can read its message
		// type.
		JOptionPane[] after = new JOptionPane[1];
		Program.Meanwhile user = new Program.Meanwhile(() -> {
			JFileChooser chooser = Program.awaitDialog(JFileChooser.class);
			Program.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
			after[0] = Program.awaitDialog(JOptionPane.class);
			Program.choose(after[0], JOptionPane.OK_OPTION);
		});
		// Returns only after the user thread has answered the chooser and the dialog that follows.
		Program.onEdt(action);
		user.check();
		return after[0];
	}

	private String nation() {
		return Program.text(view, "tf_natl_img");
	}

	@Test
	public void savedModelOpensAgainAtItsLastPeriod() throws Throwable {
		Program.onEdt(view::incUSImmgtn);
		String saved = nation();
		pick(view::saveModel, new File(folder.getRoot(), "model"));
		// A name given without an extension is saved with .gmp added.
		assertTrue(new File(folder.getRoot(), "model.gmp").isFile());
		// Changes both the data and the base year so that the load has something to undo.
		Program.onEdt(() -> { view.incUSImmgtn(); view.setBaseYear(0); });
		pick(view::loadModel, new File(folder.getRoot(), "model.gmp"));
		assertEquals(saved, nation());
		// The loaded model brings back its 2000 base year along with its data.
		assertEquals("2000", Program.text(view, "tf_base"));
	}

	@Test
	public void openingAFileThatIsNoModelShowsAnError() throws Throwable {
		File text = folder.newFile("text.gmp");
		Files.write(text.toPath(), "not a model".getBytes());
		String before = nation();
		// The error dialog is answered like any other, and the shown data stays as it was.
		assertEquals(JOptionPane.ERROR_MESSAGE, pick(view::loadModel, text).getMessageType());
		assertEquals(before, nation());
	}

	@Test
	public void resetDataUndoesAChange() throws Throwable {
		String before = nation();
		Program.onEdt(view::incUSImmgtn);
		assertNotEquals(before, nation());
		Program.Meanwhile ok = new Program.Meanwhile(() ->
			Program.choose(Program.awaitDialog(JOptionPane.class), JOptionPane.OK_OPTION));
		// Reset asks first; the OK answer lets it bring back the data as it was loaded.
		Program.onEdt(view::resetModel);
		ok.check();
		assertEquals(before, nation());
	}

	@Test
	public void saveScreenWritesAJpegOfThePanel() throws Throwable {
		File shot = new File(folder.getRoot(), "shot.jpg");
		// Saved under a name without an extension, the shot appears as shot.jpg at the view's
		// size.
		pick(view::saveScreen, new File(folder.getRoot(), "shot"));
		BufferedImage image = ImageIO.read(shot);
		assertEquals(view.getWidth(), image.getWidth());
		assertEquals(view.getHeight(), image.getHeight());
	}

	@Test
	public void quitAsksAndYesCloses() throws Throwable {
		WindowListener[] listeners = frame.getWindowListeners();
		frame.removeWindowListener(listeners[listeners.length - 1]);  // the one that exits the VM
		Program.Meanwhile no = new Program.Meanwhile(() -> {
			JOptionPane question = Program.awaitDialog(JOptionPane.class);
			assertEquals("Are you sure you wish to quit?", question.getMessage());
			Program.choose(question, JOptionPane.NO_OPTION);
		});
		// Item 5 of the File menu asks before quitting; a No answer leaves the frame displayable.
		Program.onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(5).doClick());
		no.check();
		assertTrue(frame.isDisplayable());

		// A Yes answer through the close box then disposes it.
		Program.closeAndAnswerYes(frame);
		assertFalse(frame.isShowing());
	}

}

/*
 * Runs the program inside an applet host, once embedded and once windowed, using the shared
 * Program helper. The embedded test buffers standard output while the host starts and while Help
 * is clicked, so that the printed showDocument request can be checked. It then switches Help to an
 * in-program window. The windowed test clicks the applet's Start button to open the program's
 * frame, closes that frame with a Yes answer and opens it again. Windows are closed after each
 * test so that Program.frame only finds windows the next test opens.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

public class AppletTest {

	/**
	 * The host frame's title; both tests look up the host frame by it.
	 */
	private static final String HOST = "Applet host: JalveVan.MigPol.MigPol";

	@After
	public void closeWindows() {
		Program.closeAll();
	}

	@Test
	public void embeddedViewDisablesFileActionsAndSendsHelpToTheBrowser() throws Exception {
		// System.out is restored in finally blocks, so a failing host start or click never leaves
		// it pointing at the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Program.host("JalveVan.MigPol.MigPol", "windowed=false");
		} finally {
			System.setOut(out);
		}
		JFrame host = Program.frame(HOST);
		// The applet is the first component of the host frame's content pane.
		MigPol applet = (MigPol)host.getContentPane().getComponent(0);
		assertTrue(Program.find(applet.getContentPane(), MigPolView.class).isShowing());
		JMenu file = applet.getJMenuBar().getMenu(0);
		boolean[] enabled = new boolean[6];
		// Item 4 is never read and counts as false, so of the six entries only item 2 is enabled
		// in the embedded view.
		for (int i = 0; i < 6; i++) enabled[i] = i != 4 && file.getItem(i).isEnabled();
		assertEquals("[false, false, true, false, false, false]", java.util.Arrays.toString(enabled));

		JMenu help = applet.getJMenuBar().getMenu(4);
		// The Help click prints through the host into the same buffer as before.
		System.setOut(new PrintStream(printed, true));
		try {
			Program.onEdt(() -> help.getItem(0).doClick());
		} finally {
			System.setOut(out);
		}
		// The Overview item's request names help/overview.html under the applet's code base.
		assertTrue(printed.toString(), printed.toString().contains("showDocument "
			+ applet.getCodeBase() + "help/overview.html target "));

		// Item 7 is a check box; after one click the Overview item opens a frame titled Overview
		// instead of printing, and Program.frame fails the test if none shows.
		JCheckBoxMenuItem browser = (JCheckBoxMenuItem)help.getItem(7);
		Program.onEdt(() -> { browser.doClick(); help.getItem(0).doClick(); });
		Program.frame("Overview");
	}

	@Test
	public void windowedAppletOpensFramesFromItsStartButton() throws Throwable {
		Program.host("JalveVan.MigPol.MigPol");
		JFrame host = Program.frame(HOST);
		MigPol applet = (MigPol)host.getContentPane().getComponent(0);
		// In the windowed layout the applet holds only its Start button.
		JButton start = (JButton)applet.getContentPane().getComponent(0);
		assertEquals("Start", start.getText());
		assertEquals(1, applet.getContentPane().getComponentCount());

		Program.onEdt(start::doClick);
		JFrame frame = Program.frame(Program.TITLE);
		// A frame opened from the applet is 600 by 467, whereas ProgramStartTest expects 450 for
		// the frame main opens.
		assertEquals(600, frame.getWidth());
		assertEquals(467, frame.getHeight());

		// Answering Yes closes only the program frame; the host must keep showing.
		Program.closeAndAnswerYes(frame);
		assertTrue(host.isShowing());

		// A second click builds a new frame rather than showing the disposed one again.
		Program.onEdt(start::doClick);
		assertNotSame(frame, Program.frame(Program.TITLE));
		for (Frame f : Frame.getFrames()) assertFalse(f == frame && f.isShowing());
	}

}

/*
 * Starts the program as MigPol.main does and checks the first window: its 600 by 450 size, its
 * five menus in order, its 2000 base year and 435 seats given out.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

public class ProgramStartTest {

	@Test
	public void mainOpensTheWindowBuiltFromTheShippedData() throws Exception {
		JFrame frame = Program.start();
		assertEquals(600, frame.getWidth());
		assertEquals(450, frame.getHeight());
		JMenuBar bar = frame.getJMenuBar();
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++) menus += bar.getMenu(i).getText() + " ";
		assertEquals("File Year View Options Help ", menus);
		MigPolView view = Program.view(frame);
		assertEquals("2000", Program.text(view, "tf_base"));
		// seatTotal adds only the positive entries of the view's seats array.
		assertEquals(435, Program.seatTotal(view), 0);
		// Program.close removes the window listeners first, so disposing the frame does not end
		// the VM.
		Program.close(frame);
	}

}

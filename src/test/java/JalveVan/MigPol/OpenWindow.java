package JalveVan.MigPol;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;

/** Test base: each test starts the program as MigPol.main does and closes its windows after. */
abstract class OpenWindow {

	JFrame frame;
	MigPolView view;

	@Before
	public void start() {
		frame = Program.start();
		view = Program.view(frame);
	}

	@After
	public void closeWindows() {
		Program.closeAll();
	}

}

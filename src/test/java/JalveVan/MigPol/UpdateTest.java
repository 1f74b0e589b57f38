/*
 * Steps the current year to 2010, selects California on the map, raises its growth rate and runs
 * the update. The current year must stay 2010, the update button must turn off and the shown
 * current population must change.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

public class UpdateTest {

	@Test
	public void updateReprojectsTheCurrentYearOfA2000Base() throws Exception {
		JFrame frame = Program.start();
		MigPolView view = Program.view(frame);
		Program.onEdt(view::incCurYear);
		Program.pressState(view, 6, 1);
		assertEquals("California", Program.text(view, "tf_selstname"));
		String before = Program.text(view, "tf_curpopl");
		Program.onEdt(() -> { view.incGrowthRate(); view.updatePeriod(); });
		assertEquals("2010", Program.text(view, "tf_current"));
		// Once the update has run, there is nothing pending to update.
		assertFalse(Program.<JButton>get(view, "bn_update").isEnabled());
		assertNotEquals(before, Program.text(view, "tf_curpopl"));
		Program.close(frame);
	}

}

/*
 * Checks the shipped data through the started window. Picking each year from the Year menu makes
 * it both base and current year, with 435 seats and none for code 11. Pressing each state's tile
 * on the map selects that state, 51 in all.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.Test;

public class ShippedDataTest {

	@Test
	public void eachYearOfTheDataBecomesBaseAndCurrentWith435Seats() throws Exception {
		JFrame frame = Program.start();
		MigPolView view = Program.view(frame);
		JMenu years = frame.getJMenuBar().getMenu(1);
		assertEquals(2, years.getItemCount());
		for (int i = 0; i < years.getItemCount(); i++) {
			String year = years.getItem(i).getText();
			assertEquals(i == 0 ? "1990" : "2000", year);
			int item = i;
			// item is an effectively final copy of i for the lambda.
			Program.onEdt(() -> years.getItem(item).doClick());
			assertEquals(year, Program.text(view, "tf_base"));
			assertEquals(year, Program.text(view, "tf_current"));
			assertEquals(435, Program.seatTotal(view), 0);
			assertEquals("District of Columbia gets no seat", 0, Program.<double[]>get(view, "seats")[10], 0);
		}
		Program.close(frame);
	}

	@Test
	public void everyStateIsSelectedByClickingItsTile() throws Exception {
		JFrame frame = Program.start();
		MigPolView view = Program.view(frame);
		MigPolData data = Program.get(view, "migdata");
		int states = 0;
		for (int fips = 1; fips <= MigPolData.MAX_FIPS; fips++) {
			if (data.getStateName(fips) == null) continue;
			// Codes with no state name are skipped; they have no tile to press.
			Program.pressState(view, fips, 1);
			assertEquals(data.getStateName(fips), Program.text(view, "tf_selstname"));
			states++;
		}
		assertEquals(51, states);
		Program.close(frame);
	}

}

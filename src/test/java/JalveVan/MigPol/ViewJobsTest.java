/*
 * Works the main window through the view's handler methods, synthetic mouse events dispatched on
 * the event thread, and private fields read by reflection through Program.get. OpenWindow starts a
 * fresh program before each test and closes its windows after, so each test begins at the 2000
 * base with nothing selected. Expected figures come from the shipped data; where a step is rounded
 * for display, comparisons allow a tolerance of 600. Dialogs opened by a handler are answered from
 * a Program.Meanwhile thread while the event thread waits in them.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import JalveVan.awt.JColorLegend;
import JalveVan.awt.JImageView;
import JalveVan.awt.JMapView;

import org.junit.Test;

/** The jobs of the window, through the view's own handlers, mouse listeners and fields. */
public class ViewJobsTest extends OpenWindow {

	/**
	 * FIPS codes; Program.tile matches them against the low seven bits of the map image's pixels.
	 */
	private static final int CALIFORNIA = 6, NEVADA = 32, NEW_YORK = 36, TEXAS = 48;

	private String text(String field) {
		return Program.text(view, field);
	}

	private boolean enabled(String button) {
		return Program.<JButton>get(view, button).isEnabled();
	}

	/**
	 * parseLong fails the test if the field holds anything but a whole number.
	 */
	private long number(String field) {
		return Long.parseLong(text(field));
	}

	@Test
	public void mapAndTableViewsExcludeEachOther() throws Exception {
		// The two View items act as a pair: clicking one clears the other and switches which panel
		// shows.
		JCheckBoxMenuItem map = Program.get(view, "cm_map"), table = Program.get(view, "cm_table");
		JPanel tablePanel = Program.get(view, "pn_apprtn");
		Program.onEdt(table::doClick);
		assertFalse(map.getState());
		assertTrue(tablePanel.isVisible());
		JTable seats = Program.get(view, "tb_apprtn");
		assertEquals("California", seats.getValueAt(0, 0));
		// California heads the table with 53 seats.
		assertEquals(53, seats.getValueAt(0, 1));
		int sum = 0, last = Integer.MAX_VALUE;
		// Counts sit in columns 1, 3 and 5, with names in the column before each, as the name cell
		// read further down shows. Read column by column, top to bottom, the counts never rise, so
		// the table fills one column pair before the next.
		for (int column = 1; column < 6; column += 2)
			for (int row = 0; row < seats.getRowCount(); row++) {
				int n = (Integer)seats.getValueAt(row, column);
				assertTrue("most seats first", n <= last);
				last = n;
				sum += n;
			}
		// The three count columns together cover every seat.
		assertEquals(435, sum);
		Program.onEdt(map::doClick);
		assertFalse(table.getState());
		assertFalse(tablePanel.isVisible());
	}

	@Test
	public void rangeSplittingRecoloursTheMap() throws Exception {
		JImageView image = Program.mapImage(view);
		// The centre of the Texas tile in image coordinates; painted converts it to component
		// coordinates before reading the colour.
		Point texas = Program.tile(Program.get(view, "rl_imgf"), TEXAS);
		// The mask drops the alpha byte that getRGB reports.
		assertEquals(0xf0f000, Program.painted(image, texas) & 0xffffff);  // top quintile
		JCheckBoxMenuItem quintiles = Program.get(view, "cm_quin");
		// Switching to range splitting clears the quintile item, and the map repaint may land
		// after the click returns.
		Program.onEdt(Program.<JCheckBoxMenuItem>get(view, "cm_rng_splt")::doClick);
		assertFalse(quintiles.getState());
		// 32 of at most 53 seats: the fourth of five equal steps
		Program.await(() -> {
			try { return (Program.painted(image, texas) & 0xffffff) == 0xa1a100; }
			catch (Exception e) { throw new AssertionError(e); }
		});
	}

	@Test
	public void pointingAtAStateShowsItAndClickingSelectsIt() throws Exception {
		JImageView image = Program.mapImage(view);
		Point t = Program.tile(Program.get(view, "rl_imgf"), TEXAS);
		Point p = image.convertPointFromImage(t.x, t.y);
		// A move with no button only points: it fills the pointed-at fields but selects nothing,
		// so the migrations button stays off.
		Program.mouse(image, MouseEvent.MOUSE_MOVED, p.x, p.y, 0, 0);
		assertEquals("Texas", text("tf_stname"));
		assertEquals("32", text("tf_stseats"));
		assertFalse(enabled("bn_migs"));

		// A press selects: the selection fields fill and the state's step buttons turn on.
		Program.pressState(view, TEXAS, 1);
		assertEquals("Texas", text("tf_selstname"));
		assertEquals("32", text("tf_selstseats"));
		assertEquals("20851800", text("tf_basepopl"));
		// At the base year, current and base population agree.
		assertEquals(text("tf_basepopl"), text("tf_curpopl"));
		// The rate shows as a percent over 1, so 0.71 stands for the factor 1.0071 that
		// DataRulesTest starts Texas from.
		assertEquals("0.71", text("tf_rate"));
		assertTrue(number("tf_migs") > 0);
		assertEquals("72980", text("tf_immgtn"));
		assertTrue(enabled("bn_migs") && enabled("bn_inc_grwth_rt") && enabled("bn_dec_net_immig"));

		JTable table = Program.get(view, "tb_apprtn");
		// The table answers the mouse like the map does: moving over a name cell points at that
		// state, and a press selects it.
		Program.onEdt(Program.<JCheckBoxMenuItem>get(view, "cm_table")::doClick);
		// Row 1, column 2 is a name cell, and the point 2 pixels inside its corner falls within
		// it.
		Rectangle cell = table.getCellRect(1, 2, true);
		Program.mouse(table, MouseEvent.MOUSE_MOVED, cell.x + 2, cell.y + 2, 0, 0);
		assertEquals(table.getValueAt(1, 2), text("tf_stname"));
		Program.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, 1, MouseEvent.BUTTON1);
		assertEquals(table.getValueAt(1, 2), text("tf_selstname"));
	}

	@Test
	public void yearStepsProjectUpToSixtyYears() throws Exception {
		Program.pressState(view, NEVADA, 1);
		long base = number("tf_curpopl");
		// Six decade steps from 2000 reach 2060, where the plus button turns off; the base year
		// stays put and Nevada's population more than doubles.
		for (int i = 0; i < 6; i++) Program.onEdt(view::incCurYear);
		assertEquals("2060", text("tf_current"));
		assertEquals("2000", text("tf_base"));
		assertFalse(enabled("bn_inc_cur"));
		assertTrue(number("tf_curpopl") > 2 * base);
		assertEquals(435, Program.seatTotal(view), 0);
		// One step back enables the plus button again.
		Program.onEdt(view::decCurYear);
		assertEquals("2050", text("tf_current"));
		assertTrue(enabled("bn_inc_cur"));
	}

	@Test
	public void growthRateStepsAQuarterPercent() throws Exception {
		Program.pressState(view, CALIFORNIA, 1);
		// Each step moves the rate by 0.25 points as shown: 0.6 + 0.25 = 0.85, then two steps down
		// give 0.85 - 0.5 = 0.35.
		assertEquals("0.6", text("tf_rate"));
		Program.onEdt(view::incGrowthRate);
		assertEquals("0.85", text("tf_rate"));
		// Any change to the data enables the update button.
		assertTrue(enabled("bn_update"));
		Program.onEdt(() -> { view.decGrowthRate(); view.decGrowthRate(); });
		assertEquals("0.35", text("tf_rate"));
	}

	@Test
	public void stateNetMigrationSteps() throws Exception {
		Program.pressState(view, CALIFORNIA, 1);
		long before = number("tf_migs");
		Program.onEdt(view::incStateMigs);
		assertTrue(number("tf_migs") > before);
		assertTrue(enabled("bn_update"));
		// Two steps down from one step up leave the figure below where it started.
		Program.onEdt(() -> { view.decStateMigs(); view.decStateMigs(); });
		assertTrue(number("tf_migs") < before);
	}

	@Test
	public void stateNetImmigrationStepsWithinTheNation() throws Exception {
		Program.pressState(view, CALIFORNIA, 1);
		long before = number("tf_immgtn"), nation = number("tf_natl_img");
		Program.onEdt(view::incStateImmgtn);
		// A state step moves its figure by about 5000, within the rounding tolerance, and the
		// national figure stays the same.
		assertEquals(before + 5000, number("tf_immgtn"), 600);
		assertEquals(nation, number("tf_natl_img"));
		Program.onEdt(view::decStateImmgtn);
		assertEquals(before, number("tf_immgtn"), 600);
	}

	@Test
	public void usImmigrationStepsBy5000() throws Exception {
		long before = number("tf_natl_img");
		Program.onEdt(view::incUSImmgtn);
		assertEquals(before + 5000, number("tf_natl_img"), 600);
		assertTrue(enabled("bn_update"));
		long raised = number("tf_natl_img");
		Program.onEdt(view::decUSImmgtn);
		assertEquals(raised - 5000, number("tf_natl_img"), 600);
	}

	@Test
	public void fromToPicksAFlowThatStepsBy5000() throws Exception {
		// The flow buttons stay off until both ends have been picked.
		assertFalse(enabled("bn_inc_st_to_st"));
		// After setFromFlag or setToFlag, the next press picks that end of the flow instead of
		// selecting the state.
		Program.onEdt(view::setFromFlag);
		Program.pressState(view, NEW_YORK, 1);
		Program.onEdt(view::setToFlag);
		Program.pressState(view, CALIFORNIA, 1);
		assertEquals("New York", text("tf_from_name"));
		assertEquals("California", text("tf_to_name"));
		assertEquals("the clicks picked states, not a selection", "", text("tf_selstname"));
		assertTrue(enabled("bn_inc_st_to_st") && enabled("bn_dec_st_to_st"));
		long flow = number("tf_st_to_st");
		Program.onEdt(view::incStateMove);
		// Flow steps are exact, so no tolerance is used here.
		assertEquals(flow + 5000, number("tf_st_to_st"));
		Program.onEdt(view::decStateMove);
		assertEquals(flow, number("tf_st_to_st"));
	}

	@Test
	public void migrationsShowAsTableAndAsMapWithTheStateWhite() throws Throwable {
		// A double press opens Nevada's migrations as a table of 25 rows with Alabama first. The
		// Map and Table options swap the table for a map and back, each time as a new option pane,
		// so every answer waits for its own awaitDialog.
		Program.Meanwhile answers = new Program.Meanwhile(() -> {
			JOptionPane table = Program.awaitDialog(JOptionPane.class);
			JTable migrations = Program.find(table, JTable.class);
			assertEquals(25, migrations.getRowCount());
			assertEquals("Alabama", migrations.getValueAt(0, 0));
			Program.choose(table, "Map");
			JOptionPane map = Program.awaitDialog(JOptionPane.class);
			JMapView migs = Program.find(map, JMapView.class);
			JImageView image = migs.getJImageView();
			Program.await(image::isReady);
			Point nevada = Program.tile(Program.get(view, "rl_imgf"), NEVADA);
			Program.await(() -> {
				// getRGB on an RGB image reports full alpha, so the whole value is compared.
				try { return Program.painted(image, nevada) == 0xffffffff; }
				catch (Exception e) { throw new AssertionError(e); }
			});
			Program.choose(map, "Table");
			// Done closes the last pane, which lets the press on the event thread return.
			Program.choose(Program.awaitDialog(JOptionPane.class), "Done");
		});
		// Two clicks make this a double press, which opens the dialog and also selects Nevada.
		Program.pressState(view, NEVADA, 2);
		answers.check();
		assertEquals("Nevada", text("tf_selstname"));
	}

	@Test
	public void heldButtonRepeats() throws Exception {
		JButton plus = Program.get(view, "bn_inc_cur");
		// Holding the button repeats the year step; with no release sent yet, the year moves from
		// 2000 to 2030 before the release stops it.
		Program.mouse(plus, MouseEvent.MOUSE_PRESSED, 3, 3, 1, MouseEvent.BUTTON1);
		Program.await(() -> "2030".equals(text("tf_current")));
		Program.mouse(plus, MouseEvent.MOUSE_RELEASED, 3, 3, 1, MouseEvent.BUTTON1);
		// the thread that repeats never keeps the program running once its windows are gone
		assertTrue(Thread.getAllStackTraces().keySet().stream()
			.filter(t -> t.getClass().getName().startsWith("JalveVan.awt.ButtonRepeater"))
			.allMatch(Thread::isDaemon));
	}

	@Test
	public void draggedLegendStaysOnTheImageAndARightClickPutsItBack() throws Exception {
		JMapView map = Program.get(view, "mv_apprtn");
		Program.mapImage(view);
		JColorLegend legend = map.getJColorLegend();
		// The image's bounds in the layered pane's coordinates, the same coordinates as the
		// legend's bounds, so contains compares like with like.
		Rectangle image = SwingUtilities.convertRectangle(map.getJImageView(),
			map.getJImageView().getImageBounds(), map.getLayeredPane());
		// Waits until the legend is laid out at its starting place inside the image.
		Program.await(() -> legend.isShowing() && image.contains(legend.getBounds()));
		Rectangle corner = legend.getBounds();

		Program.mouse(legend, MouseEvent.MOUSE_PRESSED, 5, 5, 1, MouseEvent.BUTTON1);
		// The drag aims far off the top left, and the legend is held 3 pixels inside the image's
		// corner.
		Program.mouse(legend, MouseEvent.MOUSE_DRAGGED, -1000, -1000, 0, MouseEvent.BUTTON1);
		Program.mouse(legend, MouseEvent.MOUSE_RELEASED, -1000, -1000, 1, MouseEvent.BUTTON1);
		Rectangle moved = legend.getBounds();
		assertNotEquals(corner, moved);
		assertTrue(moved + " in " + image, image.contains(moved));
		assertEquals(new Point(image.x + 3, image.y + 3), moved.getLocation());

		// A right click returns the legend to its starting bounds.
		Program.mouse(legend, MouseEvent.MOUSE_CLICKED, 5, 5, 1, MouseEvent.BUTTON3);
		assertEquals(corner, legend.getBounds());

		// A left double click turns the legend vertical.
		Program.mouse(legend, MouseEvent.MOUSE_CLICKED, 5, 5, 2, MouseEvent.BUTTON1);
		assertEquals(JColorLegend.VERTICAL, legend.getOrientation());

		// a legend squeezed inside its border has nothing to paint
		Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		// An 8-pixel border on each side of a 10-pixel legend leaves an inner size of -6; the test
		// passes as long as paint throws nothing.
		Program.onEdt(() -> {
			legend.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			legend.setSize(10, 10);
			legend.paint(g);
		});
	}

}

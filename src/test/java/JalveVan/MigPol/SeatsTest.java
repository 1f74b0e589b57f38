/*
 * Projects two decades ahead and checks the view's seat counts against equal proportions. In that
 * method, the priority value of a state's nth seat is population divided by sqrt(n(n - 1)). Every
 * counted state must hold at least one seat, and the counts must total 435.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class SeatsTest {

	/** Equal proportions: no state's next priority value beats the last seat given to another. */
	@Test
	public void seatsFollowPriorityValues() throws Exception {
		JFrame frame = Program.start();
		MigPolView view = Program.view(frame);
		Program.onEdt(() -> { view.incCurYear(); view.incCurYear(); });
		double[] seats = Program.get(view, "seats");
		MigPolData data = Program.get(view, "migdata");
		double sum = 0, lowestGiven = Double.MAX_VALUE, highestNext = 0;
		for (int state = 1; state <= MigPolData.MAX_FIPS; state++) {
			// Code 11 takes no part in the priority check and must hold no seat.
			if (data.getStateName(state) == null || state == 11) continue;
			double n = seats[state - 1], pop = data.getStatePop(state);
			assertTrue(n >= 1);
			sum += n;
			// A first seat has no priority value, so only states with two or more seats count
			// toward lowestGiven. For example, a population of 1,000,000 holding 2 seats gave its
			// last seat 1,000,000 / sqrt(2) ≈ 707,107, and its next would get 1,000,000 / sqrt(6)
			// ≈ 408,248.
			if (n > 1) lowestGiven = Math.min(lowestGiven, pop / Math.sqrt(n * (n - 1)));
			highestNext = Math.max(highestNext, pop / Math.sqrt(n * (n + 1)));
		}
		assertEquals(435, sum, 0);
		assertEquals(0, seats[10], 0);
		// A next value above the lowest value already given would mean a seat went out of priority
		// order.
		assertTrue(highestNext <= lowestGiven);
		Program.close(frame);
	}

}

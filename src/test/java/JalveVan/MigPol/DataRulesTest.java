/*
 * Checks the bounds and arithmetic of MigPolData's step methods. A step method returns true when
 * it moved within its bound and false once it stops, so each test loops until false. The loop
 * counters fail any loop that never ends. Other tests check that state immigration shares the
 * national figure and that flows and totals never drop below zero. The last test compares a
 * one-decade projection with the base population compounded ten times, plus ten years of
 * immigration and net in-migration.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** The rules of MigPolData's steps and projection, over the shipped data with 2000 as base. */
public class DataRulesTest {

	/**
	 * FIPS codes; the migration matrix is indexed by code minus one, origin by row and destination
	 * by column.
	 */
	private static final int ALABAMA = 1, CALIFORNIA = 6, TEXAS = 48, WYOMING = 56;

	private MigPolData data;

	@Before
	public void load() throws IOException {
		data = new MigPolData(new MigPolConfig(null));
		data.setBasePeriod(1);
	}

	/**
	 * Base population divided by MigPolData.POP_PRTN, plus current net migration; the
	 * out-migration steps must keep this at zero or above.
	 */
	private long room(int state) {
		return data.getStateBasePop(state) / MigPolData.POP_PRTN + data.getStateNetMig(state);
	}

	@Test
	public void growthRateStopsAtItsBounds() {
		int steps = 0;
		while (data.incStateGrowthRt(TEXAS)) steps++;
		assertEquals(17, steps);  // 1.0071 + 17 x 0.0025 = 1.0496; the next step passes 1.0501
		assertEquals(MigPolData.MAX_GROWTH_RATE, data.getStateRate(TEXAS), 0);
		steps = 0;
		while (data.decStateGrowthRt(TEXAS)) steps++;
		assertEquals(39, steps);  // 1.05 - 39 x 0.0025 = 0.9525 is the last step above 0.9501
		assertEquals(MigPolData.MIN_GROWTH_RATE, data.getStateRate(TEXAS), 0);
	}

	@Test
	public void outMigrationStopsAtHalfTheBasePopulation() {
		int steps = 0;
		while (data.decStateMigs(WYOMING)) assertTrue(steps++ < 1000);
		assertTrue(room(WYOMING) >= 0);
		// Once the steps have stopped, a further decrement also returns false.
		assertFalse("a shortened step", data.decStateMigs(WYOMING));

		while (data.incStateMove(CALIFORNIA, TEXAS)) assertTrue(steps++ < 20000);
		assertEquals(0, room(CALIFORNIA));
	}

	@Test
	public void flowStepsNeverGoBelowZero() {
		// The flow starts below 500, so one decrement clamps it at zero and returns false, and
		// Wyoming's net migration rises by the whole flow removed.
		long flow = data.getStateMigs()[WYOMING - 1][ALABAMA - 1];
		assertTrue(flow < 500);
		long net = data.getStateNetMig(WYOMING);
		assertFalse(data.decStateMove(WYOMING, ALABAMA));
		assertEquals(0, data.getStateMigs()[WYOMING - 1][ALABAMA - 1]);
		assertEquals(net + flow, data.getStateNetMig(WYOMING));
		// At zero a further decrement changes neither the flow nor the result.
		assertFalse(data.decStateMove(WYOMING, ALABAMA));
		assertEquals(0, data.getStateMigs()[WYOMING - 1][ALABAMA - 1]);
	}

	@Test
	public void stateImmigrationStaysWithinTheNationalTotal() {
		long nation = data.getNatlImmgtn();
		// 2500 raises bring Wyoming to more than 99% of the national figure without passing it;
		// the state figures still sum to the nation, so the other states lose what Wyoming gains.
		for (int i = 0; i < 2500; i++) {
			data.incStateImmgtn(WYOMING);
			assertTrue(data.getStateImmgtn(WYOMING) <= nation);
		}
		assertTrue(data.getStateImmgtn(WYOMING) > nation * 0.99);
		long sum = 0;
		for (int state = 1; state <= MigPolData.MAX_FIPS; state++) sum += data.getStateImmgtn(state);
		assertEquals(nation, sum);
		// Lowering again never goes negative and ends under 100.
		for (int i = 0; i < 2500; i++) {
			data.decStateImmgtn(WYOMING);
			assertTrue(data.getStateImmgtn(WYOMING) >= 0);
		}
		assertTrue(data.getStateImmgtn(WYOMING) < 100);
	}

	@Test
	public void usImmigrationComesDownToZero() {
		int steps = 0;
		while (data.decUSImmgtn()) assertTrue(steps++ < 1000);
		assertEquals(0, data.getNatlImmgtn());
		for (int state = 1; state <= MigPolData.MAX_FIPS; state++)
			if (data.getStateName(state) != null) assertEquals(0, data.getStateImmgtn(state));
		assertTrue(data.incUSImmgtn());
		assertTrue(data.getNatlImmgtn() > 0);
	}

	@Test
	public void aDecadeCompoundsGrowthAndAddsImmigrationAndMigration() {
		long[][] migs = data.getStateMigs();
		long in = 0, out = 0;
		for (int k = 0; k < MigPolData.MAX_FIPS; k++) {
			in += migs[k][TEXAS - 1];
			out += migs[TEXAS - 1][k];
		}
		// Texas in-flow is column TEXAS - 1 summed over all origins, and out-flow is row TEXAS -
		// 1; the projection adds ten years of each.
		long expected = (long)(data.getStateBasePop(TEXAS) * Math.pow(data.getStateRate(TEXAS), 10))
			+ 10 * data.getStateImmgtn(TEXAS) + 10 * (in - out);
		// Moves the current period one decade past the base, to 2010.
		assertTrue(data.incCurPeriod());
		assertEquals(expected, data.getStatePop(TEXAS));
		assertEquals("2010", data.getPeriodName());
		// decCurPeriod returns false here, yet the base population shows again.
		assertFalse(data.decCurPeriod());
		assertEquals(data.getStateBasePop(TEXAS), data.getStatePop(TEXAS));
	}

}

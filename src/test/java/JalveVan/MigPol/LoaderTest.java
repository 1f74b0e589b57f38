/*
 * Loads MigPolData from small configurations under /loader/. One test checks the unit conversions
 * on good data. The other checks that each kind of broken configuration or data fails with the
 * expected exception class and message start.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.io.IOException;

import JalveVan.InvalidDataException;

import org.junit.Test;

public class LoaderTest {

	private static MigPolData load(String cfg) throws IOException {
		return new MigPolData(new MigPolConfig(null, "/loader/" + cfg));
	}

	/**
	 * Passes only when the load throws exactly that class, not a subclass, with a message starting
	 * with the given text; a load that succeeds fails the test.
	 */
	private static void assertFails(String cfg, Class<? extends IOException> type, String message) {
		try {
			load(cfg);
			fail(cfg + " loaded");
		} catch (IOException e) {
			assertEquals(type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void smallDataLoadsInTheModelsUnits() throws IOException {
		MigPolData data = load("good.cfg");
		// Period 0 is made the base before any state figure is read.
		data.setBasePeriod(0);
		assertEquals(2, data.getNumStates());
		assertEquals("Alaska", data.getStateName(2));
		assertEquals(1000, data.getStateBasePop(1));     // hundreds x 10
		assertEquals(10, data.getStateImmgtn(1));        // decade / 100
		assertEquals(1.0075, data.getStateRate(2), 1e-9);
		assertEquals(3, data.getStateMigs()[0][1]);      // 300 rounded to hundreds
		// State 1 shows a net migration of -1 in the model's units.
		assertEquals(-1, data.getStateNetMig(1));
	}

	@Test
	public void brokenConfigurationAndDataAreReported() {
		assertFails("none.cfg", FileNotFoundException.class, "Could not locate configuration resource");
		// Each file breaks one thing, and the messages cover parsing, keys, state lines and the
		// migration matrix's row count, row width and checksum.
		assertFails("malformed.cfg", InvalidDataException.class, "Could not parse number of time periods: two");
		assertFails("missing_key.cfg", InvalidDataException.class, "Could not find period key");
		assertFails("bad_line.cfg", InvalidDataException.class, "Bad data found in state resource file: 1\tmany");
		assertFails("short_rows.cfg", InvalidDataException.class, "Too few lines in migration data");
		assertFails("wide_rows.cfg", InvalidDataException.class, "Wrong number of values (Expected 2, found 3)");
		assertFails("bad_sum.cfg", InvalidDataException.class, "Checksum value in migration data resource invalid");
	}

}

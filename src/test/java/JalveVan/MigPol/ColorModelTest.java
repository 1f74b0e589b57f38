/*
 * Checks MigMapColorModel's mapping of data values to five rank colours. Each model is built with
 * offset 1, so getRGB(i + 1) gives state index i's colour. Tests compare rank numbers instead of
 * colours: indexOf turns each colour back into its position in RANK. Quintile mode is checked with
 * ties and with an unpadded order array, range mode with equal steps. The fixed colours are
 * checked for the selected state, index 0, indices past the states and values with bit 0x80 set.
 */
package JalveVan.MigPol;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** MigMapColorModel over arrays shaped as the view builds them: 56 entries, unused ones first. */
public class ColorModelTest {

	/**
	 * Rank colours from lowest to highest; a colour not in this list fails indexOf with its hex
	 * value.
	 */
	private static final int[] RANK = {0xff00caca, 0xff008d8d, 0xff656565, 0xffa1a100, 0xfff0f000};

	/** A model with offset 1 for ten states (indices 0..9) holding the values, ascending. */
	private static MigMapColorModel model(int[] values, boolean quintiles) {
		// The -1 entries fill the start of order, and the state indices sit at the end in
		// ascending value order; with ten values, order[46..55] holds 0..9.
		int[] order = new int[56], data = new int[56];
		Arrays.fill(order, -1);
		for (int i = 0; i < values.length; i++) {
			order[56 - values.length + i] = i;
			data[i] = values[i];
		}
		MigMapColorModel model = new MigMapColorModel(1);
		model.mapData(order, data, 5, quintiles);
		return model;
	}

	private static int[] ranks(MigMapColorModel model, int n) {
		int[] ranks = new int[n];
		for (int i = 0; i < n; i++) ranks[i] = indexOf(model.getRGB(i + 1));
		return ranks;
	}

	private static int indexOf(int rgb) {
		for (int k = 0; k < RANK.length; k++) if (RANK[k] == rgb) return k;
		throw new AssertionError(Integer.toHexString(rgb));
	}

	@Test
	public void quintilesKeepTiedValuesInOneRank() {
		MigMapColorModel model = model(new int[] {1, 2, 3, 3, 3, 4, 5, 6, 7, 8}, true);
		// Ten states over five ranks gives about two per rank, but the three 3s tie with index 2,
		// so indices 0..4 all take rank 0 and rank 1 is left empty.
		assertEquals("[0, 0, 0, 0, 0, 2, 2, 3, 3, 4]", Arrays.toString(ranks(model, 10)));
	}

	@Test
	public void quintilesEndAtTheEndOfAnyOrder() {
		int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
		MigMapColorModel model = new MigMapColorModel(1);
		model.mapData(order, values, 5, true);
		// An order of only ten entries with no unused places still ranks by position, and its last
		// entry, value 10, takes the top rank.
		assertEquals("[0, 0, 0, 1, 1, 2, 2, 3, 3, 4]", Arrays.toString(ranks(model, 10)));
		// the highest values tie
		model = model(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 9}, true);
		// A tie at the top pulls index 9 down into rank 3 with index 8, leaving rank 4 empty.
		assertEquals("[0, 0, 0, 1, 1, 2, 2, 3, 3, 3]", Arrays.toString(ranks(model, 10)));
	}

	@Test
	public void rangeSplittingCutsTheValuesIntoEqualSteps() {
		MigMapColorModel model = model(new int[] {0, 10, 20, 21, 40, 41, 60, 79, 81, 100}, false);
		// The range 0..100 splits at 20, 40, 60 and 80, and each bound stays in the lower rank: 20
		// is rank 0, 21 is rank 1, 79 is rank 3 and 81 is rank 4.
		assertEquals("[0, 0, 0, 1, 1, 2, 2, 3, 4, 4]", Arrays.toString(ranks(model, 10)));
		// Switches the same model to quintile ranks without another mapData call.
		model.setCurrentModel(true);
		assertEquals("[0, 0, 0, 1, 1, 2, 2, 3, 3, 4]", Arrays.toString(ranks(model, 10)));
		// the steps start at the least value
		model = model(new int[] {100, 110, 120, 121, 140, 141, 160, 179, 181, 200}, false);
		assertEquals("[0, 0, 0, 1, 1, 2, 2, 3, 4, 4]", Arrays.toString(ranks(model, 10)));
	}

	@Test
	public void selectedStateOutsideAndBordersHaveTheirOwnColours() {
		MigMapColorModel model = model(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, true);
		// setState uses getRGB's numbering: 3 here, while index 2 next to it keeps its rank
		// colour.
		model.setState(3);
		assertEquals(0xffffffff, model.getRGB(3));
		assertEquals(0xff0000c0, model.getRGB(0));
		// 57 lies past the 56 entries; a value with bit 0x80 set gets the same colour as 57,
		// whatever state 6's rank is.
		assertEquals(0xff000000, model.getRGB(57));
		assertEquals(0xff000000, model.getRGB(0x80 | 6));
		assertEquals(RANK[0], model.getRGB(2));
	}

}

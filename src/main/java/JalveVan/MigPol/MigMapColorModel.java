package JalveVan.MigPol;

import JalveVan.awt.ColorRange;
import JalveVan.awt.IndexedColorRange;

import java.awt.image.ColorModel;

/**
 *	Color model for the United States State/County Map
 */
final class MigMapColorModel extends ColorModel {

	// Color scheme parameter information
	private static final int MAP_COLORS[] = {
		0xff00caca,
		0xff008d8d,
		0xff656565,
		0xffa1a100,
		0xfff0f000
	};

	/**
	 * Built from the 5 MAP_COLORS. getMapRanks() reports that same count.
	 */
	private static final ColorRange
		MAP_RANGE = new IndexedColorRange(MAP_COLORS);

	private static final int
		COLOR_NULL = 0xff0000c0,						   // Null state color
		COLOR_LINES = 0xff000000,						   // State bdy. color
		COLOR_STATE = 0xffffffff;						   // State color

	private int			state_fips,						   // State color FIPS

						data[],							   // Data used in
															   // last map method
						divs,							   // Number of ranks
															   // shown on map
						colors[],						   // Map colors
						order[],						   // Map ordering
						offs;							   // Color index of
															   // first entry in
															   // colors array

	/**
	 *	Construct the color model for a US map.
	 */
	public MigMapColorModel(int offset) {

		// 32 bits per pixel, packed as ARGB.
		super(32);

		// init flds
		colors = null;
		// -1 means no state is highlighted.
		state_fips = -1;
		offs = offset;

	} // MigMapColorModel()

	/**
	 *	Obtain alpha component of a color
	 */
	public final int getAlpha(int color_index) {
		// >>> avoids sign extension, so an opaque 0xff alpha yields 255 rather than -1.
		return getRGB(color_index) >>> 24;
	} // getAlpha()

	/**
	 *	Obtain blue component of a color
	 */
	public final int getBlue(int color_index) {
		return getRGB(color_index) & 0xff;
	} // getBlue()

	/**
	 *	@return	The migration map color range object.
	 */
	public static ColorRange getColorRange() {
		return MAP_RANGE;
	} // getColorRange()

	/**
	 *	Obtain green component of a color
	 */
	public final int getGreen(int color_index) {
		return (getRGB(color_index) >>> 8) & 0xff;
	} // getGreen()

	/**
	 *	@return	Number of color ranks used for map.
	 */
	public final int getMapRanks() {
		return MAP_COLORS.length;
	} // getMapRanks()

	/**
	 *	Obtain color corresponding to a FIPS code
	 */
	public final int getRGB(int color_index) {

		// The order of checks matters: the highlighted state wins, then indices below offs, then
		// indices past the colors array. For example, with offs = 2 and 5 colors: index 1 is
		// null-colored, 2 to 6 map to colors[0..4], and 7 is the line color. mapData must run
		// before any index >= offs is looked up.
		if (color_index == state_fips) return COLOR_STATE;
		if (color_index < offs) return COLOR_NULL;
		return color_index >= offs + colors.length ? COLOR_LINES :
			colors[color_index - offs];

	} // getRGB()

	/**
	 *	Obtain red component of a color
	 */
	public final int getRed(int color_index) {
		return (getRGB(color_index) >>> 16) & 0xff;
	} // getRed()

	/**
	 *	Sets up to map data
	 */
	public final void mapData(int order[], int data[], int divisions,
		boolean gradations) {

		// Update self
		colors = new int[order.length];
		// order and data are kept by reference, not copied.
		this.order = order;
		this.data = data;
		this.divs = divisions;

		setCurrentModel(gradations);

	} // mapData()

	/**
	 *	Set up color model for maps with either migration or
	 *	growth rate value gradations.
	 */
	public final void setCurrentModel(boolean val_gradation) {

		// Ranks by position in order, which must hold leading -1 entries only and at least one
		// real entry. For example, with sz = 10 and divs = 5, rank k covers positions up to
		// (k+1)*10/5: the first rank takes positions 0 to 2.
		if (val_gradation) {

			// Set up migration value gradations
			int i = 0, j, k = 0;

			// Skip unordered entries
			while (order[i] == -1) i++;

			j = i;
			int sz = order.length - j;
			// Assign first range with no state breakdown
			while (i - j <= (k + 1) * sz / divs) {
				// k/(divs-1) spreads the ranks from 0.0 to 1.0 across the color range.
				colors[order[i++]] = MAP_RANGE.getRGB((double)k /
					(divs - 1));
			}

			// Assign additional ranks w/ state breakdown
			while (i < order.length) {

				int l = i - 1;

				// Assign states with equal in and out migrants to current
				// rank
				while (i < order.length && data[order[i]] == data[order[l]]) {
					colors[order[i++]] = colors[order[l]];
				}

				k++;
				while (i - j <= (k + 1) * sz / divs) {
					if (i < order.length) colors[order[i++]] = MAP_RANGE.getRGB(
						(double)k / (divs - 1));
					else i++;
				}

			}

		}
		else {

			// Set up growth rate gradations
			int i = 0, j, k = 0;

			// Skip unordered entries
			while (order[i] == -1) i++;

			j = i;
			// Step width is (max - min)/divs. This assumes data is ascending in order. With values
			// 0 to 100 and divs = 5, m = 20.
			float m = ((float)data[order[order.length - 1]] - data[order[j]]) /
				divs;

			while (k < divs) {
				// Thresholds are m*(k+1) measured from the minimum value.
				while (i < order.length && data[order[i]] - data[order[j]] <= m * (k + 1))
					colors[order[i++]] = MAP_RANGE.getRGB((double)k /
						(divs - 1));
				k++;
			}

		}

	} // setCurrentModel

	/**
	 * The index matching state_fips is drawn in COLOR_STATE, ahead of any data color.
	 */
	public final void setState(int state_fips) {
		this.state_fips = state_fips;
	} // setState()

} // MigMapColorModel

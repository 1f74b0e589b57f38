package JalveVan.awt;

/**
 * A class that performs a linear mapping of Real values in the range [0,1] to a pre-determined
 * color array.
 */
public class IndexedColorRange extends ColorRange
{
  /**
   * a list to map Real values in the range [0,1] to.
   */
  private int[] clrs;

  /**
   * indicates whether colors shall be interpolated or not.
   */
  private boolean interp;

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * C O N S T R U C T O R S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * Create a new <code>IndexedColorRange</code>
   * @param clrs a color map to use.
   * @precondition clrs != null && clrs.length>0
   */
  public IndexedColorRange(int[] clrs)
  {
    super(0xFF000000);

    // Every lookup reads at least one entry, so an empty table is rejected here rather than
    // failing later.
    if (clrs == null || clrs.length <= 0)
      throw new IllegalArgumentException("No colors");

    // The caller's array is kept as is, so later changes to it change the colours returned.
    this.clrs = clrs;
  }

  /**
   * Create a new <code>IndexedColorRange</code>
   * @param clrs a color map to use.
   * @param interp <code>false</code> if this ramp is to be non-interpolated,
   *  <code>true</code> if it is to be interpolated.
   * @precondition clrs != null && clrs.length>0
   */
  public IndexedColorRange(int[] clrs, boolean interp)
  {
    this(clrs);
    this.interp = interp;
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * P U B L I C   O V E R R I D E N   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

  /**
   * Get a Packed-RGB representation of the color associated with <code>val</code>.
   * @return a Packed-RGB representation of the color associated with <code>val</code>.
   * @param val a value in the range [0.0,1.0]
   */
  public int getRGB(double val)
  {
    if (interp)
    {
      // Interpolated case. Example with 5 colours and val 0.6: dx = 2.4 and ix = 2, so clrs[2] and
      // clrs[3] are blended with weight 102 of 256 on clrs[3].
      double dx = val * ( (double) (clrs.length - 1));
      int ix = (int) dx;
      int ybase = ix + 1;
      int px, py;

      // val of 1.0 lands exactly on the last entry, which has no upper neighbour to blend with.
      if (ybase == clrs.length)
        return (clrs[ix]);

      dx -= ix;
      px = (int) (dx * 256.0);
      py = 256 - px;

      int clr0 = clrs[ix];
      int clr1 = clrs[ybase];
      // Red and blue are blended together in one int. Each 8-bit channel has 8 free bits above it,
      // and the weights sum to 256, so no product carries into the other channel before the shift.
      int rb = ( (clr0 & 0x00FF00FF) * py + (clr1 & 0x00FF00FF) * px) >>> 8;
      int ga = ( (clr0 & 0x0000FF00) * py + (clr1 & 0x0000FF00) * px) >>> 8;
      // The alpha of the table colours is dropped; interpolated results are always opaque.
      return (0xFF000000 | (rb & 0x00FF00FF) | (ga & 0x0000FF00));
    }
    else
    {
      // Non-interpolated case uses equal-width bins. Example with 4 colours: 0.5 gives 2.0, so
      // clrs[2]; 1.0 gives 4, which is pulled back to clrs[3].
      val *= clrs.length;

      int col = (int) val;
      if (col == clrs.length)
        col--;

      return (clrs[col]);
    }
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * A C C E S S O R   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * Get the size of the color table.
   * @return the size of the color table.
   */
  public final int getSize()
  {
    return (clrs.length);
  }

  /**
   * indicate whether colors shall be interpolated or not.
   * @return <code>true</code> if colors are interpolated, <code>false</code> if
   *  colors are not interpolated.
   */
  public final boolean isInterpolated()
  {
    return (interp);
  }

  /**
   * Set whether colors are interpolated or not.
   * @param interp <code>true</code> if colors are interpolated, <code>false</code> if
   *  colors are not interpolated.
   */
  public final void setInterpolated(boolean interp)
  {
    this.interp = interp;
  }
}

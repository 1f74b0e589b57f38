package JalveVan.awt;

/**
 * A class for accepting values in the Real range [0,1] and converting them to colors.
 */
public abstract class ColorRange
{
  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * A T T R I B U T E S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * a color to represent values that lie outside the range [0.0,1.0].
   */
  int oclr;

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * C O N S T R U C T O R S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * Create a new <code>ColorRange</code>
   */
  public ColorRange()
  {
    // The default out-of-range colour is opaque black in packed ARGB: alpha 0xFF, red, green and
    // blue 0.
    this(0xFF000000);
  }

  /**
   * Create a new <code>ColorRange</code>
   * @param oclr a color to represent values that lie outside the range [0.0,1.0].
   */
  public ColorRange(int oclr)
  {
    this.oclr = oclr;
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * A C C E S S O R   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
  /**
   * Get a Packed-RGB representation of the color associated with <code>val</code>.
   * @return a Packed-RGB representation of the color associated with <code>val</code>.
   * @param val a value in the range [0.0,1.0]
   */
  public abstract int getRGB(double val);

  /**
   * Get the color to represent values outside the range of [0.0,1.0].
   * @return the color to represent values outside the range of [0.0,1.0].
   */
  public final int getOutOfRangeColor()
  {
    return (oclr);
  }

  /**
   * Get a Packed-RGB representation of the color associated with <code>val</code>.
   * Values outside the range [0.0,1.0] get the out-of-range color.
   * @return a Packed-RGB representation of the color associated with <code>val</code>.
   * @param val a value that need not be in the range [0.0,1.0]
   */
  public int getRGBClamp(double val)
  {
    // Both bounds are inclusive, so 0.0 and 1.0 reach getRGB. NaN fails both comparisons and is
    // also passed on to getRGB.
    return ( (val < 0.0 || val > 1.0) ? oclr : getRGB(val));
  }

  /**
   * Set the color to represent values outside the range of [0.0,1.0].
   * @param clr the color to represent values outside the range of [0.0,1.0].
   */
  public final void setOutOfRangeColor(int clr)
  {
    oclr = clr;
  }
}

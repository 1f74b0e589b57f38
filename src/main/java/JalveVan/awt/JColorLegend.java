package JalveVan.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Produce a color legend.
 */
public class JColorLegend extends JComponent
{
  /**
   * The default gradient maximum size.
   */
  private static final int DEF_GRAD_SIZE = 64;

  /**
   * The default band size.
   */
  private static final int DEF_BAND_SIZE = 16;

  /**
   * Indicates that the gradient shall be laid out vertically.
   */
  public static final int VERTICAL = 1;

  /**
   * Indicates that the gradient shall be laid out opposite of the default.
   */
  public static final int REVERSED = 2;

  /**
   * A shortcut for <code>REVERSED | VERTICAL</code>.
   */
  public static final int TOP_DOWN = REVERSED | VERTICAL;

  /**
   * A shortcut for <code>VERTICAL</code>.
   */
  public static final int BOTTOM_UP = VERTICAL;

  /**
   * Default orientation is from left to right
   */
  public static final int LEFT_RIGHT = 0x0;

  /**
   * A shortcut for <code>REVERSED</code>.
   */
  public static final int RIGHT_LEFT = REVERSED;

  /**
   * the default UI implementation
   */
  private final static ColorLegendUI DEF_UI;

  static
  {
    DEF_UI = new ColorLegendUI();
  }

  /**
   * the current <code>ColorRange</code> being represented.
   */
  private ColorRange crng;

  /**
   * the generated gradient image
   */
  private Image gimg;

  /**
   * the size of the center band (width if VERTICAL, height if horizontal)
   * @see #ornt
   */
  private int pref_band_sz;

  /**
   * the size of the leading edge (height if VERTICAL, width if horizontal)
   * @see #ornt
   */
  private int pref_grad_sz;

  /**
   * the size of the last gradient image that was generated
   */
  private int g_sz;

  /**
   * the gradient orientation
   * @see #VERTICAL
   * @see #REVERSED
   * @see #TOP_DOWN
   * @see #RIGHT_LEFT
   * @see #LEFT_RIGHT
   * @see #BOTTOM_UP
   */
  private int ornt;

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * C O N S T R U C T O R S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

  /**
   * Create a new <code>JColorLegend</code>
   * @param crng a <code>ColorRange</code> associated with this <code>JColorLegend</code>
   */
  public JColorLegend(ColorRange crng)
  {
    this(crng, VERTICAL );
  }

  /**
   * Create a new <code>JColorLegend</code>
   * @param crng a <code>ColorRange</code> associated with this <code>JColorLegend</code>
   * @param orientation the new gradient orientation.
   */
  public JColorLegend(ColorRange crng, int orientation)
  {
    // Valid values are 0 to 3, that is, any combination of VERTICAL and REVERSED.
    if ( ( (orientation < 0) || orientation > (VERTICAL | REVERSED)))
      throw new IllegalArgumentException("Uknown orientation");

    this.crng = crng;
    ornt = orientation;
    // -1 never equals a real drawing size, so the first paint always builds the image.
    g_sz = -1;
    pref_grad_sz = DEF_GRAD_SIZE;
    pref_band_sz = DEF_BAND_SIZE;

    setOpaque(true);
    // One UI instance is shared by all legends. Its methods are synchronized because they reuse a
    // single Insets object.
    setUI(DEF_UI);
  }

  /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
   * A C C E S S O R   F U N C T I O N S
   * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

  /**
   * Get the current band size.
   * @return the current band size.
   */
  public final int getBandSize()
  {
    return (pref_band_sz);
  }

  /**
   * Get the current gradient source.
   * @return the current gradient source.
   */
  public final ColorRange getColorRange()
  {
    return (crng);
  }

  /**
   * Get the image associated with the current <code>ColorRange</code>.
   * @param g_sz the size of the gradient.
   */
  private final Image getGradientImage(int g_sz)
  {

    // The image is rebuilt only when the drawn length changes, or after setColorRange or
    // setOrientation resets g_sz to -1.
    if (this.g_sz != g_sz)
    {
      int[] marr;
      int sz;

      // With no range or no room to draw, null is returned and the size is not recorded, so paint
      // draws nothing and tries again next time.
      if (crng == null || g_sz < 1)
        return(null);
        
      sz = g_sz;
      marr = new int[sz];
      sz = marr.length;

      // This step makes the end pixels sample exactly 0.0 and 1.0. Example: sz 5 gives dt 0.25 and
      // samples 0, 0.25, 0.5, 0.75, 1. A single pixel samples 0.
      double dt = sz > 1 ? 1.0 / (sz - 1.0) : 0.0;
      // fill the gradient in reverse for horizontal-reversed and vertical-not-reversed layouts
      int sel = ( (ornt & REVERSED) ^ ( (ornt & VERTICAL) << 1));
      // Index 0 is the left or top pixel. Low values therefore start at the left for LEFT_RIGHT
      // and at the bottom for BOTTOM_UP.
      if (sel != 0)
        while (sz-- > 0)
          marr[marr.length - 1 - sz] = crng.getRGB( ( ( (double) sz) * dt));
      else
        while (sz-- > 0)
          marr[sz] = crng.getRGB( ( ( (double) sz) * dt));

      // The image is one pixel thick; drawImage stretches it across the whole band.
      if ( (ornt & VERTICAL) != 0)
        gimg = createImage(new MemoryImageSource(1, marr.length, marr, 0, 1));
      else
        gimg = createImage(new MemoryImageSource(marr.length, 1, marr, 0,
                                                 marr.length));
      this.g_sz = g_sz;
    }

    return (gimg);
  }

  /**
   * Get the maximum size of the gradient bar.
   * @return the maximum size of the gradient bar.
   */
  public final int getGradientSize()
  {
    return (pref_grad_sz);
  }

  /**
   * Get the orientation for this color legend.
   * @return the orientation for this color legend.
   */
  public final int getOrientation()
  {
    return (ornt);
  }

  /**
   * Get the UI associated with this object.
   * @return the UI associated with this object.
   */
  public ColorLegendUI getUI()
  {
    return (ColorLegendUI) ui;
  }

  /**
   * Set the band size.  If the size is not positive, the default size shall be used.
   */
  public final void setBandSize(int nsz)
  {
    pref_band_sz = nsz <= 0 ? DEF_BAND_SIZE: nsz;
  }

  /**
   * Set the gradient source for the color legend.
   * @param colr the new gradient source for the color legend.
   */
  public final void setColorRange(ColorRange colr)
  {
    crng = colr;
    g_sz = -1;
    // Only a repaint is needed, since the preferred size does not depend on the range.
    repaint();
  }

  /**
   * Set the gradient maximum size.  If the size is not positive, the default shall be
   *   used.
   */
  public final void setGradientSize(int nsz)
  {
    pref_grad_sz = nsz <= 0 ? DEF_GRAD_SIZE: nsz;
  }

  /**
   * Set the orientation for this color legend.
   * @param norient the new orientation for this color legend.
   */
  public final void setOrientation(int norient)
  {
    if ( ( (norient < 0) || norient > (VERTICAL | REVERSED)))
      throw new IllegalArgumentException("Uknown orientation");

    ornt = norient;
    g_sz = -1;

    // Revalidate because a change of orientation swaps the preferred width and height.
    revalidate();
    repaint();
  }

  /**
   * UI for ColorRanges
   */
  protected static class ColorLegendUI extends ComponentUI
  {
    /**
     * the variable insets
     */
    private Insets pv_insets;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * C O N S T R U C T O R S
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Create a new <code>ColorLegendUI</code>
     */
    public ColorLegendUI()
    {
      pv_insets = new Insets(0, 0, 0, 0);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * P U B L I C   O V E R R I D E N   F U N C T I O N S
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Get the preferred size of the color legend.
     * @param cmp the component calling this method.
     */
    public synchronized Dimension getPreferredSize(JComponent cmp)
    {
      JColorLegend comp = (JColorLegend) cmp;
      // The preferred size is band by gradient, swapped for horizontal layouts. With the defaults,
      // a vertical legend wants 16 x 64 plus insets.
      int sz = comp.getGradientSize();
      int psz = comp.getBandSize();
      Dimension pref;

      if ( (comp.getOrientation() & VERTICAL) != 0)
        pref = new Dimension(psz, sz);
      else
        pref = new Dimension(sz, psz);

      // Reuses the shared pv_insets object; this is the reason both UI methods are synchronized.
      pv_insets = comp.getInsets(pv_insets);
      pref.width += pv_insets.left + pv_insets.right;
      pref.height += pv_insets.top + pv_insets.bottom;

      return (pref);
    }

    /**
     * Paint the color legend.
     * @param g the graphics to paint into.
     * @param comp the component to paint.
     */
    public synchronized void paint(Graphics g, JComponent comp)
    {
      JColorLegend cmp = (JColorLegend) comp;
      Image gimg;

      pv_insets = cmp.getInsets(pv_insets);
      int w, h;

      // figure out the size of the image that we can draw
      w = cmp.getWidth() - pv_insets.left - pv_insets.right;
      h = cmp.getHeight() - pv_insets.top - pv_insets.bottom;

      // scale and paint the image
      if ( (cmp.getOrientation() & VERTICAL) != 0)
        gimg = cmp.getGradientImage(h);
      else
        gimg = cmp.getGradientImage(w);

      if (gimg != null)
        g.drawImage(gimg, pv_insets.left, pv_insets.top, w, h, cmp);
    }
  }

}

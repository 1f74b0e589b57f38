package JalveVan.awt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

//==============================================================================
/**
 * A component that displays an image in one of several layout styles.
 */

public class JImageView extends JComponent {

	//--------------------------------------------------------------------------
	/**
	 * A JImageView.ImageViewUI object represents the user interface
	 * for {@link JImageView}.
	 */

	protected static class ImageViewUI extends ComponentUI {
		//----------------------------------------------------------------------
		/**
		 * The temporary variable <tt>pv_insets</tt> stores the Insets for the
		 * JComponent that is being viewed.
		 * @see #getLogicalImageBounds(JImageView,Rectangle)
		 */

		private Insets pv_insets = new Insets(0, 0, 0, 0);

		//----------------------------------------------------------------------
		/**
		 * The <tt>pv_rect</tt> variable stores the default image bounds.
		 * @see #getLogicalImageBounds(JImageView,Rectangle)
		 */

		private Rectangle pv_rect = new Rectangle();

		//----------------------------------------------------------------------
		/**
		 * Stores the width and height of the component area inside its insets.
		 */

		private int w, h;

		//----------------------------------------------------------------------
		/**
		 * Maps the specified point on the image to a point on this
		 * <tt>JImageView</tt> component.
		 */

		public synchronized void convertPointFromImage(JImageView m, Point p) {

			// Obtain logical image bounds on the image view
			getLogicalImageBounds(m, pv_rect);

			// Scale the image point
			if (m.isReady()) {
				// Scaling needs the image size, which is unknown until the view is ready. Until
				// then only the inset translation applies.
				int x_image = m.getImageWidth();
				int y_image = m.getImageHeight();
				// Integer scaling in half-units: doubling, dividing and halving. Example: p.x = 1,
				// rect width 5, image width 3 gives (10 + 1) / 3 = 3, then 3 >> 1 = 1 (exact value
				// 1.67). p.x * width * 2 must stay within int range.
				p.x = ((((p.x * pv_rect.width) << 1) + 1) / x_image) >> 1;
				p.y = ((((p.y * pv_rect.height) << 1) + 1) / y_image) >> 1;
			}

			// Translate the image point
			p.x += pv_rect.x;
			p.y += pv_rect.y;
		}

		//----------------------------------------------------------------------
		/**
		 * Maps the specified point on this <tt>JImageView</tt> component to a
		 * point on the image.
		 * @return {@code true} if and only if the specified point is within
		 * the document image.
		 */

		public synchronized boolean convertPointToImage(JImageView m, Point p) {

			// Obtain logical image bounds on the image view
			getLogicalImageBounds(m, pv_rect);

			// Translate the image view point
			p.x -= pv_rect.x;
			// Translation comes before scaling because scaling works relative to the image's
			// logical origin, not the component's.
			p.y -= pv_rect.y;

			// Scale the image view point
			if (m.isReady()) {
				int x_image = m.getImageWidth();
				int y_image = m.getImageHeight();
				// Example: p.x = 100, image width 400, rect width 200 gives (80000 + 1) / 200 =
				// 400, then 400 >> 1 = 200.
				p.x = ((((p.x * x_image) << 1) + 1) / pv_rect.width) >> 1;
				p.y = ((((p.y * y_image) << 1) + 1) / pv_rect.height) >> 1;
				// (p.x | p.y) is negative if either value has its sign bit set, so one test checks
				// both for >= 0.
				return (p.x | p.y) >= 0 && p.x < x_image && p.y < y_image;
			}
			else
				return false;
		}

		//----------------------------------------------------------------------
		/**
		 * Gets the image bounds relative to this <tt>JImageView</tt>
		 * component.
		 */

		public synchronized void getImageBounds(JImageView m, Rectangle bnds) {
			// The w and h fields read below are set by this call. The enclosing lock keeps another
			// view from overwriting them in between.
			getLogicalImageBounds(m, bnds);
			if (m.isReady()) {
				// Only FIXED can be larger than the component, so only FIXED bounds are clipped to
				// the inner area. The other styles already fit.
				switch (m.getImageStyle()) {
				case JImageView.FIXED:
					if (bnds.width > w) bnds.width = w;
					if (bnds.height > h) bnds.height = h;
					break;
				}
			}
		}

		//----------------------------------------------------------------------
		/**
		 * Gets the logical image bounds relative to this
		 * <tt>JImageView</tt> component. In case of
		 * {@code JImageView.FIXED} style, the calculated image bounds are
		 * not restricted to the hight or width of the component.
		 * @see #getImageBounds(JImageView,Rectangle)
		 */

		public void getLogicalImageBounds(JImageView m, Rectangle rect) {
			// A single static UI instance serves every JImageView, so pv_insets, w and h are
			// shared scratch fields. Only their update is locked; the caller's rect is filled
			// outside the lock.
			synchronized (this) {
				// The returned Insets is kept because it may be a different object from the one
				// passed in.
				pv_insets = m.getInsets(pv_insets);
				rect.x = pv_insets.left;
				rect.y = pv_insets.top;
				// The inner size is cached in w and h for getImageBounds and for the clip in
				// paint. It is negative when the insets exceed the component size.
				rect.width = (w = m.getWidth() - pv_insets.left - pv_insets.right);
				rect.height = (h = m.getHeight() - pv_insets.top - pv_insets.bottom);
			}
			if (m.isReady()) {

				int x_image = m.getImageWidth();
				int y_image = m.getImageHeight();

				// Test style type
				switch (m.getImageStyle()) {
				// FIXED keeps the top-left inset origin and the image's own size, so it may extend
				// past the component.
				case JImageView.FIXED:
					rect.width = x_image;
					rect.height = y_image;
					break;
				// SCALED has no case and keeps the full inner area, which stretches the image. For
				// MAXPECT, zy is the horizontal and zx the vertical factor. The smaller factor
				// wins and the other axis is centered. Example: inner 400x300 and image 200x200
				// give zy 2.0 and zx 1.5, so width = 300 and x moves by (400 - 300) >> 1 = 50.
				case JImageView.MAXPECT:
					double zy = (double)rect.width / x_image;
					double zx = (double)rect.height / y_image;
					if (zy < zx) {
						// These locals shadow the fields w and h, so the cached inner size stays
						// untouched.
						int h = (int)(y_image * zy);
						rect.y += ((rect.height - h) >> 1);
						rect.height = h;
					}
					else if (zx < zy) {
						int w = (int)(x_image * zx);
						rect.x += ((rect.width - w) >> 1);
						rect.width = w;
					}
					break;
				}
			}
		}

		//----------------------------------------------------------------------
		/**
		 * Overrides inherited method. Returns the value of
		 * {@link JImageView#getPreferredImageSize()} if set, otherwise the
		 * size of the image, in both cases enlarged by the insets.
		 */

		public Dimension getPreferredSize(JComponent c) {

			// Obtain the preferred size
			Dimension dim, preferred = ((JImageView)c).getPreferredImageSize();
			// The stored preferred size is copied so that adding the insets below does not change
			// it. Without a preferred size and without a ready image, only the insets remain.
			if (preferred != null)
				dim = new Dimension(preferred.width, preferred.height);
			else if (!((JImageView)c).isReady())
				dim = new Dimension(0, 0);
			else
				// Get the image size from bounds
				dim = new Dimension(((JImageView)c).getImageWidth(),
						((JImageView)c).getImageHeight());

			// Add the insets for the preferred size
			synchronized (this) {
				pv_insets = ((JImageView)c).getInsets(pv_insets);
				dim.width += pv_insets.left + pv_insets.right;
				dim.height += pv_insets.top + pv_insets.bottom;
			}
			return dim;
		}

		//----------------------------------------------------------------------
		/**
		 * Paints the contained image using the specified <tt>Graphics</tt>
		 * context.
		 */

		public void paint(Graphics g, JComponent c) {
			// Obtain the image object
			JImageView view = (JImageView)c;
			// With no image nothing is painted at all, not even the loading text.
			if (view.getImage() != null) {
				// The lock spans the bounds calculation and the drawing, because the clip reads
				// the shared pv_insets, w and h filled by getLogicalImageBounds.
				synchronized (this) {

					// Obtain logical image bounds on the image view
					getLogicalImageBounds(view, pv_rect);

					// Clip the component graphice context
					g.setClip(pv_insets.left, pv_insets.top, w, h);

					// Draw loading... text if the image is not ready yet
					if (!view.isReady()) {
						g.setFont(view.getFont());
						g.setColor(view.getForeground());
						FontMetrics fontmet = g.getFontMetrics();
						// The baseline sits 5 pixels above the inner bottom and is raised by the
						// font descent, so descenders stay inside the clip.
						g.drawString("Loading...", pv_insets.left + 5,
								pv_insets.top + h - 5 - fontmet.getDescent());
					}
					else
						g.drawImage(view.getImage(),
								pv_rect.x, pv_rect.y, pv_rect.width, pv_rect.height,
								view.getBackground(), view);
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Style for a fixed, original size image.
	 */

	public final static int FIXED = 0;

	//--------------------------------------------------------------------------
	/**
	 * Style for a scaled image that changes size relative to the bounds
	 * of this JImageView component.
	 */

	public final static int SCALED = 1;

	//--------------------------------------------------------------------------
	/**
	 * Style for a scaled image that fills the available area, but keeps
	 * the aspect ratio.
	 */

	public final static int MAXPECT = 2;

	//--------------------------------------------------------------------------
	/**
	 * Store the default UI.
	 */

	private final static ImageViewUI DEF_UI = new ImageViewUI();

	//--------------------------------------------------------------------------
	/**
	 * Image object.
	 */

	private Image image;

	//--------------------------------------------------------------------------
	/**
	 * Stores the width of the image.
	 */

	private int width;

	//--------------------------------------------------------------------------
	/**
	 * Stores the height of the image.
	 */

	private int height;

	//--------------------------------------------------------------------------
	/**
	 * Stores the layout style of the image, as specified by
	 * the {@link #setImageStyle(int)} method.
	 */

	private int style;

	//--------------------------------------------------------------------------
	/**
	 * Stores the preferred size of the image view.
	 * @see #getPreferredImageSize()
	 */

	private Dimension pref_sz;

	//--------------------------------------------------------------------------
	/**
	 * Constructs a JImageView with no image.
	 */

	public JImageView() {
		// The default style is MAXPECT.
		this(null, MAXPECT);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a JImageView with a certain image.
	 */

	public JImageView(Image image) {
		this(image, MAXPECT);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a JImageView with a certain image and display style.
	 * @param img the image to be displayed
	 * @param mode the desired style of image
	 */

	public JImageView(Image img, int mode) {
		// Set image style
		setImageStyle(mode);
		// Set image object
		setImage(img);
		// Set transparency to false
		setOpaque(true);
		// Set UI implementation
		setUI(DEF_UI);
	}

	//--------------------------------------------------------------------------
	/**
	 * Maps the specified point on the image to a point on this
	 * {@code JImageView} component.
	 */

	public Point convertPointFromImage(int x, int y) {
		Point p = new Point(x, y);
		convertPointFromImage(p);
		return p;
	}

	//--------------------------------------------------------------------------
	/**
	 * Maps the specified point on the image to a point on this
	 * {@code JImageView} component.
	 */

	public void convertPointFromImage(Point p) {
		getUI().convertPointFromImage(this, p);
	}

	//--------------------------------------------------------------------------
	/**
	 * Maps the specified point on this {@code JImageView} component
	 * to a point on the image.
	 */

	public Point convertPointToImage(int x, int y) {
		Point p = new Point(x, y);
		if (convertPointToImage(p))
			return p;
		// Null means the point lies outside the image or the image is not ready yet.
		return null;
	}

	//--------------------------------------------------------------------------
	/**
	 * Maps the specified point on this {@code JImageView} component
	 * to a point on the image.
	 * @return {@code true} if and only if the specified point is within
	 * the document image.
	 */

	public boolean convertPointToImage(Point p) {
		return getUI().convertPointToImage(this, p);
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the image displayed in this {@code JImageView} object.
	 */

	public final Image getImage() {
		return image;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the image bounds relative to this {@code JImageView}
	 * component.
	 * @return the bound object
	 */

	public Rectangle getImageBounds() {
		return getImageBounds(null);
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the image bounds relative to this {@code JImageView}
	 * component.
	 * @param rect a Rectangle object
	 * @return the specified bounds instance
	 */

	public Rectangle getImageBounds(Rectangle rect) {
		// A given rectangle is filled and returned, so callers can reuse one instance. Null
		// allocates a new one.
		if (rect == null)
			rect = new Rectangle();
		getUI().getImageBounds(this, rect);
		return rect;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the height of the image.
	 */

	public final int getImageHeight() {
		return height;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the style of the image.
	 * @return the mode of the image.
	 */

	public int getImageStyle() {
		return style;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the width of the image.
	 */

	public final int getImageWidth() {
		return width;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the prefered size of this {@code JImageView} .
	 * @see #setPreferredImageSize(Dimension)
	 */

	public final Dimension getPreferredImageSize() {
		return pref_sz;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the UI delegate for this {@code JImageView} component.
	 */

	public ImageViewUI getUI() {
		// The constructor installs an ImageViewUI. A UI of any other type would fail this cast.
		return (ImageViewUI)ui;
	}

	//--------------------------------------------------------------------------
	/**
	 * Updates the stored image size as information about the image becomes
	 * available, dropping the image on an error, and revalidates this
	 * {@code JImageView} once the size is known.
	 * <p>Overrides {@link JComponent#imageUpdate(Image, int, int, int, int, int)}</p>
	 */

	public final synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {

		// The superclass result decides whether further updates are wanted. It is false once
		// ALLBITS or ABORT is set.
		boolean retval = super.imageUpdate(img, infoflags, x, y, w, h);

		// Notifications for an image that has since been replaced change nothing here.
		if (img == image) {
			// On ERROR the image is dropped. setImage(null) then revalidates and repaints.
			if ((infoflags & ImageObserver.ERROR) != 0)
				setImage(null);
			else {
				if ((infoflags & ImageObserver.ABORT) != 0) {
					// After ABORT the size is queried directly. It reads -1 while still unknown.
					width = img.getWidth(this);
					height = img.getHeight(this);
				}
				else {
					if ((infoflags & ImageObserver.WIDTH) != 0)
						width = w;
					if ((infoflags & ImageObserver.HEIGHT) != 0)
						height = h;
				}
				// Either dimension is still unknown (negative). Returning true keeps notifications
				// coming and skips layout until the size is known.
				if ((width | height) < 0)
					return true;
				// Revalidation is needed because the preferred size depends on the image size.
				revalidate();
				repaint();
			}
		}
		return retval;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns {@code true} if and only if the width or height of the
	 * image is initialized, otherwise {@code false}.
	 */

	public final synchronized boolean isReady() {
		// (width | height) > 0 holds when neither value is negative and at least one is nonzero.
		// Example: width 0 and height 5 count as ready, width -1 never does.
		return image != null && (width | height) > 0;
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets the image displayed by this {@code JImageView} component.
	 * The method {@link #imageUpdate} eventually revalidate this
	 * {@code JImageView} after the image data becomes available
	 * asynchronosly.
	 * @param img a Image object
	 */

	public final synchronized void setImage(Image img) {
		// Setting the same image again only repaints. Synchronized because imageUpdate, which also
		// locks this view, calls it with ERROR.
		if (image != img) {
			if ((image = img) != null) {
				// The old size is kept to decide whether a new layout is needed.
				int w = width, h = height;
				// Loading starts with this view as observer, so imageUpdate reports the size and
				// pixels as they arrive.
				prepareImage(img, this);
				width = img.getWidth(this);
				height = img.getHeight(this);
				// With the size still unknown, this returns without a repaint. imageUpdate
				// revalidates and repaints once the size arrives.
				if ((width | height) < 0)
					return;
				if (width != w || height != h)
					revalidate();
			}
			else
				revalidate();
		}
		// Schedule a repaint
		repaint();
	}

	//--------------------------------------------------------------------------
	/**
	 * Specifies the style of the image.
	 * By default, the display style for the image is set to MAXPECT.
	 */

	public void setImageStyle(int mode) {
		if (mode < FIXED && mode > MAXPECT)
			throw new IllegalArgumentException("Uknown image style: "+style);
		style = mode;
		// A repaint is enough because getPreferredSize does not depend on the style.
		repaint();
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets the preferred image size. Preferred size must be greater or equal
	 * to the image size.
	 * @see #getPreferredImageSize()
	 */

	public final void setPreferredImageSize(Dimension pref_sz) {
		// The Dimension is kept as given, so later changes to it affect the preferred size.
		// getPreferredSize copies it before adding the insets.
		this.pref_sz = pref_sz;
	}
}

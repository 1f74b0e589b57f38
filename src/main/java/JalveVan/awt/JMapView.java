package JalveVan.awt;

import JalveVan.JalveVanUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

//==============================================================================
/**
 * A root pane showing a map image with a movable color legend on top.
 */

public class JMapView extends JRootPane implements SwingConstants {

	//--------------------------------------------------------------------------
	/**
	 * Legend offset to the image.
	 */

	private final static int LEGEND_OFFSET = 3;

	//--------------------------------------------------------------------------
	/**
	 * ComponentListener and MouseListener implementation for legend relocation
	 * and replacement on the layered plane.
	 */

	protected static class LegendListener extends ComponentAdapter
	implements MouseListener, MouseMotionListener {

		//----------------------------------------------------------------------
		/**
		 * <tt>JMapView</tt> object.
		 */

		private final JMapView mapView;

		//----------------------------------------------------------------------
		/**
		 * Stores the last pressed mouse position.
		 */

		int lastx, lasty;

		//----------------------------------------------------------------------
		/**
		 * Constructs a LegendListener for the specified JMapView.
		 */

		protected LegendListener(JMapView map) {
			mapView = map;
			// -1 means no button is held. mouseEntered and mouseExited change the cursor only in
			// that state.
			lastx = lasty = -1;
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the component's position changes. Validates the legend's
		 * location.
		 */

		public void componentMoved(ComponentEvent e) {
			mapView.validateLegendBounds();
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the component's size changes. Validates its new bounds.
		 */

		public void componentResized(ComponentEvent e) {
			mapView.validateLegendBounds();
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the mouse has been clicked on the component.
		 * A double click toggles the legend orientation. A right click on a
		 * legend that was moved away from its fixed position restores that
		 * position.
		 */

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && mapView.lgnd != null) {
				// Swap color orientation
				mapView.lgnd.setOrientation(mapView.lgnd.getOrientation()
					^ JColorLegend.VERTICAL);
				// lpos > 0 means the legend is anchored to a compass position. Otherwise it was
				// dragged and its new size is centred on its old bounds.
				if (mapView.lpos > 0)
					mapView.setLegendPosition(mapView.lpos);
				else
				{
					// Layout the legend
					Rectangle r = mapView.lgnd.getBounds();
					mapView.lgnd.setSize(mapView.lgnd.getPreferredSize());
					// Center the legend on its previous bounds
					JalveVanUtils.centerComponent(mapView.lgnd, r);
				}
			} else if (SwingUtilities.isRightMouseButton(e)
			&& mapView.lpos < 0)
				// Restore legend position
				mapView.setLegendPosition(-mapView.lpos);
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when a mouse button is pressed on the component and then
		 * dragged.
		 */

		public void mouseDragged(MouseEvent e) {
			// Neutralize fixed component position
			if (mapView.lpos > 0)
				mapView.lpos = -mapView.lpos;
			// Move the legend
			if (mapView.lgnd != null)
				mapView.setLegendLocation(mapView.lgnd.getX() +
					e.getX()-lastx, mapView.lgnd.getY() +
					e.getY()-lasty);
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the mouse enters the component.
		 */

		public void mouseEntered(MouseEvent e) {
			// While a button is held the cursor is left alone, so the move cursor stays during a
			// drag.
			if (mapView.lgnd != null && lastx < 0 && lasty < 0)
				mapView.lgnd.setCursor(Cursor.getPredefinedCursor(
					Cursor.MOVE_CURSOR));
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the mouse exits the component.
		 */

		public void mouseExited(MouseEvent e) {
			if (mapView.lgnd != null && lastx < 0 && lasty < 0)
				mapView.lgnd.setCursor(Cursor.getDefaultCursor());
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when the mouse has been moved on the component but no
		 * buttons have been pushed.
		 */

		public void mouseMoved(MouseEvent e) {
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when a mouse button has been pressed on the component.
		 */

		public void mousePressed(MouseEvent e) {
			if (mapView.lgnd != null) {
				// The press point is in legend coordinates. It stays fixed during a drag because
				// the legend moves along with the pointer.
				lastx = e.getX();
				lasty = e.getY();
			}
		}

		//----------------------------------------------------------------------
		/**
		 * Invoked when a mouse button has been released on the component.
		 * The method calls <tt>mouseExited()</tt> if the cursor is no longer
		 * placed on the component body.
		 */

		public void mouseReleased(MouseEvent e) {
			// The event coordinates are relative to the legend, so the legend's own size is the
			// hit area.
			int x = e.getX(), y = e.getY();
			// The drag state must be cleared before mouseExited, which otherwise leaves the move
			// cursor in place.
			lastx = lasty = -1;
			// Test for mouse exited
			if (mapView.lgnd == null || x < 0 || x >= mapView.lgnd.getWidth()
			 || y < 0 || y >= mapView.lgnd.getHeight()) {
				mouseExited(e);
			}
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * On component background image view.
	 */

	protected JImageView map;

	//--------------------------------------------------------------------------
	/**
	 * Legend component.
	 */

	protected JColorLegend lgnd;

	//--------------------------------------------------------------------------
	/**
	 * Stores the JMapView listener.
	 */

	protected transient LegendListener llst;

	//----------------------------------------------------------------------
	/**
	 * The variable <tt>lpos</tt> stores the position of the legend in the
	 * {@code JMapView} plane. If the value is negative, this not fixed
	 * position and allows relocation on the component plane.
	 */

	protected int lpos;

	//----------------------------------------------------------------------
	/**
	 * Temporary bounds cache.
	 */

	protected Rectangle bnds1, bnds2;

	//--------------------------------------------------------------------------
	/**
	 * Constructs an empty map view without legend.
	 */

	public JMapView() {

		// Create bounds cache
		bnds1 = new Rectangle();
		// These bounds caches are reused by the synchronized legend methods to avoid allocating a
		// rectangle on every move.
		bnds2 = new Rectangle();

		// Initilaize image component
		map = new JImageView();

		// Set content pane
		setContentPane(createMapComponent());

		// Place the legend in the bottom right corner
		setLegendPosition(SOUTH_EAST);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a JMapView with a legend for a certain color range.
	 * @param lgn an input legend
	 */

	public JMapView(ColorRange lgn) {
		// this() already sets SOUTH_EAST, so a legend given here is placed in that corner.
		this();
		if (lgn != null)
			setJColorLegend(lgn);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a JMapView with a certain JColorLegend.
	 * @param lgn an input legend component
	 */

	public JMapView(JColorLegend lgn) {
		this();
		if (lgn != null)
			setJColorLegend(lgn);
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the component used to render the map.
	 */

	protected Container createMapComponent() {
		// Called from the constructor after map is created. An override therefore runs before the
		// subclass's own fields are initialized.
		return map;
	}

	//--------------------------------------------------------------------------
	/**
	 * Lays out the map and places the color legend.
	 */

	public void doLayout() {
		// The content pane is laid out first, so the image bounds are current before the legend is
		// clamped to them.
		super.doLayout();
		// Layout color legend
		if (lgnd != null) {
			// The legend is reset to its preferred size on every layout, then anchored if fixed or
			// only clamped if dragged.
			lgnd.setSize(lgnd.getPreferredSize());
			if (lpos > 0)
				setLegendPosition(lpos);
			else
				validateLegendBounds();
			// Test is image is ready
			lgnd.setVisible(map.getImage() != null);
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the color legend of this {@code JMapView} if any.
	 */

	public final JColorLegend getJColorLegend() {
		return lgnd;
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the JImageView of this {@code JMapView}.
	 */

	public final JImageView getJImageView() {
		return map;
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets a JColorLegend instance to the {@code JMapView} object.
	 * Constructs a new legend for the given color range.
	 * @param lgn an input legend
	 */

	public final void setJColorLegend(ColorRange lgn) {
		setJColorLegend(new JColorLegend(lgn));
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets a JColorLegend instance to the {@code JMapView} object.
	 * The old color legend, if any, is removed from the layered plane first.
	 * @param lgn an input legend component
	 */

	public final void setJColorLegend(JColorLegend lgn) {

		// Obtain the layered plane
		JLayeredPane plane = getLayeredPane();

		// Detach the current legend
		if (this.lgnd != null) {
			// Removing the listeners keeps the old legend from moving or resizing within this view
			// after it is replaced.
			this.lgnd.removeComponentListener(llst);
			this.lgnd.removeMouseListener(llst);
			this.lgnd.removeMouseMotionListener(llst);
			plane.remove(this.lgnd);
			// Visibility may have been turned off while there was no image. It is restored before
			// the legend is handed back.
			this.lgnd.setVisible(true);
		}

		// Add the legend if any
		if ((this.lgnd = lgn) != null) {

			// Set default border if no specified
			if (lgn.getBorder() == null)
				lgn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

			// Layout the legend
			lgn.setSize(lgn.getPreferredSize());

			// Create the listener
			if (llst == null)
				llst = new LegendListener(this);

			// Add listener
			lgn.addComponentListener(llst);
			lgn.addMouseListener(llst);
			lgn.addMouseMotionListener(llst);

			// Test is image is ready
			lgn.setVisible(map.getImage() != null);

			// Add legend to bounds plane
			plane.setLayer(lgn, JLayeredPane.PALETTE_LAYER.intValue());
			// PALETTE_LAYER lies above the default layer that holds the content pane, so the
			// legend stays over the map.
			plane.add(lgn);

			// Test for fixed bounds
			if (lpos > 0)
				setLegendPosition(lpos);
			else
				validateLegendBounds();
		}
		else if (lpos < 0)
			lpos = -lpos;
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets a JColorLegend instance to the {@code JMapView} object.
	 * @param lgn an input legend component
	 * @param pos intended position of legend
	 */

	public final void setJColorLegend(JColorLegend lgn, int pos) {
		// The position is stored first, because setJColorLegend reads lpos to place the new
		// legend.
		setLegendPosition(pos);
		setJColorLegend(lgn);
	}

	//--------------------------------------------------------------------------
	/**
	 * Moves the legend coordinates relative to the legend plane.
	 * The new bounds are validated against the image bounds.
	 */

	private synchronized void setLegendLocation(int x, int y) {
		if (lgnd != null) {
			// Rebuild the legend's bounds
			bnds1.x = x; bnds1.y = y;
			// The current size is kept. Clamping may still shrink it to fit the image.
			bnds1.width = lgnd.getWidth();
			bnds1.height = lgnd.getHeight();
			lgnd.setBounds(validateLegendBounds(bnds1));
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Moves the {@code JColorLegend} to a fixed position relative
	 * to the legend plane.
	 * The valid values are one of the following constants defined in the
	 * {@code SwingConstants} interface:
	 * <code>NORTH</code>,
	 * <code>NORTH_EAST</code>,
	 * <code>EAST</code>,
	 * <code>SOUTH_EAST</code>,
	 * <code>SOUTH</code>,
	 * <code>SOUTH_WEST</code>,
	 * <code>WEST</code>,
	 * or
	 * <code>NORTH_WEST</code>.
	 */

	public final void setLegendPosition(int pos) {
		// SwingConstants numbers NORTH to NORTH_WEST as 1 to 8, so this single range test rejects
		// CENTER and any other value. A stored position is therefore always positive.
		if (pos < NORTH || pos > NORTH_WEST)
			throw new IllegalArgumentException(
				"Unknown legend position: "+pos);
		// Storing the positive value also clears a dragged (negated) state.
		lpos = pos;
		// If the legend exists reposition it
		if (lgnd != null) {

			// Layered pane
			JComponent plane = getLayeredPane();
			int pw = plane.getWidth();
			int ph = plane.getHeight();
			int lw = lgnd.getWidth();
			int lh = lgnd.getHeight();

			// Compute bounds
			int lx, ly;
			switch (pos) {
			case NORTH_WEST:
				lx = LEGEND_OFFSET; ly = LEGEND_OFFSET;
				break;
			case NORTH:
				lx = (pw - lw) >> 1; ly = LEGEND_OFFSET;
				break;
			case NORTH_EAST:
				lx = pw - lw - LEGEND_OFFSET; ly = LEGEND_OFFSET;
				break;
			case EAST:
				lx = pw - lw - LEGEND_OFFSET; ly = (ph - lh) >> 1;
				break;
			case SOUTH_WEST:
				lx = LEGEND_OFFSET; ly = ph - lh - LEGEND_OFFSET;
				break;
			case SOUTH:
				lx = (pw - lw) >> 1; ly = ph - lh - LEGEND_OFFSET;
				break;
			case SOUTH_EAST:
				// Example: a 500x400 pane and a 100x50 legend give lx = 397 and ly = 347, which
				// are then clamped to the image.
				lx = pw - lw - LEGEND_OFFSET; ly = ph - lh - LEGEND_OFFSET;
				break;
			// Only WEST reaches this branch.
			default:
				lx = LEGEND_OFFSET; ly = (ph - lh) >> 1;
			}

			// Validate left, top margins
			if (lx < 0) lx = 0;
			// A legend larger than the pane is pinned to the top-left corner, not pushed off it.
			if (ly < 0) ly = 0;

			// Set new legend location
			setLegendLocation(lx, ly);
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Keeps the current legend bounds within the image bounds.
	 */

	private synchronized void validateLegendBounds() {
		if (lgnd != null) {
			// The current bounds are read into bnds1, clamped and written back.
			lgnd.setBounds(validateLegendBounds(lgnd.getBounds(bnds1)));
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Restricts the specified legend bounds to the image bounds, shrunk by
	 * the legend offset, while the component is showing.
	 * @return the specified bounds instance
	 */

	private synchronized Rectangle validateLegendBounds(Rectangle rect) {
		// While the view is not showing, the bounds are returned unchanged.
		if (isShowing()) {
			JLayeredPane plane = getLayeredPane();
			JImageView map = getJImageView();
			// Get image bounds
			Rectangle ibnds = map.getImageBounds(bnds2);
			// Map coordinates to layered pane
			ibnds = SwingUtilities.convertRectangle(map, ibnds, plane);
			// Add offsets
			ibnds.x += LEGEND_OFFSET;
			ibnds.y += LEGEND_OFFSET;
			// The image area is shrunk by the offset on both sides and never goes below zero.
			// Example: 200x100 becomes 194x94, starting 3 pixels in.
			ibnds.width = Math.max(ibnds.width - (LEGEND_OFFSET << 1), 0);
			ibnds.height = Math.max(ibnds.height - (LEGEND_OFFSET << 1), 0);

			// Test for height and width
			if (rect.width > ibnds.width)
				rect.width = ibnds.width;
			if (rect.height > ibnds.height)
				rect.height = ibnds.height;

			// Test for top/left position
			if (rect.x < ibnds.x)
				rect.x = ibnds.x;
			else {
				// The right edge of the legend may not pass the right edge of the shrunk image
				// area.
				int lx = ibnds.x + ibnds.width - rect.width;
				if (rect.x > lx)
					rect.x = lx;
			}
			if (rect.y < ibnds.y)
				rect.y = ibnds.y;
			else {
				int ly = ibnds.y + ibnds.height - rect.height;
				if (rect.y > ly)
					rect.y = ly;
			}
		}
		return rect;
	}
}

package JalveVan;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *	Various compatibility utilities needed to make AWT code run properly in
 *	multiple windowing environments.
 */
public final class JalveVanUtils {

	/**
	 *	Division factor to divide natural logarithms by to yield common
	 *	(base 10) logarithms.
	 */
	public static final double LOG_10 = 1 / Math.log(10.0);

	/**
	 *	No constructor.
	 */
	private JalveVanUtils() {}

	/**
	 *	Centers a component in its surrounding container by adjusting its
	 *	location.
	 *
	 *	@param	comp	Component to be centered.
	 *	@param	rect	Rectangular area over which to center the component.
	 */
	public static void centerComponent(Component comp, Rectangle rect) {

		Dimension size = comp.getSize();

		// Halves the leftover space. A 600-wide component in an 800-wide rect gives x = rect.x +
		// 100. The result is negative when the component is larger than rect.
		int x = rect.x + ((rect.width - size.width) >> 1),
			y = rect.y + ((rect.height - size.height) >> 1);

		// Make sure it is on-screen
		if (x < 0) x = 0;
		// Only the top and left edges are clamped. The right and bottom edges may still fall
		// off-screen.
		if (y < 0) y = 0;

		comp.setLocation(x, y);

	} // centerComponent()

	/**
	 *	Center a component over its parent's root, or on the screen.
	 */
	public static void centerComponent(Component comp, Object parent) {
		centerComponent(comp, getCenterRectangle(parent));
	} // centerComponent()

	/**
	 *	Gets rectangle to center components about.
	 */
	public static Rectangle getCenterRectangle(Object parent) {

		// A null parent, a parent that is not a Component, or a root that is not showing all fall
		// back to the full screen rectangle at (0, 0).
		if (parent != null && parent instanceof Component) {

			Component root = SwingUtilities.getRoot((Component)parent);
			if (root == null) root = (Component)parent;

			// getLocationOnScreen needs a showing component, which is why this is checked first.
			if (root.isShowing()) {
				return new Rectangle(root.getLocationOnScreen(),
					root.getSize());
			}

		}

		return
			new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

	} // getCenterRectangle()

	/**
	 *	Return short class name of object.
	 */
	public static String getShortClassName(Object obj) {

		// Deal with null object
		if (obj == null) return "";

		String s = obj.getClass().getName();

		int i = s.lastIndexOf('.');
		// A nested class keeps its '$' part, for example "Outer$Inner". A class with no package
		// returns its full name.
		if (i >= 0) return s.substring(i + 1);

		return s;

	} // getShortClassName()

	/**
	 *	Show exception dialog
	 */
	public static void showExceptionDialog(Component parent,
		Throwable exception) {

		// Show simple message
		showExceptionDialog(parent, exception, null);

	} // showExceptionDialog()

	/**
	 *	Show exception dialog
	 */
	public static void showExceptionDialog(Component parent,
		Throwable exception, String title) {

		// Get message buffer
		String msg = exception != null ? exception.getMessage() : null;

		// A title goes on its own line above the message. A null exception gives an empty dialog
		// title.
		if (msg == null) msg = title == null ? "" : title;
		else if (title != null) msg = title + '\n' + msg;


		// Show pane in place of parent
		JOptionPane.showMessageDialog(parent, msg,
			getShortClassName(exception), JOptionPane.ERROR_MESSAGE);

	} // showExceptionDialog()

} // JalveVanUtils

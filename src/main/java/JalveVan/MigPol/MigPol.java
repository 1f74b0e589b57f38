package JalveVan.MigPol;

import JalveVan.AppContext;
import JalveVan.awt.Dispatcher;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *	Main application class
 */
public final class MigPol extends AppContext {

	// Protect instance fields
	private MigPolView	view;

	/**
	 * Read by the constructor. main() clears it before constructing, so the standalone frame is
	 * 450 high instead of 467.
	 */
	private static boolean applt = true;		   // Running as applet?

	/**
	 *	Constants
	 */
	private static final String
		TITLE_BAR = "MigPol: Migration and Political Power",
		QUIT_DIALOG = "Are you sure you wish to quit?";

	/**
	 *	Constructs new main window component
	 */
	public MigPol() {

		super(TITLE_BAR, 600, applt ? 467 : 450);

		// Clear application component
		view = null;

	} // MigPol()

	/**
	 *	Create application component for applet mode.
	 */
	protected Component createAppComponent() {
		// Kept so the quit dialog can be parented to the view.
		return view = new MigPolView(this);
	} // createAppComponent()

	/**
	 *	Gives control to application implementation
	 */
	public static void main(String[] args) {
		applt = false;
		(new MigPol()).mainImpl(args);
	} // main()

	/**
	 *	Quits application, issuing "Are you sure?" request
	 */
	public void quit() {

		JOptionPane opt = new JOptionPane(QUIT_DIALOG,
			JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dlg = opt.createDialog(view, TITLE_BAR);

		dlg.pack();
		// The dialog is modal, so show() blocks until the user answers. After that, getValue()
		// holds the choice.
		dlg.show();
		// Disposed on the event thread, which a caller holding the tree lock must not wait for.
		SwingUtilities.invokeLater(new Dispatcher(dlg, "dispose"));

		// Respond sync. to return value
		Integer val = (Integer)opt.getValue();

		// Null when the dialog is closed without choosing. The application then keeps running.
		if (val != null) {
			if (val.intValue() == JOptionPane.YES_OPTION) super.quit();
		}

	} // quit()

} // MigPol

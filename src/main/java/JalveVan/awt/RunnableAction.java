package JalveVan.awt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//==============================================================================
/**
 * An action that runs a target <tt>Runnable</tt> when performed.
 */

public final class RunnableAction extends AbstractAction {

	//--------------------------------------------------------------------------
	/**
	 * Stores the target <tt>Runnable</tt> object.
	 */

	private Runnable target;

	//--------------------------------------------------------------------------
	/**
	 * Constructs a RunnableAction with a target runnable object.
	 * @param name the name (<tt>Action.NAME</tt>) for the action
	 * @param target a Runnable target object
	 */

	public RunnableAction(String name, Runnable target) {
		super(name);
		this.target = target;
	}

	//--------------------------------------------------------------------------
	/**
	 * Performs the associated target action when the
	 * Action listener is notified of the action.
	 */

	public final void actionPerformed(ActionEvent e) {
		// The event is not passed on. The target must be non-null by the time the action fires,
		// because the constructor stores it as given.
		target.run();
	}
}

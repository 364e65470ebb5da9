package MelvaVo;

import java.util.EventObject;

/**
 * This class represents a change event created when a toggle button state changes.
 * 
 */
public class ToggleEvent extends EventObject {
	private static final boolean ENABLED = true;
	private static final boolean DISABLED = false;
	private final boolean flag;

	/**
	 * Constructor: Takes a viewer widget.
	 * 
	 * @param owner
	 *            the object that changed its state
	 * @param flag
	 *            contains the new state of the toggle button.
	 */
	public ToggleEvent(Viewer owner, boolean flag) {
		// The owner becomes the event source; EventObject rejects a null source with
		// IllegalArgumentException.
		super(owner);
		this.flag = flag;
	}

	/**
	 * Returns true if the state of the toggle button is set, false otherwise.
	 * 
	 * @return the state flag.
	 */
	public boolean getFlag() {
		return flag;
	}

	/**
	 * Returns true if the state of the toggle button is not set, false otherwise.
	 * 
	 * @return the inverted state flag.
	 */
	public boolean getInverseFlag() {
		return !flag;
	}

	/**
	 * Return the object that changed its state.
	 * 
	 * @return the object that changed its state.
	 */
	public Viewer getOwner() {
		// The cast cannot fail, because the only constructor takes a Viewer as the event source.
		return (Viewer) getSource();
	}
}

package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;

/**
 * This implementation of PropertyChangeListener checks if a value represents a toggle button in the TRUE
 * state.
 * 
 *
 */
public class ToggleButtonChangeListener implements PropertyChangeListener {

	private final JCheckBox mCheckBox;

	private final Object mTrueValue;

	/**
	 * Ctor
	 * 
	 * @param checkBox
	 * @param trueValue
	 *            This is the value from the model that represent a TRUE state
	 */
	public ToggleButtonChangeListener(JCheckBox checkBox, Object trueValue) {
		super();
		mCheckBox = checkBox;
		mTrueValue = trueValue;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any value other than the true value, including null, unchecks the box; a null true value
		// throws here.
		mCheckBox.setSelected(mTrueValue.equals(evt.getNewValue()));
	}

}

/*
 * Sets one DataModel property to one of two values depending on whether the toggle button that
 * fired the action is now selected, and uses the property's description as the action's name.
 */
package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JToggleButton;

public class TogglePropertySetterAction extends AbstractAction {

	private final DataModel mDataModel;

	private final ModelProperty mProperty;

	private final Object mTrueValue;

	private final Object mFalseValue;

	public TogglePropertySetterAction(DataModel model, ModelProperty property, Object trueValue,
			Object falseValue) {
		super(property.getDescription());
		mDataModel = model;
		mProperty = property;
		mTrueValue = trueValue;
		mFalseValue = falseValue;
	}

	public void actionPerformed(ActionEvent ev) {
		// The source must be a JToggleButton; by the time the action fires, isSelected already
		// shows the new state, so selected maps to the true value.
		JToggleButton button = (JToggleButton) ev.getSource();
		if (button.isSelected()) {
			mDataModel.setProperty(mProperty, mTrueValue);
		} else {
			mDataModel.setProperty(mProperty, mFalseValue);
		}
	}
}

package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PropertySetterAction extends AbstractAction {

	private final DataModel mDataModel;

	private final ModelProperty mProperty;

	private final Object mValue;

	/**
	 * @param model
	 * @param property
	 *            Identifies the generic type of the Object we are setting
	 * @param value
	 *            The value to set the model to when triggered
	 */
	public PropertySetterAction(DataModel model, ModelProperty property, Object value) {
		// The label comes from value.toString(), so a null value throws here, before any field is
		// set.
		super(value.toString());
		mDataModel = model;
		mProperty = property;
		mValue = value;
	}

	public void actionPerformed(ActionEvent e) {
		// Always writes the same fixed value captured at construction; the event itself is
		// ignored.
		mDataModel.setProperty(mProperty, mValue);
	}

	public Object getValue() {
		return mValue;
	}

}

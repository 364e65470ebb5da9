package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This implementation of ItemListener is used to set the value of an item in a DataModel. It should be used
 * for combo boxes.
 * 
 *
 */
public class PropertySetterItemListener implements ItemListener {

	private final DataModel mDataModel;

	private final ModelProperty mProperty;

	public PropertySetterItemListener(DataModel model, ModelProperty property) {
		mDataModel = model;
		mProperty = property;
	}

	/**
	 * Stores the newly selected item of a combo box in the model property.
	 */
	public void itemStateChanged(ItemEvent e) {
		// Ignore item unselected events from combo boxes
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		Object value = e.getItem();
		mDataModel.setProperty(mProperty, value);
	}
}

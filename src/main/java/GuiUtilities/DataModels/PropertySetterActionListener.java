package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This implementation of ActionListener is used to set the value of an item in a DataModel. It can be used
 * for simple components like JRadioButton and JButton.
 * 
 *
 */
public class PropertySetterActionListener implements ActionListener {

	private final DataModel mDataModel;

	private final ModelProperty mProperty;

	private final Object mValue;

	public PropertySetterActionListener(DataModel model, ModelProperty property, Object value) {
		mDataModel = model;
		mProperty = property;
		mValue = value;
	}

	public void actionPerformed(ActionEvent e) {
		// Writes the fixed value given at construction on every action; nothing is read from the
		// event or its source.
		mDataModel.setProperty(mProperty, mValue);
	}

	public Object getValue() {
		return mValue;
	}
}

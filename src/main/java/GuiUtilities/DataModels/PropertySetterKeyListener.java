/*
 * Copies a text field's full text into one DataModel property after every key release, so the
 * model follows typing without waiting for Enter or focus loss.
 */
package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Implementation of KeyListener to set a property in a DataModel
 * 
 *
 */
public class PropertySetterKeyListener extends KeyAdapter {

	private final DataModel mDataModel;

	private final ModelProperty mProperty;

	public PropertySetterKeyListener(DataModel model, ModelProperty property) {
		mDataModel = model;
		mProperty = property;
	}

	public void keyReleased(KeyEvent e) {
		// The event source must be a JTextField; any other source throws ClassCastException.
		Object value = ((JTextField) e.getSource()).getText();
		mDataModel.setProperty(mProperty, value);
	}
}

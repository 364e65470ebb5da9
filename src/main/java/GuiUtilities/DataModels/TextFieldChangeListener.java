package GuiUtilities.DataModels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

/**
 * Implementation of a PropertyChangeListener that updates the contents of a TextField with the value
 * returned from the DataModel.
 * 
 *
 */
public class TextFieldChangeListener implements PropertyChangeListener {
	private final JTextField mTextField;

	public TextFieldChangeListener(JTextField field) {
		super();
		mTextField = field;
	}

	public void propertyChange(PropertyChangeEvent event) {
		Object value = event.getNewValue();
		// A null model value shows as an empty field rather than the text "null".
		if (value == null) {
			value = "";
		}
		// Skipping an unchanged text avoids resetting the caret and re-firing document events,
		// which could loop back through a key listener that writes the model.
		if (value.toString().equals(mTextField.getText())) {
			return;
		}
		mTextField.setText(value.toString());
	}
}

/*
 * Writes a JList's selected index, boxed as an Integer, into one DataModel property each time the
 * list's selection changes.
 */
package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertySetterListSelectionListener implements ListSelectionListener {

	private final DataModel mModel;

	private final ModelProperty mProperty;

	public PropertySetterListSelectionListener(DataModel model, ModelProperty property) {
		mModel = model;
		mProperty = property;
	}

	public void valueChanged(ListSelectionEvent event) {
		JList list = ((JList) event.getSource());
		// Adjusting events are not filtered out, and an empty selection gives -1, which is stored
		// as it is.
		mModel.setProperty(mProperty, new Integer(list.getSelectedIndex()));
	}
}

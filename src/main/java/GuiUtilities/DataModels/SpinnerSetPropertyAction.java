/*
 * Names an action that, when triggered, asks the given spinner model to update its data model.
 */
package GuiUtilities.DataModels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SpinnerSetPropertyAction extends AbstractAction {

	private final ModelPropertySpinnerModel mSpinnerModel;

	public SpinnerSetPropertyAction(String name, ModelPropertySpinnerModel spinnerModel) {
		super(name);
		mSpinnerModel = spinnerModel;
	}

	public void actionPerformed(ActionEvent e) {
		mSpinnerModel.updateDataModel();
	}
}

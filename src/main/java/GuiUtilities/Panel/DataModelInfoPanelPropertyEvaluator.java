package GuiUtilities.Panel;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

/**
 * Allows alternate methods to plug in evaluating a model for a given property
 */
public interface DataModelInfoPanelPropertyEvaluator {
	/**
	 * Obtains value associated with property in this type of model
	 */
	Object getValue(DataModel model, ModelProperty property);
}

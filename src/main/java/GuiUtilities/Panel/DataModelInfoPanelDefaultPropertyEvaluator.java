/*
 * Default evaluator: hands back the model's own value for the property, unconverted.
 */
package GuiUtilities.Panel;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

/**
 * Obtains property from data model
 */
public class DataModelInfoPanelDefaultPropertyEvaluator implements DataModelInfoPanelPropertyEvaluator {
	public Object getValue(DataModel model, ModelProperty property) {
		return model.getProperty(property);
	}
}

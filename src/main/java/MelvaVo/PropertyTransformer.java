package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

/**
 * Derives the value of one property of a search row from one of the data models found for it;
 * null when that model has none.
 */
public interface PropertyTransformer
{
    /**
     * Names the property of the search row that transform fills in.
     */
    ModelProperty getModelProperty();

    Object transform(DataModel model);
}

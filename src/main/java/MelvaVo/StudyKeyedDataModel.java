/*
 * Wraps a DataModel so that equality and hashing depend only on the key property given at
 * construction and on SeriesLocator.DATA_SOURCE.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.WrappedDataModel;

public class StudyKeyedDataModel extends WrappedDataModel {
    private final ModelProperty mKey;

    public StudyKeyedDataModel(DataModel dataModel, ModelProperty modelProperty) {
        super(dataModel);
        this.mKey = modelProperty;
    }

    @Override
    public int hashCode() {
        // Both properties must be non-null, since hashCode is called on each; the XOR uses the
        // same two values that equals compares.
        return getProperty(this.mKey).hashCode() ^ getProperty(SeriesLocator.DATA_SOURCE).hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StudyKeyedDataModel)) {
            return false;
        }
        DataModel dataModel = (DataModel) object;
        // The other object's values are read with this object's key property.
        return dataModel.getProperty(this.mKey).equals(getProperty(this.mKey))
                && dataModel.getProperty(SeriesLocator.DATA_SOURCE).equals(getProperty(SeriesLocator.DATA_SOURCE));
    }
}

/*
 * Combines each transformed data model with the parent listener's model, keys the result by series
 * instance UID, and adds it to the outer callback's series models before returning it.
 */
package MelvaVo;

import com.syrobex.datamodels.CompositeDataModel;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import org.apache.commons.collections.Transformer;

public class SeriesModelTransformer implements Transformer {
  public final ModelWrappingListener parent;

  public SeriesModelTransformer(final ModelWrappingListener parent) {
    this.parent = parent;
  }

  @Override
  public Object transform(final Object model) {
    final DataModel dataModel = (DataModel)model;
    final StudyKeyedDataModel seriesModel = new StudyKeyedDataModel(new CompositeDataModel(dataModel, ModelWrappingListener.getModel(this.parent)), DicomAttribute.SeriesInstanceUID);
    // Each call appends, so transforming one model twice adds it twice.
    QueryCallback.getSeriesModels(this.parent.outer).add(seriesModel);
    return seriesModel;
  }
}

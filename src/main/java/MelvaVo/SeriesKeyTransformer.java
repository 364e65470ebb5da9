/*
 * Commons Collections transformer that maps a DataModel to a StudySeriesKey built from its
 * StudyInstanceUID and SeriesInstanceUID properties, study first; any input that is not a
 * DataModel fails the cast.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import org.apache.commons.collections.Transformer;

public final class SeriesKeyTransformer
    implements Transformer
{
    @Override
    public Object transform(Object input)
    {
        DataModel dataModel = (DataModel)input;
        String seriesUid = (String)dataModel.getProperty(DicomAttribute.SeriesInstanceUID);
        String studyUid = (String)dataModel.getProperty(DicomAttribute.StudyInstanceUID);
        return new StudySeriesKey(studyUid, seriesUid);
    }

}

/*
 * Rewrites a successful list result so that every element is a StudyKeyedDataModel carrying this
 * listener's SeriesLocator as its data source, then forwards the list to the wrapped listener.
 * Plain DataModels are wrapped and keyed by StudyInstanceUID. Elements that are already
 * StudyKeyedDataModel keep their own key.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;

import java.util.List;

import org.apache.commons.collections.Transformer;

public class StudyKeyedListener extends CallListenerWrapper {
    public final SeriesLocator property;

    public StudyKeyedListener(SeriesLocator imageSet, CallListener callListener) {
        super(callListener);
        this.property = imageSet;
    }

    @Override
    public void handleSuccess(Object object) {
        Transformer studyKeyedTransformer = new Transformer() {
            public final StudyKeyedListener outer;

            {
                outer = StudyKeyedListener.this;
            }

            @Override
            public Object transform(Object object) {
                StudyKeyedDataModel studyKeyedDataModel;
                if (object instanceof StudyKeyedDataModel) {
                    studyKeyedDataModel = (StudyKeyedDataModel) object;
                } else {
                    studyKeyedDataModel = new StudyKeyedDataModel((DataModel) object, DicomAttribute.StudyInstanceUID);
                }
                // Any earlier data source is overwritten, so results with the same study UID still
                // differ when their locators are unequal.
                studyKeyedDataModel.setProperty(SeriesLocator.DATA_SOURCE, outer.property);
                return studyKeyedDataModel;
            }
        };
        this.mWrappedCallListener.handleSuccess(CollectionUtilities.collect((List) object, studyKeyedTransformer));
    }
}

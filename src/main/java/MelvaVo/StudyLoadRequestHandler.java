/*
 * Filters requested data models down to those with a known modality and hands them to a
 * ProgressivePriorLoader, which performs the load. Requests that are not added to the current view
 * also pick the study UID of the latest study among the models, and may reset the loader.
 * Add-to-current requests do neither.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Load request handler for studies of supported modalities.
 */
public class StudyLoadRequestHandler implements ViewerLoader {

    private final ProgressivePriorLoader requestHandler;
    
    /**
     * Shared predicate that keeps a model only when its Modality property maps to a known
     * Modality.
     */
    private static final Predicate modalityFilter = createModalityFilter();
    
    public StudyLoadRequestHandler(ProgressivePriorLoader requestHandler){
        this.requestHandler = requestHandler;
    }

    @Override
    public Cancellable load(Viewer viewer, LoadRequestType requestType, List modelList, List context) {
        // Any request type other than ADD_TO_CURRENT asks for the latest study to be picked.
        return loadFiltered(viewer, requestType, modelList, requestType != LoadRequestType.ADD_TO_CURRENT);
    }

    @Override
    public Cancellable load(Viewer viewer, List modelList, List context) {
        // This overload always adds to the current view and never picks a latest study.
        return loadFiltered(viewer, LoadRequestType.ADD_TO_CURRENT, modelList, false);
    }

    private Cancellable loadFiltered(Viewer viewer, LoadRequestType requestType, List modelList, boolean forceLatestStudy) {
        List filteredModels = CollectionUtilities.filter(modelList, modalityFilter);
        // When nothing passes the filter, no load starts and the null cancellable is returned. The
        // loader is reset unless models were only being added.
        if (filteredModels.isEmpty()) {
            if (requestType != LoadRequestType.ADD_TO_CURRENT) {
                this.requestHandler.reset();
            }
            return Cancellable.NULL_INSTANCE;
        }

        String silentlyExpectedStudyUid = (forceLatestStudy) ? pickLatestStudyUid(viewer, modelList) : null;
        // The load counts as complete only for non-add requests where the filter removed no model.
        boolean complete = (requestType != LoadRequestType.ADD_TO_CURRENT && filteredModels.size() == modelList.size());
        return this.requestHandler.startLoad(requestType, filteredModels, silentlyExpectedStudyUid, complete);
    }

    private String pickLatestStudyUid(Viewer viewer, List models) {
        // The first model becomes the pick, and while the pick has no StudyDate the next model
        // replaces it. For models A without a date, B with a date and C with a later date, the
        // pick goes from A to B to C.
        DataModel latestModel = null;
        Date latestDate = null;
        for (Iterator i = models.iterator(); i.hasNext();) {
            DataModel model = (DataModel) i.next();
            if (latestModel == null || latestDate == null) { //select first as default  
                latestModel = model;
                latestDate = (Date) model.getProperty(DicomAttribute.StudyDate);
                continue;
            }
            Date studyDate = (Date) model.getProperty(DicomAttribute.StudyDate);
            if (studyDate == null) {
                continue;
            }
            // A model replaces the current pick only when its StudyDate comes strictly after the
            // current one; equal dates keep the earlier model.
            if (studyDate.after(latestDate)) {
                latestModel = model;
                latestDate = studyDate;
            }
        }
        if (latestModel == null) {
            // An empty list gives null.
            return null; //empty
        }
        return (String) latestModel.getProperty(DicomAttribute.StudyInstanceUID);
    }

    private static Predicate createModalityFilter(){
        return new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                DataModel model = (DataModel) object;
                return Modality.getInstance((String) model.getProperty(DicomAttribute.Modality)) != Modality.UNKNOWN;
            }
        };
    }

}

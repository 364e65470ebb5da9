/*
 * Event carrying whether a data model was modified and whether it is selected, along with the
 * study and series instance UIDs and the model itself. All values are fixed at construction, and
 * isNotSelected is the negation of the selected flag.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.util.EventObject;

public class DataModelChangeEvent extends EventObject {

    private final boolean selected;
    private final String studyInstanceUid;
    private final String seriesInstanceUid;
    private final boolean modified;
    private final DataModel dataModel;

    /**
     * Callers pass the series UID before the study UID, the reverse of the field order.
     */
    public DataModelChangeEvent(final Object source, final boolean modified, final boolean selected, final String seriesInstanceUid, final String studyInstanceUid, final DataModel dataModel) {
        super(source);
        this.modified = modified;
        this.selected = selected;
        this.studyInstanceUid = studyInstanceUid;
        this.seriesInstanceUid = seriesInstanceUid;
        this.dataModel = dataModel;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isNotSelected() {
        return !selected;
    }

    public boolean isModified() {
        return modified;
    }

    public String getStudyInstanceUid() {
        return studyInstanceUid;
    }

    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }

    public DataModel getDataModel() {
        return dataModel;
    }
}

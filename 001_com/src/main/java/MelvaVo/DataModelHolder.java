package MelvaVo;

import com.syrobex.datamodels.DataModel;

public class DataModelHolder extends PacsSeriesLocation {

    private final DataModel dataModel;

    /**
     * Copies the series UID, host, study UID and origin of s, and adds the data model.
     */
    public DataModelHolder(PacsSeriesLocation s, DataModel dataModel) {
        super(s.getSeriesUid(), s.getHost(), s.getStudyUid());
        setOrigin(s.getOrigin());
        this.dataModel = dataModel;
    }

    public DataModel getDataModel() {
        return dataModel;
    }
}

package MelvaVo;

import com.syrobex.datamodels.DataModel;

public class DataModelHolder extends PacsSeriesLocation {

    private final DataModel dataModel;

    /**
     * Copies the series UID, host, location type and data source of s, and adds the data model.
     */
    public DataModelHolder(PacsSeriesLocation s, DataModel dataModel) {
        super(s.getSeriesUid(), s.getHost(), s.getType());
        setDataSource(s.getDataSource());
        this.dataModel = dataModel;
    }

    public DataModel getDataModel() {
        return dataModel;
    }
}

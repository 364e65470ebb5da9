/*
 * Pairs a host, passed to SeriesLocation, with a fixed DataModel, and lists an item's series files
 * by its series UID.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.util.List;

public class DataModelItem extends SeriesLocation {

    private final DataModel dataModel;

    public DataModelItem( final String iHost, final DataModel iDataModel ) {
        super( iHost );
        dataModel = iDataModel;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * Lists the series files found at this item's location through SeriesFileFinder.
     */
    public static List listItems( final DataModelItem item ) {
        // A null item throws NullPointerException before the finder is called.
        return SeriesFileFinder.listSeriesFiles( item.getSeriesUid() );
    }
}

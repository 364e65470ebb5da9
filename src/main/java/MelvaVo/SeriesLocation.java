package MelvaVo;

/**
 * Where a series can be loaded from: the series instance UID and the data source that serves it.
 * Subclasses add the details of one kind of place (a DICOM server, a PACS host).
 */
public class SeriesLocation {
    private final String uid;
    private final SeriesLocationOptions type;
    /**
     * Not final: this is null until setDataSource is called, since the constructors never set it.
     */
    private SeriesLocator dataSource;

    public SeriesLocation(String seriesInstanceUid) {
        this(seriesInstanceUid, SeriesLocationOptions.UNKNOWN);
    }

    public SeriesLocation(String seriesInstanceUid, SeriesLocationOptions type) {
        this.uid = seriesInstanceUid;
        this.type = type;
    }

    /** @return the kind of place, UNKNOWN unless the location was built with one */
    public SeriesLocationOptions getType() {
        return type;
    }

    /** @return the series instance UID */
    public String getSeriesUid() {
        return uid;
    }

    /** @return the data source, null for local locations */
    public SeriesLocator getDataSource() {
        return dataSource;
    }

    public void setDataSource(SeriesLocator dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass shows as its own kind.
        return getClass().getSimpleName() + " for " + uid;
    }
}

/*
 * Describes one cell of a viewing grid: its dataset key, display options, order id, super-series
 * flag and series uid, plus a Supplier that yields the ImageSeries to show. The static factories
 * differ only in that supplier. Three wrap an object already in hand, two resolve the series
 * through a SeriesSet on every get(), and one finds an image by PersistentImageId. The copy
 * constructor shares the supplier and series view but copies the display options. Once a FilmBox
 * is set through setSeriesView, it drives isPending and the copy constructor.
 */
package MelvaVo;

import StringUtilities.StringPad;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.worklist.integration.OrderId;

import java.io.PrintStream;

public class GridElement
{
    private final DatasetKey datasetKey;
    private final SeriesViewDescription displayOptions;
    private OrderId orderId;
    private boolean superSeries = false;
    /**
     * A raw Supplier, so callers cast get() to the series type; only DatasetSupplier instances
     * count as dataset backed.
     */
    private final Supplier datasetSupplier;
    private final String seriesInstanceUid;
    private FilmBox seriesView = null; // If this is not null we should use this as the basis or content for the viewing series.

    public static GridElement fromSeries(ImageSeries imageSeries, SeriesViewDescription displayOptions, OrderId orderId)
    {
        DatasetKey datasetKey = imageSeries.createSeriesHandle();
        // Suppliers.ofInstance returns this same series on every get(), with no lookup.
        return new GridElement(datasetKey, displayOptions, orderId, false, datasetKey.getSeriesUid(), Suppliers.<ImageSeries>ofInstance(imageSeries));
    }

    public static GridElement fromBaseFrame(BaseFrame frame, SeriesViewDescription displayOptions, OrderId orderId) {
        DatasetKey datasetKey = frame.createSeriesHandle();
        return new GridElement(datasetKey, displayOptions, orderId, false, datasetKey.getSeriesUid(), Suppliers.ofInstance(frame));
    }

    public static GridElement fromDisplayParameterSource(KeyImageSeries displayParameterSource, SeriesViewDescription displayOptions, OrderId orderId)
    {
        DatasetKey key = displayParameterSource.createSeriesHandle();
        return new GridElement(key, displayOptions, orderId, false, key.getSeriesUid(), Suppliers.<KeyImageSeries>ofInstance(displayParameterSource));
    }

    public static GridElement fromDatasetKey(DatasetKey datasetKey, SeriesViewDescription displayOptions, OrderId orderId, boolean superSeries, SeriesSet seriesProvider, AbstractViewerSession viewerSession)
    {
        // Resolved lazily: each get() on the DatasetSupplier goes back to seriesProvider and
        // viewerSession.
        return new GridElement(datasetKey, displayOptions, orderId, superSeries, datasetKey.getSeriesUid(), new DatasetSupplier(datasetKey, seriesProvider, viewerSession));
    }

    public static GridElement fromDatasetKeyDefault(DatasetKey datasetKey, SeriesViewDescription displayOptions, OrderId orderId, SeriesSet contextProvider, AbstractViewerSession viewerSession)
    {
        // Same as fromDatasetKey, with superSeries fixed to false.
        return new GridElement(datasetKey, displayOptions, orderId, false, datasetKey.getSeriesUid(), new DatasetSupplier(datasetKey, contextProvider, viewerSession));
    }

    public static GridElement fromPersistentImageId(final PersistentImageId id, SeriesViewDescription displayOptions, OrderId orderId, final SeriesSet provider)
    {
        // The dataset key comes from ViewerSettingsSingleton; the series is identified only by the
        // uid taken from id.
        Preconditions.checkNotNull(id);
        // The uid stored here, and returned by getSeriesUid, comes from the id, not from the
        // dataset key.
        return new GridElement(ViewerSettingsSingleton.getInstance().createSeriesHandle(), displayOptions, orderId, false, id.getSeriesInstanceUid(), new Supplier() {

            public ImageSeries resolveSeries()
            {
                // Acquired on every get() and always closed, even if lookup throws. A missing
                // series falls back to ViewerSettingsSingleton.getInstance() instead of null.
                SessionSeries seriesInfo = provider.acquireSeries(id.getSeriesInstanceUid());
                try
                {
                    // A null acquisition skips the image lookup and goes straight to the fallback.
                    ImageSeries series = seriesInfo == null ? null : PersistentImageIds.findImage(seriesInfo, id);
                    if (series == null)
                    {
                        series = ViewerSettingsSingleton.getInstance();
                    }
                    return series;
                }
                finally
                {
                    if (seriesInfo != null)
                    {
                        seriesInfo.release();
                    }
                }
            }

            @Override
            public Object get()
            {
                return resolveSeries();
            }
        });
    }

    private GridElement(DatasetKey datasetKey, SeriesViewDescription displayOptions, OrderId orderId, boolean superSeries, String seriesInstanceUid, Supplier dataset)
    {
        this.datasetKey = datasetKey;
        this.displayOptions = displayOptions;
        this.superSeries = superSeries;
        this.seriesInstanceUid = seriesInstanceUid;
        this.datasetSupplier = dataset;
        // Goes through setOrderId, so a null order id fails here with IllegalArgumentException;
        // the copy constructor takes a value that was already checked.
        setOrderId(orderId);
    }

    public GridElement(GridElement other) {
        datasetKey = other.getDatasetKey();
        // When a series view is present, the options are copied from it, window level included,
        // rather than from the other element's stored options.
        if (other.getSeriesView() == null) {
            displayOptions = new SeriesViewDescription(other.getDisplayOptions());
        } else {
            displayOptions = copyDisplayOptions(other.getSeriesView());
        }

        superSeries = other.isSuperSeries();
        // The supplier and the series view are shared by reference, so both elements resolve the
        // same series source.
        datasetSupplier = other.getDatasetSupplier();
        seriesView = other.getSeriesView();
        orderId = other.getOrderId();
        seriesInstanceUid = other.getSeriesInstanceUid();
    }

    public Supplier getDatasetSupplier()
    {
        return datasetSupplier;
    }

    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }

    @Override
    public String toString() {
        // Calls get() on the supplier, so for a dataset-backed element, printing runs a full
        // acquire, session add and release.
        return "ViewingGridElement [DatasetId=" + getDatasetKey() + ", SeriesView=" + getSeriesView() + ", OrderId="
                + getOrderId() + ", isSuperSeries=" + isSuperSeries() + ", SeriesInstanceUid=" + getSeriesInstanceUid()
                + ", DatasetSupplier=" + ((ImageSeries) getDatasetSupplier().get()).createSeriesHandle() + "]";
    }

    /**
     * @return true if the displayParameterSource is backed by a dataset.
     */
    public boolean isDatasetBacked()
    {
        // True only for the two fromDatasetKey factories; the factories for an instance, a frame,
        // a key image series or a persistent id are not dataset backed.
        return getDatasetSupplier() instanceof DatasetSupplier;
    }

    public String getSeriesUid()
    {
        return seriesInstanceUid;
    }

    public int getFrameIndex()
    {
        return getDatasetKey().getFrameIndex();
    }

    public DatasetKey getDatasetKey()
    {
        return datasetKey;
    }

    public SeriesViewDescription getDisplayOptions()
    {
        return displayOptions;
    }

    public FilmBox getSeriesView()
    {
        return seriesView;
    }

    public void setSeriesView(FilmBox seriesView)
    {
        this.seriesView = seriesView;
    }

    public OrderId getOrderId() {
        return orderId;
    }

    public void setOrderId(OrderId orderId) {
        if (orderId == null) {
            throw new IllegalArgumentException("OrderId cannot be null");
        }
        // This check also holds for copies, so getOrderId never returns null.
        this.orderId = orderId;
    }

    public void dump(PrintStream stream, int indent)
    {
        // Writes one line, StringPad indent spaces followed by toString, so it resolves the
        // supplier too.
        stream.println(StringPad.getIndentSpaces(indent) + toString());
    }

    public void toggleSuperSeries()
    {
        superSeries = !isSuperSeries();
    }

    public boolean isSuperSeries()
    {
        return superSeries;
    }

    /**
     * True while the element's view shows a series that is not loaded yet; one whose data is ready
     * (an error frame, a SeriesPresentation) is not waited on.
     */
    public boolean isPending()
    {
        // False whenever no series view has been set.
        return getSeriesView() != null && !getSeriesView().getSeries().isLoaded() && !getSeriesView().getSeries().isDataReady();
    }

    private static SeriesViewDescription copyDisplayOptions(FilmBox viewContainer)
    {
        SeriesViewDescription viewingOptions = new SeriesViewDescription(viewContainer.getDisplayOptions());
        // The window level is set again explicitly after copying from the same display options.
        viewingOptions.setWindowLevelSetting(viewContainer.getDisplayOptions().getWindowLevelSetting());
        return viewingOptions;
    }

    /**
     * Looks the series up again on every get(); nothing is cached between calls.
     */
    private static final class DatasetSupplier implements Supplier
    {
        private final DatasetKey key;
        private final SeriesSet provider;
        private final AbstractViewerSession session;

        DatasetSupplier(DatasetKey key, SeriesSet provider, AbstractViewerSession session)
        {
            this.key = key;
            this.provider = provider;
            this.session = session;
        }
        public ImageSeries resolveSeries()
        {
            SessionSeries seriesInfo = provider.acquireSeries(key.getSeriesUid());

            if (seriesInfo != null)
            {
                try
                {
                    // Each successful resolution registers the series with the session again
                    // before reading it.
                    session.addSeries(seriesInfo);
                    // An unloaded series yields the ViewerSettingsSingleton fallback, while a
                    // loaded one gives the image series at the key's frame index. The release() in
                    // finally runs after this value is computed.
                    return !seriesInfo.isLoaded() ? ViewerSettingsSingleton.getInstance() : seriesInfo.getImageSeries(key.getFrameIndex());
                }
                finally
                {
                    seriesInfo.release();
                }
            }

            // A missing series yields ViewerSettingsSingleton, as an unloaded one does above.
            return ViewerSettingsSingleton.getInstance();
        }

        @Override
        public Object get()
        {
            return resolveSeries();
        }
    }
}

/*
 * Keeps the thumbnail views of one series in line with its load state and with the images of a
 * series loader. While the state is not ONLINE the set holds one labelled placeholder. Once
 * online, it holds one view per overlay key from the loader. One loader is shared through the
 * series' provider registry. A completion callback from that loader, or a change of state,
 * rebuilds every view and then runs the change listener. Calling dispose detaches the callback, so
 * later loads leave the set alone.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

import java.awt.Color;
import java.util.Iterator;

public class ThumbnailSet {
    private static final String UNKNOWN_LOCATION = "Unknown location";
    private static final String OFFLINE_LABEL = "Offline images";
    private static final String RETRIEVING_LABEL = "Retrieving...";
    private static final String LOAD_FAILED_LABEL = "Unable to load thumbnail";
    private static final String LOAD_FAILED_SERIES_PREFIX = "Unable to load thumbnails for series: ";
    private final SessionSeries series;
    private final SeriesSplittingPolicy splittingPolicy;
    private final LoadTaskFactory loadListener;
    private final SeriesLookup seriesListener;
    private final DisplaySettings viewerSource;
    private final ConnectionParamsProvider layoutHost;
    private final EventDispatcher dispatcher;
    private final PopupPositioner settings;
    private final boolean readOnly;
    private final MammographyViewTracker thumbnailStyle;
    private final Executable changeListener;
    private final CompletionListener loadCallback;
    private final PresentationContainer seriesLoader;
    private final OverlayStyle colorProvider;
    /**
     * Replaced as a whole on each rebuild and never changed in place.
     */
    private ImmutableList<ViewerComponent> thumbnails;
    /**
     * Only ONLINE shows real thumbnails; every other state shows a placeholder.
     */
    private LoadStatus state;
    /**
     * Set by dispose and checked by the completion callback, so a load that finishes late does not
     * rebuild the views.
     */
    private boolean disposed;

    /**
     * Create a thumbnail set holding the thumbnails of a series.
     *
     * @param series           the series
     * @param initialState     initial load state of the series
     * @param splittingPolicy  splitting policy used to divide the series images
     * @param seriesLoader     dispatcher handed to a newly created series loader
     * @param dispatcher       dispatcher handed to each thumbnail
     * @param changeListener   executable invoked whenever the thumbnails are rebuilt
     */
    public ThumbnailSet(final SessionSeries series, final LoadStatus initialState, final SeriesSplittingPolicy splittingPolicy,
                        final LoadTaskFactory loadListener, final SeriesLookup seriesListener, final DisplaySettings viewerSource,
                        final ConnectionParamsProvider layoutHost, final EventDispatcher seriesLoader, final EventDispatcher dispatcher,
                        final PopupPositioner settings, final boolean readOnly,
                        final MammographyViewTracker thumbnailStyle, final Executable changeListener) {
        thumbnails = ImmutableList.of();
        disposed = false;
        this.series = Preconditions.checkNotNull(series);
        state = initialState;
        this.splittingPolicy = splittingPolicy;
        this.loadListener = loadListener;
        this.seriesListener = seriesListener;
        this.viewerSource = viewerSource;
        this.dispatcher = dispatcher;
        this.settings = settings;
        this.readOnly = readOnly;
        this.thumbnailStyle = thumbnailStyle;
        this.changeListener = Preconditions.checkNotNull(changeListener);
        this.layoutHost = Preconditions.checkNotNull(layoutHost);
        // The callback and the loader must exist before computeThumbnails, which reads the
        // loader's overlays.
        loadCallback = createLoadListener();
        this.seriesLoader = getOrCreateSeriesLoader(seriesLoader);
        this.seriesLoader.addListener(loadCallback);
        // Must come before computeThumbnails, because every placeholder and thumbnail keeps this
        // style object.
        colorProvider = createColorProvider();
        thumbnails = computeThumbnails();
    }

    /**
     * Each getter reads the display settings at call time, so a change to them shows without
     * rebuilding the views.
     */
    private OverlayStyle createColorProvider() {
        return new OverlayStyle() {

            @Override
            public Color getTextColor() {
                return getViewerSource(ThumbnailSet.this).getTextColor();
            }

            @Override
            public int getFontSize() {
                return getViewerSource(ThumbnailSet.this).getFontSize();
            }

            @Override
            public int getLineWidth() {
                return getViewerSource(ThumbnailSet.this).getLineWidth();
            }

            @Override
            public double getOpacity() {
                return getViewerSource(ThumbnailSet.this).getOpacity();
            }

            @Override
            public Color getBackgroundColor() {
                return getViewerSource(ThumbnailSet.this).getBackgroundColor();
            }

            @Override
            public boolean isVisible() {
                // Visibility follows the readOnly flag given to the constructor.
                return isReadOnly(ThumbnailSet.this);
            }
        };
    }

    /**
     * Three cases: a non-ONLINE state gives one placeholder with the state text; ONLINE with no
     * overlays gives one blank placeholder; otherwise one view per overlay.
     */
    private ImmutableList computeThumbnails() {
        if (state != LoadStatus.ONLINE)
            return ImmutableList.of(createPlaceholder(getStateLabel()));
        ImmutableList images = seriesLoader.getOverlays();
        if (images.isEmpty())
            return ImmutableList.of(createEmptyPlaceholder());
        return buildThumbnails(images);
    }

    private String getStateLabel() {
        // Only UNKNOWN, OFFLINE and RETRIEVING have a label; any other state throws
        // IllegalStateException.
        switch (state) {
            case UNKNOWN:
                return UNKNOWN_LOCATION;

            case OFFLINE:
                return OFFLINE_LABEL;

            case RETRIEVING:
                return RETRIEVING_LABEL;
        }
        throw new IllegalStateException();
    }

    private ViewerComponent createPlaceholder(String label) {
        return new PlaceholderThumbnailView(series, label, colorProvider);
    }

    private ImmutableList buildThumbnails(ImmutableList images) {
        ImmutableList.Builder builder = ImmutableList.builder();
        MammographyImageKey key;
        for (Iterator iterator = images.iterator(); iterator.hasNext(); ) {
            key = (MammographyImageKey) iterator.next();
            // An empty key becomes a failure placeholder rather than being dropped, so the list
            // keeps one entry per overlay, in the same order.
            if (key.isEmpty())
                builder.add(createPlaceholder(LOAD_FAILED_LABEL));
            else
                builder.add(createThumbnail(key));
        }
        return builder.build();
    }

    private ViewerComponent createThumbnail(MammographyImageKey key) {
        ImageOverlayRenderer imgViewSupplier = new ImageOverlayRenderer(seriesLoader, thumbnailStyle, key, colorProvider);
        ThumbnailView drawable = new ThumbnailView(key.getImageId(), series, dispatcher, getGridSettings(), imgViewSupplier);
        // Every real thumbnail can be dragged; placeholders cannot.
        ImageDragSupport.enableDrag(drawable, loadListener, settings);
        return drawable;
    }

    private PresentationContainer getOrCreateSeriesLoader(EventDispatcher seriesLoader) {
        // The loader is looked up on the series first, so every set built for the same series
        // shares one loader and its loads.
        PresentationContainer loader = (PresentationContainer) series.getProvider(PresentationContainer.class);
        if (loader == null)
            loader = (PresentationContainer) series.register(PresentationContainer.class, createSeriesLoader(seriesLoader));
        return loader;
    }

    private PresentationContainer createSeriesLoader(EventDispatcher seriesLoader) {
        ViewerLayoutSupplier supplier = new ViewerLayoutSupplier(viewerSource, series);
        return new ImageCollectionController(series, splittingPolicy, loadListener, seriesListener, new ThumbnailFrameCache(), supplier, layoutHost, seriesLoader);
    }

    private ViewerComponent createEmptyPlaceholder() {
        return new PlaceholderThumbnailView(series, "", colorProvider);
    }

    private CompletionListener createLoadListener() {
        return new CompletionListener() {
            @Override
            public void onComplete() {
                // The callback is required to run on the event dispatch thread, because it
                // replaces Swing views.
                EventQueueUtilities.ensureEventDispatcherThread();
                if (isDisposed(ThumbnailSet.this))
                    return;
                else {
                    refreshThumbnails(ThumbnailSet.this);
                    return;
                }
            }

            @Override
            public void onError(Exception exception) {
                // Errors are only logged; the current thumbnails stay as they are.
                Log.exception("Unable to load thumbnails for series: " + ThumbnailSet.getSeries(ThumbnailSet.this).getDescription(), exception);
            }
        };
    }

    private void refresh() {
        // Old views are disposed before the new ones are built, and the listener runs only after
        // the new list is in place.
        disposeThumbnails();
        thumbnails = computeThumbnails();
        changeListener.execute();
    }

    private void disposeThumbnails() {
        for (Iterator iterator = thumbnails.iterator(); iterator.hasNext(); ) {
            ViewerComponent thumbnail = (ViewerComponent) iterator.next();
            thumbnail.dispose();
        }

    }

    /**
     * Returns the component of each thumbnail contained by this set.
     *
     * @return the component of each thumbnail.
     */
    public ImmutableList getThumbnailImages() {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator iterator = thumbnails.iterator(); iterator.hasNext(); ) {
            ViewerComponent thumbnail = (ViewerComponent) iterator.next();
            builder.add(thumbnail.getComponent());
        }

        return builder.build();
    }

    public ImmutableList getThumbnails() {
        return thumbnails;
    }

    private DateTextFormatter getGridSettings() {
        return viewerSource.getDateFormatter();
    }

    public void setState(LoadStatus state) {
        // Setting the current state again does nothing, which avoids a needless rebuild and
        // listener call.
        if (this.state == state)
            return;
        else {
            this.state = state;
            refresh();
            return;
        }
    }

    /**
     * The thumbnails field still holds the disposed views afterwards.
     */
    public void dispose() {
        disposeThumbnails();
        // The loader may be shared and outlive this set, so the callback must be removed from it.
        seriesLoader.removeListener(loadCallback);
        disposed = true;
    }

    // Inner class accessor methods

    public static DisplaySettings getViewerSource(ThumbnailSet thumbnailSet) {
        return thumbnailSet.viewerSource;
    }

    public static boolean isReadOnly(ThumbnailSet thumbnailSet) {
        return thumbnailSet.readOnly;
    }

    public static boolean isDisposed(ThumbnailSet thumbnailSet) {
        return thumbnailSet.disposed;
    }

    public static void refreshThumbnails(ThumbnailSet thumbnailSet) {
        thumbnailSet.refresh();
    }

    public static SessionSeries getSeries(ThumbnailSet thumbnailSet) {
        return thumbnailSet.series;
    }
}

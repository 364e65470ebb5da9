/*
 * Hands a rebuildable SeriesThumbnailProvider the fixed inputs it needs, and answers the
 * presentation calls by forwarding them to whichever provider refresh built most recently. refresh
 * must run before setActive, getOverlays, findOverlay, setOverlayIndex or dispose, because the
 * provider field stays null until then. Observer and completion registrations go to a dispatcher
 * owned by this controller, so they can be made at any time. findOverlay reads through the shared
 * frame cache and fills it from the provider on a miss.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

/**
 * Wraps a SeriesThumbnailProvider that refresh rebuilds. The listeners live here, so registrations
 * survive each rebuild.
 */
public class ImageCollectionController implements PresentationContainer {

    /**
     * Passed unchanged into each provider that refresh builds; cache is also read and written
     * directly by findOverlay and cleared by dispose.
     */
    private final SessionSeries context;
    private final SeriesSplittingPolicy splittingPolicy;
    private final LoadTaskFactory loadCallback;
    private final SeriesLookup displayCallback;
    private final ThumbnailFrameCache cache;
    private final Supplier predicateSupplier;
    private final ConnectionParamsProvider sourceProvider;
    private final EventDispatcher eventDispatcher;
    
    /**
     * One dispatcher for the controller's whole life, handed to every new provider, so listeners
     * added before or after a refresh stay registered.
     */
    private final ProtocolCallbackDispatcher listeners = new ProtocolCallbackDispatcher();
    /**
     * Null until the first refresh and replaced by each later one.
     */
    private SeriesThumbnailProvider collection;

    public ImageCollectionController(SessionSeries context,
                                     SeriesSplittingPolicy splittingPolicy, LoadTaskFactory loadCallback,
                                     SeriesLookup displayCallback, ThumbnailFrameCache cache, Supplier predicateSupplier,
                                     ConnectionParamsProvider sourceProvider, EventDispatcher eventDispatcher) {
        // Each argument is checked here, so a null fails at construction rather than at the first
        // refresh.
        this.context = Preconditions.checkNotNull(context);
        this.splittingPolicy = Preconditions.checkNotNull(splittingPolicy);
        this.loadCallback = Preconditions.checkNotNull(loadCallback);
        this.displayCallback = Preconditions.checkNotNull(displayCallback);
        this.cache = Preconditions.checkNotNull(cache);
        this.predicateSupplier = Preconditions.checkNotNull(predicateSupplier);
        this.sourceProvider = Preconditions.checkNotNull(sourceProvider);
        this.eventDispatcher = Preconditions.checkNotNull(eventDispatcher);
    }

    @Override
    public void refresh() {
        // Each call builds a fresh provider from the same inputs and the same listeners
        // dispatcher, and the previous one is dropped.
        collection = new SeriesThumbnailProvider(context, splittingPolicy, loadCallback, displayCallback, cache, listeners,
                predicateSupplier, eventDispatcher, sourceProvider);
    }

    @Override
    public void setActive(boolean active) {
        collection.onSeriesLoaded(active);
    }

    @Override
    public ImmutableList getOverlays() {
        return collection.listItems();
    }

    @Override
    public Optional findOverlay(ImageKey key) {
        // A null key is rejected before the cache is consulted.
        Preconditions.checkNotNull(key);
        // A cache hit is returned at once, without asking the provider.
        Optional<RenderedFrame> handle = cache.get(key);
        if (handle.isPresent()) {
            return handle;
        }
        // On a miss the provider is asked; a found frame is stored so the next lookup of the same
        // key hits the cache, while an empty Optional is returned as is and nothing is cached.
        handle = collection.findItem(key);
        if (handle.isPresent()) {
            cache.put(handle.get());
        }
        return handle;
    }

    @Override
    public void setOverlayIndex(ImageKey key, int index) {
        collection.updateItem(key, index);
    }

    @Override
    public void addObserver(ViewerEventListener listener) {
        // Registration needs no provider, so it works even before refresh.
        listeners.addListener(listener);
    }

    @Override
    public void removeObserver(ViewerEventListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void addListener(CompletionListener listener) {
        listeners.addCompletionListener(listener);
    }

    @Override
    public void removeListener(CompletionListener listener) {
        listeners.removeCompletionListener(listener);
    }

    @Override
    public void dispose() {
        // Reloads every item, then empties the frame cache.
        collection.reloadAll();
        cache.clear();
    }
}

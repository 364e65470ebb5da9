package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The thumbnails of a special series (SeriesChecks) while it is not loaded or one of its views is
 * invalid: the series is split into datasets by the splitting policy, one thumbnail a dataset
 * (each image on its own where the policy wants single-image datasets for the modality, else the
 * whole series), keyed by the dataset's first image. Each image that a valid view of the loaded
 * series holds is rendered by an ImageViewer; when the series loads again, the state is chosen
 * anew.
 */
public class SplitDatasetLoader extends ConditionalAction
{
    private static final String NAME = "Split Dataset Loader";

    private final ThumbnailFrameCache imageLoader;
    private final ProtocolCallback callback;
    private final ColourMapSetting colourMap;
    private final ImmutableList keys;
    private final Map viewers = new LinkedHashMap();

    public SplitDatasetLoader(StateMachine stateMachine, SeriesLoaderFactory factory, EventThreadInvoker invoker,
            SessionSeries series, SeriesSplittingPolicy policy, SeriesLookup lookup, ThumbnailFrameCache imageLoader,
            final ProtocolCallback callback, ColourMapSetting colourMap, ConnectionParamsProvider connectionParams)
    {
        super(stateMachine, factory, series);
        this.imageLoader = imageLoader;
        this.callback = callback;
        this.colourMap = colourMap;
        this.keys = split(series, Modality.wantsSingleImageDatasets(series.getModality(), policy));
        // Rendering and onDone run through the invoker, after keys have been set.
        invoker.invoke(new Runnable()
        {
            public void run()
            {
                renderLoaded();
                callback.onDone();
            }
        });
    }

    private static ImmutableList split(SessionSeries series, boolean singleImages)
    {
        SeriesHeader header = series.getSeriesHeader();
        // Single images give one dataset per image, for example 12 keys for 12 images; otherwise
        // Math.min gives 1 key, or 0 for an empty series.
        int datasets = singleImages ? header.getNumberOfImages() : Math.min(1, header.getNumberOfImages());
        ImmutableList.Builder keys = ImmutableList.builder();
        for (int i = 0; i < datasets; i++)
        {
            // Each key is built from the image at index i; with one dataset only image 0 is used.
            ImageId first = new ImageId(i);
            ImageKey key = ImageKey.fromPersistentImageId(new PersistentImageId(series.getSeriesUid(),
                    header.getImageSopInstanceUid(first), header.getImageFrameNumberNoThrow(first)));
            keys.add(new MammographyImageKey(key, ImageDisplayMode.DEFAULT, series.getModality(), null));
        }
        return keys.build();
    }

    /**
     * Each dataset whose image a valid view of the loaded series holds gets its renderer.
     */
    private void renderLoaded()
    {
        SessionSeries series = getContext();
        // Nothing is rendered while the series is not loaded, and onDone is still called.
        if (!series.isLoaded())
            return;
        // One forwarder is shared by all viewers made in this pass.
        ToolListener forwarder = new ViewerEventForwarder(this, callback, imageLoader);
        for (Iterator i = keys.iterator(); i.hasNext();)
        {
            // The key list holds MammographyImageKeys, while the viewer map is keyed by the
            // ImageKey inside each.
            ImageKey key = ((MammographyImageKey) i.next()).getImageId();
            ImageId imageId = series.getSeriesHeader().findImageId(key.toPersistentImageId());
            ImageSeries view = imageId == null ? null : series.getImageSeries(imageId);
            // A dataset whose image isn't found or whose view is invalid gets no viewer, so
            // findEntry returns absent for it.
            if (view != null && view.isValid())
                viewers.put(key, new ImageViewer(key, view, Optional.of(imageId), colourMap, forwarder));
        }
    }

    public String getName()
    {
        return NAME;
    }

    public ImmutableList getItems()
    {
        return keys;
    }

    public Optional findEntry(ImageKey key)
    {
        ImageViewer viewer = (ImageViewer) viewers.get(key);
        return viewer == null ? Optional.absent() : viewer.getCurrentImageId();
    }

    public void setPriority(ImageKey key, int step)
    {
        ImageViewer viewer = (ImageViewer) viewers.get(key);
        // Keys with no viewer are ignored.
        if (viewer != null)
            viewer.setImageIndex(step);
    }

    /**
     * The series loaded: the state is chosen again, and the frames rendered from now on are kept.
     */
    public void setActive(boolean reload)
    {
        // The state is chosen again before frames are loaded and the callback is told.
        execute();
        imageLoader.load();
        callback.onDone();
    }

    public void perform()
    {
        // Every viewer is disposed before the map is cleared.
        for (Iterator i = viewers.values().iterator(); i.hasNext();)
            ((ImageViewer) i.next()).dispose();
        viewers.clear();
    }
}

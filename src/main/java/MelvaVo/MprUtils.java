/*
 * Helpers for multiplanar reconstruction: they find or build a FoviaSourceDataset volume from an
 * image series, wrap it in FilterKind reslice series, place those in viewing-area grid cells and
 * set their orientation, slab thickness, filter type and transfer function. createVolumeRenderer
 * installs a view factory so FilterKind images get reconstruction entries. Most helpers cast the
 * view's dataset to FilterKind through getReslice and throw ClassCastException for any other
 * series. Changes to a reslice are followed by refreshView, and copyTools carries overlay
 * measurements from a source view onto a matching reslice by locating a slice at each source
 * image's midpoint.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGridGrouping;
import com.syrobex.lib.imaging.transform.OrientationFilter;
import com.syrobex.lib.imaging.transform.VectorOrientation;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeLoaderManager;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MprUtils
{
    /**
     * Builds a ReconstructionFactory over the viewer's series set and installs a view factory that
     * sends FilterKind images to it and every other image to the default factory; the resolver
     * maps a FilterKind to its volume's source series and builds a DICOM provider from that
     * series' dataset.
     */
    public static ReconstructionFactory createVolumeRenderer(final Viewer viewer)
    {
        DatasetResolver resolver = new DatasetResolver() {
            @Override
            public ImageSeries getSourceDataset(ImageSeries image)
            {
                // Valid only for FilterKind images. Any other ImageSeries fails the cast with
                // ClassCastException.
                return ((FilterKind) image).getFoviaDataset().getSourceSeries();
            }

            @Override
            public DicomObjectProvider getDicomProvider(ImageSeries image)
            {
                return DicomObjectSource.fromSeries(viewer.getContext(),
                        getSourceDataset(image).getDataset());
            }
        };
        // Final so the anonymous view factory below can capture it.
        final ReconstructionFactory factory =
                new ReconstructionFactory(viewer.getContext().getSeriesSet(), resolver);
        ImageEntryFactory imageViewFactory = new ImageEntryFactory() {
            @Override
            public ImageEntry create(RenderContext context, ImageId imageId)
            {
                if (context.getImage() instanceof FilterKind) {
                    return factory.create(context, imageId);
                }
                return ImageEntryFactory.DEFAULT_FACTORY.create(context, imageId);
            }
        };
        // Replaces the model's view factory, so views created afterwards for any image go through
        // this dispatcher.
        viewer.getModel().setViewFactory(imageViewFactory);
        return factory;
    }

    /**
     * Series labels of the three orthogonal reslices built by createReconstructionViews.
     */
    private static final String AXIAL_LABEL = "AXIAL RECONSTRUCTION";
    private static final String SAGITTAL_LABEL = "SAGITTAL RECONSTRUCTION";
    private static final String CORONAL_LABEL = "CORONAL RECONSTRUCTION";

    /**
     * Tolerance for setSlabThickness: a new gap of 2.0005 against a current 2.0 counts as equal
     * and is ignored.
     */
    private static final float EPSILON = 0.001f;
    /**
     * cos(0) is exactly 1.0; areParallel passes it to VectorOrientation.isParallel.
     */
    private static final double UNIT_COSINE = Math.cos(0.0);

    /**
     * Thin pass-through to FilterKind.create, with the UID, label and series location given by the
     * caller.
     */
    public static FilterKind createReslice(FoviaSourceDataset foviaDataSeries,
            String resliceUid, String resliceLabel, SeriesSet provider,
            SeriesLocation resliceLocation)
    {
        FilterKind reslice =
                FilterKind.create(provider, foviaDataSeries, resliceUid,
                        resliceLabel, resliceLocation);
        return reslice;
    }

    /**
     * Same as the fallback variant called with useFallback true.
     */
    public static FoviaSourceDataset getVolumeForImage(ImageSeries imageSeries,
            ImageId image, SeriesSet provider, VolumeLoaderManager manager)
    {
        return getVolumeForImageWithFallback(imageSeries, image, provider, manager, true);
    }

    /**
     * Groups the series' images into volume groups and starts from the group holding the given
     * image; logs an error and returns null when there is no group, otherwise returns a matching
     * volume from the series set or a new one.
     */
    public static FoviaSourceDataset getVolumeForImageWithFallback(
            ImageSeries imageSeries, ImageId image, SeriesSet provider,
            VolumeLoaderManager manager, boolean useFallback)
    {
        ImageGridGrouping volumeList = ImageGridGroupingFactory.createImageGrouping(imageSeries);
        if (volumeList.getNumberOfGroups() < 1) {
            Log.error("No suitable sub-datasets found for Dataset " + imageSeries);
            return null;
        }
        List<PersistentImageId> selectedVolume = volumeList.getGroupContaining(image);
        // A group that cannot be reformatted is replaced by the largest group
        if (getSubsetDescription(imageSeries, selectedVolume) != null) {
            selectedVolume = volumeList.getLargestGroup();
        }

        FoviaSourceDataset fovData =
                getOrCreateVolume(imageSeries, selectedVolume, provider, manager);
        return fovData;
    }

    /**
     * Returns null when the session has no AdvancedSession service, otherwise that service's
     * loader manager.
     */
    public static VolumeLoaderManager getVolumeLoaderManager(ProtocolRepository session)
    {
        AdvancedSession service = MprUtils.getVolumeLoaderService(session);
        if (service == null) {
            return null;
        }
        return service.getVolumeLoaderManager();
    }

    /**
     * Only a newly created volume gets the loader manager; a reused one keeps whichever manager it
     * already had.
     */
    private static FoviaSourceDataset getOrCreateVolume(ImageSeries imageSeries,
            List<PersistentImageId> selectedVolume, SeriesSet provider, VolumeLoaderManager manager)
    {
        FoviaSourceDataset fovData = findExistingVolume(imageSeries, selectedVolume, provider);
        if (fovData == null) {
            fovData = createVolume(imageSeries, selectedVolume, provider);
            fovData.setLoaderManager(manager);
        }
        return fovData;
    }

    /**
     * Each call yields a distinct volume under a fresh random UID, even for the same images; reuse
     * goes through findExistingVolume.
     */
    @VisibleForTesting
    public static FoviaSourceDataset createVolume(ImageSeries imageSeries,
            List<PersistentImageId> selectedVolume, SeriesSet provider)
    {
        String uid = Uid.getRandomUid();
        FoviaSourceDataset fovData =
                FoviaSourceDataset.create(provider, uid, imageSeries, selectedVolume);
        return fovData;
    }

    /**
     * Looks only at the first image series of each handle in the series set; a match gets one more
     * reference on its dataset before it is returned, so each reuse counts as another holder.
     * Returns null when nothing matches.
     */
    private static FoviaSourceDataset findExistingVolume(ImageSeries imageSeries,
            List<PersistentImageId> selectedVolume, SeriesSet provider)
    {
        for (SessionSeries handle : (List<SessionSeries>) provider.getSeries()) {
            ImageSeries s = handle.getImageSeries(0);
            if (s instanceof FoviaSourceDataset) {
                FoviaSourceDataset fovData = (FoviaSourceDataset) s;
                if (fovData.matchesDataset(imageSeries, selectedVolume)) {
                    fovData.getDataset().addReference();
                    return fovData;
                }
            }
        }
        return null;
    }

    /**
     * Non-reslice views report MPR_AVERAGE instead of failing the cast.
     */
    public static FilterType getFilterType(ImageView view)
    {
        if (!hasReslice(view)) {
            return FilterType.MPR_AVERAGE;
        }

        return getReslice(view).getRenderDataProvider().getFilterType();
    }

    /**
     * Precondition: the view's dataset is a FilterKind, or getReslice throws ClassCastException.
     */
    public static void setFilterType(FilterType filter, ImageView view)
    {
        getReslice(view).setFilterType(filter);
    }

    /**
     * Reorients the reslice plane, then resets zoom, moves to the middle slice, updates the
     * pipeline and redraws with a display reset before scrolling to the image centre of the new
     * plane.
     */
    public static void setOrientation(ViewOrientation orientation, ImageView view)
    {
        FilterKind dataset = getReslice(view);
        ReslicePlane plane = new ReslicePlane(dataset.getResliceSettings(), dataset.getFoviaDataset());
        plane.setOrientation(orientation);
        view.zoom(1);
        // Integer middle: 7 images give index 3 and 8 give index 4.
        StackPositionIndex frame = new StackPositionIndex(view.getDataset().getImageCount() / 2);
        view.getViewport().getSequence().applyTransform(frame);
        // The pipeline is updated before the redraw and before the centre location is read, so
        // both work on the new plane.
        view.getRenderContext().updatePipelineState();
        refreshView(view, true);
        AbsoluteLocation location = view.getRenderContext().getImageCenterLocation();
        Viewer c = getViewerContext(view);
        scrollToLocation(view, location);
        view.hideScroller();
        view.showScroller();
    }

    /**
     * Orients the reslice from the slice normal that the given series reports for the volume's
     * first image id, moves to the middle slice and tries to show the requested location;
     * resetWindowLevel decides whether refreshView resets the display.
     */
    public static void applyOrientationAndLocation(ImageSeries image, ImageView view,
            AbsoluteLocation location, boolean resetWindowLevel)
    {
        FilterKind dataset = getReslice(view);
        ViewOrientation orientation =
                getOrientationForImage(image, dataset.getFoviaDataset().getSeriesInfo()
                        .getImageAt(new StackPositionIndex(0)));
        ReslicePlane plane = new ReslicePlane(dataset.getResliceSettings(), dataset.getFoviaDataset());
        plane.setOrientation(orientation);
        view.zoom(1);
        StackPositionIndex frame = new StackPositionIndex(view.getDataset().getImageCount() / 2);
        view.getViewport().getSequence().applyTransform(frame);

        // Any Throwable from locating the requested slice is dropped, so the orientation and
        // redraw below still run.
        try {
            scrollToLocation(view, location);
        } catch (Throwable t) {
            // locating the slice is best effort
        }

        view.getRenderContext().updatePipelineState();
        refreshView(view, resetWindowLevel);
        // The second scroll targets the render context's image centre as read after the redraw, so
        // it decides the final slice.
        AbsoluteLocation loc = view.getRenderContext().getImageCenterLocation();
        Viewer c = getViewerContext(view);
        scrollToLocation(view, loc);
        view.hideScroller();
        view.showScroller();
    }

    /**
     * Only the slice normal is used; the image's position and in-plane vectors play no part.
     */
    public static ViewOrientation getOrientationForImage(ImageSeries image, ImageId imageId)
    {
        ImageParameters imageParameters = image.getImageParameters(imageId);
        return ViewOrientation.getViewOrientationFromSliceNormal(imageParameters.getNormalVector());
    }

    /**
     * ImageSliceLocator picks a slice for the location from the sorted stack, accepting any
     * orientation; the view moves only when that position is valid and differs from the current
     * range, being made visible first and revalidated after.
     */
    public static void scrollToLocation(ImageView view, final AbsoluteLocation location)
    {
        RenderContext rc = view.getViewport();
        StackPositionIndex frame =
                ImageSliceLocator.locateSlice(view.getDataset(), rc.getSortedStack(), location,
                        view.getCurrentImageId(), OrientationFilter.ACCEPT_ALL);

        if (rc.getSortedStack().isValidPosition(frame) && !frame.equals(rc.getSequence().getRange())) {
            rc.setVisible(true);
            rc.getSequence().applyTransform(frame);
            view.getDataSource().revalidate();
        }
    }

    /**
     * Thickness is stored as the reslice slice gap; any change beyond EPSILON triggers a redraw
     * with display reset.
     */
    public static void setSlabThickness(double d, ImageView view)
    {
        FilterKind dataset = getReslice(view);
        if (isApproximatelyEqual(d, dataset.getResliceSettings().getSliceGap())) {
            return;
        }
        dataset.getResliceSettings().setSliceGap(d);

        refreshView(view, true);
    }

    public static double getSlabThickness(ImageView view)
    {
        FilterKind rep = getReslice(view);
        return rep.getResliceSettings().getSliceGap();
    }

    /**
     * Reports the reslice plane's slice count, widened to double.
     */
    public static double getReslicePosition(ImageView view)
    {
        FilterKind dataset = getReslice(view);
        ReslicePlane plane = new ReslicePlane(dataset.getResliceSettings(), dataset.getFoviaDataset());
        return plane.getSliceCount();
    }

    /**
     * Any filter other than the two 3D kinds is switched to parallel 3D before the table is set;
     * perspective stays perspective.
     */
    public static void setTransferFunction(View3DTransferFunction table, ImageView view)
    {
        FilterKind dataset = getReslice(view);
        FilterType type = dataset.getRenderDataProvider().getFilterType();
        if ((type != FilterType.VIEW3D_PARALLEL) && (type != FilterType.VIEW3D_PERSPECTIVE)) {
            dataset.setFilterType(FilterType.VIEW3D_PARALLEL);
        }
        dataset.setTransferFunction(table);
    }

    /**
     * The int arguments are grid indexes: the given reslice goes into cell y2, and new axial,
     * sagittal and coronal reslices of the same volume into cells x2, y1 and x1; the main view is
     * then centred on its image midpoint and its cell selected.
     */
    public static ViewportHost createReconstructionViews(FilterKind axialReslice, int x1, int y1,
            int x2, int y2, Viewer context)
    {
        FoviaSourceDataset fovs = axialReslice.getFoviaDataset();
        SeriesSet provider = context.getContext().getSeriesSet();
        ImageView mainView = null;
        ImageView axial = null;
        ImageView sagittal = null;
        ImageView coronal = null;

        mainView = createImageView(axialReslice, y2, false, true, context);

        axial = createReconstructionView(context, x2, fovs, AXIAL_LABEL,
                ViewOrientation.AXIAL, provider);
        sagittal = createReconstructionView(context, y1, fovs, SAGITTAL_LABEL,
                ViewOrientation.SAGITTAL, provider);
        coronal = createReconstructionView(context, x1, fovs, CORONAL_LABEL,
                ViewOrientation.CORONAL, provider);

        // The world midpoint with the frame of reference forms the location the main view is
        // scrolled to.
        ImageParameters imageParameters = mainView.getRenderContext().getImageParameters();
        AbsoluteLocation location =
                new AbsoluteLocation(imageParameters.getFrameOfReference(),
                        imageParameters.getMidpointWorld());
        scrollToLocation(mainView, location);

        ViewingArea viewingArea = context.getImageLayout();
        viewingArea.selectGridIndex(mainView.getDataSource().getGridIndex());
        return new MprViewSet(axial, sagittal, coronal, mainView);
    }

    /**
     * Same cell layout as createReconstructionViews, but each cell shows the series from
     * ViewerSettingsSingleton.getInstance() with default options and no reslice is built.
     */
    public static ViewportHost createViews(
            ViewingArea viewingArea,
            int x1, int y1,
            int x2, int y2)
    {
        ImageView mainView;

        mainView = createView(viewingArea, y2);

        ImageView axial = createView(viewingArea, x2);
        ImageView sagittal = createView(viewingArea, y1);
        ImageView coronal = createView(viewingArea, x1);

        viewingArea.selectGridIndex(mainView.getDataSource().getGridIndex());
        return new MprViewSet(axial, sagittal, coronal, mainView);
    }

    /**
     * The reslice gets a fresh UID in the internalVisible category; orientation is applied before
     * the filter is set to MPR_AVERAGE, and the dataset is refreshed last.
     */
    private static ImageView createReconstructionView(Viewer context,
            int viewId, FoviaSourceDataset fovs, String label, ViewOrientation orientation,
            SeriesSet provider)
    {
        FilterKind reslice = createReslice(fovs, Uid.getRandomUid(), label, provider, SeriesCategory.internalVisible);
        ImageView view = createImageView(reslice, viewId, false, true, context);
        setOrientation(orientation, view);
        setFilterType(FilterType.MPR_AVERAGE, view);
        reslice.getDataset().refresh();
        return view;
    }

    /**
     * Casts the viewing area's context to Viewer, which fails for any other context type.
     */
    private static ImageView createView(ViewingArea viewingArea, int index)
    {
        return createImageViewWithParameters(ViewerSettingsSingleton.getInstance(), index, false, false,
                (Viewer) viewingArea.getContext(), new SeriesViewDescription());
    }

    /**
     * Panel options come from StudyViewUtilities for that cell, based on the dataset's modality
     * and image count.
     */
    public static ImageView createImageView(ImageSeries dataset, int index, boolean shouldRegister,
            boolean showRotized, Viewer parent)
    {
        SeriesViewDescription options =
                StudyViewUtilities.getPanelFor(parent, index, dataset.getDataset().getModality(), dataset.getDataset().getImageCount());
        return createImageViewWithParameters(dataset, index, shouldRegister, showRotized, parent, options);
    }

    /**
     * Assigns the series to the grid cell by a series handle's UID and frame index, takes the
     * first view of the cell's film box and adds the dataset to the viewer model; with showRotized
     * the image parameters of a new ImageViewport over the view's render context are read as well.
     */
    private static ImageView createImageViewWithParameters(ImageSeries dataset, int index,
            boolean shouldRegister, boolean showRotized, Viewer parent, SeriesViewDescription options)
    {
        ViewingArea viewingArea = parent.getImageLayout();
        viewingArea.setSeries(index, dataset.createSeriesHandle().getSeriesUid(),
                dataset.createSeriesHandle().getFrameIndex(), PersistentImageId.NOT_USED, options);
        FilmBox seriesView = viewingArea.getSeriesView(index);
        ImageView view = seriesView.getView(0);
        if (showRotized) {
            new ImageViewport(view.getRenderContext()).getImageParameters();
        }
        parent.getModel().addSeries(dataset.getDataset());
        return view;
    }

    /**
     * Unchecked cast: any dataset other than a FilterKind throws ClassCastException.
     */
    private static FilterKind getReslice(ImageView view)
    {
        return (FilterKind) view.getDataset();
    }

    /**
     * Null means the group can be reformatted; a non-null string says why it cannot.
     */
    private static String getSubsetDescription(ImageSeries image, List<PersistentImageId> imageList)
    {
        return ImageValidator.getReformatError(image, imageList);
    }

    public static AdvancedSession getVolumeLoaderService(ProtocolRepository eventBus)
    {
        return eventBus.getService(AdvancedSession.class);
    }

    /**
     * The reset branch signals paint start and resets the reslice's display, so it needs a
     * FilterKind dataset; an image request, a redraw, revalidation and a display event follow in
     * that order.
     */
    public static void refreshView(ImageView view, boolean shouldResetDisplay)
    {
        if (shouldResetDisplay) {
            view.notifyPaintStarting();
            getReslice(view).resetDisplay();
        }

        ImageSeries dataset = view.getRenderContext().getSeriesModel();
        dataset.getChangeNotifier().fireImageRequest(new ImageEvent());

        view.refresh();
        view.getDataSource().revalidate();
        view.getCurrentObject().fireEvent(new DisplayEvent(dataset.createSeriesHandle()));
    }

    /**
     * Strict comparison: 1.0 and 1.0009 match, while 1.0 and 1.002 do not.
     */
    private static boolean isApproximatelyEqual(double d1, double d2)
    {
        return Math.abs(d1 - d2) < (double) EPSILON;
    }

    public static boolean isView3DFilter(FilterType type)
    {
        return (type.equals(FilterType.VIEW3D_PERSPECTIVE)
                || type.equals(FilterType.VIEW3D_PARALLEL));
    }

    /**
     * Throws IllegalStateException for a series that is not a reslice rather than returning false.
     */
    public static boolean isViewer3DReslice(FilterKind dataset)
    {
        if (!isReslice(dataset)) {
            throw new IllegalStateException("Dataset is not reformatted");
        }
        return isView3DFilter(dataset.getRenderDataProvider().getFilterType());
    }

    /**
     * Returns false for non-reslice views instead of throwing as isViewer3DReslice would.
     */
    public static boolean isView3D(ImageView view)
    {
        if (!hasReslice(view)) {
            return false;
        }
        return isViewer3DReslice(getReslice(view));
    }

    public static boolean hasReslice(ImageView view)
    {
        return isReslice(view.getDataset());
    }

    public static boolean isReslice(ImageSeries image)
    {
        return image instanceof FilterKind;
    }

    /**
     * Unchecked cast of the viewing area's context to Viewer.
     */
    public static Viewer getViewerContext(ImageView view)
    {
        Object context = view.getDataSource().getViewingArea().getContext();
        Viewer viewerContext = (Viewer) context;
        return viewerContext;
    }

    /**
     * Copies zoom, pan, flips, rotation, window level and colourmap inversion; the target's other
     * display fields are not touched here.
     */
    public static void copyDisplayParameters(DisplayParameters source, DisplayParameters target)
    {
        target.setRelativeZoomFactor(source.getRelativeZoomFactor());
        target.setPan(source.getPanX(), source.getPanY());
        target.setFlipX(source.getFlipX());
        target.setFlipY(source.getFlipY());
        target.setRotationAngle(source.getRotationAngle());
        target.setWindowLevel(source.getWindowLevel());
        target.getColourmapParameters().setInvert(source.getColourmapParameters().isInverted());
    }

    /**
     * Builds a copy of the current reslice under a fresh UID with the same plane, scale, filter
     * and, for parallel 3D, a copied transfer function, shows it in the current cell with the
     * current view's display parameters and overlays, registers its volume and refreshes it, then
     * shows the original reslice in that cell again.
     */
    public static void createCustomReconstruction(ImageView currentView)
    {
        FilterKind currentDataset = getReslice(currentView);
        Viewer viewerContext = getViewerContext(currentView);
        FilterKind customReconstruction =
                FilterKind.create(viewerContext.getContext().getSeriesSet(),
                        currentDataset.getFoviaDataset(), Uid.getRandomUid(),
                        "CUSTOM RECONSTRUCTION", SeriesCategory.internalVisible);
        MprUtils.copyReconstructionSettings(currentDataset, customReconstruction);

        int currentIndex = currentView.getDataSource().getGridIndex();

        MprUtils.createImageView(customReconstruction, currentIndex, false, true, viewerContext);
        // Read back from the cell that createImageView has just filled.
        ImageView view =
                viewerContext.getImageLayout().getSeriesView(currentIndex).getView(0);

        MprUtils.copyDisplayParameters(currentView.getDisplayParameters(), view.getRenderContext()
                .getDisplayParameters());
        ImageItemRegistry oldOverlays = currentView.getViewport().getOverlays();
        view.getViewport().getOverlays().addAllFrom(oldOverlays);
        MprUtils.registerReslice(viewerContext, customReconstruction);
        customReconstruction.getDataset().refresh();
        MprUtils.createImageView(currentDataset, currentIndex, false, true, viewerContext);
    }

    /**
     * Copies only when the destination reslice has as many images as its volume, zero slab
     * thickness and planes parallel to the volume's first image; otherwise it logs the reason and
     * returns.
     */
    public static void copyTools(RenderContext source, RenderContext destination)
    {
        FilterKind destinationDataset = (FilterKind) destination.getImage();
        FoviaSourceDataset fovDataset = destinationDataset.getFoviaDataset();
        String incompatibility = getCopyIncompatibility(destinationDataset, fovDataset);
        if (!StringCheck.isStringBlank(incompatibility)) {
            DebugManager.getDefault().printWarning(
                    "Cannot copy tools to Fovia reslice dataset because " + incompatibility);
            return;
        }

        ImageItemRegistry sourceOverlays = source.getOverlays();
        ImageItemRegistry destinationOverlays = destination.getOverlays();

        // Filter out source images that aren't in fovDataset
        List<ImageId> filteredSourceImages =
                Lists.newArrayList();
        List<ImageId> sourceImages =
                sourceOverlays.getImageIdsWithItems();

        for (ImageId image : sourceImages) {
            if (fovDataset.containsImage(image)) {
                filteredSourceImages.add(image);
            }
        }

        // Slice lookup is limited to orientations parallel to the normal of the volume's series
        // image.
        OrientationFilter orientationFilter =
            orientationFilterFor(fovDataset.getImageParameters(fovDataset.getSeriesImageId()).getNormalVector());

        // Map each source image to the matching image of the destination dataset
        Map<ImageId, ImageId> destinationImageMap =
                Maps.newHashMap();
        for (ImageId sourceImage : filteredSourceImages) {
            ImageParameters sourceImageParameters =
                    source.getImage().getImageParameters(sourceImage);
            AbsoluteLocation sourceImageLocation =
                    new AbsoluteLocation(sourceImageParameters.getFrameOfReference(),
                            sourceImageParameters.getMidpointWorld());
            StackPositionIndex destinationImageFrame =
                    ImageSliceLocator.locateSlice(destinationDataset, destination.getSortedStack(),
                            sourceImageLocation, null, orientationFilter);
            // A negative position means no slice was found, and the copy is aborted with an
            // exception instead of dropping those measurements.
            if (destinationImageFrame.getPosition() < 0) {
                throw new IllegalStateException("Attempting to copy tools from image: "
                        + sourceImage + " which does not exist in reslice subset");
            }
            destinationImageMap.put(sourceImage,
                    destination.getSortedStack().getImageAt(destinationImageFrame));
        }

        // Each filtered source image is a key here, since the loop above either mapped it or
        // threw.
        Set<ImageId> keys =
                destinationImageMap.keySet();
        for (ImageId key : keys) {
            ImageId destinationImage = destinationImageMap.get(key);

            List<Measurement> sourceItems =
                    sourceOverlays.getItems(key);

            for (Measurement item : sourceItems) {
                destinationOverlays.addItem(destinationImage, item.copy());
            }
        }

        List<Measurement> globalItems =
                sourceOverlays.getGlobalItems();

        for (Measurement item : globalItems) {
            // Volume-of-interest tools are not carried over; every other global item is copied.
            if (item instanceof VolumeOfInterestTool) {
                continue;
            }
            destinationOverlays.addGlobalItem(item.copy());
        }
    }

    /**
     * Captures the reference normal; an orientation is accepted only when isParallelOrientation
     * reports it parallel to that normal.
     */
    private static OrientationFilter orientationFilterFor(final Coordinate4D normal)
    {
        return new OrientationFilter() {
            @Override
            public boolean acceptOrientation(Coordinate4D orientation)
            {
                return isParallelOrientation(orientation, normal);
            }
        };
    }

    /**
     * Returns the first failing reason in the order count, thickness, parallel planes, or null; a
     * 120-image reslice over a 100-image volume reports the count mismatch even if its thickness
     * is also non-zero.
     */
    private static String getCopyIncompatibility(FilterKind destinationDataset,
            FoviaSourceDataset fovDataset)
    {
        if (destinationDataset.getImageCount() != fovDataset.getImageCount()) {
            return "the number of images in source dataset and reslice dataset do not match";
        }

        // Exact comparison with zero, unlike the EPSILON tolerance in setSlabThickness.
        if (destinationDataset.getResliceSettings().getSliceGap() != 0d) {
            return "the fovia reslice has a thickness greater than 0";
        }

        ImageId destinationImage =
                (ImageId) destinationDataset.getImageIds().get(0);

        ImageId fovImage =
                (ImageId) fovDataset.getImageIds().get(0);
        if (!areParallel(destinationDataset.getImageParameters(destinationImage).getNormalVector(),
                fovDataset.getImageParameters(fovImage).getNormalVector())) {
            return "the image planes are not parallel";
        }
        return null;
    }

    private static boolean areParallel(Coordinate4D v1, Coordinate4D v2)
    {
        return VectorOrientation.isParallel(UNIT_COSINE, v1, v2);
    }

    /**
     * Writes the source origin, row and column vectors into the destination settings through a
     * ReslicePlane, with the source slice gap as the scale, then copies the filter type; the
     * transfer function is copied only for VIEW3D_PARALLEL, so a perspective source leaves the
     * destination's as it was.
     */
    private static void copyReconstructionSettings(FilterKind source, FilterKind destination)
    {
        VolumeRenderDataProvider sourceProvider = source.getRenderDataProvider();
        ResliceSeriesHeader sourceRecons = source.getResliceSettings();

        ResliceSeriesHeader recons = destination.getResliceSettings();
        ReslicePlane plane = new ReslicePlane(recons, source.getFoviaDataset());
        plane.setPoints(sourceRecons.getOrigin(), sourceRecons.getRowVector(), sourceRecons.getColumnVector());
        plane.setScale(sourceRecons.getSliceGap());

        destination.setFilterType(sourceProvider.getFilterType());
        if (sourceProvider.getFilterType() == FilterType.VIEW3D_PARALLEL) {
            destination.setTransferFunction(sourceProvider.getTransferFunction().copy());
        }
    }

    public static FrameOfReference getFrameOfReference(ImageView contextView)
    {
        return contextView.getRenderContext().getImageParameters().getFrameOfReference();
    }

    /**
     * Adds the reslice's volume dataset to the viewer's series (its model keeps series by UID).
     */
    public static void registerReslice(Viewer c, FilterKind image)
    {
        c.getModel().addSeries(image.getFoviaDataset().getDataset());
    }

    public static void onResliceRemoved(Viewer c, FilterKind reslice)
    {
    }

    /**
     * Public wrapper over areParallel, used by the filter from orientationFilterFor.
     */
    public static boolean isParallelOrientation(Coordinate4D v1, Coordinate4D v2)
    {
        return areParallel(v1, v2);
    }
}

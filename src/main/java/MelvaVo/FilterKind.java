/*
 * Presents a reslice of a loaded volume as an image series whose images are rendered on request.
 * create builds the header from the dataset, including the rescale read from the dataset's header,
 * and registers the series through SingleSeriesReader with a loader that builds a FilterKind.
 * Image requests go through a VolumeRenderContext that is made lazily and kept until resetDisplay
 * drops it; changing the filter type or transfer function calls resetDisplay. As its own
 * VolumeRenderDataProvider, it supplies the slab thickness, the slice direction and the distances
 * from the image plane to the ends of the volume.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.transform.Box3D;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.ParametricLine;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.io.PrintStream;

/**
 * The MPR reslice series: images cut from a loaded volume (its FoviaSourceDataset) along the
 * plane that its ResliceSeriesHeader describes, rendered by the volume rendering service. It is
 * its own render data provider: filter, transfer function, slab and slice direction.
 */
public class FilterKind extends ImageSeries implements VolumeRenderDataProvider {
    private final FoviaSourceDataset foviaDataset;
    private final ResliceSeriesHeader resliceSettings;
    private final String label;
    /**
     * MPR_MIP until setFilterType changes it.
     */
    private FilterType filterType = FilterType.MPR_MIP;
    /**
     * Null until setTransferFunction is called.
     */
    private View3DTransferFunction transferFunction = null;
    /**
     * Read and replaced only under this object's lock, in getImageData and resetDisplay.
     */
    private VolumeRenderContext imageCache = null;

    public FilterKind(TransferQueue reader, FoviaSourceDataset foviaDataset, ResliceSeriesHeader resliceSettings, String label) {
        super(0, reader, new CalibrationFactorStore());
        this.foviaDataset = foviaDataset;
        this.resliceSettings = resliceSettings;
        this.label = label;
    }

    /**
     * Builds the reslice of the volume under a new series UID and registers it in the series set,
     * as the other derived series are made.
     */
    public static FilterKind create(SeriesSet provider, final FoviaSourceDataset foviaDataset, String uid,
            final String label, SeriesLocation location) {
        ImageId referenceId = foviaDataset.getSeriesImageId();
        // The header carries the new uid, the source series UID, the volume's pixel value range
        // and the rescale read at the reference image.
        final ResliceSeriesHeader header = new ResliceSeriesHeader(foviaDataset, uid,
                foviaDataset.getSourceSeriesInstanceUid(), foviaDataset.getPixelValueRange(),
                createRescale(foviaDataset.getSeriesHeader(), referenceId));
        // Of its arguments, the loader uses only the reader; the dataset, header and label come
        // from the enclosing call.
        DirectoryLockLoader factory = new DirectoryLockLoader() {
            @Override
            public ImageSeries open(DirectoryLock lock, TransferQueue reader) {
                return new FilterKind(reader, foviaDataset, header, label);
            }
        };
        SeriesRequest request = new SeriesRequest(header, foviaDataset.getImageSource(), factory);
        return (FilterKind) SingleSeriesReader.acquireReader(provider, request, location);
    }

    /** The volume's rescale, which the reslice's pixels keep. */
    private static LinearTransform1D createRescale(SeriesHeader header, ImageId imageId) {
        try {
            // The header falls back to 1.0 and 0.0 when it lacks these values.
            return new LinearTransform1D(header.getElementValueDouble(imageId, 490, 1.0), header.getElementValueDouble(imageId, 489, 0.0));
        } catch (TransformException e) {
            // A header that cannot form a valid transform gets the identity instead of failing the
            // reslice.
            return LinearTransform1D.createIdentityTransform();
        }
    }

    public FoviaSourceDataset getFoviaDataset() {
        return foviaDataset;
    }

    public ResliceSeriesHeader getResliceSettings() {
        return resliceSettings;
    }

    public String getLabel() {
        return label;
    }

    public VolumeRenderDataProvider getRenderDataProvider() {
        return this;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        // A new filter changes what must be rendered, so the cached images are reset.
        resetDisplay();
    }

    public void setTransferFunction(View3DTransferFunction transferFunction) {
        this.transferFunction = transferFunction;
        resetDisplay();
    }

    /** Drops the rendered images, so that they are rendered again with the current settings. */
    public synchronized void resetDisplay() {
        // The cache is disposed only when it no longer matches its source; otherwise it is kept.
        // In both cases, listeners are notified with a null image.
        if (imageCache != null && !imageCache.matchesSource()) {
            imageCache.dispose();
            imageCache = null;
        }
        getChangeNotifier().notifyImage(null);
    }

    public int getComponentCount() {
        // Three components for the two 3D view filters and one for any other; for example, the
        // default MPR_MIP gives 1.
        return filterType == FilterType.VIEW3D_PARALLEL || filterType == FilterType.VIEW3D_PERSPECTIVE ? 3 : 1;
    }

    @Override
    public boolean isVolumeBased() {
        return true;
    }

    @Override
    public boolean isReconstructed() {
        return true;
    }

    @Override
    public ImageDataSource createSeriesData() {
        return new ReslicePositionTransform(resliceSettings);
    }

    @Override
    public int getImageCount() {
        // The count comes from the reslice header, not from loaded files.
        return resliceSettings.getNumberOfImages();
    }

    @Override
    public ImageParameters getImageParameters(ImageId imageId) {
        // Combines the image grid and scale from the series data, the pixel value range from the
        // reslice header, and this series as the provider.
        return new ComponentImageParameters(getSeriesData().getImageGrid(imageId),
                DicomPixelUtils.getPixelValueRange(resliceSettings, imageId), getSeriesData().getScale(imageId), this);
    }

    @Override
    public synchronized CachedImage getImageData(ImageId imageId) {
        // Created on the first request and reused until resetDisplay disposes it; both methods are
        // synchronized, so a reset cannot clear the cache in the middle of a request.
        if (imageCache == null) {
            imageCache = new VolumeRenderContext(this);
        }
        return imageCache.getImageOf(imageId);
    }

    @Override
    public void dump(PrintStream out, int indent) {
        // Prints this series with its label, then the dataset one indent level deeper.
        out.println(StringPad.getIndentSpaces(indent) + this + ": " + label);
        foviaDataset.dump(out, indent + 1);
    }

    // VolumeRenderDataProvider

    public FilterType getFilterType() {
        return filterType;
    }

    /** The slab is as thick as the reslice's slice gap. */
    public double getSlabThickness() {
        return resliceSettings.getSliceGap();
    }

    public View3DTransferFunction getTransferFunction() {
        return transferFunction;
    }

    public double getDistanceToFirstSlice(Object imageParameters) {
        // When the plane lies inside the volume, the minimum is negative, so negating it gives a
        // positive distance; for example, an extent of -20 to 35 gives 20 to the first slice and
        // 35 to the last.
        return -getVolumeExtent((ImageParameters) imageParameters).getMinimum();
    }

    public double getDistanceToLastSlice(Object imageParameters) {
        return getVolumeExtent((ImageParameters) imageParameters).getMaximum();
    }

    /** How far the volume reaches behind (minimum) and before (maximum) the image plane. */
    private DoubleRange getVolumeExtent(ImageParameters parameters) {
        Box3D bounds = foviaDataset.getBounds();
        // Projects the corners of the volume's bounding box onto the line through the image
        // midpoint along the slice vector, which gives signed distances from the plane.
        return bounds.projectCornersToLine(new ParametricLine(parameters.getMidpointWorld(), getSliceVector()));
    }

    public Coordinate4D getSliceVector() {
        // Normalized so that the projected distances come out in spatial units.
        return resliceSettings.getNormalVector().normalizeSpatialLength();
    }
}

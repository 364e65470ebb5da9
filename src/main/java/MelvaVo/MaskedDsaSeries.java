/*
 * Derived image series that subtracts a chosen mask frame from each source frame. create builds a
 * header over the given ids and obtains the series through a shared reader. Each frame is a
 * MaskedFrame, computed on demand from the source pixels, the mask pixels, a multiplier and an
 * offset. The offset is the source's default window centre mapped back through its pixel value
 * transform, and each MaskedFrame invalidates itself on view events from the series.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.logging.DebugManager;

import java.util.List;

public class MaskedDsaSeries extends ImageStackSeries {
    /**
     * Creates a MaskedFrame for each image and is refreshed on every load.
     */
    private final ImageSeriesView sourceCache;
    /**
     * Weight applied to both the mask and the offset; 1.0 subtracts the mask at full strength.
     */
    private double multiplier = 1.0;
    private ImageId maskImageId;
    /**
     * Pixel offset added after subtraction, computed once in the constructor from the default
     * window level.
     */
    private int maskFrameNumber;

    public MaskedDsaSeries(TransferQueue reader, ImageSeries source, ImageIdMapping mapping) {
        super(reader, source, mapping);
        this.sourceCache = new PixelSourceFactory(this) {
            @Override
            public CachedImage createImage() {
                return new MaskedFrame(this);
            }
        };
        // The first image in stack order is the initial mask.
        this.maskImageId = this.getSeriesInfo().getImageAt(new StackPositionIndex(0));
        this.maskFrameNumber = this.computeMaskFrame();
    }

    public static MaskedDsaSeries create(SeriesSet seriesSet, ImageSeries source, List ids) {
        ImageListSeriesHeader header = new ImageListSeriesHeader(source.getSeriesHeader(), Uid.getRandomUid(), source.getSeriesHeader().getSeriesDescription(), ids) {
            @Override
            public Object getElementValue(int imageId, int element) {
                // Element 464 reads as absent for every image; all other elements come from the
                // source header.
                return element == 464 ? null : super.getElementValue(imageId, element);
            }

            @Override
            public int getImageFrameNumber(int imageId) throws SeriesHeaderMissingValueException {
                // Each image reports frame 0.
                return 0;
            }
        };
        ImageIdMapping mapping = ImageStackSeries.buildMapping(header);
        DirectoryLockLoader loader = new DirectoryLockLoader() {
            @Override
            public ImageSeries open(DirectoryLock lock, TransferQueue reader) {
                return new MaskedDsaSeries(reader, source, mapping);
            }
        };
        // The loader builds the series when the reader opens it; the cast assumes the reader
        // returns the series that loader built.
        return (MaskedDsaSeries)SingleSeriesReader.acquireReader(seriesSet, new SeriesRequest(header, source.getImageSource(), loader), SeriesCategory.internal);
    }

    @Override
    public void load() {
        // sourceCache is final and assigned in the constructor, so it can be null here only if
        // load runs during superclass construction.
        if (this.sourceCache != null) {
            this.sourceCache.refresh();
        }

        super.load();
    }

    /**
     * Maps the source's default window centre from display values back to stored pixel values,
     * falling back to identity when the transform cannot be obtained, then rounds. Example: centre
     * 40 through a linear transform with slope 1 and intercept -1024 gives 1064.
     */
    private int computeMaskFrame() {
        ImageSeries source = this.getSourceSeries();
        WindowLevel defaultWin = source.getDefaultWindowLevel(source.getSeriesImageId());

        Transform1D transformer;
        try {
            transformer = source.getImageParameters(source.getSeriesImageId()).getPixelValueTransform();
        } catch (TransformException exception) {
            transformer = LinearTransform1D.createIdentityTransform();
        }
        return (int)Math.round(transformer.inverseTransform(defaultWin.getCentre()));
    }

    /**
     * Bypasses the override below and returns the unmasked frame from the parent class.
     */
    public CachedImage getSourceFrame(ImageId id) {
        return super.getImageData(id);
    }

    @Override
    public CachedImage getImageData(ImageId id) {
        // When the mask's scale is smaller than the target's, the view state takes its scale,
        // intercept and inverted flag from the mask instead.
        ImageId target = this.getImageMapping().mapSourceToTarget(id);
        ImageId mask = this.getImageMapping().mapSourceToTarget(this.getMaskImageId());
        ImageSeries source = this.getSourceSeries();
        double maskScaleFactor = source.getImageScale(mask);
        double scaleFactor = source.getImageScale(target);
        if (maskScaleFactor < scaleFactor) {
            target = mask;
        }

        CachedImage newImage = this.sourceCache.getImageOf(id);
        ViewTransformState transform = newImage.getViewState();
        transform.setPan(source.getImageScale(target), source.getImageIntercept(target));
        transform.setInverted(source.isImageViewed(target));
        return newImage;
    }

    public ImageId getMaskImageId() {
        return this.maskImageId;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
        this.showImage(null);
    }

    public void setMaskImageId(ImageId maskImageId) {
        this.maskImageId = maskImageId;
        this.showImage(null);
    }

    public int getMaskFrameNumber() {
        return this.maskFrameNumber;
    }

    public static double multiplierOf(MaskedDsaSeries series) {
        return series.multiplier;
    }

    public static int maskFrameNumberOf(MaskedDsaSeries series) {
        return series.maskFrameNumber;
    }

    /**
     * Computes its pixels from the source frame and the mask frame. It reuses its pixel arrays
     * between computations and reallocates them only when the pixel count changes.
     */
    private class MaskedFrame extends ComputedVolumeImageBuffer implements ImageEventDispatcherListener {
        private static final int MAX_PIXEL_VALUE = 65535;
        private static final int SHIFT_BITS = 8;
        private static final int ROUNDING = 128;
        /**
         * Holds the source pixels and is then overwritten in place with the result.
         */
        public short[] pixels = null;
        public short[] maskPixels = null;

        /**
         * Registered with the series here and removed only in dispose. Any view event then
         * invalidates this frame.
         */
        public MaskedFrame(VolumeImageManager parent) {
            super(parent, parent.getSeries().getSeriesImageId());
            MaskedDsaSeries.this.getChangeNotifier().addListener(this);
        }

        @Override
        public void dispose() {
            MaskedDsaSeries.this.getChangeNotifier().removeListener(this);
            super.dispose();
        }

        @Override
        public void computeImage(ShortPixelBuffer buffer) {
            CachedImage dsaFrame = MaskedDsaSeries.this.getSourceFrame(MaskedDsaSeries.this.getMaskImageId());
            CachedImage sourceFrame = MaskedDsaSeries.this.getSourceFrame(this.getImageId());
            int count = this.getPixelCount();
            // Frames of differing sizes are not subtracted; a warning is logged and the buffer is
            // left as it was.
            if (dsaFrame.getPixelCount() == count && sourceFrame.getPixelCount() == count) {
                if (this.pixels == null || this.pixels.length != count) {
                    this.pixels = new short[count];
                }

                if (this.maskPixels == null || this.maskPixels.length != count) {
                    this.maskPixels = new short[count];
                }

                dsaFrame.readPixels(this.maskPixels, 0, count);
                sourceFrame.readPixels(this.pixels, 0, count);
                // Both the offset and the mask weight scale with the multiplier. The weight is
                // fixed point with 8 fractional bits, so 1.0 becomes 256 and 0.5 becomes 128.
                int maskFrameNumber = (int)Math.round(MaskedDsaSeries.multiplierOf(MaskedDsaSeries.this) * (double) MaskedDsaSeries.maskFrameNumberOf(MaskedDsaSeries.this));
                int scale = (int)Math.round(MaskedDsaSeries.multiplierOf(MaskedDsaSeries.this) * 256.0);

                // Subtract the scaled mask (fixed point, 8 fractional bits), add the offset and clamp to 16 bits
                for(int i = 0; i < this.maskPixels.length; ++i) {
                    // The masks read each short as unsigned, 0 to 65535. Example: source 1000,
                    // mask 900, scale 256 and offset 100 give (256*900+128)>>8 = 900, so the
                    // result is 1000-900+100 = 200.
                    int pixelValue = (this.pixels[i] & '\uffff') - (scale * (this.maskPixels[i] & '\uffff') + 128 >> 8) + maskFrameNumber;
                    if (pixelValue > '\uffff') {
                        pixelValue = '\uffff';
                    }

                    if (pixelValue < 0) {
                        pixelValue = 0;
                    }

                    this.pixels[i] = (short)(pixelValue & '\uffff');
                }

                buffer.setPixelValues(this.pixels, 0, 0, count);
            } else {
                DebugManager.getDefault().printWarning("DsaDataset cannot compute image: Mismatched buffer sizes");
            }

        }

        /**
         * Any view event from the series marks this frame for recomputation.
         */
        @Override
        public void onViewEvent(ImageEvent event) {
            this.invalidate();
        }

        @Override
        public void onError(Throwable exception) {
        }

        @Override
        public void areAllImagesViewed() {
        }

        @Override
        public void isViewed() {
        }

        @Override
        public void isImageComplete(ImageId id) {
        }
    }
}

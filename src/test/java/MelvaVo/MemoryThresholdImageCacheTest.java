/*
 * Builds a one-image series over a subclass of EmptySeries whose image id list holds just that
 * image. It then runs MemoryThresholdImageCache.loadImage for the image and expects the image's
 * data to still be allocated afterwards.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The background task that holds the image data of a series to the memory of the host.
 */
class MemoryThresholdImageCacheTest {

    /** A series of one image, whose data is the given image. */
    private static ImageSeries seriesOf(final ImageId imageId, final CachedImage image) {
        final TransferQueue queue = new EmptySeries() {
            @Override
            public List getImageIdList(DatasetKey dataset) {
                // The same single id is listed for any dataset, so the cache sees exactly one
                // image.
                return Collections.singletonList(imageId);
            }
        };
        return new ImageSeries(0, queue, NoCalibration.getInstance()) {
            @Override
            public int getImageCount() {
                return 1;
            }

            @Override
            public ImageParameters getImageParameters(ImageId id) {
                return null;
            }

            @Override
            public CachedImage getImageData(ImageId id) {
                return image;
            }

            @Override
            public void dump(PrintStream out, int indent) {
            }
        };
    }

    @Test
    void keepsTheImageDataWhileMemoryIsPlentiful() {
        final ImageId imageId = new ImageId(0);
        final CachedImage image = new CachedImage(null, imageId, 4, 4);
        // A 4 by 4 image uses very little memory, so memory stays plentiful for the check.
        image.initialize();

        MemoryThresholdImageCache.create(seriesOf(imageId, image)).loadImage(imageId);

        // With memory plentiful, the cache is expected to keep the image's data rather than
        // release it.
        assertTrue(image.isAllocated());
    }
}

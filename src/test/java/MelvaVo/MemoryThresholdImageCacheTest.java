package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The background task that holds the image data of a series to the memory of the host.
 */
class MemoryThresholdImageCacheTest {

    /** A series of one image, whose data is the given image. */
    private static ImageSeries seriesOf(final ImageId imageId, final CachedImage image) {
        final SeriesHeader header = new SeriesHeader() {
            @Override
            public Object getElementValue(int sopInstanceIndex, int dicomTag) {
                return null;
            }
        };
        final TransferQueue queue = new TransferQueue() {
            @Override
            public List getImageIdList(DatasetKey dataset) {
                return Collections.singletonList(imageId);
            }

            @Override
            public ImageSeries createReader(DirectoryLock session, int priorityIndexForSeries) {
                return null;
            }

            @Override
            public boolean isComplete() {
                return false;
            }

            @Override
            public boolean supportsPartialLoad() {
                return false;
            }

            @Override
            public void setLoadProgress(double progress) {
            }

            @Override
            public boolean loadDataset(Object openTask, Set inbox, SeriesPriorityState priority, boolean autoPlay) {
                return false;
            }

            @Override
            public void release() {
            }

            @Override
            public void reload() {
            }

            @Override
            public void prefetchImage(ImageId id) {
            }

            @Override
            public void unloadImage(ImageId id) {
            }
        };
        return new ImageSeries(0, queue, NoCalibration.getInstance()) {
            @Override
            public SeriesHeader getSeriesHeader() {
                return header;
            }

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
        image.initialize();

        MemoryThresholdImageCache.create(seriesOf(imageId, image)).loadImage(imageId);

        assertTrue(image.isAllocated());
    }
}

/*
 * Checks that an ImageStore built over an empty series can be garbage-collected once that series
 * has loaded. The test holds the store only through a weak reference.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.File;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

class ImageStoreTest {

    @Test
    void aStoreIsLetGoOnceItsSeriesIsLoaded() throws Exception {
        ImageSeries series = new ImageSeries(0, new EmptySeries(), NoCalibration.getInstance()) {
            public int getImageCount() { return 0; }
            public ImageParameters getImageParameters(ImageId imageId) { return null; }
            public CachedImage getImageData(ImageId imageId) { return null; }
            public void dump(PrintStream out, int indent) {}
        };
        // Only the WeakReference points at the new store, so nothing in the test itself keeps the
        // store reachable.
        WeakReference<ImageStore> store = new WeakReference<ImageStore>(new ImageStore(new File("."), series, false, false));
        series.load();

        ExceptionDispatcher.getInstance().fireEvent(new MessageException("1.2.3"));
        // Allows up to 50 collections, 20 ms apart, about one second in all, before the assertion.
        for (int i = 0; i < 50 && store.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }

        assertNull(store.get());
    }
}

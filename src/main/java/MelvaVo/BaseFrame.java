/*
 * An image series with no content. It is built with index 0, the given TransferQueue and the
 * shared NoCalibration instance. It reports zero images, CachedImage.EMPTY, NullImageParameters,
 * series image id 0 and display priority 1.0. Its only state is an ImageIndexer created with each
 * object and returned by getSeriesInfo.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.NullImageParameters;

import java.io.PrintStream;

public abstract class BaseFrame extends ImageSeries {
    private final ImageIndexer store = new ImageIndexer();

    public BaseFrame(TransferQueue series) {
        super(0, series, NoCalibration.getInstance());
    }

    @Override
    public CachedImage getImageData(ImageId id) {
        return CachedImage.EMPTY;
    }

    @Override
    public double getDisplayPriority() {
        return 1.0D;
    }

    @Override
    public int getImageCount() {
        return 0;
    }

    @Override
    public ImageParameters getImageParameters(ImageId id) {
        return NullImageParameters.getInstance();
    }

    @Override
    public void dump(PrintStream out, int indentLevel) {
    }

    @Override
    public ImageId getSeriesImageId() {
        return new ImageId(0);
    }

    @Override
    public ImageIndexer getSeriesInfo() {
        return this.store;
    }
}

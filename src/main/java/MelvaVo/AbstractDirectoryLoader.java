/*
 * Base for image series whose image count comes from an ImageSlot model and whose per-image
 * parameters are built from the series data and header. Construction stores the model, hands the
 * lock to the subclass through initLock, then closes the series data.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;

public abstract class AbstractDirectoryLoader extends ImageSeries {

    public ImageSlot model;

    public AbstractDirectoryLoader(int language, TransferQueue headers, ImageSlot model) {
        // Delegates with a null lock, so initLock receives null on this path.
        this(null, language, headers, model);
    }

    public AbstractDirectoryLoader(DirectoryLock lock, final int language, TransferQueue headers, ImageSlot model) {
        super(language, headers, new CalibrationFactorStore());
        this.model = model;
        // Called from the constructor after model is set but before any subclass field
        // initialisers run.
        initLock(lock);
        getSeriesData().close();
    }

    public abstract void initLock(DirectoryLock lock);

    @Override public int getImageCount() {
        return model.getCount();
    }

    @Override public ImageParameters getImageParameters(final ImageId imageId) {
        return new PixelParameters(this, getSeriesData().getImageGrid(imageId),
                                   DicomPixelUtils.getPixelValueRange(getSeriesHeader(), imageId),
                                   getSeriesData().getScale(imageId));
    }

    public ImageSlot getModel() {
        return model;
    }

    @Override public void dump(PrintStream out, int indent) {
        String p = StringPad.getIndentSpaces(indent);
        out.println(p + this);
        getSeriesData().dump(out, indent + 1);
    }
}

package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

/**
 * Callbacks for image loading outcomes. Errors are reported either for a series location or for a
 * whole series.
 */
public interface StatusListener {

    void onImageLoaded(Series2 series);

    void onError(LocalizedMessage msg, SeriesLocation imageId);

    void onImageError(LocalizedMessage msg, Series2 series2);
}

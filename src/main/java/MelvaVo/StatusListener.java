/*
 * Callbacks reporting that a series' image loaded, or failed with a localized message.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

public interface StatusListener {

    void onImageLoaded(SessionSeries series);

    void onError(LocalizedMessage msg, SeriesLocation imageId);

    void onImageError(LocalizedMessage msg, SessionSeries series2);
}

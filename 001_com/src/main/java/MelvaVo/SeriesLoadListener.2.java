package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * Listener that listens for series loading events.
 *
 */
public interface SeriesLoadListener {
    /**
     * Called when a series finishes loading. current flags the current series.
     */
    void onSeriesLoaded(StudyContext context, SeriesLocator uid, SeriesHeader header, boolean current);
}

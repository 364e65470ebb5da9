/*
 * Callbacks for a loaded series and for a load failure at a series location.
 */
package MelvaVo;

public interface LoadListener {
    void onEvent(SessionSeries series);
    void onError(SeriesLocation location, Throwable t);
    
    /**
     * Shared listener that ignores both events, for callers that need no notification.
     */
    LoadListener NONE = new LoadListener() {
        public void onEvent(final SessionSeries viewerSeries)
        {
        }

        public void onError(final SeriesLocation location, final Throwable t)
        {
        }
    };
}

/*
 * Signals that a series reader cannot be set on a multi-view series, naming its UID and view
 * count.
 */
package MelvaVo;

public class SeriesMultiViewException extends Exception {
    public SeriesMultiViewException(String uid, int viewCount) {
        super("Series " + uid + " has " + viewCount + " views.  Cannot set a series reader with multiple views.");
    }
}

package MelvaVo;

import java.util.Collections;

/**
 * The chat server's features, as found by service discovery (see ServerFeatureSet).
 */
public interface FeatureLookup
{
    /** No feature enabled, as when the server could not be asked. */
    public static final FeatureLookup EMPTY = new ServerFeatureSet(Collections.EMPTY_MAP, Collections.EMPTY_MAP);

    /** The features assumed before the server has been asked: none. */
    public static final FeatureLookup DEFAULT = EMPTY;

    /** False for a feature the server did not report. */
    public boolean isFeatureEnabled(RosterFeature feature);

    /** The data the server sent with the feature, or null. */
    public Object getFeatureData(RosterFeature feature);
}

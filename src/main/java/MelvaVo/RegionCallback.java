package MelvaVo;

/**
 * Listen to changes in some aspect of the Region.
 *
 */
public interface RegionCallback
{
    /**
     * Receives the changed region and its image; clearing passes neither.
     */
    void onRegionChanged(Region region, CachedImage image);
    void onRegionCleared();
}

package MelvaVo;

/**
 * Define what state the cache is in for describing the image cache
 * status during updates.
 */
public enum CacheStatus
{
    /** Image is present in cache. */
    CACHED,
    /** Cache status is not known. */
    UNKNOWN
}

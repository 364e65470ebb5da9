package MelvaVo;

/**
 * The kind of place a series location points at, as the location lookups report it.
 */
public enum SeriesLocationOptions {
    /** Where the series is cannot be told (the server was unavailable). */
    UNKNOWN,
    /** On a server that is connected now. */
    ONLINE,
    /** On a server that is offline. */
    OFFLINE,
    /** In the local cache. */
    CACHED,
    /** On a server and ready to be sent. */
    AVAILABLE,
    /** In the archive, to be retrieved first. */
    ARCHIVE_KEY
}

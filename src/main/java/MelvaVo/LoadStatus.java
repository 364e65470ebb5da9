package MelvaVo;

/**
 * Load state of a series, forwarded by StudyPanel2.setLoadStatus to its thumbnails.
 */
public enum LoadStatus
{
    UNKNOWN, ONLINE, OFFLINE, RETRIEVING
}

package MelvaVo;

/**
 * Load state of a series, forwarded by StudyThumbnailGroup.setLoadStatus to its thumbnails.
 */
public enum LoadStatus
{
    UNKNOWN, ONLINE, OFFLINE, RETRIEVING
}

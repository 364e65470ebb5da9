package MelvaVo;

/**
 * Supplies an SeriesLocator to callers.
 */
public interface ImageSetSource {
    SeriesLocator getImageSet();
}

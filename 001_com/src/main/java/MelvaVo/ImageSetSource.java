package MelvaVo;

/**
 * Supplies an ImageSet to callers.
 */
public interface ImageSetSource {
    ImageSet getImageSet();
}

package MelvaVo;

/**
 * Gives, for one series, the image result and the index to use.
 */
public interface VersionResolver {
    Measurement resolveImage(ImageContext2 series);

    int resolveIndex(ImageContext2 series);
}

/*
 * Maps an image view context to a measurement and to an index.
 */
package MelvaVo;

public interface VersionResolver {
    Measurement resolveImage(ImageViewContext series);

    int resolveIndex(ImageViewContext series);
}

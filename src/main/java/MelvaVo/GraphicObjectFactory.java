/*
 * Resolves every image to a new TextAnnotation at the image's coordinate, and every index to 0.
 */
package MelvaVo;

public class GraphicObjectFactory implements VersionResolver {

    @Override
    public Measurement resolveImage(ImageViewContext image) {
        Measurement result = new TextAnnotation(image.getCoordinate());
        return result;
    }

    @Override
    public int resolveIndex(ImageViewContext image) {
        return 0;
    }
}

/*
 * Supplies a linear measurement tool built from an image view context's source, id and coordinate,
 * and always resolves index 1.
 */
package MelvaVo;

public class ListItemFactory implements VersionResolver {

    @Override
    public Measurement resolveImage(ImageViewContext imgContext2) {
        return new LinearMeasurementTool(imgContext2.getImageSource(),
                imgContext2.getImageId(), imgContext2.getCoordinate());
    }

    @Override
    public int resolveIndex(ImageViewContext imgContext2) {
        return 1;
    }

}

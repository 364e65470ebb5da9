/*
 * Builds an angle measurement tool from a view context's image source, id and coordinate, and
 * reports a fixed index of 1.
 */
package MelvaVo;

public class SimpleAngleMeasurementFactory implements VersionResolver{

	@Override
	public Measurement resolveImage(ImageViewContext source) {
		return new SimpleAngleMeasurementTool(source.getImageSource(),source.getImageId(),source.getCoordinate());
	}

	@Override
	public int resolveIndex(ImageViewContext source) {
		return 1;
	}

	
}

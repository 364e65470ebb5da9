package MelvaVo;

public class DefaultModelFactory2 implements VersionResolver{

	@Override
	public Measurement resolveImage(ImageContext2 source) {
		// Always an angle measurement tool, whatever the source.
		return new SimpleAngleMeasurementTool(source.getImageSource(),source.getImageId(),source.getCoordinate());
	}

	@Override
	public int resolveIndex(ImageContext2 source) {
		// Always 1, whatever the source.
		return 1;
	}

	
}

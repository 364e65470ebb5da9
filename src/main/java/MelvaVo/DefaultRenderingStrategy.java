/*
 * Answers resolver queries with fixed choices: each image context becomes an ellipse measurement
 * built from that context's image source, id and coordinate.
 */
package MelvaVo;

public class DefaultRenderingStrategy implements VersionResolver
{
	@Override
	public Measurement resolveImage(ImageViewContext context)
	{
		return EllipseMeasurementTool.create(context.getImageSource(), context.getImageId(), context.getCoordinate());
	}

	@Override
	public int resolveIndex(ImageViewContext context)
	{
		// Always 3; the context is not consulted.
		return 3;
	}
}

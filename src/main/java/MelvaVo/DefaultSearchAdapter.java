/*
 * Implements VersionResolver by building an EllipticalAnnotation from each key's image source, id
 * and coordinate, together with the stored context.
 */
package MelvaVo;

public class DefaultSearchAdapter implements VersionResolver {

	/**
	 * Set once by the constructor and passed unchanged into every annotation created.
	 */
	private ToolContext context;

	public DefaultSearchAdapter(ToolContext context) {
		this.context = context;
	}

	@Override
	public Measurement resolveImage(ImageViewContext key) {
		return EllipticalAnnotation.create(key.getImageSource(), key.getImageId(), key.getCoordinate(), context);
	}

	@Override
	public int resolveIndex(ImageViewContext key) {
		// Always resolves to index 0, whatever the key.
		return 0;
	}
}

/*
 * Resolves every image context to a new CobbAngleTool built from its image source, image id and
 * coordinate; resolveIndex returns 1 for every key.
 */
package MelvaVo;

public class ProviderFactory implements VersionResolver
{

    @Override
    public Measurement resolveImage(ImageViewContext key) {
        return new CobbAngleTool( key.getImageSource(), key.getImageId(), key.getCoordinate() );
    }

    @Override
    public int resolveIndex( ImageViewContext key )
    {
        return 1;
    }

}

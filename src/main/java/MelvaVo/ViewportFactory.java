package MelvaVo;

/**
 * Factory for viewports.
 */
public interface ViewportFactory
{
    /**
     * Creates a viewport.
     */
    Viewport createViewport(TripleIntPredicate positionIndex, ImageBuffer pairProvider,
            ViewportLayout context);
}

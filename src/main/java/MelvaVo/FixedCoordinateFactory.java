package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.List;

/**
 * An ImageFilter for objects that have a static coordinate like 0,0,0,0.
 * This factory will simply pass through the geometry provided during construction.
 *
 */
public class FixedCoordinateFactory implements ImageFilter {

    private final RenderableLayer coordinateProvider;

    /**
     * Constructor for FixedCoordinateFactory
     *
     * @param toRender
     *            - A list of geometry to pass through the filter.
     * @param visible - The visible state of the geometry.
     */
    public FixedCoordinateFactory(final List toRender, final boolean visible) {
        // The layer is anchored at the zero coordinate, and the renderables are added once here.
        coordinateProvider = new RenderableLayer(Coordinate4D.ZERO_COORD, visible);
        coordinateProvider.addRenderables(toRender);
    }

    @Override
    public Measurement createImage(final ImageSeries image, final ImageId request) {
        // The same layer is returned for every image and request, because both arguments are
        // ignored.
        return coordinateProvider;
    }
}

/*
 * Implements ImageViewContext with a series, image id, position and render state that are fixed at
 * construction and returned as given. The component passed to the constructor is what
 * getRenderState returns.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * Holds a series, an image id, a position and a render state.
 */
public class FixedImageViewContext implements ImageViewContext {
    private final ImageSeries series;
    private final ImageId imageId;
    private final Coordinate4D position;
    /**
     * Returned as the render state.
     */
    private final ComponentEventHandler owner;

    public FixedImageViewContext(ImageSeries series, ImageId imageId, Coordinate4D position,
                          ComponentEventHandler component) {
        this.series = series;
        this.imageId = imageId;
        this.position = position;
        this.owner = component;
    }

    @Override
    public ImageSeries getImageSource() {
        return series;
    }

    @Override
    public ImageId getImageId() {
        return imageId;
    }

    @Override
    public ComponentEventHandler getRenderState() {
        return owner;
    }

    @Override
    public Coordinate4D getCoordinate() {
        return position;
    }
}

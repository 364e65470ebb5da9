package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class ImageOverlay extends ImageStateBase {

    public ImageOverlay() {
    }

    private ImageOverlay(ImageOverlay that) {
        super(that);
    }

    /**
     * Returns a new ImageOverlay built from this one through the ImageStateBase copy
     * constructor.
     */
    public ImageOverlay copy() {
        return new ImageOverlay(this);
    }

    /**
     * Records the position for the given label.
     *
     * @param label    the label to record the position for
     * @param position the position to record
     */
    public void renderAt(SpineLabel label, Coordinate4D position) {
        put(label, position);
    }
}

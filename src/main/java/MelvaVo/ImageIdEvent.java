/*
 * Event whose source is a persistent image id; getImageId casts the source back to that type.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

import java.util.EventObject;

public class ImageIdEvent extends EventObject {
    public ImageIdEvent(PersistentImageId imageId) {
        super(imageId);

    }

    public PersistentImageId getImageId() {
        return ((PersistentImageId)getSource());
    }
}

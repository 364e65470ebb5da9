package MelvaVo;

import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bitmap overlays of a series' images, kept per image id.
 */
public class OverlayTarget {
    private final Map overlaysByImage = new HashMap();

    public synchronized void addOverlay(BitmapOverlay overlay) {
        List overlays = (List) overlaysByImage.get(overlay.getImageId());
        if (overlays == null) {
            overlays = new ArrayList();
            overlaysByImage.put(overlay.getImageId(), overlays);
        }
        overlays.add(overlay);
    }

    /** @return a copy of the overlays of one image, empty if it has none */
    public synchronized List getOverlays(ImageId imageId) {
        List overlays = (List) overlaysByImage.get(imageId);
        return overlays == null ? new ArrayList() : new ArrayList(overlays);
    }
}

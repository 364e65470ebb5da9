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
    /**
     * Maps an image id to its overlays in the order they were added. Guarded by this object's
     * lock.
     */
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
        // A copy is returned, so callers cannot change the stored list and do not see later
        // additions.
        return overlays == null ? new ArrayList() : new ArrayList(overlays);
    }

    /**
     * Takes the separate overlay planes (60xx,3000) of a DICOM image: each overlay the series
     * header describes for the object's images is cut from its plane and added.
     */
    public void applyOverlays(com.garberex.dicom.DicomObject dicomObject, com.syrobex.lib.imaging.series.SeriesHeader header)
            throws com.garberex.dicom.DicomException {
        // (0008,0018) is the SOP Instance UID, which selects this object's image ids in the
        // header.
        String sopInstanceUid = (String) dicomObject.get_ge(0x0008, 0x0018);
        for (ImageId imageId : header.findImageIds(sopInstanceUid)) {
            for (Object next : header.getImageBitmapOverlayDescriptors(imageId)) {
                com.syrobex.lib.imaging.BitmapOverlayDescriptor descriptor = (com.syrobex.lib.imaging.BitmapOverlayDescriptor) next;
                // The overlay group is 0x6000 plus the overlay number. For example, number 2 reads
                // (6002,3000).
                Object data = dicomObject.get_ge(0x6000 + descriptor.getOverlayNumber(), 0x3000);
                // Missing or non-byte plane data skips that overlay without an error.
                if (data instanceof byte[]) {
                    addOverlay(new BitmapOverlay(descriptor, imageId,
                            com.syrobex.lib.imaging.BitmapOverlays.extractOverlayFrameData(descriptor, (byte[]) data)));
                }
            }
        }
    }
}

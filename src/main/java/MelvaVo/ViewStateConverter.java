/*
 * Converts between an ImageOverlay and a Coordinate4DMap keyed by SpineLabel. toSnapshot stores
 * each key's value along with offsets worked out for the given rotation. fromSnapshot renders each
 * stored value back at its key and takes no rotation.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Iterator;

public class ViewStateConverter
{
    public static Coordinate4DMap toSnapshot(ImageOverlay overlay, double rotationRadians)
    {
        Coordinate4DMap snapshot = new Coordinate4DMap();
        for (Iterator iterator = overlay.getKeys().iterator(); iterator.hasNext();)
        {
            SpineLabel key = (SpineLabel) iterator.next();
            Coordinate4D rotatedOffset = ViewportGeometry.getRotatedOffset(key, rotationRadians);
            // The corner offset depends only on the rotation, so every key gets the same one.
            Coordinate4D cornerOffset = ViewportGeometry.getCornerOffset(rotationRadians);
            snapshot.putCoordinates(key, overlay.get(key), rotatedOffset, cornerOffset);
        }
        return snapshot;
    }

    public static ImageOverlay fromSnapshot(Coordinate4DMap snapshot)
    {
        ImageOverlay overlay = new ImageOverlay();
        for (Iterator iterator = snapshot.getKeys().iterator(); iterator.hasNext();)
        {
            SpineLabel key = (SpineLabel) iterator.next();
            overlay.renderAt(key, snapshot.get(key));
        }
        return overlay;
    }
}

/*
 * Interface for placing an image plane in a view. The plane is set either by orientation, by a
 * slice distance with two direction vectors, or by three corner points. The interface also moves
 * the slice and exposes scale plus read-only x/y offsets.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ViewOrientation;

public interface ViewTransform {
    void setOrientation(ViewOrientation orientation);
    void setPlane(double sliceDistance, Coordinate4D rightToLeftVector, Coordinate4D topToBottomVector);
    void setPoints(Coordinate4D topLeft, Coordinate4D topRight, Coordinate4D bottomLeft);
    void setSlicePosition(double sliceDistance, Coordinate4D rightToLeftVector);
    
    double getScale();
    void setScale(double scale);
    double getOffsetX();
    double getOffsetY();
}

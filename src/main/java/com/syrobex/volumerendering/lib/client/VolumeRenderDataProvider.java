package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * This interface provides abstract metadata of the underlying volume data set to the concrete volume render
 */
public interface VolumeRenderDataProvider {

    /**
     * This provides some view 3D or MPR filter types to be used by the volume render.
     */
    VolumeRenderParameters.FilterType getFilterType();


    /**
     * This method provides the slab thickness for the current frame.
     * @return 0 for no slab thickness
     */
    double getSlabThickness();

    /**
     * @return the current view 3D transfer function
     */
    View3DTransferFunction getTransferFunction();

    /**
     *
     * @param imageParameters an object which may be used to calculate the distance to the first slice.
     * @return distance to the first slice, or negative number if distance cannot be calculated.
     */
    double getDistanceToFirstSlice(Object imageParameters);

    /**
     *
     * @param imageParameters an object which may be used to calculate the distance to the last slice.
     * @return distance to the last slice, or negative number if distance cannot be calculated.
     */
    double getDistanceToLastSlice(Object imageParameters);

    /**
     * @return the vector to be used as the original normal for MPR operations
     */
    Coordinate4D getSliceVector();

    /**
     * The returned object is what the getDistanceTo... methods take; a negative distance from them
     * means it could not be used.
     */
    Object getImageParameters(ImageId imageId);
}

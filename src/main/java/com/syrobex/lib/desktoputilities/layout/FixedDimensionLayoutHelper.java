package com.syrobex.lib.desktoputilities.layout;

import java.awt.Container;

public interface FixedDimensionLayoutHelper {

    /**
     * represents the axis that is allowed to change
     */
    public enum Axis {
        /**
         * Components are placed side by side, each with its length computed from the fixed height.
         */
        HORIZONTAL_AXIS,
        /**
         * Components are stacked, each with its length computed from the fixed width.
         */
        VERTICAL_AXIS
    }

    /**
     * calculates a number that corresponds to the preferred size of all of the components in components. (the
     * number is big enough to accomodate all components).  The different orientation of the proportional components is
     * based on the returned length ( if the returned number is smaller than the fixed dimension, there will not be a
     * scroll pane and the orientation will favor the fixed dimension )
     *
     * @param container           The container that contains the components.
     * @param availableDimension  The available size along the fixed dimension.
     * @param fixedDimensionAxis  The axis along which the length is measured.
     * @return the length needed to lay out all components along the axis
     */
    int calculatePreferredTotalLength(Container container, int availableDimension, Axis fixedDimensionAxis);
}

package com.syrobex.volumerendering.lib.client.fovia;

import com.syrobex.lib.imaging.WindowLevel;

/**
 * How a volume is viewed: zoom, rotation, pan, flips, window level and inversion.
 */
public interface ViewParams {

    double getZoomFactor();

    /**
     * In degrees.
     */
    double getRotationAngle();

    double getPanX();

    double getPanY();

    WindowLevel getWindowLevel();

    /**
     * Inversion is a separate flag, not part of the window level above.
     */
    boolean getInverted();

    boolean getFlipX();

    boolean getFlipY();
}

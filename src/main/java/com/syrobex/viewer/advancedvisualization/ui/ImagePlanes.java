package com.syrobex.viewer.advancedvisualization.ui;

/**
 * Enum which specifies the different imaging planes.
 */
public enum ImagePlanes {
    AXIAL,
    CORONAL,
    SAGITTAL
}

package com.syrobex.lib.desktoputilities.util;

/**
 * The width and height of an image, in pixels.
 */
public interface ImageSize {
    int getImageWidth();

    int getImageHeight();
}

/*
 * Single-method interface that maps an image to a new or the same image, with a pass-through
 * IDENTITY instance.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import java.awt.image.BufferedImage;

public interface ImageTransformer
{

    public BufferedImage transformImage(BufferedImage image);

    public static final ImageTransformer IDENTITY = new ImageTransformer() {
        
        public BufferedImage transformImage(BufferedImage image)
        {
            return image;
        }
    };
}

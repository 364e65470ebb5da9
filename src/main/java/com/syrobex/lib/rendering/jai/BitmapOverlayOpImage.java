/*
 * A JAI point operation that copies the source tile into the destination tile and then lets each
 * overlay renderer draw into that destination. The image layout is copied from the source, so both
 * have the same size and format, which the raw byte copy relies on. The renderer list is shared
 * with the caller, not copied.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.rendering.BitmapOverlayRenderer;

import java.awt.Rectangle;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PointOpImage;

public class BitmapOverlayOpImage extends PointOpImage {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List mOverlayRendererList = new ArrayList();

    public static BitmapOverlayOpImage createBitmapOverlayOpImage(RenderedImage image, List overlayRendererList) {
        ImageLayout imageLayout = new ImageLayout(image);
        return new BitmapOverlayOpImage(image, imageLayout, overlayRendererList);
    }

    private BitmapOverlayOpImage(RenderedImage image, ImageLayout imageLayout, List overlayRendererList) {
        // The final true is JAI's cobbleSources flag, so computeRect gets one contiguous source
        // raster covering the rectangle.
        super(image, imageLayout, JAI.getDefaultInstance().getRenderingHints(), true);
        mOverlayRendererList = overlayRendererList;
    }

    @Override
    public void computeRect(Raster[] sourceRasters, WritableRaster destinationRaster, Rectangle destinationRect) {
        copyRaster(sourceRasters, destinationRaster);
        for (Iterator iterator = mOverlayRendererList.iterator(); iterator.hasNext();) {
            BitmapOverlayRenderer overlayRenderer = (BitmapOverlayRenderer) iterator.next();
            // Renderers draw in list order, so later overlays paint over earlier ones.
            overlayRenderer.render(destinationRaster, destinationRect);
        }
    }

    private static void copyRaster(Raster[] sourceRasters, WritableRaster destinationRaster) {
        // Assumes byte-backed buffers with identical layout in source and destination, and copies
        // the whole source array in a single call.
        byte[] destinationData = ((DataBufferByte) sourceRasters[0].getDataBuffer()).getData();
        System.arraycopy(destinationData, 0, ((DataBufferByte) destinationRaster.getDataBuffer()).getData(), 0,
                destinationData.length);
    }
}

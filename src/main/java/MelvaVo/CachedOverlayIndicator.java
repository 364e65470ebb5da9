/*
 * Draws an overlay through a reusable off-screen image. paint decides whether the image must be
 * redrawn, and renderToCache clears it and lets the wrapped overlay draw into it at the origin.
 * paint then draws the image at the rounded target position. cacheValid, cachedImage and
 * cachedSize carry this state between paint calls.
 */
package MelvaVo;

import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

public class CachedOverlayIndicator implements OverlayPainter {

    private final Filterable overlay;
    private boolean cacheValid = false;
    private BufferedImage cachedImage = null;
    private double cachedSize;
    
    public CachedOverlayIndicator(Filterable overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public void paint(Attributes attrs, Graphics2D g2d, double x, double y) {
        // A redraw happens on the first call, whenever the overlay accepts these attributes, or
        // when the rounded size differs; otherwise the last image is drawn unchanged.
        boolean needsPaint = false;

        //check if the cached version is currently okay, and grab a new one if
        //it's not.
        if(cacheValid == false || overlay.accepts(attrs)) {
            needsPaint = true;
        }
        
        if(sizeChanged(cachedSize, attrs.getSize())) {
            needsPaint = true;
        }
        
        if(needsPaint) {
             // The size test is repeated before renderToCache updates cachedSize, so it still
             // compares against the old size and decides whether a new image is allocated.
             renderToCache(attrs, overlay, g2d.getDeviceConfiguration(),  sizeChanged(cachedSize, attrs.getSize()) );
        }

        g2d.drawImage(cachedImage, (int) Math.round( x ), 
                                   (int) Math.round( y ),
                                   null);

    }

    public boolean isComparableTo(Attributes attrs) {
         throw new UnsupportedOperationException("Cached overlay indicators cannot be compared");
    }
    
    private boolean sizeChanged(double oldSize, double newSize) {
        // Sizes are compared after rounding: 10.2 to 10.4 is unchanged (both 10), while 10.4 to
        // 10.6 is a change (10 to 11).
        return Math.round( oldSize ) != Math.round( newSize );
    }

    private void renderToCache( Attributes attrs, OverlayPainter painter, GraphicsConfiguration gc , boolean sizeChanged ) 
    {
        cachedSize = attrs.getSize();
        int cruiseOldLog = (int) Math.round(cachedSize);

        if ( cachedImage == null || sizeChanged ) {
            // The image is 10 pixels larger than the rounded size on each side, so size 11.4 gives
            // a 21 by 21 translucent image.
            cachedImage = gc.createCompatibleImage(cruiseOldLog+10, cruiseOldLog+10, BufferedImage.TRANSLUCENT);
        }


        Graphics2D g2d = (Graphics2D) cachedImage.getGraphics();
        RenderingUtils.setAntialiasing(g2d, true);
        RenderingUtils.setTextAntialiasing( g2d, false );
        
        // Src replaces pixels instead of blending, so filling with a fully transparent colour
        // wipes the previous drawing before the overlay paints again.
        g2d.setComposite(AlphaComposite.Src);
        g2d.setColor(new Color(0,0,0,0));
        g2d.fillRect(0, 0, cachedImage.getWidth(), cachedImage.getHeight());

        cacheValid = true;
        
        painter.paint(attrs, g2d, 0.0d, 0.0d);

        //free up the graphics object to re-render
        g2d.dispose();
    }
    
    @Override
    public boolean canPaint(Attributes attrs) {
        return overlay.canPaint(attrs);
    }

    @Override
    public String getName() {
        return overlay.getName();
    }
}

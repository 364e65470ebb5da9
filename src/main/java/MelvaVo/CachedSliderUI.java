/*
 * Extends the Metal slider look so the track and thumb are drawn once into off-screen images,
 * which are then reused until their needed size changes. paintTrack recomputes geometry when the
 * slider height changes and rebuilds its cached image only when the width or the track-derived
 * height differ. paintThumb rebuilds only when the thumb rectangle's size differs. A click in the
 * track sets the value under the mouse instead of stepping.
 */
package MelvaVo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

public class CachedSliderUI extends MetalSliderUI
{

    private BufferedImage trackImage;
    /**
     * used to know if update is needed
     */
    private int lastHeight = 0;
    private BufferedImage thumbImage;

    /**
     * Instances are obtained through createUI.
     */
    private CachedSliderUI()
    {

    }

    /**
     * Creates a new instance of this UI for the given slider.
     *
     * @param c the slider
     * @return a new CachedSliderUI
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new CachedSliderUI();
    }

    @Override
    public void paintTrack(Graphics g)
    {
        if (this.lastHeight != slider.getHeight())
        {
            // This must run before trackRect is read below, or the cached image would be sized
            // from stale geometry.
            calculateGeometry();
            lastHeight = slider.getHeight();
        }

        int width = slider.getWidth();
        // The height spans the track plus an equal margin above and below it; for example,
        // trackRect.y 5 and height 10 give 20.
        int height = trackRect.height + 2 * trackRect.y;
        Dimension dim = new Dimension(width, height);
        // The field thumbImage holds the cached track picture; value changes that keep the same
        // size reuse it untouched.
        if (!this.isImageSized(thumbImage, dim))
        {
            Graphics2D g2D = (Graphics2D) g;
            thumbImage = g2D.getDeviceConfiguration().createCompatibleImage(width, height);
            Graphics2D g2 = (Graphics2D) thumbImage.getGraphics();
            g2.setColor(slider.getBackground());
            // The compatible image here has no transparency, so it is filled with the slider
            // background before the track is drawn on it.
            g2.fillRect(0, 0, thumbImage.getWidth(), thumbImage.getHeight());
            super.paintTrack(g2);
            g2.dispose();
        }
        g.drawImage(thumbImage, 0, 0, null);
    }

    /**
     * tests if an image has the given size
     *
     * @param img an image
     * @param dimension its size
     * @return true iff image has given size
     */
    private boolean isImageSized(BufferedImage img, Dimension dimension)
    {
        return img != null && img.getWidth() == dimension.width && img.getHeight() == dimension.height;
    }

    @Override
    public void paintThumb(Graphics g)
    {
        // Only the thumb's size is compared, so moving the thumb redraws the same image at a new
        // position without rebuilding it.
        if (!this.isImageSized(this.trackImage, this.thumbRect.getSize()))
        {
            Graphics2D g2D = (Graphics2D) g;
            this.trackImage = g2D.getDeviceConfiguration().createCompatibleImage(this.thumbRect.width,
                    this.thumbRect.height, Transparency.TRANSLUCENT);
            Graphics2D g2 = (Graphics2D) trackImage.getGraphics();
            // With Src, the transparent fill replaces the pixels instead of blending with them,
            // leaving a fully clear image.
            g2.setComposite(AlphaComposite.Src);
            g2.setColor(new Color(0, 0, 0, 0));
            g2.fillRect(0, 0, this.thumbRect.width, this.thumbRect.height);
            // super.paintThumb draws at thumbRect's position, so shifting by its negative puts the
            // thumb at the image origin.
            g2.translate(-this.thumbRect.x, -this.thumbRect.y);
            super.paintThumb(g2);
            g2.dispose();
        }
        g.drawImage(this.trackImage, this.thumbRect.x, this.thumbRect.y, null);
    }

    @Override
    public void scrollDueToClickInTrack(int dir)
    {
        int value = slider.getValue();

        if (slider.getOrientation() == SwingConstants.HORIZONTAL)
        {
            // The value comes straight from the mouse position. For an orientation other than
            // these two, the current value is set back unchanged.
            value = valueForXPosition(slider.getMousePosition().x);
        }
        else if (slider.getOrientation() == SwingConstants.VERTICAL)
        {
            value = valueForYPosition(slider.getMousePosition().y);
        }

        slider.setValue(value);
    }

}

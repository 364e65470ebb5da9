/*
 * Paints another icon's image at a fixed width and height, stretched with bilinear interpolation.
 * It reports that size as its own, so layouts reserve the scaled space.
 */
package GuiUtilities.Icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * An image icon painted at another size than its image's; the image itself is shared, not
 * copied.
 */
public class ScaledImageIcon extends ImageIcon
{
    private final int mWidth;
    private final int mHeight;

    public ScaledImageIcon(ImageIcon icon, int width, int height)
    {
        super(icon.getImage(), icon.getDescription());
        mWidth = width;
        mHeight = height;
    }

    /** Scaled to the given height, keeping the image's proportions. */
    public ScaledImageIcon(ImageIcon icon, int height)
    {
        // The width keeps the aspect ratio: a 32x16 icon at height 8 gives round(32 * 8 / 16) =
        // 16, and the float cast keeps the division from truncating. With no known height, the
        // icon is square.
        this(icon, icon.getIconHeight() <= 0 ? height : Math.round((float) icon.getIconWidth() * height / icon.getIconHeight()), height);
    }

    @Override
    public int getIconWidth()
    {
        return mWidth;
    }

    @Override
    public int getIconHeight()
    {
        return mHeight;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Paints on a copy so that the hint and the dispose leave the caller's Graphics untouched.
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(getImage(), x, y, mWidth, mHeight, getImageObserver() == null ? c : getImageObserver());
        }
        finally
        {
            g2.dispose();
        }
    }
}

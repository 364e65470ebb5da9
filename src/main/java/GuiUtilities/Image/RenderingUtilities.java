package GuiUtilities.Image;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Makes and transforms images, and paints components into images.
 */
public final class RenderingUtilities
{
    private RenderingUtilities()
    {
    }

    /**
     * Null when headless; the callers then fall back to plain BufferedImage types.
     */
    private static GraphicsConfiguration configuration()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return null;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    /** @return An opaque image in the screen's own layout, fast to draw. */
    public static BufferedImage createCompatibleImage(int width, int height)
    {
        GraphicsConfiguration configuration = configuration();
        return configuration == null ? new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            : configuration.createCompatibleImage(width, height);
    }

    /** @return A fully transparent image. */
    public static BufferedImage createTransparentImage(int width, int height)
    {
        GraphicsConfiguration configuration = configuration();
        return configuration == null ? new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            : configuration.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    /**
     * @return The image at the URL, copied into the screen's own layout.
     * @throws IOException if it cannot be read
     */
    public static BufferedImage loadCompatibleImage(URL url) throws IOException
    {
        BufferedImage image = ImageIO.read(url);
        // ImageIO.read returns null, not an exception, when no reader knows the format.
        if (image == null)
        {
            throw new IOException("Not an image: " + url);
        }
        // The target is translucent only if the source has alpha, so transparency survives the
        // copy.
        BufferedImage compatible = image.getColorModel().hasAlpha() ? createTransparentImage(image.getWidth(), image.getHeight())
            : createCompatibleImage(image.getWidth(), image.getHeight());
        Graphics2D g = compatible.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return compatible;
    }

    /** @return The image with each colour channel inverted; alpha is kept. */
    public static BufferedImage invertImage(BufferedImage image)
    {
        // Always ARGB, whatever the type of the source.
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int argb = image.getRGB(x, y);
                // For example 0x80102030 becomes 0x80efdfcf: alpha 0x80 is kept and each of red,
                // green and blue is flipped.
                result.setRGB(x, y, (argb & 0xff000000) | (~argb & 0x00ffffff));
            }
        }
        return result;
    }

    /** @return The image turned clockwise by the angle, in a canvas that holds all of it. */
    public static BufferedImage rotateImage(BufferedImage image, double degrees)
    {
        double radians = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        // This is the bounding box of the turned image: 100x50 at 90 degrees gives 50x100, and at
        // 45 degrees it gives 106x106.
        int width = (int) Math.round(image.getWidth() * cos + image.getHeight() * sin);
        int height = (int) Math.round(image.getWidth() * sin + image.getHeight() * cos);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        AffineTransform transform = new AffineTransform();
        // Transforms apply last first: centre the image on the origin, rotate it, then move it to
        // the canvas centre. With y pointing down, a positive angle turns clockwise.
        transform.translate(width / 2.0, height / 2.0);
        transform.rotate(radians);
        transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
        g.drawImage(image, transform, null);
        g.dispose();
        return result;
    }

    /** @return The image scaled by the ratio. */
    public static BufferedImage scaleImage(BufferedImage image, double ratio, boolean fast)
    {
        // At least one pixel, because BufferedImage rejects a zero size: 3 pixels times 0.1 rounds
        // to 0 and becomes 1.
        return scaleImage(image, Math.max(1, (int) Math.round(image.getWidth() * ratio)),
            Math.max(1, (int) Math.round(image.getHeight() * ratio)), fast);
    }

    /**
     * @param fast nearest neighbour rather than bilinear interpolation
     * @return The image scaled to the size.
     */
    public static BufferedImage scaleImage(BufferedImage image, int width, int height, boolean fast)
    {
        // The result keeps alpha only when the source has it.
        BufferedImage result = new BufferedImage(width, height,
            image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            fast ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    /** Turns double buffering of the component and all within it on or off. */
    public static void setDoubleBuffered(Component component, boolean doubleBuffered)
    {
        // Only JComponents have the flag, but every container is searched so JComponents inside
        // plain AWT containers are reached too.
        if (component instanceof JComponent)
        {
            ((JComponent) component).setDoubleBuffered(doubleBuffered);
        }
        if (component instanceof Container)
        {
            for (Component child : ((Container) component).getComponents())
            {
                setDoubleBuffered(child, doubleBuffered);
            }
        }
    }

    /** @return The component painted, at the given size, into a new transparent image. */
    public static BufferedImage renderOffScreen(Component component, int width, int height)
    {
        // The image is at least 1x1, since BufferedImage rejects zero sizes, while the component
        // is still sized to exactly what was asked.
        BufferedImage image = createTransparentImage(Math.max(1, width), Math.max(1, height));
        Graphics2D g = image.createGraphics();
        try
        {
            renderOffScreen(g, component, width, height);
        }
        finally
        {
            // Released even if painting throws.
            g.dispose();
        }
        return image;
    }

    /** Lays the component out at the given size and paints it with the graphics. */
    public static void renderOffScreen(Graphics g, Component component, int width, int height)
    {
        // Order matters: size first, then layout, then paint. The component is not on screen, so
        // nothing else lays it out, and a layout before the size is set would use the old size.
        component.setSize(width, height);
        layout(component);
        component.paint(g);
    }

    private static void layout(Component component)
    {
        // Parent before children, because the parent's layout sets the sizes the children lay
        // themselves out in.
        component.doLayout();
        if (component instanceof Container)
        {
            for (Component child : ((Container) component).getComponents())
            {
                layout(child);
            }
        }
    }
}

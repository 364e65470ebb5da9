/*
 * Static helpers that load icons from the classpath folder built by iconPath, mostly through one
 * shared IconCache, and derive scaled, sized or tinted variants and arrow buttons from them.
 */
package MelvaVo;

import GuiUtilities.Icon.IconCache;
import GuiUtilities.Icon.ScaledImageIcon;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class IconLoader
{

    public static ImageIcon getIcon(String fileName)
    {
        return iconCache.getImageIcon(iconPath(fileName));
    }

    public static ImageIcon load(String fileName)
    {
        return getIcon(fileName);
    }

    public static InputStream openIconStream(String fileName)
        throws IOException
    {
        // The leading slash in iconPath makes getResource resolve from the classpath root; if the
        // resource is absent, getResource returns null and openStream throws NullPointerException.
        URL url = IconLoader.class.getResource(iconPath(fileName));
        return url.openStream();
    }

    /**
     * Wraps the cached icon in a ScaledImageIcon, rather than asking the cache for a sized copy as
     * getIconSized does.
     */
    public static ImageIcon getScaledIcon(String path, int width, int height)
    {
        return new ScaledImageIcon(getIcon(path), width, height);
    }

    public static ImageIcon getIconSized(String path, int width, int height)
    {
        return iconCache.getImageIcon(iconPath(path), width, height);
    }

    public static JButton upButton()
    {
        return new JButton(getIcon("up-16.png"));
    }

    public static JButton downButton()
    {
        return new JButton(getIcon("down-16.png"));
    }

    public static String iconPath(String name)
    {
        return "/Viewer/Gui/Icons/" + name;
    }

    /**
     * Paints the icon into an ARGB image (type 2), then gives every pixel the tint's RGB while
     * keeping that pixel's own alpha, so the shape survives as a flat silhouette in one colour;
     * for example, pixel 0x80123456 with tint 0xFF00FF00 becomes 0x8000FF00.
     */
    private static Image tintImage(Image imageIn, Color tintColor)
    {
        Icon icon = new ImageIcon(imageIn);
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), 2);
        icon.paintIcon(null, image.createGraphics(), 0, 0);
        int w = image.getWidth();
        int h = image.getHeight();
        int rgb = tintColor.getRGB();
        int y = 0;
        do
        {
            if (y >= h)
                break;
            int x = 0;
            do
            {
                if (x >= w)
                    break;
                rgb = rgb & 0xffffff | (image.getRGB(x, y) >> 24 & 0xff & 0xff) << 24;
                image.setRGB(x, y, rgb);
                x++;
            } while (true);
            y++;
        } while (true);
        return image;
    }

    public static Image getTintedIcon(String image, int width, int height, Color tint)
    {
        return tintImage(getScaledIcon(image, width, height).getImage(), tint);
    }

    private static final IconCache iconCache = new IconCache();

}

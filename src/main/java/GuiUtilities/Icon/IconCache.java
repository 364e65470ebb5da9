package GuiUtilities.Icon;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads icons from the class path once and hands out the same icon after that.
 */
public class IconCache
{
    private final Map<String, ImageIcon> mIcons = new HashMap<String, ImageIcon>();

    /**
     * @param path The resource path, such as "/GuiUtilities/Icons/radialClose.png"
     * @return The icon, or null if there is no such resource
     */
    public synchronized ImageIcon getImageIcon(String path)
    {
        // containsKey rather than a null check, so a missing resource is stored as null and not
        // looked up again.
        if (!mIcons.containsKey(path))
        {
            // A path without a leading slash is resolved against the GuiUtilities.Icon package.
            URL url = IconCache.class.getResource(path);
            mIcons.put(path, url == null ? null : new ImageIcon(url));
        }
        return mIcons.get(path);
    }

    /** @return The icon painted at the given size, or null if there is no such resource. */
    public synchronized ImageIcon getImageIcon(String path, int width, int height)
    {
        // Shares the map with the plain paths. For example, "/a.png" at 16 by 16 is stored under
        // "/a.png@16x16".
        String key = path + "@" + width + "x" + height;
        if (!mIcons.containsKey(key))
        {
            // Reenters this object's lock, which the same thread already holds.
            ImageIcon icon = getImageIcon(path);
            mIcons.put(key, icon == null ? null : new ScaledImageIcon(icon, width, height));
        }
        return mIcons.get(key);
    }
}

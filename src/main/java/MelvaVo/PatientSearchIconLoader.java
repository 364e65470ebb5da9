/*
 * Loads icons by file name from one fixed resource folder through a static IconCache shared by all
 * callers.
 */
package MelvaVo;

import GuiUtilities.Icon.IconCache;

import javax.swing.ImageIcon;

public class PatientSearchIconLoader
{
    private static final String ICON_PATH = "/com/syrobex/viewer/patientsearch/client/gui/icons/";
    public static IconCache iconCache = new IconCache();

    public static ImageIcon loadIcon(String imageName)
    {
        return iconCache.getImageIcon((new StringBuilder()).append(ICON_PATH).append(imageName).toString());
    }

    public static ImageIcon loadScaledIcon(String imageName, int width, int height)
    {
        ImageIcon icon = iconCache.getImageIcon((new StringBuilder()).append(ICON_PATH).append(imageName).toString());
        // The hint 4 is Image.SCALE_SMOOTH. The scaled copy is new on each call and is not stored
        // in the cache.
        return new ImageIcon(icon.getImage().getScaledInstance(width, height, 4));
    }

    public PatientSearchIconLoader()
    {
    }

}

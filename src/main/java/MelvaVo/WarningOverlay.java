/*
 * Overlay painter that draws a yellow-tinted warning icon and reports its settable text, empty by
 * default, as its name.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

public abstract class WarningOverlay implements OverlayPainter
{
    private String text = "";

    @Override
    public void paint(Attributes attributes, Graphics2D g, double x, double y)
    {
        // The icon is two units larger than the attribute size; e.g. size 14.6 truncates to 14,
        // giving 16.
        int iconSize = (int)attributes.getSize() + 2;
        Image warningIcon = IconLoader.getTintedIcon("warningOverlay64trans.png", iconSize, iconSize, Color.YELLOW);
        g.drawImage(warningIcon, (int)x, (int)y, null);
    }

    @Override
    public String getName()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

}

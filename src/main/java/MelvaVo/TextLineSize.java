/*
 * Dimension2D giving the height of one text line from the maximum character bounds of the current
 * font on the graphics; width is always zero and setSize does nothing.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;

public class TextLineSize extends Dimension2D
{

    @Override
    public double getWidth()
    {
        return 0.0D;
    }

    @Override
    public double getHeight()
    {
        // Read on every call, so it follows font changes on the graphics.
        return graphics.getFont().getMaxCharBounds(graphics.getFontRenderContext()).getHeight();
    }

    @Override
    public void setSize(double d, double d1)
    {
    }

    public final Graphics2D graphics;
    public final TextOverlayLayout owner;

    public TextLineSize(TextOverlayLayout owner, Graphics2D graphics)
    {
        super();
        this.owner = owner;
        this.graphics = graphics;
    }
}

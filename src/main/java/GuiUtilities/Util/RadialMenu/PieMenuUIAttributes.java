/*
 * Mutable set of colors, font and line width for painting a radial menu, each starting at a
 * class-wide default. The fill, line and selected defaults are read from the theme once, when the
 * class is initialized, so later theme changes do not reach them. The font color, font and line
 * width defaults are fixed values. Setters store values as given, with no checks.
 */
package GuiUtilities.Util.RadialMenu;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import java.awt.Color;
import java.awt.Font;

public class PieMenuUIAttributes
{
    public static final Color DEFAULT_FILL_COLOR = SyrobexTheme.getRadialMenuFillColor();
    public static final Color DEFAULT_LINE_COLOR = SyrobexTheme.getRadialMenuLineColor();
    public static final Color DEFAULT_SELECTED_COLOR = SyrobexTheme.getRadialMenuSelectedColor();

    public static final Color DEFAULT_FONT_COLOR = Color.GRAY;
    public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
    public static final float DEFAULT_LINE_WIDTH = 1.0f;

    private Color mFillColor;
    private Color mLineColor;
    private Color mFontColor;
    private Color mSelectedColor;
    private float mLineWidth;
    private Font mFont;

    /**
     * Every attribute is set here, so no getter returns null unless a caller later stores null.
     */
    public PieMenuUIAttributes()
    {
        setFillColor(DEFAULT_FILL_COLOR);
        setLineColor(DEFAULT_LINE_COLOR);
        setFontColor(DEFAULT_FONT_COLOR);
        setSelectedColor(DEFAULT_SELECTED_COLOR);
        setFont(DEFAULT_FONT);
        setLineWidth(DEFAULT_LINE_WIDTH);
    }

    public void setFillColor(Color fillColor)
    {
        mFillColor = fillColor;
    }

    public Color getFillColor()
    {
        return mFillColor;
    }

    public void setLineColor(Color lineColor)
    {
        mLineColor = lineColor;
    }

    public Color getLineColor()
    {
        return mLineColor;
    }

    public void setSelectedColor(Color selectedColor)
    {
        mSelectedColor = selectedColor;
    }

    public Color getSelectedColor()
    {
        return mSelectedColor;
    }

    public void setFontColor(Color fontColor)
    {
        mFontColor = fontColor;
    }

    public Color getFontColor()
    {
        return mFontColor;
    }

    public void setLineWidth(float lineWidth)
    {
        mLineWidth = lineWidth;
    }

    public float getLineWidth()
    {
        return mLineWidth;
    }

    public void setFont(Font font)
    {
        mFont = font;
    }

    public Font getFont()
    {
        return mFont;
    }
}

/*
 * Holds a named window/level setting with a sort position. Ordering sorts by order, then label,
 * then window level, and equality and hashing use the same three fields.
 */
package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

public class WindowLevelPreset implements  Comparable
{
    private int order;
    private String label;
    private WindowLevel windowLevel;

    public WindowLevelPreset(int order, String label, WindowLevel windowLevel)
    {
        this.order = order;
        this.label = label;

        if (windowLevel != null)
        {
            // The window level is copied, so later changes to the caller's object do not affect
            // this preset.
            this.windowLevel = new WindowLevel(windowLevel);
        }

        if (this.label == null && this.windowLevel != null)
        {
            // A missing label is derived from the window level's UI string wrapped in square
            // brackets.
            this.label = "[" + this.windowLevel.getUiString() + "]";
        }
    }

    public WindowLevelPreset (String label, WindowLevel windowLevel)
    {
        // -1 as the order makes such presets sort before any with a non-negative order.
        this(-1, label, windowLevel);
    }

    public WindowLevelPreset(int order, String label, double width, double centre)
    {
        this(order, label, WindowLevel.createWindowLevelFromWidthCentre(width, centre));
    }

    public int getOrder()
    {
        return order;
    }

    public String getLabel()
    {
        return label;
    }

    public WindowLevel getWindowLevel()
    {
        return windowLevel;
    }

    public double getWidth()
    {
        return windowLevel.getWidth();
    }

    public double getCentre()
    {
        return windowLevel.getCentre();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof WindowLevelPreset))
        {
            return false;
        }

        WindowLevelPreset item = (WindowLevelPreset) other;

        return (this.order == item.getOrder() &&
                this.label.equals(item.getLabel()) &&
                this.windowLevel.equals(item.windowLevel));
    }

    @Override
    public int compareTo(Object other)
    {
        WindowLevelPreset item = (WindowLevelPreset) other;

        if (this.order != item.order)
        {
            // Subtraction gives the sign; for example, orders 3 and 5 yield -2, so the preset with
            // order 3 sorts first.
            return (this.order - item.order);
        }
        else if (!getLabel().equals(item.getLabel()))
        {
            // Labels are compared only when orders are equal, and window levels only when labels
            // also match.
            return getLabel().compareTo(item.getLabel());
        }
        else
        {
            return this.windowLevel.compareTo(item.windowLevel);
        }

    }

    @Override
    public int hashCode()
    {
        // 17 and 37 combine the three fields in order; for example, order 0 gives 37*17 + 0 = 629
        // before the label is mixed in.
        int hashCode = 17;

        hashCode = 37*hashCode + order;

        hashCode = 37*hashCode + label.hashCode();

        hashCode = 37*hashCode + windowLevel.hashCode();

        return hashCode;
    }

    @Override
    public String toString()
    {
        return "[" + getClass().getName() + ":" + label + ", " + windowLevel + "]";
    }
}

package GuiUtilities.LookAndFeel.Theme;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.plaf.ColorUIResource;

/**
 * The colours of a theme by name: the Metal primaries and secondaries, black, white and the
 * inactive control text, and any UI keys of the program's own.
 */
public class ThemeColorMap
{
    public static final String PRIMARY1 = "primary1";
    public static final String PRIMARY2 = "primary2";
    public static final String PRIMARY3 = "primary3";
    public static final String SECONDARY1 = "secondary1";
    public static final String SECONDARY2 = "secondary2";
    public static final String SECONDARY3 = "secondary3";
    public static final String BLACK = "black";
    public static final String WHITE = "white";
    public static final String INACTIVE_CONTROL_TEXT = "inactiveControlText";

    /**
     * LinkedHashMap keeps insertion order, so getColors lists names in the order they were first
     * put. Null values are kept.
     */
    private final Map<String, ColorUIResource> mColors = new LinkedHashMap<String, ColorUIResource>();

    /** @param colors Colours by name; the map is copied. */
    public ThemeColorMap(Map colors)
    {
        // This is a raw map: keys must be Strings and values Colors, or the casts throw
        // ClassCastException.
        for (Object entry : colors.entrySet())
        {
            Map.Entry e = (Map.Entry) entry;
            put((String) e.getKey(), (Color) e.getValue());
        }
    }

    public void put(String name, Color color)
    {
        // ColorUIResource marks the colour as coming from the look and feel, so Swing may replace
        // it when the UI is updated. Null stays null.
        mColors.put(name, color == null ? null : new ColorUIResource(color));
    }

    /** @return The colour of the name, or null if the map has none. */
    public ColorUIResource get(String name)
    {
        // Also null when the name was put with a null colour.
        return mColors.get(name);
    }

    /** @return All colours by name, read only. */
    public Map<String, ColorUIResource> getColors()
    {
        // This is a live view, so later puts show through it.
        return Collections.unmodifiableMap(mColors);
    }

    /**
     * The setters store under the fixed names. A null colour clears the value but keeps the name.
     */
    public void setPrimary1(Color color)
    {
        put(PRIMARY1, color);
    }

    public void setPrimary2(Color color)
    {
        put(PRIMARY2, color);
    }

    public void setPrimary3(Color color)
    {
        put(PRIMARY3, color);
    }

    public void setSecondary1(Color color)
    {
        put(SECONDARY1, color);
    }

    public void setSecondary2(Color color)
    {
        put(SECONDARY2, color);
    }

    public void setSecondary3(Color color)
    {
        put(SECONDARY3, color);
    }

    public void setBlack(Color color)
    {
        put(BLACK, color);
    }

    public void setWhite(Color color)
    {
        put(WHITE, color);
    }

    public void setInactiveControlTextColor(Color color)
    {
        put(INACTIVE_CONTROL_TEXT, color);
    }
}

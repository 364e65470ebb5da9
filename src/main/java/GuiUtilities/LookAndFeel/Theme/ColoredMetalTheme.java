/*
 * Extends SyrobexTheme. Each Metal colour getter takes its colour from the colour map and falls
 * back to the superclass's colour when the map has none for that name. When the look and feel asks
 * for custom entries, the superclass's entries go in first, then the map's dotted names, then the
 * constructor's overrides, so a later entry wins for a shared key. The static methods read colour
 * files into maps and expose the program's colour keys as getters, each passing
 * ThemeUtils.getThemeColor a fixed fallback colour.
 */
package GuiUtilities.LookAndFeel.Theme;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

/**
 * A theme whose colours come from a {@link ThemeColorMap}: the Metal colours it names replace
 * the default ones, and its other names are UI keys of the program, installed into the UI
 * defaults together with the overrides. Colour files are properties files of name=#rrggbb.
 */
public class ColoredMetalTheme extends SyrobexTheme
{
    /**
     * Each of these keys contains a dot, so a colour file entry of the same name is installed into
     * the UI defaults by addCustomEntriesToTable.
     */
    public static final String DUE_IN_OVERDUE_COLUMN_COLOR_KEY = "worklist.dueIn.overdue.Color";
    public static final String DUE_IN_WARNING_COLUMN_COLOR_KEY = "worklist.dueIn.warning.Color";
    public static final String EMERGENCY_IMPRESSION_ALERT_COLOR_KEY = "EmergencyImpression.Alert.Color";
    public static final String NON_DICTATABLE_HIGHLIGHTER_COLOR_KEY = "worklist.nonDictatable.highlight";
    public static final String PREVIEW_PANE_BACKGROUND_COLOR_KEY = "PreviewPane.Background";
    public static final String PREVIEW_PANE_BORDER_COLOR_KEY = "PreviewPane.Border";
    public static final String PREVIEW_PANE_LABEL_TEXT_COLOR_KEY = "PreviewPane.Label.Foreground";
    public static final String PREVIEW_PANE_VALUE_TEXT_COLOR_KEY = "PreviewPane.Value.Foreground";
    public static final String REPORT_HYPERLINK_COLOR_KEY = "ReportViewer.Hyperlink.Color";
    public static final String TABLE_ALTERNATE_ROW_COLOR_KEY = "Table.alternateRowColor";
    public static final String WORKLIST_AREA_BORDER_COLOR_KEY = "worklist.area.border.Color";

    /**
     * Kept by reference, not copied; getThemeColorMap hands out this same object.
     */
    private final ThemeColorMap mColorMap;
    private final String mName;
    private final Map mOverrides;

    /**
     * @param overrides UI keys and colours installed over those of the map
     */
    public ColoredMetalTheme(ThemeColorMap colorMap, String name, Map overrides)
    {
        mColorMap = colorMap;
        mName = name;
        // Copied, so later changes to the caller's map do not reach the theme. A LinkedHashMap
        // keeps the caller's order, which is the order of installation. A null map throws
        // NullPointerException.
        mOverrides = new LinkedHashMap(overrides);
    }

    public ThemeColorMap getThemeColorMap()
    {
        return mColorMap;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    private ColorUIResource color(String name, ColorUIResource defaultColor)
    {
        // A null from the map means it has no colour for this name, and the caller's default is
        // returned instead.
        ColorUIResource color = mColorMap.get(name);
        return color == null ? defaultColor : color;
    }

    @Override
    public ColorUIResource getPrimary1()
    {
        // Each getter below follows the same rule: the map's colour if it has one, otherwise the
        // superclass's.
        return color(ThemeColorMap.PRIMARY1, super.getPrimary1());
    }

    @Override
    public ColorUIResource getPrimary2()
    {
        return color(ThemeColorMap.PRIMARY2, super.getPrimary2());
    }

    @Override
    public ColorUIResource getPrimary3()
    {
        return color(ThemeColorMap.PRIMARY3, super.getPrimary3());
    }

    @Override
    public ColorUIResource getSecondary1()
    {
        return color(ThemeColorMap.SECONDARY1, super.getSecondary1());
    }

    @Override
    public ColorUIResource getSecondary2()
    {
        return color(ThemeColorMap.SECONDARY2, super.getSecondary2());
    }

    @Override
    public ColorUIResource getSecondary3()
    {
        return color(ThemeColorMap.SECONDARY3, super.getSecondary3());
    }

    @Override
    public ColorUIResource getBlack()
    {
        return color(ThemeColorMap.BLACK, super.getBlack());
    }

    @Override
    public ColorUIResource getWhite()
    {
        return color(ThemeColorMap.WHITE, super.getWhite());
    }

    @Override
    public ColorUIResource getInactiveControlTextColor()
    {
        return color(ThemeColorMap.INACTIVE_CONTROL_TEXT, super.getInactiveControlTextColor());
    }

    @Override
    public void addCustomEntriesToTable(UIDefaults table)
    {
        // Superclass entries go in first so that the map's keys and the overrides written below
        // replace any of the same name.
        super.addCustomEntriesToTable(table);
        for (Map.Entry<String, ColorUIResource> entry : mColorMap.getColors().entrySet())
        {
            // Only names with a dot are installed as UI keys; names without one are left to the
            // getters above.
            if (entry.getKey().indexOf('.') >= 0)
            {
                table.put(entry.getKey(), entry.getValue());
            }
        }
        for (Object entry : mOverrides.entrySet())
        {
            Map.Entry e = (Map.Entry) entry;
            // Plain Color values are wrapped as ColorUIResource, so Swing treats them as
            // look-and-feel defaults that a later theme change replaces. Other values go in
            // unchanged.
            table.put(e.getKey(), e.getValue() instanceof Color ? new ColorUIResource((Color) e.getValue()) : e.getValue());
        }
    }

    /**
     * @return The colours of a colour file on the class path, by name; an unreadable or missing
     *  file gives none.
     */
    public static Map<String, Color> loadColors(String resource)
    {
        Map<String, Color> colors = new LinkedHashMap<String, Color>();
        Properties properties = new Properties();
        // The name is resolved relative to this class's package unless it starts with '/'.
        InputStream in = ColoredMetalTheme.class.getResourceAsStream(resource);
        if (in == null)
        {
            return colors;
        }
        try
        {
            try
            {
                properties.load(in);
            }
            finally
            {
                // The inner finally closes the stream even when load fails; the outer catch turns
                // a failed read or close into an empty result.
                in.close();
            }
        }
        catch (IOException e)
        {
            return colors;
        }
        // Going through a TreeMap gives the result alphabetical order, whatever the order in the
        // file.
        for (String name : new TreeMap<String, String>((Map) properties).keySet())
        {
            // Color.decode also accepts 0x, octal and decimal forms. A malformed value throws
            // NumberFormatException out of this method, unlike a missing file.
            colors.put(name, Color.decode(properties.getProperty(name).trim()));
        }
        return colors;
    }

    /**
     * @return The program's own UI colour keys named in the template file, with their default
     *  colours.
     */
    public static Map getAllKnownCustomColorKeys(String templateResource)
    {
        Map known = new LinkedHashMap();
        for (Map.Entry<String, Color> entry : loadColors(templateResource).entrySet())
        {
            // Same dot rule as addCustomEntriesToTable: template names without a dot are not
            // returned.
            if (entry.getKey().indexOf('.') >= 0)
            {
                known.put(entry.getKey(), entry.getValue());
            }
        }
        return known;
    }

    public static Color getDueInOverdueColumnColor()
    {
        return ThemeUtils.getThemeColor(DUE_IN_OVERDUE_COLUMN_COLOR_KEY, Color.RED);
    }

    public static Color getDueInWarningColumnColor()
    {
        return ThemeUtils.getThemeColor(DUE_IN_WARNING_COLUMN_COLOR_KEY, Color.ORANGE);
    }

    public static Color getEmergencyImpressionAlertColor()
    {
        return ThemeUtils.getThemeColor(EMERGENCY_IMPRESSION_ALERT_COLOR_KEY, Color.RED);
    }

    public static Color getNonDictatableHighlighterColor()
    {
        return ThemeUtils.getThemeColor(NON_DICTATABLE_HIGHLIGHTER_COLOR_KEY, Color.LIGHT_GRAY);
    }

    public static Color getPreviewPaneBackgroundColor()
    {
        return ThemeUtils.getThemeColor(PREVIEW_PANE_BACKGROUND_COLOR_KEY, Color.WHITE);
    }

    public static Color getPreviewPaneBorderColor()
    {
        return ThemeUtils.getThemeColor(PREVIEW_PANE_BORDER_COLOR_KEY, Color.GRAY);
    }

    public static Color getPreviewPaneLabelTextColor()
    {
        return ThemeUtils.getThemeColor(PREVIEW_PANE_LABEL_TEXT_COLOR_KEY, Color.DARK_GRAY);
    }

    public static Color getPreviewPaneValueTextColor()
    {
        return ThemeUtils.getThemeColor(PREVIEW_PANE_VALUE_TEXT_COLOR_KEY, Color.BLACK);
    }

    public static Color getReportHyperlinkColor()
    {
        // The fallback here is getHyperLinkColor() instead of a fixed colour.
        return ThemeUtils.getThemeColor(REPORT_HYPERLINK_COLOR_KEY, getHyperLinkColor());
    }

    public static Color getTableAlternateRowColor()
    {
        return ThemeUtils.getThemeColor(TABLE_ALTERNATE_ROW_COLOR_KEY, new Color(240, 240, 240));
    }

    public static Color getWorklistAreaBorderColor()
    {
        return ThemeUtils.getThemeColor(WORKLIST_AREA_BORDER_COLOR_KEY, Color.GRAY);
    }
}

/*
 * Defines a Metal look-and-feel theme in which all six text-font getters return one configurable
 * primary font, the primary colors are black and a blue derived from a base blue, and
 * addCustomEntriesToTable layers extra entries over the DefaultMetalTheme defaults. It also holds
 * the string keys under which application colors live in the Swing UI defaults. Most static
 * getters pass one of those keys and a built-in color to ThemeUtils.getThemeColor. Two builders
 * compose worklist table keys from a table name and a suffix, and getDisabledIconGrayIntensity
 * parses and clamps an integer setting. Two themes are equal when their name and primary font size
 * match.
 */
package GuiUtilities.LookAndFeel.Theme;

import StringUtilities.StringCheck;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Custom Metal theme with a configurable primary font
 */
public class SyrobexTheme extends DefaultMetalTheme {

    /**
     * Returned by getDisabledIconGrayIntensity when its key is missing, blank, not stored as a
     * String, or not an integer; it already lies inside that method's 0 to 100 range.
     */
    private static final int DEFAULT_DISABLED_ICON_GREY_LEVEL =50;

    /**
     * Keys under which application colors sit in the Swing UI defaults. The string values are what
     * matter at lookup time, so changing the text of one disconnects it from any entry stored
     * under the old text, even though code using the constant still compiles.
     */
    public static final String GROUP_BORDER_HIGHLIGHT_COLOR_UI_KEY = "Group.Border.highlight";
    public static final String GROUP_BORDER_SHADOW_COLOR_UI_KEY = "Group.Border.shadow";
    public static final String GROUP_BORDER_FONT_COLOR_UI_KEY = "Group.Font.Color";
    public static final String SUPPORTED_SERIES_FOREGROUND_COLOR_UI_KEY = "SupportedSeries.Foreground";
    public static final String ABOUT_FONT_FEATURE_ENABLE_COLOR_UI_KEY = "About.Font.Color.FeatureEnable";
    public static final String ABOUT_FONT_FEATURE_DISABLE_COLOR_UI_KEY = "About.Font.Color.FeatureDisable";
    public static final String INFO_ENABLE_FONT_COLOR_UI_KEY = "Info.Enable.Font.Color";
    public static final String INFO_DISABLE_FONT_COLOR_UI_KEY = "Info.Disable.Font.Color";
    public static final String SEARCH_MODE_FONT_COLOR_UI_KEY = "SearchMode.Font.Color";
    public static final String PRIOR_OVERLAY_BACKGROUND_COLOR_UI_KEY = "Prior.Overlay.Background.Color";
    public static final String PRIOR_OVERLAY_FONT_COLOR_UI_KEY = "Prior.Overlay.Font.Color";
    public static final String DICOM_HEADER_INFO_BG_COLOR_UI_KEY = "DicomHeaderInfo.Background";
    public static final String DICOM_HEADER_INFO_FG_COLOR_UI_KEY = "DicomHeaderInfo.Foreground";
    public static final String DICOM_HEADER_INFO_ERROR_FG_COLOR_UI_KEY = "DicomHeaderInfo.Error.Foreground";

    //report viewer color keys
    public static final String REPORT_VIEWER_REPORTPANE_BG_COLOR_UI_KEY = "ReportViewer.reportpane.Background";
    public static final String REPORT_VIEWER_REPORTPANE_FG_COLOR_UI_KEY = "ReportViewer.reportpane.Foreground";
    public static final String REPORT_VIEWER_TABLE_ALTERNATE1_ROW_COLOR_UI_KEY = "ReportViewer.table.row.alternate1.Background";
    public static final String REPORT_VIEWER_TABLE_ALTERNATE2_ROW_COLOR_UI_KEY = "ReportViewer.table.row.alternate2.Background";
    public static final String REPORT_VIEWER_TABLE_SELECT_ROW_BG_COLOR_UI_KEY = "ReportViewer.table.row.select.Background";
    public static final String REPORT_VIEWER_TABLE_SELECT_ROW_FG_COLOR_UI_KEY = "ReportViewer.table.row.select.Foreground";
    public static final String REPORT_VIEWER_TABLE_UNSELECT_ROW_FG_COLOR_UI_KEY = "ReportViewer.table.row.unselect.Foreground";

    public static final String RELEVANT_CHECKBOX_ICON_DISABLED_COLOR = "Relevant.Checkbox.Icon.Disabled.color";

    //advanced layout management color keys
    public static final String ALM_ROTATION_CONTROL_SELECTED_COLOR_UI_KEY = "AdvancedLayoutManagement.Rotation.Selected.Color";
    public static final String ALM_ROTATION_CONTROL_DESELECTED_COLOR_UI_KEY = "AdvancedLayoutManagement.Rotation.Deselected.Color";
    //Hyperlink UI Key
    public static final String HYPERLINK_COLOR_UI_KEY = "HyperLink.Color";


    /**
     * Read as a String by getDisabledIconGrayIntensity, which turns it into an int clamped to
     * 0..100.
     */
    public static final String DISABLED_ICON_GRAY_INTENSITY_UI_KEY = "Disabled.IconIntensity";

    /**
     * Row highlight keys for the three worklist priorities; addCustomEntriesToTable stores a color
     * under each of them.
     */
    public static final String STAT_CASE_HIGHLIGHTER_UI_KEY = "worklist.status.statCase.highlight";
    public static final String P2_STAT_HIGHLIGHTER_UI_KEY = "worklist.status.priority2.highlight";
    public static final String ROUTINE_CASE_UI_KEY = "worklist.status.routine.highlight";

    /**
     * Text colors to pair with the highlights above; unlike those, addCustomEntriesToTable sets
     * none of these keys.
     */
    public static final String STAT_CASE_TEXT_UI_KEY = "worklist.status.statCase.text";
    public static final String P2_STAT_TEXT_UI_KEY = "worklist.status.priority2.text";
    public static final String ROUTINE_CASE_TEXT_UI_KEY = "worklist.status.routine.text";

    //Chat UI Keys
    public static final String CHAT_INCOMING_MESSAGE_COLOR_UI_KEY = "Chat.Message.Incoming.Color";
    public static final String CHAT_OUTGOING_MESSAGE_COLOR_UI_KEY = "Chat.Message.Outgoing.Color";
    public static final String CHAT_SYSTEM_MESSAGE_COLOR_UI_KEY = "Chat.Message.System.Color";
    public static final String CHAT_PHONE_REQUEST_ACTION_MESSAGE_COLOR_UI_KEY = "Chat.Message.PhoneRequestAction.Color";
    public static final String CHAT_HYPERLINK_COLOR_UI_KEY ="Chat.Hyperlink.Color";

    //Login UI Keys
    public static final String LOGIN_HYPERLINK_DEFAULT_KEY = "Login.Hyperlink.default";
    public static final String LOGIN_PANEL_BACKGROUND_KEY = "Login.Panel.background";
    public static final String LOGIN_PANEL_FOREGROUND_KEY = "Login.Panel.foreground";
    public static final String LOGIN_PROGRESS_BAR_BACKGROUND_KEY = "Login.ProgressBar.background";
    public static final String LOGIN_PROGRESS_BAR_FOREGROUND_KEY = "Login.ProgressBar.foreground";
    public static final String LOGIN_PROGRESS_BAR_TEXT_FILLED_KEY = "Login.ProgressBar.Text.filled";
    public static final String LOGIN_PROGRESS_BAR_TEXT_UNFILLED_KEY = "Login.ProgressBar.Text.unfilled";
    public static final String LOGIN_SCROLL_BAR_BACKGROUND_KEY = "Login.ScrollBar.background";
    public static final String LOGIN_SCROLL_BAR_FOREGROUND_KEY = "Login.ScrollBar.foreground";
    public static final String LOGIN_SCROLL_BAR_THUMB_DARK_SHADOW_KEY = "Login.ScrollBar.thumbDarkShadow";
    public static final String LOGIN_SCROLL_BAR_THUMB_HIGHLIGHT_KEY = "Login.ScrollBar.thumbHighlight";
    public static final String LOGIN_SCROLL_BAR_THUMB_KEY = "Login.ScrollBar.thumb";
    public static final String LOGIN_SCROLL_BAR_TRACK_HIGHLIGHT_KEY = "Login.ScrollBar.trackHighlight";
    public static final String LOGIN_SCROLL_BAR_TRACK_KEY = "Login.ScrollBar.track";
    public static final String LOGIN_SCROLL_BAR_THUMB_SHADOW_KEY = "Login.ScrollBar.thumbShadow";
    public static final String LOGIN_TABLE_SELECTION_BACKGROUND_KEY = "Login.Table.selectionBackground";
    public static final String LOGIN_TABLE_SELECTION_FOREGROUND_KEY = "Login.Table.selectionForeground";
    public static final String LOGIN_TABLE_BACKGROUND_KEY = "Login.Table.background";
    public static final String LOGIN_TABLE_FOREGROUND_KEY = "Login.Table.foreground";
    public static final String LOGIN_THEME_BUTTON_NORMAL_COLOR_KEY = "Login.Button.normal";
    public static final String LOGIN_THEME_BUTTON_ROLLOVER_COLOR_KEY = "Login.Button.rollover";
    public static final String LOGIN_UNLOCK_FOREGROUND_COLOR_KEY = "Login.Unlock.foreground";
    public static final String LOGIN_VERSION_FOREGROUND = "Login.Version.foreground";
    public static final String LOGIN_MELVAVO_FOREGROUND = "Login.MelvaVo.foreground";

    // Radial Menu UI Keys
    public static final String RADIALMENU_LINE_COLOR_KEY = "RadialMenu.Line.Color";
    public static final String RADIALMENU_FILL_COLOR_KEY = "RadialMenu.Fill.Color";
    public static final String RADIALMENU_SELECTED_COLOR_KEY = "RadialMenu.Selected.Color";
    public static final String RADIALMENU_SMALLCIRCLE_COLOR_KEY = "RadialMenu.SmallCircle.Color";
    public static final String RADIALMENU_ARROW_COLOR_KEY = "RadialMenu.Arrow.Color";
    public static final String RADIALMENU_TEXT_COLOR_KEY = "RadialMenu.Text.Color";
    
    // Color coding UI keys
    public static final String FUTURE_STUDY_BACKGROUND_COLOR_KEY = "ColorCoding.Future.Color";
    public static final String MOST_RECENT_PRIOR_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPrior.Color";
    public static final String MOST_RECENT_PRIOR_PLUS_1_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPriorPlus1.Color";
    public static final String MOST_RECENT_PRIOR_PLUS_2_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPriorPlus2.Color";
    public static final String MOST_RECENT_PRIOR_PLUS_3_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPriorPlus3.Color";
    public static final String MOST_RECENT_PRIOR_PLUS_4_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPriorPlus4.Color";
    public static final String MOST_RECENT_PRIOR_PLUS_5_BACKGROUND_COLOR_KEY = "ColorCoding.MostRecentPriorPlus5.Color";
    public static final String PRIOR_FROM_OTHER_ORDER_COLOR_KEY = "ColorCoding.OtherOrder.Color";
    public static final String CURRENT_ACCESSION_PATIENTID_MISMATCH = "Current.Accession.And.PatientId.Mismatch";
    
    //Thumbnails UI keys
    public static final String THUMBNAIL_STUDY_DESCRIPTION_BACKGROUND_COLOR_KEY = "Thumbnails.StudyDescription.Background";
    public static final String THUMBNAIL_VERTICAL_HEADER_BACKGROUND_COLOR_KEY = "Thumbnails.VerticalHeader.Background";
    public static final String THUMBNAIL_STUDY_DESCRIPTION_FOREGROUND_COLOR_KEY = "Thumbnails.StudyDescription.Foreground";
    public static final String THUMBNAIL_STUDY_DESCRIPTION_CURRENT_FOREGROUND_COLOR_KEY = "Thumbnails.StudyDescription.Current.Foreground";
    public static final String THUMBNAIL_STRIP_BACKGROUND_COLOR_KEY = "Thumbnails.Strip.Background";
    public static final String THUMBNAIL_NAVIGATOR_SELECTION_COLOR_KEY = "Thumbnails.Navigator.Selection";
    
    /**
     * Table names passed as aTableKey to buildWorklistTableKey and buildWorklistTableGridKey.
     */
    public static final String IN_PROGRESS_TABLE = "inprogress";
    public static final String TO_READ_TABLE = "toread";
    public static final String HISTORY_TABLE = "history";

    /**
     * Component suffixes for buildWorklistTableKey. The selection variants contain a dot, so they
     * add two key segments: toread with BACKGROUND_SELECTION_SUFFIX gives
     * worklist.toread.table.text.selection.background.
     */
    public static final String BACKGROUND_SUFFIX = "background";
    public static final String FOREGROUND_SUFFIX = "foreground";
    public static final String BACKGROUND_SELECTION_SUFFIX = "selection.background";
    public static final String FOREGROUND_SELECTION_SUFFIX = "selection.foreground";

    /**
     * Font sizes from 10 to 18 points in steps of two, all in the logical Dialog family and plain
     * style; FONT12 is the primary font chosen by the no-argument constructor.
     */
    public static final FontUIResource FONT10 = new FontUIResource(Font.DIALOG, Font.PLAIN, 10);
    public static final FontUIResource FONT12 = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
    public static final FontUIResource FONT14 = new FontUIResource(Font.DIALOG, Font.PLAIN, 14);
    public static final FontUIResource FONT16 = new FontUIResource(Font.DIALOG, Font.PLAIN, 16);
    public static final FontUIResource FONT18 = new FontUIResource(Font.DIALOG, Font.PLAIN, 18);

    public static final Color SYROBEX_DARK_BLUE = new Color(62, 121, 160);
    /**
     * Computed by ThemeUtils.dimIntensity from SYROBEX_DARK_BLUE with a factor of 0.25f. Static
     * initializers run in textual order, so this line must stay below the dark blue and above
     * PRIMARY2, which wraps it.
     */
    public static final Color SYROBEX_LIGHT_BLUE = ThemeUtils.dimIntensity(SYROBEX_DARK_BLUE, 0.25f);
    public static final Color SYROBEX_ORANGE = new Color(255, 195, 75);


    /**
     * Holds the same five instances declared above, smallest first, so a theme built from one of
     * its elements returns that exact object from getPrimaryFont.
     */
    public static final FontUIResource[] SUPPORTED_THEME_FONTS =
    {
        FONT10, FONT12, FONT14, FONT16, FONT18
    };

    /**
     * Primary palette handed to Metal through getPrimary1, getPrimary2 and getPrimary3; built once
     * per class load and shared by every instance.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(Color.BLACK);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(SYROBEX_LIGHT_BLUE);
    /**
     * Same object as PRIMARY2, so Metal's second and third primary colors are identical.
     */
    private static final ColorUIResource PRIMARY3 = PRIMARY2;

    /**
     * The single font behind all six text-font getters; set by the constructor and replaceable
     * through setPrimaryFont.
     */
    private FontUIResource mPrimaryFont;

    /**
     * Uses FONT12, the 12-point plain Dialog font, as the primary font.
     */
    public SyrobexTheme() {
        this(FONT12);
    }

    /**
     * Delegates to setPrimaryFont, so the argument is stored exactly as passed.
     */
    public SyrobexTheme(FontUIResource aPrimaryFont) {
        setPrimaryFont(aPrimaryFont);
    }

    public FontUIResource getPrimaryFont() {
        return mPrimaryFont;
    }

    /**
     * Stores the argument without checks. The new font is seen by Metal only through the text-font
     * getters, and it also changes the result of equals, which compares primary font sizes.
     */
    public void setPrimaryFont(FontUIResource aPrimaryFont) {
        mPrimaryFont = aPrimaryFont;
    }

    /**
     * The three primary getters return static resources, so every SyrobexTheme instance yields the
     * very same color objects.
     */
    @Override
    public ColorUIResource getPrimary1() {
        return PRIMARY1;
    }

    @Override
    public ColorUIResource getPrimary2() {
        return PRIMARY2;
    }

    @Override
    public ColorUIResource getPrimary3() {
        return PRIMARY3;
    }

    /**
     * The name is a fixed string, so equals can tell two plain instances apart only by their
     * primary font size.
     */
    @Override
    public String getName() {
        return "Basic_Syrobex_Theme";
    }

    /**
     * Called by Metal while it builds its defaults; it writes menu accelerator, scroll bar and
     * worklist highlight entries into the given table.
     */
    @Override
    public void addCustomEntriesToTable(UIDefaults aTable) {
        // The superclass entries go in first so that the puts below replace any keys they share,
        // and so that the getColor reads below see values already present. If MenuItem.foreground
        // is absent, getColor returns null, and UIDefaults.put with a null value removes the
        // accelerator key instead of storing one.
        super.addCustomEntriesToTable(aTable);

        // Accelerator hints use the menu font, which is the primary font through getMenuTextFont,
        // with a plus sign between modifier and key, as in Ctrl+S.
        aTable.put("MenuItem.acceleratorFont", getMenuTextFont());
        aTable.put("MenuItem.acceleratorDelimiter", "+");
        // All six accelerator colors copy the plain menu item foreground, so accelerator text
        // keeps one color whether or not its item is selected or is a check box or radio item.
        aTable.put("MenuItem.acceleratorForeground", aTable.getColor("MenuItem.foreground"));
        aTable.put("MenuItem.acceleratorSelectionForeground", aTable.getColor("MenuItem.foreground"));
        aTable.put("CheckBoxMenuItem.acceleratorForeground", aTable.getColor("MenuItem.foreground"));
        aTable.put("CheckBoxMenuItem.acceleratorSelectionForeground", aTable.getColor("MenuItem.foreground"));
        aTable.put("RadioButtonMenuItem.acceleratorForeground", aTable.getColor("MenuItem.foreground"));
        aTable.put("RadioButtonMenuItem.acceleratorSelectionForeground", aTable.getColor("MenuItem.foreground"));

        // FALSE turns off Metal's bold control fonts; TabbedPane.focus takes DefaultMetalTheme's
        // third secondary color, since this class overrides no secondary getters.
        aTable.put("swing.boldMetal", Boolean.FALSE);
        aTable.put("TabbedPane.focus", getSecondary3());
        // Scroll bars use fixed grays with equal RGB channels, independent of the primary palette:
        // shadow 90, track 160, thumb 175 and highlight 200.
        aTable.put("ScrollBar.thumbShadow", new ColorUIResource(90, 90, 90));
        aTable.put("ScrollBar.thumb", new ColorUIResource(175, 175, 175));
        aTable.put("ScrollBar.thumbHighlight", new ColorUIResource(200, 200, 200));
        aTable.put("ScrollBar.background", new ColorUIResource(160, 160, 160));
        // The boolean literal is autoboxed to Boolean.TRUE by put.
        aTable.put("ScrollBar.squareButtons", true);

        // Worklist status highlight colors
        aTable.put(SyrobexTheme.STAT_CASE_HIGHLIGHTER_UI_KEY, new ColorUIResource(216, 17, 17));
        // Together with the stat case entry above, these store red, orange and gray under the same
        // keys that the priority highlight getters pass to ThemeUtils.getThemeColor.
        aTable.put(SyrobexTheme.P2_STAT_HIGHLIGHTER_UI_KEY, new ColorUIResource(226, 148, 45));
        aTable.put(SyrobexTheme.ROUTINE_CASE_UI_KEY, new ColorUIResource(175, 175, 175));
    }

    /**
     * Each text-font override returns getPrimaryFont, so control, system, user, menu, window title
     * and sub text all share one face and size.
     */
    @Override
    public FontUIResource getControlTextFont() {
        return getPrimaryFont();
    }

    @Override
    public FontUIResource getSystemTextFont() {
        return getPrimaryFont();
    }

    @Override
    public FontUIResource getUserTextFont() {
        return getPrimaryFont();
    }

    @Override
    public FontUIResource getMenuTextFont() {
        return getPrimaryFont();
    }
    
    @Override
    public FontUIResource getWindowTitleFont() {
        return getPrimaryFont();
    }

    /**
     * DefaultMetalTheme makes sub text smaller than control text; here it matches the primary
     * font.
     */
    @Override
    public FontUIResource getSubTextFont() {
        return getPrimaryFont();
    }

    /**
     * Concatenates without checks: inprogress with FOREGROUND_SUFFIX gives
     * worklist.inprogress.table.text.foreground, and a null argument becomes the text null inside
     * the key.
     */
    public static String buildWorklistTableKey(String aTableKey, String aComponentKey) {
        return "worklist." + aTableKey + ".table.text." + aComponentKey;
    }
    
    /**
     * Builds the grid color key for one worklist table; history gives
     * worklist.history.table.grid.color.
     */
    public static String buildWorklistTableGridKey(String aTableKey) {
        return "worklist." + aTableKey + ".table.grid.color";
    }

    /**
     * Like most getters below, passes a key constant and a built-in color to
     * ThemeUtils.getThemeColor; here the built-in color is cyan, and gray for the deselected key.
     */
    public static Color getAlmRotationControlSelectedColor() {
        return ThemeUtils.getThemeColor(ALM_ROTATION_CONTROL_SELECTED_COLOR_UI_KEY, Color.CYAN);
    }

    public static Color getAlmRotationControlDeselectedColor() {
        return ThemeUtils.getThemeColor(ALM_ROTATION_CONTROL_DESELECTED_COLOR_UI_KEY, Color.GRAY);
    }

    public static Color getHyperLinkColor()
    {
        return ThemeUtils.getThemeColor(HYPERLINK_COLOR_UI_KEY, Color.BLUE);
    }

    public static Color getInfoEnableFontColor()
    {
        return ThemeUtils.getThemeColor(INFO_ENABLE_FONT_COLOR_UI_KEY, Color.BLUE);
    }

    public static Color getInfoDisableFontColor()
    {
        return ThemeUtils.getThemeColor(INFO_DISABLE_FONT_COLOR_UI_KEY, Color.DARK_GRAY);
    }

    public static Color getAboutFontFeatureDisableColor()
    {
        return ThemeUtils.getThemeColor(ABOUT_FONT_FEATURE_DISABLE_COLOR_UI_KEY, Color.RED);
    }

    public static Color getAboutFontFeatureEnableColor()
    {
        return ThemeUtils.getThemeColor(ABOUT_FONT_FEATURE_ENABLE_COLOR_UI_KEY, Color.BLUE);
    }

    public static Color getSupportedSeriesForegroundColor()
    {
        return ThemeUtils.getThemeColor(SUPPORTED_SERIES_FOREGROUND_COLOR_UI_KEY, Color.GRAY);
    }

    public static Color getGroupBorderFontColorColor()
    {
        return ThemeUtils.getThemeColor(GROUP_BORDER_FONT_COLOR_UI_KEY, Color.BLUE);
    }

    public static Color getGroupBorderShadowColor()
    {
        return ThemeUtils.getThemeColor(GROUP_BORDER_SHADOW_COLOR_UI_KEY, Color.BLACK);
    }

    public static Color getGroupBorderHighlightColor()
    {
        return ThemeUtils.getThemeColor(GROUP_BORDER_HIGHLIGHT_COLOR_UI_KEY, Color.ORANGE);
    }

    public static Color getReportViewerBackground()
    {
        return ThemeUtils.getThemeColor(REPORT_VIEWER_REPORTPANE_BG_COLOR_UI_KEY, Color.LIGHT_GRAY);
    }

    public static Color getReportViewerForeground()
    {
        return ThemeUtils.getThemeColor(REPORT_VIEWER_REPORTPANE_FG_COLOR_UI_KEY, Color.BLACK);
    }

    public static Color getIncomingChatMessageForeground()
    {
        return ThemeUtils.getThemeColor(CHAT_INCOMING_MESSAGE_COLOR_UI_KEY, Color.BLUE);
    }

    public static Color getOutgoingChatMessageForeground()
    {
        // Color.GREEN.darker() builds a new Color object on every call.
        return ThemeUtils.getThemeColor(CHAT_OUTGOING_MESSAGE_COLOR_UI_KEY, Color.GREEN.darker());
    }

    public static Color getSystemChatMessageForeground()
    {
        return ThemeUtils.getThemeColor(CHAT_SYSTEM_MESSAGE_COLOR_UI_KEY, Color.LIGHT_GRAY);
    }

    public static Color getPhoneRequestActionMessageForeground()
    {
        return ThemeUtils.getThemeColor(CHAT_PHONE_REQUEST_ACTION_MESSAGE_COLOR_UI_KEY, Color.LIGHT_GRAY);
    }

    /**
     * Chat links carry dark gray as their built-in color, unlike getHyperLinkColor, which carries
     * blue.
     */
    public static Color getChatHyperlinkColor() {
        return ThemeUtils.getThemeColor(CHAT_HYPERLINK_COLOR_UI_KEY, Color.DARK_GRAY);
    }

    public static Color getRelevantCheckboxIconDisabledColor(){
        return ThemeUtils.getThemeColor(RELEVANT_CHECKBOX_ICON_DISABLED_COLOR, Color.LIGHT_GRAY);
    }

    /**
     * Returns the configured intensity as an int clamped to 0..100, or 50 when the setting is
     * absent, blank or unparsable. Traces: 150 gives 100, -5 gives 0, 42 gives 42, abc gives 50.
     */
    public static int getDisabledIconGrayIntensity() {
        // UIManager.getString returns null when the key is missing or its value is not a String,
        // so an Integer stored under this key is ignored.
        String intensity = UIManager.getString(DISABLED_ICON_GRAY_INTENSITY_UI_KEY);

        // Surrounding spaces are not trimmed before parsing, so text such as " 42" passes this
        // check, fails in parseInt and also yields the default.
        if(StringCheck.isStringBlank(intensity)) {
            return DEFAULT_DISABLED_ICON_GREY_LEVEL;
        }

        try {
            // parseInt accepts only an optional sign and decimal digits that fit an int;
            // 3000000000 throws and falls to the default rather than clamping to 100.
            int level = Integer.parseInt(intensity);
            // Valid values only between 0 and 100
            if(level > 100) {
                level = 100;
            }

            if(level < 0) {
                level = 0;
            }

            return level;
        }
        catch(NumberFormatException numberEx) {
            // Decimal text such as 40.5 also lands here and gives 50.
            return DEFAULT_DISABLED_ICON_GREY_LEVEL;
        }
    }
    
    /**
     * Reads back the font addCustomEntriesToTable stored, which is the primary font as it was when
     * the defaults were built; UIManager.getFont returns null if the entry is absent or not a
     * Font.
     */
    public static Font getMenuAcceleratorTextFont() {
        return UIManager.getFont("MenuItem.acceleratorFont");
    }

    /**
     * Reads MenuItem.foreground directly rather than the accelerator keys; the two match because
     * addCustomEntriesToTable copies this color into those keys, unless either entry is changed
     * afterward.
     */
    public static Color getMenuAcceleratorForeground() {
        return UIManager.getColor("MenuItem.foreground");
    }

    /**
     * This theme sets no disabled accelerator key, so the menu item's disabled foreground is used
     * for it.
     */
    public static Color getMenuAcceleratorDisabledForeground() {
        return UIManager.getColor("MenuItem.disabledForeground");
    }

    /**
     * Priority getters: the three highlights carry red, yellow and white as built-in colors, and
     * the three text getters below carry black.
     */
    public static Color getStatCaseHighlightColor() {
        return ThemeUtils.getThemeColor(STAT_CASE_HIGHLIGHTER_UI_KEY, Color.RED);
    }

    public static Color getPriority2HighlightColor() {
        return ThemeUtils.getThemeColor(P2_STAT_HIGHLIGHTER_UI_KEY, Color.YELLOW);
    }

    public static Color getRoutineCaseHighlightColor() {
        return ThemeUtils.getThemeColor(ROUTINE_CASE_UI_KEY, Color.WHITE);
    }

    public static Color getStatCaseTextColor() {
        return ThemeUtils.getThemeColor(STAT_CASE_TEXT_UI_KEY, Color.BLACK);
    }

    public static Color getPriority2TextColor() {
        return ThemeUtils.getThemeColor(P2_STAT_TEXT_UI_KEY, Color.BLACK);
    }

    public static Color getRoutineCaseTextColor() {
        return ThemeUtils.getThemeColor(ROUTINE_CASE_TEXT_UI_KEY, Color.BLACK);
    }
    
    /**
     * Radial menu getters carry built-in RGB colors; only the text color falls back to a named
     * constant.
     */
    public static Color getRadialMenuFillColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_FILL_COLOR_KEY, new Color(46, 43, 40));
    }

    public static Color getRadialMenuLineColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_LINE_COLOR_KEY, new Color(62, 59, 57));
    }

    public static Color getRadialMenuSelectedColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_SELECTED_COLOR_KEY, new Color(60, 75, 92));
    }

    public static Color getRadialMenuSmallCircleColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_SMALLCIRCLE_COLOR_KEY, new Color(77, 104, 150));
    }

    public static Color getRadialMenuArrowColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_ARROW_COLOR_KEY, new Color(195, 195, 195));
    }

    public static Color getRadialMenuTextColor()
    {
        return ThemeUtils.getThemeColor(RADIALMENU_TEXT_COLOR_KEY, Color.BLACK);
    }
    
    /**
     * The six prior-study getters differ only in key and built-in color, so a further rank needs
     * both a new key constant and a matching getter.
     */
    public static Color getMostRecentPriorStudyBackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_BACKGROUND_COLOR_KEY, new Color(77, 104, 150));
    }
    
    public static Color getMostRecentPriorStudyPlus1BackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_PLUS_1_BACKGROUND_COLOR_KEY, new Color(157, 137, 0));
    }
    
    public static Color getMostRecentPriorStudyPlus2BackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_PLUS_2_BACKGROUND_COLOR_KEY, new Color(151, 83, 2));
    }
    
    public static Color getMostRecentPriorStudyPlus3BackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_PLUS_3_BACKGROUND_COLOR_KEY, new Color(180, 155, 110));
    }
    
    public static Color getMostRecentPriorStudyPlus4BackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_PLUS_4_BACKGROUND_COLOR_KEY, new Color(136, 136, 136));
    }

    public static Color getMostRecentPriorStudyPlus5BackgroundColor()
    {
        return ThemeUtils.getThemeColor(MOST_RECENT_PRIOR_PLUS_5_BACKGROUND_COLOR_KEY, new Color(106, 1, 6));
    }

    /**
     * The built-in color is RGB 84, 100, 12; the mismatch getter below carries a dark gray of 50
     * on each channel.
     */
    public static Color getStudyFromOtherOrderColor()
    {
        return ThemeUtils.getThemeColor(PRIOR_FROM_OTHER_ORDER_COLOR_KEY, new Color(84,100,12));
    }
    
    public static Color getCurrentAccessionOrPatientIdMismatchColor()
    {
        return ThemeUtils.getThemeColor(CURRENT_ACCESSION_PATIENTID_MISMATCH, new Color(50,50,50));
    }

    @Override
    public boolean equals(Object aOtherTheme) {
        // Identity check first, so an instance equals itself without reading its fonts.
        if (aOtherTheme == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false; any subclass instance
        // passes here and is then compared by name and font size.
        if (aOtherTheme instanceof SyrobexTheme == false) {
            return false;
        }

        SyrobexTheme otherTheme = (SyrobexTheme) aOtherTheme;
        // Equality compares only the theme name and the primary font size, so two themes whose
        // fonts differ only in family or style are equal. A subclass that overrides getName() is
        // never equal to a plain SyrobexTheme.
        return getName().equals(otherTheme.getName())
                && getPrimaryFont().getSize() == otherTheme.getPrimaryFont().getSize();
    }
}

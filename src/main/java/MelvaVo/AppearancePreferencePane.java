/*
 * Builds and saves an appearance preferences panel covering overlay text font and colors, which
 * overlays to highlight, measurement tool line thickness and colors, toolbar icon size, date and
 * time formats, and the look-and-feel theme and font. buildContents reads each current value from
 * AppearancePreferenceStore for the panel's node, creates a control holding it, and adds the
 * controls under sections through the inherited layout helpers. applyChanges later reads the
 * controls and writes their values back to the same node, so buildContents must have run first.
 * Between the two calls, colors live in the color buttons' foreground, and compactMode decides
 * whether the toolbar icon size is shown and saved.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.Util.AlwaysOnTop;

import TimeUtilities.TimeFormat;

import com.syrobex.lib.guiutilities.localization.DefaultLocalizedComboBox;
import com.syrobex.lib.guiutilities.localization.LocalizedComboBox;
import com.syrobex.lib.guiutilities.localization.LocalizedComboBoxItem;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.FontUIResource;

/**
 * Relies on ConfigPanel for the title and node given to its constructor, for getNode, and for the
 * addSection, addLabeledComponent and addVerticalGlue calls that lay out the rows.
 */
public class AppearancePreferencePane extends ConfigPanel {

    /**
     * Each item pairs a fixed value, which is what applyChanges saves, with a localized label,
     * which is what the combo shows.
     */
    private static final LocalizedComboBoxItem plainItem =
            new LocalizedComboBoxItem("Plain", PreferencesMessages.getMessage("AppearancePreferencePane.FontStyle.Plain.ComboBox.Label"));

    private static final LocalizedComboBoxItem boldItem =
            new LocalizedComboBoxItem("Bold", PreferencesMessages.getMessage("AppearancePreferencePane.FontStyle.Bold.ComboBox.Label"));

    private static final LocalizedComboBoxItem italicItem =
            new LocalizedComboBoxItem("Italic", PreferencesMessages.getMessage("AppearancePreferencePane.FontStyle.Italic.ComboBox.Label"));

    /**
     * buildContents selects from this array by using the stored style as an index, while
     * applyChanges saves the chosen item's value, so this order is part of the stored format.
     */
    private static final LocalizedComboBoxItem[] fontStyleItems = {plainItem, boldItem, italicItem};

    /**
     * The samples are formatted once, when the class loads, with the default locale and the date
     * at that time.
     */
    private static final String[] dateFormatLabels = {
            MessageFormat.format(
                PreferencesMessages.getMessage("AppearancePreferencePane.DateFormat.Full.ComboBox.Label"), 
                DateFormat.getDateInstance(DateFormat.FULL).format(new Date())
            ),
            MessageFormat.format(
                PreferencesMessages.getMessage("AppearancePreferencePane.DateFormat.Long.ComboBox.Label"), 
                DateFormat.getDateInstance(DateFormat.LONG).format(new Date())
            ),
            MessageFormat.format(
                PreferencesMessages.getMessage("AppearancePreferencePane.DateFormatMedium.ComboBox.Label"), 
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())
            ),
            MessageFormat.format(
                PreferencesMessages.getMessage("AppearancePreferencePane.DateFormat.Short.ComboBox.Label"), 
                DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())
            )
    };

    /**
     * Besides being the first choice, this item is the fallback when the stored highlight mode
     * matches no item.
     */
    private static final LocalizedComboBoxItem dateTimeOverlayItem =
            new LocalizedComboBoxItem("Date and Patient Overlays", 
                    PreferencesMessages.getMessage("AppearancePreferencePane.OverlayHighlightMode.DateTimePatient.ComboBox.Label"));

    private static final LocalizedComboBoxItem allOverlaysItem =
            new LocalizedComboBoxItem("All Overlays",
                    PreferencesMessages.getMessage("AppearancePreferencePane.OverlayHighlightMode.AllOverlays.ComboBox.Label"));

    private static final LocalizedComboBoxItem[] overlayHighlightItems = {dateTimeOverlayItem, allOverlaysItem};

    /**
     * Slider units per unit of stored line thickness, giving a precision of hundredths; the label
     * loop steps by it, and applyChanges divides by it.
     */
    private static final int LINE_THICKNESS_SCALE = 100;
    /**
     * With snapping on, a spacing of 1 makes each whole font size from 1 to 6 a stop.
     */
    private static final int SLIDER_TICK_SPACING = 1;
    /**
     * Pixel gap between the warning icon and the restart message text.
     */
    private static final int ICON_TEXT_GAP = 10;

    /**
     * Bounds of the toolbar icon size slider; createIconSizeSlider also clamps the stored size to
     * them.
     */
    private static final int MIN_TOOLBAR_ICON_SIZE = 12;
    private static final int MAX_TOOLBAR_ICON_SIZE = 128;

    private JSlider fontSizeSlider;
    private DefaultLocalizedComboBox fontStyleCombo;
    /**
     * The color buttons hold the chosen color in their foreground, which is what applyChanges
     * reads back.
     */
    private JButton textColorButton;
    private JButton orientationColorButton;
    private DefaultLocalizedComboBox highlightModeCombo;
    private JSlider lineThicknessSlider;
    private JButton selectedToolColorButton;
    private JButton unselectedToolColorButton;
    private JButton selectedPointColorButton;
    private JSlider iconSizeSlider;
    /**
     * A plain combo of preformatted sample strings, so only its selected index carries meaning.
     */
    private JComboBox dateFormatCombo;
    /**
     * This combo and customTimeFormatCombo share one row, and only one of them is visible at a
     * time.
     */
    private LocalizedComboBox localeTimeFormatCombo;
    private LocalizedComboBox customTimeFormatCombo;
    /**
     * Checked means a custom time format overrides the locale one; saveTimeFormat reads it to
     * decide which combo to save.
     */
    private JCheckBox overrideLocaleCheckBox;

    private LocalizedComboBox themeCombo;
    /**
     * Its items are FontUIResource objects from SyrobexTheme.SUPPORTED_THEME_FONTS, shown by point
     * size through createFontSizeRenderer.
     */
    private JComboBox fontSizeCombo;
    private JLabel restartMessageLabel;

    /**
     * Set once by the constructor and read by both buildContents and applyChanges.
     */
    private boolean compactMode;
    
    /**
     * compact hides the toolbar icon size section, and applyChanges then leaves that stored value
     * untouched.
     */
    public AppearancePreferencePane(PreferenceNodeInterface node, boolean compact) {
        // The title is a localized message; the node is the one every store call in this class
        // reads or writes.
        super(PreferencesMessages.getMessage("AppearancePreferencePane.Appearance.PreferencePane.Title"), node);
        compactMode = compact;
    }

    @Override
    public void buildContents() {
        // Create listener for pop-up color chooser dialog
        ActionListener colorChooserListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // The button's current foreground is the starting color, so the chooser opens on
                // the color the button already shows.
                Color c = ((JComponent)e.getSource()).getForeground();
                // Always-on-top frames are iconized first so they cannot sit above the chooser
                // dialog.
                AlwaysOnTop.iconizeAlwaysOnTopFrames();
                // showDialog is modal, so this listener blocks until the user picks a color or
                // cancels.
                c = JColorChooser.showDialog(AppearancePreferencePane.this, 
                    PreferencesMessages.getMessage("AppearancePreferencePane.ChooseColor.Dialog.Title"), 
                    c);
                // showDialog returns null when the user cancels, which leaves the button's current
                // color in place.
                if (c != null) {
                    ((JComponent)e.getSource()).setForeground(c);
                }
            }
        };
        
        // The font size slider reads the stored size itself and uses 3 if that read throws
        // IllegalArgumentException.
        fontSizeSlider = createFontSizeSlider();
        
        fontStyleCombo = new DefaultLocalizedComboBox(fontStyleItems);
        // Selection is by index, so the order of fontStyleItems must match the stored style
        // numbers.
        fontStyleCombo.setSelectedIndex(AppearancePreferenceStore.getFontStyle(getNode()));

        // Each color button starts with the stored color as its foreground, so its label is drawn
        // in that color on black.
        textColorButton = createColorButton(PreferencesMessages.getMessage("AppearancePreferencePane.SampleTextOverlayColor.Button.Label"), 
            AppearancePreferenceStore.getTextOverlayColour(getNode()),
            colorChooserListener);
        
        orientationColorButton = createColorButton(PreferencesMessages.getMessage("AppearancePreferencePane.SampleOrientationIndicatorColor.Button.Label"), 
            AppearancePreferenceStore.getImageOrientationTextColour(getNode()),
            colorChooserListener);

        highlightModeCombo = new DefaultLocalizedComboBox(overlayHighlightItems);
        // A stored mode that matches no item falls back to the date and patient overlay item.
        LocalizedComboBoxItem overlayHighlightMode = LocalizedComboBoxItem.getItemFromValue(
                overlayHighlightItems, AppearancePreferenceStore.getHighlightMode(getNode()), dateTimeOverlayItem);
        highlightModeCombo.setSelectedItem(overlayHighlightMode);

        // The stored thickness is scaled and clamped inside this helper before the slider is made.
        lineThicknessSlider = createLineThicknessSlider();

        iconSizeSlider = createIconSizeSlider();
        
        selectedPointColorButton = createColorButton(PreferencesMessages.getMessage("AppearancePreferencePane.SampleSelectedPointColor.Button.Label"),
            AppearancePreferenceStore.getMeasurementToolSelectedPointColor(getNode()),
            colorChooserListener
        );

        selectedToolColorButton = createColorButton(PreferencesMessages.getMessage("AppearancePreferencePane.SampleSelectedToolColor.Button.Label"),
            AppearancePreferenceStore.getMeasurementToolSelectedColour(getNode()),
            colorChooserListener
        );

        unselectedToolColorButton = createColorButton(PreferencesMessages.getMessage("AppearancePreferencePane.SampleUnselectedToolColor.Button.Label"),
            AppearancePreferenceStore.getMeasurementToolUnselectedColour(getNode()),
            colorChooserListener
        );
        
        // Each addSection call is followed by the rows that belong to it, so the order of these
        // calls is the order of the panel.
        addSection(PreferencesMessages.getMessage("AppearancePreferencePane.TextOverlayProperties.Separator.Title"));
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.FontSize.Label"), fontSizeSlider);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.TextStyle.Label"), fontStyleCombo);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.TextColor.Label"), textColorButton);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.ImageOrientationAndScaleRulerColor.Label"), orientationColorButton);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.TextOverlaysToHighlight.Label"),highlightModeCombo);
        
        addSection(PreferencesMessages.getMessage("AppearancePreferencePane.ToolSettings.Separator.Label"));
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.ToolLineThickness.Label"), lineThicknessSlider);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.SelectedPointColor.Label"), selectedPointColorButton);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.SelectedToolColor.Label"), selectedToolColorButton);
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.UnselectedToolColor.Label"), unselectedToolColorButton);
        
        // The icon slider is always built, but it is only shown and saved outside compact mode.
        if (!compactMode) {
            addSection(PreferencesMessages.getMessage("AppearancePreferencePane.ToolbarIconSize.Separator.Label"));
            addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.ToolbarIconSize.Label"), iconSizeSlider);
        }
        
        addSection(PreferencesMessages.getMessage("AppearancePreferencePane.DateTimeFormatProperties.Separator.Label"));
        // dateFormatLabels was formatted when the class loaded, so the sample dates shown reflect
        // that moment, not when the panel opens.
        dateFormatCombo = new JComboBox(dateFormatLabels);
        // The stored index is used as the DateFormat style: FULL is 0, LONG 1, MEDIUM 2 and SHORT
        // 3, which matches the order of dateFormatLabels.
        dateFormatCombo.setSelectedIndex(AppearancePreferenceStore.getDateFormatStyle(getNode()));
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.DateFormat.Label"), dateFormatCombo);
        // The time format row is added here, so it sits under the date and time section, after the
        // date format row.
        buildTimeFormatPanel();

        addSection(PreferencesMessages.getMessage("AppearancePreferencePane.ApplicationTheme.Separator.Label"));
        // The restart warning is a label placed in the theme section, ahead of the theme and font
        // choices.
        restartMessageLabel = new JLabel(PreferencesMessages.getMessage("AppearancePreferencePane.MustRestartIV.Message"));
        restartMessageLabel.setIcon(IconLoader.getIcon("warning.png"));
        restartMessageLabel.setIconTextGap(ICON_TEXT_GAP);
        // An empty caption puts the warning in the field column of the theme section.
        addLabeledComponent("", restartMessageLabel);

        // Only these two themes are offered, and themeCombo's items are exactly this array.
        MetalThemeFactoryTheme[] themes = new MetalThemeFactoryTheme[] {
            MetalThemeFactoryTheme.CLASSIC,
            MetalThemeFactoryTheme.DARK
        };
        themeCombo = new LocalizedComboBox(themes);
        // The renderer casts each value to MetalThemeFactoryTheme, which holds because the combo
        // is built from the themes array.
        themeCombo.setRenderer(createThemeRenderer());
        themeCombo.setSelectedItem(AppearancePreferenceStore.getLookAndFeelTheme(getNode()));
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.Theme.Label"), themeCombo);

        // The combo's items are exactly the supported theme fonts, which applyChanges casts back
        // to FontUIResource.
        fontSizeCombo = new JComboBox(SyrobexTheme.SUPPORTED_THEME_FONTS);
        fontSizeCombo.setRenderer(createFontSizeRenderer());
        // The stored font only shows as selected if it equals one of the supported theme fonts.
        fontSizeCombo.setSelectedItem(AppearancePreferenceStore.getLookAndFeelFont(getNode()));
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.FontSize.Label"), fontSizeCombo);
        
        // Called last, after every section and row has been added.
        addVerticalGlue();
    }

    /**
     * Both time combos share one panel and setTimeFormatVisible shows exactly one of them, so the
     * row holds either the locale list or the custom list, plus the override checkbox.
     */
    private void buildTimeFormatPanel() {
        // Both time format combos are created and filled before the stored style decides which one
        // is shown and selected.
        localeTimeFormatCombo = new LocalizedComboBox(TimeFormatOption.getLocaleTimeFormatItems());
        customTimeFormatCombo = new LocalizedComboBox(TimeFormatOption.getCustomTimeFormatItems());
        overrideLocaleCheckBox = new JCheckBox(PreferencesMessages.getMessage("AppearancePreferencePane.OverrideLocaletimeSetting.Checkbox.Label"));
        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        // weightx 1 with horizontal fill lets the combos take the row's spare width.
        gbc.weightx = 1;
        // One pixel of space above and below each component, none at the sides.
        gbc.insets = new Insets(1, 0, 1, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        fieldPanel.add(localeTimeFormatCombo, gbc);
        fieldPanel.add(customTimeFormatCombo, gbc);
        
        gbc.gridx = 1;
        // weightx 0 keeps the checkbox at its preferred width, anchored at the east edge.
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(overrideLocaleCheckBox, gbc);

        // A single stored style decides the checkbox state, which combo is visible and which combo
        // gets a selection.
        int timeFormatStyle = AppearancePreferenceStore.getTimeFormatStyle(getNode());
        boolean useLocale = TimeFormat.styleIsLocale(timeFormatStyle);
        // A checked override box means a custom, non-locale style is in use.
        overrideLocaleCheckBox.setSelected(!useLocale);
        // The visibility is set directly here because the listener below is not yet attached and
        // only reacts to later clicks.
        setTimeFormatVisible(useLocale);

        overrideLocaleCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A click changes only which combo is visible; nothing is stored until
                // applyChanges runs.
                setTimeFormatVisible(!overrideLocaleCheckBox.isSelected());
            }
        });

        // Only the combo matching the stored style gets a selection; the other keeps its default.
        TimeFormatOption selectedItem = TimeFormatOption.getFromStyle(timeFormatStyle);
        if (useLocale) {
            localeTimeFormatCombo.setSelectedItem(selectedItem);
        } else {
            customTimeFormatCombo.setSelectedItem(selectedItem);
        }

        // The whole panel, with both combos and the checkbox, goes in as the field of a single
        // labeled row.
        addLabeledComponent(PreferencesMessages.getMessage("AppearancePreferencePane.TimeFormat.Label"), fieldPanel);
    }
    
    /**
     * true shows the locale combo and hides the custom one; false does the reverse.
     */
    private void setTimeFormatVisible(boolean visible) {
        localeTimeFormatCombo.setVisible(visible);
        customTimeFormatCombo.setVisible(!visible);
    }

    private ListCellRenderer createFontSizeRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // The super call applies the list's colors, selection highlight and focus border;
                // only the text is replaced below.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Items come from SyrobexTheme.SUPPORTED_THEME_FONTS, so each value is a
                // FontUIResource, and only its point size is shown.
                FontUIResource font = (FontUIResource) value;
                // The point size is the argument of the localized pattern, so the list shows a
                // size such as 12 rather than the font object.
                setText(MessageFormat.format(
                        PreferencesMessages.getMessage("AppearancePreferencePane.FontSizeInPoints.Abbreviation.Label"), font.getSize()));
                return this;
            }
        };
    }

    private ListCellRenderer createThemeRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                MetalThemeFactoryTheme selected = (MetalThemeFactoryTheme) value;
                // The text is the theme's UI string followed by its description in square
                // brackets.
                setText(MessageFormat.format("{0} [ {1} ]", selected.getUiString(), selected.mDescription));
                return this;
            }
        };
    }
    
    private JSlider createFontSizeSlider() {
        int currentFontSize;
        
        // A stored size that cannot be read falls back to 3, the middle of the 1 to 6 range.
        try {
            // The store may throw IllegalArgumentException for a stored size it cannot use, which
            // is caught below.
            currentFontSize = AppearancePreferenceStore.getFontSize(getNode());
        } catch (IllegalArgumentException iae) {
            currentFontSize = 3;
        }
        
        // Sizes run 1 to 6 and snap to whole steps; only the two ends carry labels.
        JSlider slider = new JSlider(1, 
                                     6, 
                                     currentFontSize);
        slider.setMajorTickSpacing(SLIDER_TICK_SPACING);
        slider.setSnapToTicks(true);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        // JSlider label tables map an Integer slider position to the component drawn there.
        Dictionary labels = new Hashtable();
        // Labels go at the slider's own minimum and maximum, 1 and 6, so they follow the range
        // passed to the constructor.
        labels.put(new Integer(slider.getMinimum()), new JLabel(PreferencesMessages.getMessage("AppearancePreferencePane.SmallFont.Label")));
        labels.put(new Integer(slider.getMaximum()), new JLabel(PreferencesMessages.getMessage("AppearancePreferencePane.LargeFont.Label")));
        slider.setLabelTable(labels);
        
        return slider;
    }
    
    private JSlider createLineThicknessSlider() {
        // The stored thickness is a float scaled by 100 and clamped to 100..1000. A stored 2.567
        // becomes 256 because the cast truncates, and it is saved back as 2.56.
        int currentThickness = Math.min(1000,
                                        Math.max(100,
                                                 (int) (AppearancePreferenceStore.getMeasurementToolLineThickness(getNode()) * 100)));
        // The range 100 to 1000 is thickness 1.0 to 10.0 in hundredths, so both values match the
        // clamp above.
        JSlider slider = new JSlider(100, 1000, currentThickness);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        // Major ticks fall at every whole unit of thickness, minor ticks at every half unit (50).
        slider.setMajorTickSpacing(LINE_THICKNESS_SCALE);
        slider.setMinorTickSpacing(LINE_THICKNESS_SCALE >> 1);
        Dictionary labels = new Hashtable();
        // Labels read 1 to 10, one at each major tick.
        for (int i = 100;
                 i <= 1000;
                 i += LINE_THICKNESS_SCALE) {
            // Integer division turns the slider position into the whole thickness, so 300 gives
            // the label "3".
            labels.put(new Integer(i), new JLabel("" + (i / 100)));
        }
        slider.setLabelTable(labels);
        return slider;
    }

    private JSlider createIconSizeSlider() {

        // The stored size is clamped to 12..128 so the slider can hold it.
        int currentIconSize = Math.min(MAX_TOOLBAR_ICON_SIZE, Math.max(MIN_TOOLBAR_ICON_SIZE, AppearancePreferenceStore.getToolbarIconSize(getNode())));
        
        // The clamp above keeps the initial value inside this range.
        JSlider slider = new JSlider(MIN_TOOLBAR_ICON_SIZE, MAX_TOOLBAR_ICON_SIZE, currentIconSize);
        // Ticks start at the minimum: 12, 20, ... 124, so the maximum of 128 has a label but no
        // major tick.
        slider.setMajorTickSpacing(8);
        // Snapping is off, so any whole size from 12 to 128 can be saved.
        slider.setSnapToTicks(false);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        Dictionary labels = new Hashtable();
        // The same small and large labels as the font size slider, placed at 12 and 128.
        labels.put(new Integer(slider.getMinimum()), new JLabel(PreferencesMessages.getMessage("AppearancePreferencePane.SmallFont.Label")));
        labels.put(new Integer(slider.getMaximum()), new JLabel(PreferencesMessages.getMessage("AppearancePreferencePane.LargeFont.Label")));
        slider.setLabelTable(labels);
        return slider;
    }

    private JButton createColorButton(String title, Color color, ActionListener listener) {
        JButton btn = new JButton(title);
        // The hand cursor marks the button as a color picker rather than an ordinary action.
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn.setBorderPainted(true);
        // The black background lets the label text show in the chosen color.
        btn.setBackground(Color.BLACK);
        // The foreground is where the color is stored; the colorChooserListener reads it and
        // replaces it.
        btn.setForeground(color);
        // One listener serves every color button because it works on the event's source.
        btn.addActionListener(listener);
        return btn;
    }
    
    @Override
    public void applyChanges() {
        // The slider's range and snapping mean a whole size from 1 to 6 is saved.
        AppearancePreferenceStore.setFontSize(getNode(), fontSizeSlider.getValue());
        
        // The item's value is saved, while buildContents selects by index, so the store maps
        // between the two.
        AppearancePreferenceStore.setFontStyle(getNode(), 
            ((LocalizedComboBoxItem) fontStyleCombo.getSelectedItem()).getValue());
        
        AppearancePreferenceStore.setTextOverlayColour(getNode(),
            textColorButton.getForeground());

        AppearancePreferenceStore.setImageOrientationTextColour(getNode(),
            orientationColorButton.getForeground());

        // The saved value is the item's fixed value, not its localized label, so it does not
        // depend on the language.
        AppearancePreferenceStore.setHighlightMode(getNode(), 
            ((LocalizedComboBoxItem) highlightModeCombo.getSelectedItem()).getValue());
        
        // This division must use the same factor as the ×100 in createLineThicknessSlider; a value
        // of 250 saves as 2.5.
        AppearancePreferenceStore.setMeasurementToolLineThickness(getNode(), 
            (float)lineThicknessSlider.getValue()
                / (float)LINE_THICKNESS_SCALE);
        
        AppearancePreferenceStore.setMeasurementToolSelectedPointColor(getNode(),
            selectedPointColorButton.getForeground());
        
        AppearancePreferenceStore.setMeasurementToolSelectedColour(getNode(),
            selectedToolColorButton.getForeground());

        AppearancePreferenceStore.setMeasurementToolUnselectedColour(getNode(),
            unselectedToolColorButton.getForeground());

        // In compact mode the slider was never shown, so the stored icon size is left as it was.
        if (!compactMode) {
            AppearancePreferenceStore.setToolbarIconSize(getNode(), iconSizeSlider.getValue());
        }

        // The selected index is saved as the date format style and read back the same way in
        // buildContents.
        AppearancePreferenceStore.setDateFormatStyle(getNode(), dateFormatCombo.getSelectedIndex());

        // Time format is saved in its own method because the checkbox decides which combo to read.
        saveTimeFormat();

        // The cast holds because themeCombo's items are the MetalThemeFactoryTheme array built in
        // buildContents.
        MetalThemeFactoryTheme selectedTheme = (MetalThemeFactoryTheme) themeCombo.getSelectedItem();
        AppearancePreferenceStore.setLookAndFeelTheme(getNode(), selectedTheme);

        // The cast holds because fontSizeCombo's items come from
        // SyrobexTheme.SUPPORTED_THEME_FONTS.
        FontUIResource selectedFont = (FontUIResource) fontSizeCombo.getSelectedItem();
        AppearancePreferenceStore.setLookAndFeelFont(getNode(), selectedFont);
    }

    private void saveTimeFormat() {
        // The checkbox, not which combo is visible, decides which combo's selection is saved.
        TimeFormatOption selectedTimeFormat = overrideLocaleCheckBox.isSelected() ?
                (TimeFormatOption) customTimeFormatCombo.getSelectedItem() : (TimeFormatOption) localeTimeFormatCombo.getSelectedItem();
        // The option's style number is stored, the same value buildTimeFormatPanel reads with
        // getTimeFormatStyle and maps back through TimeFormatOption.getFromStyle.
        AppearancePreferenceStore.setTimeFormatStyle(getNode(), selectedTimeFormat.getStyle());
    }

}

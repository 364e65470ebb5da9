/*
 * Preference page for the report preview's foreground and background colors, with a sample label
 * drawn in the chosen pair. The constructor builds the layout once. init then reads both colors
 * from the preference node and paints the buttons and the sample; it must run before the page is
 * used, because the color fields start null. Each button opens a color chooser, and a non-null
 * choice updates the matching field and repaints. Nothing is stored until save, which copies the
 * sample label's colors into the node and into the UIManager defaults, then refreshes the theme.
 */
package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.AlwaysOnTop;
import GuiUtilities.Util.LabeledSeparator;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.previewpanel.PreviewPanelPreferencesUtils;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class PreviewPanelPreferencePane implements PreferencePane {

    /**
     * Used both as the page name returned by getName and as the title of the separator at the top
     * of the panel.
     */
    private static final String NAME = "Preview Panel Appearance";
    private final PreferenceNodeInterface mPreviewPanelNodeInterface;
    private final JPanel mPreferencePanel;
    private JButton mReportPreviewBackgroundColorButton;
    private JButton mReportPreviewForegroundColorButton;
    private JLabel mReportPreviewColorLabel;
    /**
     * Working copies of the chosen colors. init fills them, the chooser listeners change them, and
     * updateColors pushes them to the buttons and the sample label.
     */
    private Color mForegroundColor;
    private Color mBackgroundColor;

    public PreviewPanelPreferencePane(final PreferenceNodeInterface previewPanelNodeInterface) {
        mPreviewPanelNodeInterface = previewPanelNodeInterface;
        mPreferencePanel = new JPanel(new GridBagLayout());
        // buildPanel adds into mPreferencePanel, so it has to run after the panel is created.
        buildPanel();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Component getComponent() {
        return mPreferencePanel;
    }

    @Override
    public void init() {
        // Reloads the stored colors and overwrites any unsaved choices, so calling init again
        // reverts the page to the saved values.
        mForegroundColor = PreviewPanelPreferencesUtils.getReportPreviewForegroundColor(mPreviewPanelNodeInterface);
        mBackgroundColor = PreviewPanelPreferencesUtils.getReportPreviewBackgroundColor(mPreviewPanelNodeInterface);

        updateColors();
    }

    private void buildPanel() {
        // One builder is reused for every cell, and its setters change that shared builder. Each
        // add must therefore set every constraint it depends on, or it inherits whatever the
        // previous call left behind.
        final GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // row advances only after the last component of a row, so each setting's label and button
        // share a row: the header is row 0, background is row 1, foreground is row 2, the sample
        // is row 3, and the glue goes in row 4.
        int row = 0;

        mPreferencePanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        final Box panelBox = new Box(BoxLayout.X_AXIS);
        panelBox.add(new LabeledSeparator(NAME));
        // The header spans the remaining columns and stretches horizontally only (weights 1.0 and
        // 0.0), with its own tighter insets.
        mPreferencePanel.add(panelBox, builder.setLocation(0, row++).setFill(GridBagConstraints.BOTH, 1.0, 0.0)
                .setSize(GridBagConstraints.REMAINDER, 1).setInsets(1, 0, 1, 0).getConstraints());

        // The button text is empty because the button's background shows the color.
        mReportPreviewBackgroundColorButton = createColorChooserButton("", createBackgroundColorChooserListener());
        mPreferencePanel.add(buildLabel("Report Preview Background Color"),
                getLabelBuilder(builder).setLocation(0, row).getConstraints());
        mPreferencePanel.add(mReportPreviewBackgroundColorButton,
                getButtonBuilder(builder).setLocation(1, row++).getConstraints());

        // Despite its generic name, this listener is the one that writes mForegroundColor, unlike
        // the background listener used above.
        mReportPreviewForegroundColorButton = createColorChooserButton("", createColorChooserListener());
        mPreferencePanel.add(buildLabel("Report Preview Foreground Color"),
                getLabelBuilder(builder).setLocation(0, row).getConstraints());
        mPreferencePanel.add(mReportPreviewForegroundColorButton,
                getButtonBuilder(builder).setLocation(1, row++).getConstraints());

        mReportPreviewColorLabel = new JLabel("Sample Report Text", SwingConstants.CENTER);
        // A JLabel does not paint its background unless it is opaque, so without this the sample
        // would show only the foreground color.
        mReportPreviewColorLabel.setOpaque(true);
        // The sample spans both columns (size 2 by 1) with internal padding of 5, overriding the
        // width that getButtonBuilder set.
        mPreferencePanel.add(mReportPreviewColorLabel, getButtonBuilder(builder).setIPad(5, 5)
                .setSize(2, 1).setLocation(0, row++).getConstraints());

        // Vertical glue with weight 1.0 in both directions takes up the leftover space, which
        // keeps the rows above it at the top of the page.
        mPreferencePanel.add(Box.createVerticalGlue(), builder.setLocation(0, row).setAnchor(GridBagConstraints.WEST)
                .setFill(GridBagConstraints.BOTH, 1.0, 1.0).setSize(0, 0).getConstraints());

    }

    private GridBagBuilder getLabelBuilder(final GridBagBuilder builder) {
        // Labels get weight 0.0, so the button column absorbs any extra horizontal space.
        return builder.setFill(GridBagConstraints.BOTH, 0.0, 0.0).setIPad(5, 5).setAnchor(GridBagConstraints.WEST);
    }

    private GridBagBuilder getButtonBuilder(final GridBagBuilder builder) {
        // Buttons get horizontal weight 1.0 and a size of 0 by 1; callers that need a different
        // size, such as the sample label, set it after this call.
        return builder.setFill(GridBagConstraints.BOTH, 1.0, 0.0).setAnchor(GridBagConstraints.WEST).setSize(0,
              1);
    }

    private JLabel buildLabel(final String text) {
        final JLabel label = new JLabel(text);
        // The right padding of 12 separates each label's text from its button.
        label.setBorder(new EmptyBorder(0, 0, 0, 12));
        return label;
    }

    @Override
    public void save() {
        // Reads from the sample label rather than the fields. updateColors sets both label colors
        // from the fields, so after init the two hold the same values.
        PreviewPanelPreferencesUtils.setReportPreviewBackgroundColor(mPreviewPanelNodeInterface,
                mReportPreviewColorLabel.getBackground());
        PreviewPanelPreferencesUtils.setReportPreviewForegroundColor(mPreviewPanelNodeInterface,
                mReportPreviewColorLabel.getForeground());
        // Besides the preference node, the colors are written into the live UIManager defaults
        // under the report pane keys, and refreshTheme is called afterwards so components can take
        // them up.
        UIManager.getDefaults().put("ReportViewer.reportpane.Foreground", mReportPreviewColorLabel.getForeground());
        UIManager.getDefaults().put("ReportViewer.reportpane.Background", mReportPreviewColorLabel.getBackground());
        ThemeUtils.refreshTheme();
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        // No checks are made; null is returned whatever the chosen colors are.
        return null;
    }

    private JButton createColorChooserButton(final String title, final ActionListener listener) {
        final JButton button = new JButton(title);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        button.setBorderPainted(true);
        button.addActionListener(listener);
        return button;
    }

    private ActionListener createColorChooserListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The chooser opens on the clicked button's background, which updateColors keeps
                // equal to the current field value.
                final JComponent comp = (JComponent)e.getSource();
                final Color currentColor = comp.getBackground();
                final Color color = showColorChooser(mPreferencePanel, currentColor, "Choose Foreground Color");
                // JColorChooser.showDialog returns null when the dialog is cancelled, and in that
                // case the field and widgets stay as they were.
                if (color != null) {
                    mForegroundColor = color;
                    updateColors();
                }
            }
        };
    }

    private ActionListener createBackgroundColorChooserListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final JComponent comp = (JComponent)e.getSource();
                final Color currentColor = comp.getBackground();
                final Color color = showColorChooser(mPreferencePanel, currentColor, "Choose Background Color");
                if (color != null) {
                    mBackgroundColor = color;
                    updateColors();
                }
            }
        };
    }

    private void updateColors() {
        // Each button shows its own color as its background, while the sample label uses both
        // colors at once.
        mReportPreviewForegroundColorButton.setBackground(mForegroundColor);
        mReportPreviewForegroundColorButton.repaint();

        mReportPreviewBackgroundColorButton.setBackground(mBackgroundColor);
        mReportPreviewBackgroundColorButton.repaint();

        mReportPreviewColorLabel.setBackground(mBackgroundColor);
        mReportPreviewColorLabel.setForeground(mForegroundColor);
        mReportPreviewColorLabel.repaint();
    }

    private static Color showColorChooser(final JComponent parent, final Color currentColor, final String title) {
        AlwaysOnTop.iconizeAlwaysOnTopFrames();
        // This call blocks until the modal dialog closes; the parent lets the dialog be placed
        // over the preference panel.
        final Color newColor = JColorChooser.showDialog(parent, title, currentColor);
        return newColor;
    }

    /**
     * Standalone harness that shows the page in a frame backed by a node built from an empty map,
     * so init reads from a node with no stored keys.
     */
    public static void main(final String[] args) {
        final JFrame frame = new JFrame("Preview Panel Appearance Test Frame");
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        final PreviewPanelPreferencePane pane =
                new PreviewPanelPreferencePane(GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(Maps
                        .<String, String> newHashMap()));
        pane.init();
        frame.getContentPane().add(pane.getComponent());

        frame.setVisible(true);
    }
}

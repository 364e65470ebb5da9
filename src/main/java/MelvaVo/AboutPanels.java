/*
 * Builds the Swing pieces of an application header: a logo label sized from the data store's logo
 * icon, and a transparent text block with the application name above the version string. Text
 * colours come from theme keys with white as the fallback, and both panels use GridBagLayout so
 * callers can drop them into larger layouts.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Helper to create the application logo and version components.
 */
public class AboutPanels {
    private static final String APP_NAME = "MelvaVo";
    private static final String VERSION_FORMAT = "Version %s";

    /**
     * Wraps the sized logo label in a non-opaque grid-bag panel so the parent's background shows
     * through around the logo.
     */
    public static JComponent createLogoPanel() {
        final JComponent panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        final GridBagConstraints logoLabelGBC = new GridBagBuilder().setLocation(0, 0).getConstraints();
        panel.add(createPreferredSizeLogo(), logoLabelGBC);
        return panel;
    }

    /**
     * Unlike createPreferredSizeLogo, this sets no preferred size, so the label sizes itself from
     * the icon the data store returns.
     */
    public static JComponent createLogoLabel() {
        final ImageIcon icon = DataSourceManager.getInstance().getDataStore().getLogo();
        final JLabel label = new JLabel(icon);
        return label;
    }

    public static JComponent createVersionPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        // One builder serves every row, and only the grid location changes between adds. All rows
        // therefore share the north-west anchor, zero insets and horizontal fill.
        final GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setSize(1, 1);
        panel.add(createTitleLabel(APP_NAME), builder.setLocation(0, 0).getConstraints());
        final String versionText = String.format(VERSION_FORMAT, ProductInfo.getFullVersion());
        JLabel label = createVersionLabel(versionText);
        panel.add(label, builder.setLocation(0, 1).getConstraints());
        final int parenthesesIndex = versionText.indexOf('(');
        // A development build's version is split at the first parenthesis onto two rows. "Version
        // A development (B)" leaves "Version A development " on row 1 and puts "(B)" on row 2. Any
        // other version string stays on one row.
        if (versionText.contains("development") && parenthesesIndex >= 0) {
            label.setText(versionText.substring(0, parenthesesIndex));
            label = createVersionLabel(versionText.substring(parenthesesIndex));
            panel.add(label, builder.setLocation(0, 2).getConstraints());
        }
        return panel;
    }

    private static JLabel createTitleLabel(final String text) {
        final JLabel label = new JLabel(text);
        // Looks up "Login.MelvaVo.foreground" and falls back to white when the theme has no
        // such key.
        label.setForeground(ThemeUtils.getThemeColor("Login." + APP_NAME + ".foreground", Color.white));
        label.setFont(label.getFont().deriveFont(Font.PLAIN, 20.0f));
        return label;
    }

    private static JLabel createVersionLabel(final String text) {
        final JLabel label = new JLabel(text);
        label.setForeground(ThemeUtils.getThemeColor("Login.Version.foreground", Color.white));
        label.setFont(label.getFont().deriveFont(Font.PLAIN, 9.0f));
        return label;
    }

    private static JComponent createPreferredSizeLogo() {
        final ImageIcon icon = DataSourceManager.getInstance().getDataStore().getLogo();
        final JLabel label = new JLabel(icon);
        // A null logo makes getIconWidth throw NullPointerException here.
        label.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        return label;
    }
}

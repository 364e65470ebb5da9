/*
 * Shows a dialog with two tabs and two buttons: the first tab lists user and system details, the
 * second lists plugin features, and the buttons copy the details or close the window. The
 * constructor builds everything, sizes and centers the window, then shows it. Every row goes
 * through addRow, which adds a label and value to a tab and also records the raw pair in rows.
 * copyToClipboard later rebuilds the same data from rows as aligned plain text. Value colors come
 * from ColorSupplier objects that are asked again whenever a label's UI is reinstalled, so they
 * follow the current theme.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import UserXml.XmlUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends EnhancedDialog implements ActionListener {
    private static final String FEATURES_TAB_LABEL = Messages.localize("AboutDialog.Features.Tab.Label"); //$NON-NLS-1$

    private static final String USER_SYSTEM_TAB_LABEL = Messages.localize("AboutDialog.UserAndSystem.Tab.Label"); //$NON-NLS-1$

    private static final String ENABLED_LABEL = Messages.localize("AboutDialog.Enabled.TableEntry.Label"); //$NON-NLS-1$

    private static final String DISABLED_LABEL = Messages.localize("AboutDialog.Disabled.TableEntry.Label"); //$NON-NLS-1$

    private ProtocolRepository session;

    private XmlUser user;

    private JButton closeButton;

    private JButton copyButton;

    /**
     * Raw label and value pairs stored as String[2], in the order rows were added. System tab rows
     * come first, then feature rows, because buildTabs builds the system tab first. Only
     * copyToClipboard reads this list.
     */
    private List rows;
    
    /**
     * Display names of features left out of the features tab. A feature with a matching name gets
     * no row, so it is also absent from the copied text.
     */
    private List excludedNames;

    private JTabbedPane tabbedPane;

    public AboutDialog(final ToolContext parent) {
        super(parent, MessageFormat.format(Messages.localize("AboutDialog.About.WindowTitle.Label"), ProductInfo.getDisplayVersion()), true); //$NON-NLS-1$
        this.session = parent.getContext();
        user = session.getUser();
        rows = new ArrayList();
        excludedNames = new ArrayList();
        // Only the directory provider's display name is excluded, and matching is by display name
        // string, not by feature object.
        excludedNames.add(new DicomDirProvider().getDisplayName());

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        buildTabs(mainPanel);
        addButtons(mainPanel);

        setContentPane(mainPanel);
        pack();

        // pack sets the preferred size first. The window then keeps that width less the side
        // insets and takes 65% of the packed height less the top and bottom insets. For example, a
        // packed 600 x 800 with insets of 30 at the top and 8 elsewhere ends at 584 x 482 (800 *
        // 0.65 = 520, minus 38).
        Insets insets = getInsets();
        setSize(getWidth() - insets.left - insets.right, (int) (getHeight() * 0.65) - insets.top - insets.bottom);

        // Centering comes before setVisible so the window first appears in its final place.
        GuiUtilities.centerWindowOnParent(parent, this);
        setVisible(true);
    }

    private void buildTabs(JPanel panel) {
        tabbedPane = new JTabbedPane();
        // Built first, so this is the first tab and its rows come before the feature rows in rows.
        buildSystemTab(tabbedPane);
        buildFeaturesTab(tabbedPane);
        panel.add(tabbedPane, BorderLayout.CENTER);
    }

    private void buildFeaturesTab(JTabbedPane tabbedPane) {
        JPanel panel = new JPanel(new BorderLayout());
        addHeader(panel);

        JPanel featuresPanel = new JPanel();
        featuresPanel.setLayout(new ParagraphLayout(6, 6, 7, 6, 3, 3));
        
        FeatureManager featureManager = session.getFeatureManager();
        // The full feature list comes from the static getSortedFeatures, while the session's
        // manager only answers which of those features are enabled.
        List features = FeatureManager.getSortedFeatures();
        for (Iterator iter = features.iterator(); iter.hasNext();) {
            ToolPlugin feature = (ToolPlugin) iter.next();
            // Final so the anonymous supplier can capture it; each feature's supplier keeps its
            // own flag.
            final boolean enabled = featureManager.hasFeature(feature);
            ColorSupplier colorSupplier = new ColorSupplier() {
                @Override
                public Color getColor() {
                    return enabled ? SyrobexTheme.getAboutFontFeatureEnableColor() : SyrobexTheme.getAboutFontFeatureDisableColor();
                }
            };
            // Excluded features still get a supplier built but receive no row.
            if(!excludedNames.contains(feature.getDisplayName())) {
                addRow(featuresPanel, feature.getDisplayName(), enabled ? ENABLED_LABEL : DISABLED_LABEL, colorSupplier);
            }
        }

        JScrollPane scrollPane = new JScrollPane(featuresPanel);
        panel.add(scrollPane, BorderLayout.CENTER);

        tabbedPane.addTab(FEATURES_TAB_LABEL, panel);
    }

    private void buildSystemTab(JTabbedPane tabbedPane) {
        JPanel systemPanel = new JPanel(new BorderLayout());
        addHeader(systemPanel);

        String organizationName = ProductInfo.COMPANY_NAME;
        String enterpriseName = ProductInfo.getProductName();

        JPanel panel = new JPanel();
        panel.setLayout(new ParagraphLayout(6, 6, 7, 6, 3, 3));

        addRow(panel, Messages.localize("AboutDialog.Version.Label"), ProductInfo.getFullVersion()); //$NON-NLS-1$
        addRow(panel, Messages.localize("AboutDialog.Username.Label"), user.getUsername()); //$NON-NLS-1$
        // Shown as first name, a space, then last name. MessageFormat writes the text "null" for a
        // missing part.
        addRow(panel, Messages.localize("AboutDialog.Name.Label"), MessageFormat.format("{0} {1}", user.getFirstName(), user.getLastName())); //$NON-NLS-1$

        addSystemInfoRows(panel);

        addRow(panel, Messages.localize("AboutDialog.WebServer.Label"), session.getHostName()); //$NON-NLS-1$
        // The organization row appears only when both parts are non-null, and it reads as
        // "organization (product)".
        if ((organizationName != null) && (enterpriseName != null)) {
            addRow(panel, Messages.localize("AboutDialog.Organization.Label"), MessageFormat.format("{0} ({1})", organizationName, enterpriseName)); //$NON-NLS-1$
        }
        addRow(panel, Messages.localize("AboutDialog.ProxyHost.Label"), session.getConnection().getProxyHost()); //$NON-NLS-1$
        // The port becomes text through String.valueOf, so it has no digit grouping, unlike the
        // screen size below.
        addRow(panel, Messages.localize("AboutDialog.ProxyPort.Label"), String.valueOf(session.getConnection().getProxyPort())); //$NON-NLS-1$
        addRow(panel, Messages.localize("AboutDialog.SSL.Label"), session.isSecure() ? ENABLED_LABEL : DISABLED_LABEL); //$NON-NLS-1$

        // Width and height are rounded to Long, and MessageFormat formats numbers with locale
        // grouping. A 1920 by 1080 screen in an English locale therefore reads "1,920 x 1,080".
        addRow(panel, Messages.localize("AboutDialog.ScreenSize.Label"), MessageFormat.format("{0} x {1}", Long.valueOf(Math.round(GuiUtilities.getScreenSize().getWidth())), Long.valueOf(Math.round(GuiUtilities.getScreenSize().getHeight())))); //$NON-NLS-1$
        addRow(panel, Messages.localize("AboutDialog.DisplayDevices.Label"), //$NON-NLS-1$
                new Integer(GuiUtilities.getNumberOfDevices()).toString());
        addRow(panel, Messages.localize("AboutDialog.NumberOfMonitors.Label"), new Integer(GuiUtilities.getNumberOfMonitors()).toString()); //$NON-NLS-1$

        systemPanel.add(BorderLayout.CENTER, new JScrollPane(panel));

        tabbedPane.addTab(USER_SYSTEM_TAB_LABEL, systemPanel);
    }

    private void addSystemInfoRows(JPanel panel) {
        // Each entry must be a Pair whose first and second parts are Strings, used as label and
        // value in list order; any other type fails the cast.
        List licenseInfo = LicenseManager.getLicenseInfo();
        for (int i = 0; i < licenseInfo.size(); ++i) {
            Pair pair = (Pair) licenseInfo.get(i);
            addRow(panel, (String)pair.getFirst(), (String)pair.getSecond());
        }
    }

    /**
     * Puts a header strip at the NORTH of the given panel. It is called once per tab, so each tab
     * gets its own component instances; a Swing component can have only one parent.
     */
    private void addHeader(JPanel panel) {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(true);
        // The theme lookups pass gray for the background and white for text as their defaults.
        headerPanel.setBackground(ThemeUtils.getThemeColor("Login.Panel.background", Color.GRAY));
        JLabel copyright = new JLabel(ProductInfo.COPYRIGHT);
        JLabel addressLabel = new JLabel(Messages.localize("AboutDialog.SyrobexAddress.HtmlLabel"));
        copyright.setBorder(new EmptyBorder(5, 5, 3, 5));
        copyright.setForeground(ThemeUtils.getThemeColor("Login.Version.foreground", Color.white));
        copyright.setFont(copyright.getFont().deriveFont(Font.PLAIN, 12f));
        addressLabel.setBorder(new EmptyBorder(0, 5, 5, 5));
        addressLabel.setForeground(ThemeUtils.getThemeColor("Login.Version.foreground", Color.white));
        addressLabel.setFont(addressLabel.getFont().deriveFont(Font.PLAIN, 12f));
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.setOpaque(false);
        JLabel version = new JLabel(DataSourceManager.getInstance().getDataStore().getVersion());
        westPanel.add(version, BorderLayout.WEST);
        headerPanel.add(westPanel, BorderLayout.NORTH);
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setOpaque(false);
        leftPanel.add(addressLabel, BorderLayout.NORTH);
        leftPanel.add(copyright, BorderLayout.CENTER);
        headerPanel.add(leftPanel, BorderLayout.CENTER);

        panel.add(headerPanel, BorderLayout.NORTH);
    }

    private void addRow(JPanel panel, String label, String value) {
        // Plain rows always use the enabled-feature color.
        addRow(panel, label, value, new ColorSupplier() {
            @Override
            public Color getColor() {
                return SyrobexTheme.getAboutFontFeatureEnableColor() ;
            } });
    }
    
    private void addRow(JPanel panel, String label, String value, final ColorSupplier colorSuplier) {
        // The on-screen label gets a leading space and three trailing spaces as a gap. rows keeps
        // the unpadded label, and copyToClipboard pads it separately.
        JLabel labelComponent = new JLabel(MessageFormat.format(" {0}   ", label));  //$NON-NLS-1$
        // NEW_PARAGRAPH starts each label on a new line. The value is added next without a
        // constraint, so it follows the label on that line.
        panel.add(labelComponent, ParagraphLayout.NEW_PARAGRAPH);
        JLabel valueComponent = new JLabel(value) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(colorSuplier.getColor());
            }
        };
        panel.add(valueComponent);
        rows.add(new String[] { label, value });
    }

    private void addButtons(JPanel panel) {
        // Glue before, between and after the buttons centers them, with copy to the left of close.
        Box box = new Box(BoxLayout.X_AXIS);
        box.setBorder(new EmptyBorder(8, 8, 8, 8));
        box.add(Box.createGlue());

        closeButton = new JButton(Messages.localize("AboutDialog.Close.Button.Label")); //$NON-NLS-1$
        closeButton.addActionListener(this);
        // Close is the default button, so Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);

        copyButton = new JButton(Messages.localize("AboutDialog.CopyToClipboard.Button.Label")); //$NON-NLS-1$
        copyButton.addActionListener(this);
        box.add(copyButton);
        box.add(Box.createGlue());
        box.add(closeButton);
        box.add(Box.createGlue());

        panel.add(box, BorderLayout.SOUTH);
    }

    /**
     * ok and cancel both just dispose the window.
     */
    public void ok() {
        dispose();
    }

    public void cancel() {
        dispose();
    }

    public void actionPerformed(ActionEvent event) {
        // Two independent identity checks against the stored button fields.
        if (event.getSource() == closeButton) {
            ok();
        }

        if (event.getSource() == copyButton) {
            copyToClipboard();
        }
    }

    private void copyToClipboard() {
        String[][] strings = new String[rows.size()][];
        rows.toArray(strings);

        // Finds the longest label length in chars. With no rows this stays 0, the loop below
        // writes nothing, and an empty string is copied.
        int max = 0;
        for (int i = 0; i < strings.length; ++i) {
            int width = strings[i][0].length();
            if (width > max) {
                max = width;
            }
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strings.length; ++i) {
            String label = strings[i][0];
            String value = strings[i][1];
            buffer.append(label);
            // Pads each label to the longest length plus two spaces. With labels "Version" (7) and
            // "SSL" (3), max is 7, so "SSL" gets 6 spaces and "Version" gets 2, and both values
            // start in the same column.
            for (int times = max - label.length() + 2; times-- > 0;) {
                buffer.append(" ");
            }
            buffer.append(value);
            buffer.append("\n");
        }

        StringSelection stringSelection = new StringSelection(buffer.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing a null owner means no callback is made when another program takes the clipboard.
        clipboard.setContents(stringSelection, null);
    }
}

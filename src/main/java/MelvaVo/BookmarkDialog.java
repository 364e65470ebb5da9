/*
 * A modal dialog creates or edits a ServerLocation bookmark: its URL, protect flag, optional
 * custom display name and proxy settings. The static show methods build the dialog, center it,
 * show it and then return the bookmark field, which cancel sets to null. OK disables its button,
 * reveals a progress panel and runs validateAndSave on a background callable. An event-thread
 * callback then closes the dialog on a blank result, or shows the error and re-enables OK.
 * Validation rejects duplicates, tries a direct connection, then falls back to automatically
 * detected proxies, switching the stored URL to https.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.net.proxy.WebProxyManagementUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

public class BookmarkDialog extends EnhancedDialog {

    /**
     * Doubles as the URL text for a bookmark without a URL and as validateUrl's success value;
     * validateAndSave itself returns null on success.
     */
    private static final String EMPTY_STRING = "";
    private static final ImageIcon INFO_ICON = IconLoader.getIcon("information.png");
    private static final ImageIcon ERROR_ICON = IconLoader.getIcon("error.png");

    /**
     * Runs the connection checks: validateAndSave calls it once for a direct attempt, and
     * validateUrl calls it again while the automatic proxy selector is installed.
     */
    private final BookmarkUrlValidator proxyOptions;
    /**
     * Starts as NULL_INSTANCE so cancel() can call cancel() on it before any validation has begun;
     * ok() replaces it with the handle of the running validation.
     */
    private Cancellable pendingRequest = Cancellable.NULL_INSTANCE;

    /**
     * Edited in place, so the edit dialog changes the caller's own object; cancel() sets this to
     * null, which is how the show methods report cancellation.
     */
    private ServerLocation bookmark;
    /**
     * Keeps the custom name while the name field shows the address instead. The checkbox listener
     * stores the field text here before leaving custom mode, and setCustomNameEnabled(true) puts
     * it back.
     */
    private String bookmarkName = EMPTY_STRING;
    private JTextField urlField;
    private JLabel nameLabel;
    private JTextField nameField;
    private JCheckBox useCustomCheckBox;
    private JCheckBox protectCheckBox;
    private JLabel statusLabel;
    private JPanel formPanel;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private JButton okButton;
    private JButton advancedButton;

    /**
     * Edits a fresh ServerLocation with no URL and returns it filled in, or null after cancel.
     */
    public static ServerLocation showNewBookmarkDialog(Frame parent, BookmarkUrlValidator proxyOptions) {
        return showBookmarkDialog(
            new BookmarkDialog(
                parent, Localizer.getLocalizedString("BookmarkDialog.NewBookmark.Title"), proxyOptions));
    }

    /**
     * The edit dialog writes into the passed ServerLocation itself, not a copy, and returns that same
     * instance unless cancelled.
     */
    public static ServerLocation showEditBookmarkDialog(Frame parent, ServerLocation bookmark,
            BookmarkUrlValidator proxyOptions) {
        return showBookmarkDialog(
            new BookmarkDialog(
                parent, Localizer.getLocalizedString("BookmarkDialog.EditBookmark.Title"), bookmark, proxyOptions));
    }

    /**
     * setVisible on this modal dialog returns only once it is closed, so getBookmark sees the
     * final state: the edited bookmark after a successful OK, or null after cancel().
     */
    private static ServerLocation showBookmarkDialog(BookmarkDialog aDialog) {
        GuiUtilities.centerWindowOnParent(aDialog.getParent(), aDialog);
        aDialog.setVisible(true);
        return aDialog.getBookmark();
    }

    private ServerLocation getBookmark() {
        return bookmark;
    }

    private BookmarkDialog(Frame parent, String title, BookmarkUrlValidator proxyOptions) {
        // With a null URL, getServerUrlText shows an empty field and validateAndSave always runs
        // the duplicate and connection checks.
        this(parent, title, new ServerLocation(null), proxyOptions);
    }

    private BookmarkDialog(Frame parent, String title, ServerLocation bookmark, BookmarkUrlValidator proxyOptions) {
        super(parent, title, true);

        this.bookmark = bookmark;
        // Must be set before initLayout, because setCustomNameEnabled copies it into the name
        // field.
        bookmarkName = this.bookmark.getDisplayName();
        this.proxyOptions = proxyOptions;
        initLayout();
    }

    private void initLayout() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(createFormPanel(), BorderLayout.CENTER);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        // Built now but added to the form only by showValidating, so the status row stays out of
        // the layout until OK is pressed.
        progressPanel = createProgressPanel();

        // Runs after both panels exist, since it touches the checkbox, name field and label.
        // Changing the checkbox state here also fires its item listener, which calls this method
        // again with the same value.
        setCustomNameEnabled(bookmark.hasAlias());
        pack();
    }

    private JPanel createProgressPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        statusLabel = new JLabel();
        panel.add(BorderLayout.CENTER, statusLabel);
        panel.add(BorderLayout.SOUTH, createProgressRow());

        return panel;
    }

    private JComponent createProgressRow() {
        Box row = new Box(BoxLayout.X_AXIS);

        progressBar = new JProgressBar();
        // Indeterminate because validation reports only completion, never partial progress.
        progressBar.setIndeterminate(true);
        progressBar.setBorderPainted(true);
        progressBar.setStringPainted(false);
        progressBar.setAlignmentY(0.5f);
        row.add(progressBar);
        row.add(Box.createHorizontalGlue());
        return row;
    }

    private JPanel createFormPanel() {
        formPanel = new JPanel();
        formPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        formPanel.setLayout(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder();

        JLabel serverUrlLabel = new JLabel(Localizer.getLocalizedString("BookmarkDialog.ServerUrl.Label"));
        formPanel.add(serverUrlLabel, builder.setLocation(0, 0).setInsets(5, 5, 5, 0).setAnchor(
                GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).getConstraints());
        urlField = new JTextField(getServerUrlText(), 24);
        formPanel.add(urlField, builder.setLocation(1, 0).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).setSize(2,
            1).setInsets(5, 5, 5, 0).getConstraints());

        protectCheckBox =
                new JCheckBox(Localizer.getLocalizedString("BookmarkDialog.ProtectBookmark.CheckBox.Label"));
        formPanel.add(protectCheckBox,
            builder.setLocation(0, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).setSize(2, 1).setAnchor(
                GridBagConstraints.WEST).setInsets(5, 5, 5, 0).getConstraints());
        // Mirrors ServerLocation.isEnabled(). validateAndSave writes the box back with setEnabled.
        protectCheckBox.setSelected(isProtected());

        useCustomCheckBox =
                new JCheckBox(Localizer.getLocalizedString("BookmarkDialog.UseCustom.CheckBox.Label"));
        useCustomCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                // On deselection the typed custom name is saved first, because
                // setCustomNameEnabled(false) overwrites the field with the address.
                if (!selected) {
                    bookmarkName = nameField.getText();
                }
                setCustomNameEnabled(selected);
            }
        });

        formPanel.add(useCustomCheckBox,
            builder.setLocation(0, 2).setFill(GridBagConstraints.NONE, 0.0, 0.0).setInsets(5, 5, 2, 0).setSize(2, 1)
                .setAnchor(GridBagConstraints.WEST).getConstraints());

        nameLabel = new JLabel(Localizer.getLocalizedString("BookmarkDialog.Name.Label"));
        formPanel.add(nameLabel, builder.setLocation(0, 3).setInsets(2, 5, 5, 5).setAnchor(
            GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 0.0, 0.0).getConstraints());

        nameField = new JTextField();
        formPanel.add(nameField, builder.setLocation(1, 3).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(
            2, 5, 5, 0).setSize(1, 1).getConstraints());

        advancedButton = new JButton("Advanced");
        advancedButton.addActionListener(createAdvancedListener());
        formPanel.add(advancedButton,
            builder.setLocation(0, 4).setFill(GridBagConstraints.NONE, 0.0, 0.0).setInsets(5, 5, 2, 0).setSize(2, 1)
                .setAnchor(GridBagConstraints.WEST).getConstraints());

        // Vertical weight 1 on a far-down row takes up spare height, keeping rows 0 to 4 at the
        // top and leaving row 5 free for the progress panel.
        formPanel.add(Box.createVerticalGlue(), builder.setLocation(1, 50).setFill(GridBagConstraints.VERTICAL, 0, 1)
                .setInsets(0, 0, 0, 0).getConstraints());
        return formPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonRow = new JPanel(new GridLayout(1, 2, 5, 0));

        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton =
                new JButton(Localizer.getLocalizedString("BookmarkDialog.Ok.Button.Label"));
        okButton.addActionListener(okListener);
        buttonRow.add(okButton);

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        JButton cancelButton =
                new JButton(Localizer.getLocalizedString("BookmarkDialog.Cancel.Button.Label"));
        cancelButton.addActionListener(cancelListener);
        buttonRow.add(cancelButton);

        JPanel outer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        outer.setBorder(new EmptyBorder(10, 10, 10, 10));
        outer.add(buttonRow);
        return outer;
    }

    /**
     * A null URL, as in a new bookmark, gives an empty field instead of an exception.
     */
    private String getServerUrlText() {
        URL address = bookmark.getUrl();
        return (address == null) ? EMPTY_STRING : address.toExternalForm();
    }

    private boolean isProtected() {
        return bookmark.isEnabled();
    }

    /**
     * Either branch overwrites the name field: custom mode shows the remembered name, otherwise
     * the field shows the bookmark's stored address read-only. Callers leaving custom mode must
     * save the field text first.
     */
    private void setCustomNameEnabled(boolean enable) {
        useCustomCheckBox.setSelected(enable);
        nameField.setEnabled(enable);
        nameField.setEditable(enable);
        nameLabel.setEnabled(enable);

        if (enable) {
            nameField.setText(bookmarkName);
        } else {
            // This is the address already stored in the bookmark, not the text currently typed in
            // the URL field.
            nameField.setText(bookmark.getAddress());
        }
    }

    /**
     * Adds the progress panel at row 5 below the Advanced button and repacks so the dialog grows
     * to fit it. Swing removes a component from its current parent before adding it, so pressing
     * OK again does not duplicate the panel.
     */
    private void showValidating() {
        GridBagBuilder builder = new GridBagBuilder();
        formPanel.add(progressPanel,
            builder.setLocation(0, 5).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1.0,
                0.0).setSize(2, 1).setInsets(10, 10, 5, 0).getConstraints());
        statusLabel.setText(Localizer.getLocalizedString("BookmarkDialog.Validate.Status.Message"));
        statusLabel.setIcon(INFO_ICON);
        // Made visible again here because showResult hides it after a failed attempt.
        progressBar.setVisible(true);
        pack();
    }

    private void validateAsync() {
        // Parsing and validateAndSave run off the event thread, so network checks do not freeze
        // the dialog; the callback is delivered on the event thread through EVENT_THREAD_INVOKER.
        pendingRequest =
                CallableUtilities.execute(new Callable<String>() {
                    public String call() throws Exception {
                        URL address = ServerLocation.parseUrl(urlField.getText());
                        return validateAndSave(address);
                    }
                }, new CallAdapter() {
                    // A blank message means validation passed: dispose closes the dialog, and
                    // showBookmarkDialog returns the updated bookmark. Otherwise the error is
                    // logged and shown with the error icon, the spinner is hidden and OK is
                    // re-enabled for another try.
                    public void showResult(String errorMessage) {
                        if (StringCheck.isStringBlank(errorMessage)) {
                            dispose();
                        } else {
                            DebugUtilities.printError(errorMessage);
                            statusLabel.setText(errorMessage);
                            statusLabel.setIcon(ERROR_ICON);
                            progressBar.setVisible(false);
                            okButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void handleSuccess(Object errorMessage) {
                        showResult((String)errorMessage);
                    }
                }, Invoker.EVENT_THREAD_INVOKER);
    }

    public boolean bookmarkExists(URL address) {
        // Membership is decided by contains() on a ServerLocation built from the address alone, so it
        // depends on how ServerLocation defines equality.
        return ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks().contains(
            new ServerLocation(address));
    }

    @Override
    public void ok() {
        // Disabled first so a second press cannot start another validation while one is pending.
        okButton.setEnabled(false);
        showValidating();
        validateAsync();
    }

    @Override
    public void cancel() {
        // Before any OK press this is still the initial NULL_INSTANCE. Nulling bookmark makes the
        // show methods return null, but proxy settings already written by the Advanced button
        // remain on the caller's object.
        pendingRequest.cancel();
        bookmark = null;
        dispose();
    }

    private ActionListener createAdvancedListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                URL address = null;
                // The bookmark's own URL is put back after the proxy dialog returns, so only the
                // proxy type, host and port chosen there are kept.
                URL savedUrl = bookmark.getUrl();
                // A non-blank URL must parse and is stored in the bookmark while the proxy dialog
                // is open. On a parse error only the message is shown. A blank field leaves the
                // bookmark's existing URL.
                if (StringUtils.isNotBlank(urlField.getText())) {
                    try {
                        address = ServerLocation.parseUrl(urlField.getText());
                        bookmark.setUrl(address);
                    } catch (MalformedURLException ex) {
                        showInvalidUrlMessage(urlField.getText());
                        return;
                    }
                }

                AdvancedProxyDialog dialog = new AdvancedProxyDialog((Frame)getParent(), bookmark);
                dialog.pack();
                dialog.setVisible(true);
                // The typed URL only needed to be in the bookmark while the proxy dialog ran;
                // restoring the saved one leaves the URL change pending until OK validates it.
                bookmark.setUrl(savedUrl);
                ServerLocation proxySettings = dialog.getProxySettings();
                bookmark.setProxyType(proxySettings.getProxyType());
                bookmark.setProxy(proxySettings.getProxyHost(), proxySettings.getProxyPort());
            }
        };
    }

    private void showInvalidUrlMessage(String url) {
        MultiMonitorOptionDialog.showConfirmDialog(this, MessageFormat.format(
            "<html> {0} is not a valid URL format </html>", url), "URL format", JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE);

    }

    // Checks the URL through the automatically detected proxies; the previous proxy selector is restored afterwards.
    private String validateUrl(URL baseUrl) throws MalformedURLException {
        // Saved before the automatic proxy selector replaces the default; the finally block below
        // puts it back after the switch.
        ProxySelector oldProxySelector = ProxySelector.getDefault();
        WebProxyManagementUtilities.setupDefaultAutomaticProxySelector();
        // The same validator as the direct attempt, now run while the default selector routes
        // connections through detected proxies.
        UrlValidationResult result = proxyOptions.validate(baseUrl);
        String errorMessage;
        try {
            switch (result) {
            case HTTP_OK:
                // Reaching the server only through a proxy counts as success: the user is told,
                // the bookmark is marked AUTOMATIC, and the empty string signals no error.
                showProxyNotice();
                return EMPTY_STRING;
            case PERMISSION_DENIED:
                return MessageFormat.format(
                    "<html>Cannot connect to PACS: {0}. Unable to connect through any found proxies.</html>",
                    baseUrl.toExternalForm());
            case NOT_HTTP:
                return MessageFormat.format("<html>Not http. Not connecting to {0}.</html>", baseUrl.toExternalForm());
            // Both results share one message; break leaves the switch so the message is returned
            // after the finally block runs.
            case HTTP_NOT_OK:
            case UNKNOWN_HOST:
                errorMessage =
                        MessageFormat
                                .format(
                                    "<html>Cannot connect to PACS: {0}. Unable to auto-detect or use any proxies for the connection.</html>",
                                    baseUrl.toExternalForm());
                break;
            // Any other result returns the empty string, which validateAndSave treats as success.
            default:
                return EMPTY_STRING;
            }
        } finally {
            ProxySelector.setDefault(oldProxySelector);
        }
        return errorMessage;
    }

    /**
     * This runs on the validation worker thread, so the notice is shown on the event thread and
     * the call waits for the user to close it. A failure to show it is only logged; the proxy type
     * becomes AUTOMATIC either way.
     */
    private void showProxyNotice() throws MalformedURLException {
        try {
            EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                public void run() {
                    MultiMonitorOptionDialog
                            .showConfirmDialog(
                                BookmarkDialog.this,
                                "<html>Unable to directly connect to the main server; however, MelvaVo<br/>"
                                        + "has detected a proxy server and will use it as an alternate connection path.</html>",
                                "Connection", JOptionPane.DEFAULT_OPTION,
                                JOptionPane.INFORMATION_MESSAGE);
                }
            });
        } catch (InvocationTargetException e) {
            DebugUtilities.printError("Unexpected exception while displaying proxy confirmation dialog");
        } catch (InterruptedException e) {
            DebugUtilities.printError("Unexpected exception while displaying proxy confirmation dialog");
        }
        bookmark.setProxyType(WebProxyManagementUtilities.ProxyConnectionType.AUTOMATIC);
    }

    private URL toHttps(final URL url) throws MalformedURLException {
        final String urlText = StringUtils.replace(url.toExternalForm(), "http:", "https:");
        return ServerLocation.parseUrl(urlText);
    }

    private String buildNotConnectedMessage(URL baseUrl) {
        return "<html>Cannot connect to PACS: '" + baseUrl.toExternalForm() + "'.</html>";
    }

    /**
     * Returns null on success or an HTML error message. The checks are skipped when the stored URL
     * matches the typed one, so changing only the name or protect flag needs no connection. A
     * MalformedURLException from any step becomes an Invalid URL message.
     */
    private String validateAndSave(URL address) {
        try {
            // A new bookmark has a null URL, so it always takes the checking branch.
            if ((bookmark.getUrl() == null) || !ServerLocation.urlsMatch(bookmark.getUrl(), address)) {
                if (bookmarkExists(address)) {
                    return MessageFormat.format(
                        "<html>A bookmark with URL: {0} already exists. <br> Please edit that bookmark instead.</html>",
                        urlField.getText());
                }

                UrlValidationResult result = proxyOptions.validate(address);
                // A direct connection that works marks the bookmark DIRECT and keeps the typed
                // address unchanged.
                if (result == UrlValidationResult.HTTP_OK) {
                    bookmark.setProxyType(WebProxyManagementUtilities.ProxyConnectionType.DIRECT);
                } else if (!WebProxyManagementUtilities.areAnyAutomaticProxiesAvailable(address)) {
                    return buildNotConnectedMessage(address);
                } else {
                    String proxyError = validateUrl(address);
                    // validateUrl signals success with an empty string, so only a non-empty result
                    // is an error.
                    if (StringUtils.isNotEmpty(proxyError)) {
                        return proxyError;
                    }
                    // An address validated through a proxy is stored as https.
                    address = toHttps(address);
                }
            }
            // ServerLocation fields are written only after every check above has passed.
            bookmark.setUrl(address);

            if (useCustomCheckBox.isSelected()) {
                // The custom name is trimmed; with the box unchecked, the alias is cleared to the
                // empty string.
                bookmark.setAlias(nameField.getText().trim());
            } else {
                bookmark.setAlias(EMPTY_STRING);
            }

            // The protect checkbox is stored through setEnabled, matching how isProtected reads
            // it.
            bookmark.setEnabled(protectCheckBox.isSelected());
        } catch (MalformedURLException ex) {
            return MessageFormat.format("<html>Invalid URL: {0}.</html>", urlField.getText());
        }

        // null, not EMPTY_STRING, is the success value passed on to showResult.
        return null;
    }

    /**
     * Manual demo: edits a sample bookmark and prints the sample's description, since the dialog
     * edits that same object, or prints CANCELLED!. It then opens the new-bookmark dialog and
     * exits.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    ServerLocation aBookmark =
                            new ServerLocation(
                                "Example Imaging Group", "PACSDEMO", ServerLocation.parseUrl("http://pacsdemo.example"),
                                false);

                    ServerLocation bookmark = showEditBookmarkDialog(new JFrame(), aBookmark, BookmarkWindow.URL_VALIDATOR);
                    if (null != bookmark) {
                        System.out.println(aBookmark.getDescription());
                    } else {
                        System.out.println("CANCELLED!");
                    }

                    bookmark = showNewBookmarkDialog(new JFrame(), BookmarkWindow.URL_VALIDATOR);
                    System.exit(0);
                } catch (HeadlessException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

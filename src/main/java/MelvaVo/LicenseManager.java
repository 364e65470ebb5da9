package MelvaVo;

import DataStructures.Pair;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Handler.GUIExitHandler;

import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.process.UrlLauncher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Provides methods to install and inspect the current license.
 */
public final class LicenseManager {

    /**
     * @return <code>false</code> if no license is present or a site license
     * is not accepted, <code>true</code> otherwise.
     * @throws TaskRuntimeException if the license check could not be run on the EDT.
     */
    public boolean checkLicense() {
        // The installed license is read once, and both the status and the product type below come
        // from that read.
        final LicenseFile licenseFile = readLicense();
        final LicenseStatus status = licenseFile.getStatus();
        if (status == LicenseStatus.MISSING) {
            return false;
        }
        // ACCEPTED returns before the site-key test, so an accepted site license still returns
        // true.
        if (status == LicenseStatus.ACCEPTED) {
            return true;
        }

        // no further messages or act for a site key that is not accepted
        if (LicenseKeys.SITE_KEY.equals(licenseFile.getProductType())) {
            return false;
        }

        // Evaluation and grace only warn and still return true. Any other non-missing status
        // (expired, invalid, corrupted) goes to the assistant, which may exit the application.
        if (status == LicenseStatus.EVALUATION) {
            showEvaluationWarning(getRemainingDays(licenseFile));
        } else if (status == LicenseStatus.GRACE) {
            showRenewalReminder(getRemainingDays(licenseFile));
        } else {
            try {
                // The check runs on the event dispatch thread. If it cannot be run there, the
                // failure is rethrown as TaskRuntimeException, as the Javadoc declares.
                EventQueueUtilities.invokeNowOrLater(new Runnable() {
                    @Override
                    public void run() {
                        checkStateOnEdt(LicenseManager.this, status);
                    }
                });
            } catch (Exception e) {
                throw new TaskRuntimeException(e);
            }
        }

        // Reaching this line does not mean the license is usable. For an invalid status,
        // exitIfInvalid decides whether the application exits.
        return true;
    }

    /**
     * Starts the licensing assistant for the current license status.
     *
     * @param parent not used; the assistant opens its own frame
     */
    public void showLicensingAssistant(Component parent) {
        // The status is read again from the installed file, so the assistant starts from the
        // current state and not one seen earlier by checkLicense.
        final LicenseStatus status = getCurrentState();
        final PreferenceModelProperties model = new PreferenceModelProperties();
        runLicensingAssistant(status, model);
    }

    /**
     * The Service & Support Dialog contains the license details and the
     * information pertinent to obtaining assistance from Tech Support.
     *
     * @param parent determines the Frame in which the resulting dialog will be
     * displayed
     */
    public void showSupportDialog(Component parent) {
        final JPanel contentPanel = new JPanel(new BorderLayout(10, 10));

        // information panel at the top
        JPanel licenseInfoPanel = new JPanel();
        licenseInfoPanel.setLayout(new ParagraphLayout(
                6, 6, 7, 6, 3, 3));
        addLicenseInfo(licenseInfoPanel);
        contentPanel.add(licenseInfoPanel, BorderLayout.NORTH);

        contentPanel.add(createTextArea("For assistance, contact our Support Center at:"
                + "+1 555 0100 ext. 2 (then press 2 again)\n"
                + "or visit the Education and Support Center at:"), BorderLayout.CENTER);

        JButton linkButton = new JButton(
                "<html><u>" + "https://support.vendor.example"
                + "</u></html>");
        // These four settings make the button look like a hyperlink: hand cursor, no background,
        // no border and no focus ring.
        linkButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        linkButton.setOpaque(false);
        linkButton.setBorder(null);
        linkButton.setFocusable(false);
        linkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // If the browser cannot be opened, the error is logged and the user is asked to
                // open the link by hand. Nothing propagates to the caller.
                try {
                    final URL url = new URL("https://support.vendor.example");
                    new UrlLauncher(url, "VendorSupport", true).launch();
                } catch (Exception ex) {
                    Log.exception("Error launching explorer.", ex);
                    MultiMonitorOptionDialog.showConfirmDialog(null, "Please launch manualy an internet browser and use the link provided on the wizard panel.", "Cannot launch the default internet browser", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);

                }

            }
        });

        contentPanel.add(linkButton, BorderLayout.SOUTH);

        MultiMonitorOptionDialog.showMessageDialog(parent, contentPanel, "Service & Support",
                JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Adds the properties of the current license to the provided panel.
     *
     * @param panel the panel to add properties to.
     */
    public static void addLicenseInfo(JPanel panel) {
        // Each entry is a Pair of label and value. The list is empty when no license file exists,
        // and then no rows are added.
        List properties = getLicenseInfo();
        for (int i = 0; i < properties.size(); i++) {
            Pair pair = (Pair) properties.get(i);
            addRow(panel, new JLabel((String) pair.getFirst()),
                    createTextArea((String) pair.getSecond()));
        }
    }

    /**
     * Prepare a list of the properties from the current license.
     *
     * @return the pair property/value for each property of the license, or an
     * empty list if there is no license file.
     */
    public static List getLicenseInfo() {
        // Existence is checked first, so a missing file yields an empty list without loading it.
        if (!getLicenseFile().exists()) {
            return Collections.emptyList();
        }
        List properties = new ArrayList();
        LicenseFile l = readLicense();
        final String productType = l.getProductType();
        String productName = "";
        // Unrecognised product types are shown as "Unknown" and are not rejected.
        if (LicenseKeys.EVALUATION_KEY.equals(productType)) {
            productName = "Evaluation " + LicenseKeys.KEY_PREFIX;
        } else if (LicenseKeys.TIME_LIMITED_KEY.equals(productType)) {
            productName = "Annual " + LicenseKeys.KEY_PREFIX;
        } else if (LicenseKeys.SITE_KEY.equals(productType)) {
            productName = "Site " + LicenseKeys.KEY_PREFIX;
        } else {
            productName = "Unknown " + LicenseKeys.KEY_PREFIX;
        }
        // The order of these entries is the row order shown by addLicenseInfo.
        properties.add(new Pair(LicenseKeys.KEY_PREFIX + " ID", l.getId()));
        properties.add(new Pair(LicenseKeys.KEY_PREFIX + " Type", productName));
        properties.add(new Pair("Expiration Date", l.getExpirationDate()));
        // The workstation name comes from settings, not from the license file.
        // runLicensingAssistant stores it there.
        properties.add(new Pair("Workstation Name",
                ApplicationHub.getInstance().
                getLicenseWorkstationName()));
        properties.add(new Pair("Hardware ID",
                l.getHardwareId()));
        return properties;
    }

    private static void addRow(JPanel panel, Component label, Component text) {
        panel.add(label, ParagraphLayout.NEW_PARAGRAPH);
        panel.add(text);
    }

    /**
     * Validates the license file referenced by the provided model. If the
     * license is active, the file is installed in the licensing directory.
     *
     * @param model the properties that will determine what to import.
     * @return a message to be displayed to the user, which indicates the result
     * of the operation.
     */
    public static String importLicenseFile(DataModel model) {
        String message = LicenseMessages.defaultImportMessage;
        String sourceFilePath = (String) model.getProperty(
                PreferenceModelProperties.FILE_PATH);
        if (sourceFilePath != null) {
            File sourceFile = new File(sourceFilePath);
            // The result is stored in the model so exitIfInvalid can read it after the assistant
            // closes.
            final LicenseStatus licensingStatus =
                    LicenseFile.load(sourceFile).validate(true);
            model.setProperty(PreferenceModelProperties.VALIDATION,
                    licensingStatus);
            message = "<html>" + getStateMessage(licensingStatus) + "</html>";

            // If it is an active license, install the file in the directory
            if (isActiveState(licensingStatus)) {
                Messages2.store(new String[]{
                    Messages2.getPrefix(), "1", Messages2.getSuffix()});
                File licensingFile = new File(AppPaths.getDirectory(),
                        LicenseMessages.fileExtension);
                // nothing more to do if the selected file already is the installed license
                if (licensingFile.getAbsolutePath()
                        .equalsIgnoreCase(sourceFilePath)) {
                    return message;
                }
                // The comparison uses ==, so the property must hold this same constant instance.
                // For this connection type the source file is moved into place. A failed rename
                // falls through to a copy.
                if (model.getProperty(
                        PreferenceModelProperties.INTERNET_CONNECTION_TYPE)
                        == PreferenceModelProperties.FIRST_CONNECTION_TYPE) {
                    if (FileOperations.forceRename(sourceFile,
                            licensingFile)) {
                        return message;
                    }
                    Log.error("Unable to rename " +
                        licensingFile + " with " + sourceFilePath);
                }
                // A copy failure is only logged. The returned message still reports the validation
                // result.
                try {
                    FileOperations.copyFile(sourceFile, licensingFile);
                } catch (IOException e) {
                    Log.
                    error("Unable to copy " + sourceFile + " to " +
                            licensingFile);
                }
            }
        } else {
            message = LicenseMessages.unobtainedFileMessage;
        }
        return message;
    }

    /**
     * @param status the status to be checked.
     * @return <code>true</code> if the given status is at least an evaluation,
     * however this not necessarily mean the software was activated.
     */
    public static boolean isActiveState(LicenseStatus status) {
        // EXPIRED, INVALID, CORRUPTED and MISSING are not active.
        return status == LicenseStatus.ACCEPTED
                || status == LicenseStatus.EVALUATION
                || status == LicenseStatus.GRACE;
    }

    /**
     * Performs a validation of the provided status and eventually exit the
     * application.
     * @param state the state to be validated
     */
    private void exitIfInvalid(LicenseStatus state) {
        // A fresh model is used on each run, so no earlier validation result carries over.
        final PreferenceModelProperties model =
                new PreferenceModelProperties();
        final int exitCode = runLicensingAssistant(state, model);
        final LicenseStatus licensingStatus =
                (LicenseStatus) model.getProperty(
                PreferenceModelProperties.VALIDATION);
        // The application exits when the assistant returns a positive code, or when the final
        // validation in the model is not active. If the assistant never validated a file, that
        // value is the state passed in.
        if (0 < exitCode || !isActiveState(licensingStatus)) {
            GUIExitHandler.exitNow();
        }
    }

    private LicenseStatus getCurrentState() {
        return readLicense().getStatus();
    }

    /**
     * Messages by remaining days: 0 gives "today", 1 gives "tomorrow", and 5 gives "5 days to
     * renew it."
     */
    private void showRenewalReminder(long remainingDays) {
        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        buf.append(LicenseMessages.expiredShortMessage);
        buf.append("<br>You have ");
        if (remainingDays == 0) {
            buf.append("to renew it today.");
        } else if (remainingDays == 1) {
            buf.append("to renew it by tomorrow.");
        } else {
            buf.append(remainingDays).append(" days to renew it.");
        }
        showPromptDialog(buf.toString(),
                        "Continue");
    }

    /**
     * -1 is treated as an invalid state. It raises IllegalStateException, so a negative count
     * never reaches a dialog.
     */
    private long getRemainingDays(LicenseFile licenseFile) {
        final long remainingDays = licenseFile.getDaysRemaining();
        if (remainingDays == -1) {
            throw new IllegalStateException(
                    "Invalid " + LicenseKeys.PRIMARY_TEXT + " state");
        }
        return remainingDays;
    }

    /**
     * The current day is counted: 0 shows "tomorrow" and 4 shows "in 5 days".
     */
    private void showEvaluationWarning(long remainingDays) {
        StringBuffer buf = new StringBuffer();
        buf.append("<html>This is an Evaluation Version.");
        buf.append(" Your " + LicenseKeys.PRIMARY_TEXT + " will be expired ");
        if (remainingDays == 0) {
            buf.append("tomorrow.");
        } else {
            buf.append("in ").append(remainingDays + 1).append(" days.");
        }
        showPromptDialog(buf.toString(), "Evaluate");
    }

    /**
     * The area is read-only and transparent, so it blends with the panel while the text can still
     * be selected.
     */
    private static JTextArea createTextArea(String value) {
        JTextArea area = new JTextArea(value);
        area.setEditable(false);
        area.setOpaque(false);
        return area;
    }

    private void showPromptDialog(final String message,
                                final String optionButton) {
        // for the Eval and GR we don't prevent user to access the software
        Runnable r = new Runnable() {
            @Override
            public void run() {
                JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
                contentPanel.add((new JLabel(message)),
                                BorderLayout.CENTER);

                // Index 1 is "Purchase", which opens the licensing assistant. The first button or
                // closing the dialog just continues.
                String[] options = {optionButton, "Purchase"};
                final int result = MultiMonitorOptionDialog.
                        showOptionDialog(null, contentPanel, ProductInfo.
                        getProductName(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.
                        WARNING_MESSAGE,
                        IconLoader.getIcon("warning.png"), options, options[0]);
                if (1 == result) {
                    if (-1 != result) {
                        showLicensingAssistant(null);
                    }
                }
            }
        };
        try {
            // invokeAndWait cannot be called from the event dispatch thread itself, so the
            // runnable is run directly there. From other threads this blocks until the dialog
            // closes.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeAndWait(r);
            } else {
                r.run();
            }
        } catch (Exception e) {
            throw new TaskRuntimeException(e);
        }
    }

    private static int runLicensingAssistant(LicenseStatus status,
                                            DataModel model) {
        // VALIDATION is seeded with the starting status, so it holds a value even if the assistant
        // never validates a file.
        model.setProperty(PreferenceModelProperties.VALIDATION, status);
        final WizardModel wizard = new WizardModel(
                createAssistantFrame(), model);
        wizard.getFrame().setTitle(ProductInfo.getProductName()
                                + " Licensing Assistant");
        wizard.register(StartPanelDescriptor.IDENTIFIER, new StartPanelDescriptor());
        wizard.register("InternetConnectionDescriptor",
                        new InternetConnectionDescriptor());
        wizard.register(ManualImportPanelDescriptor.IDENTIFIER,
                        new ManualImportPanelDescriptor());
        wizard.register("EStoreConnectionDescriptor",
                        new EStoreConnectionDescriptor());
        wizard.register("NoInternetAccessPanelDescriptor",
                        new NoInternetAccessPanelDescriptor());
        // The start identifier is one of the panels registered above.
        wizard.setStart(StartPanelDescriptor.IDENTIFIER);

        // Save the name of the workstation.
        int exitVal = wizard.run();
        // A name is saved only when the assistant put one in the model. Null leaves the stored
        // name unchanged.
        String name = (String)model.getProperty(PreferenceModelProperties.WORKSTATION_NAME);
        if (name != null) {
            ApplicationHub.getInstance().setLicenseWorkstationName(name);
        }
        return exitVal;

    }

    /**
     * The assistant gets a visible but iconified 1x1 parent frame, centred on screen.
     */
    private static JFrame createAssistantFrame() {
        final JFrame frame = new JFrame(ProductInfo.getProductName());
        frame.setIconImage(new ImageIcon(LicenseManager.class.getResource(
                "/Viewer/Gui/Icons/logo32.png")).getImage());
        frame.setSize(1, 1); // this is not a typo :)
        GuiUtilities.centerWindow(frame);
        frame.setState(Frame.ICONIFIED);
        frame.setVisible(true);
        return frame;
    }

    /**
     * GRACE maps to the installed message. Any status not listed, including MISSING, falls back to
     * the missing message.
     */
    private static String getStateMessage(LicenseStatus status) {
        if (status == LicenseStatus.ACCEPTED) {
            return LicenseMessages.congratsMessage;
        }
        if (status == LicenseStatus.INVALID) {
            return LicenseMessages.mismatchMessage;
        }

        if (status == LicenseStatus.CORRUPTED) {
            return LicenseMessages.corruptedMessage;
        }

        if (status == LicenseStatus.EXPIRED) {
            return LicenseMessages.expiredMessage;
        }

        if (status == LicenseStatus.EVALUATION) {
            return LicenseMessages.evaluationMessage;
        }

        if (status == LicenseStatus.GRACE) {
            return LicenseMessages.installedMessage;
        }

        return LicenseMessages.missingMessage;
    }

    /**
     * @return the current application license
     */
    public static LicenseFile readLicense() {
        return LicenseFile.load(getLicenseFile());
    }

    /**
     * This is the one path used for reading, importing, downloading and checking the installed
     * license.
     */
    private static File getLicenseFile() {
        return new File(AppPaths.getDirectory(),
                LicenseMessages.fileExtension);
    }

    /**
     * Attempts to download and replace the site license.
     * @param location the URL to download the site license from
     * @param user the username to authenticate against
     * @param password the password to authenticate against
     * @return <code>true</code> if the site license was downloaded and replaced
     * correctly, otherwise it is not.
     */
    public static boolean downloadSiteLicense(URL location, String user,
                                              String password) {
        File licensePath = getLicenseFile();
        if (!isDownloadAllowed()) {
            return false;
        }

        location = SiteDownloader.buildSiteUrl(location, user, password);

        File downloadPath = null;
        try {
            // The temp file sits in the license directory, so the later rename or replace stays in
            // one directory. After a successful rename, the delete in finally finds nothing to
            // remove.
            downloadPath = File.createTempFile("IVSiteL", ".tmp",
                    licensePath.getParentFile());
            downloadPath.deleteOnExit();
            SiteDownloader.download(location, downloadPath);
            final LicenseFile possibleSiteLicense =
                    LicenseFile.load(downloadPath);
            final LicenseStatus status =
                    possibleSiteLicense.getStatus();
            // Only an ACCEPTED download replaces the installed file. Any other status keeps the
            // current license.
            if (status != LicenseStatus.ACCEPTED) {
                Log.error("Downloaded site " + LicenseKeys.PRIMARY_TEXT +
                        " file is not valid");
                return false;
            }
            return replaceFile(downloadPath, licensePath);
        } catch (IOException e) {
            Log.exception("Unable to obtain a site " + LicenseKeys.PRIMARY_TEXT, e);
            return false;
        } finally {
            if (downloadPath != null) {
                downloadPath.delete();
            }
        }
    }

    /**
     * An existing license is replaced with atomicReplace. When no license exists, the download is
     * simply renamed into place.
     */
    private static boolean replaceFile(File downloadPath, File licensePath) {
        if (licensePath.exists()) {
            return FileOperations.atomicReplace(downloadPath, licensePath);
        }        
        return FileOperations.forceRename(downloadPath, licensePath);
    }

    /**
     * A download is allowed when no license exists, or when the existing one is an MelvaVo
     * site license not issued today. Any other product name or type blocks it.
     */
    private static boolean isDownloadAllowed() {
        File licensePath = getLicenseFile();
        if (licensePath.exists()) {
            LicenseFile existingLicense = readLicense();
            if (!"MelvaVo".equals(
                    existingLicense.getProductName())) {
                return false;
            }
            final String productType = existingLicense.getProductType();
            if (!LicenseKeys.SITE_KEY.equals(productType)) {
                return false;
            }

            try {
                // download only if the license was not issued today
                return !DateUtil.isSameDayAsToday(existingLicense.
                        getIssueDate());
            } catch (ParseException e) {
                // even if there was a bad parsing we try to download it
            } catch (IOException e) {
                // the issue date could not be read, try to download it
            }
        }

        return true; // No license or cannot determine from existing one.
    }

    /**
     * @return <code>true</code> if a license file exists and its status is
     * active.
     */
    public static boolean hasActiveLicense() {
        // A missing file reports false without being loaded.
        File licensingFile = getLicenseFile();
        if (!licensingFile.exists()) {
            return false;
        }
        LicenseFile licenseFile = LicenseFile.load(licensingFile);
        final LicenseStatus status = licenseFile.getStatus();
        return isActiveState(status);
    }

    /**
     * @return <code>true</code> if a license file exists and it is not a site
     * license.
     */
    public static boolean isNotSiteLicense() {
        // False also means no license file exists, so "not a site license" requires a license to
        // be present.
        final File licensePath = getLicenseFile();
        if (!licensePath.exists()) {
            return false;
        }
        LicenseFile licenseFile = readLicense();
        return !LicenseKeys.SITE_KEY.equals(licenseFile.getProductType());
    }

    /**
     * Checks the given license status with the given manager and exits the
     * application if it stays invalid.
     * @param licenseManager the manager running the check
     * @param status the license status to be processed 
     */
    public static void checkStateOnEdt(LicenseManager licenseManager, LicenseStatus status) {
        // No thread switch happens here. checkLicense calls this from the Runnable given to
        // invokeNowOrLater.
        licenseManager.exitIfInvalid(status);

    }

}

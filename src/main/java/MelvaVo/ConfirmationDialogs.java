/*
 * Asks the user whether open sessions may be closed or the application exited, and lists what
 * still needs closing. Closing metadata from one repository or from several is merged by closing
 * context. buildMessages then turns it into one display line per context plus a flat list of
 * entries. confirmWithMessages decides whether any dialog is needed at all. showClosingDialog
 * chooses the button labels and shows either the closing dialog or a plain yes/no dialog. The
 * instance method canClose picks between the exit and close texts and relies on the two fields set
 * in the constructor.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringJoin;

import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationUtilities;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.desktoputilities.workflow.ConfirmationDialogLabels;
import com.syrobex.worklist.integration.OrderConfirmationUtilities;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * 
 * This class provides functionality to display confirmation dialogs for closing 
 * sessions using various configurations.
 */
public class ConfirmationDialogs {

    /**
     * Localized texts are read once, when the class loads. The VERB constants are passed as
     * transactionName and appended to the button labels after AND_CONNECTOR.
     */
    private static final String CLOSE_VERB = Messages.localize("SessionCloser.Close.Dialog.ActionVerb");
    private static final String CLOSE_TITLE = Messages.localize("SessionCloser.Close.Dialog.Title");
    private static final String CLOSE_MESSAGE = Messages.localize("SessionCloser.Close.Dialog.Message");

    private static final String EXIT_VERB = Messages.localize("SessionCloser.Exit.Dialog.ActionVerb");
    private static final String EXIT_TITLE = Messages.localize("SessionCloser.Exit.Dialog.Title");
    private static final String EXIT_MESSAGE = Messages.localize("SessionCloser.Exit.Dialog.Message");

    private static final String CANCEL_LABEL = Messages.localize("SessionCloser.Cancel.Button.Label");

    private static final String DISCARD_ACTION = Messages.localize("SessionCloser.Discard.Dialog.Action");
    private static final String DISCARD_ALL_ACTION = Messages.localize("SessionCloser.Discard.DiscardAll.Dialog.Action");
    private static final String SAVE_ACTION = Messages.localize("SessionCloser.Save.Dialog.Action");
    private static final String SAVE_ALL_ACTION = Messages.localize("SessionCloser.SaveAll.Dialog.Action");
    private static final String SEND_REPORT_ACTION = Messages.localize("SessionCloser.SendReport.Dialog.Action");
    private static final String SEND_ALL_REPORTS_ACTION = Messages.localize("SessionCloser.SendAllReports.Dialog.Action");
    private static final String MARK_DICTATED_ACTION = Messages.localize("SessionCloser.MarkAsDictated.Dialog.Action");
    private static final String MARK_ALL_DICTATED_ACTION = Messages.localize("SessionCloser.MarkAllAsDictacted.Dialog.Action");
    private static final String SIGN_ACTION = Messages.localize("SessionCloser.Sign.Dialog.Action");
    private static final String SIGN_ALL_ACTION = Messages.localize("SessionCloser.SignAll.Dialog.Action");
    /**
     * Padded with a space on each side so that an action, the connector and a verb read as one
     * phrase, such as "Save" + " and " + verb.
     */
    private static final String AND_CONNECTOR = " "
            + Messages.localize("SessionCloser.And.Dialog.ConnectorLabel") + " ";

    /**
     * Used as the suffix when no transactionName is given, so the label ends at the action word.
     */
    private static final String EMPTY = "";

    /**
     * Repository whose viewing frame owns the dialog and whose closing metadata canClose checks.
     */
    private final ProtocolRepository session;
    /**
     * When false, canClose allows a non-exit close without showing any dialog.
     */
    private final boolean warnOnLastConnection;

    public ConfirmationDialogs(ProtocolRepository session, boolean warnOnLastConnection) {
        this.session = session;
        this.warnOnLastConnection = warnOnLastConnection;
    }

    /**
     * Uses the session's viewing frame as the dialog owner and always passes true for
     * undockMeasurementsOnClose, so a save, sign or send label is computed.
     */
    private static boolean confirmSession(ProtocolRepository session, String message, String defaultMessage, String title,
            String transactionName, boolean close) {
        return confirmClose(session.getViewingFrame(), session.getClosingMetadata(), message, defaultMessage,
                title, transactionName, close, true);

    }

    /**
     * Returns true when closing may go ahead. buildMessages runs as an argument before
     * confirmWithMessages is entered, so displayMessages already holds one line per context when
     * it is read there.
     */
    public static boolean confirmClose(Window owner, List closingMetadataList, String message,
            String defaultMessage, String title, String transactionName, boolean close, boolean undockMeasurementsOnClose) {
        List displayMessages = new ArrayList();
        Map partitionedUniqueMetadata = new HashMap();

        // Fills the map in place; its keys are ClosingContext values and its values are lists, as
        // buildMessages reads them.
        OrderConfirmationUtilities.mergeClosingMetadata(partitionedUniqueMetadata, closingMetadataList);
        return confirmWithMessages(owner,
                buildMessages(displayMessages, partitionedUniqueMetadata),
                displayMessages, message, defaultMessage, title,
                transactionName, close, undockMeasurementsOnClose);
    }

    private static boolean confirmWithMessages(Window owner, List closingMetadataList, List displayMessages,
            String message, String defaultMessage, String title, String transactionName, boolean close,
            boolean undockMeasurementsOnClose) {
        // Nothing to do if there's nothing to confirm and we weren't forced.
        if (displayMessages.isEmpty() && !close) {
            return true;
        }

        // The caller's leading message goes before the per-context lines. For an exit, canClose
        // passes null, so the dialog shows only the context lines.
        if (message != null) {
            displayMessages.add(0, message);
        }
        // Joined with "\n", this extra entry leaves blank lines between the listed lines and the
        // default message that the fallback dialog appends.
        if (!displayMessages.isEmpty()) {
            displayMessages.add("\n"); //Add some carriage returns.
        }

        // undockMeasurementsOnClose arrives as the privileges parameter, which decides whether a
        // primary label is built.
        return showClosingDialog(title, defaultMessage, owner, closingMetadataList, displayMessages, transactionName,
                undockMeasurementsOnClose);
    }

    /**
     * Works like confirmClose but across several repositories. The dialog owner is whatever window
     * currently has keyboard focus, and getActiveWindow returns null when none of this
     * application's windows is active.
     */
    public static boolean confirmClosing(List buses, String message, String defaultMessage, String title,
            String transactionName, boolean close) {
        List displayMessages = new ArrayList();
        // Every repository's metadata goes into one map, so each context appears once in the
        // dialog.
        Map partitionedUniqueMetadata = mergeMetadata(buses);

        List closingMetadata = buildMessages(displayMessages, partitionedUniqueMetadata);
        return confirmWithMessages(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                closingMetadata, displayMessages, message, defaultMessage, title,
                transactionName, close, true);
    }

    /**
     * 
     * @param displayMessages is a list of strings each representing
     * a different line to be displayed with a carriage return between each.
     * Can be empty.
     * @return true if the session is okay to be closed, false otherwise.
     */
    private static boolean showClosingDialog(String title, String defaultMessage, Component component,
            List closingMetadata, List displayMessages, String transactionName, boolean privileges) {
        // Check for not ready closing metadata.
        if (ClosingConfirmationUtilities.displayNotReadyClosingDialog(closingMetadata, component)) {
            // If the helper reports not-ready items, closing is refused at once. The helper has
            // already shown its own dialog by then.
            return false;
        }
        // Not-ready entries are dropped, so the emptiness test below counts only items that can
        // actually be closed.
        closingMetadata = ClosingConfirmationUtilities.removeNotReadyClosingMetadata(closingMetadata);

        if (!closingMetadata.isEmpty()) {
            // There is at least one thing to close.
            int itemCount;
            String primaryMessage = null;
            String secondaryMessage;

            // Despite its name, itemCount is a flag: 1 when more than one item remains, which
            // selects the "all" wording, and 0 for exactly one. For example, 3 items give 1, which
            // yields SAVE_ALL_ACTION and DISCARD_ALL_ACTION.
            itemCount = closingMetadata.size() > 1 ? 1 : 0;

            // Without privileges, primaryMessage stays null and only the discard and cancel labels
            // carry text.
            if (privileges) {
                int reportsToSendCount = 0;
                int thirdPartyDictationCount = 0;
                // A default only. Each matching item overwrites it, so the last third-party item
                // in list order decides which wording is used.
                ClosingContext thirdPartyClosingContext = ClosingContext.THIRD_PARTY_DICTATION;

                for (ClosingMetadata metadata : (List<ClosingMetadata>) closingMetadata) {
                    if (OrderConfirmationUtilities.isSignableThirdPartyDictationSystem(metadata.getContext())) {
                        thirdPartyDictationCount++;
                        thirdPartyClosingContext = metadata.getContext();
                    }

                    if (metadata.getContext() == ClosingContext.TRANSCRIPTION) {
                        reportsToSendCount++;
                    }
                }

                // Third-party dictation takes precedence over transcription reports, and reports
                // take precedence over a plain save. For example, two TRANSCRIPTION items with no
                // third-party items and transactionName "Close" give SEND_ALL_REPORTS_ACTION +
                // AND_CONNECTOR + "Close".
                if (thirdPartyDictationCount > 0) {
                    // If the last third-party context is none of the four listed here,
                    // primaryMessage stays null.
                    if (thirdPartyClosingContext == ClosingContext.BIDIRECTIONAL_POWERSCRIBE ||
                        thirdPartyClosingContext == ClosingContext.BIDIRECTIONAL_RADWHERE) {
                        primaryMessage = (thirdPartyDictationCount > 1 ? SIGN_ALL_ACTION : SIGN_ACTION) +
                                (transactionName != null ? AND_CONNECTOR + transactionName : EMPTY);
                    } else if (thirdPartyClosingContext == ClosingContext.UNIDIRECTIONAL_POWERSCRIBE ||
                               thirdPartyClosingContext == ClosingContext.UNIDIRECTIONAL_RADWHERE) {
                        primaryMessage = (thirdPartyDictationCount > 1 ? MARK_ALL_DICTATED_ACTION : MARK_DICTATED_ACTION) +
                               (transactionName != null ? AND_CONNECTOR + transactionName : EMPTY);
                    }
                } else if (reportsToSendCount > 0) {
                    primaryMessage = (reportsToSendCount > 1 ? SEND_ALL_REPORTS_ACTION : SEND_REPORT_ACTION) +
                            (transactionName != null ? AND_CONNECTOR + transactionName : EMPTY);
                } else {
                    // The save label follows the total item count through itemCount, not a
                    // per-context count.
                    primaryMessage = (itemCount == 1 ? SAVE_ALL_ACTION : SAVE_ACTION) +
                            (transactionName != null ? AND_CONNECTOR + transactionName : EMPTY);
                }
            }

            // The discard label is built whether or not privileges is set.
            secondaryMessage = (itemCount == 1 ? DISCARD_ALL_ACTION : DISCARD_ACTION) + (
                    transactionName != null ? AND_CONNECTOR + transactionName : EMPTY);

            ConfirmationDialogLabels labels = new ConfirmationDialogLabels(primaryMessage, secondaryMessage, CANCEL_LABEL);

            // The joined lines form the dialog body, and the helper's answer is returned
            // unchanged.
            return ClosingConfirmationUtilities.showClosingDialog(closingMetadata, title, component, 
                     StringJoin.listJoin(displayMessages, "\n"), labels);
        } else {
            // Nothing to close, just display a default dialog.
            displayMessages.add(defaultMessage);
            // Fallback when nothing is left to close: the default message is appended after the
            // other lines. Only a Yes answer allows closing; No or dismissing the dialog returns
            // false.
            return MultiMonitorOptionDialog.showConfirmDialog(
                component, StringJoin.listJoin(displayMessages, "\n"), 
                title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
        }
    }

    /**
     * Adds one line per context to displayMessages, carrying that context's entry count. It
     * returns all entries flattened into one list, in the map's key order, which a HashMap does
     * not define.
     */
    private static List buildMessages(List displayMessages, Map partitionedUniqueMetadata) {
        List uniqueClosingMetadata = new ArrayList();

        for (ClosingContext closingContext : (Set<ClosingContext>) partitionedUniqueMetadata.keySet()) {
            List metadataProperties = (List) partitionedUniqueMetadata.get(closingContext);

            displayMessages.add(OrderConfirmationUtilities.createClosingMessage(closingContext, metadataProperties.size()));
    
            // The displaying of the dialog doesn't need the ClosingContext so just add the properties and throw away the context.
            uniqueClosingMetadata.addAll(metadataProperties);
        }
        return uniqueClosingMetadata;
    }

    /**
     * Merges the closing metadata of every repository into one context-keyed map, using the same
     * helper that confirmClose uses.
     */
    private static Map mergeMetadata(List buses) {
        Map partitionedUniqueMetadata = new HashMap();

        for (ProtocolRepository eventBus : (List<ProtocolRepository>) buses) {
            OrderConfirmationUtilities.mergeClosingMetadata(partitionedUniqueMetadata, eventBus.getClosingMetadata());
        }
        return partitionedUniqueMetadata;
    }

    /**
     * Exiting passes close as true, so a dialog always appears, the yes/no fallback if nothing is
     * pending. Closing with warnOnLastConnection false returns true at once.
     */
    public boolean canClose(boolean doNotConfirm, boolean closingApp) {
        if (closingApp) {
            return confirmSession(session, null, EXIT_MESSAGE, EXIT_TITLE, EXIT_VERB, true);
        } else {
            if (warnOnLastConnection) {
                // Fills the localized pattern with the session's alias, or its host name when the
                // alias is null, and the username.
                String message = MessageFormat.format(Messages.localize("SessionCloser.ClosingLastConnection.Dialog.Message"),
                                                    (session.getAlias() == null ? session.getHostName() : session.getAlias()), session.getUsername());

                // With doNotConfirm true, close is false, so the dialog is skipped only when no
                // context lines exist. Pending items still bring it up, because the emptiness
                // check runs before the message is added.
                return confirmSession(session, message, CLOSE_MESSAGE, CLOSE_TITLE, CLOSE_VERB, !doNotConfirm);
            } else {
                return true;
            }
        }
    }
}

package com.syrobex.worklist.integration;

import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationReasonProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationSaveLabelProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationUtilities;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides a list of reusable methods to display the order confirmation
 * dialog to the user. See method header for when to use one method over the other.
 *
 */
public final class OrderConfirmationUtilities {

    public static final String DEFAULT_DISCARD_BUTTON_NAME = "Discard";
    public static final String DEFAULT_CANCEL_BUTTON_NAME = "Cancel";

    /**
     * Built once at class load and shared by every dialog call.
     */
    private static final ClosingConfirmationReasonProvider DEFAULT_REASON_PROVIDER = createClosingConfirmationReasonProvider();
    private static final ClosingConfirmationSaveLabelProvider DEFAULT_SAVE_LABEL_PROVIDER = createClosingConfirmationSaveLabelProvider();

    /**
     * This method brings up a prompt displaying reasons why and confirming if the user
     * wants to close the order, with advanced options allowed.
     *
     * @param metadataList Contains the metadata related to the order confirmation.
     * @param parent The parent dialog invoking the method.
     * @return Whether to continue with the close order logic.
     */
    public static boolean displayClosingDialog(final List metadataList, final Component parent) {
        return displayClosingDialog(metadataList, parent, true);
    }

    /**
     * This method brings up a prompt displaying reasons why and confirming if the user
     * wants to close the order. Specifically it allows the user to discard unsaved data
     * depending on the advancedAllowed parameter.
     *
     * @param metadataList    Contains the metadata related to the order confirmation.
     * @param parent          The parent dialog invoking the method.
     * @param advancedAllowed Whether the dialog should allow for advanced options (such as
     *                        saving unsigned reports.
     * @return Whether to continue with the close order logic.
     */
    public static boolean displayClosingDialog(final List metadataList, final Component parent, final boolean advancedAllowed) {
        return displayClosingDialog(metadataList, parent, "Closing", advancedAllowed);
    }

    /**
     * Same method than displayClosingDialog() except the title of the dialog can
     * be set.  See the displayClosingDialog() for more information.
     *
     * @param metadataList    Contains the metadata related to the order confirmation.
     * @param parent          The parent dialog invoking the method.
     * @param title           Title of the dialog.
     * @param advancedAllowed Whether the dialog should allow for advanced options (such as
     *                        saving unsigned reports.
     * @return Whether to continue with the close order logic.
     */
    public static boolean displayClosingDialog(final List metadataList, final Component parent,
                                               final String title, final boolean advancedAllowed) {
        return ClosingConfirmationUtilities.displayClosingDialog(metadataList, DEFAULT_REASON_PROVIDER,
                                                                 DEFAULT_SAVE_LABEL_PROVIDER, title, parent, advancedAllowed);
    }

    /**
     * Merges the list of metadata into a contextual grid of metadata. The different
     * metadata context should be used as mapping and the different possible reasons for a
     * given context be assigned in separate list.
     *
     * @param currentGrid   Current state of the dictionary to apply the new input against.
     * @param metadataList  Contains the contextual metadata related to the order confirmation.
     */
    public static void mergeClosingMetadata(Map currentGrid, List metadataList) {
        // Groups the metadata by context in encounter order, appending to any lists already in
        // currentGrid. The grid is mutated in place.
        if (metadataList.isEmpty()) {
            return;
        }
        for (Iterator iterator = metadataList.iterator(); iterator.hasNext();) {
            ClosingMetadata metadata = (ClosingMetadata) iterator.next();
            List currentContext = (List) currentGrid.get(metadata.getContext());
            if (currentContext == null) {
                currentContext = new ArrayList();
                currentGrid.put(metadata.getContext(), currentContext);
            }
            currentContext.add(metadata);
        }
    }

    /**
     * Method used to customize the order confirmation reason in a generic way based
     * on the context in which it applies.
     *
     * @param context       Contextual aspect requiring a message.
     * @param occurrences   Number of occurrences grouped together for a given context.
     * @return Human readable text specific for this context.
     */
    public static String createClosingMessage(ClosingContext context, int occurrences) {
        String message = null;
        String content = "incomplete";
        String reportContext = context.getDisplayName();
        // Example: 2 occurrences of a non-signable context give "There are 2 incomplete <name>s.";
        // no "s" is added when the display name already ends in "s".
        final boolean pluralCheck = occurrences > 1;
        // The signable dictation contexts are checked before THIRD_PARTY_DICTATION and build their
        // own sentence, so they never reach the generic message below.
        if (isSignableThirdPartyDictationSystem(context)) {
            content = "in progress";
            message = "There " + (pluralCheck ? "are " : "is ") + occurrences + " report"
                    + (pluralCheck ? "s " : " ") + content + " in " + reportContext + ".";
        } else if (context == ClosingContext.CRITICAL_RESULT
                    || context == ClosingContext.PEER_REVIEW
                    || context == ClosingContext.TECH_REVIEW
                    || context == ClosingContext.ORDER_NOTE) {
            content = "unsent";
        } else if (context == ClosingContext.THIRD_PARTY_DICTATION) {
            content = "opened";
        } else if (context == ClosingContext.KEY_IMAGE
                    || context == ClosingContext.TEACHING_CASE_IMAGE) {
            content = "unsaved set" + (pluralCheck ? "s" : "") + " of";
        }
        if (message == null) {
            message = "There " + (pluralCheck ? "are" : "is") + " " + occurrences
                    + " " + content + " " + reportContext
                    + ((pluralCheck && !reportContext.endsWith("s")) ? "s." : ".");
        }
        return message;
    }

    /**
     * This method maps each possible order context we can have to a text to be displayed
     * in the order confirmation dialog. If multiple instances of the same order context
     * are present, then a single grouped text is shown for them. If only a single
     * instance of this order context is present, then the confirmation message present in
     * the metadata object should be used instead of the order context specific text.
     */
    private static ClosingConfirmationReasonProvider createClosingConfirmationReasonProvider() {
        return new ClosingConfirmationReasonProvider() {
            public String buildReasonMessageBlock(final List metadataList) {
                Map metadataGrid = new HashMap();
                mergeClosingMetadata(metadataGrid, metadataList);                
                StringBuilder builder = new StringBuilder();
                // HashMap iteration means the order of the context lines is unspecified.
                for (Iterator iterator = metadataGrid.keySet().iterator(); iterator.hasNext();) {
                    ClosingContext context = (ClosingContext) iterator.next();
                    List currentContext = (List) metadataGrid.get(context);
                    // A context with one item shows that item's own reason; a group of several
                    // shows a single summary line.
                    if (currentContext.size() > 1) {
                        builder.append(createClosingMessage(context, currentContext.size()) + "\n");
                    } else {
                        builder.append(((ClosingMetadata) currentContext.get(0)).getReason() + "\n");
                    }
                }
                builder.append("\n");
                return builder.toString();
            }
        };
    }

    /**
     * This method maps each possible order context we can have to the correct save label
     * to display in the close order confirmation prompt.
     */
    private static ClosingConfirmationSaveLabelProvider createClosingConfirmationSaveLabelProvider() {
        return new ClosingConfirmationSaveLabelProvider() {
            public String getSaveButtonLabel(final List metadataList, final boolean advancedAllowed) {
                // Contexts that are not dictation contexts keep the default label.
                final String defaultSave = (advancedAllowed) ? "Save All" : "Save";
                String saveLabel = defaultSave;
                for (Iterator iterator = metadataList.iterator(); iterator.hasNext();) {
                    ClosingMetadata metadata = (ClosingMetadata) iterator.next();
                    // The last third party dictation context in the list decides the label.
                    if (metadata.getContext() == ClosingContext.BIDIRECTIONAL_POWERSCRIBE ||
                        metadata.getContext() == ClosingContext.BIDIRECTIONAL_RADWHERE) {
                        saveLabel = "Sign";
                    } else if (metadata.getContext() == ClosingContext.UNIDIRECTIONAL_POWERSCRIBE ||
                               metadata.getContext() == ClosingContext.UNIDIRECTIONAL_RADWHERE) {
                        saveLabel = "Mark as Dictated";
                    }
                }
                return saveLabel;
            }
        };
    }

    public static boolean isSignableThirdPartyDictationSystem(ClosingContext context) {
        return context == ClosingContext.BIDIRECTIONAL_POWERSCRIBE ||
               context == ClosingContext.UNIDIRECTIONAL_POWERSCRIBE ||
               context == ClosingContext.UNIDIRECTIONAL_RADWHERE ||
               context == ClosingContext.BIDIRECTIONAL_RADWHERE;
    }
}

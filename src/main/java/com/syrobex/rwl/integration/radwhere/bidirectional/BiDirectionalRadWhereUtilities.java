/*
 * Helpers for the bidirectional RadWhere integration: logging wrappers that add a fixed tag to
 * each message before passing it to the default DebugManager, a builder for the Swing audio panel,
 * and a factory for an extractor that turns a dictation's item ids into order ids. All members are
 * static and keep no state.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;
import com.syrobex.rwl.orderlinking.LinkedOrdersCache.OrderIdsExtractor;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BiDirectionalRadWhereUtilities {

    /**
     * Its value equals its own name. It is set as the component name of the start-addendum button,
     * so the button can be found by name.
     */
    public static final String START_ADDENDUM_BUTTON_NAME = "START_ADDENDUM_BUTTON_NAME"; //$NON-NLS-1$
    private static final String LOG_PREFIX = "BiDirectionalRadWhere: "; //$NON-NLS-1$

    public static enum UserCloseDictationAction {
        NOT_SPECIFIED,
        SIGN,
        CLOSE_WITHOUT_SIGNING,
        NOTHING;
    }

    public static void printException(String msg, Exception exception) {
        DebugManager.getDefault().printException(LOG_PREFIX + msg, exception);
    }

    public static void printError(String msg) {
        DebugManager.getDefault().printError(LOG_PREFIX + msg);
    }

    public static void printWarning(String msg) {
        DebugManager.getDefault().printWarning(LOG_PREFIX + msg);
    }

    public static void printDebug(String msg) {
        DebugManager.getDefault().printDebug(LOG_PREFIX + msg);
    }

    public static void printTrace(String msg) {
        DebugManager.getDefault().printTrace(LOG_PREFIX + msg);
    }

    /**
     * Returns a vertical stack of two left-aligned rows, spaced 2 pixels apart horizontally and 3
     * vertically. The first row holds the close button plus the start-addendum button in ADDENDUM
     * mode when that action is non-null. The second holds the hidden microphone widget, if one is
     * given, and the report-reviewed checkbox in DICTATION mode only.
     */
    @SuppressWarnings("nls")
    public static JPanel createAudioPanel(
            JComponent microphoneWidget,
            AudioPanelMode mode,
            Action reportReviewedAction,
            Action startAddendumAction,
            Action closeAction) {

        JPanel audioPanelContainer = new JPanel();
        JPanel buttonsPanelContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        JPanel componentsPanelContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));

        if (microphoneWidget != null) {
            microphoneWidget.setVisible(false); // Hide the microphone button
            componentsPanelContainer.add(microphoneWidget);
        }

        JCheckBox reportReviewedCheckbox = new JCheckBox(reportReviewedAction);
        reportReviewedCheckbox.setOpaque(false);

        audioPanelContainer.setLayout(new BoxLayout(audioPanelContainer, BoxLayout.Y_AXIS));
        // All panels are non-opaque so the parent's background shows through.
        audioPanelContainer.setOpaque(false);
        buttonsPanelContainer.setOpaque(false);
        componentsPanelContainer.setOpaque(false);

        buttonsPanelContainer.add(new JButton(closeAction));

        if (AudioPanelMode.DICTATION == mode) {
            componentsPanelContainer.add(reportReviewedCheckbox);
        }

        if (AudioPanelMode.ADDENDUM == mode && startAddendumAction != null) {
            JButton startAddendumButton = new JButton(startAddendumAction);
            startAddendumButton.setName(START_ADDENDUM_BUTTON_NAME);

            buttonsPanelContainer.add(startAddendumButton);

        }
        audioPanelContainer.add(buttonsPanelContainer);
        audioPanelContainer.add(componentsPanelContainer);

        return audioPanelContainer;
    }

    public static OrderIdsExtractor createOrderIdsExtractor() {
        return new OrderIdsExtractor() {
            @Override
            public List extractOrderIds(Object dictation) {
                // Casts the argument, so anything other than a RadWhereDictation raises
                // ClassCastException and null raises NullPointerException.
                return WorklistOrderUtils.extractOrderIds(((RadWhereDictation) dictation).getItemIds());
            }
        };
    }

}

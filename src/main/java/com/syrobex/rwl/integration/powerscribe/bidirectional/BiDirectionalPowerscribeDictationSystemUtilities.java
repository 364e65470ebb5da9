/*
 * Helpers shared by the bidirectional PowerScribe integration: they build the audio panel around
 * the PowerScribe control, validate patient ids and log through DebugManager with a common prefix.
 * The button-name constants let other code find the hide/show and addendum buttons by component
 * name. The dictation state enum decides which extra controls the panel gets.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BiDirectionalPowerscribeDictationSystemUtilities {

    public static final String START_ADDENDUM_BUTTON_NAME = "START_ADDENDUM_BUTTON_NAME";
    public static final String HIDE_SHOW_BUTTON_NAME = "HIDE_SHOW_BUTTON_NAME";
    public static final String SHOW_POWER_SCRIBE_LABEL = "Show PowerScribe";
    public static final String HIDE_POWER_SCRIBE_LABEL = "Hide PowerScribe";
    public static final String SIGNED = "Signed";
    public static final String TO_SIGN = "Sign";
    public static final String TO_TRANSCRIBE = "Trans";

    private static final String LOG_PREFIX = "BiDirectionalPowerScribeDictationSystem"; // NON-NLS

    /**
     * Placeholder patient id that isValidPatientId rejects, along with blank ids.
     */
    public static final String NO_PATIENT_ID_STRING = "NOPATIENT"; // NON-NLS

    /**
     * Stacks two rows vertically. The top row holds the hide/show button, plus a start-addendum
     * button only in ADDENDUM_INTENTION with a non-null addendumAction. The bottom row holds the
     * PowerScribe panel, plus the promsAction check box only in DICTATING.
     */
    public static JPanel createAudioPanel(JComponent powerscribePanel, PowerScribeDictationStateEnum state, Action hideShowAction, Action promsAction, Action addendumAction) {

        JPanel audioPanel = new JPanel();
        JPanel hideShowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        // The PowerScribe panel starts hidden whatever the state passed in.
        powerscribePanel.setVisible(false);
        JCheckBox promsCheckBox = new JCheckBox(promsAction);
        promsCheckBox.setOpaque(false);

        audioPanel.setLayout(new BoxLayout(audioPanel, BoxLayout.Y_AXIS));
        // These panels are non-opaque, so the container's background shows through them.
        audioPanel.setOpaque(false);
        hideShowPanel.setOpaque(false);
        buttonsPanel.setOpaque(false);

        JButton hideShowButton = new JButton(hideShowAction);
        hideShowButton.setName(HIDE_SHOW_BUTTON_NAME);
        hideShowPanel.add(hideShowButton);

        buttonsPanel.add(powerscribePanel);

        if (PowerScribeDictationStateEnum.DICTATING.equals(state)) {
            buttonsPanel.add(promsCheckBox);
        }

        if (PowerScribeDictationStateEnum.ADDENDUM_INTENTION.equals(state) && addendumAction != null) {

            JButton addendumButton = new JButton(addendumAction);
            addendumButton.setName(START_ADDENDUM_BUTTON_NAME);
            hideShowPanel.add(addendumButton);
        }

        audioPanel.add(hideShowPanel);
        audioPanel.add(buttonsPanel);

        return audioPanel;
    }

    /**
     * Example: "NOPATIENT" and a blank string both give false, while any other non-blank id gives
     * true.
     */
    public static boolean isValidPatientId(String pId) {

        return !StringCheck.isStringBlank(pId) && !NO_PATIENT_ID_STRING.equals(pId);
    }

    public static void printTrace(String message) {

        DebugManager.getDefault().printTrace(prefix(message));
    }

    public static void printWarning(String message) {

        DebugManager.getDefault().printWarning(prefix(message));
    }

    public static void printException(String message, Exception ex) {

        DebugManager.getDefault().printException(prefix(message), ex);
    }

    public static void printError(String message) {

        DebugManager.getDefault().printError(prefix(message));
    }

    public static void printDebug(String message) {

        DebugManager.getDefault().printDebug(prefix(message));
    }

    /**
     * Every log line starts with the integration name, e.g.
     * "BiDirectionalPowerScribeDictationSystem: Adding PowerScribe event to ignore: ...".
     */
    private static String prefix(String message) {

        return LOG_PREFIX + ": " + message;
    }

    public enum PowerScribeDictationStateEnum {

        OPENING, DICTATING, ADDENDUM_INTENTION, ADDENDUM_STARTED, WARNING;
    }
}

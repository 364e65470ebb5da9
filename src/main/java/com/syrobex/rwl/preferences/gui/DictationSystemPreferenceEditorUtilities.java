/*
 * Shared helpers for the dictation preference editors. getNumericPort and validateUrl throw
 * DictationSystemPreferencesException with a user-facing message. createUrlValidator turns that
 * exception into a message string for live validation. Two Browse listener factories fill a text
 * field from a file chooser. createEmptyDictationSystemEditor returns a do-nothing editor whose
 * panel is only glue, built by createNoBodyCard.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class DictationSystemPreferenceEditorUtilities {
    /**
     * Shared wording for the audible-indicator and click-to-record options, each with a matching
     * tooltip.
     */
    public static final String AUDIBLE_RECORDING_INDICATOR_LABEL = "Use audible recording indicator";
    public static final String AUDIBLE_RECORDING_INDICATOR_TOOLTIP = "Sounds a beep when dictation begins";

    public static final String AUDIBLE_RECOGNIZED_VOICE_COMMANDS_LABEL = "Use audible voice command indicator";
    public static final String AUDIBLE_RECOGNIZED_VOICE_COMMANDS_TOOLTIP = "Sounds a beep when a voice command is executed";

    public static final String ALLOW_CLICK_TO_RECORD_LABEL = "Allow click to record on SpeechMike";
    public static final String ALLOW_CLICK_TO_RECORD_TOOLTIP = "Initiates voice recording when you click the Record button on the SpeechMike";

    /**
     * Parses a port typed into a text field; name is only used in the error message. Only the
     * number format is checked, so "-1" is returned as -1.
     */
    public static int getNumericPort(String port, String name) throws DictationSystemPreferencesException {
        final int portNumber;
        try {
            // Whitespace is trimmed first, so " 8080 " yields 8080. "80a" or an empty string
            // throws "The port must be a number." when name is "port".
            portNumber = Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            throw new DictationSystemPreferencesException("The " + name + " must be a number.");
        }
        return portNumber;
    }

    public static void validateUrl(String urlValue, String name) throws DictationSystemPreferencesException {
        if (StringCheck.isStringBlank(urlValue)) {
            throw new DictationSystemPreferencesException("The " + name + " cannot be empty.");
        }
        if (urlValue.charAt(urlValue.length() - 1) != '/') {
            throw new DictationSystemPreferencesException("The " + name + " must end with /.");
        }
        if (!urlValue.startsWith("http://") && !urlValue.startsWith("https://")) {
            throw new DictationSystemPreferencesException("The " + name + " must start with http://" + " or https://.");
        }
        try {
            // The URL object is built only to test that the value parses, and is then discarded.
            new URL(urlValue);
        } catch (MalformedURLException e) {
            throw new DictationSystemPreferencesException("The " + name + " is not a valid.\n\n" + e.getMessage());
        }
    }

    /**
     * Returns a fresh placeholder panel for systems with no settings. Its single glue cell has
     * weights 1, 1 and BOTH fill, so it takes all the space it is given.
     */
    public static JPanel createNoBodyCard() {
        JPanel bodyCard = new JPanel(new GridBagLayout());
        GridBagBuilder body = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // Take up all empty space.
        bodyCard.add(Box.createGlue(), body.setLocation(1, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());

        return bodyCard;
    }

    /**
     * Adapts validateUrl to the ValueValidator interface: the text passes when null is returned,
     * and otherwise the returned string is the message.
     */
    public static ValueValidator createUrlValidator(String parameterName) {
        return new ValueValidator() {

            @Override
            public String validateValue(String text) {
                try {
                    DictationSystemPreferenceEditorUtilities.validateUrl(text, parameterName);
                } catch (DictationSystemPreferencesException e) {
                    return e.getMessage();
                }
                return null;
            }
        };
    }

    /**
     * Builds a Browse action that lets the user pick an .exe file and writes its absolute path
     * into applicationPath.
     */
    public static ActionListener createApplicationBrowseListener(final Component parent, final JTextField applicationPath) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                JFileChooser chooser = new JFileChooser();

                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // Preselects the path currently in the field so the chooser opens on it.
                chooser.setSelectedFile(new File(applicationPath.getText()));

                chooser.setFileFilter(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        // Directories stay visible so the user can navigate into them, while
                        // FILES_ONLY keeps them from being chosen. Files match a case-insensitive
                        // ".exe" suffix, so "APP.EXE" is listed.
                        if (pathname.isDirectory()) {
                            return true;
                        } else {
                            return pathname.getName().toLowerCase().endsWith(".exe");
                        }
                    }

                    @Override
                    public String getDescription() {
                        return "Executable file (.exe)";
                    }
                });
                int returnValue = chooser.showOpenDialog(parent);
                // Cancelling or closing the dialog leaves the field text unchanged.
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = chooser.getSelectedFile();
                    applicationPath.setText(selectedFile.getAbsolutePath());
                }
            }
        };
    }

    /**
     * Builds a Browse action that picks a folder and writes its absolute path into exchangeFolder.
     * The Comdic and Crescendo editors both use it.
     */
    public static ActionListener createExchangeFolderListener(final Component parent, final JTextField exchangeFolder) {

        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                // The current field text sets the chooser's starting selection. On cancel the
                // field keeps its text.
                chooser.setSelectedFile(new File(exchangeFolder.getText()));

                int option = chooser.showOpenDialog(parent);
                if (option == JFileChooser.APPROVE_OPTION) {
                    File newExchangeFolder = chooser.getSelectedFile();
                    exchangeFolder.setText(newExchangeFolder.getAbsolutePath());
                }
            }
        };
    }

    /**
     * Returns an editor for a dictation system with no settings. It shows the system's label over
     * an empty glue panel and does nothing on save, enable or parameter copy.
     */
    public static DictationSystemPreferenceEditor createEmptyDictationSystemEditor(final DictationSystemFactoryDictationSystemEnum dictationSystem) {
        return new DictationSystemPreferenceEditor() {

            @Override
            public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters parameters) throws DictationSystemPreferencesException {
            }

            @Override
            public String getName() {
                return dictationSystem.getLabel();
            }

            @Override
            public JPanel getOptionPanel() {
                return createNoBodyCard();
            }

            @Override
            public void savePreferences() throws DictationSystemPreferencesException {
            }

            @Override
            public void setEnabled(boolean enabled) {
            }

            @Override
            public boolean settingsHaveChanged() {
                return false;
            }

            @Override
            public InvalidPreferencesMetadata validatePreferences() {
                return null;
            }
        };
    }
}

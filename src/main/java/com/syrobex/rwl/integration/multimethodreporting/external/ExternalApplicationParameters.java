/*
 * Turns the argument array into a name-to-value map and offers typed readers over it. parse walks
 * the arguments once. A name listed in VALUE_OPTIONS takes the following argument as its value,
 * and any other argument is stored as a flag with an empty value, so flags are tested by presence
 * and values by content. The SpeechMike button mapping travels as one text option, written by
 * generateSpeechMikeMapping and read back by getSpeechMikeMapping.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.mmodal.cds.capture.IDeviceListener.Buttons;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.MultiMethodAction;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.SpeechMikeButton;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The command line of the multi-method reporting window, as DefaultMultiMethodCommunicator builds
 * it: "-name value" options and "-name" flags.
 */
public class ExternalApplicationParameters {

    /**
     * Raw map from option name to value string; a flag maps to "", and a repeated option keeps its
     * last value.
     */
    private final Map mOptions = new HashMap();

    private ExternalApplicationParameters() {
    }

    /**
     * The options that take a value; the value is the next argument, whatever it starts with (a
     * gain level may be negative). Every other "-name" is a flag.
     */
    private static final List VALUE_OPTIONS = Arrays.asList(new String[] {"-port", "-multiModalServiceUrl",
        "-pacsUsername", "-logFolder", "-pacsIdentifier", "-minimumGainLevel", "-debugLevel", "-checkMode",
        "-multiModalDepartment", "-multiModalPassword", "-multiModalDomain", "-speechMikeButtonMapping",
        "-multiModalUser"});

    public static ExternalApplicationParameters parse(String[] args) {
        ExternalApplicationParameters parameters = new ExternalApplicationParameters();
        for (int i = 0; i < args.length; i++) {
            // Example: {"-minimumGainLevel", "-3", "-allowClickToRecord"} stores "-3" as the gain
            // and "" for the flag. A value option given as the last argument has nothing to take
            // and is stored as "", and a word that is not an option is stored as a flag.
            if (VALUE_OPTIONS.contains(args[i]) && i + 1 < args.length) {
                // The pre-increment consumes the value, so it is not read again as a name.
                parameters.mOptions.put(args[i], args[++i]);
            } else {
                parameters.mOptions.put(args[i], "");
            }
        }
        return parameters;
    }

    /**
     * Writes the SpeechMike preferences (action to button) as "ACTION=BUTTON" pairs separated by
     * commas, with the constants' names.
     */
    public static String generateSpeechMikeMapping(Map actionToButton) {
        StringBuilder mapping = new StringBuilder();
        for (Iterator it = actionToButton.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Actions without a button are left out; pairs follow the map's iteration order and
            // carry no spaces.
            if (entry.getValue() == null) {
                continue;
            }
            // The comma goes before every pair but the first, so an empty or all-null map yields
            // "".
            if (mapping.length() > 0) {
                mapping.append(',');
            }
            mapping.append(((MultiMethodAction) entry.getKey()).name()).append('=')
                    .append(((SpeechMikeButton) entry.getValue()).name());
        }
        return mapping.toString();
    }

    /**
     * @return the press of each mapped SpeechMike button, to the action that it triggers.
     */
    public Map getSpeechMikeMapping() {
        Map mapping = new HashMap();
        String text = getString("-speechMikeButtonMapping");
        if (text == null || text.length() == 0) {
            return mapping;
        }
        // Names are trimmed, and a pair without exactly one "=" or with a name that lookup does
        // not know is skipped, so "A=B,C" yields at most one entry.
        for (String pair : text.split(",")) {
            String[] parts = pair.split("=");
            MultiMethodAction action = parts.length == 2 ? MultiMethodAction.lookup(parts[0].trim()) : null;
            SpeechMikeButton button = parts.length == 2 ? SpeechMikeButton.lookup(parts[1].trim()) : null;
            if (action != null && button != null) {
                // Each key is a press event built from the Buttons constant with the same name as
                // the SpeechMikeButton; two pairs on one button keep the later action.
                mapping.put(new SpeechMikeButtonEvent(Buttons.valueOf(button.name()), true), action);
            }
        }
        return mapping;
    }

    private String getString(String name) {
        return (String) mOptions.get(name);
    }

    private boolean isSet(String name) {
        return mOptions.containsKey(name);
    }

    public int getPort() {
        // Throws NumberFormatException when -port is absent or has no value.
        return Integer.parseInt(getString("-port"));
    }

    public String getMultiModalServiceUrl() {
        return getString("-multiModalServiceUrl");
    }

    public String getPacsUsername() {
        return getString("-pacsUsername");
    }

    public File getLogFolder() {
        String folder = getString("-logFolder");
        // An absent or empty -logFolder falls back to the JVM's temporary directory.
        return new File(folder == null || folder.length() == 0 ? System.getProperty("java.io.tmpdir") : folder);
    }

    public String getPacsIdentifier() {
        return getString("-pacsIdentifier");
    }

    public float getMinimumGainLevel() {
        String level = getString("-minimumGainLevel");
        // Absent or empty gives 0; any other text that is not a number throws
        // NumberFormatException.
        return level == null || level.length() == 0 ? 0f : Float.parseFloat(level);
    }

    public String getDebugLevel() {
        return getString("-debugLevel");
    }

    public boolean isCheckMode() {
        // True only for the text "true", ignoring case; absent gives false.
        return Boolean.parseBoolean(getString("-checkMode"));
    }

    public String getMModalDepartment() {
        return getString("-multiModalDepartment");
    }

    public String getMModalPassword() {
        return getString("-multiModalPassword");
    }

    public String getMModalDomain() {
        return getString("-multiModalDomain");
    }

    /**
     * @return the cloud user name, or null when the PACS user name stands for it.
     */
    public String getMModalUser() {
        return getString("-multiModalUser");
    }

    public boolean beepBeforeRecording() {
        // Flag readers test presence only, so any value stored for the name is ignored.
        return isSet("-beepBeforeRecording");
    }

    public boolean beepOnRecognizedVoiceCommands() {
        return isSet("-beepOnRecognizedVoiceCommand");
    }

    public boolean allowClickToRecord() {
        return isSet("-allowClickToRecord");
    }

    public boolean userCanSendToTranscriptionist() {
        return isSet("-userCanSendToTranscriptionist");
    }

    public boolean isQuickTextManagementEnabled() {
        return isSet("-enableQuickTextManagement");
    }

    public boolean isLongTermParkingEnabled() {
        return isSet("-enableLongTermParking");
    }
}

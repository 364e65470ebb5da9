/*
 * Reads and writes per-user dictation settings kept under one root preference node. Each dictation
 * system's keys sit in their own named child node, and a value from the site configuration is used
 * when nothing is stored. Each getter asks its child node for a key with a default. Each setter
 * writes the new value and passes the value its matching getter currently returns as a third
 * argument. Static overloads take the root node explicitly, so code without an instance reaches
 * the same keys; the class also resolves the current dictation system against the site's enabled
 * list and converts the SpeechMike button mapping to and from strings.
 */
package com.syrobex.rwl.dictation;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.util.SiteConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictationSystemPreferences {

    /**
     * Stored in place of a button name to record that an action was deliberately left without a
     * button, so the mapping getter returns that action with a null button instead of dropping it.
     */
    private static final String UNASSIGNED_SPEECHMIKE_BUTTON = "unassigned";
    private final SiteConfiguration mSiteConfiguration;
    private final PreferenceNodeInterface mDictationPreferencesRoot;
    /**
     * Fixed at construction; unlike the other settings it is never read from or written to a
     * preference node.
     */
    private final boolean mMultiMethodUserCanSendToTranscriptionist;

    /**
     * Keeps the root node and site configuration without reading anything yet; every accessor
     * fetches its child node from this root on each call instead of caching it.
     */
    public DictationSystemPreferences(
            PreferenceNodeInterface dictationPreferencesRoot,
            SiteConfiguration siteConfiguration,
            boolean multiMethodUserCanSendToTranscriptionist) {

        mSiteConfiguration = siteConfiguration;
        mDictationPreferencesRoot = dictationPreferencesRoot;
        mMultiMethodUserCanSendToTranscriptionist = multiMethodUserCanSendToTranscriptionist;
    }

    /**
     * Returns the stored IDS host name, or the site configuration's host name when the "IDS" node
     * holds none.
     */
    public String getIdsHostname() {
        return getIdsPreferenceNode().get("Ids Hostname", mSiteConfiguration.getIdsHostname());
    }

    /**
     * Integer counterpart of the host name lookup, with the site's IDS port as the default.
     */
    public int getIdsHostPort() {
        return getIdsPreferenceNode().getInt("Ids Port", mSiteConfiguration.getIdsHostport());
    }

    /**
     * MedInformatix follows the same pattern as IDS, under its own child node with its own site
     * defaults.
     */
    public String getMedInformatixHostname() {
        return getMedInformatixPreferenceNode().get("MedInformatix Hostname",
            mSiteConfiguration.getMedInformatixHostname());
    }

    public int getMedInformatixHostPort() {
        return getMedInformatixPreferenceNode().getInt("MedInformatix Port",
            mSiteConfiguration.getMedInformatixHostport());
    }

    /**
     * MultiMethod flags default to false when nothing is stored; the key literals must stay
     * exactly as written, because stored values are found only by these strings.
     */
    public boolean getMultiMethodBeepBeforeRecording() {
        return getMultiMethodPreferenceNode().getBoolean("Mutlti-Method Beep Before Recording", false);
    }

    /**
     * Passes the getter's current value as the third argument, the same shape every setter in this
     * class uses for its key.
     */
    public void setMultiMethodBeepBeforeRecording(boolean value) {
        getMultiMethodPreferenceNode().putBoolean("Mutlti-Method Beep Before Recording", value,
            getMultiMethodBeepBeforeRecording());
    }

    public boolean getMultiMethodBeepOnRecognizedVoiceCommands() {
        return getMultiMethodPreferenceNode().getBoolean("Mutlti-Method Beep On Recognized Voice Commands", false);
    }

    public void setMultiMethodBeepOnRecognizedVoiceCommands(boolean value) {
        getMultiMethodPreferenceNode().putBoolean("Mutlti-Method Beep On Recognized Voice Commands", value,
            getMultiMethodBeepOnRecognizedVoiceCommands());
    }

    public boolean getMultiMethodAllowClickToRecord() {
        return getMultiMethodPreferenceNode().getBoolean("MMR click to record", false);
    }

    public void setMultiMethodAllowClickToRecord(boolean allowClickToRecord) {
        getMultiMethodPreferenceNode().putBoolean("MMR click to record", allowClickToRecord,
            getMultiMethodAllowClickToRecord());
    }

    /**
     * Defaults to the empty string when no author name has been stored.
     */
    public String getMultiMethodLastFakeAuthorName() {
        return getMultiMethodPreferenceNode().get("Last Fake Author Name", "");
    }

    public void setMultiMethodLastFakeAuthorName(String authorName) {
        getMultiMethodPreferenceNode().put("Last Fake Author Name", authorName,
            getMultiMethodLastFakeAuthorName());
    }

    /**
     * Builds a map from MultiMethodAction to SpeechMikeButton out of the "SpeechMikeMapping" child
     * node, whose keys identify actions and whose values identify buttons or hold the unassigned
     * marker. An action stored as unassigned appears with a null value. Callers must therefore use
     * containsKey, not a null check on get, to tell "no button" from "no entry".
     */
    public Map getMultiMethodSpeechMikeMapping() {
        final PreferenceNodeInterface speechMikeMappingNode = getMultiMethodSpeechMikePreferenceNode();
        // Nothing stored yet: default to getting the draft with the EOL button.
        if (speechMikeMappingNode.keys().length == 0) {
            return Collections.singletonMap(MultiMethodReportingUtils.MultiMethodAction.GET_DRAFT,
                MultiMethodReportingUtils.SpeechMikeButton.EOL);
        }

        final Map result = new HashMap();
        for (final String key : speechMikeMappingNode.keys()) {
            final String buttonValue = speechMikeMappingNode.get(key, "");
            // Blank values are skipped without a warning, so such an action is absent from the
            // result rather than mapped to null.
            if (!StringCheck.isStringBlank(buttonValue)) {
                final MultiMethodReportingUtils.MultiMethodAction action =
                    MultiMethodReportingUtils.MultiMethodAction.lookup(key);
                // An unrecognized action key or button value is logged and skipped, so one bad
                // entry does not stop the rest of the mapping from loading.
                if (action == null) {
                    DebugUtilities.printWarning("Could not find MultiMethodAction associated with: " + key);
                } else {
                    // For example, a key whose value is "unassigned" yields that action mapped to
                    // null, while an action with no key at all is left out of the map.
                    if (UNASSIGNED_SPEECHMIKE_BUTTON.equals(buttonValue)) {
                        result.put(action, null);
                    } else {
                        final MultiMethodReportingUtils.SpeechMikeButton button =
                            MultiMethodReportingUtils.SpeechMikeButton.lookup(buttonValue);
                        if (button == null) {
                            DebugUtilities.printWarning("Could not find SpeechMikeButtons associated with: "
                                + buttonValue);
                        } else {
                            result.put(action, button);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes one entry for every MultiMethodAction constant, not only those in the given map,
     * which must be non-null. An action missing from the map, or mapped to null, is written as the
     * unassigned marker. The previous values come from the getter, so when nothing was stored
     * before, GET_DRAFT's previous value is EOL and every other action's is the unassigned marker.
     */
    public void setMultiMethodSpeechMikeMapping(Map mapping) {
        final PreferenceNodeInterface node = getMultiMethodSpeechMikePreferenceNode();
        final Map previousMapping = getMultiMethodSpeechMikeMapping();
        for (final MultiMethodReportingUtils.MultiMethodAction action
            : MultiMethodReportingUtils.MultiMethodAction.values()) {
            // The cast requires the map's values to be SpeechMikeButton or null; any other value
            // type throws ClassCastException here, after earlier actions have already been
            // written.
            final MultiMethodReportingUtils.SpeechMikeButton value =
                (MultiMethodReportingUtils.SpeechMikeButton) mapping.get(action);
            final MultiMethodReportingUtils.SpeechMikeButton previousValue =
                (MultiMethodReportingUtils.SpeechMikeButton) previousMapping.get(action);
            // Entries are keyed by the enum constant's name(), and both the new and the previous
            // button go through toSpeechMikeButtonLiteral, so null becomes the marker on both
            // sides.
            node.put(action.name(), toSpeechMikeButtonLiteral(value),
                toSpeechMikeButtonLiteral(previousValue));
        }
    }

    /**
     * Returns the flag passed to the constructor, not a stored preference.
     */
    public boolean getMultiMethodUserCanSendToTranscriptionist() {
        return mMultiMethodUserCanSendToTranscriptionist;
    }

    public String getPowerScribeAppPath() {
        return getPowerScribePreferenceNode().get("Pacs Bridge Application Path",
            mSiteConfiguration.getPacsBridgeApplication());
    }

    public String getPowerScribeExchangePath() {
        return getPowerScribePreferenceNode().get("Exchange Folder",
            mSiteConfiguration.getPowerScribeExchangeFolder());
    }

    public void savePowerScribeExchangePath(String exchangeFolderPath) {
        getPowerScribePreferenceNode().put("Exchange Folder", exchangeFolderPath, getPowerScribeExchangePath());
    }

    public void savePowerScribeApplicationPath(String applicationPath) {
        getPowerScribePreferenceNode().put("Pacs Bridge Application Path", applicationPath,
            getPowerScribeAppPath());
    }

    /**
     * Delegates to the static overload with this instance's root, so both entry points read the
     * same key and default.
     */
    public String getPowerScribeSynchronizationBehavior() {
        return getPowerScribeSynchronizationBehavior(mDictationPreferencesRoot);
    }

    /**
     * Defaults to "Semi-Automatic Synchronization" when the PowerScribe node holds no value;
     * callers without an instance can pass the root node directly.
     */
    public static String getPowerScribeSynchronizationBehavior(PreferenceNodeInterface rootPrefNode) {
        return getPowerScribePreferenceNode(rootPrefNode).get(
            "PowerScribe Synchronization Behavior",
            "Semi-Automatic Synchronization");
    }

    public void setPowerScribeSynchronizationBehavior(String newPref) {
        setPowerScribeSynchronizationBehavior(mDictationPreferencesRoot, newPref);
    }

    /**
     * Reads the current behavior from the same root before writing it, to supply the third
     * argument.
     */
    public static void setPowerScribeSynchronizationBehavior(PreferenceNodeInterface rootPrefNode,
        String newPref) {
        getPowerScribePreferenceNode(rootPrefNode).put(
            "PowerScribe Synchronization Behavior", newPref,
            getPowerScribeSynchronizationBehavior(rootPrefNode));
    }

    /**
     * Public, unlike most per-system node accessors, so callers can reach Dolbey keys beyond the
     * ones wrapped here.
     */
    public PreferenceNodeInterface getDolbeyPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("Dolbey");
    }

    /**
     * Falls back to the site's Dolbey application path when the Dolbey node stores none.
     */
    public String getDolbeyApplicationPath() {
        PreferenceNodeInterface node = getDolbeyPreferenceNode();
        return node.get("Dolbey Application Path", mSiteConfiguration.getDolbeyApplication());
    }

    public String getDolbeyExchangePath() {
        PreferenceNodeInterface node = getDolbeyPreferenceNode();
        return node.get("Dolbey Exchange Folder", mSiteConfiguration.getDolbeyExchangeFolder());
    }

    /**
     * Comes only from the site configuration; there is no stored per-user override and no matching
     * saver.
     */
    public String getDolbeyPostFixIdentifiers() {
        return mSiteConfiguration.getDolbeyPostFixIdentifiers();
    }

    public void saveDolbeyExchangePath(String exchangeFolderPath) {
        getDolbeyPreferenceNode().put("Dolbey Exchange Folder", exchangeFolderPath, getDolbeyExchangePath());
    }

    public void saveDolbeyApplicationPath(String applicationPath) {
        getDolbeyPreferenceNode().put("Dolbey Application Path", applicationPath, getDolbeyApplicationPath());
    }

    /**
     * The third argument is the raw preference value (or the site default), not the
     * enabled-list-checked result of getCurrentDictationSystem.
     */
    public void saveCurrentDictationSystemSelection(String dictationSystem) {
        mDictationPreferencesRoot.put("Current Dictation System", dictationSystem,
            getCurrentDictationSystemFromPreference());
    }

    /**
     * The child node name comes from WorklistPreferenceUtils, so other code using that constant
     * reaches the same node.
     */
    public PreferenceNodeInterface getRManPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface(WorklistPreferenceUtils.RMAN_DICTATION_SYSTEM);
    }

    public String getRManApplicationPath() {
        return getRManPreferenceNode().get("rMan Application Path",
            mSiteConfiguration.getRManApplicationPath());
    }

    public void saveRManApplicationPath(String applicationPath) {
        getRManPreferenceNode().put("rMan Application Path", applicationPath, getRManApplicationPath());
    }

    public String getRManExchangePath() {
        return getRManPreferenceNode().get("rMan Exchange Folder",
            mSiteConfiguration.getRManExchangeFolder());
    }

    public void saveRManExchangePath(String exchangeFolderPath) {
        getRManPreferenceNode().put("rMan Exchange Folder", exchangeFolderPath, getRManExchangePath());
    }
    
    /**
     * Crescendo keeps an exchange folder plus send, receive and interrupt file names, each
     * defaulting to the matching site configuration value.
     */
    private PreferenceNodeInterface getCrescendoPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("Crescendo");
    }

    public String getCrescendoExchangeFolder() {
        return getCrescendoPreferenceNode().get(
            "Crescendo Exchange Folder", mSiteConfiguration.getCrescendoExchangeFolder());
    }

    /**
     * Saves to the same key that getCrescendoExchangeFolder reads.
     */
    public void saveCrescendoExchangeFolder(String path) {
        getCrescendoPreferenceNode().put("Crescendo Exchange Folder", path, getCrescendoExchangeFolder());
    }

    public String getCrescendoSendFileName() {
        return getCrescendoPreferenceNode().get(
            "Crescendo Send Filename", mSiteConfiguration.getCrescendoSendFileName());
    }

    public void saveCrescendoSendFileName(String filename) {
        getCrescendoPreferenceNode().put("Crescendo Send Filename", filename, getCrescendoSendFileName());
    }

    public String getCrescendoReceiveFileName() {
        return getCrescendoPreferenceNode().get(
            "Crescendo Receive Filename", mSiteConfiguration.getCrescendoReceiveFileName());
    }

    public void saveCrescendoReceiveFileName(String filename) {
        getCrescendoPreferenceNode().put("Crescendo Receive Filename", filename, getCrescendoReceiveFileName());
    }

    public String getCrescendoInterruptFileName() {
        return getCrescendoPreferenceNode().get(
            "Crescendo Interrupt Filename", mSiteConfiguration.getCrescendoInterruptFileName());
    }

    public void saveCrescendoInterruptFileName(String filename) {
        getCrescendoPreferenceNode().put("Crescendo Interrupt Filename", filename, getCrescendoInterruptFileName());
    }

    /**
     * Comdic mirrors Crescendo but has a context change file name in place of an interrupt file
     * name.
     */
    private PreferenceNodeInterface getComdicPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("Comdic");
    }

    public String getComdicExchangeFolder() {
        return getComdicPreferenceNode().get(
            "Comdic Exchange Folder", mSiteConfiguration.getComdicExchangeFolder());
    }

    public void saveComdicExchangeFolder(String path) {
        getComdicPreferenceNode().put("Comdic Exchange Folder", path, getComdicExchangeFolder());
    }

    public String getComdicSendFileName() {
        return getComdicPreferenceNode().get(
            "Comdic Send Filename", mSiteConfiguration.getComdicSendFileName());
    }

    public void saveComdicSendFileName(String filename) {
        getComdicPreferenceNode().put("Comdic Send Filename", filename, getComdicSendFileName());
    }

    /**
     * Follows the same read-with-site-default pattern as the other Comdic file names.
     */
    public String getComdicContextChangeFileName() {
        return getComdicPreferenceNode().get(
            "Comdic Context Change Filename", mSiteConfiguration.getComdicContextChangeFileName());
    }

    public void saveComdicContextChangeFileName(String filename) {
        getComdicPreferenceNode().put("Comdic Context Change Filename", filename, getComdicContextChangeFileName());
    }

    public String getComdicReceiveFileName() {
        return getComdicPreferenceNode().get(
            "Comdic Receive Filename", mSiteConfiguration.getComdicReceiveFileName());
    }

    public void saveComdicReceiveFileName(String filename) {
        getComdicPreferenceNode().put("Comdic Receive Filename", filename, getComdicReceiveFileName());
    }

    private PreferenceNodeInterface getVoice2DoxPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("Voice2Dox");
    }

    /**
     * Voice2Dox stores both a folder path and an integer port under its own child node.
     */
    public String getVoice2DoxExchangePath() {
        return getVoice2DoxPreferenceNode().get(
            "Voice2Dox Exchange Folder", mSiteConfiguration.getVoice2DoxExchangeFolder());
    }

    public void saveVoice2DoxExchangePath(String path) {
        getVoice2DoxPreferenceNode().put("Voice2Dox Exchange Folder", path, getVoice2DoxExchangePath());
    }

    /**
     * The key ends in lowercase "port", and the reading and saving methods must keep this exact
     * literal.
     */
    public int getVoice2DoxHostPort() {
        return getVoice2DoxPreferenceNode().getInt("Voice2Dox port", mSiteConfiguration.getVoice2DoxHostPort());
    }

    public void saveVoice2DoxHostPort(int port) {
        getVoice2DoxPreferenceNode().putInt("Voice2Dox port", port, getVoice2DoxHostPort());
    }

    /**
     * The InteleDictation settings below live in the "InteleDictation" child node. They are
     * exposed mainly as static methods that take the root, and the instance getters delegate with
     * this object's root.
     */
    public boolean getSendToTranscriptionOnCommand() {
        return getSendToTranscriptionOnCommand(mDictationPreferencesRoot);
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static boolean getSendToTranscriptionOnCommand(PreferenceNodeInterface rootPrefNode) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        return node.getBoolean("Send to Transcriptionist on Command with SpeechMike", false);
    }

    public static void setSendToTranscriptionOnCommand(PreferenceNodeInterface rootPrefNode, boolean value) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        node.putBoolean("Send to Transcriptionist on Command with SpeechMike", value,
            getSendToTranscriptionOnCommand(rootPrefNode));
    }

    /**
     * Reads the InteleDictation click-to-record flag, which is a different node and key from
     * getMultiMethodAllowClickToRecord.
     */
    public boolean getAllowClickToRecord() {
        return getAllowClickToRecord(mDictationPreferencesRoot);
    }

    public static boolean getAllowClickToRecord(PreferenceNodeInterface rootPrefNode) {
        return getInteleDictationPreferenceNode(rootPrefNode).getBoolean(
            "Allow click to Record on SpeechMike", false);
    }

    /**
     * Writes the same key that getAllowClickToRecord reads, passing its current value.
     */
    public static void setAllowClickToRecordPreference(PreferenceNodeInterface rootPrefNode,
            boolean preference) {
        getInteleDictationPreferenceNode(rootPrefNode).putBoolean(
            "Allow click to Record on SpeechMike", preference,
            getAllowClickToRecord(rootPrefNode));
    }

    /**
     * The on-EOL flag is stored separately from the on-command flag, so both can be true at the
     * same time.
     */
    public boolean getSendToTransciptionOnEol() {
        return getSendToTransciptionOnEol(mDictationPreferencesRoot);
    }

    public static boolean getSendToTransciptionOnEol(PreferenceNodeInterface rootPrefNode) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        return node.getBoolean("Send to Transcriptionist on EOL with SpeechMike", false);
    }

    public static void setSendToTranscriptionistOnEol(PreferenceNodeInterface rootPrefNode, boolean value) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        node.putBoolean("Send to Transcriptionist on EOL with SpeechMike", value,
            getSendToTransciptionOnEol(rootPrefNode));
    }

    public boolean getBeepBeforeRecording() {
        return getBeepBeforeRecording(mDictationPreferencesRoot);
    }

    /**
     * Defaults to false; this beep flag is independent of the MultiMethod beep-before-recording
     * flag.
     */
    public static boolean getBeepBeforeRecording(PreferenceNodeInterface rootPrefNode) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        return node.getBoolean("Inteledictation Beep Before Recording", false);
    }

    public static void setBeepBeforeRecording(PreferenceNodeInterface rootPrefNode, boolean newValue) {
        PreferenceNodeInterface node = getInteleDictationPreferenceNode(rootPrefNode);
        node.putBoolean("Inteledictation Beep Before Recording", newValue, getBeepBeforeRecording(rootPrefNode));
    }

    /**
     * Every static InteleDictation accessor goes through this helper, so they all share one child
     * node name.
     */
    private static PreferenceNodeInterface getInteleDictationPreferenceNode(PreferenceNodeInterface rootPrefNode) {
        return rootPrefNode.preferenceNodeInterface("InteleDictation");
    }

    /**
     * Saves to the same "IDS" node and keys that getIdsHostPort and getIdsHostname read.
     */
    public void saveIdsHostPort(int port) {
        getIdsPreferenceNode().putInt("Ids Port", port, getIdsHostPort());
    }

    public void saveIdsHostName(String hostname) {
        getIdsPreferenceNode().put("Ids Hostname", hostname, getIdsHostname());
    }

    public void saveMedInformatixHostPort(int port) {
        getMedInformatixPreferenceNode().putInt("MedInformatix Port", port, getMedInformatixHostPort());
    }

    public void saveMedInformatixHostName(String hostname) {
        getMedInformatixPreferenceNode().put("MedInformatix Hostname", hostname,
                getMedInformatixHostname());
    }

    /**
     * Picks the dictation system to use and may persist a correction. An empty enabled list from
     * the site configuration means every DictationSystemFactoryDictationSystemEnum value is
     * allowed. If the stored choice is not enabled, the site default is tried; if that is not
     * enabled either, the literal "NoDictationSystem" is used. The replacement is saved, so later
     * reads of the preference return it directly.
     */
    public String getCurrentDictationSystem() {
        List<DictationSystemFactoryDictationSystemEnum> enabledDictationSystems =
            mSiteConfiguration.getEnabledDictationSystems();
        if (enabledDictationSystems.isEmpty()) {
            enabledDictationSystems = Arrays.asList(DictationSystemFactoryDictationSystemEnum.values());
        }
        String dictationSystem = getCurrentDictationSystemFromPreference();
        // For example, with enabled list [A, B], stored preference C and site default A: C fails
        // here, A passes the inner check, a trace is printed, and A is saved and returned. If the
        // site default is also C, the result is "NoDictationSystem" and an error is printed.
        if (!enabledDictationSystems.contains(DictationSystemFactoryDictationSystemEnum
            .fromString(dictationSystem))) {
            dictationSystem = mSiteConfiguration.getDictationSystem();
            if (!enabledDictationSystems.contains(DictationSystemFactoryDictationSystemEnum
                .fromString(dictationSystem))) {
                dictationSystem = "NoDictationSystem";
                DebugManager.getDefault().printError("The site default dictation system is disabled." +
                    " There is a problem with site configuration." +
                    "Falling back to " + dictationSystem);
            } else {
                DebugManager.getDefault().printTrace("The current preferences dictation system is " +
                    "disabled. Falling back to site default.");
            }
            // Runs in both fallback branches, so the stored selection is overwritten even when the
            // result is "NoDictationSystem".
            saveCurrentDictationSystemSelection(dictationSystem);
        }
        return dictationSystem;
    }

    /**
     * When nothing is stored this returns the site configuration's dictation system, without any
     * enabled-list check.
     */
    private String getCurrentDictationSystemFromPreference() {
        return mDictationPreferencesRoot.get("Current Dictation System",
            mSiteConfiguration.getDictationSystem());
    }

    /**
     * Unlike the instance method, this reads the raw stored value with a fixed default of
     * "InteleDictation". It ignores both the site configuration and the enabled list, and never
     * writes.
     */
    public static String getCurrentDictationSystem(PreferenceNodeInterface rootPrefNode) {
        return rootPrefNode.get("Current Dictation System", "InteleDictation");
    }

    private PreferenceNodeInterface getPowerScribePreferenceNode() {
        return getPowerScribePreferenceNode(mDictationPreferencesRoot);
    }

    private static PreferenceNodeInterface getPowerScribePreferenceNode(PreferenceNodeInterface rootPrefNode) {
        return rootPrefNode.preferenceNodeInterface("PowerScribe");
    }

    private PreferenceNodeInterface getIdsPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("IDS");
    }

    private PreferenceNodeInterface getMedInformatixPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("MedInformatix");
    }

    public PreferenceNodeInterface getMultiMethodPreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface("MultiMethod");
    }

    /**
     * Nested one level under the MultiMethod node, so the button mapping entries stay apart from
     * the MultiMethod flag keys.
     */
    private PreferenceNodeInterface getMultiMethodSpeechMikePreferenceNode() {
        return getMultiMethodPreferenceNode().preferenceNodeInterface("SpeechMikeMapping");
    }

    /**
     * The application path key and the service URL key differ in capitalization; each getter and
     * its saver use the identical literal.
     */
    public String getWinscribeApplicationPath() {
        return getWinscribePreferenceNode().get("Winscribe Application Path",
            mSiteConfiguration.getWinscribeApplicationPath());
    }

    public String getWinscribeServiceUrl() {
        return getWinscribePreferenceNode().get("WinScribe Service URL",
            mSiteConfiguration.getWinscribeServiceUrl());
    }

    public void saveWinscribeApplicationPath(String applicationPath) {
        getWinscribePreferenceNode().put("Winscribe Application Path", applicationPath,
            getWinscribeApplicationPath());
    }

    public void saveWinscribeServiceUrl(String serviceUrl) {
        getWinscribePreferenceNode().put("WinScribe Service URL", serviceUrl, getWinscribeServiceUrl());
    }

    private PreferenceNodeInterface getWinscribePreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface(WorklistPreferenceUtils.WINSCRIBE_DICTATION_SYSTEM);
    }

    /**
     * Public accessor for the bi-directional PowerScribe node, whose name comes from
     * WorklistPreferenceUtils.
     */
    public PreferenceNodeInterface getBiDirectionalPowerScribePreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface(
            WorklistPreferenceUtils.BI_DIRECTIONAL_POWERSCRIBE_DICTATION_SYSTEM);
    }

    /**
     * Saves the URL that getPowerscribeServiceUrl reads; that getter defaults to the site
     * configuration's URL.
     */
    public void setPowerscribeServiceUrl(String serviceUrl) {
        getBiDirectionalPowerScribePreferenceNode().put("BiDirectional PowerScribe URL",
                serviceUrl, getPowerscribeServiceUrl());
    }

    public String getPowerscribeServiceUrl() {
        return getBiDirectionalPowerScribePreferenceNode().get("BiDirectional PowerScribe URL",
                mSiteConfiguration.getPowerscribeServiceUrl());
    }

    public void setAlwaysShowPowerScribe(boolean alwaysShow) {
        getBiDirectionalPowerScribePreferenceNode().putBoolean("BiDirectional PowerScribe Always Show",
                alwaysShow, alwaysShowPowerScribe());
    }

    public void setPowerScribePromptToSave(boolean promptToSave) {
        getBiDirectionalPowerScribePreferenceNode().putBoolean("BiDirectional PowerScribe Prompt to Save",
                promptToSave, powerScribePromptToSave());
    }

    /**
     * Defaults to true when nothing is stored, while the prompt-to-save flag below defaults to
     * false.
     */
    public boolean alwaysShowPowerScribe() {
        return getBiDirectionalPowerScribePreferenceNode().getBoolean("BiDirectional PowerScribe Always Show", true);
    }

    public boolean powerScribePromptToSave() {
        return getBiDirectionalPowerScribePreferenceNode()
                .getBoolean("BiDirectional PowerScribe Prompt to Save", false);
    }

    /**
     * These three flags come only from the site configuration and cannot be overridden per user
     * through this class.
     */
    public boolean getPowerscribeClosePrtOnClose() {
        return mSiteConfiguration.getPowerscribeClosePrtOnClose();
    }

    public boolean getPowerscribeDeleteReportOnDiscard() {
        return mSiteConfiguration.getPowerscribeDeleteReportOnDiscard();
    }

    public boolean getPowerscribeShowClientOnLoad() {
        return mSiteConfiguration.getPowerscribeShowClientOnLoad();
    }

    /**
     * Exposes the root node itself, which is the argument the static overloads above expect.
     */
    public PreferenceNodeInterface getDictationSystemRoot() {
        return mDictationPreferencesRoot;
    }

    /**
     * The RadWhere node mirrors the bi-directional PowerScribe one, with the same always-show and
     * prompt-to-save keys under RadWhere names.
     */
    public PreferenceNodeInterface getBiDirectionalRadWherePreferenceNode() {
        return mDictationPreferencesRoot.preferenceNodeInterface(
            WorklistPreferenceUtils.BI_DIRECTIONAL_RADWHERE_DICTATION_SYSTEM);
    }

    public void setAlwaysShowRadWhere(boolean alwaysShow) {
        getBiDirectionalRadWherePreferenceNode().putBoolean("BiDirectional RadWhere Always Show",
                alwaysShow, alwaysShowRadWhere());
    }

    public void setRadWherePromptToSave(boolean promptToSave) {
        getBiDirectionalRadWherePreferenceNode().putBoolean("BiDirectional RadWhere Prompt to Save",
                promptToSave, radWherePromptToSave());
    }

    /**
     * Defaults to true when nothing is stored, and prompt-to-save below defaults to false,
     * matching the PowerScribe pair.
     */
    public boolean alwaysShowRadWhere() {
        return getBiDirectionalRadWherePreferenceNode().getBoolean("BiDirectional RadWhere Always Show", true);
    }

    public boolean radWherePromptToSave() {
        return getBiDirectionalRadWherePreferenceNode().getBoolean("BiDirectional RadWhere Prompt to Save", false);
    }

    /**
     * Maps null to the unassigned marker and any button to its enum constant name; these are the
     * two forms written into the SpeechMikeMapping node.
     */
    private static String toSpeechMikeButtonLiteral(MultiMethodReportingUtils.SpeechMikeButton button) {
        if (button == null) {
            return UNASSIGNED_SPEECHMIKE_BUTTON;
        } else {
            return button.name();
        }
    }

    /**
     * Taken only from the site configuration, like the Dolbey identifiers, with no stored
     * override.
     */
    public String getPowerScribePostFixIdentifiers() {
        return mSiteConfiguration.getPowerScribePostFixIdentifiers();
    }

    public String getPowerScribe360PostFixIdentifiers() {
        return mSiteConfiguration.getPowerScribe360PostFixIdentifiers();
    }

}

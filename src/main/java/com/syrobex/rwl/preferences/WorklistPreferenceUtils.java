/*
 * Static helpers and string constants that find worklist preference nodes below a preference node
 * supplied by the caller. Most getters go through one of two private helpers, which step into the
 * "Gui" (roaming) or "Local Gui" child and then into a panel or subsystem child. The
 * dictation-system, audio and site-filter lookups instead step straight off the node they receive.
 * The remaining public constants are keys and values that other code passes to these nodes. The
 * two setters read the stored value first and pass it to the node's put call as a third argument.
 */
package com.syrobex.rwl.preferences;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;

/**
 * PMD's field-count rule is silenced here; every field in the class is static final, so instances
 * carry no state and all members are used statically.
 */
@SuppressWarnings("PMD.TooManyFields")
public class WorklistPreferenceUtils {
    /**
     * Child of the root node that every roaming getter passes through via
     * getRoamingWorklistGuiPreferences; PREFERENCES_ROAMING_GUI_REGEX is built from this value, so
     * the two must stay in step.
     */
    private static final String ROAMING_GUI_NODE_NAME = "Gui";
    private static final String LOCAL_GUI_NODE_NAME = "Local Gui";
    public static final String PREFERENCES_PATIENT_RECORD_SYSTEM_NODE_NAME = "Patient Record System";
    private static final String TODO_PANEL_NODE_NAME = "TodoPanel";
    private static final String IN_PROGRESS_PANEL_NODE_NAME = "InProgressPanel";
    private static final String HISTORY_PANEL_NODE_NAME = "HistoryPanel";
    private static final String OVERVIEW_PANEL_NODE_NAME = "OverviewPanel";
    private static final String AUDIO_GUI_NODE_NAME = "Audio Gui";
    private static final String CRITICAL_PANEL_NODE_NAME = "CriticalOutstandingPanel";
    private static final String DOCUMENT_VIEWER_SYSTEM_NODE_NAME = "Document Viewer System";
    private static final String TO_SIGN_NODE_NAME = "ToSign";
    private static final String PREFERENCES_PREVIEW_PANEL = "Preview Panel";
    private static final String SHOW_LOCKED_ORDERS_KEY = "Show Locked Orders";
    public static final String PREFERENCES_ROAMING_GUI_REGEX = ROAMING_GUI_NODE_NAME + ".*";
    public static final String PREFERENCES_LOCAL_GUI_REGEX = LOCAL_GUI_NODE_NAME + ".*";

    public static final String PREFERENCES_DICTATION_SYSTEM = "DictationSystem";
    /**
     * Matches any string starting with "DictationSystem", e.g. "DictationSystem/IDS".
     */
    public static final String PREFERENCES_DICTATION_SYSTEM_REGEX = PREFERENCES_DICTATION_SYSTEM + ".*";

    public static final String TODO_TABLE_PREFERENCE_KEY = "Todo Table";
    public static final String IN_PROGRESS_TABLE_PREFERENCE_KEY = "In Progress Table";
    public static final String HISTORY_TABLE_PREFERENCE_KEY = "History Table";
    public static final String OVERVIEW_TABLE_PREFERENCE_KEY = "Overview Table";
    public static final String TODO_FILTERS_NODE_NAME = "Todo Filters";
    public static final String TODO_TABLE_DIVIDER_LOCATION_KEY = "Todo Panel Divider 1";
    public static final String FILTER_PANEL_DIVIDER_LOCATION_KEY = "Filter Panel Divider";
    public static final String PATIENT_ORDERS_TABLE_PREFENCE_KEY = "Prior Reports Table";
    public static final String PREVIEW_PANEL_DIVIDER_LOCATION = "Preview Panel Divider 1";

    /**
     * Resolves root -> "Gui" -> "Patient Record System"; getPriorRelevencyOptionPreferences
     * returns this same node.
     */
    public static PreferenceNodeInterface getRoamingPatientRecordSystemPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(PREFERENCES_PATIENT_RECORD_SYSTEM_NODE_NAME);
    }

    /**
     * Same child name as the roaming getter, but looked up under "Local Gui", so the two nodes
     * hold separate values.
     */
    public static PreferenceNodeInterface getLocalPatientRecordSystemPreferences(PreferenceNodeInterface pni) {
        return getLocalWorklistGuiPreferences(pni).preferenceNodeInterface(PREFERENCES_PATIENT_RECORD_SYSTEM_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingTodoPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(TODO_PANEL_NODE_NAME);
    }

    public static PreferenceNodeInterface getLocalTodoPanelPreferences(PreferenceNodeInterface pni) {
        return getLocalWorklistGuiPreferences(pni).preferenceNodeInterface(TODO_PANEL_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingInProgressPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(IN_PROGRESS_PANEL_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingHistoryPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(HISTORY_PANEL_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingOverviewPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(OVERVIEW_PANEL_NODE_NAME);
    }

    /**
     * Unlike the panel getters this does not pass through "Gui" or "Local Gui"; the child is
     * created or found directly under whatever node the caller passes.
     */
    public static PreferenceNodeInterface getDictationSystemPreferences(PreferenceNodeInterface pni) {
        return pni.preferenceNodeInterface(PREFERENCES_DICTATION_SYSTEM);
    }

    public static PreferenceNodeInterface getLocalDocumentViewerSystemPreferences(PreferenceNodeInterface pni) {
        return getLocalWorklistGuiPreferences(pni).preferenceNodeInterface(DOCUMENT_VIEWER_SYSTEM_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingDocumentViewerSystemPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(DOCUMENT_VIEWER_SYSTEM_NODE_NAME);
    }

    public static PreferenceNodeInterface getLocalToSignPreferences(PreferenceNodeInterface pni) {
        return getLocalWorklistGuiPreferences(pni).preferenceNodeInterface(TO_SIGN_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingToSignPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(TO_SIGN_NODE_NAME);
    }

    /**
     * Despite the name lacking "Roaming", the preview panel node sits under the roaming "Gui"
     * node.
     */
    public static PreferenceNodeInterface getPreviewPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(PREFERENCES_PREVIEW_PANEL);
    }

    /**
     * Looked up directly under the given node, like the dictation-system node, not under either
     * GUI node.
     */
    public static PreferenceNodeInterface getAudioGuiPreferences(PreferenceNodeInterface pni) {
        return pni.preferenceNodeInterface(AUDIO_GUI_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingCriticalPanelPreferences(PreferenceNodeInterface pni) {
        return getRoamingWorklistGuiPreferences(pni).preferenceNodeInterface(CRITICAL_PANEL_NODE_NAME);
    }

    public static boolean getShowLockedOrdersEnabled(PreferenceNodeInterface pni) {
        return getRoamingTodoPanelPreferences(pni).getBoolean(SHOW_LOCKED_ORDERS_KEY, true);
    }

    public static void setShowLockedOrdersEnabled(PreferenceNodeInterface pni, boolean enabled) {
        getRoamingTodoPanelPreferences(pni).putBoolean(SHOW_LOCKED_ORDERS_KEY, enabled, getShowLockedOrdersEnabled(pni));
    }

    /**
     * Every roaming getter funnels through here, so changing ROAMING_GUI_NODE_NAME moves all of
     * them at once.
     */
    private static PreferenceNodeInterface getRoamingWorklistGuiPreferences(PreferenceNodeInterface pni) {
        return pni.preferenceNodeInterface(ROAMING_GUI_NODE_NAME);
    }

    private static PreferenceNodeInterface getLocalWorklistGuiPreferences(PreferenceNodeInterface pni) {
        return pni.preferenceNodeInterface(LOCAL_GUI_NODE_NAME);
    }

    public static String getSiteFilterPreferencesNodeName(String siteName) {
        return TODO_FILTERS_NODE_NAME + " " + siteName;
    }

    /**
     * The per-site filter node is a direct child of the given node, named by
     * getSiteFilterPreferencesNodeName, so each site name gets its own node.
     */
    public static PreferenceNodeInterface filtersPreferenceNode(PreferenceNodeInterface pni, String siteName) {
        return pni.preferenceNodeInterface(getSiteFilterPreferencesNodeName(siteName));
    }

    /**
     * This value is taken from the enum's label when the class is initialised, unlike most system
     * names below, which are literals; it therefore always agrees with the label the enum reports.
     */
    public static final String BI_DIRECTIONAL_POWERSCRIBE_DICTATION_SYSTEM = DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_POWERSCRIBE.getLabel();
    public static final String BI_DIRECTIONAL_POWERSCRIBE_URL = "BiDirectional PowerScribe URL";
    public static final String BI_DIRECTIONAL_POWERSCRIBE_PROMPT_TO_SAVE = "BiDirectional PowerScribe Prompt to Save";
    public static final String BI_DIRECTIONAL_POWERSCRIBE_ALWAYS_SHOW = "BiDirectional PowerScribe Always Show";

    public static final String BI_DIRECTIONAL_RADWHERE_DICTATION_SYSTEM = DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_RADWHERE.getLabel();
    public static final String BI_DIRECTIONAL_RADWHERE_PROMPT_TO_SAVE = "BiDirectional RadWhere Prompt to Save";
    public static final String BI_DIRECTIONAL_RADWHERE_ALWAYS_SHOW = "BiDirectional RadWhere Always Show";

    public static final String IDS_DICTATION_SYSTEM = "IDS";
    public static final String IDS_HOSTNAME_KEY = "Ids Hostname";
    public static final String IDS_HOST_PORT_KEY = "Ids Port";

    public static final String MEDINFORMATIX_DICTATION_SYSTEM = "MedInformatix";
    public static final String MEDINFORMATIX_HOSTNAME_KEY = "MedInformatix Hostname";
    public static final String MEDINFORMATIX_HOST_PORT_KEY = "MedInformatix Port";

    public static final String INTELEDICTATION_SYSTEM = "InteleDictation";
    public static final String INTELEDICTATION_ALLOW_CLICK_TO_RECORD = "Allow click to Record on SpeechMike";
    public static final String INTELEDICTATION_SEND_TO_TRANSCRIPTION_ON_EOL = "Send to Transcriptionist on EOL with SpeechMike";
    public static final String INTELEDICTATION_SEND_TO_TRANSCRIPTION_ON_COMMAND = "Send to Transcriptionist on Command with SpeechMike";
    public static final String INTELEDICTATION_BEEP_BEFORE_RECORDING = "Inteledictation Beep Before Recording";

    public static final String MULTI_METHOD_DICTATION_SYSTEM = "MultiMethod";
    public static final String MULTI_METHOD_BEEP_BEFORE_RECORDING = "Mutlti-Method Beep Before Recording";
    public static final String MULTI_METHOD_BEEP_ON_RECOGNIZED_VOICE_COMMANDS = "Mutlti-Method Beep On Recognized Voice Commands";
    public static final String MULTI_METHOD_ALLOW_CLICK_TO_RECORD = "MMR click to record";
    public static final String MULTI_METHOD_LAST_FAKE_AUTHOR_NAME = "Last Fake Author Name";

    public static final String DOLBEY_DICTATION_SYSTEM = "Dolbey";
    public static final String DOLBEY_APPLICATION_PATH = "Dolbey Application Path";
    public static final String DOLBEY_EXCHANGE_FOLDER = "Dolbey Exchange Folder";

    public static final String RMAN_DICTATION_SYSTEM = DictationSystemFactoryDictationSystemEnum.RMAN.getLabel();
    public static final String RMAN_APPLICATION_PATH = "rMan Application Path";
    public static final String RMAN_EXCHANGE_FOLDER = "rMan Exchange Folder";

    public static final String VOICE2DOX_DICTATION_SYSTEM = "Voice2Dox";
    public static final String VOICE2DOX_EXCHANGE_FOLDER = "Voice2Dox Exchange Folder";
    public static final String VOICE2DOX_HOST_PORT = "Voice2Dox port";

    public static final String COMDIC_DICTATION_SYSTEM = "Comdic";
    public static final String COMDIC_EXCHANGE_FOLDER = "Comdic Exchange Folder";
    public static final String COMDIC_SEND_FILENAME = "Comdic Send Filename";
    public static final String COMDIC_CONTEXT_CHANGE_FILENAME = "Comdic Context Change Filename";
    public static final String COMDIC_RECEIVE_FILENAME= "Comdic Receive Filename";

    public static final String CRESCENDO_DICTATION_SYSTEM = "Crescendo";
    public static final String CRESCENDO_EXCHANGE_FOLDER = "Crescendo Exchange Folder";
    public static final String CRESCENDO_SEND_FILENAME = "Crescendo Send Filename";
    public static final String CRESCENDO_RECEIVE_FILENAME = "Crescendo Receive Filename";
    public static final String CRESCENDO_INTERRUPT_FILENAME = "Crescendo Interrupt Filename";

    public static final String WINSCRIBE_DICTATION_SYSTEM = DictationSystemFactoryDictationSystemEnum.WINSCRIBE.getLabel();
    public static final String WINSCRIBE_SERVICE_URL = "WinScribe Service URL";
    public static final String WINSCRIBE_APPLICATION_PATH = "Winscribe Application Path";

    /**
     * Key under which the selected dictation system is stored; its values are the
     * *_DICTATION_SYSTEM names defined here.
     */
    public static final String CURRENT_DICTATION_SYSTEM_KEY = "Current Dictation System";
    public static final String POWERSCRIBE_DICTATION_SYSTEM = "PowerScribe";
    public static final String POWERSCRIBE_PACS_BRIDGE_APPLICATION_PATH = "Pacs Bridge Application Path";
    public static final String POWERSCRIBE_EXCHANGE_FOLDER_PATH = "Exchange Folder";
    public static final String POWERSCRIBE_SYNCHRONIZATION_BEHAVIOR = "PowerScribe Synchronization Behavior";

    public static final String SPEECH_MIKE_MAPPING = "SpeechMikeMapping";
    public static final String AUTOMATICALLY_OPEN_NEXT_ORDER = "Automatically Open Next Order";

    public static final String PRIOR_RELEVANCY_OPTION_KEY = "Prior Relevancy Option";

    /**
     * Values allowed for PRIOR_RELEVANCY_OPTION_KEY; getPriorRelevancyOption falls back to
     * BODYPART_RELEVANT_OPTION_VALUE when nothing is stored.
     */
    public static final String NONE_RELEVANT_OPTION_VALUE = "NONE";
    public static final String ALL_RELEVANT_OPTION_VALUE = "ALL";
    public static final String BODYPART_RELEVANT_OPTION_VALUE = "BODY PART";
    public static final String BODYPART_MODALITY_RELEVANT_OPTION_VALUE = "BODY PART AND MODALITY";
    public static final String MODALITY_RELEVANT_OPTION_VALUE = "MODALITY";
    public static final String PROCEDURECODE_RELEVANT_OPTION_VALUE = "PROCEDURE CODE";
    public static final String MANAGE_MMR_TEMPLATES_TABLE_KEY = "Manage Template Table";

    private static final String MULTI_METHOD_REPORTING = "MultiMethodReporting";
    /**
     * Slash-joined path, giving "MultiMethodReporting/Persistence".
     */
    private static final String MULTI_METHOD_REPORTING_PERSISTENCE = MULTI_METHOD_REPORTING + "/Persistence";
    /**
     * Extends the persistence path to "MultiMethodReporting/Persistence/Template Associations".
     */
    public static final String MULTI_METHOD_PATH_TO_TEMPLATE_ASSOCIATIONS = MULTI_METHOD_REPORTING_PERSISTENCE + "/Template Associations";
    public static final String MMR_ADD_WORD_MANAGER_TABLE_KEY = "Add Word Manager Table";

    public static final String ORDER_LINKING_TABLE_PREFENCE_KEY = "Order Linking";

    /**
     * Reads the key from the node it is given, not from a fixed child, and returns "BODY PART"
     * when the key is absent.
     */
    public static String getPriorRelevancyOption(PreferenceNodeInterface pni) {
        return pni.get(PRIOR_RELEVANCY_OPTION_KEY, BODYPART_RELEVANT_OPTION_VALUE);
    }

    /**
     * As with setShowLockedOrdersEnabled, the stored value (or the "BODY PART" default) is read
     * first and passed to put as its third argument.
     */
    public static void setPriorRelevancyOption(PreferenceNodeInterface pni, String value) {
        pni.put(PRIOR_RELEVANCY_OPTION_KEY, value, getPriorRelevancyOption(pni));
    }

    /**
     * Returns root -> "Gui" -> "Patient Record System"; the relevancy getter and setter above use
     * whatever node they receive, so they reach this node only when the caller passes the result
     * of this method.
     */
    public static PreferenceNodeInterface getPriorRelevencyOptionPreferences(PreferenceNodeInterface pni) {
        return getRoamingPatientRecordSystemPreferences(pni);
    }

}

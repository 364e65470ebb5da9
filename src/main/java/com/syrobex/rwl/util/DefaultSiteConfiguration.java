/*
 * Reads the worklist settings from a control file. The constructor checks the two required
 * sections, then parses the priority codes, the STAT key, the order-status config, the
 * organization and modality maps and the priority colour maps into fields. The priority,
 * organization and modality maps are wrapped as unmodifiable. Every other getter reads the
 * WorklistSettings section again on each call through four small helpers, so it returns whatever
 * the control file gives at that moment. Settings that are blank or absent fall back where a
 * getter supplies a default; unparseable values make the getter throw.
 */
package com.syrobex.rwl.util;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import com.syrobex.datamodels.worklist.util.StudyDateField;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.desktoputilities.util.ControlFileUtils;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.criticalresult.CriticalResultFindingPolicy;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Site-wide settings of the radiologist's worklist, read once from the worklist control file. The
 * priority codes and modalities are required; every other setting falls back to a default when
 * the control file does not give it.
 */
public class DefaultSiteConfiguration implements SiteConfiguration {

    // Control file sections
    private static final String SECTION_SETTINGS = "WorklistSettings";
    private static final String SECTION_PRIORITY_CODES = "WorklistPriorityCodes";
    private static final String SECTION_ORGANIZATION_CODE_LIST = "WorklistOrganizationCodeList";
    private static final String SECTION_MODALITY_LIST = "WorklistModalityList";
    private static final String PRIORITY_THEME_SECTION_PREFIX = "WorklistPriorityTheme-";
    private static final String SECTION_ORDER_STATUS_CODES = "ORDER_STATUS_CODES";
    private static final String SECTION_ORDER_STATUS_DESCRIPTIONS = "ORDER_STATUS_CODES_DESCRIPTION";
    private static final String SECTION_HL7_GATEWAY = "Hl7GatewayServer";
    /**
     * A comma-separated list in the HL7 gateway section giving the order-status transition
     * sequence.
     */
    private static final String KEY_STATE_TRANSITION_MAP = "STATE_TRANSITION_MAP";

    /**
     * Minutes, used when the settings give no periodicSearchIntervalMinutes.
     */
    public static final int DEFAULT_PERIODIC_SEARCH_INTERVAL = 5;
    /**
     * Seconds, used when the settings give no criticalResultsRefreshIntervalInSecs.
     */
    private static final int DEFAULT_CRITICAL_RESULTS_REFRESH_INTERVAL_IN_SECS = 60;

    /**
     * Kept so the settings getters can read it on every call.
     */
    private final ControlFile mControlFile;
    /**
     * Priority code to WorklistPropertyKey, in control file order.
     */
    private final Map mPriorityKeyMap;
    private final WorklistPropertyKey mStatCasePriorityKey;
    private final Hl7OrderStatusConfig mOrderStatusConfig;
    private final Map mOrganizationCodeMap;
    private final Map mModalityMap;
    /**
     * Colour maps for sections whose names start with the theme prefix.
     */
    private final Map mPriorityHighlightColorMaps;

    /**
     * Fails with ControlFileException when a required section is absent.
     */
    public DefaultSiteConfiguration(ControlFile controlFile) throws ControlFileException {
        controlFile.requireSection(SECTION_PRIORITY_CODES);
        controlFile.requireSection(SECTION_MODALITY_LIST);
        mControlFile = controlFile;
        mPriorityKeyMap = Collections.unmodifiableMap(parsePriorityList(controlFile));
        // Must follow the priority parsing. It throws IllegalArgumentException when no entry has
        // ordering 1, so construction fails even though both required sections exist.
        mStatCasePriorityKey = findStatCasePriority(mPriorityKeyMap);
        mOrderStatusConfig = parseOrderStatusConfig(controlFile);
        // The organization list is optional; a missing section gives an empty map.
        mOrganizationCodeMap = Collections.unmodifiableMap(parseSection(controlFile, SECTION_ORGANIZATION_CODE_LIST));
        mModalityMap = Collections.unmodifiableMap(parseSection(controlFile, SECTION_MODALITY_LIST));
        mPriorityHighlightColorMaps = ControlFileUtils.extractPriorityColorMaps(controlFile,
                PRIORITY_THEME_SECTION_PREFIX);
    }

    private static Map parseSection(ControlFile controlFile, String section) {
        Map values = controlFile.GetSectionOrdered(section);
        // A missing section becomes an empty map, which keeps callers free of null checks.
        return values == null ? new LinkedHashMap() : values;
    }

    /**
     * Entries Priority_<n>=code|label; n is the ordering, Priority_1 being the STAT priority.
     */
    private static Map parsePriorityList(ControlFile controlFile) {
        // matches() must cover the whole key: Priority_3 matches, while Priority_3a and Priority_
        // do not.
        Pattern pattern = Pattern.compile("^Priority_(\\d+)");
        Map priorityMap = new LinkedHashMap();
        for (Iterator it = parseSection(controlFile, SECTION_PRIORITY_CODES).keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Matcher matcher = pattern.matcher(key);
            String priorityValue = controlFile.GetStringValue(SECTION_PRIORITY_CODES, key);
            // Keys of another form and blank values are skipped without a warning.
            if (!matcher.matches() || StringCheck.isStringBlank(priorityValue)) {
                continue;
            }
            List values = StringSplit.split(priorityValue, "|");
            // A value with no second part, such as one with no separator, is logged and skipped.
            if (values.size() < 2) {
                DebugManager.getDefault().printWarning("Invalid Priority Value: " + priorityValue);
                continue;
            }
            // Example: Priority_1=S|STAT stores key S as WorklistPropertyKey("S", "STAT", 1);
            // parts after the second are ignored. A repeated code replaces the earlier entry but
            // keeps its place in the map, and digits beyond int range make Integer.valueOf throw
            // NumberFormatException.
            priorityMap.put(values.get(0), new WorklistPropertyKey((String) values.get(0), (String) values.get(1),
                    Integer.valueOf(matcher.group(1))));
        }
        return priorityMap;
    }

    private static WorklistPropertyKey findStatCasePriority(Map priorityKeyMap) {
        // Searched in map order, so the first key with ordering 1 wins.
        for (Iterator it = priorityKeyMap.values().iterator(); it.hasNext();) {
            WorklistPropertyKey propertyKey = (WorklistPropertyKey) it.next();
            if (propertyKey.getOrdering() == 1) {
                return propertyKey;
            }
        }
        throw new IllegalArgumentException("Priority key map does not contain a priority 1 key");
    }

    /**
     * The PACS order statuses: their codes, descriptions and transition sequence.
     */
    private static Hl7OrderStatusConfig parseOrderStatusConfig(ControlFile controlFile) {
        // Read from the HL7 gateway section, split on commas; a missing value becomes an empty
        // sequence.
        List sequence = controlFile.GetValueArray(SECTION_HL7_GATEWAY, KEY_STATE_TRANSITION_MAP, ",");
        return new Hl7OrderStatusConfig(parseSection(controlFile, SECTION_ORDER_STATUS_CODES),
                parseSection(controlFile, SECTION_ORDER_STATUS_DESCRIPTIONS),
                sequence == null ? new ArrayList() : sequence);
    }

    /**
     * Returns what the control file holds, untrimmed; getters that don't check for blank values
     * pass them straight on.
     */
    private String getString(String key) {
        return mControlFile.GetStringValue(SECTION_SETTINGS, key);
    }

    private int getInt(String key, int defaultValue) {
        return mControlFile.getInt(SECTION_SETTINGS, key, defaultValue);
    }

    /**
     * No default is passed here, so an absent key gives whatever ControlFile.getBoolean returns
     * for it.
     */
    private boolean getBoolean(String key) {
        return mControlFile.getBoolean(SECTION_SETTINGS, key);
    }

    private List getList(String key) {
        List values = mControlFile.GetValueArray(SECTION_SETTINGS, key, "|");
        // Example: A|B gives [A, B]. A missing key gives the shared empty list; both results are
        // read-only.
        return values == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(values);
    }

    public Map getPriorityKeyMap() {
        return mPriorityKeyMap;
    }

    public WorklistPropertyKey getStatCasePriorityKey() {
        return mStatCasePriorityKey;
    }

    public Hl7OrderStatusConfig getOrderStatusConfig() {
        return mOrderStatusConfig;
    }

    public Map getOrganizationCodeMap() {
        return mOrganizationCodeMap;
    }

    public Map getModalityMap() {
        return mModalityMap;
    }

    public Map getPriorityHighlightColorMaps() {
        return mPriorityHighlightColorMaps;
    }

    public String getDictationSystem() {
        String dictationSystem = getString("dictationSystem");
        // A blank value falls back to the label of NO_DICTATION.
        return StringCheck.isStringBlank(dictationSystem)
                ? DictationSystemFactoryDictationSystemEnum.NO_DICTATION.getLabel() : dictationSystem;
    }

    /**
     * Labels of the dictation systems the site allows; unknown labels are left out, and an empty
     * list allows all.
     */
    public List getEnabledDictationSystems() {
        List enabled = new ArrayList();
        // Each label is looked up with fromString; labels it returns null for are dropped.
        // Example: two labels of which one is unknown give a one-element list.
        for (Iterator it = getList("enabledDictationSystems").iterator(); it.hasNext();) {
            DictationSystemFactoryDictationSystemEnum dictationSystem =
                    DictationSystemFactoryDictationSystemEnum.fromString((String) it.next());
            if (dictationSystem != null) {
                enabled.add(dictationSystem);
            }
        }
        return enabled;
    }

    public int getPeriodicSearchInterval() {
        return getInt("periodicSearchIntervalMinutes", DEFAULT_PERIODIC_SEARCH_INTERVAL);
    }

    public String getPacsBridgeApplication() {
        return getString("pacsBridgeApplication");
    }

    public String getPowerScribeExchangeFolder() {
        return getString("powerScribeExchangeFolder");
    }

    public String getIdsHostname() {
        return getString("idsHostname");
    }

    public int getIdsHostport() {
        // 0 when the key is absent.
        return getInt("idsHostport", 0);
    }

    public String getMedInformatixHostname() {
        return getString("medInformatixHostname");
    }

    public int getMedInformatixHostport() {
        return getInt("medInformatixHostport", 0);
    }

    public List getCriticalResultPriorities() {
        return getList("criticalResultPriorities");
    }

    public List getCriticalResultInstructions() {
        return getList("criticalResultInstructions");
    }

    public CriticalResultFindingPolicy getCriticalFindingPolicy() {
        String policy = getString("criticalResultFindingPolicy");
        // The value is trimmed and upper-cased before Enum.valueOf, so " optional " gives
        // OPTIONAL; a name that is no constant throws IllegalArgumentException.
        return StringCheck.isStringBlank(policy) ? CriticalResultFindingPolicy.OPTIONAL
                : CriticalResultFindingPolicy.valueOf(policy.trim().toUpperCase());
    }

    public int getCriticalResultsRefreshIntervalInSecs() {
        return getInt("criticalResultsRefreshIntervalInSecs", DEFAULT_CRITICAL_RESULTS_REFRESH_INTERVAL_IN_SECS);
    }

    public String getDolbeyApplication() {
        return getString("dolbeyApplication");
    }

    public String getDolbeyExchangeFolder() {
        return getString("dolbeyExchangeFolder");
    }

    public String getDolbeyPostFixIdentifiers() {
        return getString("dolbeyPostFixIdentifiers");
    }

    public String getRManApplicationPath() {
        return getString("rManApplicationPath");
    }

    public String getRManExchangeFolder() {
        return getString("rManExchangeFolder");
    }

    public String getVoice2DoxExchangeFolder() {
        return getString("voice2DoxExchangeFolder");
    }

    public String getVoice2DoxSecretKey() {
        return getString("voice2DoxSecretKey");
    }

    public int getVoice2DoxHostPort() {
        return getInt("voice2DoxHostPort", 0);
    }

    public String getComdicExchangeFolder() {
        return getString("comdicExchangeFolder");
    }

    public String getComdicSendFileName() {
        return getString("comdicSendFileName");
    }

    public String getComdicContextChangeFileName() {
        return getString("comdicContextChangeFileName");
    }

    public String getComdicReceiveFileName() {
        return getString("comdicReceiveFileName");
    }

    public String getCrescendoExchangeFolder() {
        return getString("crescendoExchangeFolder");
    }

    public String getCrescendoSendFileName() {
        return getString("crescendoSendFileName");
    }

    public String getCrescendoReceiveFileName() {
        return getString("crescendoReceiveFileName");
    }

    public String getCrescendoInterruptFileName() {
        return getString("crescendoInterruptFileName");
    }

    public double getMinimumCandidatePatientConfidenceLevel() {
        String value = getString("minimumCandidatePatientConfidenceLevel");
        // A blank value gives 0.0; " 0.75 " gives 0.75; text that is not a number throws
        // NumberFormatException.
        return StringCheck.isStringBlank(value) ? 0.0 : Double.parseDouble(value.trim());
    }

    /**
     * The observation date unless the settings name another StudyDateField.
     */
    public StudyDateField getStudyDateSource() {
        String source = getString("studyDateSource");
        // Parsed like the finding policy: trimmed, upper-cased and looked up with valueOf, which
        // throws IllegalArgumentException on an unknown name.
        return StringCheck.isStringBlank(source) ? StudyDateField.OBSERVATION_DATE_TIME
                : StudyDateField.valueOf(source.trim().toUpperCase());
    }

    public boolean getRequestedProceduresReverseOrder() {
        return getBoolean("requestedProceduresReverseOrder");
    }

    public String getWinscribeServiceUrl() {
        return getString("winscribeServiceUrl");
    }

    public String getWinscribeApplicationPath() {
        return getString("winscribeApplicationPath");
    }

    public String getPowerscribeServiceUrl() {
        return getString("powerscribeServiceUrl");
    }

    public boolean getPowerscribeClosePrtOnClose() {
        return getBoolean("powerscribeClosePrtOnClose");
    }

    public boolean getPowerscribeDeleteReportOnDiscard() {
        return getBoolean("powerscribeDeleteReportOnDiscard");
    }

    public boolean getPowerscribeShowClientOnLoad() {
        return getBoolean("powerscribeShowClientOnLoad");
    }

    public String getMModalDepartment() {
        return getString("mModalDepartment");
    }

    public String getMModalDomain() {
        return getString("mModalDomain");
    }

    public boolean getCanExportImpressionsOnly() {
        return getBoolean("canExportImpressionsOnly");
    }

    public boolean getOrderGroup() {
        return getBoolean("orderGroup");
    }

    public boolean getUseExternalPeerReviewSystem() {
        return getBoolean("useExternalPeerReviewSystem");
    }

    public String getExternalPeerReviewSystemUrl() {
        return getString("externalPeerReviewSystemUrl");
    }

    /**
     * Returned as text, not parsed into a number.
     */
    public String getMicrophoneVolumePercentage() {
        return getString("microphoneVolumePercentage");
    }

    public boolean getOrderLinkingEnabled() {
        return getBoolean("orderLinkingEnabled");
    }

    public boolean getPredefinedLinkingEnabled() {
        return getBoolean("predefinedLinkingEnabled");
    }

    public String getPowerScribePostFixIdentifiers() {
        return getString("powerScribePostFixIdentifiers");
    }

    /**
     * Reads the key useLegacyWorkflowApplication from the settings.
     */
    public boolean useLegacyWorkflowAppication() {
        return getBoolean("useLegacyWorkflowApplication");
    }

    public String getPowerScribe360PostFixIdentifiers() {
        return getString("powerScribe360PostFixIdentifiers");
    }

    public boolean deferExternalReportQueries() {
        return getBoolean("deferExternalReportQueries");
    }

    public boolean getAllowSendToTransriptionistFromMmr() {
        // Reads the key allowSendToTranscriptionistFromMmr.
        return getBoolean("allowSendToTranscriptionistFromMmr");
    }
}

/*
 * Read-only view of per-site settings: priority, organization and modality mappings, HL7 order
 * status, dictation-system details such as exchange folders, file names, hosts, ports and service
 * URLs, critical-result options, the study-date source and various feature switches. It declares
 * getters only, so each value and where it comes from is decided by the implementing class.
 * Several maps and lists are untyped, which leaves their element types to that class and its
 * callers.
 */
package com.syrobex.rwl.util;

import com.syrobex.datamodels.worklist.util.StudyDateField;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.rwl.criticalresult.CriticalResultFindingPolicy;

import java.util.List;
import java.util.Map;

public interface SiteConfiguration {

    /**
     * Raw Map, so callers cast keys and values themselves; if an implementation changes what it
     * stores, those casts break without any compile error.
     */
    Map getPriorityKeyMap();

    WorklistPropertyKey getStatCasePriorityKey();

    Hl7OrderStatusConfig getOrderStatusConfig();

    Map getOrganizationCodeMap();

    Map getModalityMap();

    String getDictationSystem();

    List getEnabledDictationSystems();

    int getPeriodicSearchInterval();

    String getPacsBridgeApplication();

    String getPowerScribeExchangeFolder();

    String getIdsHostname();

    /**
     * Port that goes with getIdsHostname; the MedInformatix host and port below are paired the
     * same way.
     */
    int getIdsHostport();

    String getMedInformatixHostname();

    int getMedInformatixHostport();

    List getCriticalResultPriorities();

    List getCriticalResultInstructions();

    CriticalResultFindingPolicy getCriticalFindingPolicy();

    int getCriticalResultsRefreshIntervalInSecs();

    String getDolbeyApplication();

    String getDolbeyExchangeFolder();

    String getDolbeyPostFixIdentifiers();

    String getRManApplicationPath();

    String getRManExchangeFolder();

    String getVoice2DoxExchangeFolder();

    String getVoice2DoxSecretKey();

    int getVoice2DoxHostPort();

    String getComdicExchangeFolder();

    String getComdicSendFileName();

    String getComdicContextChangeFileName();

    String getComdicReceiveFileName();

    String getCrescendoExchangeFolder();

    String getCrescendoSendFileName();

    String getCrescendoReceiveFileName();

    String getCrescendoInterruptFileName();

    double getMinimumCandidatePatientConfidenceLevel();

    /**
     * Chooses which StudyDateField serves as the study date; TooltipProvider has tooltip text for
     * three of its values.
     */
    StudyDateField getStudyDateSource();

    boolean getRequestedProceduresReverseOrder();

    String getWinscribeServiceUrl();

    String getWinscribeApplicationPath();

    Map getPriorityHighlightColorMaps();

    String getPowerscribeServiceUrl();

    boolean getPowerscribeClosePrtOnClose();

    boolean getPowerscribeDeleteReportOnDiscard();

    boolean getPowerscribeShowClientOnLoad();

    String getMModalDepartment();

    String getMModalDomain();

    boolean getCanExportImpressionsOnly();

    boolean getOrderGroup();

    boolean getUseExternalPeerReviewSystem();

    String getExternalPeerReviewSystemUrl();

    String getMicrophoneVolumePercentage();

    boolean getOrderLinkingEnabled();

    boolean getPredefinedLinkingEnabled();

    String getPowerScribePostFixIdentifiers();

    boolean useLegacyWorkflowAppication();

    String getPowerScribe360PostFixIdentifiers();

    boolean deferExternalReportQueries();

    boolean getAllowSendToTransriptionistFromMmr();

}

/*
 * Defines a fixed set of audited actions as typed constants, each pairing a name stored in the
 * database with a name used in HTTP calls. Every instance registers itself in a shared static map
 * keyed by its HTTP name. getInstance turns an incoming HTTP name back into its constant, and
 * getAllActions returns the registered set sorted by database name. Readable labels come from a
 * resource bundle keyed by "action." plus the database name. When neither the entry nor the bundle
 * is found, the database name itself is used as the label.
 */
package com.syrobex.datamodels.audit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AuditAction implements Comparable {

	/**
	 * Keyed by HTTP name. It must stay declared above the constants: static initializers run in
	 * textual order and each constructor writes into this map, so declared below them it would
	 * still be null when the first constant is built. An action whose HTTP name is already present
	 * replaces the earlier entry.
	 */
	private static Map mActionMap = new HashMap();
	
	//Define audited actions here
	public static final AuditAction DELETE_ACTION = new AuditAction("Delete", "REMOVE");
	public static final AuditAction MODIFY_ACTION = new AuditAction("Modify", "MODIFY");
	public static final AuditAction MOVE_ACTION = new AuditAction("Move", "MOVE");
	public static final AuditAction OPEN_DICTATION_ACTION = new AuditAction("OpenDictation", "OPEN_DICTATION");
	public static final AuditAction COMPLETE_DICTATION_ACTION = new AuditAction("CompleteDictation", "COMPLETE_DICTATION");
	public static final AuditAction OPEN_IMAGE_ACTION = new AuditAction("OpenImage", "OPEN_IMAGE");
	public static final AuditAction OPEN_REPORT_ACTION = new AuditAction("OpenReport", "OPEN_REPORT");
	public static final AuditAction OPEN_TRANSCRIPTION_ACTION = new AuditAction("OpenTranscription", "OPEN_TRANSCRIPTION");
	public static final AuditAction CLOSE_TRANSCRIPTION_ACTION = new AuditAction("CloseTranscription", "CLOSE_TRANSCRIPTION");
	public static final AuditAction LOGIN_FAILED_ACTION = new AuditAction("LoginFailed", "LOGIN_FAILED");
	public static final AuditAction EXPORT_DICOM_ACTION = new AuditAction("ExportDicom", "EXPORT_DICOM");	
	public static final AuditAction SERIES_EDITOR_DELETE_ACTION = new AuditAction("SeriesEditorDelete", "SERIES_EDITOR_DELETE");
	public static final AuditAction SERIES_EDITOR_CREATE_FROM_ACTION = new AuditAction("SeriesEditorCreateFrom", "SERIES_EDITOR_CREATE_FROM");
	public static final AuditAction SERIES_EDITOR_APPEND_FROM_ACTION = new AuditAction("SeriesEditorAppendFrom", "SERIES_EDITOR_APPEND_FROM");
	public static final AuditAction SERIES_EDITOR_CREATE_NEW_ACTION = new AuditAction("SeriesEditorCreateNew", "SERIES_EDITOR_CREATE_NEW");
	public static final AuditAction SERIES_EDITOR_APPEND_TO_ACTION = new AuditAction("SeriesEditorAppendTo", "SERIES_EDITOR_APPEND_TO");
	public static final AuditAction ADD_EMERGENCY_IMPRESSION_ACTION = new AuditAction("AddEmergencyImpression", "ADD_EMERGENCY_IMPRESSION");
        public static final AuditAction CRITICAL_RESULT_ADD_ACTION = new AuditAction("CriticalResultAdd", "CRITICAL_RESULT_ADD");
        public static final AuditAction CRITICAL_RESULT_MODIFY_ACTION = new AuditAction("CriticalResultModify", "CRITICAL_RESULT_MODIFY");
        public static final AuditAction CRITICAL_RESULT_COMPLETE_ACTION = new AuditAction("CriticalResultComplete", "CRITICAL_RESULT_COMPLETE");
        public static final AuditAction CRITICAL_RESULT_FOLLOWUP_ACTION = new AuditAction("CriticalResultFollowup", "CRITICAL_RESULT_FOLLOWUP");
        public static final AuditAction CRITICAL_RESULT_REOPEN_ACTION = new AuditAction("CriticalResultReopen", "CRITICAL_RESULT_REOPEN");
        public static final AuditAction DICOM_CONFIG_ADD_AE_ACTION = new AuditAction("ApplicationEntityAdd", "DICOM_CONFIG_ADD_AE");
        public static final AuditAction DICOM_CONFIG_MODIFY_AE_ACTION = new AuditAction("ApplicationEntityModify", "DICOM_CONFIG_MODIFY_AE");
        public static final AuditAction DICOM_CONFIG_DELETE_AE_ACTION = new AuditAction("ApplicationEntityDelete", "DICOM_CONFIG_DELETE_AE");
        public static final AuditAction DICOM_CONFIG_ADD_AE_PROFILE_ACTION = new AuditAction("ApplicationEntityProfileAdd", "DICOM_CONFIG_ADD_AE_PROFILE");
        public static final AuditAction DICOM_CONFIG_MODIFY_AE_PROFILE_ACTION = new AuditAction("ApplicationEntityProfileModify", "DICOM_CONFIG_MODIFY_AE_PROFILE");
        public static final AuditAction DICOM_CONFIG_DELETE_AE_PROFILE_ACTION = new AuditAction("ApplicationEntityProfileDelete", "DICOM_CONFIG_DELETE_AE_PROFILE");
        public static final AuditAction SELF_SERVE_PATIENT_ACCESS_ACTION = new AuditAction("SelfServePatientAccess", "SELF_SERVE_PATIENT_ACCESS");
        public static final AuditAction ON_REFER_STUDY_ACCESS_ACTION = new AuditAction("OnReferStudyAccess", "ON_REFER_STUDY_ACCESS");
        public static final AuditAction ANALYTICS_REPORT_GENERATE_ACTION = new AuditAction("AnalyticsReportGenerate", "ANALYTICS_REPORT_GENERATE");
        public static final AuditAction ANALYTICS_DISTRIBUTION_ADD_ACTION = new AuditAction("AnalyticsDistributionAdd", "ANALYTICS_DISTRIBUTION_ADD");
        public static final AuditAction ANALYTICS_DISTRIBUTION_MODIFY_ACTION = new AuditAction("AnalyticsDistributionModify", "ANALYTICS_DISTRIBUTION_MODIFY");
        public static final AuditAction ANALYTICS_DISTRIBUTION_DELETE_ACTION = new AuditAction("AnalyticsDistributionDelete", "ANALYTICS_DISTRIBUTION_DELETE");
        /**
         * Shares its database name with ON_REFER_STUDY_ACCESS_ACTION, so both get the same label
         * and compareTo treats them as equal. Its distinct HTTP name keeps both in the map and in
         * getAllActions.
         */
        public static final AuditAction GRANT_ACCESS_TO_PHYSICIAN_ACTION = new AuditAction("OnReferStudyAccess", "access_grantee_username");
        
	//Audited action string values
	
	public static final String mDeleteAction = "REMOVE";
	/**
	 * These strings repeat HTTP names given to the constants above. For example, mDeleteAction is
	 * "REMOVE", which is DELETE_ACTION's HTTP name and not its database name "Delete", so
	 * getInstance(mDeleteAction) returns DELETE_ACTION.
	 */
	public static final String mModifyAction = "MODIFY";
	public static final String mMoveAction = "MOVE";
	public static final String mOpenDictationAction = "OPEN_DICTATION";
	public static final String mCompleteDictationAction = "COMPLETE_DICTATION";
	public static final String mOpenImageAction = "OPEN_IMAGE";
	public static final String mOpenReportAction = "OPEN_REPORT";
	public static final String mOpenTranscription = "OPEN_TRANSCRIPTION";
	public static final String mLoginFailed = "LOGIN_FAILED";
	public static final String mExportDicom = "EXPORT_DICOM";
	public static final String mSeriesEditorDeleteAction = "SERIES_EDITOR_DELETE";
	public static final String mSeriesEditorCreateFromAction = "SERIES_EDITOR_CREATE_FROM";
	public static final String mSeriesEditorAppendFromAction = "SERIES_EDITOR_APPEND_FROM";
	public static final String mSeriesEditorCreateNewAction = "SERIES_EDITOR_CREATE_NEW";
	public static final String mSeriesEditorAppendToAction = "SERIES_EDITOR_APPEND_TO";	
        
        
	/**
	 * Base name passed to ResourceBundle.getBundle; locale-specific variants are resolved from it
	 * by the standard bundle lookup.
	 */
	private static final String AUDITING_RESOURCE_BUNDLE = "com.syrobex.datamodels.audit.Auditing";
	
	//members
	private String mDatabaseName;
	private String mHttpName;	
	
	//private AuditAction prevents external instantiations
	private AuditAction(String aDatabaseName, String aHttpName) {
		mDatabaseName = aDatabaseName;
		mHttpName = aHttpName;
		 // Registering here means each constant declared above can be found by getInstance without
		 // any separate list being kept in step.
		 mActionMap.put(mHttpName, this);
	}
	
	/**
	 * The name of this Action in the database; same as getName().
	 * @return the name of this Action in the database.
	 */
	public String getAction() {
		return getName();
	}

	/**
	 * The name of this Action in the database.
	 * @return the name of this Action in the database.
	 */
	public String getName()
    {
        return mDatabaseName;
    }
    
	/**
	 * The name of this Action for http calls
	 * @return the name of this Action for http calls.
	 */
	public String getHttpName() {
		return mHttpName;
	}

	/**
	 * Get a readable label for this Action. The label will be localized if the
	 * default locale is accounted for in the auditing resource bundle.
	 * @return a localized String label for this Action.
	 */
	public String getLabel()
    {
        return getLabel(Locale.getDefault());
    }

	/**
	 * Get a readable label for this Action in the supplied locale, or the
	 * database name if no label is found.
	 * @return readable label or the database name.
	 */
	public String getLabel(Locale aLocale) {
		// Delegates to the static lookup, so the instance label and the static label for the same
		// database name always match.
		return getLabel(mDatabaseName, aLocale);
	}
	
	/**
	 * Orders by database name only. It returns 1 for null or for any object that is not an
	 * AuditAction, placing this action after it.
	 */
	public int compareTo(Object aObject) {
		if(aObject == null || !(aObject instanceof AuditAction))
		{
			return 1;
		}		
		return mDatabaseName.compareTo(((AuditAction)aObject).mDatabaseName);
	}
	
	/**
	 * Copies the map's values into a new list, so sorting leaves the registry untouched. Order
	 * follows compareTo, e.g. "AddEmergencyImpression" sorts before "AnalyticsDistributionAdd"
	 * because 'd' precedes 'n'.
	 */
	public static List getAllActions() {		
		List returnList = new ArrayList(mActionMap.values());
		Collections.sort(returnList);		
		return returnList;
	}
	
	/**
	 * Matches the HTTP name exactly and case-sensitively; an unknown or null name yields null,
	 * because HashMap.get returns null for a missing key.
	 */
	public static AuditAction getInstance(String aHttpName) {
		return (AuditAction)mActionMap.get(aHttpName);
	}
	
    public static String getLabel(String aDatabaseName) {
            return getLabel(aDatabaseName, Locale.getDefault());
    }

    /**
     * Builds the key from the database name, e.g. "action.Delete" for DELETE_ACTION. The bundle is
     * fetched inside the try, so a missing bundle and a missing key both fall back to returning
     * aDatabaseName unchanged.
     */
    public static String getLabel(String aDatabaseName, Locale aLocale) {
            try {
                    return getAuditingResourceBundle(aLocale).getString("action." + aDatabaseName);
            }
            catch (MissingResourceException mre) {
                    return aDatabaseName;
            }
    }
    
    /**
     * ResourceBundle.getBundle caches loaded bundles, so repeated label lookups do not reload
     * them.
     */
    private static ResourceBundle getAuditingResourceBundle(Locale aLocale)
	{
		return ResourceBundle.getBundle(AUDITING_RESOURCE_BUNDLE, aLocale);
	}
    
}

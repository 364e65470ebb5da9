/*
 * Registers the Impressions worklist feature and wires its two panel extenders to per-session
 * settings. createSessionState turns the user's privilege set and session into an
 * ImpressionWorklistFeatureSessionState. The two factory methods then cast the session state they
 * receive back to that type and pass its values on. The preview extender needs only the report
 * exporter factory. The patient record extender also takes the edit permission, order state
 * tracker, restriction flag and user name.
 */
package com.syrobex.rwl.impression;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.reportexporter.PacsReportExporterFactory;
import com.syrobex.rwl.reportexporter.ReportExporterFactory;

import java.io.File;

public class ImpressionWorklistFeature extends InteleWorklistFeature {

	private static final String FEATURE_NAME = "Impressions";

	public ImpressionWorklistFeature() {
		super(FEATURE_NAME);
	}

	@Override
	public InteleWorklistFeatureSessionState createSessionState(
			ImmutableSet immutableSet, SessionInfoProvider sessionInfoProvider,
			WorklistDataService worklistDataService,
			LocalOrderStateTracker localProcedureStateTracker,
			PreferenceNodeInterface pacsUserNode, File hubDirectory) {
		// Edits are allowed only when the set holds MODIFY_EIT_IMPRESSIONS; without it, every
		// patient record impression panel is built read-only.
		boolean allowEdits = immutableSet.contains(PrivilegeSet.MODIFY_EIT_IMPRESSIONS);
		ReportExporterFactory reportExporterFactory = new PacsReportExporterFactory(
				sessionInfoProvider);
		// Holding EMERGENCY_IMPRESSION_RESTRICTION turns on the per-order possibility check in the
		// patient record extender.
		boolean emergencyImpressionRestriction = 
				immutableSet.contains(PrivilegeSet.EMERGENCY_IMPRESSION_RESTRICTION);
		return new ImpressionWorklistFeatureSessionState(reportExporterFactory, allowEdits, 
				localProcedureStateTracker, emergencyImpressionRestriction, sessionInfoProvider.getUsername());
	}

	@Override
	public PreviewPanelExtender createPreviewPanelExtender(
			InteleWorklistFeatureSessionState inteleWorklistFeatureSessionState) {
		// The cast throws ClassCastException if given a session state made by another feature; it
		// relies on the object built by createSessionState above.
		final ImpressionWorklistFeatureSessionState impressionWorklistFeatureSessionState =
				(ImpressionWorklistFeatureSessionState) inteleWorklistFeatureSessionState;
		return new ImpressionPreviewPanelExtender(
				impressionWorklistFeatureSessionState.getReportExporterFactory());
	}

	@Override
	public PatientRecordPanelExtender createPatientRecordPanelExtender(
			InteleWorklistFeatureSessionState inteleWorklistFeatureSessionState,
			PatientRecordPanelSharedState panelSharedState) {
		// Same cast as for the preview extender, but here every stored session value is forwarded
		// in the order the extender's constructor expects.
		final ImpressionWorklistFeatureSessionState impressionWorklistFeatureSessionState =
				(ImpressionWorklistFeatureSessionState) inteleWorklistFeatureSessionState;

		return new ImpressionPatientRecordPanelExtender(
				impressionWorklistFeatureSessionState.getReportExporterFactory(),
				impressionWorklistFeatureSessionState.isAllowEdits(), 
				impressionWorklistFeatureSessionState.getLocalOrderStateTracker(),
				impressionWorklistFeatureSessionState.isEmergencyImpressionRestriction(),
				impressionWorklistFeatureSessionState.getUserName());
	}

	/**
	 * Holds the values read once per session; each field is final and set only by the constructor,
	 * so both extenders see the same settings for the whole session.
	 */
	public static class ImpressionWorklistFeatureSessionState extends InteleWorklistFeatureSessionState {

		private final ReportExporterFactory mReportExporterFactory;
		private final boolean mAllowEdits;
		private final LocalOrderStateTracker mLocalOrderStateTracker;
		private final boolean mEmergencyImpressionRestriction;
		private final String mUserName;

		public ImpressionWorklistFeatureSessionState(
				ReportExporterFactory reportExportFactory, boolean allowEdits, 
				LocalOrderStateTracker localOrderStateTracker,
				boolean emergencyImpressionRestriction, String userName) {
			
			mReportExporterFactory = reportExportFactory;
			mAllowEdits = allowEdits;
			mLocalOrderStateTracker = localOrderStateTracker;
			mEmergencyImpressionRestriction = emergencyImpressionRestriction;
			mUserName = userName;
		}

		public ReportExporterFactory getReportExporterFactory() {
			return mReportExporterFactory;
		}

		public boolean isAllowEdits() {
			return mAllowEdits;
		}

		public boolean isEmergencyImpressionRestriction() {
			return mEmergencyImpressionRestriction;
		}

		public LocalOrderStateTracker getLocalOrderStateTracker() {
			return mLocalOrderStateTracker;
		}

		public String getUserName() {
			return mUserName;
		}

	}

}

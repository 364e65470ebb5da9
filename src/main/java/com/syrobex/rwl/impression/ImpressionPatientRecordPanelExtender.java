/*
 * Adds an Impressions panel to each order shown in the patient record and decides whether that
 * panel is editable. Editable panels are cached per workflow item id. Their state survives
 * refresh, which drops only the Swing components, so a rebuilt panel keeps unsaved text, priority
 * and option. Read-only panels are built fresh on every call and never cached. On close,
 * confirmClosing gathers a ClosingMetadata from each cached state holding unsaved text.
 */
package com.syrobex.rwl.impression;

import DrariNix.Export.BasicReportInformation;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.report.ExportReportCommand;
import com.syrobex.rwl.report.ReportPanelBuilder;
import com.syrobex.rwl.reportexporter.ReportExporterFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

public class ImpressionPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {

	private final ImpressionPanelCache mImpressionPanelCache;
	private final ExportReportCommand mExportReportCommand;
	private final boolean mAllowEdits;
	public static final String TITLE = "Impressions";
	private final LocalOrderStateTracker mLocalOrderStateTracker;
	private final boolean mEmergencyImpressionRestriction;
	private final String mUserName;

	public ImpressionPatientRecordPanelExtender(
			ReportExporterFactory reportExportFactory, boolean allowEdits,
			LocalOrderStateTracker localProcedureStateTracker, boolean emergencyImpressionRestriction, String userName) {
		
		mAllowEdits = allowEdits;
		mExportReportCommand = ReportPanelBuilder
				.createExportCommand(reportExportFactory, true);
		mLocalOrderStateTracker = localProcedureStateTracker;
		mEmergencyImpressionRestriction = emergencyImpressionRestriction;
		// Must come after mExportReportCommand is assigned, because the cache constructor copies
		// that field from this instance and would otherwise get null.
		mImpressionPanelCache = new ImpressionPanelCache(emergencyImpressionRestriction, userName);
		mUserName = userName;
	}

	@Override
	public void extendPatientOrderDisplay(final WorklistOrder order, boolean editable, boolean isSelected,
			OrderDisplayContainer container) {
		boolean possible = isImpressionPossible(order);
		// Example: selected but not editable, edits allowed and impression possible gives true and
		// a cached editable panel; if allowEdits is false the result is false whatever the other
		// flags are.
		boolean editingMode = (isSelected || editable) && mAllowEdits && possible;
		container.addComponent(getImpressionComponent(order, editingMode),
				TITLE);

	}

	/**
	 * Without the emergency restriction every order is possible. With it the helper decides, but a
	 * cached state holding non-empty unsaved text for this order overrides a false answer so typed
	 * text stays reachable.
	 */
	private boolean isImpressionPossible(WorklistOrder order) {
		boolean possible = true;
		if (mEmergencyImpressionRestriction) {
			possible = com.syrobex.rwl.util.WorklistOrderUtils.isPossibleToAddImpressionWithRestriction(order,
					mLocalOrderStateTracker, mUserName);
			WorkflowItemId workflowItemId = ((WorklistOrderUtils.extractWorkflowItemId(order)));

			if (mImpressionPanelCache != null 
					&& mImpressionPanelCache.getPanelState(workflowItemId) != null
					&& StringUtils.isNotEmpty(mImpressionPanelCache.
							getPanelState(workflowItemId).getTemporaryImpressionText()) ) {
				/* still show impression panel if any impression text exists */
				return true;
			}
		}
		return possible;
	}

	/**
	 * The flag is the editing mode from extendPatientOrderDisplay. In editing mode the cached
	 * component for the order is reused if present, and a new one is built only when absent, which
	 * meets newComponent's rule that nothing is cached yet.
	 */
	private JComponent getImpressionComponent(final WorklistOrder order,
			final boolean newImpressionButton) {
		final BasicReportInformation reportInformation = ReportPanelBuilder
				.createReportRenderingInformation(order);

		if (newImpressionButton) {
			JComponent component = mImpressionPanelCache.getComponent(
					WorklistOrderUtils.extractWorkflowItemId(order));
			if (component != null) {
				return component;
			}
			return mImpressionPanelCache.newComponent(order, reportInformation, newImpressionButton);
		} else {
			// Read-only panels get DISABLE_NEW_IMPRESSIONS through the short constructor and are
			// not stored, so each display builds a new one.
			return ImpressionPanelController.createPanel(new ImpressionPanelState(
					order, mExportReportCommand, reportInformation, false, mEmergencyImpressionRestriction, mUserName));
		}
	}

	/**
	 * Two raw maps keyed by WorkflowItemId: panel states, which live as long as this extender, and
	 * Swing components, which refresh clears. Components are only ever built from the state stored
	 * under the same key.
	 */
	private class ImpressionPanelCache {
		private final Map mPanelStateByOrder = Maps.newHashMap();
		private final Map mComponentByOrder = Maps.newHashMap();
		private final ExportReportCommand mExportReportCommand;
		private final boolean mEmergencyImpressionRestriction;
		private final String mUserName;
		
		private ImpressionPanelCache(boolean emergencyImpressionRestriction, String username) {
			mExportReportCommand = ImpressionPatientRecordPanelExtender.this.mExportReportCommand;
			mEmergencyImpressionRestriction = emergencyImpressionRestriction;
			mUserName = username;
		}

		public JComponent getComponent(WorkflowItemId workflowItemId) {
			return (JComponent) mComponentByOrder.get(workflowItemId);
		}

		/**
		 * Throws IllegalStateException if a component is already cached for the order, so callers
		 * must check getComponent first; the stored state is updated before the panel is built
		 * from it.
		 */
		public JComponent newComponent(WorklistOrder order,
				BasicReportInformation reportInformation, boolean isNewCreationOfImpression) {
			WorkflowItemId workflowItemId = WorklistOrderUtils.extractWorkflowItemId(order);

			if (mComponentByOrder.get(workflowItemId) != null) {
				throw new IllegalStateException(
						"We should only create components if the component is invalid(null).");
			}
			this.updatePanelState(order, reportInformation, isNewCreationOfImpression);
			mComponentByOrder.put(workflowItemId,
					ImpressionPanelController.createPanel(this.getPanelState(workflowItemId)));
			return (JComponent) mComponentByOrder.get(workflowItemId);
		}

		public Collection getPanelStates() {
			return mPanelStateByOrder.values();
		}

		public void invalidateAllComponents() {
			mComponentByOrder.clear();
		}

		private boolean haveCachedPanelState(WorkflowItemId workflowItemId) {
			return mPanelStateByOrder.keySet().contains(workflowItemId);
		}

		public ImpressionPanelState getPanelState(WorkflowItemId workflowItemId) {
			return (ImpressionPanelState) mPanelStateByOrder.get(workflowItemId);
		}

		private void updatePanelState(WorklistOrder order,
				BasicReportInformation reportInformation, boolean buttonEnabled) {
			WorkflowItemId workflowItemId = WorklistOrderUtils.extractWorkflowItemId(order);
			// An existing state passes on its unsaved text and priority, and its
			// panel option as well while that text is not blank.

			if (this.haveCachedPanelState(workflowItemId)) {

				ImpressionPanelState currImpressionPanelState = this
						.getPanelState(workflowItemId);
				// buttonEnabled is always true here because newComponent is only reached in
				// editing mode, so a state with blank text becomes SHOW_NEW_IMPRESSION_BUTTON,
				// while one holding "Normal study" keeps whatever option it had, such as
				// SHOW_NEW_IMPRESSION_FORM.
				ImpressionPanelState.ImpressionsPanelOption optionForNewState = 
					StringCheck.isStringBlank(currImpressionPanelState.getTemporaryImpressionText()) ?
						ImpressionPanelState.choosePanelOption(buttonEnabled) :
						currImpressionPanelState.getImpressionPanelOption();
				// A new state object replaces the old one instead of updating it, so the order and
				// report information are renewed, and the focus target, send error message and
				// task controller start over as null.
				mPanelStateByOrder.put(
						workflowItemId,
						new ImpressionPanelState(order,
								mExportReportCommand, reportInformation,
								currImpressionPanelState.getIsHighPriority(), 
								currImpressionPanelState.getTemporaryImpressionText(), 
								optionForNewState, mEmergencyImpressionRestriction, mUserName));
			} else {
				// First display of this order: no text, not high priority, and the new-impression
				// button shown.
				mPanelStateByOrder.put(workflowItemId,
						new ImpressionPanelState(order,
								mExportReportCommand, reportInformation,
								true, mEmergencyImpressionRestriction, mUserName));
			}
		}

	}

	@Override
	public ImmutableList confirmClosing() {
		Builder builder = ImmutableList.builder();
		for (Iterator iterator = mImpressionPanelCache.getPanelStates()
				.iterator(); iterator.hasNext();) {
			ImpressionPanelState panelState = (ImpressionPanelState) iterator
					.next();
			ClosingMetadata closingMetadata = panelState.getClosingMetadata();
			if (closingMetadata != null) {
				builder.add(closingMetadata);
			}
		}
		return builder.build();
	}

	@Override
	public void refresh() {
		mImpressionPanelCache.invalidateAllComponents();
	}

}

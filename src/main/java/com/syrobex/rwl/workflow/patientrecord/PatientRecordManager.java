/*
 * Keeps one PatientRecord per loaded workflow item, keyed by its UniversalWorkflowItemId, and
 * shows, refreshes, highlights and closes those records in a PatientRecordContainer as order
 * events arrive. showPatientRecord creates a record through the factory on the first load of an
 * id, or refreshes the existing record for some load types, then shows and stores it.
 * removePatientRecord closes the record and tells the event's OrderClosingTabListener when no
 * records remain open. A pending highlight id lets a highlight requested before its record exists
 * take effect once the record is shown. Refresh requests from records are forwarded to the
 * workflow listener, so setWorkflowPatientRecordListener must be called before any record
 * refreshes.
 */
package com.syrobex.rwl.workflow.patientrecord;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.workflow.ClosingConfirmationUtilities;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.workflow.patientrecord.OrderRefreshPanel.OrderRefreshListener;
import com.syrobex.worklist.integration.OrderConfirmationUtilities;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowPatientRecordControl;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatientRecordManager {

	/**
	 * A listener whose methods do nothing, for callers that must pass a PatientRecordPanelListener
	 * but need no reaction to panel events.
	 */
	public static final PatientRecordPanelListener NULL_PATIENT_TAB_LISTENER = new PatientRecordPanelListener() {
		@Override
		public void patientOrderSelected(UniversalWorkflowItemId currentOrder, OrderId nextOrderToLoad) {
		}

		@Override
		public void notifyOfNewPriorOrders(UniversalWorkflowItemId orderItemId, Set relavantOrders) {
		}
	};

	private final WorklistDataService mWorklistDataService;
	private final PatientRecordContainer mPatientRecordContainer;
	/**
	 * Raw map from UniversalWorkflowItemId to PatientRecord, so every read casts; an id is present
	 * from its first showPatientRecord until removePatientRecord.
	 */
	private final Map mPatientRecords;
	private final AudioPanelProducer mAudioPanelProducer;
	private final RelevantPriorManagerProvider mRelevantPriorManagerProvider;
	private final LocalOrderStateTracker mLocalOrderStateTracker;
	private final PreferenceNodeInterface mRoamingPreferences;
	private final Component mParent;
	private final PatientRecordPanelListener mPanelListener;
	/**
	 * Raw map from item id to the OrderClosingTabListener carried by the event that loaded it;
	 * shiftFocus reads it and removePatientRecord drops it.
	 */
	private final Map mWorklistLoadListeners;
	private final InteleWorklistFeatureExtenderFactory mFeatureExtenderFactory;
	private final boolean mCanModifyPriority;
	private final OrderRefreshListener mOrderRefreshListener;
	private final PriorRelevencyOptionProvider mPriorRelevencyOptionProvider;
	private final PatientRecordFactory mPatientRecordFactory;
	private PreferenceNodeInterface mLocalPreferences;

	/**
	 * Id whose highlight was requested but not yet applied; it is cleared when that record is
	 * shown, on any removal, or by highlight(null).
	 */
	private UniversalWorkflowItemId mHighlightingUniversalItemId;

	private WorkflowPatientRecordControl mWorkflowListener;

	public PatientRecordManager(
			WorklistDataService worklistDataService,
			PreferenceNodeInterface roamingPreferences,
			PreferenceNodeInterface localPreferences,
			PriorRelevencyOptionProvider priorRelevancyPreference,
			PatientRecordContainer patientRecordContainer,
			PatientRecordFactory patientRecordFactory,
			AudioPanelProducer audioPanelProducer,
			RelevantPriorManagerProvider relevantPriorManagerProvider,
			LocalOrderStateTracker localOrderStateTracker,
			PatientRecordPanelListener patientRecordPanelListener,
			Component parent,
			boolean canModifyPriority,
			InteleWorklistFeatureExtenderFactory featureExtenderFactory) {
		mWorklistDataService = worklistDataService;
		mRoamingPreferences = roamingPreferences;
		mLocalPreferences = localPreferences;
		mPriorRelevencyOptionProvider = priorRelevancyPreference;
		mPatientRecordContainer = patientRecordContainer;
		mPatientRecordFactory = patientRecordFactory;
		mAudioPanelProducer = audioPanelProducer;
		mRelevantPriorManagerProvider = relevantPriorManagerProvider;
		mParent = parent;
		mPatientRecords = new HashMap();
		mWorklistLoadListeners = new HashMap();
		mLocalOrderStateTracker = localOrderStateTracker;
		mPanelListener = patientRecordPanelListener;

		mHighlightingUniversalItemId = null;
		mCanModifyPriority = canModifyPriority;
		mFeatureExtenderFactory = featureExtenderFactory;
		// Records ask for refreshes through this listener, which reads mWorkflowListener with no
		// null check, so that field must be set first.
		mOrderRefreshListener = new OrderRefreshListener() {
			@Override
			public void refreshOrder(UniversalWorkflowItemId universalWorkflowItemId) {
				mWorkflowListener.refreshOrder(universalWorkflowItemId);
			}
		};
	}

	public void showPatientRecord(final OrderEvent event) {
		final UniversalWorkflowItemId universalItemId = event.getLoadedItemId();
		// An event without a listener leaves any listener stored by an earlier event for this id
		// in place.
		if (event.getOrderClosingTabListener() != null) {
			mWorklistLoadListeners.put(universalItemId, event.getOrderClosingTabListener());
		}
		PatientRecord record = (PatientRecord) mPatientRecords.get(universalItemId);

		if (record == null) {
			PatientRecordPanelExtender featureExtender = mFeatureExtenderFactory
					.createPatientRecordPanelExtender(new PatientRecordPanelSharedState());
			// The tab's close button asks isReadyToClose, so closing the tab runs the same
			// confirmation dialogs as other close paths.
			CloseableTab closableTabInterface = new CloseableTab() {
				@Override
				public boolean isClosingAllowed() {
					return isReadyToClose(universalItemId);
				}

				@Override
				public void tabCloseButtonPressed() {
					// nothing to do in here
				}
			};
			record = mPatientRecordFactory.createPatientRecord(mWorklistDataService, mRoamingPreferences,
					mLocalPreferences, mPriorRelevencyOptionProvider, universalItemId, mAudioPanelProducer,
					mLocalOrderStateTracker, buildInitialTabName(event), mPanelListener, mOrderRefreshListener,
					mRelevantPriorManagerProvider, mCanModifyPriority, featureExtender, closableTabInterface);
		} else if (event.getLoadType() == WorklistLoadType.REFRESH || event.getLoadType() == WorklistLoadType.VIEW
				|| event.getLoadType() == WorklistLoadType.UNKNOWN_INTENTION
				|| event.getLoadType() == WorklistLoadType.DICTATE) {
			// An existing record is refreshed only for REFRESH, VIEW, UNKNOWN_INTENTION or DICTATE
			// loads; any other load type just brings the record forward unchanged.
			DebugManager.getDefault().printTrace(
					"PatientRecordManager: Refresh order event " + event.getLoadedItemId());
			record.refreshOrder();
		}
		mPatientRecordContainer.showPatientRecord(record);
		// For an existing record this stores the same object again; for a new one it makes later
		// events, removals and highlights find it.
		mPatientRecords.put(universalItemId, record);

		// Example: highlight(id) arrives before the load, so no record exists and only the id is
		// stored; when the load event for that id arrives, the new record is highlighted and the
		// pending id is cleared.
		if (mHighlightingUniversalItemId != null) {
			if (universalItemId.equals(mHighlightingUniversalItemId)) {
				mPatientRecordContainer.highlightPatientRecord(record);
				mHighlightingUniversalItemId = null;
			}
		}
	}

	public void removePatientRecord(final OrderEvent event) {
		// An order whose load ended before the viewer showed it has no record open.
		PatientRecord record = (PatientRecord) mPatientRecords.remove(event.getLoadedItemId());
		if (record != null) {
			record.close();
			mPatientRecordContainer.removePatientRecord(record);
		}
		// Must run before the listener entry is removed below, because shiftFocus looks that
		// listener up.
		shiftFocus(event.getLoadedItemId());
		mWorklistLoadListeners.remove(event.getLoadedItemId());
		mHighlightingUniversalItemId = null;
	}

	/**
	 * Asks the record itself; with no record open for the id the answer is an empty list, meaning
	 * nothing blocks closing.
	 */
	public List confirmClosing(UniversalWorkflowItemId universalOrderItemId) {
		PatientRecord patientRecord = (PatientRecord) mPatientRecords.get(universalOrderItemId);
		if (patientRecord != null) {
			return patientRecord.confirmClosing();
		}
		return Collections.emptyList();
	}

	/**
	 * Gathers, for every open id, what the container's confirmClosing reports, giving one combined
	 * list for application shutdown.
	 */
	public List shutdownConfirmationMessage() {
		Set keys = mPatientRecords.keySet();
		List confirmations = new ArrayList();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			UniversalWorkflowItemId universalOrderItemId = (UniversalWorkflowItemId) i.next();
			confirmations.addAll(mPatientRecordContainer.confirmClosing(universalOrderItemId));
		}
		return confirmations;
	}

	/**
	 * Returns a new list of the open ids, not the records, so callers can change it without
	 * touching the map.
	 */
	public List getAllPatientRecords() {
		return new ArrayList(mPatientRecords.keySet());
	}

	/**
	 * An id with no open record is ignored; otherwise the record is brought forward before its
	 * report for the accession number is shown.
	 */
	public void showReport(UniversalWorkflowItemId universalOrderItemId, String accessionNumber) {
		PatientRecord record = (PatientRecord) mPatientRecords.get(universalOrderItemId);

		if (record == null) {
			return;
		}

		mPatientRecordContainer.showPatientRecord(record);
		record.showReport(accessionNumber);
	}

	public void highlight(UniversalWorkflowItemId universalOrderItemId) {
		// A null id clears any pending highlight and suspends every record in the container.
		if (universalOrderItemId == null) {
			mHighlightingUniversalItemId = null;
			mPatientRecordContainer.suspendAll();
			return;
		}

		PatientRecord record = (PatientRecord) mPatientRecords.get(universalOrderItemId);
		// The id stays stored even when the record is highlighted now, so the next
		// showPatientRecord for that id highlights it again and clears the id.
		mHighlightingUniversalItemId = universalOrderItemId;

		if (record != null) {
			mPatientRecordContainer.highlightPatientRecord(record);
		}
	}

	/**
	 * Uses the patient name unless it is blank, else the accession number; for example, a blank
	 * name with accession A1 gives "Accession: A1".
	 */
	private String buildInitialTabName(OrderEvent event) {
		UniversalWorkflowItemId itemId = event.getLoadedItemId();
		if (itemId == null) {
			throw new IllegalStateException("ItemId should not be null here.");
		}

		String patientName = event.getPatientName();
		if (!StringCheck.isStringBlank(patientName)) {
			return patientName;
		}

		return "Accession: " + itemId.getAccessionNumber();
	}

	/**
	 * Returns true with no dialog when the container reports nothing open; if the not-ready dialog
	 * returns true, closing is refused, otherwise the closing dialog's answer decides.
	 */
	public boolean isReadyToClose(UniversalWorkflowItemId universalItemId) {
		List openedReviewers = mPatientRecordContainer.confirmClosing(universalItemId);
		if (openedReviewers.isEmpty()) {
			return true;
		}

		if (ClosingConfirmationUtilities.displayNotReadyClosingDialog(openedReviewers, mParent)) {
			return false;
		}

		return OrderConfirmationUtilities.displayClosingDialog(openedReviewers, mParent);
	}

	/**
	 * Only ids whose loading event carried a closing listener are handled, and that listener hears
	 * lastTabClosed only when the container reports zero open records after the removal.
	 */
	private void shiftFocus(UniversalWorkflowItemId universalItemId) {
		OrderClosingTabListener worklistLoadListener = (OrderClosingTabListener) mWorklistLoadListeners
				.get(universalItemId);
		if (worklistLoadListener == null) {
			return;
		}

		boolean lasTabClosed = mPatientRecordContainer.getNumberOfOpenPatientRecords() == 0;
		if (lasTabClosed) {
			DebugManager.getDefault().printDebug("The last patient record tab is closed: " + universalItemId);
			worklistLoadListener.lastTabClosed(universalItemId);
		}
	}

	/**
	 * Must be set before any record requests a refresh, since the refresh listener built in the
	 * constructor calls it directly.
	 */
	public void setWorkflowPatientRecordListener(WorkflowPatientRecordControl inteleWorkflowPatientRecordListener) {
		mWorkflowListener = inteleWorkflowPatientRecordListener;
	}
}

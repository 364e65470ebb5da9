/*
 * Adds a peer-review section and flag column to a patient-record panel for the current worklist
 * item. init starts a background query for the reviewer's quota and the prior order assigned for
 * review. Per-accession ExternalPeerReview records and their cached panels live in two maps. A
 * prior is flagged only while the current item is being dictated and its accession matches the
 * assignment. That flag drives the table column, the report-visibility provider put into shared
 * state, and confirmClosing, which holds the close open while a review is pending.
 * mQueryingForPeerReviewInfo suppresses flags and panel updates until the query finishes, and most
 * entry points require the event dispatch thread.
 */
package com.syrobex.rwl.externalpeerreview;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.externalpeerreview.PeerReviewAssignment;
import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;
import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.externalpeerreviewservice.lib.ExternalPeerReviewService1;
import com.syrobex.lib.desktoputilities.localstate.LocalStateEvent;
import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.todo.previewpanel.PatientOrderColumn;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableInterface;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ExternalPeerReviewPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {
	private static final String TITLE = "Peer Review";

	private final ExternalPeerReviewService1 mPeerReviewService;
	/**
	 * Holds panels only for orders that have been displayed; close clears it, while mPeerReviews
	 * is kept.
	 */
	private final Map mReviewPanelsByOrder; // accession number -> ExternalPeerReviewPanel
	private final Map mPeerReviews; // accession number -> ExternalPeerReview
	private final String mReviewerRisId;
	private final Hl7OrderStatusConfig mOrderStatusConfig;
	private final SessionInfoProvider mSessionInfoProvider;
	private final PeerReviewSessionInfo mPeerReviewSessionInfo;
	private final String mExternalPeerReviewUrl;
	private final LocalOrderStateTracker mLocalOrderStateTracker;
	private final PatientRecordPanelSharedState mPanelSharedState;

	private final ExternalPeerReviewLaunchManager mExternalPeerReviewLaunchManager;

	/**
	 * Null until the query completes and reset to null each time a query starts; while null, no
	 * accession is required and refreshed panels show an error.
	 */
	private PeerReviewAssignment mPeerReviewAssignment;
	private PeerReviewQuota mPeerReviewQuota;
	/**
	 * True from the start of queryPeerReviewAssignmentAndQuotaAsync until handleFinally; while
	 * true, the flag column reads false, every report stays visible and new panels are not
	 * refreshed.
	 */
	private boolean mQueryingForPeerReviewInfo;
	private UniversalWorkflowItemId mUniversalItemId;
	private PatientOrderTableInterface mPatientOrderTableInterface;
	/**
	 * Read from the tracker in init, then only ever set to DICTATING by the local state listener,
	 * after which later state events are ignored.
	 */
	private LocalState mCurrentOrderLocalState;

	public ExternalPeerReviewPatientRecordPanelExtender(final ExternalPeerReviewService1 peerReviewService,
														final SessionInfoProvider sessionInfoProvider,
														final PeerReviewSessionInfo peerReviewSessionInfo,
														final String externalPeerReviewUrl,
														final Hl7OrderStatusConfig orderStatusConfig,
														final String reviewerRisId,
														final LocalOrderStateTracker localOrderStateTracker,
														final PatientRecordPanelSharedState panelSharedState) {
		mReviewPanelsByOrder = new HashMap();
		mPeerReviews = new HashMap();

		mPeerReviewService = peerReviewService;
		mSessionInfoProvider = sessionInfoProvider;
		mPeerReviewSessionInfo = peerReviewSessionInfo;
		mExternalPeerReviewUrl = externalPeerReviewUrl;
		mReviewerRisId = reviewerRisId;
		mOrderStatusConfig = orderStatusConfig;
		mLocalOrderStateTracker = localOrderStateTracker;
		mPanelSharedState = panelSharedState;

		// The provider reads the fields lazily, so it can be asked before init: the query flag is
		// false and mPeerReviews is empty, so isPriorFlaggedToPeerReview is false and the report
		// is shown.
		mPanelSharedState.putValue(OrderReportVisibilityProvider.class, createOrderReportVisibilityProvider());
		mExternalPeerReviewLaunchManager = new ExternalPeerReviewLaunchManager(mPeerReviewSessionInfo,
																			   mSessionInfoProvider,
																			   mExternalPeerReviewUrl,
																			   createPeerReviewCompletedListener());

		// Registered here, but the listener compares events against mUniversalItemId, which is
		// only set by init.
		mLocalOrderStateTracker.addListener(createLocalStateListener());
	}

	private PeerReviewCompletedListener createPeerReviewCompletedListener() {
		return new PeerReviewCompletedListener() {
			// The work is run through invokeNowOrLater so the map and panel updates happen on the
			// event thread. Marking the review done makes isPriorFlaggedToPeerReview false for
			// this accession, so its report becomes visible again and refreshTable re-evaluates
			// whether the column is still shown.
			public void PeerReviewDone(final String accessionNumber) {
				DebugUtilities.printTrace("PeerReviewCompletedListener.PeerReviewDone() called for Acc# " + accessionNumber);
				EventQueueUtilities.invokeNowOrLater(new Runnable() {
					public void run() {
						((ExternalPeerReview)mPeerReviews.get(accessionNumber)).setDone();
						((ExternalPeerReviewPanel)mReviewPanelsByOrder.get(accessionNumber)).refresh();
						refreshTable();
					}
				});
			}
		};
	}

	/**
	 * Must run on the event dispatch thread; each order's record is rebuilt so it carries the new
	 * WorklistOrder.
	 */
	public void patientOrdersUpdated(List orders) {
		EventQueueUtilities.ensureEventDispatcherThread();
		for (Iterator iter = orders.iterator(); iter.hasNext();) {
			WorklistOrder order = (WorklistOrder)iter.next();
			// Replaces any earlier entry for the accession, carrying over a done flag set on the
			// previous ExternalPeerReview object; a cached panel for it is rebuilt on the new one.
			ExternalPeerReview previous = (ExternalPeerReview)mPeerReviews.get(order.getAccessionNumber());
			// The required flag is recomputed from the current assignment and local state, not
			// copied from the previous record.
			ExternalPeerReview peerReview = new ExternalPeerReview(order, isPeerReviewRequired(order.getAccessionNumber()));
			if (previous != null && previous.isDone()) {
				peerReview.setDone();
			}
			mPeerReviews.put(order.getAccessionNumber(), peerReview);
			// Only an already cached panel is rebuilt; otherwise getComponent creates one lazily
			// when the order is displayed.
			if (mReviewPanelsByOrder.containsKey(order.getAccessionNumber())) {
				mReviewPanelsByOrder.put(order.getAccessionNumber(), createComponent(order));
			}
		}
	}

	/**
	 * Can create a record with only an accession number when the prior is not among the loaded
	 * orders yet; getPendingPeerReview warns about such records. An existing record only has its
	 * required flag re-evaluated.
	 */
	private void makePeerReview(String accessionNumber) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if(accessionNumber == null) {
			return;
		}

		ExternalPeerReview peerReview = (ExternalPeerReview)mPeerReviews.get(accessionNumber);
		if (peerReview == null) {
			mPeerReviews.put(accessionNumber, new ExternalPeerReview(accessionNumber, isPeerReviewRequired(accessionNumber)));
		} else {
			peerReview.setRequired(isPeerReviewRequired(accessionNumber));
		}
	}

	/**
	 * Example: assignment prior "A1" with the state DICTATING gives true for "A1" and false for
	 * "A2". With any other state, even "A1" gives false.
	 */
	private boolean isPeerReviewRequired(String accessionNumber) {
		return mPeerReviewAssignment != null &&
				mCurrentOrderLocalState == LocalState.DICTATING &&
				accessionNumber.equals(mPeerReviewAssignment.getPriorAccessionNumber());
	}

	private LocalStateListener createLocalStateListener() {
		return new LocalStateListener() {
			public void stateChanged(LocalStateEvent event) {
				// Events for any other workflow item are dropped.
				if (!event.getWorkflowItemId().equals(WorklistOrderUtils.convert(mUniversalItemId))) {
					return;
				}

				if (mCurrentOrderLocalState == LocalState.DICTATING) {
					// only the first switch into dictation is handled
					return;
				}

				if (event.getLocalState() == LocalState.DICTATING) {
					mCurrentOrderLocalState = LocalState.DICTATING;

					// While the query is still running, nothing is done here: handleSuccess calls
					// makePeerReview after the state is already DICTATING, and handleFinally
					// refreshes the table and panels.
					if (!mQueryingForPeerReviewInfo) {
						if (mPeerReviewAssignment != null && mPeerReviewAssignment.getPriorAccessionNumber() != null) {
							makePeerReview(mPeerReviewAssignment.getPriorAccessionNumber());
						}
						privateRefresh();
					}
				}
			}
		};
	}

	private OrderReportVisibilityProvider createOrderReportVisibilityProvider() {
		return new OrderReportVisibilityProvider() {
			public boolean shouldShowReport(WorkflowItemId itemId) {
				// reports stay visible while the peer review info is still being queried
				if (mQueryingForPeerReviewInfo)  {
					return true;
				}

				// Example: a prior that is required and not yet done returns false, so its report
				// is hidden until the review completes.
				return !isPriorFlaggedToPeerReview(itemId.getAccessionNumber());
			}
		};
	}

	/**
	 * An empty list lets the close proceed. Otherwise one not-ready entry is returned, carrying
	 * the pending review's reason and the command ExternalPeerReviewUtils builds from it, the
	 * launch manager and the order table.
	 */
	public ImmutableList confirmClosing() {
		ExternalPeerReview pendingPeerReview = getPendingPeerReview(true);
		if (pendingPeerReview == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(ClosingMetadata.createNonReadyToCloseMedatadata(
				ClosingMetadata.ClosingContext.EXTERNAL_PEER_REVIEW,
				pendingPeerReview.buildReason(),
				ExternalPeerReviewUtils.getReadyToCloseCommand(pendingPeerReview, mExternalPeerReviewLaunchManager, mPatientOrderTableInterface)));
	}

	/**
	 * Returns the first pending peer review, or null if there is none.
	 * With warn set, a pending peer review without a worklist order is reported
	 * and null is returned instead.
	 *
	 * @return the pending peer review
	 */
	private ExternalPeerReview getPendingPeerReview(boolean warn) {
		// Iteration is over a HashMap, so when several reviews are pending, which one comes first
		// is unspecified.
		ExternalPeerReview toBeReturned = null;
		for (Iterator iterator = mPeerReviews.values().iterator(); iterator.hasNext(); ) {
			ExternalPeerReview peerReview = (ExternalPeerReview)iterator.next();
			if (!peerReview.isPending()) {
				// this peer review is either not required or/and done
				continue;
			} else if (peerReview.getWorklistOrder() == null && warn) {
				DebugUtilities.printWarning("No worklist order exists for the assigned peer review Acc# " + mPeerReviewAssignment.getPriorAccessionNumber());
			} else {
				toBeReturned = peerReview;
			}
			// The loop always stops at the first pending review, whichever branch handled it.
			break;
		}
		return toBeReturned;
	}

	public void extendPatientOrderTableStructure(final PatientOrderTableStructure tableStructure) {
		EventQueueUtilities.ensureEventDispatcherThread();

		// Must run on the event dispatch thread. Each row reads true only when the query is
		// finished and its accession is flagged.
		ComparableExtractor peerReviewIndicatorExtractor = new ComparableExtractor<WorklistOrder>() {
			public Comparable extractValue(WorklistOrder order) {
				if (mQueryingForPeerReviewInfo) {
					return false;
				} else if (isPriorFlaggedToPeerReview(order.getAccessionNumber())) {
					return true;
				} else {
					return false;
				}
			}
		};

		// The "PR" column is hidden by default; refreshTable and extendPatientOrderDisplay make it
		// visible while a review is pending.
		tableStructure.createColumn(
				PeerReviewPatientOrderColumn.PEER_REVIEW_COLUMN, "PR", Boolean.class,
				new IdentityExtractorFactory(peerReviewIndicatorExtractor),
				null,
				new TableCellRenderer() {
					// The same two labels are returned for every cell, so their colours are reset
					// on each call to match the row's selection state.
					private final JLabel mPeerReviewFlag = createLabel(
							"Flagged for Peer Review", GuiCache.loadImage("signal_flag_yellow.png"));
					private final JLabel mEmptyLabel = createLabel(
							"", null);

					private JLabel createLabel(String toolTip, Icon icon) {
						JLabel label = new JLabel(icon, SwingConstants.CENTER);
						label.setOpaque(true);
						label.setToolTipText(toolTip);
						return label;
					}

					public Component getTableCellRendererComponent(JTable table, Object value,
																   boolean isSelected, boolean hasFocus, int row, int column) {
						JLabel toShow = ((Boolean)value).booleanValue() ? mPeerReviewFlag : mEmptyLabel;
						if (isSelected) {
							toShow.setForeground(table.getSelectionForeground());
							toShow.setBackground(table.getSelectionBackground());
						} else {
							toShow.setForeground(table.getForeground());
							toShow.setBackground(table.getBackground());
						}
						return toShow;
					}
				}, null,
				new ColumnDefault(DefaultColumnVisibility.NOT_VISIBLE,
								  TernarySortOrder.FIRST_DESCENDING, 70),
				"Peer Review");
	}

	public void extendPatientOrderDisplay(WorklistOrder order, boolean selected, boolean mostRecent,
										  OrderDisplayContainer displayContainer) {
		EventQueueUtilities.ensureEventDispatcherThread();

		// Runs before any early return, so column visibility is updated for every order displayed.
		// init must have run already, since it sets the table interface and item id used here.
		mPatientOrderTableInterface.setColumnVisible(PeerReviewPatientOrderColumn.PEER_REVIEW_COLUMN, getPendingPeerReview(false) != null);

		// Without a current accession, init started no query, so no peer review section is added.
		if (mUniversalItemId.getAccessionNumber() == null) {
			return;
		}

		// A prior with no available report, or one read by this reviewer, gets no panel; if it was
		// flagged anyway, only a warning is logged.
		if(!WorklistOrderUtils.hasAvailableReport(order, mOrderStatusConfig)) {
			if(isPriorFlaggedToPeerReview(order.getAccessionNumber())){
				DebugUtilities.printWarning("Prior Acc# " + order.getAccessionNumber() + " should not be flagged to Peer Review as it does not have an available report");
			}
			return;
		}

		if(WorklistOrderUtils.hasBeenInterpretedBySameRadiologist(order, mReviewerRisId)) {
			if(isPriorFlaggedToPeerReview(order.getAccessionNumber())){
				DebugUtilities.printWarning("Prior Acc# " + order.getAccessionNumber() + " should not be flagged to Peer Review as it has been interpreted by same radiologist");
			}
			return;
		}

		displayContainer.addComponent(getComponent(order), TITLE);
	}

	/**
	 * One panel per accession is created on first display and reused afterwards.
	 */
	private JComponent getComponent(WorklistOrder order) {
		ExternalPeerReviewPanel panel = (ExternalPeerReviewPanel)mReviewPanelsByOrder.get(order.getAccessionNumber());
		if (panel == null) {
			panel = createComponent(order);
			mReviewPanelsByOrder.put(order.getAccessionNumber(), panel);
		}

		return panel.getContainer();
	}

	private ExternalPeerReviewPanel createComponent(WorklistOrder order) {
		ExternalPeerReview peerReview = (ExternalPeerReview)mPeerReviews.get(order.getAccessionNumber());

		// Creates the record if patientOrdersUpdated or makePeerReview has not yet made one for
		// this order.
		if (peerReview == null) {
			peerReview = new ExternalPeerReview(order, isPeerReviewRequired(order.getAccessionNumber()));
			mPeerReviews.put(order.getAccessionNumber(), peerReview);
		}

		ExternalPeerReviewPanel panel = new ExternalPeerReviewPanel(peerReview, mExternalPeerReviewLaunchManager);
		// While the query is running the panel is left as built; handleFinally's privateRefresh
		// updates all cached panels afterwards.
		if (!mQueryingForPeerReviewInfo) {
			refreshPeerReviewPanel(panel);
		}

		return panel;
	}

	/**
	 * Stores the table interface and item id that the display, table and listener code depend on.
	 * With no accession, the state lookup and query are skipped, leaving the assignment null and
	 * the query flag false.
	 */
	public void init(UniversalWorkflowItemId universalItemId, PatientOrderTableInterface patientOrderTableInterface) {
		mPatientOrderTableInterface = patientOrderTableInterface;
		mUniversalItemId = universalItemId;

		if (mUniversalItemId.getAccessionNumber() == null) {
			return;
		}

		mCurrentOrderLocalState = mLocalOrderStateTracker.getLocalState(WorklistOrderUtils.convert(mUniversalItemId));
		queryPeerReviewAssignmentAndQuotaAsync();
	}

	/**
	 * Clears the earlier results before starting, so nothing is flagged until new results arrive.
	 * The callbacks are run through Invoker.EVENT_THREAD_INVOKER.
	 */
	private void queryPeerReviewAssignmentAndQuotaAsync() {
		mQueryingForPeerReviewInfo = true;
		mPeerReviewAssignment = null;
		mPeerReviewQuota = null;

		CallableUtilities.execute(createQueryPeerReviewInfoTask(), new CallAdapter<PeerReviewInfo>() {
			public void handleSuccess(PeerReviewInfo peerReviewInfo) {
				mPeerReviewAssignment = peerReviewInfo.getPeerReviewAssignment();
				mPeerReviewQuota = peerReviewInfo.getPeerReviewQuota();
				// If the assignment has no prior accession, makePeerReview returns without adding
				// a record.
				makePeerReview(mPeerReviewAssignment.getPriorAccessionNumber());
			}

			// Clears the query flag and refreshes the table and every cached panel, so deferred
			// flags and quotas appear.
			public void handleFinally() {
				mQueryingForPeerReviewInfo = false;
				privateRefresh();
			}

			public void handleException(Exception e) {
				// on failure a fixed assignment and quota are used
				DebugManager.getDefault().printException("Query Failed ", e);
				mPeerReviewAssignment = new PeerReviewAssignment("10921");
				mPeerReviewQuota = new PeerReviewQuota(10, "Week", 2);
				makePeerReview(mPeerReviewAssignment.getPriorAccessionNumber());
			}
		}, Invoker.EVENT_THREAD_INVOKER);
	}

	/**
	 * Queries the quota, then the assignment, timing each for the trace log. An exception from
	 * either call ends the task before a PeerReviewInfo is built.
	 */
	private Callable createQueryPeerReviewInfoTask() {
		return new Callable<PeerReviewInfo>() {
			public PeerReviewInfo call() throws Exception {
				DebugUtilities.printTrace("Querying for PeerReviewQuota");
				long TStart = System.currentTimeMillis();
				PeerReviewQuota quota = mPeerReviewService.getPeerReviewQuota(mPeerReviewSessionInfo);
				DebugManager.getDefault().printTrace(">> Querying for PeerReviewQuota took: " + (System.currentTimeMillis() - TStart) + " ms." + " Quota = " + quota.getPeerReviewQuota() + "/" + quota.getReviewPeriod() + " - Done " + quota.getPeerReviewsDone());

				DebugUtilities.printTrace("Querying for PeerReviewAssignment");
				TStart = System.currentTimeMillis();
				PeerReviewAssignment assignment = mPeerReviewService.getPeerReviewAssignment(mPeerReviewSessionInfo, mUniversalItemId.getPatientId(), mUniversalItemId.getAccessionNumber());
				DebugManager.getDefault().printTrace(">> Querying for PeerReviewAssignment took: " + (System.currentTimeMillis() - TStart)+ " ms. Prior to review = " + assignment.getPriorAccessionNumber());

				return new PeerReviewInfo(assignment, quota);
			}
		};
	}

	/**
	 * Refreshes the table first, then pushes the current quota or the error state into every
	 * cached panel.
	 */
	private void privateRefresh() {
		refreshTable();
		for(Iterator iter = mReviewPanelsByOrder.entrySet().iterator(); iter.hasNext();) {
			final Map.Entry entry = (Map.Entry)iter.next();
			refreshPeerReviewPanel((ExternalPeerReviewPanel)entry.getValue());
		}
	}

	/**
	 * The column is shown only while getPendingPeerReview finds a pending review.
	 */
	private void refreshTable() {
		mPatientOrderTableInterface.setColumnVisible(PeerReviewPatientOrderColumn.PEER_REVIEW_COLUMN, getPendingPeerReview(false) != null);
		mPatientOrderTableInterface.refreshTable();
	}

	/**
	 * A null assignment means no query result is available, so the panel is set to its error
	 * state.
	 */
	private void refreshPeerReviewPanel(ExternalPeerReviewPanel panel) {
		if (mPeerReviewAssignment == null) {
			panel.setError();
		} else {
			panel.setPeerReviewQuota(mPeerReviewQuota);
		}
	}

	public void refresh() {
	}

	/**
	 * Must run on the event dispatch thread. It closes the launch manager and drops the cached
	 * panels; the review records and the registered state listener are left in place.
	 */
	public void close() {
		EventQueueUtilities.ensureEventDispatcherThread();

		mExternalPeerReviewLaunchManager.close();
		mReviewPanelsByOrder.clear();
	}

	/**
	 * Flagged means a record exists, it is required, and it is not yet done. Example: a required
	 * record marked done by PeerReviewDone returns false.
	 */
	private boolean isPriorFlaggedToPeerReview(final String accessionNumber) {
		ExternalPeerReview peerReview = (ExternalPeerReview)mPeerReviews.get(accessionNumber);
		return peerReview != null && peerReview.isRequired() && !peerReview.isDone();
	}

	public static class PeerReviewPatientOrderColumn {
		/**
		 * Key used to create the column and to toggle its visibility through the table interface.
		 */
		public static final GenericTableColumn PEER_REVIEW_COLUMN = PatientOrderColumn.create("PEER_REVIEW_COLUMN");
	}

	/**
	 * Implemented here and handed to the launch manager, which reports a finished review by
	 * accession number.
	 */
	public interface PeerReviewCompletedListener {
		void PeerReviewDone(final String accessionNumber);
	}

	/**
	 * Pairs the assignment and quota returned by the background task so that handleSuccess can
	 * store both.
	 */
	public static class PeerReviewInfo {
		private final PeerReviewAssignment mPeerReviewAssignment;
		private final PeerReviewQuota mPeerReviewQuota;

		public PeerReviewInfo(final PeerReviewAssignment assignment, final PeerReviewQuota quota) {
			mPeerReviewAssignment = assignment;
			mPeerReviewQuota = quota;
		}

		public PeerReviewAssignment getPeerReviewAssignment() {
			return mPeerReviewAssignment;
		}

		public PeerReviewQuota getPeerReviewQuota() {
			return mPeerReviewQuota;
		}
	}
}

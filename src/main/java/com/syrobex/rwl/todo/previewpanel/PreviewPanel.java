/*
 * For the order being viewed, loads every order of its patient and of candidate patients, shows
 * them in one table with each prior's relevancy, and fills the lower area with extender details
 * for the selected row. displayOrder records the active order id on the event thread and starts an
 * asynchronous search. Its listener gathers orders and candidate confidences; when the search
 * finishes, and only if that order is still the active one, showOrders puts the active order
 * first, refills the table, computes relevancy and selects it. mActiveOrderId and mOrders are read
 * again when the user changes the relevancy option, and table selections pass through a wrapping
 * listener that fills the details before forwarding.
 */
package com.syrobex.rwl.todo.previewpanel;

import DataModels.SearchFramework.MatchResult;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Panel.ScrollablePanel;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.mpiservice.lib.CandidatePatientInfo;
import com.syrobex.mpiservice.lib.CandidatePatientResults;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.relevancy.PriorRelevancyChangeListener;
import com.syrobex.rwl.relevancy.PriorRelevancyController;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher.PriorOrdersSearcherContext;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Shows the orders of the patient of one order: the patient's orders and those of candidate
 * patients in one table, with the automatic relevancy of each prior, and below it what the
 * extenders show for the selected order and its report.
 */
public class PreviewPanel implements PreviewArea {

    private final SearchStrategy mSearchStrategy;
    private final PreviewPanelListener mPreviewPanelListener;
    private final RelevantPriorManagerProvider mRelevantPriorManagerProvider;
    private final PreviewPanelExtender mPreviewPanelExtender;
    private final PatientRecordPanelExtender mPatientRecordPanelExtender;
    private final LinkedOrderPredicate mLinkedOrderPredicate;
    private final MultiPatientOrderTable mOrderTable;
    private final PriorRelevancyController mPriorRelevancyController;
    private final JPanel mOrderDisplayPanel = new JPanel();
    private final JTextArea mReportArea = new JTextArea();
    private final JSplitPane mComponent;

    /**
     * Null when nothing is shown. handleFinally compares a finished search's order with this field
     * to drop results that arrive after the user has moved on.
     */
    private OrderId mActiveOrderId;
    /**
     * The list last given to showOrders, with the active order first. findActiveOrder and
     * updateRelevancy read it; clearActiveWorklistOrder replaces it with an empty list.
     */
    private List mOrders = new ArrayList();

    public PreviewPanel(PatientOrderTableStructure tableStructure, SearchStrategy searchStrategy,
            PreferenceNodeInterface preferences, PreferenceNodeInterface oldPreferences,
            PriorRelevencyOptionProvider priorRelevencyOptionProvider, boolean isWritable,
            PreviewPanelListener previewPanelListener, RelevantPriorManagerProvider relevantPriorManagerProvider,
            PreviewPanelExtender previewPanelExtender, PatientRecordPanelExtender patientRecordPanelExtender,
            LinkedOrderPredicate linkedOrderPredicate) {
        mSearchStrategy = searchStrategy;
        mRelevantPriorManagerProvider = relevantPriorManagerProvider;
        mPreviewPanelExtender = previewPanelExtender;
        mPatientRecordPanelExtender = patientRecordPanelExtender;
        mLinkedOrderPredicate = linkedOrderPredicate;
        // The wrapper is built before the table and handed to it, so each row selection fills the
        // details area before the caller's listener hears of it.
        mPreviewPanelListener = createSelectionListener(previewPanelListener);
        mOrderTable = new MultiPatientOrderTable(new MultiPatientOrderTableModel(tableStructure,
                relevantPriorManagerProvider, linkedOrderPredicate), preferences, isWritable, mPreviewPanelListener);
        mPriorRelevancyController = new PriorRelevancyController(priorRelevencyOptionProvider,
                new PriorRelevancyChangeListener() {
                    public void relevancyOptionChanged() {
                        // false because the user changed the option, so the user's pick applies
                        // rather than the default one.
                        updateRelevancy(false);
                    }
                });

        mOrderDisplayPanel.setLayout(new BoxLayout(mOrderDisplayPanel, BoxLayout.Y_AXIS));
        mReportArea.setEditable(false);
        mReportArea.setLineWrap(true);
        mReportArea.setWrapStyleWord(true);
        JPanel bottom = new ScrollablePanel(20, 50, false, true);
        bottom.setLayout(new BorderLayout());
        bottom.add(mOrderDisplayPanel, BorderLayout.NORTH);
        bottom.add(mReportArea, BorderLayout.CENTER);
        mComponent = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mOrderTable.getMultiTableComponent(),
                new JScrollPane(bottom));
        // Extra height is split evenly between the table and the details area.
        mComponent.setResizeWeight(0.5);
    }

    public JComponent getComponent() {
        return mComponent;
    }

    public JComponent getPriorRelevancyComponent() {
        return mPriorRelevancyController.getComponent();
    }

    /**
     * Each call returns a new adapter, but every adapter works on the same table.
     */
    public PatientOrderTableInterface getPatientOrderTableInterface() {
        return new PatientOrderTableInterface() {
            public void refreshTable() {
                mOrderTable.getMultiTableComponent().repaint();
            }

            public void setColumnVisible(GenericTableColumn column, boolean selected) {
                mOrderTable.setColumnVisible(column, selected);
            }

            public void selectWorklistOrder(String accessionNumber) {
                // Linear scan of the visible rows: the first order whose accession number matches
                // is selected and focused. With no match the selection is left as it was, and a
                // null accessionNumber throws NullPointerException.
                for (Object order : mOrderTable.getAllVisibleWorklistOrders()) {
                    if (accessionNumber.equals(((WorklistOrder) order).getAccessionNumber())) {
                        mOrderTable.setSelectedRow(order);
                        mOrderTable.requestTableFocusForRow((WorklistOrder) order);
                        return;
                    }
                }
            }
        };
    }

    public void displayOrder(WorklistOrder order) {
        displayOrder(WorklistOrderUtils.extractOrderId(order));
    }

    /**
     * Searches the patient's orders, and on a deep scan those of candidate patients; the table is
     * filled once every part of the search has answered.
     */
    public void displayOrder(final OrderId orderId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Set before the search starts, so handleFinally can tell whether the result is still
        // wanted.
        mActiveOrderId = orderId;
        mOrderTable.displayRetievingMessage();
        clearOrderDisplay();
        mSearchStrategy.searchForPriorOrders(orderId.getPatientId(), true, new CompositeCallListener() {
            // A set, so an order returned by more than one part of the search appears once, as far
            // as WorklistOrder equality goes.
            private final Set mFoundOrders = new HashSet();
            // Patient id to confidence. A later candidate with the same id overwrites the earlier
            // value.
            private final Map mPatientSimilarity = new HashMap();
            private boolean mFailed;

            public void handlePartialSuccess(Object result, Object context) {
                // Compared by identity with the candidate context constant. Every other context is
                // taken to carry a MatchResult of worklist orders.
                if (context == PriorOrdersSearcherContext.MPI_CANDIDATE_PATIENT_CONTEXT) {
                    for (Iterator it = ((CandidatePatientResults) result).getCandidatePatientInfos().iterator(); it
                            .hasNext();) {
                        CandidatePatientInfo candidate = (CandidatePatientInfo) it.next();
                        mPatientSimilarity.put(candidate.getPatientId(), Double.valueOf(candidate.getConfidence()));
                    }
                } else {
                    mFoundOrders.addAll(((WorklistQueryResult) ((MatchResult) result).getResult()).getOrders());
                }
            }

            public void handlePartialException(Exception e, Object context) {
                DebugUtilities.printException("Unable to fetch the orders of patient " + orderId.getPatientId()
                        + " (" + context + ")", e);
                // Only remembered: the other parts still run, and their orders are still shown.
                mFailed = true;
            }

            public void handleCancel() {
            }

            public void handleFinally() {
                // A newer displayOrder or a clear has changed the active id, so this result is
                // dropped. Example: the user opens A, then B, and A's search ends last; A is not
                // equal to B, so A's orders never replace B's. After a clear the active id is null
                // and the check also fails.
                if (!orderId.equals(mActiveOrderId)) {
                    return;
                }
                // The error is shown only when a part failed and no part returned any order. A
                // partial failure that still found orders shows those orders.
                if (mFailed && mFoundOrders.isEmpty()) {
                    mOrderTable.displayErrorMessage();
                    mPreviewPanelListener.patientOrderFetchFailed();
                    return;
                }
                // Copied into a new list because showOrders reorders it.
                showOrders(new ArrayList(mFoundOrders), mPatientSimilarity);
            }
        });
    }

    public void refreshOrder(OrderId orderId) {
        mSearchStrategy.reset();
        displayOrder(orderId);
    }

    public void clearActiveWorklistOrder() {
        EventQueueUtilities.ensureEventDispatcherThread();
        mActiveOrderId = null;
        // An empty list makes findActiveOrder return null, so a relevancy change made after
        // clearing does nothing.
        mOrders = new ArrayList();
        mSearchStrategy.reset();
        mOrderTable.clear();
        clearOrderDisplay();
        mPreviewPanelExtender.reset();
    }

    public void showReport(String report) {
        mReportArea.setText(report);
    }

    private void showOrders(List orders, Map patientSimilarity) {
        mOrders = orders;
        WorklistOrder activeOrder = findActiveOrder();
        WorklistPatient activePatient = activeOrder == null ? null : activeOrder.getPatient();
        // The active order came out of this same list, so indexOf finds it. Example: [B, A, C]
        // with A active becomes [A, B, C].
        if (activeOrder != null) {
            // the table's group of a patient has its first order's patient: the active patient's is
            // the active order's, whatever the patient's other orders hold (class, location)
            orders.add(0, orders.remove(orders.indexOf(activeOrder)));
        }
        mOrderTable.replaceOrders(activePatient, mActiveOrderId, orders, patientSimilarity);
        // true applies the default relevancy option to the new list.
        updateRelevancy(true);
        // The listener hears of the new list before the active row is selected.
        mPreviewPanelListener.listOfWorklistOrdersUpdated(orders);
        if (activeOrder != null) {
            // If the search did not return the active order, nothing is selected and the details
            // area stays as displayOrder cleared it.
            mOrderTable.setSelectedRow(activeOrder);
            displayOrderDetails(activeOrder);
        }
    }

    /**
     * Returns the first order whose extracted id equals the active id. Returns null when there is
     * none, including after a clear, when the active id is null.
     */
    private WorklistOrder findActiveOrder() {
        for (Iterator it = mOrders.iterator(); it.hasNext();) {
            WorklistOrder order = (WorklistOrder) it.next();
            if (WorklistOrderUtils.extractOrderId(order).equals(mActiveOrderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * The default relevancy option applies to a new list of orders; a changed option applies the
     * one the user picked.
     */
    private void updateRelevancy(boolean useDefaultOption) {
        WorklistOrder activeOrder = findActiveOrder();
        // No active order means there is nothing to judge priors against, for example after a
        // clear or when the search did not return it.
        if (activeOrder == null) {
            return;
        }
        // The manager is looked up for the active order, so relevancy is stored against that
        // order.
        RelevantPriorManager relevantPriorManager = mRelevantPriorManagerProvider.getRelevantPriorManager(mActiveOrderId);
        // The ids of every listed order are recorded as existing on PACS before relevancy is set.
        Set existingOrderIds = new HashSet();
        for (Iterator it = mOrders.iterator(); it.hasNext();) {
            existingOrderIds.add(WorklistOrderUtils.extractOrderId((WorklistOrder) it.next()));
        }
        relevantPriorManager.setExistsOnPacs(existingOrderIds);
        relevantPriorManager.setRelevant(mPriorRelevancyController.computeOrderRelevancy(mOrders, activeOrder,
                useDefaultOption, mLinkedOrderPredicate));
        // Repainted so the table shows the new relevancy at once.
        mOrderTable.getMultiTableComponent().repaint();
    }

    private PreviewPanelListener createSelectionListener(final PreviewPanelListener listener) {
        return new PreviewPanelListener() {
            public void listOfWorklistOrdersUpdated(List worklistOrders) {
                listener.listOfWorklistOrdersUpdated(worklistOrders);
            }

            public void patientOrderSelected(WorklistOrder worklistOrder) {
                // The details area is filled before the caller's listener is told, so the caller
                // sees it already updated.
                displayOrderDetails(worklistOrder);
                listener.patientOrderSelected(worklistOrder);
            }

            public void patientOrderFetchFailed() {
                listener.patientOrderFetchFailed();
            }
        };
    }

    /**
     * What the extenders add for the selected order; the active order is the primary one.
     */
    private void displayOrderDetails(WorklistOrder order) {
        // Cleared first so panels from the previous selection don't pile up; a null order leaves
        // the area empty.
        clearOrderDisplay();
        if (order == null) {
            return;
        }
        // Extenders get primary = true only for the active order itself, not for the other orders
        // of the patient.
        boolean isPrimaryOrder = WorklistOrderUtils.extractOrderId(order).equals(mActiveOrderId);
        OrderDisplayContainer container = new OrderDisplayContainer() {
            public void addComponent(JComponent orderDisplay, String panelName) {
                orderDisplay.setBorder(BorderFactory.createTitledBorder(panelName));
                mOrderDisplayPanel.add(orderDisplay);
            }

            // Delegates to the two-argument form, so the panel gets the same titled border.
            public void addComponent(JComponent orderDisplay, String panelName, UiColorScheme uiColorScheme) {
                addComponent(orderDisplay, panelName);
            }
        };
        // The selected order is passed alone, with no linked orders.
        mPreviewPanelExtender.extendPatientOrderDisplay(new LinkedOrders(order), isPrimaryOrder, container,
                PreviewPanelExtender.PreviewPanelContext.MAIN);
        mPatientRecordPanelExtender.extendPatientOrderDisplay(order, isPrimaryOrder, true, container);
        // Revalidate and repaint are needed after children are added, or Swing keeps the old
        // layout on screen.
        mOrderDisplayPanel.revalidate();
        mOrderDisplayPanel.repaint();
    }

    private void clearOrderDisplay() {
        mOrderDisplayPanel.removeAll();
        // The report text is cleared as well, so a report shown before a new selection is wiped by
        // that selection.
        mReportArea.setText("");
        mOrderDisplayPanel.revalidate();
        mOrderDisplayPanel.repaint();
    }
}

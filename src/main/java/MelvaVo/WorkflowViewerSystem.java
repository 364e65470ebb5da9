/*
 * Connects an external worklist to the viewers. Order requests load, refresh, prefetch, focus or
 * close items through the repository and the viewers it holds, and order events from the converter
 * are relayed to a listener that is set later through setViewerListener. The converter gets
 * default locking and tab-closing handlers in the constructor; the load methods swap in
 * caller-supplied handlers for one call and then install fresh defaults. A locking error asks the
 * user whether to view read-only or close the order.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.google.common.base.Predicate;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.ViewerSystem;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowViewerListener;
import com.syrobex.worklist.workflow.WorklistLoadType;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowViewerSystem implements ViewerSystem {

    /**
     * Null until setViewerListener is called. confirmClosing and confirmClosingItems need it set,
     * while the notify methods skip it when it is null.
     */
    private WorkflowViewerListener listener;
    /**
     * Receives every handler change; at any time it holds exactly one locking handler and one tab
     * listener.
     */
    private final OrderEventConverter converter;
    private final ProtocolRepository eventBus;

    /**
     * The defaults made here are fresh instances; later load calls replace them and then install
     * new default instances again.
     */
    public WorkflowViewerSystem(ProtocolRepository eventBus) {
        listener = null;
        this.eventBus = eventBus;
        this.converter = new OrderEventConverter(eventBus);
        converter.setLockingErrorHandler(createLockingErrorHandler());
        converter.setOrderClosingTabListener(createOrderClosingTabListener());
        // Converter callbacks are forwarded to whichever listener is set later, so every notify
        // method tolerates a null listener.
        converter.setViewerListener(new WorkflowViewerListener() {

            @Override
            public void orderBackgrounded(OrderEvent orderEvent) {
                dispatchBackgrounded(WorkflowViewerSystem.this, orderEvent);
            }

            @Override
            public void orderClosed(OrderEvent orderEvent) {
                dispatchClosed(WorkflowViewerSystem.this, orderEvent);
            }

            @Override
            public void orderCurrent(OrderEvent orderEvent) {
                dispatchCurrent(WorkflowViewerSystem.this, orderEvent);
            }

            @Override
            public List confirmClosing(final UniversalWorkflowItemId universalWorkflowItemId) {
                // Closing confirmation is answered by this class's confirmClosing, not by the
                // converter's listener.
                throw new IllegalStateException("Should not call this");
            }
        });
    }

    /**
     * A null locking handler from the caller is set as it is, whereas a null tab listener is
     * replaced by the default through applyTabListener.
     */
    @Override
    public void dictateOrder(UniversalWorkflowItemId universalWorkflowItemId, String s, WorklistLockingErrorHandler worklistLockingErrorHandler, OrderClosingTabListener orderClosingTabListener) {
        // The caller's handlers apply only while this load runs; defaults are restored afterwards
        // for later events.
        converter.setLockingErrorHandler(worklistLockingErrorHandler);
        applyTabListener(orderClosingTabListener);
        WorklistLoader.loadItem(universalWorkflowItemId, eventBus, s, WorklistLoadType.DICTATE);
        converter.setLockingErrorHandler(createLockingErrorHandler());
        applyTabListener(createOrderClosingTabListener());
    }

    @Override
    public void viewOrder(UniversalWorkflowItemId universalWorkflowItemId, String s, OrderClosingTabListener listener) {
        // Unlike dictateOrder, this leaves the locking handler alone, so the default one applies
        // during a view load.
        applyTabListener(listener);
        WorklistLoader.loadItem(universalWorkflowItemId, eventBus, s, WorklistLoadType.VIEW);
        applyTabListener(createOrderClosingTabListener());
    }

    @Override
    public void refreshOrder(UniversalWorkflowItemId universalWorkflowItemId) {
        // No tab listener is active during a refresh; the default is restored once it returns.
        converter.setOrderClosingTabListener((OrderClosingTabListener) null);
        // The refresh passes the loader only the item and the repository, with no string or load
        // intention.
        WorklistLoader.refreshItem(universalWorkflowItemId, eventBus);
        applyTabListener(createOrderClosingTabListener());
    }

    @Override
    public void openOrderInUnkownMode(UniversalWorkflowItemId universalWorkflowItemId, String s, OrderClosingTabListener orderClosingTabListener) {
        applyTabListener(orderClosingTabListener);
        // Performs the same swap as viewOrder, but tells the loader the intention is unknown.
        WorklistLoader.loadItem(universalWorkflowItemId, eventBus, s, WorklistLoadType.UNKNOWN_INTENTION);
        applyTabListener(createOrderClosingTabListener());
    }

    private void applyTabListener(OrderClosingTabListener listener) {
        // A null listener falls back to the default one rather than clearing it.
        converter.setOrderClosingTabListener(listener == null ? createOrderClosingTabListener() : listener);
    }

    @Override
    public void makeCurrent(UniversalWorkflowItemId universalWorkflowItemId) {
        // Only an item that is already loaded is activated; an unknown item is ignored rather than
        // loaded.
        if (WorklistLoader.isItemLoaded(universalWorkflowItemId, eventBus)) {
            WorkflowItemLookup.findItem(eventBus, universalWorkflowItemId).activate();
        }
    }

    @Override
    public void prefetchOrder(WorkflowItemId workflowItemId) {
        // The prefetch is keyed by patient ID and accession number only, and uses the repository's
        // data source.
        StudyPrefetchTask.prefetch(this.eventBus.getDataSource(), this.eventBus, workflowItemId.getPatientId(), workflowItemId.getAccessionNumber());
    }

    @Override
    public void closeOrder(UniversalWorkflowItemId universalWorkflowItemId) {
        // Every viewer window is checked, so each window showing the item is handled, not just the
        // first.
        for (Viewer frame : this.eventBus.getViewers()) {
            if (frame.getWindowType() != FrameType.VIEWER)
                continue;
            if (!WorkflowItemIds.isSameItem(universalWorkflowItemId, frame.getLoadManager().getWorkflowItemId()))
                continue;
            // When the frame is the session's only viewer its series are cleared and the frame
            // stays; otherwise that viewer closes.
            if (frame.getContext().getViewers().size() == 1) {
                frame.getImageLayout().clearSeries();
                continue;
            }
            frame.setUpContent();
        }

    }

    @Override
    public List confirmClosing(UniversalWorkflowItemId id) {
        if (listener == null) {
            throw new IllegalStateException("IvFacade:mViewerListener is not initialized");
        }
        final List questions = new ArrayList();
        // Gathers save questions from every viewer showing this item, in viewer order.
        final Predicate predicate = MatchFactory.forWorkflowItem(id);
        for (Viewer viewer : (Collection<Viewer>) eventBus.getViewers()) {
            if (predicate.apply(viewer)) {
                // Each matching viewer's closing metadata is appended in full, so the result can
                // hold several questions per item and is empty when no viewer matches.
                final List closingQuestions = viewer.getClosingMetadata();
                questions.addAll(closingQuestions);
            }
        }
        return questions;

    }

    @Override
    public void setViewerListener(WorkflowViewerListener listener) {
        this.listener = listener;
    }

    /**
     * Each of the three notify methods drops the event when no listener is set.
     */
    private void notifyClosed(OrderEvent event) {
        if (listener != null)
            listener.orderClosed(event);
    }

    private void notifyCurrent(OrderEvent event) {
        if (listener != null)
            listener.orderCurrent(event);
    }

    private void notifyBackgrounded(OrderEvent event) {
        if (listener != null)
            listener.orderBackgrounded(event);
    }

    /**
     * Unlike confirmClosing, this asks the external listener directly and has no null check, so
     * setViewerListener must be called first.
     */
    public List confirmClosingItems(UniversalWorkflowItemId universalWorkflowItemId) {
        return listener.confirmClosing(universalWorkflowItemId);
    }

    @Override
    public Map getLocalImageCount(Set set) throws IOException, IllegalArgumentException {
        // A new query object is created on each call, and its exceptions reach the caller.
        return (new PacsCountQuery()).countByPacsKey(set);
    }

    public void releaseListener() {
        converter.releaseListener();
    }

    @Override
    public void notifyOfNewPriorOrders(UniversalWorkflowItemId universalWorkflowItemId, Set set) {
        // Every viewer is offered the new priors, not only the viewers showing the given item.
        for (Viewer viewer : this.eventBus.getViewers()) {
            PriorOrderReceiver receiver = (PriorOrderReceiver) viewer.findComponentOfType(PriorOrderReceiver.class);
            // Viewers without a prior-order receiver are skipped.
            if (receiver == null) {
                continue;
            }
            receiver.handleNewPriorOrders(universalWorkflowItemId, set);
        }
    }

    @Override
    public void patientPriorOrderSelected(UniversalWorkflowItemId id, OrderId orderId) {
        // The lookup finds the viewer that holds the item, the same lookup makeCurrent uses.
        final Viewer frame = WorkflowItemLookup.findItem(eventBus, id);
        // No-op when the item is not open in any viewer.
        if (frame == null) {
            return;
        }
        // The order ID goes to the thumbnails layout of the viewer found for the item.
        final OrderPanelHandler ref = ThumbnailsPlugin.getLayout(frame);
        ref.setOrderId(orderId);
    }

    private WorklistLockingErrorHandler createLockingErrorHandler() {
        // Both kinds of lock error get the same prompt and the same handling.
        return new WorklistLockingErrorHandler() {

            @Override
            public void lockError(String s, UniversalWorkflowItemId id) {
                handleLockingError(s, id);
            }

            @Override
            public void unknownLockingError(String s, UniversalWorkflowItemId id) {
                handleLockingError(s, id);
            }

            private void handleLockingError(String message, UniversalWorkflowItemId id) {
                int code = promptViewOnly(id, message);
                // Option 0 is "View-Only" and -1 is the dialog being dismissed; both keep the
                // order open. Only "Close Order" goes on to close.
                if (code == 0 || code == -1) {
                    return;
                }

                // The order closes only if the user confirms the save prompt.
                if (ConfirmationDialogs.confirmClose(null, confirmClosing(id), null, "Save modified items?", "Closing order " + id.getAccessionNumber(), "Close", true, true))
                    closeOrder(id);

            }


        };
    }

    private OrderClosingTabListener createOrderClosingTabListener() {
        // The listener reads the enclosing instance's repository each time a last tab closes.
        return new OrderClosingTabListener() {
            @Override
            public void lastTabClosed(UniversalWorkflowItemId id) {
                final SearchFrame searchFrame = getEventBus(WorkflowViewerSystem.this).getSearchFrame();
                // Nothing to focus when no search frame exists.
                if (searchFrame == null) {
                    return;
                }
                DebugManager.getDefault().printTrace("Setting focus on Search tab since the last patient record tab was closed (" + id + ") and it was launched from there");
                // The tab is selected by the name "PatientSearch"; the item ID only appears in the
                // trace message.
                searchFrame.selectTab("PatientSearch");
            }
        };
    }

    /**
     * Returns the index of the chosen entry in optionNames: 0 for View-Only and 1 for Close Order.
     */
    private static int showViewOnlyDialog(UniversalWorkflowItemId id, java.lang.String s) {
        java.lang.String[] optionNames = new java.lang.String[]{"View-Only", "Close Order"};
        // The default button is the last option, "Close Order".
        return GuiUtilities.Dialog.MultiMonitorOptionDialog.showOptionDialog(null, s + "\n\nWould you like to view the images anyway?", "Open order \'" + id.getAccessionNumber() + "\' in View-Only?", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, optionNames, optionNames[optionNames.length - 1]);
    }


    /**
     * The converter listener uses these static bridges to reach the private notify methods of the
     * given instance.
     */
    public static void dispatchBackgrounded(WorkflowViewerSystem workflowViewerSystem, OrderEvent orderEvent) {
        workflowViewerSystem.notifyBackgrounded(orderEvent);
    }

    public static void dispatchClosed(WorkflowViewerSystem workflowViewerSystem, OrderEvent orderEvent) {
        workflowViewerSystem.notifyClosed(orderEvent);
    }


    public static void dispatchCurrent(WorkflowViewerSystem workflowViewerSystem, OrderEvent orderEvent) {
        workflowViewerSystem.notifyCurrent(orderEvent);
    }

    /**
     * Used by the locking handler, whose returned index decides whether the order stays open.
     */
    public static int promptViewOnly(UniversalWorkflowItemId id, java.lang.String message) {
        return WorkflowViewerSystem.showViewOnlyDialog(id, message);
    }


    /**
     * Used by the tab listener to read the repository of the given system.
     */
    public static ProtocolRepository getEventBus(WorkflowViewerSystem workflowViewerSystem) {
        return workflowViewerSystem.eventBus;
    }
}

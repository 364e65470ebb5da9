/*
 * Builds the signing tab: a refresh control and the table of items awaiting signature on the left;
 * on the right, an order summary, the report editor and detailed order info. The table controller
 * drives this tab through updateSigningItem, setReadOnly and reset. updateSigningItem fills both
 * order views and asks the signing manager to load the report into the editor. The Sign button,
 * and the save choice offered at session close, both go through doSign. doSign signs the editor's
 * item id, version and content, then releases the lock, empties the editor and tells the table to
 * drop the item. mCurrentItem holds the item last given, for opening its images.
 */
package com.syrobex.rwl.tosign;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The To Sign tab in Swing: the reports waiting for the user's signature on the left; on the right
 * the order, the report, which the user may correct, and the Sign button. Selecting a report takes
 * its signature lock; signing it removes it from the list.
 */
public class ToSignSwingBased implements ToSignTableController.ToSignTab {

    private final SigningOperationManager mSigningOperationManager;
    private final SigningItemLockOperationManager mLockOperationManager;
    private final ToSignTabHeader mTabHeader = new ToSignTabHeader();
    private final HtmlReportEditor mReportEditor = new HtmlReportEditor();
    private final QuickOrderInfo mQuickOrderInfo = new QuickOrderInfo();
    private final DetailedOrderInfo mDetailedOrderInfo;
    private final ToSignTableController mTableController;
    private final ToSignTablePeriodicRefreshController mRefreshController;
    private final JSplitPane mComponent;
    private final String mUserName;
    /**
     * Starts as NULL_INSTANCE rather than null, so viewImages can call it before
     * setWorkflowMediatorControl without a null check.
     */
    private WorkflowMediatorControl mWorkflowMediatorControl = WorkflowMediatorControl.NULL_INSTANCE;
    /**
     * The item last passed to updateSigningItem; null after reset.
     */
    private SigningItem mCurrentItem;

    public ToSignSwingBased(PreferenceNodeInterface preferenceNode, WorklistDataService dataService,
            InteleWorklistFeatureExtenderFactory extenderFactory, SessionIdTracker sessionIdTracker) {
        mSigningOperationManager = new SigningOperationManager(dataService.getSigningServices2());
        // The lock manager wraps the signing manager, and the table controller gets both this tab
        // and the lock manager. The refresh controller needs the table controller, so it is built
        // after it.
        mLockOperationManager = new SigningItemLockOperationManager(mSigningOperationManager);
        mDetailedOrderInfo = new DetailedOrderInfo(extenderFactory);
        mTableController = new ToSignTableController(this, preferenceNode, dataService, mLockOperationManager);
        mRefreshController = new ToSignTablePeriodicRefreshController(sessionIdTracker, mSigningOperationManager,
                mTableController);
        mUserName = dataService.getUser().getUsername();
        mReportEditor.addEventListener(new ToSignReportEditorEventListener() {
            public void saveReport(SigningItemId signingItemId, String reportVersion) {
                // The signing services keep no draft: the edited report goes with its signature.
            }

            public void signReport(SigningItemId signingItemId) {
                doSign();
            }

            public void viewImages(SigningItemId signingItemId) {
                // Images open only when the request names the item currently shown; an id left
                // from an earlier item is ignored.
                if (mCurrentItem != null && mCurrentItem.getItemId().equals(signingItemId)) {
                    mWorkflowMediatorControl.viewOrder(createUniversalWorkflowItemId(mCurrentItem), mUserName, null);
                }
            }
        });

        JPanel left = new JPanel(new BorderLayout());
        left.add(mRefreshController.getComponent(), BorderLayout.NORTH);
        left.add(new JScrollPane(mTableController.getComponent()), BorderLayout.CENTER);
        JPanel right = new JPanel(new BorderLayout());
        right.add(mQuickOrderInfo.getComponent(), BorderLayout.NORTH);
        JSplitPane reportAndOrder = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mReportEditor.getComponent(),
                mDetailedOrderInfo.getComponent());
        reportAndOrder.setResizeWeight(0.5);
        right.add(reportAndOrder, BorderLayout.CENTER);
        mComponent = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        // The list side gets 40 percent of any extra width.
        mComponent.setResizeWeight(0.4);
        // Resetting before the first refresh leaves the editor empty with Sign disabled until an
        // item is chosen.
        reset();
        // The list is asked for at once, then every 90 seconds.
        mRefreshController.refresh();
    }

    public Component getComponent() {
        return mComponent;
    }

    public JComponent getTabHeaderComponent() {
        return mTabHeader.getComponent();
    }

    public void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl) {
        mWorkflowMediatorControl = workflowMediatorControl;
    }

    /**
     * A closed order may just have been dictated, so the list is asked for again.
     */
    public WorkflowMediatorListener getWorkflowMediatorListener() {
        return new WorkflowMediatorListener.WorkflowMediatorAdapter() {
            public void flagOrderAsClosed(OrderEvent orderEvent) {
                mRefreshController.refresh();
            }
        };
    }

    /**
     * Corrections not signed yet keep the session open until the user signs or drops them.
     */
    public List confirmSessionClosing() {
        if (!mReportEditor.isDirty()) {
            // With no unsigned edits, an empty list lets the session close without asking.
            return Collections.EMPTY_LIST;
        }
        List closingMetadata = new ArrayList();
        // The save choice signs the edited report, discard drops the item and empties the views,
        // and cancel leaves everything as it is.
        closingMetadata.add(new ClosingMetadata(ClosingMetadata.ClosingContext.SIGNING_WORKLIST,
                "The report being signed has unsaved changes.", new CloseCommand() {
                    public void save() {
                        doSign();
                    }

                    public void discard() {
                        reset();
                    }

                    public void cancel() {
                    }
                }));
        return closingMetadata;
    }

    public void handleSessionClosed() {
        // Any report still being fetched is cancelled and every signature lock is released before
        // refreshing stops and the editor drops its listeners.
        mSigningOperationManager.cancelReportQuery();
        mLockOperationManager.tryToCancelAllSignatureLocks();
        mRefreshController.dispose();
        mReportEditor.dispose();
    }

    public boolean isReportDirty() {
        return mReportEditor.isDirty();
    }

    public boolean confirmDiscardChanges() {
        return ToSignSwingBasedUtils.confirmDiscardChanges();
    }

    /**
     * The signed report leaves the list; a refused signature keeps it there, still locked.
     */
    public void doSign() {
        SigningItemId signingItemId = mReportEditor.getSigningItemId();
        // Null when no report is loaded, for example after reset; signing then does nothing.
        if (signingItemId == null) {
            return;
        }
        try {
            // The version recorded when the report was loaded goes with the edited content.
            mSigningOperationManager.doSign(signingItemId, mReportEditor.getReportVersion(),
                    mReportEditor.getReportContent());
        } catch (ServiceException e) {
            // After a failure, the lock, the editor contents and the list entry are all left as
            // they were.
            ToSignSwingBasedUtils.handleException("Sign Report", e);
            return;
        }
        // The lock is marked released only after a successful signature.
        mLockOperationManager.setSignatureUnlocked(signingItemId);
        mReportEditor.reset();
        mTableController.removeItemfromWorklist();
    }

    public void updateSigningItem(SigningItem item) {
        mCurrentItem = item;
        LinkedOrders linkedOrders = createLinkedOrders(item);
        mQuickOrderInfo.setOrders(linkedOrders);
        mDetailedOrderInfo.setOrders(linkedOrders);
        // Made editable before the report is loaded, because loading enables Sign only when the
        // editor is editable. The table controller may still call setReadOnly(true) afterwards.
        mReportEditor.setReadOnly(false);
        mSigningOperationManager.updateReportToSign(item, mReportEditor);
    }

    public void setReadOnly(boolean readOnly) {
        mReportEditor.setReadOnly(readOnly);
    }

    public void reset() {
        mCurrentItem = null;
        mSigningOperationManager.cancelReportQuery();
        mQuickOrderInfo.reset();
        mDetailedOrderInfo.reset();
        mReportEditor.reset();
    }

    public void updateCounterAndIndicator(int itemCount, boolean statCasePriorityFound) {
        // Only the count is shown in the header.
        mTabHeader.setSigningWorklistSize(itemCount);
    }

    /**
     * The first order is the primary id and the rest are linked. Example: orders [A, B, C] give
     * primary A and linked {B, C}. The item must hold at least one order: with none, subList(1, 0)
     * throws.
     */
    private static UniversalWorkflowItemId createUniversalWorkflowItemId(SigningItem item) {
        List orders = item.getWorklistOrders();
        ImmutableSet.Builder linked = ImmutableSet.builder();
        for (Object order : orders.subList(1, orders.size())) {
            linked.add(WorklistOrderUtils.extractOrderId((WorklistOrder) order));
        }
        return OrderLinkingUtilities.createUniversalWorkflowItemId(
                WorklistOrderUtils.extractOrderId((WorklistOrder) orders.get(0)), linked.build());
    }

    /**
     * The item's first order leads the others.
     */
    private static LinkedOrders createLinkedOrders(SigningItem item) {
        List orders = item.getWorklistOrders();
        // The linked orders go into a set, so a repeated order is kept once.
        return new LinkedOrders(orders.get(0), Sets.newHashSet(orders.subList(1, orders.size())));
    }

    /**
     * The report as HTML, editable unless the signature lock was refused.
     */
    private static final class HtmlReportEditor implements ToSignReportEditor {
        private final JEditorPane mEditorPane = new JEditorPane("text/html", "");
        private final JButton mSignButton = new JButton();
        private final JPanel mComponent = new JPanel(new BorderLayout());
        /**
         * Listeners told of Sign clicks; dispose clears them.
         */
        private final List mListeners = new ArrayList();
        private SigningItemId mSigningItemId;
        private String mReportVersion;
        /**
         * True once the user edits the loaded report; cleared whenever a report is loaded or the
         * editor is reset.
         */
        private boolean mDirty;
        /**
         * True while the code itself replaces the text, so those document changes don't count as
         * edits.
         */
        private boolean mLoading;

        HtmlReportEditor() {
            mSignButton.setAction(new AbstractAction("Sign") {
                // The current item id goes to every listener; after a reset it is null, but the
                // button is then disabled.
                public void actionPerformed(ActionEvent e) {
                    for (Iterator it = mListeners.iterator(); it.hasNext();) {
                        ((ToSignReportEditorEventListener) it.next()).signReport(mSigningItemId);
                    }
                }
            });
            mEditorPane.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                public void changedUpdate(DocumentEvent e) {
                    // A style change, as the look and feel's font and colour, is no edit of the report
                }
            });
            // The report takes the look and feel's font and text colour, as the theme's other report panes
            mEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            mComponent.add(new JScrollPane(mEditorPane), BorderLayout.CENTER);
            mComponent.add(mSignButton, BorderLayout.SOUTH);
        }

        /**
         * Text changes made while loading don't mark the report dirty.
         */
        private void changed() {
            if (!mLoading) {
                mDirty = true;
            }
        }

        public JComponent getComponent() {
            return mComponent;
        }

        public void setReportToSign(SigningItem signingItem, ReportToSign reportToSign) {
            // Set around setText, and cleared in finally so a failing load cannot leave edits
            // ignored for good.
            mLoading = true;
            try {
                mEditorPane.setText(reportToSign.getReportConent());
                // The caret goes to the start so the top of the report is in view.
                mEditorPane.setCaretPosition(0);
            } finally {
                mLoading = false;
            }
            mSigningItemId = signingItem.getItemId();
            // Kept so doSign can send the version the user edited.
            mReportVersion = reportToSign.mReportVersion;
            mDirty = false;
            // Sign is enabled only if the editor was editable when the report loaded. Example:
            // setReadOnly(true) before loading leaves Sign disabled.
            mSignButton.setEnabled(mEditorPane.isEditable());
        }

        public void reset() {
            mLoading = true;
            try {
                mEditorPane.setText("");
            } finally {
                mLoading = false;
            }
            mSigningItemId = null;
            mReportVersion = null;
            mDirty = false;
            // No item is loaded, so Sign is disabled.
            mSignButton.setEnabled(false);
        }

        public String getReportContent() {
            return mEditorPane.getText();
        }

        public String getReportVersion() {
            return mReportVersion;
        }

        public SigningItemId getSigningItemId() {
            return mSigningItemId;
        }

        public boolean isDirty() {
            return mDirty;
        }

        public void setReadOnly(boolean flag) {
            mEditorPane.setEditable(!flag);
            // Sign needs both an editable editor and a loaded item. Example: setReadOnly(false)
            // right after reset still leaves Sign disabled, because the id is null.
            mSignButton.setEnabled(!flag && mSigningItemId != null);
        }

        public void addEventListener(ToSignReportEditorEventListener eventListener) {
            mListeners.add(eventListener);
        }

        public void dispose() {
            // After this, Sign clicks and viewImages requests no longer reach the tab.
            mListeners.clear();
        }
    }
}

/*
 * Adds a "Peer Review" component to the patient record display for orders whose report is
 * available and which were not interpreted by the reviewing radiologist. Each workflow item gets
 * one PeerReviewPanel, which is created on first display and then cached in a map. refresh() and
 * confirmClosing() both walk that same cache, so they only see orders that have been displayed
 * since this extender was built. Service calls go through an anonymous PeerReviewServices2. It
 * builds a new client for every call and falls back to fixed action and opinion lists when the
 * client only supports the older interface.
 */
package com.syrobex.rwl.workflowquality;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.datamodels.workflowquality.CustomUserFieldType;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.workflowqualityservice.lib.PeerReviewClient;
import com.syrobex.workflowqualityservice.lib.PeerReviewServices1;
import com.syrobex.workflowqualityservice.lib.PeerReviewServices2;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class PeerReviewPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {
    private static final String TITLE = "Peer Review";
    /**
     * Maps each WorkflowItemId to its PeerReviewPanel. Entries are only ever added, so a panel and
     * its state last as long as this extender does, even after refresh().
     */
    private final Map mReviewPanelsByOrder = new HashMap();
    private final PeerReviewServices2 mPeerReviewServices;
    private final Hl7OrderStatusConfig mOrderStatusConfig;
    /**
     * RIS id of the current reviewer, compared against the order's interpreting radiologist so
     * that nobody is offered a review of their own report.
     */
    private final String mReviewerRisId;

    public PeerReviewPatientRecordPanelExtender(SessionInfoProvider sessionInfoProvider, Hl7OrderStatusConfig orderStatusConfig, String reviewerRisId) {
        super();

        // Built once here, but it reads the session id from the tracker on each call, so a renewed
        // session id is picked up without rebuilding the services.
        mPeerReviewServices = createPeerReviewServices(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(),
                sessionInfoProvider.getSessionIdTracker());

        mReviewerRisId = reviewerRisId;
        mOrderStatusConfig = orderStatusConfig;
    }

    public void extendPatientOrderDisplay(WorklistOrder order, boolean includedInMultipleSelection, boolean classifiedOnly, OrderDisplayContainer container) {
        // Both checks must pass before any panel is created or cached, so orders that fail them
        // never enter the map.
        if (!WorklistOrderUtils.hasAvailableReport(order, mOrderStatusConfig)) {
            return;
        }

        if (WorklistOrderUtils.hasBeenInterpretedBySameRadiologist(order, mReviewerRisId)) {
            return;
        }

        JComponent component = getComponent(order);
        container.addComponent(component, "Peer Review");
    }

    /**
     * Only invalidates the cached panels and does not remove them. The next display of the same
     * workflow item gets back the same panel rather than a new one.
     */
    public void refresh() {
        for (Iterator iter = mReviewPanelsByOrder.values().iterator(); iter.hasNext(); ) {
            PeerReviewPanel panel = (PeerReviewPanel)iter.next();
            panel.invalidate();
        }
    }

    /**
     * Gathers closing metadata from every cached panel and skips panels that return null. With no
     * panels, or none holding metadata, the result is an empty list.
     */
    public ImmutableList confirmClosing() {
        final ImmutableList.Builder metadata = ImmutableList.builder();
        for (Iterator iter = mReviewPanelsByOrder.values().iterator(); iter.hasNext(); ) {
            PeerReviewPanel panel = (PeerReviewPanel)iter.next();
            final ClosingMetadata closingMetadata = panel.getClosingMetadata();
            if (closingMetadata != null) {
                metadata.add(closingMetadata);
            }
        }
        return metadata.build();
    }

    private JComponent getComponent(WorklistOrder order) {
        WorkflowItemId workflowItemId = com.syrobex.datamodels.worklist.util.WorklistOrderUtils.extractWorkflowItemId(order);
        // The lookup key is the workflow item id taken from the order, so two order objects for
        // the same item share one panel.
        PeerReviewPanel panel = (PeerReviewPanel)mReviewPanelsByOrder.get(workflowItemId);
        if (panel == null) {
            panel = createComponent(order);
            mReviewPanelsByOrder.put(workflowItemId, panel);
        }
        return panel.getContainer();
    }

    private PeerReviewPanel createComponent(WorklistOrder order) {
        PeerReviewPanel panel = new PeerReviewPanel(mPeerReviewServices, order);
        // Runs before the panel is cached and returned, so its existing-review state is checked
        // once, at creation.
        panel.checkForExistingReview();
        return panel;
    }

    /**
     * Every method asks PeerReviewClient for a fresh client using the current session id. No
     * client is held between calls.
     */
    public PeerReviewServices2 createPeerReviewServices(final URL baseUrl, final String username, final SessionIdProvider sessionIdProvider) {
        return new PeerReviewServices2() {

            public boolean hasPeerReview(String workflowItemId) throws ServiceException {
                return ((PeerReviewServices1)PeerReviewClient.createPeerReviewClient(baseUrl, username, sessionIdProvider.getSessionId())).hasPeerReview(workflowItemId);
            }

            public PeerReview submitPeerReview(PeerReview partialPeerReview) throws ServiceException {
                return ((PeerReviewServices1)PeerReviewClient.createPeerReviewClient(baseUrl, username, sessionIdProvider.getSessionId())).submitPeerReview(partialPeerReview);
            }

            public Collection getAllActions() throws ServiceException {
                DebugManager.getDefault().printTrace("Getting all available actions for peer review");
                Object peerReviewClient = PeerReviewClient.createPeerReviewClient(baseUrl, username, sessionIdProvider.getSessionId());
                // A client that implements PeerReviewServices2 supplies the action list. Otherwise
                // the built-in defaults below are returned, so callers always get a collection.
                if (peerReviewClient instanceof PeerReviewServices2) {
                    return ((PeerReviewServices2)peerReviewClient).getAllActions();
                }
                return getDefaultAvailableActions();
            }

            public Collection getAllOpinions() throws ServiceException {
                DebugManager.getDefault().printTrace("Getting all available opinions for peer review");
                Object peerReviewClient = PeerReviewClient.createPeerReviewClient(baseUrl, username, sessionIdProvider.getSessionId());
                // Uses the same fallback as getAllActions: the server's opinions when the client
                // supports them, otherwise the four built-in opinions.
                if (peerReviewClient instanceof PeerReviewServices2) {
                    return ((PeerReviewServices2)peerReviewClient).getAllOpinions();
                }
                return getDefaultAvailableOpinions();
            }
        };
    }

    /**
     * Builds a new list on each call: ids opinion_1 to opinion_4, each paired with the number 1 to
     * 4, and all four with the boolean argument false.
     */
    private static Collection getDefaultAvailableOpinions() {
        List available = new ArrayList();
        available.add(CustomUserFieldUtils.createCustomUserField("opinion_1", "Concurring interpretation", false, 1, CustomUserFieldType.PEER_REVIEW_OPINION));
        available.add(CustomUserFieldUtils.createCustomUserField("opinion_2", "A difficult diagnosis that may not be expected to be made", false, 2, CustomUserFieldType.PEER_REVIEW_OPINION));
        available.add(CustomUserFieldUtils.createCustomUserField("opinion_3", "Diagnosis should be made most of the time", false, 3, CustomUserFieldType.PEER_REVIEW_OPINION));
        available.add(CustomUserFieldUtils.createCustomUserField("opinion_4", "Diagnosis should be made almost every time. This is a misinterpretation of an important finding.", false, 4, CustomUserFieldType.PEER_REVIEW_OPINION));
        return available;
    }
    /**
     * Builds three defaults with ids action_1 to action_3 numbered 1 to 3. The first two pass true
     * as the boolean argument and the third passes false.
     */
    private static Collection getDefaultAvailableActions() {
        List available = new ArrayList();
        available.add(CustomUserFieldUtils.createCustomUserField("action_1", "Discussed with referring physician or staff", true, 1, CustomUserFieldType.PEER_REVIEW_ACTION));
        available.add(CustomUserFieldUtils.createCustomUserField("action_2", "Discussed with initial reading radiologist", true, 2, CustomUserFieldType.PEER_REVIEW_ACTION));
        available.add(CustomUserFieldUtils.createCustomUserField("action_3", "Referred to Peer Review committee for review", false, 3, CustomUserFieldType.PEER_REVIEW_ACTION));
        return available;
    }
}

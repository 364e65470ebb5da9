/*
 * Adds an "Image Quality Review" tab to the patient order display and keeps one review panel per
 * workflow item, so reopening an order reuses its panel. Remote calls go through a services object
 * built once in the constructor. Each call on that object opens a fresh client with the session id
 * current at that moment. The cached panels are used again by refresh, which invalidates each one,
 * and by confirmClosing, which gathers whatever closing metadata each panel reports.
 */
package com.syrobex.rwl.workflowquality;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.datamodels.workflowquality.CustomUserFieldType;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.workflowqualityservice.lib.TechReviewClient;
import com.syrobex.workflowqualityservice.lib.TechReviewServices1;
import com.syrobex.workflowqualityservice.lib.TechReviewServices2;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class TechReviewPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {
    /**
     * Tab title passed with every component added to the order display container.
     */
    private static final String TITLE = "Image Quality Review";
    /**
     * Built once per extender from the session's base URL, user name and session id provider, and
     * shared by every panel this extender creates.
     */
    private final TechReviewServices2 mTechReviewServices;
    /**
     * Raw map from the WorkflowItemId extracted from an order to its TechReviewPanel. Entries are
     * only ever added, so a panel lives as long as the extender.
     */
    private final Map mReviewPanelsByOrder = new HashMap();

    public TechReviewPatientRecordPanelExtender(final SessionInfoProvider inSessionInfoProvider) {
        mTechReviewServices = createTechReviewServices(inSessionInfoProvider.getBaseUrl(),inSessionInfoProvider.getUsername(),inSessionInfoProvider.getSessionIdTracker());
    }
    @Override
    public void extendPatientOrderDisplay(final WorklistOrder inWorklistOrder, final boolean inIsReadOnly, final boolean inSubmitAndClose, final OrderDisplayContainer inOrderDisplayContainer) {
        // The container gets the cached panel's container when one exists. Only the first display
        // of an order builds and checks a new panel.
        inOrderDisplayContainer.addComponent(getComponent(inWorklistOrder), TITLE);
    }

    @Override
    public void refresh() {
        // Invalidates every cached panel but keeps them in the map, so the next display reuses the
        // same panel objects.
        for (final Iterator iter = mReviewPanelsByOrder.values().iterator(); iter.hasNext();) {
            final TechReviewPanel panel = (TechReviewPanel) iter.next();
            panel.invalidate();
        }
    }

    private JComponent getComponent(final WorklistOrder inWorklistOrder) {
        WorkflowItemId workflowItemId = WorklistOrderUtils.extractWorkflowItemId(inWorklistOrder);
        // Orders that yield equal workflow item ids share one panel.
        TechReviewPanel reviewPanel = (TechReviewPanel) mReviewPanelsByOrder.get(workflowItemId);
        if (reviewPanel == null) {
            reviewPanel = createComponent(inWorklistOrder);
            mReviewPanelsByOrder.put(workflowItemId, reviewPanel);
        }
        return reviewPanel.getContainer();
    }

    private TechReviewPanel createComponent(final WorklistOrder inWorklistOrder) {
        final TechReviewPanel panel = new TechReviewPanel(mTechReviewServices,inWorklistOrder);
        // Runs once per panel, only when the panel is first built for an order, and not on later
        // displays or refreshes.
        panel.checkForExistingReview();
        return panel;
    }
    @Override
    public ImmutableList confirmClosing() {
        // Panels returning null metadata are skipped. With no panels, or none reporting metadata,
        // the result is an empty list.
        final ImmutableList.Builder builder = ImmutableList.builder();
        for (final Iterator iter = mReviewPanelsByOrder.values().iterator(); iter.hasNext();) {
            final TechReviewPanel panel = (TechReviewPanel) iter.next();
            final ClosingMetadata metadata = panel.getClosingMetadata();
            if (metadata != null) {
                builder.add(metadata);
            }
        }
        return builder.build();
    }
    public TechReviewServices2 createTechReviewServices(final URL inBaseUrl,
    											final String inUserName,
    											final SessionIdProvider inSessionIdProvider) {
    	// Each method builds a new client rather than holding one, so it picks up the session id
    	// current at call time.
    	return new TechReviewServices2() {
    			@Override
    			public boolean hasTechReview(final String inAccessionNumber) throws ServiceException {
    				TechReviewServices1 services = (TechReviewServices1) TechReviewClient.createTechReviewClient(inBaseUrl, inUserName, inSessionIdProvider.getSessionId());
    				boolean result = services.hasTechReview(inAccessionNumber);
    				// Traces "TechReview found…" when the service reports a review, and
    				// "TechReview *NOT* found…" otherwise.
    				DebugManager.getDefault().printTrace("TechReview" + (result ? "" : " *NOT*") + " found for Acc. Number: " + inAccessionNumber);
    				return result;
    			}
    			@Override
                public TechReview submitTechReview(final TechReview inTechReview) throws ServiceException {
                    DebugManager.getDefault().printTrace("Submitting TechReview");
                    TechReviewServices1 services = (TechReviewServices1) TechReviewClient.createTechReviewClient(inBaseUrl, inUserName, inSessionIdProvider.getSessionId());
                    return services.submitTechReview(inTechReview);
                }
    			@Override
                public Collection getAllActions() throws ServiceException {
                    DebugManager.getDefault().printTrace("Getting all TechReview actions");
                    TechReviewServices1 services = (TechReviewServices1) TechReviewClient.createTechReviewClient(inBaseUrl, inUserName, inSessionIdProvider.getSessionId());
                    // The client is only guaranteed to be TechReviewServices1. The runtime type
                    // decides between the server's action list and the fixed defaults.
                    if (services instanceof TechReviewServices2) {
                        return ((TechReviewServices2) services).getAllActions();
                    } else {
                        // Older services lack the action list; fall back to built-in defaults
                        return getDefaultAvailableActions();
                    }
                }
    			@Override
                public Collection getAllQualityIssues() throws ServiceException {
                    DebugManager.getDefault().printTrace("Getting all TechReview quality issues");
                    TechReviewServices1 services = (TechReviewServices1) TechReviewClient.createTechReviewClient(inBaseUrl, inUserName, inSessionIdProvider.getSessionId());
                    // The same runtime check as for actions, here choosing between the server's
                    // issue list and the local defaults.
                    if (services instanceof TechReviewServices2) {
                        return ((TechReviewServices2) services).getAllQualityIssues();
                    } else {
                        // Older services lack the issue list; fall back to built-in defaults
                        return getDefaultAvailableIssues();
                    }
                }
    		};
    	}
    /**
     * Three technical QC issue fields with ids issue_1 to issue_3, each flagged true and ordered
     * 1, 2, 3. A new list is built on every call.
     */
    private static Collection getDefaultAvailableIssues() {
        final List issues = new ArrayList();
        issues.add(CustomUserFieldUtils.createCustomUserField("issue_1", "Poor positioning", true, 1, CustomUserFieldType.TECHNICAL_QC_ISSUE));
        issues.add(CustomUserFieldUtils.createCustomUserField("issue_2", "Poor exposure", true, 2, CustomUserFieldType.TECHNICAL_QC_ISSUE));
        issues.add(CustomUserFieldUtils.createCustomUserField("issue_3", "Exam not completed/verified", true, 3, CustomUserFieldType.TECHNICAL_QC_ISSUE));

        return issues;
    }

    /**
     * Two technical QC action fields, action_4 and action_5, each flagged false and ordered 1 and
     * 2.
     */
    private static Collection getDefaultAvailableActions() {
        final List actions = new ArrayList();
        actions.add(CustomUserFieldUtils.createCustomUserField("action_4", "Discussed with technologist responsible for exam", false, 1, CustomUserFieldType.TECHNICAL_QC_ACTION));
        actions.add(CustomUserFieldUtils.createCustomUserField("action_5", "Patient will be brought back for repeat images", false, 2, CustomUserFieldType.TECHNICAL_QC_ACTION));
        return actions;
    }
}

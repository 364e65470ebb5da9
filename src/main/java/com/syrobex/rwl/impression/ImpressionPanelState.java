/*
 * Holds the per-order state behind one impression panel. Part of it is fixed: the order, export
 * command, report rendering info, restriction flag and user name. The rest changes: unsaved text,
 * high-priority flag, panel display option, focus target, send error message and task controller.
 * The short constructor derives the panel option from a button flag and starts with no text and no
 * priority, while the long one restores each of these, as the cache does when it rebuilds a state.
 * On close, getClosingMetadata reports unsaved text and hands back a CloseCommand that routes save
 * or discard through ImpressionPanelController using this same state object.
 */
package com.syrobex.rwl.impression;

import DrariNix.Export.BasicReportInformation;

import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.report.ExportReportCommand;
import com.syrobex.tools.lib.concurrent.TaskController;

import org.apache.commons.lang.StringUtils;

public class ImpressionPanelState {

    /**
     * Selects how the panel offers impression entry; choosePanelOption only ever yields
     * DISABLE_NEW_IMPRESSIONS or SHOW_NEW_IMPRESSION_BUTTON, so the other two values can only
     * arrive through setImpressionPanelOption or the long constructor.
     */
    public enum ImpressionsPanelOption {
        // Basically means 'you cannot add an Impression'.
        DISABLE_NEW_IMPRESSIONS,
        SHOW_NEW_IMPRESSION_FORM,
        SHOW_NEW_IMPRESSION_BUTTON,
        SHOW_IN_TRANSIT_IMPRESSION
    }

    /*
     * Constant data members
     */
    private final ExportReportCommand mExportAction;
    private final BasicReportInformation mReportRenderingServiceInformation;
    private final WorklistOrder mOrder;

    /*
     * Variable data members
     */
    private ImpressionsPanelOption mImpressionPanelOption;
    private WorklistImpression mTemporaryImpression;
    /**
     * Unsaved text typed into the panel; null, empty and whitespace-only all count as nothing to
     * save when closing.
     */
    private String mTemporaryImpressionText;
    /**
     * Backs the high-priority getter and setter, and is carried over when the cache rebuilds a
     * state for the same order.
     */
    private boolean mIsAlert;
    /**
     * Stays null until a panel registers its focus target; while it is null the close command's
     * save and discard do nothing beyond logging.
     */
    private FocusableComponent mImpressionFocusableComponent;
    private String mImpressionSendErrorMessage;
    private TaskController mTaskController;
    private final boolean mEmergencyImpressionRestriction;
    private final String mUserName;
    

    /**
     * Starts a fresh state with no unsaved text and not high priority; the option comes from
     * choosePanelOption, so true gives SHOW_NEW_IMPRESSION_BUTTON and false gives
     * DISABLE_NEW_IMPRESSIONS.
     */
    public ImpressionPanelState(
            WorklistOrder order, ExportReportCommand exportAction, BasicReportInformation reportRenderingInformation,
            boolean newImpressionButton, boolean emergencyImpressionRestriction, String userName) {

        this(order, exportAction, reportRenderingInformation, false, null,
                choosePanelOption(newImpressionButton), emergencyImpressionRestriction, userName);
    }

    /**
     * Sets every field except the temporary impression, send error message and task controller,
     * which start null until their setters are called.
     */
    public ImpressionPanelState(WorklistOrder order, ExportReportCommand exportAction, BasicReportInformation reportInfo,
            boolean isAlert, String tempImpText, ImpressionsPanelOption option, boolean emergencyImpressionRestriction, String userName) {
        mOrder = order;
        mExportAction = exportAction;
        mReportRenderingServiceInformation = reportInfo;
        mImpressionPanelOption = option;
        mIsAlert = isAlert;
        mTemporaryImpressionText = tempImpText;
        mImpressionFocusableComponent = null;
        mEmergencyImpressionRestriction = emergencyImpressionRestriction;
        mUserName = userName;
    }
    
    public WorklistOrder getOrder() {
        return mOrder;
    }

    public ExportReportCommand getExportAction() {
        return mExportAction;
    }

    public BasicReportInformation getReportRenderingServiceInformation() {
        return mReportRenderingServiceInformation;
    }

    public void setImpressionPanelOption(ImpressionsPanelOption impressionPanelOption) {
        mImpressionPanelOption = impressionPanelOption;
    }

    public ImpressionsPanelOption getImpressionPanelOption() {
        return mImpressionPanelOption;
    }

    public WorklistImpression getTemporaryImpression() {
        return mTemporaryImpression;
    }

    public void setTemporaryImpression(WorklistImpression impression) {
        mTemporaryImpression = impression;
    }

    public void setIsHighPriority(boolean isHighPriority) {
        mIsAlert = isHighPriority;
    }

    public boolean getIsHighPriority() {
        return mIsAlert;
    }

    public void setTemporaryImpressionText(String tempImpressionText) {
        mTemporaryImpressionText = tempImpressionText;
    }

    public String getTemporaryImpressionText() {
        return mTemporaryImpressionText;
    }

    public void setImpressionFocusableComponent(FocusableComponent focusableComponent) {
        mImpressionFocusableComponent = focusableComponent;
    }

    public FocusableComponent getImpressionFocusableComponent() {
        return mImpressionFocusableComponent;
    }

    /**
     * Returns null when there is nothing unsaved, which makes confirmClosing skip this order;
     * otherwise returns an IMPRESSION-context entry whose command acts on this state.
     */
    public ClosingMetadata getClosingMetadata() {
        if (isImpressionEmpty()) {
            return null;
        }
        return new ClosingMetadata(ClosingContext.IMPRESSION, "The impression has not been saved.",
                createCloseCommand(this));
    }

    /**
     * Null, empty and whitespace-only text are treated alike, e.g. a value of two spaces and a
     * newline trims to an empty string and counts as empty.
     */
    private boolean isImpressionEmpty() {
        if (mTemporaryImpressionText == null) {
            return true;
        }
        return StringUtils.isBlank(mTemporaryImpressionText.trim());
    }

    /**
     * The returned command reads the outer fields when it runs, not when it is built, so text
     * typed after the closing metadata was made is still what save submits.
     */
    private CloseCommand createCloseCommand(final ImpressionPanelState impressionPanelState) {
        return new CloseCommand() {
            @Override
            public void save() {
                DebugManager.getDefault().printTrace("Invoked save Impression through CloseCommand.");
                // Submitting requires a registered focus target; without one, save only writes the
                // trace line.
                if (mImpressionFocusableComponent != null) {
                    ImpressionPanelController.submitImpression(impressionPanelState,
                            getTemporaryImpressionText(), getIsHighPriority());
                }
            }

            @Override
            public void discard() {
                if (mImpressionFocusableComponent != null) {
                    ImpressionPanelController.discardImpression(impressionPanelState);
                }
            }

            // Cancel leaves the text and all other state untouched so the user can keep editing.
            @Override
            public void cancel() {
            }
        };
    }

    public void setImpressionSendErrorMessage(String impressionSendErrorMessage) {
        mImpressionSendErrorMessage = impressionSendErrorMessage;
    }

    public String getImpressionSendErrorMessage() {
        return mImpressionSendErrorMessage;
    }

    public static ImpressionsPanelOption choosePanelOption(boolean newImpressionButton) {
    	
        if (newImpressionButton) {
            return ImpressionsPanelOption.SHOW_NEW_IMPRESSION_BUTTON;
        } else {
            return ImpressionsPanelOption.DISABLE_NEW_IMPRESSIONS;
        }
    }

	/**
	 * Stored only for others to fetch through the getter; nothing in this class reads it.
	 */
	public void setTaskController(TaskController taskController) {
		mTaskController = taskController;
	}

	public TaskController getTaskController() {
		return mTaskController;
	}

	public boolean isEmergencyImpressionRestrictionOn() {
		return mEmergencyImpressionRestriction;
	}

	public String getUserName() {
		return mUserName;
	}
}

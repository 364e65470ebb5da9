/*
 * Turns actions in the protocol preview panel into requests on the host's
 * HangingProtocolController, reached through the controller's static accessors. Requests that
 * change the applied protocol or study are queued with SwingUtilities.invokeLater, while the
 * status message is shown at once, so the panel updates before the work starts. Because showStatus
 * also drops the preview model, step selections made before the next status event are ignored with
 * a warning.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import javax.swing.SwingUtilities;

/**
 * Listener passed to protocol preview view to handle UI events.
 */
public class ProtocolPreviewListener implements ProtocolPreviewCallbacks {

    public final ProtocolPreviewController controller;

    public ProtocolPreviewListener(ProtocolPreviewController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void notifyPresentationChanged(ActionComponent step) {
        ProtocolPreviewModel model = ProtocolPreviewController.getModel(controller);
        // The model is null while a protocol or comparison study is loading, after a workflow
        // event, or when the protocol is inactive.
        if (model == null) {
            DebugManager.getDefault().printWarning(
                    "Received a step selection change event while protocol preview model is null. Ignoring the event.");
            return;
        }
        int index = model.indexOfStep(step.getActionModel());
        DebugManager.getDefault().printTrace("Requesting sequence protocol step #" + index);
        ProtocolPreviewController.getComparisonManager(controller).setLayoutIndex(index);
    }

    @Override
    public void notifySeriesChanged(final ChronologyTag chronologyTag, final SessionStudy study) {
        // This is an identity comparison; choosing the study already applied for this tag does
        // nothing.
        if (study == ProtocolPreviewController.getComparisonManager(controller).getAppliedTimeline().getStudyFor(chronologyTag)) {
            DebugManager.getDefault().printTrace(
                    "Prior " + SessionStudy.describeStudy(study) + " is already applied for "
                            + chronologyTag);
            return;
        }
        ProtocolPreviewController.showStatus(controller, "Changing comparison study ...");
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProtocolPreviewController.getComparisonManager(controller).setChronologyTag(chronologyTag, study);
            }
        });
    }

    @Override
    public void notifyImageChanged(final ProtocolSearchRequest layout) {
        DebugManager.getDefault().printTrace(
                "Requesting to apply \"" + layout.getTitle() + "\" protocol");
        ProtocolPreviewController.handleProtocolLoading(controller, layout);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProtocolPreviewController.getComparisonManager(controller).applyLayoutProtocol(layout);
            }
        });
    }

    @Override
    public void refresh() {
        ProtocolPreviewController.getPanel(controller).updateHeader(
                ProtocolPreviewController.getComparisonManager(controller));
    }

    /**
     * dispose only refreshes the header, the same as refresh.
     */
    @Override
    public void dispose() {

        ProtocolPreviewController.getPanel(controller).updateHeader(
                ProtocolPreviewController.getComparisonManager(controller));
    }

    @Override
    public void reset() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ProtocolPreviewController.getComparisonManager(controller).resetAppliedProtocol();
            }
        });
    }

    @Override
    public void setActive(final boolean active) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // true selects usePriorProtocol and false selects useNoPriorProtocol.
                if (active) {
                    ProtocolPreviewController.getComparisonManager(controller).usePriorProtocol();
                } else {
                    ProtocolPreviewController.getComparisonManager(controller).useNoPriorProtocol();
                }
            }
        });
    }
}

/*
 * Shows a preview of the sequence hanging protocol applied in one viewer, placed in the viewer's
 * top component holder. A LayoutSequenceStatusEvent for this host hides the panel when the
 * protocol is not active. Otherwise it shows the panel, then either builds a new
 * ProtocolPreviewModel or moves the current one to a new step. WorkflowEvents clear the panel and
 * drop the model. The model is rebuilt only when the protocol title, the set of applied prior
 * studies or the realized steps differ from the current ones, and ProtocolPreviewListener reaches
 * private state through the static accessors at the end.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

public class ProtocolPreviewController {
    private final ContentPanel previewPanel;
    private final Action previewAction;
    private final EventListener layoutListener;
    private final EventListener protocolListener;
    private final Viewer host;

    /**
     * Null whenever no protocol is shown: after construction, a workflow event, an inactive
     * protocol or showStatus. Only createPreviewModel sets it.
     */
    private ProtocolPreviewModel previewModel;

    public ProtocolPreviewController(Viewer host, Action previewAction) {
        super();
        this.host = host;
        this.previewAction = previewAction;
        DebugManager.getDefault().printTrace(
                "Creating RealizedProtocolPreviewController (displays the sequence protocol preview panel or status message)");
        this.previewPanel = new ContentPanel(createListener(), this.previewAction,
                ColorRules.forContext(host), ResolutionManager.getScaleFactor(host));
        this.layoutListener = createLayoutListener();
        // LayoutSequenceStatusEvent may come from other viewers, so the listener filters on host.
        this.host.addEventListener(LayoutSequenceStatusEvent.class, layoutListener);
        this.protocolListener = createProtocolListener();
        // Any WorkflowEvent clears the panel content and drops previewModel.
        this.host.addEventListener(WorkflowEvent.class, protocolListener);
    }

    private EventListener createLayoutListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
                LayoutSequenceStatusEvent viewerEvent = (LayoutSequenceStatusEvent) event;
                // Events from other viewers are ignored.
                if (viewerEvent.getViewer() != host) {
                    return;
                }
                handleSequenceStatus(viewerEvent.getPayload());
            }
        };
    }

    private EventListener createProtocolListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject event) {
                previewPanel.clearContent();
                previewModel = null;
            }
        };
    }

    public JComponent getComponent() {
        return previewPanel;
    }

    private ProtocolPreviewCallbacks createListener() {
        return new ProtocolPreviewListener(this);
    }

    private void handleSequenceStatus(final DisplayItemSource status) {
        DebugManager.getDefault().printDebug("ProtocolPreview: received LayoutSequenceStatus event " + status);
        // An inactive protocol removes the panel from the top component holder entirely, rather
        // than just clearing it.
        if (!isLoadComplete(status.getSource())) {
            DebugManager.getDefault().printDebug("ProtocolPreview: clearing top component because we received an incompatible protocol.");
            host.getTopComponentHolder().setComponent(null);
            previewModel = null;
            return;
        }

        host.getTopComponentHolder().setComponent(getComponent());

        if (!isSameProtocol(status)) {
            DebugManager.getDefault().printDebug("ProtocolPreview: full data, creating new model");
            createPreviewModel(status);
        } else {
            DebugManager.getDefault().printDebug("ProtocolPreview: same protocol, with current step #" + status.getCount());
            // previewModel is non-null here because isSameProtocol returns false when it is null.
            previewModel.selectStepAt(status.getCount());
        }
        // The toolbar is enabled only when the model has a current step.
        previewPanel.setToolbarEnabled(previewModel.getCurrentStep() != null);
    }

    private void handleProtocolLoading(ProtocolSearchRequest layout) {
        showStatus("Loading " + layout.getTitle() + " protocol...");
    }

    private void showStatus(String message) {
        previewPanel.showMessage(message);
        // Dropping the model makes the next status event build a fresh one, and step selections
        // are ignored until then.
        previewModel = null;
    }

    private boolean isSameProtocol(DisplayItemSource status) {
        if (previewModel == null) {
            return false;
        }
        String oldName = previewModel.getProtocol().getTitle();
        String newName = ((LayoutProtocol2) status.getSource()).getTitle();

        String oldKey = previewModel.getName();
        String newKey = this.getPriorKey();
        // The key comparison handles null: two null keys match, while a null and a non-null key do
        // not.
        boolean sameKey = (oldKey == null && newKey == null)
                || (oldKey != null && oldKey.equals(newKey));

        return (oldName.equals(newName) && sameKey)
                && sameSteps(previewModel.getSteps(), status.getItems());
    }

    /**
     * Compares the step lists pairwise in order, so the same steps in a different order count as a
     * change.
     */
    private static boolean sameSteps(List<RealizedStep> newSteps, List<RealizedStep> serialSteps) {
        if (newSteps.size() != serialSteps.size()) {
            return false;
        }
        for (int i = 0; i < newSteps.size(); i++) {
            if (!sameStep(newSteps.get(i), serialSteps.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameStep(RealizedStep oldStep, RealizedStep newStep) {
        if (oldStep.getCount() != newStep.getCount()) {
            return false;
        }
        // Matched options are compared as sets, so their order and duplicates do not matter.
        // Monitor layouts are compared by grid and datasets, in order.
        if (!new HashSet<StepOption>(oldStep.getMatchedSets())
                .equals(new HashSet<StepOption>(newStep.getMatchedSets()))) {
            return false;
        }
        List<MonitorLayout> oldGrids = oldStep.getSteps();
        List<MonitorLayout> newGrids = newStep.getSteps();
        if (oldGrids.size() != newGrids.size()) {
            return false;
        }
        for (int i = 0; i < oldGrids.size(); i++) {
            if (!oldGrids.get(i).getGrid().equals(newGrids.get(i).getGrid())) {
                return false;
            }
            if (!oldGrids.get(i).getDatasets().equals(newGrids.get(i).getDatasets())) {
                return false;
            }
        }
        return true;
    }

    private void createPreviewModel(final DisplayItemSource comparison) {
        DebugManager.getDefault().printTrace("Creating protocol preview for : " + describeProtocol(comparison));

        // The prior key is stored with the model, so a later change of applied prior studies is
        // caught by isSameProtocol and forces a rebuild.
        this.previewModel = new ProtocolPreviewModel((LayoutProtocol2) comparison.getSource(), comparison.getItems(), comparison.getCount(), getPriorKey());

        previewPanel.showItem(getComparisonManager(), previewModel);
    }

    /**
     * Joins the UIDs of the applied timeline's studies, each followed by '+', so studies "A" and
     * "B" give "A+B+". With no studies the key is empty and null is returned.
     */
    public String getPriorKey() {
        List<SessionStudy> priors = getComparisonManager().getAppliedTimeline().getStudies();
        StringBuffer buffer = new StringBuffer();
        for (SessionStudy curPrior : priors) {
            buffer.append(curPrior.getStudyUid());
            buffer.append('+');
        }
        String key = buffer.toString();
        return StringUtils.isBlank(key) ? null : key;
    }

    private HangingProtocolController getComparisonManager() {
       return host.getHangingProtocolController();
    }

    /**
     * A protocol counts as loaded only when isActive returns true.
     */
    public static boolean isLoadComplete(ProtocolSearchRequest layout) {
        return layout.isActive();
    }

    private static String describeProtocol(DisplayItemSource comparison) {
        LayoutProtocol2 protocol = (LayoutProtocol2) comparison.getSource();
        StringBuilder result = new StringBuilder();
        result.append('[' + protocol.getTitle() + "] sequence protocol loaded.");
        result.append(" Step count: " + comparison.getItems().size() + '.');
        result.append(" Current step: " + comparison.getCount() + '.');
        return result.toString();
    }

    public ProtocolPreviewModel getPreviewModel() {
        return previewModel;
    }

    public ContentPanel getPreviewPanel() {
        return previewPanel;
    }

    /**
     * ProtocolPreviewListener uses these static accessors to reach this controller's private
     * members.
     */
    public static Viewer getHost(ProtocolPreviewController controller) {
        return controller.host;
    }

    public static void handleSequenceStatus(ProtocolPreviewController controller, DisplayItemSource status) {
        controller.handleSequenceStatus(status);
    }

    public static ContentPanel getPanel(ProtocolPreviewController controller) {
        return controller.previewPanel;
    }

    public static ProtocolPreviewModel getModel(ProtocolPreviewController controller) {
        return controller.previewModel;
    }

    public static HangingProtocolController getComparisonManager(ProtocolPreviewController controller) {
        return controller.getComparisonManager();
    }

    public static void showStatus(ProtocolPreviewController controller, String message) {
        controller.showStatus(message);
    }

    public static void handleProtocolLoading(ProtocolPreviewController controller, ProtocolSearchRequest layout) {
        controller.handleProtocolLoading(layout);
    }
}

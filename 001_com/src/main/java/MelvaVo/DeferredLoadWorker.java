package MelvaVo;

import javax.swing.SwingWorker;

public class DeferredLoadWorker extends SwingWorker<Boolean, Object> {
    public final boolean refresh;
    public final FusionToolOwner owner;

    public DeferredLoadWorker(FusionToolOwner owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public Boolean doInBackground() throws Exception {
        // Runs off the event thread, so the fusion candidate check does not block the UI.
        return ImageFusionTool.hasFusionCandidate(owner.tool, ImageFusionTool.getFusionStateOf(owner.tool));
    }

    @Override
    public void done() {
        // If get fails or was cancelled, the exception is swallowed and updateState is skipped.
        try {
            ImageFusionTool.setEnabled(owner.tool, ((Boolean) get()).booleanValue());
            // updateState runs only when the new enabled state differs from refresh.
            if (refresh != ImageFusionTool.isEnabled(owner.tool)) {
                owner.tool.updateState();
            }
        } catch (Exception e) {
        }
    }
}

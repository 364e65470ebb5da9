/*
 * Checks on a background thread whether the fusion tool has a fusion candidate for its current
 * fusion state. When done, it enables or disables the tool with that result.
 */
package MelvaVo;

import javax.swing.SwingWorker;

public class DeferredLoadWorker extends SwingWorker<Boolean, Object> {
    public final boolean refresh;
    public final ImageFusionTool tool;

    public DeferredLoadWorker(ImageFusionTool tool, boolean refresh) {
        this.tool = tool;
        this.refresh = refresh;
    }

    @Override
    public Boolean doInBackground() throws Exception {
        return ImageFusionTool.hasFusionCandidate(tool, ImageFusionTool.getFusionStateOf(tool));
    }

    @Override
    public void done() {
        try {
            ImageFusionTool.setEnabled(tool, get().booleanValue());
            // updateState runs only when the new enabled state differs from refresh; for example,
            // refresh true and a result of false triggers it.
            if (refresh != ImageFusionTool.isEnabled(tool)) {
                tool.updateState();
            }
        } catch (Exception e) {
        }
    }
}

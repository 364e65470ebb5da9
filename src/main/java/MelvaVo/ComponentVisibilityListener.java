package MelvaVo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ComponentVisibilityListener extends ComponentAdapter {

    public final ViewerPanelOwner owner;

    public ComponentVisibilityListener(ViewerPanelOwner owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void componentHidden(ComponentEvent e) {
        // Stops the outgoing-series tracker while the task manager is hidden and restarts it when
        // shown.
        TaskManagerWindows.getSecondaryWindow().stop();
    }

    /** {@inheritDoc} */
    @Override
    public void componentShown(ComponentEvent e) {
        TaskManagerWindows.getSecondaryWindow().start();
    }
}

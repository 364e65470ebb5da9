/*
 * Saves the task manager window's position and size to the display preferences of the most recent
 * session whenever the window moves or resizes. Nothing is stored while no session exists.
 */
package MelvaVo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ComponentResizeListener extends ComponentAdapter {

    public final ViewerPanelOwner owner;

    public ComponentResizeListener(ViewerPanelOwner owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void componentMoved(ComponentEvent e) {
        handleResize(e);
    }

    /** {@inheritDoc} */
    @Override
    public void componentResized(ComponentEvent e) {
        handleResize(e);
    }

    private void handleResize(ComponentEvent e) {
        ProtocolRepository session = WorkflowService.getInstance().getMostRecentSession();
        if (session != null) {
            // The event source is cast to QueueManagerWindow, so this listener must only be
            // registered on such a window.
            AppearancePreferenceStore.storeTaskManagerFrame(session.getDisplaySettings().getPreferenceNode(), (QueueManagerWindow) e.getSource());
        }
    }
}

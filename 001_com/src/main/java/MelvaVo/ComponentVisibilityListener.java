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
        // Keeps the secondary window's visibility in step with this component being shown or
        // hidden.
        ViewerPanel.getSecondaryWindow().hide();
    }

    /** {@inheritDoc} */
    @Override
    public void componentShown(ComponentEvent e) {
        ViewerPanel.getSecondaryWindow().show();
    }
}

package MelvaVo;

import java.awt.event.ActionEvent;

public class WindowLevelAction extends ViewerAction {

    public WindowLevelAction( ToolContext helpTopic ) {
        super(helpTopic);
    }

    @Override
    public void executeAction( ActionEvent e ) {
        if (e.getActionCommand().equals("WINDOW-LEVEL")) {
            activate();
        }
    }

    @Override
    public void updateActionState() {
        MagnifierGlassSetup descriptor = getActionDescriptor("WINDOW-LEVEL");
        descriptor.update(viewer);
        // The command stays active only while the descriptor's state reports it, after refreshing
        // from the viewer.
        setActionState(false, descriptor.getState(), "WINDOW-LEVEL");
    }
}

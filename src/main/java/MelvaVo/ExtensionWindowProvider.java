package MelvaVo;

/*
 * Provides the extension window view for viewer frames. Always reports itself
 * as disabled.
 */
public class ExtensionWindowProvider extends ToolPlugin {
    
    @Override
    public HelpView createView(HelpSource controller) {
        // Only Viewer controllers whose frame type is VIEWER get a view; every other controller
        // gets null.
        if (!(controller instanceof Viewer)) {
            return null;
        }
        Viewer viewer = (Viewer) controller;
        if (viewer.getFrameType() != FrameType.VIEWER) {
            return null;
        }
        return new ViewerExtension(viewer);
    }
    
    @Override
    public String getDisplayName() {
        return "Extension Window";
    }

    @Override
    public boolean isEnabled() {
        // Always false, whatever view createView would produce.
        return false;
    }

}

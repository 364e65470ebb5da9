/*
 * Plugin that attaches ViewerToolExtensions to viewing-frame windows and lets callers look up that
 * component's synchronization settings and multiple-selection handler. When a window has no such
 * component, the static lookups return the NoSynchronization and NoMultipleSelection singletons
 * instead of null.
 */
package MelvaVo;

public class SynchronizedToolFeature extends ToolPlugin {

    private static final String FEATURE_NAME = "Synchronized Tool Feature";

    @Override
    public HelpView createView(HelpSource source) {
        // Other window types get no view, signalled by returning null.
        if (source.getWindowType().isViewingFrame()) {
            return new ViewerToolExtensions((Viewer) source);
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return FEATURE_NAME;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public static ViewingAreaSettings getSynchronizationConfig(HelpSource source) {
        ViewerToolExtensions componentOfType = (ViewerToolExtensions) source.findComponentOfType(ViewerToolExtensions.class);
        if (componentOfType == null) {
            return NoSynchronization.INSTANCE;
        }
        return componentOfType.getToolExtenderRegistry();
    }

    public static MultipleSelectionHandler getMultipleSelection(HelpSource source) {
        ViewerToolExtensions componentOfType = (ViewerToolExtensions) source.findComponentOfType(ViewerToolExtensions.class);
        if (componentOfType == null) {
            return NoMultipleSelection.INSTANCE;
        }
        return componentOfType.getMenuExtender();
    }
}

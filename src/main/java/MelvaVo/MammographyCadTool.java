/*
 * Registers a tool plugin named "Mammography CAD" that reports itself disabled. It builds a CAD
 * view only inside a Viewer, and it gives other code a way to reach that view's controller.
 */
package MelvaVo;

public class MammographyCadTool extends ToolPlugin {
    private static final String CAD_LABEL = "Mammography CAD";

    @Override
    public String getDisplayName() {
        return CAD_LABEL;
    }

    @Override
    public HelpView createView(HelpSource container) {
        // Any other container gets null instead of a view.
        if (!(container instanceof Viewer)) {
            return null;
        }

        return new CadPluginInstance((Viewer) container);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Returns null when the viewer holds no CAD plugin component.
     */
    public static ViewerEventController getCadTool(Viewer viewer) {
        CadPluginInstance component = (CadPluginInstance) viewer.findComponentOfType(CadPluginInstance.class);

        return component == null ? null : component.getController();
    }

}

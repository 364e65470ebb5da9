package MelvaVo;

public class PreviewTool extends ToolPlugin {

    private static final String toolName = "Preview Tool";

    @Override
    public HelpView createView(HelpSource param) {
        HelpView view = null;
        // A view is created only for a Viewer in a VIEWER window; any other source gets
        // null.
        if (param instanceof Viewer && param.getWindowType() == FrameType.VIEWER) {
            view = new ViewLayoutTool((Viewer) param);
        }
        return view;
    }

    @Override
    public String getDisplayName() {
        return toolName;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}

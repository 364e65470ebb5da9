package MelvaVo;

public class PreviewTool extends ToolPlugin {

    private static final String toolName = "Preview Tool";

    @Override
    public HelpView createView(HelpSource param) {
        HelpView view = null;
        // A view is created only for a ViewerContext in a VIEWER window; any other source gets
        // null.
        if (param instanceof ViewerContext && param.getWindowType() == FrameType.VIEWER) {
            view = new ViewLayoutTool((ViewerContext) param);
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

/*
 * Disabled tool plugin with no view, whose only effect is in prepare, switching on model handling.
 */
package MelvaVo;

public class StudyViewedStatusTool extends ToolPlugin {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return "Study Viewed Status";
    }

    /**
     * Only ToolContext locations get their model enabled; other sources are ignored.
     */
    @Override
    public void prepare(HelpSource docLocation) {
        if (docLocation instanceof ToolContext) {
            ((ToolContext)docLocation).getModel().setHandlingEnabled(true);
        }
    }

    @Override
    public HelpView createView(HelpSource docLocation) {
        // Always returns null, so no view is ever shown for this tool.
        return null;
    }
}

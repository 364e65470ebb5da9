/*
 * Defines a tool plugin shown as Save Presentation States, which is always enabled and supplies no
 * help view.
 */
package MelvaVo;

public class SavePresentationStatesTool extends ToolPlugin {
    @Override
    public String getDisplayName() {
        return "Save Presentation States";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public HelpView createView(HelpSource source) {
        return null;
    }
}

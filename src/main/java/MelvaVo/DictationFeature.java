package MelvaVo;

/**
 * The dictation feature. Dictation runs in the dictation system of the worklists, which the viewer
 * does not drive: this feature is off by default and adds nothing to a viewer window.
 */
public class DictationFeature extends ToolPlugin {
    @Override
    public String getDisplayName() {
        return "Dictation";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HelpView createView(HelpSource helpSource) {
        // There is no view: every help source gets null, so callers must accept a null view.
        return null;
    }
}

package MelvaVo;

/**
 * The PACS link feature of FeatureManager's always-listed features. Nothing in this version hangs
 * a view or a session part on it: it adds nothing to a window, like the dictation feature.
 */
public class PersonNameFormatter extends ToolPlugin {
    @Override
    public String getDisplayName() {
        return "PACS Link";
    }

    @Override
    public boolean isEnabled() {
        // Always false, whatever the configuration.
        return false;
    }

    @Override
    public HelpView createView(HelpSource helpSource) {
        // Never builds a view: every help source gets null.
        return null;
    }
}

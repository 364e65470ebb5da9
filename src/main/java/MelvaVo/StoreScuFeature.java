package MelvaVo;

/**
 * Store SCU plugin. It is off, and this version has no Store SCU destinations menu for it: it adds
 * nothing to a viewer window.
 */
public class StoreScuFeature extends ToolPlugin
{
    @Override
	public String getDisplayName()
    {
        return "Store SCU Feature";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HelpView createView(final HelpSource source) {
        return null;
    }
}

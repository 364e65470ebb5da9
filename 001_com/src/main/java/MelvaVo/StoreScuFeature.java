package MelvaVo;

/**
 * Store SCU plugin: the menu of DICOM destinations that the selected studies can be sent to.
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
        return new DestinationMenu(source);
    }
}

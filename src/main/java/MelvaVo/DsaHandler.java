package MelvaVo;

public class DsaHandler
    extends ToolPlugin
{

    @Override
    public boolean isEnabled()
    {
        // Always reports disabled.
        return false;
    }

    @Override
    public HelpView createView(HelpSource dataList)
    {
        // Only a Viewer gets a menu provider; any other context gets null.
        if (dataList instanceof Viewer)
            return new DsaMenuProvider((Viewer)dataList);
        else
            return null;
    }

    @Override
    public String getDisplayName()
    {
        return "DSA";
    }

}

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
    public HelpView createView(StudyContext dataList)
    {
        // Only a ViewerContext gets a menu provider; any other context gets null.
        if (dataList instanceof ViewerContext)
            return new DsaMenuProvider((ViewerContext)dataList);
        else
            return null;
    }

    @Override
    public String getDisplayName()
    {
        return "DSA";
    }

}

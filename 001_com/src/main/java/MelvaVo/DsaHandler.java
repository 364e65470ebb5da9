package MelvaVo;

public class DsaHandler
    extends FeatureBase
{

    @Override
    public boolean isEnabled()
    {
        // Always reports disabled.
        return false;
    }

    @Override
    public BaseMenuProvider createView(StudyContext dataList)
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

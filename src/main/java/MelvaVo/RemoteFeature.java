/*
 * A ToolPlugin that is always enabled, takes its display name from RemoteMessages and creates a
 * ViewerMenuHandler as its view.
 */
package MelvaVo;

public class RemoteFeature extends ToolPlugin
{
    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public String getDisplayName() 
    {
        return RemoteMessages.getString("RemoteFeature.FeatureName");
    }

    @Override
    public HelpView createView(HelpSource ctx) 
    {
        return new ViewerMenuHandler(ctx);
    }
}

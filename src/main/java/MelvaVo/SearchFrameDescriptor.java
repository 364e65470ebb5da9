/*
 * Tool plugin named Search Frame that creates a SearchFrameMenuHandler view from preferences but
 * always reports itself disabled.
 */
package MelvaVo;

public class SearchFrameDescriptor extends ToolPlugin
{
    public String getDisplayName()
    {
        return "Search Frame";
    }

    public HelpView createView(HelpSource preferences)
    {
        return new SearchFrameMenuHandler(preferences);
    }

    public boolean isEnabled()
    {
        return false;
    }
}

/*
 * A tool plugin named "Orthogonal MPR" that reports itself disabled, returns a
 * View3DToolbarExtension for a Viewer help source and returns null for any other source.
 */
package MelvaVo;

public class OrthogonalMprRenderer extends ToolPlugin
{
    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public HelpView createView(HelpSource helpSource)
    {
        if (helpSource instanceof Viewer)
        {
            return new View3DToolbarExtension((Viewer) helpSource);
        }
        return null;
    }

    @Override
    public String getDisplayName()
    {
        return "Orthogonal MPR";
    }
}

package MelvaVo;

/**
 * The structured reports feature: each session keeps the report viewer's settings
 * (StructuredReportViewer), and each viewer hooks its reports menu to the prior SR documents
 * (ViewerMenuHook).
 */
public class SessionFeature extends ToolPlugin
{
    @Override
    public String getDisplayName()
    {
        return "Structured Reports";
    }

    @Override
    public boolean isEnabled()
    {
        // The feature is always on, with no setting to turn it off.
        return true;
    }

    @Override
    public HelpView createView(HelpSource helpSource)
    {
        // Only a Viewer source gets a menu hook. Any other source gets null, and callers must
        // allow for that.
        return helpSource instanceof Viewer ? new ViewerMenuHook((Viewer) helpSource, this) : null;
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository)
    {
        // Each call makes a new settings holder for the repository it is given.
        return new StructuredReportViewer(repository);
    }
}

package MelvaVo;

/**
 * The same NAME goes to the superclass and is used as the display name.
 */
public class ViewPointPlugin extends ViewerMenuApplicationExtender
{
    private static final String NAME = "ViewPoint";

    public ViewPointPlugin()
    {
        super(NAME);
    }

    @Override
    public MenuToolbarHandler createRenderer(ApplicationPathConfiguration viewerContext5, Viewer viewer)
    {
        return new ViewPointLauncher(viewerContext5, viewer);
    }

    @Override
    public String getDisplayName()
    {
        return NAME;
    }
}

/*
 * Singleton tool plugin that reports itself as disabled and creates an OverlayPresenter view only
 * for viewing-frame windows. getAffinity finds that presenter in a HelpSource and returns its
 * overlay controller, or NoViewportAffinity.INSTANCE when there is none.
 */
package MelvaVo;

public class ViewportAffinityPlugin extends ToolPlugin
{
    public static final ViewportAffinityPlugin INSTANCE = new ViewportAffinityPlugin();
    private static final String NAME = "Viewport Affinity";

    private ViewportAffinityPlugin()
    {
    }

    @Override
    public HelpView createView(final HelpSource controller)
    {
        if (!controller.getWindowType().isViewingFrame())
        {
            return null;
        }

        // A viewing-frame controller must also be a Viewer; otherwise this cast throws
        // ClassCastException.
        return new OverlayPresenter((Viewer) controller);
    }

    @Override
    public String getDisplayName()
    {
        return NAME;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    public static ViewportAffinityController getAffinity(HelpSource helpSource)
    {
        OverlayPresenter overlayPresenter = (OverlayPresenter) helpSource.findComponentOfType(OverlayPresenter.class);
        if (null == overlayPresenter)
        {
            return NoViewportAffinity.INSTANCE;
        }
        return overlayPresenter.getOverlayController();
    }
}

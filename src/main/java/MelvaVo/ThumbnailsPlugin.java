/*
 * Plugin named Thumbnails that reports itself as not enabled. It creates a ThumbnailModel command
 * for each context, and for Viewer layers other than teaching-file viewers it builds a
 * ThumbnailToggle view over that command's thumbnails. getLayout looks for the toggle inside a
 * viewer and falls back to OrderPanelHandler.EMPTY.
 */
package MelvaVo;

public class ThumbnailsPlugin extends ToolPlugin
{
    private static final String NAME = "Thumbnails";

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

    @Override
    public HelpController createCommand(ProtocolRepository context)
    {
        return new ThumbnailModel(context);
    }

    @Override
    public HelpView createView(HelpSource layer)
    {
        if (!supportsDataLayer(layer))
        {
            return null;
        }
        // The cast assumes the context's handler for this plugin is the model made by
        // createCommand.
        final ThumbnailModel thumbnailCommand = (ThumbnailModel) layer.getContext().getHandlerFor(this);
        return new ThumbnailToggle((Viewer) layer, thumbnailCommand.getThumbnails());
    }

    private static boolean supportsDataLayer(final HelpSource layer)
    {
        return layer instanceof Viewer && layer.getWindowType() != FrameType.TEACHING_FILE_VIEWER;
    }

    public static OrderPanelHandler getLayout(final Viewer context)
    {
        ThumbnailToggle toggle = (ThumbnailToggle) context
                .findComponentOfType(ThumbnailToggle.class);
        return toggle == null ? OrderPanelHandler.EMPTY : toggle.getThumbnailPanel();
    }
}

package MelvaVo;

import java.awt.Cursor;
import java.util.EventObject;

import javax.swing.ImageIcon;

/**
 * Pan tool.
 */
public
class PanLinkTool extends BaseTool
{
    /**
     * Icons and labels are built once, when the class is loaded, and shared by every instance.
     */
    private static final ImageIcon relatedIcon = IconLoader.getIcon("panLink_24.png");
    private static final String relatedLabel = "Pan all related images";
	private static final ImageIcon selectedIcon = IconLoader.getIcon("pan.png");
	private static final String selectedLabel = "Pan selected image";
    /**
     * The pan cursor.
     */
    public static final Cursor panCursor = UiResources.PAN_CURSOR;

    /**
     * Constructor.
     *
     * @param viewer the viewer that contains the image view to apply the tool to.
     */
    public
    PanLinkTool(final Viewer viewer)
    {
        // The related and selected variants each get their own label, icon and cursor, both from
        // UiResources.
        super(viewer,
        		ImageViewEvent.class,
                new LinkedViewsFinder(),
                true,
                panCursor,
                UiResources.LINKED_PAN_CURSOR,
                MenuCategory.MANIPULATION,
                relatedLabel, relatedIcon,
                selectedLabel, selectedIcon);
    }

    /**
     * The selected state is the viewport tool's panning flag, read and written directly.
     */
    @Override
    public boolean isSelectedFor(final ViewportTool r)
    {
        return r.isPanning();
    }

    @Override
    public void setSelectedFor(final ViewportTool r, final boolean active)
    {
        r.setPanning(active);
    }

    /**
     * Builds a pan command from the event's source and point.
     */
    public LinkedViewHandler createAction(final ImageViewEvent c)
    {
        // Each event gets a new command built from its own source and point; nothing is kept
        // between events.
        return new AnchorPointPanCommand(c.getSource(), c.getPoint());
    }

    /**
     * The event must be a ImageViewEvent, or the cast throws ClassCastException.
     */
    @Override
    public LinkedViewHandler createHandler(final EventObject event)
    {
        return createAction((ImageViewEvent) event);
    }
}

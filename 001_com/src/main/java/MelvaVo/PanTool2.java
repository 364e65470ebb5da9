package MelvaVo;

import java.awt.Cursor;
import java.util.EventObject;

import javax.swing.ImageIcon;

/**
 * Pan tool.
 */
public
class PanTool2 extends LinkedTool
{
    private static final ImageIcon relatedIcon = IconLoader.loadIcon("panLink_24.png");
    private static final String relatedLabel = "Pan all related images";
	private static final ImageIcon selectedIcon = IconLoader.loadIcon("pan.png");
	private static final String selectedLabel = "Pan selected image";
    /**
     * The pan cursor.
     */
    public static final Cursor panCursor = Cursors.PAN;

    /**
     * Constructor.
     *
     * @param viewer the viewer that contains the image view to apply the tool to.
     */
    public
    PanTool2(final Viewer viewer)
    {
        super(viewer,
        		ImageViewEvent.class,
                new PanGesture(),
                true,
                panCursor,
                Cursors.PAN_ACTIVE,
                MenuTypes.PAN,
                relatedLabel, relatedIcon,
                selectedLabel, selectedIcon);
    }

    @Override
    public boolean isActive(final ViewingAreaDelegate r)
    {
        return r.isPanning();
    }

    @Override
    public void setActive(final ViewingAreaDelegate r, final boolean active)
    {
        r.setPanning(active);
    }

    /**
     * Builds a pan action from the command's source and point.
     */
    public ViewAction createAction(final ImageViewEvent c)
    {
        return new PanAction(c.getSource(), c.getPoint());
    }

    /**
     * The event must be a ImageViewEvent, or the cast throws ClassCastException.
     */
    @Override
    public ViewAction createAction(final EventObject event)
    {
        return createAction((ImageViewEvent) event);
    }
}

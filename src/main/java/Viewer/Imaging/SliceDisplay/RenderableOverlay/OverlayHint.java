/*
 * Four overlay corner positions, each tagged with an index from 0 to 3, running clockwise from the
 * top left.
 */
package Viewer.Imaging.SliceDisplay.RenderableOverlay;

public enum OverlayHint
{
    OVERLAY_ROW_TOP_LEFT(0),
    OVERLAY_ROW_TOP_RIGHT(1),
    OVERLAY_ROW_LOWER_RIGHT(2),
    OVERLAY_ROW_LOWER_LEFT(3);

    private final int position;

    private OverlayHint(int position)
    {
	this.position = position;
    }

    public int getPosition()
    {
	return position;
    }
}

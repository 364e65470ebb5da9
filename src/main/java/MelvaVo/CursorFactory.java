/*
 * Hands out the pan and zoom cursors; each getInstance or forContext call builds a new factory,
 * while the cursors are shared UiResources constants.
 */
package MelvaVo;

import java.awt.Cursor;

/**
 * The mouse tools' cursors for a viewer frame.
 */
public class CursorFactory
{
    private final ToolContext context;

    private CursorFactory(ToolContext context)
    {
        this.context = context;
    }

    public static CursorFactory getInstance(ToolContext context)
    {
        return new CursorFactory(context);
    }

    public static CursorFactory forContext(ToolContext context)
    {
        return getInstance(context);
    }

    public Cursor getPanCursor()
    {
        return UiResources.PAN_CURSOR;
    }

    public Cursor getZoomCursor()
    {
        return UiResources.ZOOM_CURSOR;
    }
}

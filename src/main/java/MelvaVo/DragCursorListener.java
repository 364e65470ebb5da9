/*
 * Drag-source listener that switches the drag cursor between two fixed cursors: the enter cursor
 * when the drag moves over a drop target and the exit cursor when it leaves. It also logs when the
 * drop ends.
 */
package MelvaVo;

import java.awt.Cursor;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public class DragCursorListener implements DragSourceListener
{
    private final Cursor enterCursor;
    private final Cursor exitCursor;

    public DragCursorListener(final Cursor enter, final Cursor exit)
    {
        enterCursor = enter;
        exitCursor = exit;
    }

    public void dragDropEnd(final DragSourceDropEvent dsde)
    {
        Log.debug("Drag and Drop operation ended.");
    }

    public void dragEnter(final DragSourceDragEvent dsde)
    {
        dsde.getDragSourceContext().setCursor(enterCursor);
    }

    public void dragOver(final DragSourceDragEvent dsde)
    {
    }

    public void dragExit(final DragSourceEvent dse)
    {
        dse.getDragSourceContext().setCursor(exitCursor);
    }

    public void dropActionChanged(final DragSourceDragEvent dsde)
    {
    }

    /**
     * The drag starter uses this as the drag's first cursor, before any target has been entered.
     */
    public Cursor getExitCursor()
    {
        return exitCursor;
    }
}

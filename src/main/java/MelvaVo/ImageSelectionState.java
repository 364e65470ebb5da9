/*
 * Sends a selection source's selected items and priority state to a transfer queue while some of
 * its images are still unloaded, and clears that entry once all are loaded. Disabling counts as
 * "unloaded", so it forces the entry to be sent. release clears the entry and removes this object
 * as a handler from the queue's task queue.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.Collections;
import java.util.Iterator;

public class ImageSelectionState
{
    private final SelectionSource source;
    private final ImageLoadChecker checker;
    private final TransferQueue view;
    private volatile boolean enabled;

    public ImageSelectionState(SelectionSource source, ImageLoadChecker imageSource, TransferQueue view)
    {
        enabled = true;
        this.source = source;
        checker = imageSource;
        this.view = view;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!this.enabled)
            updateView();
    }

    public void updateView()
    {
        if (!checker.isReady())
            return;
        // Nothing is sent before the checker is ready. Once it is ready, a disabled state always
        // sends, because hasUnloadedImages returns true whenever disabled.
        if (hasUnloadedImages())
            view.setSelectionState(this, source.getSelectedItems(), computeDisplayState(source), true);
    }

    public static SeriesPriorityState computeDisplayState(SelectionSource source)
    {
        // Focus and selection combine into four states. For example, focused but not selected
        // gives FOCUSED_NORMAL.
        if (source.hasFocus())
            return source.isSelected() ? SeriesPriorityState.FOCUSED_SELECTED : SeriesPriorityState.FOCUSED_NORMAL;
        return source.isSelected() ? SeriesPriorityState.SELECTED : SeriesPriorityState.NORMAL;
    }

    private boolean hasUnloadedImages()
    {
        if (!enabled)
            return true;
        for (Iterator iterator = source.getImageIds().iterator(); iterator.hasNext();)
        {
            ImageId imid = (ImageId)iterator.next();
            if (!checker.isLoaded(imid))
                return true;
        }

        return false;
    }

    public void refreshSelection()
    {
        // Clears only when enabled and every image id reports loaded. An empty image list counts
        // as fully loaded.
        if (!hasUnloadedImages())
            clearView();
    }

    private void clearView()
    {
        view.setSelectionState(this, Collections.emptySet(), SeriesPriorityState.NORMAL, false);
    }

    public void release()
    {
        clearView();
        view.getTaskQueue().removeHandler(this);
    }
}

/*
 * Tracks which mammography view each displayed image shows, with one repaint listener per image,
 * so images sharing a view can be refreshed together and numbered. Adding or removing an image
 * repaints every other registered image whose view equals it; a null view is stored but never
 * triggers repaints. The two maps share the same keys and are kept in step by addView and
 * removeView.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.dicom.mammography.MammographyView;

import java.util.Iterator;
import java.util.Map;

public class MammographyViewTracker
{
    /**
     * Insertion order matters: getPositionLabel numbers images that share a view in the order they
     * were added.
     */
    private final Map views = Maps.newLinkedHashMap();
    private final Map listeners = Maps.newHashMap();

    public void addView(ImageKey imageId, MammographyView view, RepaintListener listener)
    {
        Preconditions.checkNotNull(imageId);
        Preconditions.checkNotNull(listener);
        // Adding the same image twice fails with IllegalStateException; the view itself may be
        // null.
        Preconditions.checkState(!views.containsKey(imageId));
        listeners.put(imageId, listener);
        views.put(imageId, view);
        notifySharedViewers(imageId, view);
    }

    public void removeView(ImageKey imageId)
    {
        Preconditions.checkNotNull(imageId);
        Preconditions.checkState(views.containsKey(imageId));
        Preconditions.checkState(listeners.get(imageId) != null);
        MammographyView currentView = (MammographyView)views.get(imageId);
        // The view is read before removal so that the remaining images sharing it can still be
        // repainted.
        views.remove(imageId);
        listeners.remove(imageId);
        notifySharedViewers(imageId, currentView);
    }

    private void notifySharedViewers(ImageKey imageId, MammographyView view)
    {
        for(Iterator entryItr = views.entrySet().iterator(); entryItr.hasNext();)
        {
        	Map.Entry entry = (Map.Entry)entryItr.next();
            if(!((ImageKey)entry.getKey()).equals(imageId) && view != null && view.equals(entry.getValue()))
                ((RepaintListener)listeners.get(entry.getKey())).onRepaint();
        }

    }

    public String getPositionLabel(ImageKey id)
    {
        Preconditions.checkState(views.containsKey(id));
        MammographyView currentView = (MammographyView)views.get(id);
        if(currentView == null)
            return "";
        int viewCount = 0;
        int position = 0;
        for(Iterator entryItr = views.entrySet().iterator(); entryItr.hasNext();)
        {
        	Map.Entry entry = (Map.Entry)entryItr.next();
            if(currentView.equals(entry.getValue()))
				viewCount++;
            if(id.equals(entry.getKey()))
                position = viewCount;
        }

        // The position counts only images with the same view, up to and including this one. E.g.
        // images A, B, C added in that order with view X give B the label 2/3; a view held by one
        // image alone gives an empty label.
        return viewCount != 1 ? (new StringBuilder()).append(position).append("/").append(viewCount).toString() : "";
    }
}

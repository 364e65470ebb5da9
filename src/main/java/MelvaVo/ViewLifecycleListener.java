package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import java.util.Map;

/**
 * Observer interface to get notification of view attachment and detachment, and to lay out the
 * views.
 */
public interface ViewLifecycleListener {
    /**
     * Called when a view has been attached.
     *
     * @param imageView a {@link Viewer.Gui.ViewingArea.ImageView} object.
     */
    public void onViewAttached(ImageView imageView);

    /**
     * Called when a view has been detached.
     *
     * @param imageView a {@link Viewer.Gui.ViewingArea.ImageView} object.
     */
    public void onViewDetached(ImageView imageView);

    /**
     * Inform interested parties of a reset.
     */
    public void reset();

    /**
     * Positions the views within the space now available.
     *
     * @param mainArea a {@link MelvaVo.ViewingArea} object.
     * @param singleImageView a {@link MelvaVo.FilmBox}
     *     object.
     * @param normalGrid a
     *     {@link Viewer.Layout.Grid} object.
     */
    public Map layoutViews(ViewingArea mainArea, FilmBox singleImageView, Grid normalGrid);
}

package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.List;

/**
 * Supplies the image items of an image view.
 */
public interface ImageItemProvider {

    /**
     * Returns the image items for the specified view.
     *
     * @param view the view for which the image items should be retrieved.
     * @return a list of image items.
     */
    List getItems(ImageView view);
}

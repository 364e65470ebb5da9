package MelvaVo;

/**
 * Changes of a composer's film that come from its views.
 */
public class ViewUpdates {

    /**
     * Moves the image at the from location to the place of the to location in the film box's image
     * stack (the images between shift by one), then redraws the film box.
     */
    public static void notifyMoved(FilmBox filmBox, ImageLocation from, ImageLocation to) {
        ImageIndexer stack = filmBox.getSeries().getSeriesInfo();
        // Both locations are used only through their frame index, wrapped as a stack position;
        // refreshAll then redraws the box in the new order.
        stack.moveImage(new StackPositionIndex(from.getFrameIndex()), new StackPositionIndex(to.getFrameIndex()));
        filmBox.refreshAll();
    }
}

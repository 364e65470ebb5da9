/*
 * Abstract item source bound to one viewer that forwards its work to whatever source a subclass's
 * findMatchingController returns. Opening delegates to that source. Closing flashes the selected
 * film box's current view and adds that view as a key image to the matching source's model. Both
 * paths log an error instead when no match is found.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.Collections;
import java.util.List;

public abstract class KeyImageHandler implements ItemSource
{
    private final Viewer viewerContext;

    public KeyImageHandler(Viewer viewerContext) {
        this.viewerContext = viewerContext;
    }

    @Override
    public KeyImageComposer getSource() {
        return null;
    }

    public Viewer getViewerContext() {
        return this.viewerContext;
    }

    /**
     * Called again on each open and close. Returning null makes both of them log an error and do
     * nothing else.
     */
    public abstract ItemSource findMatchingController();

    @Override
    public List getItems() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void open() {
        ItemSource context = findMatchingController();
        if(context != null) context.open();
        else Log.error("Unable to show Key Image Frame matching " + viewerContext.getCurrentStudy().getDescription());
    }

    @Override
    public void close() {
        FilmBox box = viewerContext.getSelectedFilmBox();
        // Closing stops here when the selected box's series is empty or disabled, so there is no
        // flash and no key image.
        if (box.getSeries().isEmpty() || !box.getSeries().isEnabled())
            return;

       ImageView view = box.getCurrentView();
       view.flash();

       ItemSource context = findMatchingController();
       if (context != null) {
           KeyImageComposer state = context.getSource();
           state.getKeyImageModel().addKeyImageFromView(view);
       } else {
           Log.error("Unable to add Key Image because the matching KeyImageContoller " +
                      "cannot be found: " + view.getRenderContext().toString());
       }
    }
}

package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * Brings a film box's image range up to date when the link mode changes, the 3D cursor moves or
 * an image view changes: its controllers recompute what each view shows, and the views redraw.
 */
public class RangeListener implements EventListener {
    private final FilmBox view;

    public RangeListener(FilmBox view) {
        this.view = view;
    }

    /**
     * Every event refreshes the whole film box, whatever its kind; the event itself is not read.
     */
    public void eventReceived(EventObject event) {
        view.refreshAll();
    }
}

package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import java.awt.Component;
import java.util.EventObject;

/**
 * Simple {@link EventListener} that stores the {@link FilmBox} holding the source of the last received event and
 * hands it out once.
 */
public class ViewerAncestorListener implements EventListener {

    /**
     * Null until an event arrives, and again after each take.
     */
    private FilmBox lastView = null;

    ViewerAncestorListener() {
    }

    /**
     * Returns the stored view and clears it in finally, so each event is handed out once.
     */
    FilmBox takeLastView() {

        try {
            return lastView;

        } finally {
            lastView = null;
        }
    }

    @Override
    public void eventReceived(final EventObject event) {
        // The event source must be a Component, or the cast throws.
        lastView = (FilmBox)GuiUtilities.getAncestorOfClass((Component)event.getSource(), FilmBox.class);
    }

}

/*
 * An event that reports a stacking session change. It carries the active image view and whether a
 * new session started, both fixed at construction.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class StackingSessionEvent extends EventObject
{

    public StackingSessionEvent(Object source, ImageView activeImageView, boolean newSession)
    {
        super(source);
        imageView = activeImageView;
        this.newSession = newSession;
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public boolean isNewSession()
    {
        return newSession;
    }

    @Override
    public String toString()
    {
        // The value printed after "imageView=" is the event source inherited from EventObject.
        return "StackingSessionEvent: imageView=" + source + " new session = " + newSession;
    }

    private final ImageView imageView;
    private final boolean newSession;
}

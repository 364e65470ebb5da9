package MelvaVo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for mouse press events.
 */
public class MousePressHandler extends MouseAdapter
{
    public final SpeedSliderUI owner;

    public MousePressHandler(final SpeedSliderUI parent)
    {
        owner = parent;
    }

    /**
     * mousePressed invoked when the mouse is pressed over this speed slider.
     * 
     * @param event
     *            , the mouse event object of interest.
     */
    @Override
    public void mousePressed(final MouseEvent event)
    {
        // Keeps the slider shown while the button is held. The repaint makes it appear without
        // waiting for another change.
        owner.forceVisible = true;
        SpeedSliderUI.getSpeedSlider(owner).repaint();
    }

    /**
     * mouseReleased invoked when the mouse is released over this speed slider.
     * 
     * @param event
     *            , the mouse event object of interest.
     */
    @Override
    public void mouseReleased(final MouseEvent event)
    {
        // Release clears forceVisible after activating the hold. No repaint is requested here.
        owner.activateHold();
        owner.forceVisible = false;
    }
}

/*
 * Toggles a simulated mouse drag that circles the centre of the selected image view. Each action
 * flips the shared running flag and sends a press or a release. While the flag is set, a
 * background thread schedules one drag event on the Swing event thread every 10 ms, each 0.01
 * radians further round a 100-pixel circle.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Rotates the image view around the centre of the viewing area. This is accomplished by simulating a
 * drag along a circle centred at the centre of the viewing area.
 */
public class AutoRotateAction extends OsxAwareAction implements Runnable
{
    private static final int RADIUS = 100;

    private AtomicBoolean running = new AtomicBoolean(false);
    private ToolContext host;
    private double angle;

    public AutoRotateAction(ToolContext host)
    {
        this.host = host;
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        boolean isRunning = !running.get();
        running.set(isRunning);
        // Starting presses at the view's centre (offset 0,0) and stopping releases there, so each
        // drag is framed by a press and a release.
        dispatchMouseEvent(isRunning ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED, 0, 0);
        if (isRunning)
        {
            // A new thread is started for each start; its loop ends once the flag is cleared.
            new Thread(this, AutoRotateAction.class.getSimpleName()).start();
        }
    }

    @Override
    public void run()
    {
        while (running.get())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // The angle is changed only on the Swing thread; at 0.01 per 10 ms tick a full
                    // turn takes about 628 ticks, roughly 6.3 seconds.
                    angle += 0.01;
                    dispatchMouseEvent(MouseEvent.MOUSE_DRAGGED, (int) (RADIUS * Math.cos(angle)),
                            (int) (RADIUS * Math.sin(angle)));
                }
            });
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void dispatchMouseEvent(int id, int xOffset, int yOffset)
    {
        ImageView view = host.getSelectedImageView();
        Rectangle bounds = view.getBounds();
        // Offsets are added to the view's centre: bounds (0,0,400,300) with offset (100,0) give
        // the point (300,150).
        int x = bounds.x + bounds.width / 2 + xOffset;
        int y = bounds.y + bounds.height / 2 + yOffset;
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 1, x, y, 1, false));
    }
}

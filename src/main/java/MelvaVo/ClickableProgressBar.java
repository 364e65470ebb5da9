package MelvaVo;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * A progress bar that the mouse moves: pressing or dragging on it sets its value to the point
 * under the mouse, as a seek bar does.
 */
public class ClickableProgressBar extends JProgressBar
{
    public ClickableProgressBar(BoundedRangeModel model)
    {
        super(model);
        MouseAdapter seeker = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                seek(e.getX());
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                seek(e.getX());
            }
        };
        addMouseListener(seeker);
        addMouseMotionListener(seeker);
    }

    /**
     * The height that the bar keeps, whatever the width it is given.
     */
    public void setPosition(int height)
    {
        // Only the height is fixed; each width stays whatever the bar already reports.
        setMinimumSize(new Dimension(getMinimumSize().width, height));
        setPreferredSize(new Dimension(getPreferredSize().width, height));
        setMaximumSize(new Dimension(getMaximumSize().width, height));
    }

    private void seek(int x)
    {
        // At least 1, so a bar not yet laid out, with width 0, does not divide by zero.
        int width = Math.max(1, getWidth());
        int span = getMaximum() - getMinimum();
        // x is clamped to 0..width, so drags past either end pin to minimum or maximum; minimum 0,
        // maximum 100, width 200 and x 50 give 25.
        setValue(getMinimum() + (int) Math.round(span * Math.min(Math.max(x, 0), width) / (double) width));
    }
}

package GuiUtilities.Util;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JSlider;

/**
 * A slider that the mouse wheel moves too, one step a notch.
 */
public class EnhancedJSlider extends JSlider
{
    public EnhancedJSlider(int min, int max)
    {
        super(min, max);
        addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                // A disabled slider ignores the wheel.
                if (isEnabled())
                {
                    // Turning the wheel away from the user gives a negative rotation, so rolling
                    // up raises the value. setValue keeps the result within min..max.
                    setValue(getValue() - e.getWheelRotation());
                }
            }
        });
    }
}

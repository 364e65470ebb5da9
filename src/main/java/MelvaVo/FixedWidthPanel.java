/*
 * Black JPanel whose preferred and maximum width are both the constructor argument. The height is
 * whatever preferred height the panel reports while it is being constructed.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Black panel with a fixed preferred and maximum width.
 */
public class FixedWidthPanel extends JPanel
{
    public FixedWidthPanel(final int width)
    {
        setBackground(Color.black);
        final Dimension panelSize = new Dimension(width, getPreferredSize().height);
        setPreferredSize(panelSize);

        setMaximumSize(getPreferredSize());
        setMinimumSize(new Dimension(0, 0));
    }
}

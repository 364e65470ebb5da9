/*
 * Wraps one button in a transparent, left-aligned row with no gaps. It gives the button a 4-pixel
 * empty border and no margin, and passes enabled changes on to it.
 */
package MelvaVo;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel holding the expand button of an ExpandableComponent.
 */
public class ExpandControlPanel
    extends JPanel
{

    private JButton button;

    public ExpandControlPanel(final JButton button)
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.setOpaque(false);

        this.button = button;
        this.button.setOpaque(false);

        if (button == null)
        {
            return;
        }

        button.setBorder(new EmptyBorder(4, 4, 4, 4));
        button.setMargin(null);

        super.add(button);
    }

    public void setIndex(int index){
        return;
    }

    /**
     * Does not call super, so only the wrapped button changes state; the panel's own enabled flag
     * stays as it was.
     */
    public void setEnabled(final boolean enabled)
    {
        if (null != this.button){
            this.button.setEnabled(enabled);
        }
    }
}

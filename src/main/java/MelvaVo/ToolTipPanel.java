/*
 * Panel that asks its supplier for the tooltip text each time Swing requests it.
 */
package MelvaVo;

import com.google.common.base.Supplier;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class ToolTipPanel extends JPanel
{
    private final Supplier tooltipSupplier;

    public ToolTipPanel(final Supplier tooltipSupplier)
    {
        this.tooltipSupplier = tooltipSupplier;

        //makes the tooltip to be called.
        setToolTipText("");
    }

    @Override
    public String getToolTipText(final MouseEvent event)
    {
        // The result is cast, so the supplier must return a String or null.
        return (String)tooltipSupplier.get();
    }
}

/*
 * A toggle button that opens and hides a slab popup, with a tooltip that describes the slab's
 * thickness and filter type. The caller's RenderOptions is wrapped so that every change is
 * forwarded first and the tooltip is refreshed after; the slab model and the click handler both
 * use that wrapper. Selecting the button adds the popup to the layer, places it below the layer's
 * owner, shows it and re-sends the current values. Deselecting only hides it.
 */
package MelvaVo;

import StringUtilities.PrintfFormat;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class RenderPanel extends JToggleButton
{

    /**
     * Three decimals, so a thickness of 2.5 reads as 2.500 mm in the tooltip.
     */
    private static final PrintfFormat format = new PrintfFormat("%.3f");

    private final SlabModel slabModel;

    public RenderPanel(final ImageIcon image, final VolumeRenderSettings source,
            final RenderOptions options,
            final PopupLayer popupContainer,
            final double defaultSlabThickness,
            final FilterType defaultFilterType)
    {
        super(image);

        final RenderOptions keepingTrack = createListener(options);
        this.slabModel = new SlabModel(source, keepingTrack, defaultSlabThickness, defaultFilterType);
        // Needs slabModel to be assigned first, since the tooltip reads its current thickness and
        // filter type.
        updateTooltip();
        addActionListener(createClickListener(keepingTrack, popupContainer));
    }

    private RenderOptions createListener(final RenderOptions options)
    {
        return new RenderOptions() {
            
            public void onThicknessChanged(final Double thickness)
            {
                options.onThicknessChanged(thickness);
                refreshTooltip(RenderPanel.this);
            }

            public void onFilterTypeChanged(final FilterType filterType)
            {
                options.onFilterTypeChanged(filterType);

                refreshTooltip(RenderPanel.this);
            }
           
        };
    }

    private void updateTooltip()
    {
        setToolTipText(describeSlab(slabModel.getThickness(), slabModel.getFilterType()));
    }

    private String describeSlab(final Double thickness, final FilterType filterType)
    {
        return "Custom slabbing (" + format.sprintf(thickness) + " mm) with " + ToolbarFactory.filterTypeName(filterType) + " filtering";
    }

    private ActionListener createClickListener(final RenderOptions options, final PopupLayer popupContainer)
    {
        return new ActionListener() {

            public void actionPerformed(final ActionEvent e)
            {
                if (isSelected())
                {

                    popupContainer.addPopup(getSlabModel(RenderPanel.this));
                    position(popupContainer, getSlabModel(RenderPanel.this));
                    getSlabModel(RenderPanel.this).setVisible(true);
                    // Sent through the wrapper, so the caller receives the model's current values
                    // on each opening and the tooltip is rebuilt.
                    options.onThicknessChanged(getSlabModel(RenderPanel.this).getThickness());
                    options.onFilterTypeChanged(getSlabModel(RenderPanel.this).getFilterType());
                }
                else
                {
                    // The popup is hidden but not taken out of the layer.
                    getSlabModel(RenderPanel.this).setVisible(false);
                }
            }
        };

    }

    private static void positionBelow(final PopupLayer popupContainer, final JComponent panel)
    {
        final JComponent reference = popupContainer.getOwner();

        // The owner's top-left on screen is moved down by its height plus 3, then converted into
        // layered-pane coordinates. An owner at screen y 100 with height 30 puts the popup at
        // screen y 133.
        Point screenLocation = reference.getLocationOnScreen();
        screenLocation.y += reference.getHeight() + 3;
        SwingUtilities.convertPointFromScreen(screenLocation, popupContainer.getLayeredPane());
        panel.setLocation(screenLocation);
    }

    public static void refreshTooltip(RenderPanel panel)
    {
        panel.updateTooltip();
    }

    public static SlabModel getSlabModel(RenderPanel panel)
    {
        return panel.slabModel;
    }

    public static void position(PopupLayer container, JComponent comp)
    {
        positionBelow(container, comp);
    }
}

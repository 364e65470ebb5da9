package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The thumbnail of a series that has no image to show (its images are offline, being retrieved,
 * not located, or failed to load): a black tile with the label in the overlay style.
 */
public class PlaceholderThumbnailView extends AbstractBorderedItem
{
    private final String label;
    private final JPanel panel;

    public PlaceholderThumbnailView(SessionSeries series, String label, OverlayStyle style)
    {
        super(series);
        this.label = label;
        // One renderer is made per view and reused by every paint of the panel.
        final ThumbnailTextRenderer renderer = new ThumbnailTextRenderer(style);
        panel = new JPanel()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                // The black overlay is painted first so that the label drawn next lies on top of
                // it.
                BlackPainter.instance.paintOverlay((Graphics2D) g, new Rectangle(getSize()));
                renderer.drawLabel((Graphics2D) g, getSize(), label);
            }
        };
        panel.setToolTipText(series.getSummary());
        panel.setBorder(DEFAULT_BORDER);
    }

    public JComponent getComponent()
    {
        return panel;
    }

    /**
     * A series without an image shows in no viewport, so there is nothing to mark.
     */
    public void setActive(boolean active)
    {
    }

    public void setEnabled(boolean enabled)
    {
    }

    /**
     * @return the id of the series without an image, as for a view that holds none
     */
    public PersistentImageId getImageId()
    {
        // A new id is built on each call from the view state's series uid.
        return new PersistentImageId(getViewState().getSeriesUid(), "", 0);
    }

    /**
     * Holds nothing to let go of.
     */
    public void dispose()
    {
    }
}

package MelvaVo;

import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * The thumbnail strip's horizontal scroll bar, bound to the strip's study loader: it scrolls the
 * strip to an order, a study or an image of the loaded study panels, and its tooltip describes
 * the study whose part of the strip lies under the mouse. Selections asked while selection is
 * disabled are ignored; the contains checks scroll to what they find either way.
 */
public class ScrollBarHost extends JScrollBar
{
    /**
     * The text is built from this only when a study lies under the mouse.
     */
    private final ImageStackTooltipBuilder tooltipBuilder;
    private StudyLoader loader;
    private boolean selectionEnabled = true;

    public ScrollBarHost(ImageStackTooltipBuilder tooltipBuilder)
    {
        super(HORIZONTAL);
        this.tooltipBuilder = tooltipBuilder;
        // A text registers the bar with the tooltip manager, which then asks getToolTipText
        setToolTipText("");
    }

    public void bind(StudyLoader loader)
    {
        this.loader = loader;
    }

    public void setSelectionEnabled(boolean enabled)
    {
        selectionEnabled = enabled;
    }

    /**
     * Scrolls to the first study of the order, from the left.
     */
    public void selectOrder(OrderId orderId)
    {
        if (!selectionEnabled)
            return;
        SessionStudy first = null;
        // The loader must be bound first, since a null loader throws here.
        Map states = loader.getLoaderStates();
        for (Iterator i = states.keySet().iterator(); i.hasNext();)
        {
            SessionStudy study = (SessionStudy) i.next();
            // Of the order's studies, this keeps the one whose part of the strip starts leftmost.
            if (new SimpleOrderId(study).equals(orderId)
                    && (first == null || ((Integer) states.get(study)).intValue() < ((Integer) states.get(first)).intValue()))
                first = study;
        }
        if (first != null)
            scrollToStudy(first);
    }

    public void selectItem(SessionStudy study)
    {
        if (selectionEnabled)
            containsItem(study);
    }

    public void selectImage(PersistentImageId id)
    {
        if (selectionEnabled)
            containsImage(id);
    }

    /**
     * Nothing is selected: the strip goes back to its start.
     */
    public void clearSelection()
    {
        setValue(getMinimum());
    }

    /**
     * @return whether a panel of the study is loaded; the strip scrolls to it
     */
    public boolean containsItem(SessionStudy study)
    {
        if (!loader.getLoaderStates().containsKey(study))
            return false;
        scrollToStudy(study);
        return true;
    }

    /**
     * @return whether a thumbnail of the image is loaded; the strip scrolls to it
     */
    public boolean containsImage(PersistentImageId id)
    {
        ViewerComponent thumbnail = loader.findSeries(id);
        if (thumbnail == null)
            return false;
        Component component = thumbnail.getComponent();
        // Converts the thumbnail's position from its parent's coordinates to the content's
        // coordinates, because the bar's values are read as x positions in the content.
        scrollTo(SwingUtilities.convertPoint(component.getParent(), component.getLocation(), getContent()).x);
        return true;
    }

    /**
     * Describes the study whose part of the strip lies under the mouse.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
        // Width 0 (before layout) would divide by zero below.
        if (loader == null || getWidth() == 0)
            return null;
        // Maps the mouse pixel onto the bar's value range; the long keeps the product from
        // overflowing. Example: range 0..1000, width 200, mouse at 50 gives x 250.
        int x = getMinimum() + (int) ((long) event.getX() * (getMaximum() - getMinimum()) / getWidth());
        SessionStudy found = null;
        Map states = loader.getLoaderStates();
        for (Iterator i = states.keySet().iterator(); i.hasNext();)
        {
            SessionStudy study = (SessionStudy) i.next();
            int start = ((Integer) states.get(study)).intValue();
            // The study found is the one with the greatest start that does not lie past x, so x
            // falls inside its part.
            if (start <= x && (found == null || start > ((Integer) states.get(found)).intValue()))
                found = study;
        }
        return found == null ? null : tooltipBuilder.buildTooltip(found);
    }

    private void scrollToStudy(SessionStudy study)
    {
        scrollTo(((Integer) loader.getLoaderStates().get(study)).intValue());
    }

    private void scrollTo(int x)
    {
        // The value is capped so the visible window never runs past the end. Example: maximum 1000
        // and visible amount 300 turn x 900 into 700.
        setValue(Math.min(x, getMaximum() - getVisibleAmount()));
    }

    /** @return the strip's content, the view of the scroll pane that holds this bar */
    private Component getContent()
    {
        // The parent must be a JScrollPane, or this cast throws.
        return ((javax.swing.JScrollPane) getParent()).getViewport().getView();
    }
}

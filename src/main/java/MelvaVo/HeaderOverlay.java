package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The strip along one edge of an image view that holds its overlay items and components. An item
 * added with an availability check is shown only while the check holds; refresh applies the
 * checks, and the strip shows while it has something visible.
 */
public class HeaderOverlay {
    private final JPanel panel;
    /**
     * Keeps items in the order they were added. Each item maps to its availability check, and null
     * means always shown.
     */
    private final Map items = new LinkedHashMap();
    private JComponent toolComponent;

    /**
     * @param position the BorderLayout side of the view the strip goes to
     * @param gap the gap around the strip's items, in pixels
     */
    public HeaderOverlay(ImageView view, String position, int gap) {
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, gap));
        // Transparent, so the image shows through around the items.
        panel.setOpaque(false);
        // Hidden until refresh finds a visible component.
        panel.setVisible(false);
        view.add(panel, position);
    }

    public OverlayItem addItem(OverlayItem item, Availability availability) {
        // Adding the same item again replaces its availability check.
        items.put(item, availability);
        panel.add(item.getComponent());
        refresh();
        return item;
    }

    /**
     * Adds an item that is always shown.
     */
    public void addLayer(OverlayItem item) {
        addItem(item, null);
    }

    /**
     * The component of the view's active markup tool (ImageViewerEventRouter) takes the place of
     * the one added before; null only removes that one.
     */
    public void addComponent(JComponent component) {
        if (toolComponent != null) {
            panel.remove(toolComponent);
        }
        toolComponent = component;
        if (component != null) {
            panel.add(component);
        }
        refresh();
    }

    public void refresh() {
        for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Availability availability = (Availability) entry.getValue();
            ((OverlayItem) entry.getKey()).getComponent().setVisible(availability == null || availability.isAvailable());
        }
        boolean anyVisible = false;
        // Every panel component counts here, including the tool component, whose visibility
        // refresh never changes.
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            anyVisible |= components[i].isVisible();
        }
        panel.setVisible(anyVisible);
        // Lays out the strip again after components were shown or hidden.
        panel.revalidate();
    }

    public void hide() {
        // Only hides the strip, so the next refresh shows it again if anything is visible.
        panel.setVisible(false);
    }
}

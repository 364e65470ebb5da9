/*
 * Builds the Swing component for a MonitorLayout. It makes one panel per dataset with the supplied
 * PanelFactory and places them in a panel laid out by GridElementLayout over the layout's grid.
 * That panel is wrapped in a BorderLayout panel. Each builder is used once, inside build.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ViewportGridBuilder
{
    private final MonitorLayout layout;
    private final List imageList;
    private final PanelFactory factory;
    private static final Color BORDER_COLOR;
    
    public static JComponent build(final MonitorLayout layout, final List imageList, final PanelFactory externalPanelFactory) {
        return new ViewportGridBuilder(layout, imageList, externalPanelFactory).buildPanel();
    }
    
    private ViewportGridBuilder(final MonitorLayout layout, final List imageList, final PanelFactory factory) {
        this.layout = layout;
        this.imageList = imageList;
        this.factory = factory;
    }
    
    private JComponent buildPanel() {
        // Panels are added in dataset order, which is the order GridElementLayout receives them
        // in.
        final JPanel panel = new JPanel(new GridElementLayout(this.layout.getGrid()));
        panel.setOpaque(false);
        // A 0 by 0 preferred size. The caller sets the size of the returned component.
        panel.setPreferredSize(new Dimension());
        for (final StudyContext renderStateView : (List<StudyContext>) this.layout.getDatasets()) {
            final JComponent viewport = this.factory.createPanel(renderStateView, this.imageList);
            viewport.setOpaque(false);
            // Each cell draws its top and left edge and the outer panel draws the bottom and right
            // one, so together the cells are outlined in 1-pixel lines.
            viewport.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, ViewportGridBuilder.BORDER_COLOR));
            panel.add(viewport);
        }
        panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ViewportGridBuilder.BORDER_COLOR));
        final JPanel display = new JPanel();
        display.setLayout(new BorderLayout());
        // "Center" is BorderLayout.CENTER, so the grid fills the wrapper.
        display.add(panel, "Center");
        return display;
    }
    
    static {
        BORDER_COLOR = new Color(100, 100, 100);
    }
}

/*
 * Puts a header column to the left of a ListController's component. Every public method forwards
 * unchanged to that controller, so adding, removing, selection, enabling, handlers and refresh
 * behave exactly as the controller defines them.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RosterContactTablePanel extends JPanel
{
    private final ListController content;
    private final JComponent header;

    public RosterContactTablePanel(ListController content, JComponent header)
    {
        this.content = content;
        this.header = header;
        layoutComponents();
    }

    public void addElement(RosterContactListener filter)
    {
        this.content.addElement(filter);
    }

    public void removeElement(RosterContactListener filter)
    {
        this.content.removeElement(filter);
    }

    public RosterContact getItem()
    {
        return this.content.getItem();
    }

    public void setEnabledState(boolean state)
    {
        this.content.setEnabledState(state);
    }

    public void addHandler(FeatureLookup handler)
    {
        this.content.addHandler(handler);
    }

    public void refresh()
    {
        this.content.refresh();
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        add(createHeaderPanel(), BorderLayout.WEST);
        add(this.content.getComponent(), BorderLayout.CENTER);
    }

    private JPanel createHeaderPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder().setAnchor(18).setFill(2, 1.0D, 0.0D);
        // The header gets weight in both directions, so extra height goes to it rather than to the
        // strut row below.
        panel.add(this.header, builder.setLocation(0, 0).setInsets(0, 12, 0, 12).setFill(1, 1.0D, 1.0D).getConstraints());
        // The 250-pixel strut in the row under the header keeps the left column at least that
        // wide, whatever the header's own width.
        panel.add(Box.createHorizontalStrut(250), builder.setLocation(0, 1).setSize(1, 1).getConstraints());
        return panel;
    }
}

/*
 * Abstract preference pane that stacks rows in a GridBagLayout, one grid row per add call, using
 * nextRow as the row cursor. Subclasses fill in buildContents, which init runs once, and
 * applyChanges, which save runs only after init has run. Pair helpers put a label in column 0 with
 * no horizontal weight and a control in column 1 that takes all spare width. Other helpers add
 * single rows that span the full width. setAllEnabled walks the child component tree.
 */
package MelvaVo;

import GuiUtilities.Util.LabeledSeparator;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class ConfigPanel extends JPanel implements PreferencePane {

    /**
     * Set by init before buildContents runs; save checks it so applyChanges never runs on contents
     * that were never built.
     */
    public boolean initialized;

    /**
     * Nothing in this class sets it except setModified.
     */
    public boolean modified = false;
    
    /**
     * The layout field is assigned in the same expression that installs it, so helpers that call
     * layout.setConstraints can rely on it from construction on.
     */
    public ConfigPanel(String title, PreferenceNodeInterface node)
    {
        this.title = title;
        this.node = node;        
        setLayout(layout = new GridBagLayout());
        setBorder(new EmptyBorder(8, 8, 8, 8));

    }
    
    @Override
    public String getName() {
        return title;
    }
    
    public PreferenceNodeInterface getNode(){
        return node;
    }
    
    public boolean isModified(){
        return modified;
    }
    
    public void setModified(boolean isModified){
        modified = isModified;
    }
    
    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void init() {
        // The flag is set before building, so an init call from inside buildContents does not
        // rebuild, and a buildContents that throws is not retried.
        if (!initialized) {
            initialized = true;
            buildContents();
        }
    }

    //Returns null if validation is successfull
    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        //Override to add validation code
    	return null;
    }
    
    
    
    @Override
    public void save() {
        if (initialized)
            applyChanges();
    }

    /**
     * Empty hook that subclasses override to add their rows.
     */
    public void buildContents() {
    }

    public void applyChanges() {
    }

    /**
     * The 12-pixel right border keeps a gap between the label and the control, which fills both
     * directions.
     */
    public void addLabeledRow(String label, Component comp, String toolTip) {
        JLabel now = new JLabel(label);
        now.setBorder(new EmptyBorder(0, 0, 0, 12));
        now.setToolTipText(toolTip);

        addPairWithFill(now, comp, GridBagConstraints.BOTH, toolTip);
    }
    
    public void addLabeledComponent(String label, Component comp)
    {
        addLabeledRow(label, comp, null);
    }

    /**
     * fillMode applies only to the control; the label still fills BOTH.
     */
    public void addLabeledRowWithFill(String label, Component comp,int fillMode, String toolTip) {
        JLabel now = new JLabel(label);
        now.setToolTipText(toolTip);
        now.setBorder(new EmptyBorder(0, 0, 0, 12));

        addPairWithFill(now, comp, fillMode, toolTip);
    }
    
    public void addLabeledRowAligned(String label, Component comp,int fillMode)
    {
        addLabeledRowWithFill(label, comp, fillMode, null);
    }

    public void addPairWithTip(Component c1, Component c2, String toolTip)
    {
        addPairWithFill(c1, c2, GridBagConstraints.BOTH, toolTip);
    }
    
    public void addPair(Component c1, Component c2) {
        addPairWithFill(c1, c2, GridBagConstraints.BOTH, null);
    }

    /**
     * Uses one grid row. Column 0 has weightx 0, so it is as wide as the widest label. Column 1
     * has weightx 1 and gets all extra width.
     */
    public void addPairWithFill(Component now, Component c2, int fill, String toolTip) {
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridx = 0;
        c.gridy = nextRow++;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.insets = new Insets(1, 0, 1, 0);
        c.fill = GridBagConstraints.BOTH;

        add(now, c);
        
        // A null toolTip clears any tooltip already set on the first component.
        if (now instanceof JComponent)
            ((JComponent) now).setToolTipText(toolTip);
        
        // Reusing c is fine because GridBagLayout keeps its own copy of the constraints passed to
        // add.
        c.fill = fill;
        c.gridx = 1;
        c.weightx = 1.0;

        add(c2, c);
    }

    public void addPairWithFillMode(Component now, Component c2, int fill) {
        addPairWithFill(now, c2, fill, null);
    }
    
    /**
     * REMAINDER makes the component span the rest of the row, and fill NONE with anchor WEST keeps
     * it at its preferred size on the left.
     */
    public void addComponentRow(Component now, String toolTip) {
        
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridy = nextRow++;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.insets = new Insets(1, 0, 1, 0);

        if (now instanceof JComponent)
            ((JComponent) now).setToolTipText(toolTip);

        add(now, c);
    }
    
    public void addComponent(Component now) {
        addComponentRow(now, (String) null);
    }

    /**
     * The strut is a row of its own. For example, with nextRow at 3 the strut takes row 3, the
     * separator takes row 4, and nextRow ends at 5; a first section goes straight to row 0.
     */
    public void addSection(String name) {
        
        if (nextRow != 0)
            addComponent(Box.createVerticalStrut(6));
        
        addHorizontalRow(new Component[] { new LabeledSeparator(name) });
    }

    /**
     * Each element must be a Component, or toArray throws ArrayStoreException; an empty collection
     * adds an empty row.
     */
    public void addComponents(Collection nows) {
        addHorizontalRow((Component[]) nows.toArray(new Component[nows.size()]));
    }
    
    public void addHorizontalRow(Component... nows) {
        
        Box row = new Box(BoxLayout.X_AXIS);

        for (Component next : nows)
            row.add(next);
        
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridy = nextRow++;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.insets = new Insets(1, 0, 1, 0);

        layout.setConstraints(row, c);
        add(row);
    }

    /**
     * Its weighty is the only nonzero one set by these helpers, so it takes up all spare height
     * and keeps earlier rows packed at the top.
     */
    public void addVerticalGlue() {
        
        Component now = Box.createVerticalGlue();

        GridBagConstraints c = new GridBagConstraints();
        
        c.gridy = nextRow++;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.weighty = 1.0;

        layout.setConstraints(now, c);
        add(now);
    }

    /**
     * Only the children of container change, not the container itself. A StateChangeListener child
     * gets onStateChanged in place of setEnabled, and its own children are left for it to handle.
     */
    public void setContainerEnabled(Container container, boolean enabled) {
        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof StateChangeListener)
                ((StateChangeListener) components[i]).onStateChanged(enabled);
            else
                components[i].setEnabled(enabled);
            if (components[i] instanceof Container) {
                if (!(components[i] instanceof StateChangeListener))
                    setContainerEnabled((Container) components[i], enabled);
            }
        }
    }

    public void setAllEnabled(boolean enabled) {
        setContainerEnabled(this, enabled);
    }

    /**
     * Each row helper reads and then increments it, starting from 0.
     */
    public int nextRow;

    public String title;

    public GridBagLayout layout;
    
    private PreferenceNodeInterface node;

}

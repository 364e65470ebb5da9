/*
 * Builds a black strip of spine labeling settings and keeps it in step with a LabelingController.
 * rebuildUi clears the panel and lays out, left to right, either a Markers menu of position modes
 * or a single auto-hide check box, then a label-set combo and a labeling-order combo. The
 * constructor runs it once, and the resolution manager runs it again on each scale change. Every
 * control writes its choice straight into the controller, and setModel pushes the controller's
 * order back into the order combo. The public static accessors let the anonymous listeners reach
 * private state.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;
import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalComboBoxIcon;

public class LabelingPanel extends JPanel
{
    private final static Color FOREGROUND = Color.WHITE;
    private final static Color BACKGROUND = Color.BLACK;

    /**
     * Left inset in pixels for the auto-hide menu item, so it reads as a child of the
     * label-and-marker mode.
     */
    private final static int MENU_INDENT = 20;

    /**
     * Controller that every control reads while being built and writes when changed; setModel
     * replaces it.
     */
    private LabelingController model;

    /**
     * Lists SpineLabelSet entries, and a change calls setLabelingStyle.
     */
    private JComboBox positionCombo;
    private JComboBox orderCombo;

    /**
     * Check box or check-box menu item, depending on useMenu; it is recreated by every rebuild and
     * enabled only in the label-and-marker mode.
     */
    private JComponent autoHideControl;

    /**
     * Starts true, which picks the menu layout in layoutComponents; the check-box layout is used
     * when it is false.
     */
    private boolean useMenu = true;

    public LabelingPanel(LabelingController model)
    {
        this.model = model;
        rebuildUi();
        registerResolutionListener();
        // An explicit cursor stops the panel from inheriting whatever cursor its container shows.
        setCursor(Cursor.getDefaultCursor());
    }

    private void registerResolutionListener()
    {
        // On a scale change the whole panel is rebuilt, so fonts and combo sizes are recomputed
        // from the new factor.
        ResolutionManagerComponentUpdater updater = new ResolutionManagerComponentUpdater()
        {
            @Override
            public void updateComponent(final JComponent c, final ScaleFactor newScaleFactor)
            {
                LabelingPanel.refreshUi(LabelingPanel.this);
            }

            @Override
            public Object getUpdaterId()
            {
                return LabelingPanel.class;
            }
        };
        ResolutionManager.manage(this, updater);
    }

    private void rebuildUi()
    {
        // Removing first keeps repeated rebuilds from stacking duplicate controls.
        removeAll();
        ScaleFactor factor = ScaleFactor.getProperty(this);
        layoutComponents(factor);
        SwingUtilities.updateComponentTreeUI(this);
    }

    private void layoutComponents(ScaleFactor factor)
    {
        setBackground(BACKGROUND);
        setLayout(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder();
        // Next free grid column; each added control takes one and advances it.
        int offset = 0;
        if (useMenu)
        {
            final JComponent markersMenu = createMarkersMenu(factor);
            add(markersMenu, builder.setLocation(offset++, 0).setFill(GridBagConstraints.VERTICAL, 1.0, 1.0)
                    .setInsets(0, 5, 0, 5).getConstraints());
        }
        else
        {
            // The check box must exist before applyPositionMode, which enables it. This layout
            // also forces the label-and-marker mode into the controller.
            autoHideControl = createAutoHideCheckBox(factor);
            add(autoHideControl, builder.setLocation(offset++, 0).setFill(GridBagConstraints.VERTICAL, 1.0, 1.0)
                    .setInsets(0, 5, 0, 5).getConstraints());
            applyPositionMode(LabelingPositionMode.LABEL_AND_MARKER);
        }

        // Preselected with the controller's style before its listener is attached, so building
        // does not echo the value back.
        positionCombo = createCombo(SpineLabelSet.getAllLabelSets(), model.getLabelingStyle(), positionListener(), factor);
        add(positionCombo, builder.setLocation(offset++, 0).setFill(GridBagConstraints.VERTICAL, 1.0, 1.0)
                .setInsets(0, 5, 0, 5).getConstraints());

        // No preselection here, because setModel below selects the controller's order once the
        // combo exists.
        orderCombo = createCombo(LabelingOrder.getAllLabelingOrders(), null, orderListener(), factor);
        add(orderCombo, builder.setLocation(offset++, 0).setFill(GridBagConstraints.VERTICAL, 1.0, 1.0)
                .setInsets(0, 5, 0, 5).getConstraints());

        // Must follow combo creation, since setModel touches orderCombo. The order listener is
        // attached by now, so a changed selection writes the same order back to the controller.
        setModel(model);

        // Runs after both combos are filled, so their preferred sizes are final.
        matchComboSizes();
    }

    private ItemListener positionListener()
    {
        ItemListener listener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Reads the combo rather than the event, so both the deselect and the select event
                // of one change pass the current selection.
                SpineLabelSet style = (SpineLabelSet) LabelingPanel.getPositionCombo(LabelingPanel.this)
                        .getSelectedItem();
                LabelingPanel.getPanelModel(LabelingPanel.this).setLabelingStyle(style);
            }
        };
        return listener;
    }

    private ItemListener orderListener()
    {
        ItemListener listener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                LabelingOrder order = (LabelingOrder) LabelingPanel.getOrderCombo(LabelingPanel.this).getSelectedItem();
                LabelingPanel.getPanelModel(LabelingPanel.this).setLabelingOrder(order);
            }
        };
        return listener;
    }

    /**
     * Gives both combos the larger width and the larger height of the two; for example, 120x22 and
     * 90x24 both become 120x24.
     */
    private void matchComboSizes()
    {
        Dimension posSize = positionCombo.getPreferredSize();
        Dimension ordSize = orderCombo.getPreferredSize();
        Dimension newSize = new Dimension((int) Math.max(posSize.getWidth(), ordSize.getWidth()), (int) Math.max(posSize
                .getHeight(), ordSize.getHeight()));
        positionCombo.setPreferredSize(newSize);
        orderCombo.setPreferredSize(newSize);
    }

    private JComboBox createCombo(Collection entries, Object item, ItemListener listener, ScaleFactor factor)
    {
        JComboBox combo = new JComboBox(entries.toArray());
        styleComponent(combo);
        combo.setUI(new ComboBoxUI());
        ResolutionManager.setFontSize(combo, factor);
        // Null means no preselection, and the combo keeps its first entry.
        if (item != null)
        {
            combo.setSelectedItem(item);
        }
        // Added last so the setup above sends nothing to the controller.
        combo.addItemListener(listener);
        return combo;
    }

    private void styleComponent(JComponent component)
    {
        component.setBackground(BACKGROUND);
        component.setForeground(FOREGROUND);
        // Opaque so the black background is actually painted.
        component.setOpaque(true);
    }

    private JComponent createMarkersMenu(ScaleFactor factor)
    {
        // Wrapped in a menu bar so the JMenu can open its popup as a drop-down.
        final JMenuBar bar = new JMenuBar();

        final JMenu menu = new JMenu("Markers");
        styleComponent(menu);
        // The combo arrow icon, with the text to its left, makes the menu look like the
        // neighbouring combos.
        menu.setIcon(new MetalComboBoxIcon());
        menu.setHorizontalTextPosition(JLabel.LEFT);
        menu.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

        populateMenu(menu, factor);

        bar.add(menu);

        return bar;
    }

    private void populateMenu(JMenu menu, ScaleFactor factor)
    {
        final ButtonGroup modeGroup = new ButtonGroup();
        // One shared handler serves every mode item, and the action command carries the mode.
        final OsxAwareAction modeSelector = new OsxAwareAction()
        {
            @Override
            public void executeAction(ActionEvent e)
            {
                // The command is mode.toString(), so this relies on valueOf mapping that string
                // back to the same mode.
                LabelingPositionMode mode = LabelingPositionMode.valueOf(e.getActionCommand());
                setPositionMode(LabelingPanel.this, mode);
            }
        };

        final int mnemonic = 0;
        final String tooltip = null;
        String hudKeystroke = null;
        String tag = null;
        final Action undoAction = null;
        for (final LabelingPositionMode mode : (Collection<LabelingPositionMode>) LabelingPositionMode
                .getAllLabelingPositionModes())
        {
            // Preselects the radio item of the controller's current mode.
            boolean state = mode == currentPositionMode();

            Action action = ActionBuilder.createAction(mode.toString(), tag, buildModeLabel(mode), hudKeystroke,
                                                       null, null, mnemonic, null, state, modeSelector);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
            // The group keeps at most one mode item selected.
            modeGroup.add(item);

            styleComponent(item);
            ResolutionManager.setFontSize(item, factor);
            item.setVerticalTextPosition(JLabel.TOP);
            menu.add(item);

            // The auto-hide item goes directly below the label-and-marker item and is enabled only
            // while that mode is current.
            if (mode == LabelingPositionMode.LABEL_AND_MARKER)
            {
                autoHideControl = createAutoHideMenuItem(factor);
                indentComponent(autoHideControl);
                autoHideControl.setEnabled(mode == currentPositionMode());
                menu.add(autoHideControl);
            }
        }

        ResolutionManager.setFontSize(menu, factor);
    }

    /**
     * Puts the mode name on the first line and each description line in gray below it. A name
     * Label with lines a and b gives <HTML>Label<BR><FONT COLOR=GRAY>a<BR>b, with no break after
     * the last line.
     */
    private String buildModeLabel(LabelingPositionMode mode)
    {
        StringBuffer b = new StringBuffer("<HTML>" + mode.getName() + "<BR><FONT COLOR=GRAY>");
        for (int i = 0; i < mode.getDescription().length; i++)
        {
            b.append(mode.getDescription()[i]);
            if (i < mode.getDescription().length - 1)
            {
                b.append("<BR>");
            }
        }
        return b.toString();
    }

    private static void indentComponent(JComponent component)
    {
        Border indent = BorderFactory.createEmptyBorder(0, MENU_INDENT, 0, 0);
        // Keeps the existing border on the outside and adds the empty left indent inside it.
        component.setBorder(BorderFactory.createCompoundBorder(component.getBorder(), indent));
    }

    private JComponent createAutoHideCheckBox(ScaleFactor factor)
    {
        final JCheckBox box = new JCheckBox("Auto-hide markers");
        configureAutoHide(factor, box);
        return box;
    }

    private JComponent createAutoHideMenuItem(ScaleFactor factor)
    {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem("Auto-hide markers");
        configureAutoHide(factor, item);
        return item;
    }

    private void configureAutoHide(ScaleFactor factor, final AbstractButton button)
    {
        styleComponent(button);
        // Starts from the controller's active flag, so it matches state that was set elsewhere.
        button.setSelected(model.isActive());
        ResolutionManager.setFontSize(button, factor);
        button.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e)
            {
                // Change events also fire on rollover and press, so the controller is written only
                // when the selection really differs.
                boolean state = button.isSelected();
                if (state != (LabelingPanel.getModelField(LabelingPanel.this)).isActive())
                {
                    (LabelingPanel.getModelField(LabelingPanel.this)).setActive(state);
                }
            }
        });
    }

    /**
     * Stores the mode in the controller and enables auto-hide only for the label-and-marker mode.
     */
    private void applyPositionMode(LabelingPositionMode mode)
    {
        model.setPositionMode(mode);
        autoHideControl.setEnabled(mode == LabelingPositionMode.LABEL_AND_MARKER);
    }

    private LabelingPositionMode currentPositionMode()
    {
        return model.getPositionMode();
    }

    /**
     * Swaps the controller but refreshes only the order combo from it; the label-set combo and
     * auto-hide control keep their values until the next rebuild. The order combo is enabled only
     * when the order is AUTO.
     */
    public void setModel(LabelingController model)
    {
        this.model = model;
        LabelingOrder order = this.getModel().getLabelingOrder();
        orderCombo.setSelectedItem(order);
        orderCombo.setEnabled(order == LabelingOrder.AUTO);
    }

    /**
     * Lasts only until the next setModel or rebuild, both of which recompute the enabled state.
     */
    public void disableOrderCombo()
    {
        orderCombo.setEnabled(false);
    }

    private LabelingController getModel()
    {
        // The combo listeners write their values through this path, to the held controller.
        return model;
    }

    /**
     * These static bridges let the anonymous listeners reach private members of a given panel.
     */
    public static void refreshUi(LabelingPanel panel)
    {
        panel.rebuildUi();
    }

    public static JComboBox getPositionCombo(LabelingPanel panel)
    {
        return panel.positionCombo;
    }

    public static LabelingController getPanelModel(LabelingPanel panel)
    {
        return panel.getModel();
    }

    public static JComboBox getOrderCombo(LabelingPanel panel)
    {
        return panel.orderCombo;
    }

    public static void setPositionMode(LabelingPanel panel, LabelingPositionMode mode)
    {
        panel.applyPositionMode(mode);
    }

    /**
     * Returns the held controller, as getPanelModel does.
     */
    public static LabelingController getModelField(LabelingPanel panel)
    {
        return panel.model;
    }
}

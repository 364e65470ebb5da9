/*
 * Static helpers that build the black-themed toolbar widgets: icon buttons and toggles made from
 * an Action that forwards to a callback, a drop-down of grouped menu toggles, combo boxes with an
 * optional text formatter, labels and a spinner limited to 0 to 50. Each button these helpers
 * create goes through styleButton for its dark background and rollover border. The adapt methods
 * wrap a RenderStateListener or a VolumeRenderCallback as a LayoutSelectionListener. The reset,
 * MPR and plane listeners then call that listener.
 */
package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

public class ToolbarFactory {
    /**
     * Shared icons, loaded once when the class initializes.
     */
    public static final ImageIcon axialIcon = IconLoader.getIcon("axial-icon.png");
    public static final ImageIcon coronalIcon = IconLoader.getIcon("coronal-icon.png");
    public static final ImageIcon sagittalIcon = IconLoader.getIcon("sagittal-icon.png");
    public static final ImageIcon obliqueControlsIcon = IconLoader.getIcon("oblique-controls-icon.png");
    public static final ImageIcon undoIcon = IconLoader.getIcon("undo-advancevis-icon.png");
    public static final ImageIcon saveThumbnailIcon = IconLoader.getIcon("save-to-thumbnail-icon.png");

    /**
     * Shrinks a button's icon to maxSize. If the button has an Action, its SMALL_ICON is resized
     * in place. Otherwise a plain ImageIcon is wrapped in a ScaledImageIcon. Icons that hold a
     * BufferedImage are left as they are.
     */
    public static void scaleButtonIcon(AbstractButton button, int maxSize) {
        Action action = button.getAction();

        if (action == null) {
            // Assumes any icon set directly on the button is an ImageIcon; another Icon type
            // throws ClassCastException.
            ImageIcon icon = (ImageIcon) button.getIcon();
            if (icon != null && icon.getImage() instanceof BufferedImage) {
                return;
            }
            if (icon != null) {
                ScaledImageIcon scaledIcon = new ScaledImageIcon(icon, maxSize);
                // The wrapper is built first but installed only when the icon actually has an
                // image.
                if (icon.getImage() != null) {
                    button.setIcon(scaledIcon);
                }
            }
        } else if (action.getValue(Action.SMALL_ICON) != null) {
            GuiUtilities.resizeActionIcon(action, Action.SMALL_ICON, maxSize);
        }
    }

    public static ActionListener createResetListener(final LayoutSelectionListener controller) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.onReset();
            }
        };
    }

    /**
     * Always passes true, so a button with this listener can switch MPR on but never off.
     */
    public static ActionListener createMprListener(final LayoutSelectionListener controller) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.onMprToggled(true);
            }
        };
    }

    public static ValueFormatter createFilterFormatter() {
        return new ValueFormatter() {
            @Override
            public String format(Object value) {
                return filterTypeName(value);
            }
        };
    }

    /**
     * Short label for an MPR filter type, e.g. MPR_MIP gives MIP. Null gives an empty string. Any
     * other filter type throws IllegalStateException, and a value that is not a FilterType throws
     * ClassCastException.
     */
    public static String filterTypeName(Object value) {
        if (value == null) {
            return "";
        }
        switch((VolumeRenderParameters.FilterType)value) {
        case MPR_AVERAGE:
            return "Ave";
        case MPR_MIP:
            return "MIP";
        case MPR_MINIP:
            return "MinIP";
        default:
            break;
        }
        throw new IllegalStateException("MPR only supports Average, MIP, or MinIP filters");
    }
    /**
     * Gives the render panel the same styling as the buttons, which requires RenderPanel to be an
     * AbstractButton.
     */
    public static RenderPanel createRenderer(ImageIcon icon, VolumeRenderSettings settings, RenderOptions options,
                                             PopupLayer popupLayer, double thickness, VolumeRenderParameters.FilterType filterType) {
        RenderPanel panel = new RenderPanel(icon, settings, options, popupLayer, thickness, filterType);
        styleButton(panel);
        return panel;
    }
    /**
     * Lets callers pass optional widgets without checking for null themselves.
     */
    public static void addIfNotNull(JPanel panel, JComponent component) {
        if (component == null) {
            return;
        }
        panel.add(component);
    }
    /**
     * Passes a null formatter, so the box keeps the default renderer.
     */
    public static JComboBox createComboBox(Object selected, List items, ItemListener callback) {
        return createComboBox(selected, items, callback, null);
    }

    /**
     * Same as the four-argument form except that no item listener is added.
     */
    public static JComboBox createComboBox(Object selected, List items, ValueFormatter formatter) {
        JComboBox box = createStyledComboBox();
        for (Object item : items) {
            box.addItem(item);
        }
        if (formatter != null) {
            box.setRenderer(createFormattedRenderer(formatter));
        }
        // Selection is set after the items are added so it can match one of them; for a
        // non-editable combo box, an object not in the list leaves the selection unchanged.
        box.setSelectedItem(selected);
        return box;
    }

    public static JComboBox createComboBox(Object selected, List items, ItemListener callback, ValueFormatter formatter) {
        JComboBox box = createStyledComboBox();
        for (Object item : items) {
            box.addItem(item);
        }
        if (formatter != null) {
            box.setRenderer(createFormattedRenderer(formatter));
        }
        box.setSelectedItem(selected);
        // The listener is attached last, so filling the box and setting its first selection never
        // call it.
        box.addItemListener(callback);
        return box;
    }

    /**
     * Puts every item into one ButtonGroup, so at most one menu entry is selected at a time, and
     * into a popup opened from a down-arrow button. Null or empty input throws
     * IllegalStateException before any button is built.
     */
    public static AbstractButton createDropDownButton(AbstractButton... items) {
        JPopupMenu menu = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        if (items == null || items.length == 0) {
            throw new IllegalStateException("Must provide atleast one menu button to add to drop down.");
        }
        for (AbstractButton item : items) {
            group.add(item);
            menu.add(item);
        }
        DropDownButton button = new DropDownButton("", IconLoader.getIcon("downarrow16x16.png"), menu);
        return styleButton(button);
    }
    public static AbstractButton createPlanesButton(ImagePlanes planes, Icon icon, String tooltip, LayoutSelectionListener controller) {
        return createButton(icon, tooltip, createPlanesListener(planes, controller));
    }

    /**
     * Each planes button captures its own ImagePlanes value and passes it to the controller on
     * every click.
     */
    private static ActionListener createPlanesListener(final ImagePlanes planes, final LayoutSelectionListener controller) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.onImagePlanesChanged(planes);
            }
        };
    }

    /**
     * Like createToggleButton, but the toggle is also a menu element, so it can sit in the
     * drop-down's popup menu.
     */
    public static AbstractButton createMenuItemButton(Icon icon, String toolTip, ActionListener callback) {
        Action action = createAction(icon, callback);
        MenuToggleButton button = new MenuToggleButton(action);
        button.setToolTipText(toolTip);
        return styleButton(button);
    }

    public static AbstractButton createToggleButton(Icon icon, String toolTip, ActionListener callback) {
        Action action = createAction(icon, callback);
        JToggleButton button = new JToggleButton(action);
        button.setToolTipText(toolTip);
        return styleButton(button);
    }

    public static AbstractButton createButton(Icon icon, String toolTip, ActionListener callback) {
        Action action = createAction(icon, callback);
        JButton button = new JButton(action);
        button.setToolTipText(toolTip);
        return styleButton(button);
    }

    /**
     * Applies the shared default style, then a black background and a compound border: a 3-pixel
     * empty margin on the outside and a rollover border in dark and light gray inside it.
     */
    private static AbstractButton styleButton(AbstractButton abstractButton) {
        ButtonStyler.styleButtonDefault(abstractButton);
        abstractButton.setBackground(Color.BLACK);
        abstractButton.setRolloverEnabled(true);
        EmptyBorder mainBorder = new EmptyBorder(3, 3, 3, 3);
        BasicBorders.RolloverButtonBorder rolloverBorder = new BasicBorders.RolloverButtonBorder(Color.DARK_GRAY, Color.LIGHT_GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY);
        CompoundBorder compoundBorder = new CompoundBorder(mainBorder, rolloverBorder);
        abstractButton.setBorder(compoundBorder);
        return abstractButton;
    }

    /**
     * The Action carries only the icon and no name, so buttons built from it show no text; the
     * tooltip is set on each button separately.
     */
    private static Action createAction(final Icon icon, final ActionListener callback) {
        return new AbstractAction() {
            {
                putValue(Action.SMALL_ICON, icon);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                callback.actionPerformed(e);
            }
        };
    }

    /**
     * Shared base for every combo box here: white text on black, drawn by the custom ComboBoxUI.
     */
    private static JComboBox createStyledComboBox() {
        JComboBox box = new JComboBox();
        box.setBackground(Color.BLACK);
        box.setForeground(Color.WHITE);
        box.setOpaque(false);
        box.setUI(new ComboBoxUI());
        return box;
    }

    /**
     * The label is not opaque, so the black background is set but not painted; only the white text
     * shows over the parent.
     */
    public static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setOpaque(false);
        label.setBackground(Color.BLACK);
        label.setForeground(Color.WHITE);
        return label;
    }

    /**
     * The MPR toggle maps to onEnabledChanged and layout changes to onGridChanged; reset and plane
     * changes pass straight through.
     */
    public static LayoutSelectionListener adaptController(final RenderStateListener controller) {
        return new LayoutSelectionListener() {
            @Override
            public void onMprToggled(boolean enabled) {
                controller.onEnabledChanged(enabled);
            }

            @Override
            public void onReset() {
                controller.onReset();
            }

            @Override
            public void onImagePlanesChanged(ImagePlanes planes) {
                controller.onImagePlanesChanged(planes);
            }

            @Override
            public void onLayoutChanged(LayoutMode layoutMode, Grid grid) {
                controller.onGridChanged(layoutMode, grid);
            }
        };
    }

    /**
     * Reset maps to reset, the MPR toggle to setInteractive, plane changes to setImagePlanes and
     * layout changes to applyLayout.
     */
    public static LayoutSelectionListener adaptDelegate(final VolumeRenderCallback delegate) {
        return new LayoutSelectionListener() {
            @Override
            public void onReset() {
                delegate.reset();
            }

            @Override
            public void onMprToggled(boolean enabled) {
                delegate.setInteractive(enabled);
            }

            @Override
            public void onImagePlanesChanged(ImagePlanes planes) {
                delegate.setImagePlanes(planes);
            }

            @Override
            public void onLayoutChanged(LayoutMode layoutMode, Grid grid) {
                delegate.applyLayout(layoutMode, grid);
            }
        };
    }

    /**
     * Hands the formatter's text to the default renderer instead of the item, so the list shows
     * formatted strings while the box still holds the original objects.
     */
    private static ListCellRenderer createFormattedRenderer(final ValueFormatter formatter) {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellIsFocusable) {
                Component component = super.getListCellRendererComponent(list, formatter.format(value), index, isSelected, cellIsFocusable);
                return component;
            }
        };
    }

    /**
     * Bounds are fixed at 0 to 50, so a default value outside that range makes the
     * SpinnerNumberModel constructor throw IllegalArgumentException; with a tick of 0.5, a value
     * of 1.0 steps to 1.5.
     */
    public static JSpinner createSpinner(double defaultValue, double tick) {
        final SpinnerNumberModel model = new SpinnerNumberModel(defaultValue, 0.0, 50.0, tick);
        JSpinner spinner = new JSpinner(model);
        spinner.setEditor(new SpinnerNumberEditor(spinner));
        return spinner;
    }

    /**
     * Toggle button that can be placed in a popup menu as a MenuElement: it clicks itself for one
     * mouse event id and then hides its parent container.
     */
    static class MenuToggleButton extends JToggleButton implements MenuElement {

        public MenuToggleButton(final Action action) {
            super(action);
        }

        public Component getComponent() {
            return this;
        }

        public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
            if (event.getID() == 502) {
                doClick();
            }
            // Hiding runs for every mouse event passed in, not only the one that clicks, so any
            // mouse event routed here closes the parent.
            Container container = getParent();
            if (container != null) {
                container.setVisible(false);
            }
        }

        /**
         * Has no submenu, so it returns an empty array; selection changes and key events are
         * ignored.
         */
        public MenuElement[] getSubElements() {
            return new MenuElement[0];
        }

        public void menuSelectionChanged(boolean isIncluded) {
        }

        public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) {
        }
    }
}

/*
 * Builds Swing components and binds them to DataModel properties in both directions. Most methods
 * create the component, set its initial state from the model's current value, attach a listener
 * that writes user input back into the model, and register a listener on the model that updates
 * the component when the property changes. Model listeners go through
 * addWeakPropertyChangeListener and are also stored on the component by makeStrongReference so
 * they stay reachable while the component is. Radio button panels and spinners are assembled from
 * the same helpers, with an optional spinner row sharing the radio buttons' group.
 */
package GuiUtilities.DataModels;

import GuiUtilities.Util.ConstrainedTextField;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Used to bind UI components to DataModels.
 */
public class DataModelComponentFactory {

    /**
     * Character class matching any single character other than a digit, '+' or '-'; it is handed
     * to ConstrainedTextField as the pattern for integer fields.
     */
    private static final String INTEGER_TEXT_FIELD_REGEX = "[^\\d+-]";

    public DataModelComponentFactory() {
    }

    public JLabel createLabel(ModelProperty property) {
        return createLabel(property, "");
    }

    /**
     * Static label made from the property description plus a suffix such as ": "; it is not bound
     * to any model value.
     */
    public JLabel createLabel(ModelProperty property, String descriptionSuffix) {
        JLabel label = new JLabel(property.getDescription() + descriptionSuffix);
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return label;
    }

    /**
     * Label that shows the property's current value and follows its changes; the value must be
     * non-null because toString is called on it. The listener goes through
     * addPropertyChangeListener, not the weak variant, so no makeStrongReference is used here.
     */
    public JLabel createLabel(DataModel model, ModelProperty property) {
        String modelValue = model.getProperty(property).toString();
        JLabel label = new JLabel(modelValue);
        LabelChangeListener listener = new LabelChangeListener(label);
        model.addPropertyChangeListener(property, listener);
        return label;
    }

    /**
     * Write-only binding: the button's action is a PropertySetterAction built from the model,
     * property and value, and nothing updates the button when the property changes.
     */
    public JButton createButton(DataModel model, ModelProperty property, Object value) {
        return new JButton(new PropertySetterAction(model, property, value));
    }

    public JCheckBox createCheckBox(DataModel model, ModelProperty property, Object trueVal, Object falseVal) {
        Action action = new TogglePropertySetterAction(model, property, trueVal, falseVal);
        JCheckBox check = new JCheckBox(action);

        // Starts selected only when the current value equals trueVal; a null value or any other
        // value, including falseVal, leaves it cleared.
        Object modelValue = model.getProperty(property);
        check.setSelected(modelValue != null && modelValue.equals(trueVal));

        // ToggleButtonChangeListener keeps the check box in step afterwards; makeStrongReference
        // ties the weakly registered listener to the check box's lifetime.
        PropertyChangeListener listener = new ToggleButtonChangeListener(check, trueVal);
        model.addWeakPropertyChangeListener(property, listener);
        makeStrongReference(check, listener);

        return check;
    }

    /**
     * The items are copied into an array, so later changes to the list do not reach the combo; the
     * list-model overload below follows a collection property instead.
     */
    public JComboBox createComboBox(DataModel model, ModelProperty property, List items) {
        JComboBox combo = new JComboBox(items.toArray());
        // Set before the item listener is added, so this initial selection is not written back to
        // the model.
        combo.setSelectedItem(model.getProperty(property));
        combo.addItemListener(new PropertySetterItemListener(model, property));
        PropertyChangeListener comboListener = new ComboBoxChangeListener(combo);
        makeStrongReference(combo, comboListener);
        model.addWeakPropertyChangeListener(property, comboListener);
        return combo;
    }

    /**
     * Creates a combo box which is bound in both directions to the given list model.
     */
    public JComboBox createComboBox(DataModel model, ModelProperty property,
                                    DataModel listModel, ModelProperty listModelProperty) {
        // Items come from a ModelPropertyListModel, which copies the collection held by
        // listModelProperty and refreshes it whenever that property changes; the selected item
        // stays bound to property on model.
        JComboBox combo = new JComboBox(new ModelPropertyListModel(listModel, listModelProperty));
        combo.setSelectedItem(model.getProperty(property));
        combo.addItemListener(new PropertySetterItemListener(model, property));
        PropertyChangeListener comboListener = new ComboBoxChangeListener(combo);
        makeStrongReference(combo, comboListener);
        model.addWeakPropertyChangeListener(property, comboListener);
        return combo;
    }

    /**
     * Text is value.toString(), so value must be non-null.
     */
    public JRadioButton createRadioButton(DataModel model, ModelProperty property, Object value) {
        JRadioButton button = new JRadioButton();
        button.setText(value.toString());
        bindButton(button, model, property, value);
        // Checked with equals after bindButton, whose own initial check uses reference identity,
        // so equal but distinct values also start selected.
        if (value.equals(model.getProperty(property))) {
            button.setSelected(true);
        }
        return button;
    }

    public JComponent createRadioButtons(DataModel model, ModelProperty property, List values) {
        // Buttons stack vertically, followed by the 4-pixel-wide strut from addFiller.
        Box buttonsPanel = new Box(BoxLayout.Y_AXIS);

        buildRadioButtons(buttonsPanel, model, property, values, null, null);

        addFiller(buttonsPanel);

        return buttonsPanel;
    }

    public JComponent createRadioButtons(DataModel model, ModelProperty property, List values,
                                         Integer minimum, Integer maximum) {
        // Same as the overload above, but when both minimum and maximum are non-null a spinner row
        // with its own radio button is added below the listed buttons.
        Box buttonsPanel = new Box(BoxLayout.Y_AXIS);

        buildRadioButtons(buttonsPanel, model, property, values, minimum, maximum);

        addFiller(buttonsPanel);

        return buttonsPanel;
    }

    /**
     * The creates a Spinner which is bound in both directions to the given DataModel.
     * @param model the data model
     * @param property the property to bind the spinner to
     * @param minimum the minimum values of the spinner (inclusive)
     * @param maximum the maximum values of the spinner (inclusive)
     * @return the created spinner.
     */
    public JSpinner createSpinner(DataModel model, ModelProperty property, Integer minimum, Integer maximum) {
        // Minimum and maximum are unboxed, so neither may be null; the property's value class must
        // be Integer, Long or String or the spinner model throws IllegalArgumentException.
        return buildSpinner(model, property, minimum, maximum);
    }

    public void bindTextField(JTextField textField, DataModel model, ModelProperty property) {

        // The key listener carries typing into the model; the TextFieldChangeListener below
        // carries model changes back into the field.
        textField.addKeyListener(new PropertySetterKeyListener(model, property));

        PropertyChangeListener textListener = new TextFieldChangeListener(textField);
        makeStrongReference(textField, textListener);
        model.addWeakPropertyChangeListener(property, textListener);
    }

    /**
     * Create a text field which is bound in both directions to the given property.
     * The text field updates the property value on every keypress.
     *
     * @return newly created text field.
     */
    public JTextField createTextField(DataModel model, ModelProperty property) {
        // The field starts with toString of the current value, which must be non-null.
        JTextField textField = new JTextField(model.getProperty(property).toString());
        bindTextField(textField, model, property);
        return textField;
    }

    /**
     * Create a text field which is bound in both directions to the given property.
     * The input is constrained by the regex pattern. Invalid key presses will be ignored.
     * The text field updates the property value on every key press.
     *
     * @return newly created text field.
     */
    public JTextField createConstrainedTextField(DataModel model, ModelProperty property, String pattern,
                                                 int charPerCol) {
        // Same binding as createTextField; the pattern and the character-per-column count are
        // passed straight to ConstrainedTextField.
        ConstrainedTextField textField
                = new ConstrainedTextField(model.getProperty(property).toString(), pattern, charPerCol);
        bindTextField(textField, model, property);
        return textField;
    }

    public JTextField createIntegerTextField(DataModel model, ModelProperty property) {
        // Uses the integer character class and 10 as charPerCol.
        return createConstrainedTextField(model, property, INTEGER_TEXT_FIELD_REGEX, 10);
    }

    /**
     * The anonymous subclass reapplies the current look and feel to the whole menu tree before
     * every show, so a look-and-feel change made after the menu was built still takes effect.
     */
    public JPopupMenu createPopupMenu(DataModel model, ModelProperty property, List values) {
        // Refresh the look and feel of the menu each time it is shown.
        return createPopupMenu(new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                SwingUtilities.updateComponentTreeUI(this);
                super.show(invoker, x, y);
            }
        }, model, property, values);
    }

    public JPopupMenu createPopupMenu(JPopupMenu popupMenu, DataModel model, ModelProperty property, List values) {
        // removeAll lets an existing menu be passed in again and rebuilt from a new values list
        // without keeping its old items.
        popupMenu.setName(property.getDescription());
        popupMenu.removeAll();
        for (Object object : values) {
            JMenuItem item = new JMenuItem(object.toString());
            // Each item gets a PropertySetterAction for its own value as action listener; no model
            // listener is added, so the menu shows no current selection.
            item.addActionListener(new PropertySetterAction(model, property, object));
            popupMenu.add(item);
        }
        return popupMenu;
    }

    public JList createList(DataModel model, ModelProperty property, ModelProperty listModelProperty) {
        // Contents come from listModelProperty and the selection from property, both on the same
        // model; property must hold an Integer index because ListSelectionChangeListener passes it
        // to setSelectedIndex.
        JList list = new JList(new ModelPropertyListModel(model, listModelProperty));
        // Single selection, so the bound property holds one index at a time.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionListener listener = new PropertySetterListSelectionListener(model, property);
        list.addListSelectionListener(listener);
        PropertyChangeListener propListener = new ListSelectionChangeListener(list);
        model.addWeakPropertyChangeListener(property, propListener);
        makeStrongReference(list, propListener);
        return list;
    }

    /**
     * Binds a UI button to the given property.  When the property value and the button value are the same, the
     * button is selected.
     *
     * This can be used with JCheckBox, JRadioButton and JToggleButton.
     */
    public void bindButton(AbstractButton button, DataModel model, ModelProperty property, Object buttonValue) {
        // Every button gets the action listener built for buttonValue, but only toggle buttons
        // such as JCheckBox and JRadioButton are kept in step with later model changes; a plain
        // JButton is write-only.
        ActionListener listener = new PropertySetterActionListener(model, property, buttonValue);
        button.addActionListener(listener);

        if (button instanceof JToggleButton) {
            PropertyChangeListener propListener = new ButtonChangeListener(button, buttonValue);
            model.addWeakPropertyChangeListener(property, propListener);
            makeStrongReference(button, propListener);

            // Reference comparison: the button starts selected only when the model holds the very
            // same object as buttonValue.
            if (model.getProperty(property) == buttonValue) {
                button.setSelected(true);
            }
        }
    }

    public void bindComponentEnabled(JComponent component, DataModel model, ModelProperty property) {
        bindComponentEnabled(new JComponent[] {component}, model, property);
    }

    public void bindComponentEnabled(JComponent[] component, DataModel model, ModelProperty property) {
        // Unboxed once up front, so the property must hold a non-null Boolean; each component then
        // gets its own listener and starts with this value.
        boolean enabled = (Boolean) model.getProperty(property);
        for (int ii = 0; ii < component.length; ++ii) {
            PropertyChangeListener listener = new ComponentEnablerChangeListener(component[ii]);
            model.addWeakPropertyChangeListener(property, listener);
            makeStrongReference(component[ii], listener);
            component[ii].setEnabled(enabled);
        }
    }

    public void makeStrongReference(JComponent component, Object toHold) {
        // Keyed by the identity hash code of the held object, so holding the same object twice on
        // one component replaces the first entry rather than adding a second.
        component.putClientProperty(new Integer(System.identityHashCode(toHold)), toHold);
    }

    /**
     * Horizontal strut 4 pixels wide, appended as the panel's last child.
     */
    private void addFiller(JComponent component) {
        Component filler = Box.createHorizontalStrut(4);
        component.add(filler);
    }

    private void buildRadioButtons(JComponent buttonsPanel, DataModel model, ModelProperty property, List values,
                                         Integer minimum, Integer maximum) {
        // One group for all buttons of this property, so selecting one clears the others.
        ButtonGroup selector = new ButtonGroup();
        for (Object value : values) {
            JRadioButton button = createRadioButton(model, property, value);
            button.setAlignmentX(Component.LEFT_ALIGNMENT); // force alignment to left.
            buttonsPanel.add(button);
            selector.add(button);

        }

        // The spinner row is added only when both bounds are given; a single null bound means no
        // spinner.
        if (minimum != null && maximum != null) {
            buildRadioSpinner(buttonsPanel, model, property, minimum, maximum, selector);
        }
    }

    private void buildRadioSpinner(JComponent buttonsPanel, DataModel model, ModelProperty property, Integer minimum,
                                   Integer maximum, ButtonGroup selector) {
        // The spinner is bound to the same property as the listed radio buttons.
        JSpinner spinner = buildSpinner(model, property, minimum, maximum);

        JRadioButton button = new JRadioButton();
        // The row's radio button has an empty label; its action is a SpinnerSetPropertyAction over
        // the spinner's model.
        button.setAction(new SpinnerSetPropertyAction("", (ModelPropertySpinnerModel) spinner.getModel()));

        // Any spinner change selects this radio button, and the shared ButtonGroup then clears
        // whichever listed button was selected.
        ChangeListener listener = new ButtonSelectorChangeListener(button);
        makeStrongReference(spinner, listener);
        spinner.addChangeListener(listener);

        // Selected when the model's value converts to the spinner's current value. Example with
        // values [1, 2, 5] and range 0..100: a model value of 7 selects only this button; a value
        // of 2 selects both the listed "2" and this one, and adding this button to the group at
        // the end clears it again because the group already has a selection.
        button.setSelected(((ModelPropertySpinnerModel) spinner.getModel()).sameValueAsDataModel());

        Box spinnerPanel = new Box(BoxLayout.X_AXIS);
        spinnerPanel.add(button);
        spinnerPanel.add(spinner);

        spinnerPanel.setAlignmentX(Component.LEFT_ALIGNMENT); // set the alignment to left.
        buttonsPanel.add(spinnerPanel);
        selector.add(button);         // Add the radio button to the group for auto de-selection
    }

    private JSpinner buildSpinner(DataModel model, ModelProperty property, Integer minimum, Integer maximum) {
        // Bounds are unboxed here, so a null bound throws NullPointerException.
        ModelPropertySpinnerModel spinnerModel
            = new ModelPropertySpinnerModel(model, property, minimum.intValue(), maximum.intValue());
        return new JSpinner(spinnerModel);
    }
}

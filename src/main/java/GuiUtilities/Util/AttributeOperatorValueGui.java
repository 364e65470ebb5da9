package GuiUtilities.Util;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The three editors of one criteria row: the attribute, the operator and the value. A panel lays
 * the components out; when the value field is replaced, the "valueField" property changes.
 */
public class AttributeOperatorValueGui
{
    /**
     * Fired by setValueField with the old and new ValueField as values.
     */
    public static final String PROPERTY_VALUE_FIELD = "valueField";

    protected final JComboBox mAttributeComboBox;
    protected final JComboBox mOperatorComboBox;
    protected ValueField mValueField;
    private final PropertyChangeSupport mChangeSupport = new PropertyChangeSupport(this);

    /**
     * Subclasses pass in their own attribute combo box; the operator box is always built here from
     * the array.
     */
    protected AttributeOperatorValueGui(JComboBox attributeComboBox, Object[] operators, ValueField valueField)
    {
        mAttributeComboBox = attributeComboBox;
        mOperatorComboBox = new JComboBox(operators);
        mValueField = valueField;
    }

    /**
     * A row for one attribute with the given operators and a text value of the given width.
     */
    public static AttributeOperatorValueGui createInstance(Object attribute, Object[] operators, int columns)
    {
        return new AttributeOperatorValueGui(new JComboBox(new Object[] { attribute }), operators,
            new AttributeOperatorValueGuiSimpleTextValueField(columns));
    }

    /**
     * Selects the attribute and the operator and shows the value; an attribute that the row does
     * not offer replaces the one it offers, and an operator that it does not offer leaves the
     * operator as it is.
     */
    public void updateGui(Object attribute, Object operator, String value)
    {
        // The cast relies on the model being a DefaultComboBoxModel, which JComboBox(Object[])
        // creates. After the swap the row offers only the new attribute.
        if (((DefaultComboBoxModel) mAttributeComboBox.getModel()).getIndexOf(attribute) < 0)
        {
            mAttributeComboBox.setModel(new DefaultComboBoxModel(new Object[] { attribute }));
        }
        mAttributeComboBox.setSelectedItem(attribute);
        // An unknown operator keeps the previous selection instead of clearing it.
        if (((DefaultComboBoxModel) mOperatorComboBox.getModel()).getIndexOf(operator) >= 0)
        {
            mOperatorComboBox.setSelectedItem(operator);
        }
        mValueField.setText(value);
    }

    public Object getAttributeValue()
    {
        return mAttributeComboBox.getSelectedItem();
    }

    public Object getOperatorValue()
    {
        return mOperatorComboBox.getSelectedItem();
    }

    public String getValue()
    {
        return mValueField.getText();
    }

    public void setValueFieldValue(String value)
    {
        mValueField.setText(value);
    }

    public Component getAttributeComponent()
    {
        return mAttributeComboBox;
    }

    public JComponent getOperatorComponent()
    {
        return mOperatorComboBox;
    }

    public JComponent getValueComponent()
    {
        return mValueField.getComponent();
    }

    public void setEnabled(boolean enabled)
    {
        mAttributeComboBox.setEnabled(enabled);
        mOperatorComboBox.setEnabled(enabled);
        // Delegated so the value field can enable whatever parts it is made of.
        mValueField.setEnabled(enabled);
    }

    /**
     * Puts a new value field in place of the old one and tells the listeners, which swap the
     * components on screen.
     */
    protected void setValueField(ValueField valueField)
    {
        ValueField old = mValueField;
        mValueField = valueField;
        // PropertyChangeSupport sends nothing when old and new are equal and non-null, so setting
        // the same field again tells no listener.
        mChangeSupport.firePropertyChange(PROPERTY_VALUE_FIELD, old, valueField);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        mChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        mChangeSupport.removePropertyChangeListener(listener);
    }
}

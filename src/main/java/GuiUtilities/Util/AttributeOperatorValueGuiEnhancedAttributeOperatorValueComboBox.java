/*
 * Builds a criteria row whose attribute combo lists the attributes of search criterion
 * definitions, draws them by their labels, and keeps the operator combo in step with the selected
 * attribute. A one-element array carries the row into the static combo-box factory, because
 * super() must run before this exists; the combo's selectedItemChanged override then refreshes
 * operators before any listener hears of the selection. Callers run updateValueField to swap in a
 * value editor fitting the new attribute, which reaches the layout through the valueField property
 * change.
 */
package GuiUtilities.Util;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A criteria row whose attribute is chosen among search criterion definitions: the row shows each
 * definition's label, offers the selected definition's operators, and takes its value field from
 * the factory for the selected attribute.
 */
public class AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox extends AttributeOperatorValueGui
    implements SearchCriteriaPanelExclusiveAttributeOperatorValue
{
    private final List mDefinitions;
    private final ValueFieldFactory mValueFieldFactory;

    public AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox(final List criterionDefinitions,
        final ValueFieldFactory valueFieldFactory)
    {
        // The array starts empty and is filled at the end of the private constructor.
        this(criterionDefinitions, valueFieldFactory, new AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox[1]);
    }

    private AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox(final List criterionDefinitions,
        final ValueFieldFactory valueFieldFactory, AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox[] self)
    {
        // The first definition supplies the initial operators and value field, so the list must
        // hold at least one definition; get(0) throws on an empty list.
        super(createAttributeComboBox(criterionDefinitions, self), ((SearchCriterionDefinition) criterionDefinitions.get(0)).getOperatorList(),
            createValueField(valueFieldFactory, ((SearchCriterionDefinition) criterionDefinitions.get(0)).getAttribute()));
        mDefinitions = criterionDefinitions;
        mValueFieldFactory = valueFieldFactory;
        self[0] = this;
    }

    private static JComboBox createAttributeComboBox(final List definitions,
        final AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox[] owner)
    {
        Object[] attributes = new Object[definitions.size()];
        for (int i = 0; i < attributes.length; i++)
        {
            attributes[i] = ((SearchCriterionDefinition) definitions.get(i)).getAttribute();
        }
        JComboBox comboBox = new JComboBox(attributes)
        {
            // The operators follow the attribute before anyone hears of the new selection.
            protected void selectedItemChanged()
            {
                // owner[0] stays null until construction ends, so selection changes made while the
                // combo box is built skip the operator update.
                if (owner[0] != null)
                {
                    owner[0].updateOperators();
                }
                super.selectedItemChanged();
            }
        };
        comboBox.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
            {
                SearchCriterionDefinition def = findDefinition(definitions, value);
                // An attribute with no definition is drawn as itself.
                return super.getListCellRendererComponent(list, def == null ? value : def.getAttributeLabel(), index,
                    isSelected, cellHasFocus);
            }
        });
        return comboBox;
    }

    private static ValueField createValueField(ValueFieldFactory factory, Object attribute)
    {
        // Without a factory every attribute gets a 10-column text field.
        return factory == null ? new AttributeOperatorValueGuiSimpleTextValueField(10) : factory.createValueField(attribute);
    }

    private static SearchCriterionDefinition findDefinition(List definitions, Object attribute)
    {
        for (Iterator i = definitions.iterator(); i.hasNext();)
        {
            SearchCriterionDefinition def = (SearchCriterionDefinition) i.next();
            // The first definition whose attribute equals the given one wins; a null attribute
            // never matches and yields null.
            if (def.getAttribute().equals(attribute))
            {
                return def;
            }
        }
        return null;
    }

    /**
     * Offers the operators of the selected attribute, keeping the selected operator if the
     * attribute offers it too.
     */
    void updateOperators()
    {
        SearchCriterionDefinition def = findDefinition(mDefinitions, getAttributeValue());
        if (def == null)
        {
            return;
        }
        Object operator = getOperatorValue();
        // A DefaultComboBoxModel built from a non-empty array selects its first operator, so an
        // operator offered by both attributes stays selected and any other is replaced by the new
        // list's first.
        DefaultComboBoxModel model = new DefaultComboBoxModel(def.getOperatorList());
        if (model.getIndexOf(operator) >= 0)
        {
            model.setSelectedItem(operator);
        }
        mOperatorComboBox.setModel(model);
    }

    public void updateValueField()
    {
        // The typed text and the enabled state, taken from the old field and the attribute combo,
        // carry over before the property change tells listeners to swap components.
        String text = getValue();
        ValueField valueField = createValueField(mValueFieldFactory, getAttributeValue());
        valueField.setText(text);
        valueField.setEnabled(mAttributeComboBox.isEnabled());
        setValueField(valueField);
    }

    /**
     * Selects among the definitions only: an attribute that no definition holds is ignored.
     */
    public void updateGui(Object attribute, Object operator, String value)
    {
        if (findDefinition(mDefinitions, attribute) != null)
        {
            // Selecting the attribute runs updateOperators first, so the operator check below is
            // made against the new attribute's operators.
            mAttributeComboBox.setSelectedItem(attribute);
        }
        if (((DefaultComboBoxModel) mOperatorComboBox.getModel()).getIndexOf(operator) >= 0)
        {
            mOperatorComboBox.setSelectedItem(operator);
        }
        mValueField.setText(value);
    }
}

package GuiUtilities.Util;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A plain text field as the value of a criteria row.
 */
public class AttributeOperatorValueGuiSimpleTextValueField extends JTextField implements ValueField
{
    public AttributeOperatorValueGuiSimpleTextValueField(int columns)
    {
        super(columns);
    }

    public JComponent getComponent()
    {
        // The field is its own component, so the panel lays out this very field.
        return this;
    }
}

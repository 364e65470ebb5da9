package GuiUtilities.Util;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A plain text field as the value of a criteria row.
 */
public class AttributeOperatorValueGui$SimpleTextValueField extends JTextField implements ValueField
{
    public AttributeOperatorValueGui$SimpleTextValueField(int columns)
    {
        super(columns);
    }

    public JComponent getComponent()
    {
        return this;
    }
}

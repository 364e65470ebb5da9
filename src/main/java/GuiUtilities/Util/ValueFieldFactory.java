package GuiUtilities.Util;

//-----------------------------------------------------------------------------
/**
 * Creates value fields.
 */
//-----------------------------------------------------------------------------
public interface ValueFieldFactory
{
    // Creates value field.
    public ValueField createValueField(Object value);
}

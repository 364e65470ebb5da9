package GuiUtilities.Util;

/**
 * A row of the search criteria panel whose attribute no other row may hold.
 */
public interface SearchCriteriaPanelExclusiveAttributeOperatorValue
{
    /**
     * The attribute this row holds; no other row may hold the same one.
     */
    Object getAttributeValue();

    /**
     * Makes the value field fit the attribute selected now.
     */
    void updateValueField();
}

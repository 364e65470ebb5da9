package GuiUtilities.Util;

import java.util.List;

import javax.swing.JPanel;

/**
 * A panel of search criteria, each row an attribute, an operator and a value.
 */
public abstract class AbstractCriteriaPanel extends JPanel
{
    /**
     * Clears the values the user entered.
     */
    public abstract void reset();

    /**
     * Shows the given rows, a list of {@link RowValue}.
     */
    public abstract void setRows(List rowValues);

    /**
     * @return The rows as the user set them.
     */
    public abstract RowValue[] getRows();
}

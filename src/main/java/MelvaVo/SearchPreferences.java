package MelvaVo;

import StringUtilities.StringJoin;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the row-based patient search panel (the attribute name of each row, in order),
 * kept in the user's preferences.
 */
public class SearchPreferences
{
    public static final String SEARCH_ROWS_KEY = "SearchRows";
    private static final String SEPARATOR = ",";

    private final PreferenceNodeManager node;

    public SearchPreferences(PreferenceNodeManager node)
    {
        this.node = node;
    }

    /**
     * @return the attribute names of the rows; empty when none were stored
     */
    public List getSearchRows()
    {
        String rows = node.get(SEARCH_ROWS_KEY, "");
        // An empty stored value gives an empty list, where split would give one empty name. The
        // list is always a new, changeable one. A name that contains a comma comes back as two
        // rows.
        return rows.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(rows.split(SEPARATOR)));
    }

    public void setSearchRows(List attributeNames)
    {
        // Rows are stored as one comma-joined string, in list order.
        node.put(SEARCH_ROWS_KEY, StringJoin.listJoin(attributeNames, SEPARATOR), null);
    }
}

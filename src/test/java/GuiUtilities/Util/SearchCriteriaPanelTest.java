/*
 * Checks that a panel from SearchCriteriaPanelBuilder starts with one row per given attribute.
 * setRows replaces the rows and reports their attribute names in row order. Rows never share an
 * attribute, and reset clears values but keeps attributes.
 */
package GuiUtilities.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SearchCriteriaPanelTest {

    /**
     * Three attributes, each with the operators it allows.
     */
    private static final List DEFINITIONS = Arrays.asList(
        new SearchCriterionDefinition("Name", new Object[] { "begins", "equals" }),
        new SearchCriterionDefinition("ID", new Object[] { "equals" }),
        new SearchCriterionDefinition("Accession", new Object[] { "equals", "contains" }));

    @Test
    void rowsHoldDistinctAttributesAndTheBuilderKeepsTheirNames() {
        final List reported = new ArrayList();
        // The second list holds the attributes of the starting rows, in order.
        SearchCriteriaPanelBuilder builder = new SearchCriteriaPanelBuilder(DEFINITIONS, Arrays.asList("Accession", "ID"), "Attribute", "Operator") {
            // Attributes here are plain Strings, so each one is its own name.
            public String getAttributeName(Object attribute) {
                return (String) attribute;
            }

            // Keeps only the latest list of attributes that the panel reports.
            public void handleSearchAttributesChanged(List newAttributes) {
                reported.clear();
                reported.addAll(newAttributes);
            }
        };
        AbstractCriteriaPanel panel = builder.getSearchCriteriaPanel();
        RowValue[] rows = panel.getRows();
        // Two starting rows, one per given attribute, in the order given.
        assertEquals(2, rows.length);
        assertEquals("Accession", rows[0].getAttribute());
        assertEquals("ID", rows[1].getAttribute());

        // Three rows replace the two, so the panel grows.
        panel.setRows(Arrays.asList(new RowValue("Name", "equals", "DOE"), new RowValue("Accession", "contains", "A1"),
            new RowValue("ID", "equals", "7")));
        rows = panel.getRows();
        assertEquals(3, rows.length);
        assertEquals("Accession", rows[1].getAttribute());
        assertEquals("contains", rows[1].getOperator());
        assertEquals("DOE", rows[0].getValue());
        // The names are reported in row order after setRows.
        assertEquals(Arrays.asList("Name", "Accession", "ID"), reported);

        // A row given an attribute that another row holds takes it, and the other row moves to a
        // free one: the rows never share an attribute.
        panel.setRows(Arrays.asList(new RowValue("Name", "equals", "DOE"), new RowValue("Name", "begins", "X"),
            new RowValue("ID", "equals", "7")));
        rows = panel.getRows();
        // The third row's ID is not touched by the clash between the first two.
        assertEquals("ID", rows[2].getAttribute());
        assertNotEquals(rows[0].getAttribute(), rows[1].getAttribute());
        assertNotEquals(rows[0].getAttribute(), rows[2].getAttribute());
        assertNotEquals(rows[1].getAttribute(), rows[2].getAttribute());

        // Reset empties the values but leaves each row's attribute in place.
        panel.reset();
        assertEquals("", panel.getRows()[2].getValue());
        assertEquals("ID", panel.getRows()[2].getAttribute());
    }
}

package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.AttributeOperatorValueGui;
import GuiUtilities.Util.AttributeOperatorValuePanel;
import GuiUtilities.Util.CheckBoxGroupPanel;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.ModelProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchTermBuilder {

    /**
     * Create a new term based on the values specified for the term.
     * @param attribute The attribute for the search term
     * @param operator The search operator to use
     * @param value The value to match
     * @return A Term instance that represents the specified parameters
     */
    public Term createTerm(ModelProperty attribute, Operator operator, String value) {
        return new Term(attribute.getName(), operator, value);
    }

    /**
     * Create a new term based on the values specified for the term.
     * @param attribute The attribute for the search term
     * @param operator The search operator to use
     * @param value The value to match
     * @return A Term instance that represents the specified parameters
     */
    public Term createTerm(ModelProperty attribute, Operator operator, Date value) {
        return new Term(attribute.getName(), operator, value);
    }

    /**
     * Uses Operator.TRUE with no attribute; ensureTerm adds it so a clause is never left without
     * terms.
     */
    public Term createEmptyTerm() {
        return new Term("", Operator.TRUE, "");
    }

    public Term createTerm(AttributeOperatorValueGui gui) {
        // The GUI's attribute must be a ModelProperty and its operator an Operator, otherwise the
        // casts throw ClassCastException.
        return createTerm((ModelProperty) gui.getAttributeValue(), (Operator) gui.getOperatorValue(), gui.getValue());
    }

    public void addTerms(Clause clause, AttributeOperatorValuePanel attributePanel) {
        for (int i = 0; i < attributePanel.getNumberOfRows(); i++) {
            Term term = createTerm(attributePanel.get(i));

            // Rows whose value is blank are skipped, so an unfilled row adds no term.
            if (!StringCheck.isStringBlank(term.getValue())) {
                clause.addTerm(term);
            }
        }
    }

    public void addSelectionTerm(Clause clause, ModelProperty property, CheckBoxGroupPanel panel) {
        List selection = panel.getSelection();

        // An empty selection adds no term at all.
        if (selection.isEmpty()) {
            return;
        }

        // Selected values are joined with single spaces; for example, A and B become "A B" for
        // EXACTLYIN.
        String value = StringJoin.listJoin(selection, " ");

        clause.addTerm(createTerm(property, Operator.EXACTLYIN, value));
    }

    /**
     * Either bound may be null: one bound gives a single GREATEREQUAL or LESSEQUAL term, and no
     * bounds add nothing.
     */
    public void addDateRangeTerm(Clause clause, ModelProperty property, SimpleDateFormat formatter, Date from, Date to) {
        // A range of a single date is matched exactly.
        if (from != null && to != null && from.getTime() == to.getTime()) {
            clause.addTerm(createTerm(property, Operator.EQUALS, formatter.format(from)));
        } else {
            if (from != null) {
                clause.addTerm(createTerm(property, Operator.GREATEREQUAL, formatter.format(from)));
            }

            if (to != null) {
                clause.addTerm(createTerm(property, Operator.LESSEQUAL, formatter.format(to)));
            }
        }
    }

    /**
     * If the clause does not have any terms, will add the empty term to the clause.
     * @param clause The search clause to modify
     */
    public void ensureTerm(Clause clause) {
        if (clause.getNumberOfTerms() == 0) {
            clause.addTerm(createEmptyTerm());
        }
    }
}

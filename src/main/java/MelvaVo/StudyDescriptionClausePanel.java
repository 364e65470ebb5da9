/*
 * Edits one StudyDescription search term through an AttributeCriterionEditor and converts it to
 * and from a Clause. The constructor seeds the editor from the given clause. getItems supplies the
 * operator and value components for layout. getClause wraps the edited term in a one-term clause.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import java.util.List;

import javax.swing.JComponent;

public class StudyDescriptionClausePanel implements SearchCriteria {

    private final AttributeCriterionEditor termEditor = new AttributeCriterionEditor();

    public StudyDescriptionClausePanel(Clause currentClause) {
        setClause(currentClause);
    }

    @Override
    public List getItems() {
        return CollectionUtilities.finalList(new JComponent[]{
                this.termEditor.getOperatorComponent(),
                this.termEditor.getValueComponent()});
    }

    @Override
    public Clause getClause() {
        Term term = this.termEditor.getTerm();
        // A blank value means no criterion, so null is returned rather than an empty clause.
        if (StringCheck.isStringBlank(term.getValue())) {
            return null;
        }

        Clause clause = new Clause();
        clause.addTerm(term);
        return clause;
    }

    @Override
    public void refresh() {
        Term term = this.termEditor.getTerm();
        // The chosen operator is kept but the value is reset to empty, so getClause returns null
        // until a new value is entered.
        this.termEditor.setCriteria("StudyDescription", term.getOperator(), "");
    }

    @Override
    public String getName() {
        return null;
    }

    private void setClause(Clause clause) {
        // A null or term-less clause starts with CONTAINSALL and an empty value; otherwise the
        // operator and value are read from the clause by ClauseFormatter.
        if ((clause == null) || (clause.getTermList().isEmpty())) {
            this.termEditor.setCriteria("StudyDescription", Operator.CONTAINSALL, "");
        } else {
            this.termEditor.setCriteria("StudyDescription",
                    ClauseFormatter.studyDescriptionOperator(clause),
                    ClauseFormatter.studyDescriptionOf(clause));
        }
    }
}

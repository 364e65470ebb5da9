package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.OperandLookup;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;
import com.syrobex.worklistservice.lib.WorklistOperandLookup;

import java.util.Iterator;
import java.util.List;

/**
 * Tests a layout protocol's study match criteria: the first match against the study (its
 * description, through the study's first series), the second against the requested procedure's
 * code and the third, the uniform study descriptor, against the procedure's body parts. A match
 * without clauses matches nothing, and neither does a missing procedure.
 */
public class ProtocolMatcher
{
    /**
     * Shared by every call: it resolves a term's attribute to a property of the procedure passed
     * to isFullySatisfied.
     */
    private static final OperandLookup PROCEDURE_LOOKUP =
        new WorklistOperandLookup(WorklistRequestedProcedure.RequestedProcedureProperty.class);

    /**
     * Only static methods; never instantiated.
     */
    private ProtocolMatcher()
    {
    }

    public static boolean matchesStudy(StudyMatchCriteria criteria, SessionStudy study)
    {
        List series = study.getSeries();
        // SessionSeries.findModality and the lookup need at least one series, so a study without
        // series fails before they run.
        if (series.isEmpty())
        {
            return false;
        }
        // No object is passed: the lookup alone supplies the values, from the modality of all
        // series and the first series.
        return criteria.getFirstMatch().isFullySatisfied(null,
            new SearchOperandLookup(SessionSeries.findModality(series), -1, (SessionSeries) series.get(0)));
    }

    public static boolean matchesProcedure(StudyMatchCriteria criteria, WorklistRequestedProcedure procedure)
    {
        // A null procedure gives false without evaluating the criteria.
        return procedure != null && criteria.getSecondMatch().isFullySatisfied(procedure, PROCEDURE_LOOKUP);
    }

    /**
     * The uniform study descriptor's terms hold for the procedure as they are written.
     */
    public static boolean matchesFullUsd(StudyMatchCriteria criteria, WorklistRequestedProcedure procedure)
    {
        return procedure != null && criteria.getThirdMatch().isFullySatisfied(procedure, PROCEDURE_LOOKUP);
    }

    /**
     * The uniform study descriptor's terms hold with the given operator in place of theirs: with
     * CONTAINSALL the procedure has all of a clause's body parts, with CONTAINSANY some of them.
     */
    public static boolean matchesBodyPart(StudyMatchCriteria criteria, WorklistRequestedProcedure procedure,
        Operator operator)
    {
        if (procedure == null)
        {
            return false;
        }
        // A fresh Match, so the protocol's third match keeps its own operators.
        Match match = new Match();
        for (Iterator clauses = criteria.getThirdMatch().getClauseList().iterator(); clauses.hasNext();)
        {
            Clause clause = new Clause();
            // Clause by clause and term by term, so clauses still combine as written and only each
            // term's operator changes.
            for (Iterator terms = ((Clause) clauses.next()).termIterator(); terms.hasNext();)
            {
                Term term = (Term) terms.next();
                clause.addTerm(new Term(term.getAttribute(), operator, term.getValue()));
            }
            match.addClause(clause);
        }
        return match.isFullySatisfied(procedure, PROCEDURE_LOOKUP);
    }
}

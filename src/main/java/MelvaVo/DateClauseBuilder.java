package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.ModelProperty;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the date terms of a search clause: each range added is held until the clause is
 * completed, then given as one EQUALS term when both ends fall on the same formatted date, else as
 * a GREATEREQUAL and a LESSEQUAL term for the ends that are set (the forms a study date search
 * takes). A range without ends adds nothing.
 */
public class DateClauseBuilder
{
    private final List pending = new ArrayList();

    public void addDateRange(Clause clause, ModelProperty attribute, DateFormat format, Date from, Date to)
    {
        String name = attribute.getName();
        String start = from == null ? null : format.format(from);
        String end = to == null ? null : format.format(to);
        // Compared after formatting, so with a date-only format a range from 09:00 to 17:00 on one
        // day gives a single EQUALS term.
        if (start != null && start.equals(end))
        {
            pending.add(new Object[] { clause, new Term(name, Operator.EQUALS, start) });
            return;
        }
        if (start != null)
            pending.add(new Object[] { clause, new Term(name, Operator.GREATEREQUAL, start) });
        if (end != null)
            pending.add(new Object[] { clause, new Term(name, Operator.LESSEQUAL, end) });
    }

    /**
     * Adds the held date terms of the clause to it.
     */
    public void completeClause(Clause clause)
    {
        for (Iterator i = pending.iterator(); i.hasNext();)
        {
            Object[] entry = (Object[]) i.next();
            // Matched by identity: an equal but distinct Clause object does not get these terms.
            if (entry[0] == clause)
            {
                clause.addTerm((Term) entry[1]);
                // Removed once added, so completing a clause twice adds its terms only once; other
                // clauses' terms stay held.
                i.remove();
            }
        }
    }
}

package DataModels.SearchFramework;

import java.util.Iterator;

/**
 * Converts a match to an SQL condition: its clauses joined with OR, the terms of a clause with
 * AND. Subclasses convert the operators that this class leaves out.
 *
 */
public class MatchConvertor
{
    public String toSql(Match match)
    {
        if (match.getNumberOfClauses() == 0)
        {
            // A match without clauses is never satisfied, as in Match.isSatisfied, so the
            // condition is always false.
            return "1 = 0";
        }
        StringBuilder sql = new StringBuilder();
        for (Iterator it = match.getClauseList().iterator(); it.hasNext();)
        {
            // Each clause is wrapped in parentheses, so its ANDs group apart from the ORs. For
            // example, two one-term clauses give "( ( a ) ) or ( ( b ) )".
            sql.append("( ").append(toSql((Clause) it.next())).append(" )");
            if (it.hasNext())
            {
                sql.append(" or ");
            }
        }
        return sql.toString();
    }

    public String toSql(Clause clause)
    {
        if (clause.getNumberOfTerms() == 0)
        {
            // A clause without terms holds for every row, as in Clause.isSatisfied.
            return "1 = 1";
        }
        StringBuilder sql = new StringBuilder();
        for (Iterator it = clause.termIterator(); it.hasNext();)
        {
            sql.append("( ").append(toSql((Term) it.next())).append(" )");
            if (it.hasNext())
            {
                sql.append(" and ");
            }
        }
        return sql.toString();
    }

    public String toSql(Term term)
    {
        return toSql(term.getOperator(), term.getAttribute(), term.getValue());
    }

    /**
     * Converts the operators TRUE, FALSE and EXACTLYIN.
     * @throws UnsupportedOperationException for other operators
     */
    public String toSql(Operator operator, String field, String operand)
    {
        if (Operator.TRUE == operator)
        {
            return "1 = 1";
        }
        if (Operator.FALSE == operator)
        {
            return "1 = 0";
        }
        if (Operator.EXACTLYIN == operator)
        {
            // Both the field and the values are upper-cased, so the comparison ignores case.
            StringBuilder sql = new StringBuilder("upper( ").append(field).append(" ) in (");
            for (Iterator it = Operator.splitOperandOrdered(operand).iterator(); it.hasNext();)
            {
                // Single quotes are doubled so each value stays one SQL string literal. For
                // example, O'Neil becomes 'O''NEIL'.
                sql.append(" '").append(((String) it.next()).toUpperCase().replace("'", "''")).append("'");
                if (it.hasNext())
                {
                    sql.append(",");
                }
            }
            return sql.append(" )").toString();
        }
        // Subclasses handle the other operators and can fall back on this method for these three.
        throw new UnsupportedOperationException("Unsupported operator: " + operator);
    }

    /**
     * Converts a simple match value to an SQL LIKE pattern with '\' as escape character:
     * '*' becomes '%', '?' becomes '_', and the LIKE wildcards in the text are escaped.
     */
    public String convertSimpleMatchValue(String value)
    {
        StringBuilder pattern = new StringBuilder();
        for (Iterator it = Operator.tokenizeSimpleMatch(value).iterator(); it.hasNext();)
        {
            String token = (String) it.next();
            if (token.equals("*"))
            {
                pattern.append('%');
            }
            else if (token.equals("?"))
            {
                pattern.append('_');
            }
            else
            {
                // The simple-match escaping is undone first, so only the literal text is escaped
                // for LIKE.
                String text = Operator.unescapeForSimpleMatch(token);
                // Backslashes are escaped first, so the ones added before % and _ are not doubled
                // again. For example, 50%_a\b becomes 50\%\_a\\b.
                pattern.append(text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"));
            }
        }
        return pattern.toString();
    }
}

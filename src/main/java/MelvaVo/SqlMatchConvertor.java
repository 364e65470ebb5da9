/*
 * Turns a search operator, a field name and an operand into a SQL condition string. Operand text
 * is placed inside single-quoted literals with its quotes doubled. TRUE and EXACTLYIN are handed
 * to the base class, and any operator not listed below raises UnsupportedOperationException.
 */
package MelvaVo;

import DataModels.SearchFramework.MatchConvertor;
import DataModels.SearchFramework.Operator;

import java.util.Iterator;

public class SqlMatchConvertor extends MatchConvertor {

    public String toSql(final Operator operator, final String field, final String operand) {
        if (Operator.TRUE == operator) {
            return super.toSql(operator, field, operand);
        } else if (Operator.EQUALS == operator) {
            return equalsClause(field, operand);
        } else if (Operator.CONTAINSALL == operator) {
            return containsAllClause(field, operand);
        } else if (Operator.CONTAINSANY == operator) {
            return containsAnyClause(field, operand);
        } else if (Operator.CONTAINSNONE == operator) {
            return containsNoneClause(field, operand);
        } else if (Operator.BEGINS == operator) {
            return beginsWithClause(field, operand);
        } else if (Operator.LESSEQUAL == operator) {
            return lessOrEqualClause(field, operand);
        } else if (Operator.LESS == operator) {
            return lessClause(field, operand);
        } else if (Operator.GREATEREQUAL == operator) {
            return greaterOrEqualClause(field, operand);
        } else if (Operator.GREATER == operator) {
            return greaterClause(field, operand);
        } else if (Operator.SIMPLE_MATCH == operator) {
            return simpleMatch(field, operand);
        } else if (Operator.EXACTLYIN == operator) { 
            return super.toSql(operator, field, operand);
        } else {
            throw new UnsupportedOperationException("Unsupported operator: " + operator);
        }

    }

    private String equalsClause(final String field, final String operand) {
        return new StringBuilder()
        	.append(field)
        	.append(" = '")
        	.append(escape(operand.trim()))
        	.append('\'')
        	.toString();
    }

    private String containsAllClause(final String field, final String operand) {
        return joinLikeClauses("and", field, operand);
    }

    /**
     * Builds one like-test per word from Operator.splitOperand and joins them with the given
     * keyword. For example, field "name" with words "a" and "b" under "and" gives "( name like
     * '%a%' ) and ( name like '%b%' )". No words give an empty string.
     */
    private String joinLikeClauses(final String operator, final String field, final String operand) {
        final StringBuffer statement = new StringBuffer();
        for (Iterator it = Operator.splitOperand(operand).iterator(); it.hasNext();) {
            String word = (String) it.next();
            statement.append("( ").append(field.trim()).append(" like '%").append(escape(word.trim())).append("%'").append(" )");
            if (it.hasNext()) {
                statement.append(" ").append(operator).append(" ");
            }
        }
        return statement.toString();
    }

    private String containsAnyClause(final String field, final String operand) {
        return joinLikeClauses("or", field, operand);
    }

    /**
     * Negates the any-word test, so a row matches only if none of the words occur. For example:
     * "not ( ( f like '%x%' ) )".
     */
    private String containsNoneClause(final String field, final String operand) {
        StringBuilder buf = new StringBuilder();
		buf.append("not ( ").append(containsAnyClause(field, operand)).append(" )");
		return buf.toString();
    }

    /**
     * The operand is trimmed and used as a prefix. For example, "ab " gives "f like 'ab%'".
     */
    private String beginsWithClause(final String field, final String operand) {
        return field + " like '" + escape(operand.trim()) + "%'";
    }

    private String lessOrEqualClause(final String field, final String operand) {
        return field + " <= '" + escape(operand.trim()) + "'";
    }

    private String lessClause(final String field, final String operand) {
        return field + " < '" + escape(operand.trim()) + "'";
    }

    private String greaterOrEqualClause(final String field, final String operand) {
        return field + " >= '" + escape(operand.trim()) + "'";
    }

    private String greaterClause(final String field, final String operand) {
        return field + " > '" + escape(operand.trim()) + "'";
    }

    /**
     * The value is first converted by the base class's convertSimpleMatchValue and then has its
     * quotes doubled. Unlike the other clauses, it is not trimmed. The ESCAPE clause makes
     * backslash the escape character inside the pattern.
     */
    public String simpleMatch(final String field, final String value) {
        return field + " like '" + escape(convertSimpleMatchValue(value)) + "' ESCAPE '\\'";
    }

    // doubles single quotes so a value cannot end the SQL string literal
    private String escape(final String value) {
        return value.replace("'", "''");
    }

}

/*
 * Turns a Term into SQL through the inherited toSql, given operator, attribute and value.
 */
package MelvaVo;

import DataModels.SearchFramework.Term;

public class TermSqlConverter extends SqlMatchConvertor
{
    public String toSql(Term item)
    {
        return toSql(item.getOperator(), item.getAttribute(), item.getValue());
    }
}

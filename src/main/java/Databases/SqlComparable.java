package Databases;

// -----------------------------------------------------------------------------------
// SqlComparable -- any class which implement an SQL comparable object, which SqlQuery would know how to handle.
// -----------------------------------------------------------------------------------
public interface SqlComparable
{
    /**
     * @return How this object would be represented in an SQL query, for example "=", "<", ">", "like"
     */
    String getSqlComparator();

    /**
     * @param value
     * @return This method should return how an SQL value should be represented, for example
     *         adding quotes and % around a string.
     *         For example, if you were to send a "like" with a string object, then the value
     *         should be something like "'%" + value.toString() "%'"
     */
    Object getSqlValue(Object value);
}

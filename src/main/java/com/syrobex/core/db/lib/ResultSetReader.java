/*
 * Wraps a JDBC result set behind a ResultSetIterator and offers typed column getters that read
 * from whatever row the iterator's result set is on. Iteration goes through hasNext, next and
 * nextOrThrow, which all ask the iterator. next and nextOrThrow return this same reader, typed as
 * the subclass T, so subclass getters can be chained onto them. Scalar getters return null for SQL
 * NULL, the Optional variants turn that into absent, and the OrThrow variants turn it into an
 * exception. Array getters open the array's own result set and rebuild a list from its rows.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.common.utilities.lib.CommonStructures;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * This class encapsulates the reading of data from ResultSets into convenient types.
 */
public class ResultSetReader<T extends ResultSetReader<T>>
{
    /**
     * Label of the element column in the result set that java.sql.Array.getResultSet returns.
     * getInstantList and getScopedIdentifierList read each element by this label, while asList
     * reads by column position instead.
     */
    private static final String VALUE_COLUMN = "value";

    /**
     * Source of the current row for every getter. It is set once and is never null, as the
     * constructor checks.
     */
    private final ResultSetIterator mIterator;

    public ResultSetReader(ResultSet resultSet)
    {
        // Wraps the raw result set in a CompleteResultSetIterator, so both constructors end with
        // the same iterator-based state.
        this(new CompleteResultSetIterator(resultSet));
    }

    public ResultSetReader(ResultSetIterator iter)
    {
        // Throws NullPointerException for a null iterator, so later getters can use mIterator
        // without checks.
        mIterator = Preconditions.checkNotNull(iter);
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        return getResultSet().getMetaData();
    }

    public int getColumnCount() throws SQLException
    {
        return getMetaData().getColumnCount();
    }

    public String getColumnName(int column) throws SQLException
    {
        // Column positions are 1-based, as in JDBC metadata.
        return getMetaData().getColumnName(column);
    }

    public final boolean hasNext() throws SQLException
    {
        return mIterator.hasNext();
    }

    /*
     * this unchecked (for return type) cast is correct and safe as long as the
     * type parameter T is the concrete reader subclass itself
     */
    @SuppressWarnings("unchecked")
    public final T next() throws SQLException
    {
        // Returns this reader rather than a new row object, so column getters called on the result
        // read the iterator's current row. Null means there are no more rows.
        if (mIterator.hasNext())
        {
            return (T)this;
        }
        else
        {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public final T nextOrThrow() throws SQLException
    {
        // Same as next, except that running out of rows is an error. This suits queries that must
        // yield a row, such as a single function call.
        if (mIterator.hasNext())
        {
            return (T)this;
        }
        else
        {
            throw new IllegalStateException("No results to return but one was expected");
        }
    }

    //============================================== Data extractors ====================================================

    public final UUID getUuid(String columnLabel) throws SQLException
    {
        // The cast needs the driver to hand back a java.util.UUID for this column. Any other
        // object type gives ClassCastException, and SQL NULL gives null.
        return (UUID)getResultSet().getObject(columnLabel);
    }

    public final Optional<UUID> getOptionalUuid(String columnLabel) throws SQLException
    {
        return fromNullable(getUuid(columnLabel));
    }

    public final Instant getInstant(String columnLabel) throws SQLException
    {
        return getInstant(getResultSet(), columnLabel);
    }

    public final Optional<Instant> getOptionalInstant(String columnLabel) throws SQLException
    {
        return fromNullable(getInstant(getResultSet(), columnLabel));
    }

    private static Instant getInstant(ResultSet resultSet, String columnLabel) throws SQLException
    {
        // Worked example of the conversion below: getTime 1000123 ms and getNanos 123456789 give
        // 1000123 - 123 = 1000000 ms, plus 123456789 ns, which is 1000.123456789 s. getTime
        // already holds the millisecond part that getNanos repeats, hence the subtraction.
        Timestamp timestamp = resultSet.getTimestamp(columnLabel);
        if (timestamp == null)
        {
            return null;
        }
        else
        {
            //Timestamps treat millisecond precision specially and others as unspecified fractions;
            //this just converts the timestamp in to an instant appropriately.
            return Instant.ofEpochMilli(timestamp.getTime() - timestamp.getNanos() / 1000000)
                    .plusNanos(timestamp.getNanos());
        }
    }

    public final String getString(String columnName) throws SQLException
    {
        return getResultSet().getString(columnName);
    }

    public final Optional<String> getOptionalString(String columnName) throws SQLException
    {
        return fromNullable(getString(columnName));
    }

    public final byte[] getBytes(String columnName) throws SQLException
    {
        return getResultSet().getBytes(columnName);
    }

    public final List<CommonStructures.Timestamp> getTimestampMessageList(String columnName) throws SQLException
    {
        // A null column gives null. Null elements stay null in place, so positions match the SQL
        // array.
        List<Instant> instants = getInstantList(columnName);
        if (instants == null)
        {
            return null;
        }
        return instants.stream().map(instant -> instant == null ? null : CommonStructures.Timestamp.fromInstant(instant))
            .collect(Collectors.toList());
    }

    public final List<Instant> getInstantList(String columnName) throws SQLException
    {
        // SQL NULL returns null and an empty array returns an empty list. Each element row goes
        // through the same Timestamp conversion as getInstant, and null elements are kept as null.
        Array sqlArray = getResultSet().getArray(columnName);
        if (sqlArray == null)
        {
            return null;
        }
        ResultSet internalRs = sqlArray.getResultSet();
        List<Instant> result = Lists.newArrayList();
        while (internalRs.next())
        {
            result.add(getInstant(internalRs, VALUE_COLUMN));
        }
        return result;
    }

    public final Integer getInteger(String columnLabel) throws SQLException
    {
        // Uses a cast rather than getInt so that SQL NULL comes back as null. A column the driver
        // maps to another class, such as Long for a bigint, fails with ClassCastException.
        return (Integer)mIterator.getResultSet().getObject(columnLabel);
    }

    public final Optional<Integer> getOptionalInteger(String columnLabel) throws SQLException
    {
        return fromNullable(getInteger(columnLabel));
    }

    public final Long getLong(String columnLabel) throws SQLException
    {
        // Same cast rule as getInteger: the driver's object must be exactly a Long.
        return (Long)mIterator.getResultSet().getObject(columnLabel);
    }

    public final Optional<Long> getOptionalLong(String columnLabel) throws SQLException
    {
        return fromNullable(getLong(columnLabel));
    }

    public final Boolean getBoolean(String columnLabel) throws SQLException
    {
        return (Boolean)mIterator.getResultSet().getObject(columnLabel);
    }

    public final Optional<Boolean> getOptionalBoolean(String columnLabel) throws SQLException
    {
        return fromNullable(getBoolean(columnLabel));
    }

    public final Double getDouble(String columnLabel) throws SQLException
    {
        return (Double)mIterator.getResultSet().getObject(columnLabel);
    }

    public final Optional<Double> getOptionalDouble(String columnLabel) throws SQLException
    {
        return fromNullable(getDouble(columnLabel));
    }

    public final CommonStructures.ScopedIdentifier getScopedIdentifier(String columnName) throws SQLException
    {
        return getScopedIdentifier(getResultSet(), columnName);
    }

    public final Optional<CommonStructures.ScopedIdentifier> getOptionalScopedIdentifier(String columnName) throws SQLException
    {
        return fromNullable(getScopedIdentifier(getResultSet(), columnName));
    }

    private CommonStructures.ScopedIdentifier getScopedIdentifier(ResultSet resultSet, String columnName) throws SQLException
    {
        // Expects a text array laid out as a scope followed by one or more values. For example,
        // {ns, a, b} builds scope ns with values [a, b].
        Array scopedIdArray = resultSet.getArray(columnName);
        if (scopedIdArray == null)
        {
            return null;
        }
        String[] stringArray = (String[])scopedIdArray.getArray();
        // An empty or one-element array has no values, so it is reported as an SQLException that
        // names the column and its contents.
        if (stringArray.length < 2)
        {
            String msg = String.format("Invalid ScopedIdentifier found in column %s: %s", columnName, Arrays.asList(stringArray));
            throw new SQLException(msg);
        }
        else
        {
            return CommonStructures.ScopedIdentifier.newBuilder().setScope(stringArray[0])
                    .addAllValues(Arrays.asList(stringArray).subList(1, stringArray.length)).build();
        }
    }

    public final List<CommonStructures.ScopedIdentifier> getScopedIdentifierList(String columnName) throws SQLException
    {
        // Each element of the outer array is itself read as an array by getScopedIdentifier, so
        // the column must be an array of arrays. A null element yields null in the list.
        Array sqlArray = getResultSet().getArray(columnName);
        if (sqlArray == null)
        {
            return null;
        }
        ResultSet internalRs = sqlArray.getResultSet();
        List<CommonStructures.ScopedIdentifier> result = Lists.newArrayList();
        while (internalRs.next())
        {
            result.add(getScopedIdentifier(internalRs, VALUE_COLUMN));
        }
        return result;
    }

    public final <A> List<A> asList(String columnLabel) throws SQLException
    {
        // Reads the column as an Array, so a non-array value fails the cast.
        return asList((Array)mIterator.getResultSet().getObject(columnLabel));
    }

    public final <A> List<A> asList(Array sqlArray) throws SQLException
    {
        if (sqlArray == null)
        {
            return null;
        }
        else
        {
            ResultSet internalRs = sqlArray.getResultSet();
            // last() both tests for rows and moves to the final row, so getRow then gives the
            // element count. An empty array returns a fresh empty list. last and beforeFirst need
            // a scrollable result set, as JDBC rejects them on forward-only ones.
            if (!internalRs.last())
            {
                return Lists.newArrayList();
            }

            @SuppressWarnings("unchecked")
            A[] castArray = (A[])new Object[internalRs.getRow()];

            List<A> list = Lists.newArrayList(castArray);

            // Rewinds so the loop below starts from the first element row.
            internalRs.beforeFirst();

            // column 1 holds the 1-based array index, column 2 the element value
            while (internalRs.next())
            {
                int index = internalRs.getInt(1);

                @SuppressWarnings("unchecked")
                A castValue = (A)internalRs.getObject(2);

                // Index 1 maps to list position 0, so for an array {7, 9} the rows (1, 7) and (2,
                // 9) give [7, 9]. Indexes outside 1..count throw IndexOutOfBoundsException.
                list.set(index - 1, castValue);
            }

            return list;
        }
    }

    public final long getLongOrThrow(String columnLabel) throws SQLException
    {
        ResultSet resultSet = getResultSet();
        // getLong returns 0 for SQL NULL, so wasNull, checked right after the read, is what tells
        // a stored 0 from a missing value.
        long longValue = resultSet.getLong(columnLabel);
        if (resultSet.wasNull())
        {
            throw new IllegalStateException("The value for column [" + columnLabel + "] was null when expecting a long");
        }
        else
        {
            return longValue;
        }
    }

    public final int getIntOrThrow(String columnLabel) throws SQLException
    {
        ResultSet resultSet = getResultSet();
        // Same NULL check as getLongOrThrow, for int columns.
        int intValue = resultSet.getInt(columnLabel);
        if (resultSet.wasNull())
        {
            throw new IllegalStateException("The value for column [" + columnLabel + "] was null when expecting an int");
        }
        else
        {
            return intValue;
        }
    }

    /**
     * Gives subclasses the row the iterator is on, for columns the generic getters do not cover.
     */
    protected final ResultSet getResultSet()
    {
        return mIterator.getResultSet();
    }

    private static <T> Optional<T> fromNullable(T value)
    {
        return Optional.fromNullable(value);
    }
}

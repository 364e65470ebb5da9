package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.ScopedIdentifier;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * <p>
 * The <code>JdbcHelper</code> class provides functions for making it easier and quicker to take care of common JDBC tasks such as executing simple queries, executing
 * updates, and binding values of known types to prepared statements or callable statements.
 * </p>
 *
 */
public class JdbcHelper {
    private static final String TYPE_UUID = "uuid";
    private static final String TYPE_VARCHAR = "varchar";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_INTEGER = "integer";
    private static final String TYPE_LONG = "bigint";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_TIMESTAMP = "timestamp";
    private static final String TYPE_FLOAT = "float";

    private final Connection mConnection;
    private final EventRecorder mEventRecorder;
    private final UUID mDefaultScope;

    @AssistedInject
    JdbcHelper(@Assisted Connection connection, @ThisApplication AtlasBootstrap atlasBootstrap, EventRecorderFactory eventRecorderFactory) {
        mConnection = connection;
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mDefaultScope = atlasBootstrap.getAtlasIdUuid();
    }

    /**
     * Every array helper delegates here; the element type name is passed to
     * Connection.createArrayOf unchanged.
     */
    private Array newArray(String pgType, Object[] values) throws SQLException {
        return mConnection.createArrayOf(pgType, values);
    }

    public Array newIntArray(Collection<Integer> values) throws SQLException {
        return newIntArray(values.toArray(new Integer[0]));
    }

    public Array newIntArray(Integer... values) throws SQLException {
        return newArray(TYPE_INTEGER, values);
    }

    public Array newLongArray(Collection<Long> values) throws SQLException {
        return newLongArray(values.toArray(new Long[0]));
    }

    public Array newLongArray(Long... values) throws SQLException {
        return newArray(TYPE_LONG, values);
    }

    public Array newBoolArray(Collection<Boolean> values) throws SQLException {
        return newBoolArray(values.toArray(new Boolean[0]));
    }

    public Array newBoolArray(Boolean... values) throws SQLException {
        return newArray(TYPE_BOOLEAN, values);
    }

    public Array newStringArrayVarchar(Collection<String> values) throws SQLException {
        return newStringArrayVarchar(values.toArray(new String[0]));
    }

    public Array newStringArrayText(Collection<String> values) throws SQLException {
        return newStringArrayText(values.toArray(new String[0]));
    }

    public Array newStringArrayVarchar(String... values) throws SQLException {
        return newArray(TYPE_VARCHAR, values);
    }

    public Array newStringArrayText(String... values) throws SQLException {
        return newArray(TYPE_TEXT, values);
    }

    /**
     * Creates a PostgreSQL native two dimensional string array.
     */
    public Array new2DStringArrayVarchar(String[][] mapDashBoards) throws SQLException {
        // The two-dimensional array goes to createArrayOf as one Object[]. PostgreSQL needs every
        // row to have the same length.
        return newArray(TYPE_VARCHAR, mapDashBoards);
    }

    /**
     * Creates a PostgreSQL native two dimensional string array.
     */
    public Array new2DStringArrayText(String[][] mapDashBoards) throws SQLException {
        return newArray(TYPE_TEXT, mapDashBoards);
    }

    public Array newUuidArray(Collection<UUID> values) throws SQLException {
        return newUuidArray(values.toArray(new UUID[0]));
    }

    public Array newUuidArray(UUID... values) throws SQLException {
        return newArray(TYPE_UUID, values);
    }

    public Array newTimestampArray(Collection<Instant> values) throws SQLException {
        return newTimestampArray(values.toArray(new Instant[0]));
    }

    public Array newTimestampArray(Instant... values) throws SQLException {
        // Instants are converted to Timestamp because the array is created with the timestamp
        // element type.
        Timestamp[] timestamps = new Timestamp[values.length];
        for (int index = 0; index < values.length; index++) {
            // Null instants stay null elements instead of failing in createTimestamp.
            timestamps[index] = (values[index] == null) ? null : createTimestamp(values[index]);
        }
        return newArray(TYPE_TIMESTAMP, timestamps);
    }

    public Array newDoubleArray(List<Double> values) throws SQLException {
        return newDoubleArray(values.toArray(new Double[0]));
    }

    public Array newDoubleArray(Double... values) throws SQLException {
        // Doubles are sent with the PostgreSQL "float" element type.
        return newArray(TYPE_FLOAT, values);
    }

    public Array newObjectArray(Collection<?> values) throws SQLException {
        // Without an explicit type, elements are sent as varchar.
        return newObjectArray(TYPE_VARCHAR, values);
    }

    public Array newObjectArray(String pgType, Collection<?> values) throws SQLException {
        return newObjectArray(pgType, values.toArray());
    }
    
    public Array newObjectArray(String pgType, Object... values) throws SQLException {
        return newArray(pgType, values);
    }

    /**
     * Returns a new SQL array (type varchar) representing an array of arrays (2d array) that represents a collection of scoped identifiers, e.g.
     * scopeId, id1, id2.
     *
     */
    public Array newScopedIdentifierArrayVarchar(Collection<ScopedIdentifier> scopedIdentifiers) throws SQLException {
        return new2DStringArrayVarchar(buildScopedIdentifierFromList(scopedIdentifiers));
    }

    /**
     * Returns a new SQL array (type text) representing an array of arrays (2d array) that represents a collection of scoped identifiers, e.g. scopeId, id1, id2.
     *
     */
    public Array newScopedIdentifierArrayText(Collection<ScopedIdentifier> scopedIdentifiers) throws SQLException {
        return new2DStringArrayText(buildScopedIdentifierFromList(scopedIdentifiers));
    }

    /**
     * Returns a new SQL array (type varchar) representing an array of arrays (2d array) that represents a collection of string list e.g. id1, id2, id3...
     *
     */
    public Array new2DTextArrayVarchar(Collection<List<String>> text) throws SQLException {
        String[][] stringArray = convertTo2dStringArray(text);
        return new2DStringArrayVarchar(stringArray);
    }

    /**
     * Converts a collection of collection of Strings to a 2D String array.
     */
    private String[][] convertTo2dStringArray(Collection<List<String>> text) {
        String[][] stringArray = new String[text.size()][];
        int index = 0;
        for (List<String> textElements : text) {
            stringArray[index] = textElements.toArray(new String[textElements.size()]);
            index++;
        }
        return stringArray;
    }

    /**
     * Returns a new SQL array (type text) representing an array of arrays (2d array) that represents a collection of string list e.g. id1, id2, id3...
     *
     */
    public Array new2DTextArrayText(Collection<List<String>> text) throws SQLException {
        return new2DStringArrayText(convertTo2dStringArray(text));
    }

    private Array convertScopedIdentifierToVarcharArray(ScopedIdentifier scopedIdentifier) throws SQLException {
        String[] stringArray = buildScopedIdentifier(scopedIdentifier);
        return stringArray != null ? newStringArrayVarchar(stringArray) : null;
    }

    private Array convertScopedIdentifierToTextArray(ScopedIdentifier scopedIdentifier) throws SQLException {
        String[] stringArray = buildScopedIdentifier(scopedIdentifier);
        return stringArray != null ? newStringArrayText(stringArray) : null;
    }

    /**
     * Returns a string array representing a scoped identifier, e.g. scopeId, id1, id2, id3...
     */
    private String[] buildScopedIdentifier(ScopedIdentifier scopedIdentifier) {
        // An empty or null scope falls back to the default scope from the bootstrap configuration,
        // so every row still starts with a scope.
        String scope = Strings.isNullOrEmpty(scopedIdentifier.getScope()) ? mDefaultScope.toString() : scopedIdentifier.getScope();
        // An identifier with no values yields null rather than a one-element array holding only
        // the scope; callers then bind a SQL null array.
        if (scopedIdentifier.getValuesList().isEmpty()) {
            return null;
        }
        List<String> strings = ImmutableList.<String>builder()
            .add(scope)
            .addAll(scopedIdentifier.getValuesList())
            .build();
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Returns a 2D array representing all scoped identifiers, e.g. row1 = scopeId, id1, id2, id3... row2 = scopeId2, id1, id2, id3...
     */
    private String[][] buildScopedIdentifierFromList(Collection<ScopedIdentifier> scopedIdentifiers) {
        // Runs before any row is built, so a jagged input fails with IllegalArgumentException and
        // creates no array.
        verifySameNumberOfValuesForAllScopedIds(scopedIdentifiers);
        String[][] stringArray = new String[scopedIdentifiers.size()][];
        int index = 0;
        for (ScopedIdentifier scopedIdentifier : scopedIdentifiers) {
            // Null identifiers become null rows, and they are also skipped by the length check
            // above.
            stringArray[index] = (scopedIdentifier == null) ? null : buildScopedIdentifier(scopedIdentifier);
            index++;
        }
        return stringArray;
    }

    /**
     * Postgres doesn't support jagged multidimensional arrays, so all non-null scoped identifiers must have the same number of values.
     *
     */
    private void verifySameNumberOfValuesForAllScopedIds(Collection<ScopedIdentifier> scopedIdentifiers) {
        // An empty collection passes and produces an empty outer array.
        if (scopedIdentifiers.isEmpty()) {
            return;
        }
        boolean initialized = false;
        int numberOfValues = -1;
        for (ScopedIdentifier scopedIdentifier : scopedIdentifiers) {
            if (scopedIdentifier == null) {
                continue;
            }
            // The first non-null identifier sets the expected value count that every later one
            // must match.
            if (!initialized) {
                numberOfValues = scopedIdentifier.getValuesCount();
                initialized = true;
                continue;
            }
            // Only the value count is compared; each row then has that count plus one leading
            // scope element, so all rows stay the same width.
            if (numberOfValues != scopedIdentifier.getValuesCount()) {
                throw new IllegalArgumentException("All scoped identifiers must have the same number of values.");
            }
        }
    }

    /**
     * Returns the prepared statement place holder (?) repeated the given number of times, separated by commas.
     */
    public String repeatPreparedStatementPlaceHolder(int nbTimes) {
        // Zero or negative counts are rejected because an empty placeholder list would produce
        // invalid SQL such as "in ()".
        if (nbTimes < 1) {
            throw new IllegalArgumentException("The prepared statement place holder must be repeated" + 1 + " time or more. Was asked to repeat " + nbTimes + " time(s).");
        }
        // For example, nbTimes = 3 gives "?, ?, ?".
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < nbTimes; i++) {
            sb.append(", ").append("?");
        }
        return sb.toString();
    }

    /**
     * Builds a quoted PostgreSQL array literal, for example two identifiers give
     * '{{s1,a,b},{s2,c,d}}'. Unlike the bound-array methods, an empty scope is not replaced with
     * the default scope, and values are joined without escaping.
     */
    public String toPgArrayAsString(Collection<ScopedIdentifier> scopedIdentifiers) {
        return scopedIdentifiers.stream()
            .map(scopedId -> "{" + scopedId.getScope() + "," + Joiner.on(",").join(scopedId.getValuesList()) + "}")
            .collect(Collectors.joining(",", "'{", "}'"));
    }

    /**
     * Retrieves a java.sql.Timestamp with the nanos correctly set.
     */
    private static Timestamp createTimestamp(Instant instant) {
        // toEpochMilli keeps only milliseconds, so setNanos restores the full sub-second part. For
        // example, 1.123456789 s past the epoch gives 1123 ms, then nanos 123456789.
        Timestamp t = new Timestamp(instant.toEpochMilli());
        t.setNanos(instant.getNano());
        return t;
    }

    private static Timestamp createTimestamp(Date date) {
        // A Date has millisecond precision, so no nano adjustment is needed.
        return new Timestamp(date.getTime());
    }

    public StatementSetter forStatement(PreparedStatement statement) {
        return new StatementSetter(statement, this);
    }

    public StatementSetter forStatement(String statement) throws SQLException {
        // The statement is prepared on this helper's connection. The caller owns it and must close
        // it.
        return new StatementSetter(mConnection.prepareStatement(statement), this);
    }

    /**
     * <p>
     * The <code>StatementSetter</code> class provides chainable methods to set the values of prepared statements.
     * </p>
     *
     */
    public static final class StatementSetter {
        // @formatter:off
        @SuppressWarnings("fb-contrib:UR_UNINIT_READ")  // reset() initializes mParamIndex to 1
        private int mParamIndex;
        // @formatter:on
        private final PreparedStatement mStatement;
        private final JdbcHelper mHelper;

        public StatementSetter(PreparedStatement statement, JdbcHelper helper) {
            mStatement = checkNotNull(statement);
            mHelper = checkNotNull(helper);
            reset();
        }

        private void reset() {
            mParamIndex = 1;
        }

        /**
         * Sets values to the PreparedStatement, with automatic detection of the type.
         *
         * @param args
         *            Any number of objects supported by PreparedStatement (e.g. basic types, enums, CommonStructures.ScopedIdentifier, java.time.Instant). Objects that aren't
         *            natively supported are passed to PreparedStatement.setObject.
         * @return the same StatementSetter object
         */
        public StatementSetter set(Object... args) throws SQLException {
            // Each argument uses the next parameter position, so the order of arguments must match
            // the order of the placeholders.
            for (Object arg : args) {
                // An absent Optional binds SQL NULL; a present one binds its contained value
                // through the same type dispatch.
                if (arg instanceof Optional) {
                    setArgument(((Optional<?>) arg).orNull());
                } else {
                    setArgument(arg);
                }
                mParamIndex++;
            }
            return this;
        }

        private void setArgument(Object arg) throws SQLException {
            if (arg == null) {
                // Types.NULL leaves the type of the parameter to the server.
                mStatement.setNull(mParamIndex, Types.NULL);
            } else if (arg instanceof String) {
                mStatement.setString(mParamIndex, (String) arg);
            } else if (arg instanceof Integer) {
                mStatement.setInt(mParamIndex, (Integer) arg);
            } else if (arg instanceof BigInteger) {
                // BigInteger has no direct setter, so it is bound as a BigDecimal with scale zero.
                mStatement.setBigDecimal(mParamIndex, new BigDecimal((BigInteger) arg));
            } else if (arg instanceof BigDecimal) {
                mStatement.setBigDecimal(mParamIndex, (BigDecimal) arg);
            } else if (arg instanceof Long) {
                mStatement.setLong(mParamIndex, (Long) arg);
            } else if (arg instanceof Float) {
                mStatement.setFloat(mParamIndex, (Float) arg);
            } else if (arg instanceof Double) {
                mStatement.setDouble(mParamIndex, (Double) arg);
            } else if (arg instanceof Short) {
                mStatement.setShort(mParamIndex, (Short) arg);
            } else if (arg instanceof Instant) {
                mStatement.setTimestamp(mParamIndex, createTimestamp((Instant) arg));
            } else if (arg instanceof Date) {
                mStatement.setTimestamp(mParamIndex, createTimestamp((Date) arg));
            } else if (arg instanceof Boolean) {
                mStatement.setBoolean(mParamIndex, (Boolean) arg);
            } else if (arg instanceof UUID) {
                // UUID goes through setObject so the driver can map it to the uuid type.
                mStatement.setObject(mParamIndex, arg);
            } else if (arg instanceof ScopedIdentifier) {
                // The generic set binds scoped identifiers as varchar arrays; use setTextArray for
                // text arrays. An identifier with no values binds a null array.
                mStatement.setArray(mParamIndex, mHelper.convertScopedIdentifierToVarcharArray((ScopedIdentifier) arg));
            } else if (arg instanceof byte[]) {
                // byte[] is matched before the generic fallback so it is bound as binary data.
                mStatement.setBytes(mParamIndex, (byte[]) arg);
            } else if (arg instanceof Array) {
                mStatement.setArray(mParamIndex, (Array) arg);
            } else {
                mStatement.setObject(mParamIndex, arg);
            }
        }

        /**
         * Sets a null value for the next parameter.
         */
        public StatementSetter setNull() throws SQLException {
            return set((Object) null);
        }

        public StatementSetter set(boolean arg) throws SQLException {
            mStatement.setBoolean(mParamIndex, arg);
            mParamIndex++;
            return this;
        }

        public StatementSetter set(int arg) throws SQLException {
            mStatement.setInt(mParamIndex, arg);
            mParamIndex++;
            return this;
        }

        public StatementSetter set(long arg) throws SQLException {
            mStatement.setLong(mParamIndex, arg);
            mParamIndex++;
            return this;
        }

        public StatementSetter set(float arg) throws SQLException {
            mStatement.setFloat(mParamIndex, arg);
            mParamIndex++;
            return this;
        }

        public StatementSetter set(double arg) throws SQLException {
            mStatement.setDouble(mParamIndex, arg);
            mParamIndex++;
            return this;
        }

        public StatementSetter setOther(String arg) throws SQLException {
            // Types.OTHER lets the server cast the string to the parameter's actual type, for
            // example an enum or json.
            mStatement.setObject(mParamIndex, arg, Types.OTHER);
            mParamIndex++;
            return this;
        }

        public StatementSetter setOther(Optional<String> arg) throws SQLException {
            if (arg.isPresent()) {
                return setOther(arg.get());
            } else {
                return setNull();
            }
        }

        public StatementSetter setTextArray(ScopedIdentifier arg) throws SQLException {
            mStatement.setArray(mParamIndex, mHelper.convertScopedIdentifierToTextArray(arg));
            mParamIndex++;
            return this;
        }

        public StatementSetter setTextArray(Optional<ScopedIdentifier> arg) throws SQLException {
            if (arg.isPresent()) {
                return setTextArray(arg.get());
            } else {
                return setNull();
            }
        }

        /**
         * Sets the value of the current SQL Parameter to the object contained in the specified Optional object.
         */
        public StatementSetter setOptional(Optional<?> arg) throws SQLException {
            // Like set, this advances the parameter index after binding the value.
            setArgument(arg.orNull());
            mParamIndex++;
            return this;
        }

        /**
         * Adds a batch of statements to the current prepared statement and prepares for the next batch. The client must call executeBatch to actually execute the batch.
         */
        public StatementSetter addBatch() throws SQLException {
            mStatement.addBatch();
            // Each batch row starts binding again at parameter 1.
            reset();
            return this;
        }

        /**
         * Returns the prepared statement.
         */
        public PreparedStatement get() {
            return mStatement;
        }
    }

    /**
     * Executes the specified prepared statement and returns its results.
     *
     * @param statement
     *            statement
     * @return The result
     * @throws SQLException
     *             for SQLExceptions during statement execution.
     */
    public ResultSet query(PreparedStatement statement) throws SQLException {
        // The result is fetched through getResultSet after warnings are handled. The statement
        // stays open and belongs to the caller.
        statement.executeQuery();
        handleWarnings(statement);
        return statement.getResultSet();
    }

    /**
     * Executes the specified query and returns its results.
     *
     * @param sql
     *            statement
     * @return ResultSet result set of query
     * @throws SQLException
     *             for SQLExceptions during statement execution
     */
    public ResultSet query(String sql) throws SQLException {
        // The prepared statement is never closed here, so it lives as long as the returned
        // ResultSet or the connection.
        return query(mConnection.prepareStatement(sql));
    }

    /**
     * Executes the specified prepared statement.
     *
     * @throws SQLException
     *             for SQLExceptions during execution of the statement.
     */
    public int execute(PreparedStatement statement) throws SQLException {
        int rowCount = statement.executeUpdate();
        handleWarnings(statement);
        return rowCount;
    }

    /**
     * Executes the specified batch of updates.
     *
     * @throws SQLException
     *             for SQLExceptions during execution of the update.
     */
    public int[] executeBatch(PreparedStatement statement) throws SQLException {
        int rowCount[] = statement.executeBatch();
        handleWarnings(statement);
        return rowCount;
    }

    /**
     * Executes the specified update.
     *
     * @param sql
     *            statement
     * @throws SQLException
     *             for SQLExceptions during execution of the update.
     */
    public void execute(String sql) throws SQLException {
        // This Statement is created and closed here.
        try (Statement statement = mConnection.createStatement()) {
            statement.execute(sql);
            handleWarnings(statement);
        }
    }

    /**
     * Checks the statement for SQL warnings, logs any that are found and then clears them.
     *
     */
    private void handleWarnings(Statement statement) {
        SQLWarning sqlWarnings;
        try {
            // Failure to read warnings is only logged and never fails the statement.
            sqlWarnings = statement.getWarnings();
        } catch (SQLException e) {
            mEventRecorder.error("8902c9fe-8d19-4728-a978-2399383b01e2", e, "SQL warnings were encountered, but failed to retrieve them");
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (sqlWarnings != null) {
            // Warnings form a chain; every link is written to one log entry.
            while (sqlWarnings != null) {
                sb.append(warningToString(sqlWarnings) + "\n");
                sqlWarnings = sqlWarnings.getNextWarning();
            }
            mEventRecorder.warn("d58600a8-a56a-4803-b160-4899c0ca9296", "At least one SQL warning was encountered during the query:\n{1}",
                                mEventRecorder.newArgument(InfrastructureDomain.sqlWarning, sb.toString()));
            try {
                // Warnings are cleared so a later execution on the same statement does not report
                // them again.
                statement.clearWarnings();
            } catch (SQLException e) {
                mEventRecorder.error("b3df3095-5d6c-448b-9c01-34de5e8512cd", e, "Failed to clear reported SQL warnings");
            }
        }
    }

    private String warningToString(SQLWarning warning) {
        return "WARNING: Error code: '" + warning.getErrorCode() + "'; Message: '" + warning.getMessage() + "'; SQLState: '" + warning.getSQLState() + "'";
    }
}

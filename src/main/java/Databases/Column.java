/*
 * Describes one named column that belongs to a DatabaseTable, and builds its table-qualified name
 * from the table's name and its own.
 */
package Databases;

// ----------------------------------------
// Column.java - Column descriptor
// ----------------------------------------
public class Column
{
    public DatabaseTable mTable;
    public String mColumnName;


    // ----------------------------------------
    // constructor
    // ----------------------------------------

    public Column(DatabaseTable table, String column)
    {
        // Rejects a null table, a null name or an empty name, so getFullName always has a table to
        // ask for its name.
        if (table == null || column == null || column.length() == 0)
            throw new IllegalArgumentException("both table and name must be supplied");

        mTable = table;
        mColumnName = column;
    }


    // ----------------------------------------
    // getFullName and getName
    // ----------------------------------------

    public String getFullName()
    {
        // Joins the table name and column name with a dot, so a table named orders and a column id
        // give orders.id.
        return mTable.getTableName() + "." + mColumnName;
    }

    public String getName()
    {
        return mColumnName;
    }

    public DatabaseTable getTable()
    {
        return mTable;
    }


    // ----------------------------------------
    // toString
    // ----------------------------------------

    @Override
    public String toString()
    {
        return super.toString() + ": " + getFullName();
    }
}

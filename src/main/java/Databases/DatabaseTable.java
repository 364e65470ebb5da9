/*
 * Holds a table name and its columns, keeping each column both in a list in insertion order and in
 * a map keyed by name. addColumn creates each Column with this table as its owner and registers it
 * in both structures. getColumn reads the map, while the array, the list view and the comma-joined
 * name string all read the list.
 */
package Databases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// ----------------------------------------
// DatabaseTable.java - Describes a database table, keeps a list of columns in the table.
// ----------------------------------------
public class DatabaseTable
{
    public List mColumnList = new ArrayList();
    public Map mColumnMap = new HashMap();
    public String mTableName;



    public DatabaseTable()
    {
    }



    public DatabaseTable(String tableName)
    {
        mTableName = tableName;
    }



   // ----------------------------------------
   // addColumn - Create a new column and add to table
   // ----------------------------------------
   public Column addColumn(String tableColumnName)
   {
      // Adding the same name twice puts two entries in the list, but the map keeps only the later
      // Column.
      Column col = new Column(this, tableColumnName);
      mColumnList.add(col);
      mColumnMap.put(tableColumnName, col);
      return (col);
   }


   // ----------------------------------------
   // getColumn
   // ----------------------------------------
   public Column getColumn(String columnName)
   {
      Column column = (Column)mColumnMap.get(columnName);

      // Callers get an exception naming both the column and the table, rather than a null they
      // would have to check.
      if (column == null)
         throw new IllegalArgumentException("no such column '" + columnName + "' in table '" + mTableName + "'");

      return(column);
   }


   // ----------------------------------------
   // getTableName
   // ----------------------------------------

   public String getTableName()
   {
      return(mTableName);
   }


   // ----------------------------------------
   // getTableColumns
   // ----------------------------------------
   public Column[] getTableColumns()
   {
      Column[] tableColumns = new Column[mColumnList.size()];
      mColumnList.toArray(tableColumns);
      return(tableColumns);
   }
   
   
   public List getTableColumnList()
   {
	   // A read-only view over the live list, so columns added later through addColumn show
	   // through it.
	   return Collections.unmodifiableList(mColumnList);
   }
   
   public String getTableColumnNames()
   {
	   String divider = "";
	   String out = new String();
	   Iterator it = mColumnList.iterator();

	   while (it.hasNext())
	   {
		   Column aColumn = (Column)it.next();
		   // The first name is taken without a comma and each later one is appended after one, so
		   // columns id and name give id,name; a table with no columns gives an empty string.
		   if ( out.length() == 0 )
		   {
			   divider = "";
			   out = aColumn.getName();
		   }
		   else
		   {
			   divider = ",";
			   out = out + divider + aColumn.getName();
		   }
	   }
	   
	   return out;
   }
}

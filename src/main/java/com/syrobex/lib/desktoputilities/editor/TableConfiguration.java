package com.syrobex.lib.desktoputilities.editor;

/**
 * <b>File</b>: TableConfiguration.java<br>
 * Currently just a stub object used to generate a table.
 *
 */
public class TableConfiguration
{
   /**
    * These defaults are always overwritten by the only constructor.
    */
   private int mRows = 0;
   private int mColumns = 0;
   private String mStyle = "";
   
   /**
    * Creates a new TableConfiguration object with the specified number of rows,
    * columns, and additional style for this table.
    * 
    * @param iRows The number of rows for this table.
    * @param iColumns The number of columns for this table.
    * @param sStyle Additional style for this table.
    */
   public TableConfiguration(int iRows, int iColumns, String sStyle)
   {
      // Row and column counts are not validated, and the style is kept as given.
      mRows = iRows;
      mColumns = iColumns;
      mStyle = sStyle;
   }
   
   /**
    * This method will return the number of row this table is configured to
    * contain.
    * 
    * @return The number of rows.
    */
   public int getRows()
   {
      return mRows;
   }
   
   /**
    * This method will return the number of columns that this table is configured
    * to contain.
    * 
    * @return The number of columns.
    */
   public int getColumns()
   {
      return mColumns;
   }
   
   /**
    * This method will return a string containing extra style related information
    * that this table is configured to contain.
    * 
    * @return The style data.
    */
   public String getStyle()
   {
      return mStyle;
   }
   
   /**
    * This method will return a string representation of this table. The string
    * will have the format &lt;ROWS&gt;x&lt;COLUMNS&gt;:&lt;STYLE&gt;.
    * 
    * @return The string representation of this table configuration.
    */
   @Override
   public String toString()
   {
      // Rows 3, columns 4 and an empty style give "3x4:". TextEditor.insertTable writes this text
      // into the document.
      return (mRows + "x" + mColumns + ":" + mStyle);
   }
   
   
}

/*
 * Backs the order list table with its own copy of the headers, one per row. Swing reads cells
 * through getValueAt, and valueOf maps each column constant to a header field, the formatted study
 * date or the status from the injected provider. sort reorders that copy in place and fires a full
 * data change, so row numbers shift after it; getOrderHeader and indexOf translate between rows
 * and headers.
 */
package DrariNix.Gui;

import GartaTro.OrderHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The patient's order headers, one a row, sortable by any column.
 */
public class ListOfOrdersPaneOrderListTableModel extends AbstractTableModel
{
  /**
   * Column indexes; they also index mColumnNames, whose labels are listed in this same order.
   */
  public static final int DATE_COLUMN = 0;
  public static final int MODALITY_COLUMN = 1;
  public static final int DESCRIPTION_COLUMN = 2;
  public static final int STATUS_COLUMN = 3;
  public static final int ACCESSION_COLUMN = 4;
  public static final int REFERRING_PHYSICIAN_COLUMN = 5;
  public static final int REPORTING_MD_COLUMN = 6;
  public static final int ORGANIZATION_COLUMN = 7;

  private final String[] mColumnNames;
  private final List mOrderHeaders;
  private final OrderStatusProvider mOrderStatusProvider;

  public ListOfOrdersPaneOrderListTableModel(Collection orderHeaders, OrderStatusProvider orderStatusProvider, String studyDateLabel)
  {
    // Copied into a list of its own, so sorting never reorders the caller's collection.
    this.mOrderHeaders = new ArrayList(orderHeaders);
    this.mOrderStatusProvider = orderStatusProvider;
    // A null or empty label from the report data falls back to "Study Date".
    this.mColumnNames = new String[] { studyDateLabel == null || studyDateLabel.length() == 0 ? "Study Date" : studyDateLabel,
        "Modality", "Description", "Status", "Accession", "Referring Physician", "Reporting MD", "Organization" };
  }

  public int getRowCount()
  {
    return this.mOrderHeaders.size();
  }

  public int getColumnCount()
  {
    return this.mColumnNames.length;
  }

  public String getColumnName(int column)
  {
    return this.mColumnNames[column];
  }

  public OrderHeader getOrderHeader(int row)
  {
    return (OrderHeader)this.mOrderHeaders.get(row);
  }

  public int indexOf(OrderHeader orderHeader)
  {
    return this.mOrderHeaders.indexOf(orderHeader);
  }

  public Object getValueAt(int row, int column)
  {
    return valueOf(getOrderHeader(row), column);
  }

  private Object valueOf(OrderHeader oh, int column)
  {
    switch (column) {
    case DATE_COLUMN:
      // An order with no study date or time shows an empty cell.
      return ReportViewer.formatOrderHeaderStudyDateTime(oh, "");
    case MODALITY_COLUMN:
      return oh.getModality();
    case DESCRIPTION_COLUMN:
      return oh.getDescription();
    case STATUS_COLUMN:
      return this.mOrderStatusProvider.getStatus(oh);
    case ACCESSION_COLUMN:
      return oh.getAccession();
    case REFERRING_PHYSICIAN_COLUMN:
      return oh.getReferringPhysician();
    case REPORTING_MD_COLUMN:
      return oh.getReportingMd();
    case ORGANIZATION_COLUMN:
      return oh.getOrganization();
    }
    // A column outside the eight constants has no value.
    return null;
  }

  /**
   * Compares by the column's value: dates by time, the rest as text ignoring case; a missing value
   * comes before any other.
   */
  public int compareOrderHeaders(OrderHeader first, OrderHeader second, int column)
  {
    if (column == DATE_COLUMN) {
      // Compares the Calendars themselves rather than the cell text, which takes two formats
      // depending on whether a time is known.
      return compare(studyDate(first), studyDate(second));
    }
    Object firstValue = valueOf(first, column);
    Object secondValue = valueOf(second, column);
    // Lower-casing makes case irrelevant: "CT" and "ct" both become "ct" and compare as 0; a null
    // value stays null so compare can place it.
    return compare(firstValue == null ? null : firstValue.toString().toLowerCase(), secondValue == null ? null : secondValue.toString().toLowerCase());
  }

  private static Calendar studyDate(OrderHeader oh)
  {
    return oh.getStudyDateTime() != null ? oh.getStudyDateTime() : oh.getStudyDate();
  }

  private static int compare(Comparable first, Comparable second)
  {
    if (first == null || second == null) {
      // Example: compare(null, "mr") gives -1 and compare("mr", null) gives 1, so missing values
      // sort first when ascending; two nulls are equal.
      return first == null ? (second == null ? 0 : -1) : 1;
    }
    return first.compareTo(second);
  }

  public void sort(int column, boolean ascending)
  {
    // The direction is passed as a sign, 1 for ascending and -1 for descending;
    // fireTableDataChanged afterwards makes the table reread every row.
    Collections.sort(this.mOrderHeaders, new ListOfOrdersPaneOrderListTableModelClosure(this, column, ascending ? 1 : -1));
    fireTableDataChanged();
  }
}

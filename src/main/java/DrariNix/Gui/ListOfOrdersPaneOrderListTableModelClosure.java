/*
 * Turns the table model's per-column order-header comparison into a Comparator and scales its
 * result by a direction factor.
 */
package DrariNix.Gui;

import GartaTro.OrderHeader;

import java.util.Comparator;

public class ListOfOrdersPaneOrderListTableModelClosure
  implements Comparator
{
  public final int column;
  public final int ascendingFactor;
  public final ListOfOrdersPaneOrderListTableModel model;

  public ListOfOrdersPaneOrderListTableModelClosure(ListOfOrdersPaneOrderListTableModel model, int column, int ascendingFactor)
  {
    this.model = model;
    this.column = column;
    this.ascendingFactor = ascendingFactor;
  }

  public int compare(OrderHeader orderHeader, OrderHeader orderHeader1)
  {
    int compareResult = this.model.compareOrderHeaders(orderHeader, orderHeader1, this.column);
    // Ties are reported as equal, so compare(a, b) and compare(b, a) both give 0 for tied rows.
    if (0 == compareResult)
    {
      return 0;
    }
    // A factor of -1 reverses the order, so a model result of 3 becomes -3; a factor of 1 leaves
    // the result unchanged.
    return this.ascendingFactor * compareResult;
  }

  /**
   * Bridge for the raw Comparator interface; any argument that is not an OrderHeader fails the
   * cast with ClassCastException.
   */
  public int compare(Object o, Object o1) {
    return compare((OrderHeader)o, (OrderHeader)o1);
  }
}

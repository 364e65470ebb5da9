/*
 * Gives a display status string for an order header.
 */
package DrariNix.Gui;

import GartaTro.OrderHeader;

public abstract interface OrderStatusProvider
{
  public abstract String getStatus(OrderHeader orderHeader);
}

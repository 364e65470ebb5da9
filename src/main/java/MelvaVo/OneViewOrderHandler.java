/*
 * Passes a selected order to OneViewClient when the order is not null and has an accession number.
 * Otherwise it clears the client's order details. Deselection is ignored.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.worklist.integration.OrderId;

public class OneViewOrderHandler extends OrderEventListener
{
    private final ViewerPreferencesModule orderService;

    public OneViewOrderHandler(ViewerPreferencesModule orderService)
    {
        this.orderService = orderService;
    }

    @Override
    public void onSelected(OrderId order)
    {
        if (!isCurrent(order))
        {
            // An order that fails isCurrent clears the details by passing null for both values,
            // and the order itself is not changed.
            OneViewClient.changeOrderDetails(null, null);
            return;
        }

        OneViewClient.changeOrder(order);
    }

    @Override
    public void onDeselected(OrderId order)
    {
        // ignored
    }

    private boolean isCurrent(OrderId order)
    {
        if (order == null)
        {
            return false;
        }

        // A blank accession number is logged through ErrorLogger with the preferences module's
        // context, and the order is rejected.
        if (StringCheck.isStringBlank(order.getAccessionNumber()))
        {
            ErrorLogger.getInstance().reportMessage(orderService.getContext(), "GE OneView cannot handle studies without accession number.");
            return false;
        }

        return true;
    }
}

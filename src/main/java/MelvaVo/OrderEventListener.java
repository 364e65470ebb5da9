package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.worklist.integration.OrderId;

import java.util.EventObject;

/**
 * A listener/callback for order selection events.
 */
public abstract class OrderEventListener implements EventListener {
    /**
     * The order last passed to onSelected and not yet deselected; null when there is none.
     */
    private OrderId currentOrder = null;
    /**
     * Handles changes in input selection.
     * <p>
     * The event is forwarded to {@link #onDeselected(OrderId)} for the currently active order and
     * {@link #onSelected(OrderId)} for the newly selected order.
     *
     * @param event the received event
     */
    @Override
    public final void eventReceived(EventObject event) {
      if (event instanceof OneViewEvent) {
        dispatch((OneViewEvent)event);
       }
    }

    private void dispatch(OneViewEvent event) {
        // Types 1, 3 and 4 all select the event's order and type 2 deselects it. Any other type
        // throws.
        switch(event.getType()) {
          case 1:
            handleAdded(event);
            break;
          case 2:
            handleRemoved(event);
            break;
          case 3:
            handleAdded(event);
            break;
          case 4:
            handleAdded(event);
            break;
          default:
            throw new UnsupportedOperationException("DataOrderEvents with type[ "+event.getType()+"] is not supported by this listener");
        }
    }

    private void handleRemoved(OneViewEvent event) {
      final OrderId order = OrderIdFactory.toOrderId(event.getWorkflowItemId());
      // Removing an order other than the current one is ignored.
      if (!(isCurrent(order))) {
        return;
      }
      onDeselected(order);
      currentOrder = null;
    }


  private void handleAdded(OneViewEvent event) {
    final OrderId order = OrderIdFactory.toOrderId(event.getWorkflowItemId());
    // Adding the current order again fires no callbacks.
    if (isCurrent(order)) {
      return;
    }
    // The previous order is deselected before the new one is selected, so at most one order is
    // active at a time.
    if (currentOrder != null) {
      onDeselected(currentOrder);
    }
    onSelected(order);
    currentOrder = order;
  }

  private boolean isCurrent(OrderId order) {
    return currentOrder != null && currentOrder.equals(order);
  }

  /**
     * Called when an order is available (becomes the active input).
     * @param order the active order
     */
    public abstract void onSelected(OrderId order);

    /**
     * Called when an order is no longer available (it is no longer the active input).
     * @param order the previously active order
     */
    public abstract void onDeselected(OrderId order);
}

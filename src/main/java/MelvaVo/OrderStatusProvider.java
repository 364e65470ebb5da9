/*
 * Gives the display color of an order and whether it is pending or completed.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.awt.Color;

public interface OrderStatusProvider {
	Color getColor(OrderId id);

	boolean isPending(OrderId id);

	boolean isCompleted(OrderId id);
}

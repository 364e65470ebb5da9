/*
 * Event carrying an order id, with a viewer as its source; the id is stored unchecked.
 */
package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.util.EventObject;

public class OrderLoadedEvent extends EventObject
{
	private final OrderId orderId;

	public OrderLoadedEvent(Viewer source, OrderId orderId){
		super(source);
		this.orderId=orderId;
	}
	
	public OrderId getOrderId(){
		return this.orderId;
	}
}

/*
 * Builds and reads chat messages that carry view orders. createOrderMessage attaches the same
 * orders under two container extensions, one of them using the legacy namespace, and writes a
 * readable summary into the body. isOrderMessage and extractOrders recognise either namespace, and
 * extractOrders prefers the one ending in orderContainer2.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.jivesoftware.smack.packet.Message;

public class OrderExtensions {
    public static Message createOrderMessage(List orders) {
        Message localMessage = new Message();
        OrderContainerExtension localOrderContainerExtension = new OrderContainerExtension();
        // Anonymous subclass that reports the legacy namespace and element name, so the orders can
        // also be found by a lookup on the legacy namespace, which extractOrders falls back to.
        OrderContainerExtension localOrderContainerExtension2 = new OrderContainerExtension() {
            public static final String LEGACY_NAMESPACE = "com.syrobex.viewer.im.extensions.orderContainer";
            public static final String LEGACY_ELEMENT_NAME = "orderContainer";

            @Override
            public String getNamespace() {
                return "com.syrobex.viewer.im.extensions.orderContainer";
            }

            @Override
            public String getElementName() {
                return "orderContainer";
            }
        };
        localOrderContainerExtension.addOrders(orders);
        localOrderContainerExtension2.addOrders(orders);
        // Each order becomes one phrase: id P1, type CT, accession A9 and facility X give "patient
        // P1 [CT] with accession# A9 on X's PACS". The phrases are joined with a comma and a
        // space.
        Transformer describer = new Transformer() {
            @Override
            public Object transform(Object item) {
                ViewOrder order = (ViewOrder) item;
                StringBuffer localStringBuffer = new StringBuffer();
                localStringBuffer.append("patient " + order.getOrderId() + " ");
                localStringBuffer.append("[" + order.getOrderType() + "] ");
                localStringBuffer.append("with accession# " + order.getAccountNumber());
                localStringBuffer.append(" on " + order.getFacility() + "'s PACS");
                return localStringBuffer.toString();
            }
        };
        localMessage.setBody("/me has sent you the following orders: " + StringJoin.collectionJoin(CollectionUtilities.collect(orders, describer), ", "));
        localMessage.addExtension(localOrderContainerExtension);
        localMessage.addExtension(localOrderContainerExtension2);
        return localMessage;
    }

    public static boolean isOrderMessage(Message message) {
        // Presence is tested by namespace only, without the element name that extractOrders also
        // passes.
        boolean bool1 = message.getExtension("com.syrobex.viewer.im.extensions.orderContainer2") != null;
        boolean bool2 = message.getExtension("com.syrobex.viewer.im.extensions.orderContainer") != null;
        return (bool1) || (bool2);
    }

    public static List extractOrders(Message message) {
        OrderContainerExtension orderContainerExtension = (OrderContainerExtension) message.getExtension("orderContainer", "com.syrobex.viewer.im.extensions.orderContainer2");
        if (orderContainerExtension != null) {
            return orderContainerExtension.getOrders();
        }
        orderContainerExtension = (OrderContainerExtension) message.getExtension("orderContainer", "com.syrobex.viewer.im.extensions.orderContainer");
        if (orderContainerExtension != null) {
            return orderContainerExtension.getOrders();
        }
        // With neither extension present the result is an empty list, not null.
        return Collections.emptyList();
    }
}

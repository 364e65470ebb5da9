/*
 * Serializes a list of view orders as an XMPP packet extension: one versioned orderContainer
 * element in its own namespace, holding one self-closing order element per entry. Orders
 * accumulate through addOrder or addOrders and toXML writes them in insertion order.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class OrderContainerExtension implements PacketExtension {
   public static final String NAMESPACE = "com.syrobex.viewer.im.extensions.orderContainer2";
   public static final String ELEMENT_NAME = "orderContainer";
   private static final String VERSION = "1.0";
   
   /**
    * Must hold only ViewOrder instances, because toXML casts each element it writes.
    */
   private List orders = new ArrayList();

   public String getElementName() {
      return ELEMENT_NAME;
   }

   public String getNamespace() {
      return NAMESPACE;
   }

   public String toXML() {
      StringBuffer  buf = new StringBuffer();
      buf.append("<" + getElementName() + " version=\"" + VERSION + "\"" + 
               " xmlns=\"" + getNamespace() + "\">");
      
      for (Iterator it = orders.iterator(); it.hasNext();) {
         ViewOrder order = (ViewOrder)it.next();
         buf.append(orderToXml(order));
      }
      buf.append("</" + getElementName() + ">");
      return buf.toString();
   }
   
   public void addOrders(List viewOrders) {
      orders.addAll(viewOrders);
   }
   
   public void addOrder(String accountNumber, String orderType, String orderId, String facility) {
      orders.add(new ViewOrder(accountNumber, orderType, orderId, facility));
   }

   /**
    * Returns a copy, so callers cannot change the list that toXML writes.
    */
   public List getOrders() {
      return new ArrayList(orders);
   }
   
   private static String orderToXml(ViewOrder order) {
      StringBuffer buf = new StringBuffer();
      
      buf.append("<order ");
      buf.append("accessionNumber=" + escapeAttribute(order.getAccountNumber()) + " ");
      buf.append("patientId=" + escapeAttribute(order.getOrderType()) + " ");
      buf.append("pacsIdentifier=" + escapeAttribute(order.getFacility()) + " ");
      buf.append("patientName=" + escapeAttribute(order.getOrderId()) + "/>");
      
      return buf.toString();
   }

   /**
    * Escapes XML special characters and wraps the result in double quotes, so each value can
    * follow an attribute's equals sign directly.
    */
   private static String escapeAttribute(String accessionNumber) {
      String escapedString = StringUtils.escapeForXML(accessionNumber);
      return "\"" + escapedString + "\"";
   }

}

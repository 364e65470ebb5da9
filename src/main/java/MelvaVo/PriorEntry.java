package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

/**
 * A group of related priors, grouped by order id.
 */
public class PriorEntry
{
   private final SeriesCollector integrationSource;
   private final OrderId orderId;

   /**
    * Holds only the keys made by SessionStudy.STUDY_UID_TRANSFORMER. getOrders resolves them against
    * integrationSource on every call.
    */
   private final List orders;
   private final String primaryAccession;

   /**
    * Studies are grouped by a SimpleOrderId built from each study.
    */
   private static final Transformer ORDER_KEY_TRANSFORMER = new Transformer() {
      @Override
      public Object transform(Object o) {
         return new SimpleOrderId((SessionStudy) o);
      }
   };

   /**
    * An empty entry: no orders and a blank primary accession.
    */
   public PriorEntry(OrderId orderId) {
      integrationSource = new SeriesCollector();
      this.orderId = orderId;
      orders = Collections.EMPTY_LIST;
      primaryAccession = "";
   }

   public PriorEntry(SeriesCollector d, OrderId orderId, List orders)
   {
      this.integrationSource = d;
      this.orderId = orderId;
      this.orders = CollectionUtilities.collect(orders, SessionStudy.STUDY_UID_TRANSFORMER);
      // orders must not be empty (see findEarliestOrder).
      this.primaryAccession = findEarliestOrder(orders).getAccessionNumber();
   }

   /**
    * The order id that was used for grouping.
    */
   public OrderId getOrderId() {
      return orderId;
   }

   /**
    * Fetches all priors of this entry from the integration source.
    */
   public List getOrders() {
      return integrationSource.filter(orders);
   }

   /**
    * Fetches the "primary order" of this entry, which is the earliest dated one.
    *
    * @return may be null if it could not be resolved
    */
   public SessionStudy getPrimaryOrder() {
      // Looked up on each call, so the result is null once the source no longer holds it.
      return integrationSource.findPatient(primaryAccession);
   }

   /**
    * Returns the date of the primary order, or null if there is no primary order.
    */
   public Date getPrimaryOrderDate() {
      return getPrimaryOrder() == null ? null : getPrimaryOrder().getStudyDate();
   }

   /**
    * Returns the accession number of the order id used for grouping.
    */
   public String getAccessionNumber() {
      return getOrderId().getAccessionNumber();
   }

   /**
    * Returns the patient id of the order id used for grouping.
    */
   public String getPatientId() {
      return getOrderId().getPatientId();
   }

   /**
    * Return all distinct modalities associated with the studies
    * in the prior.
    *
    * @return distinct modalities, sorted
    */
   public List getSortedObjects() {
      List objects = new ArrayList();
      for(Iterator iter = getOrders().iterator(); iter.hasNext(); ) {
         SessionStudy order = (SessionStudy)iter.next();
         objects.addAll(order.getModalities());
      }

      // Duplicates are removed before sorting, so each modality appears once.
      objects = CollectionUtilities.removeDuplicates(objects);
      return CollectionUtilities.sort(objects, NameFormatter.comparator());
   }

   /**
    * Picks the study with the earliest date and skips undated ones. On a tie the earlier one in
    * the list wins. If none is dated, the first study is returned. An empty list throws.
    */
   private static SessionStudy findEarliestOrder(List list) {
      assert !list.isEmpty();

      SessionStudy order = null;
      for (Iterator iter = list.iterator(); iter.hasNext(); ) {
         SessionStudy candidate = (SessionStudy)iter.next();
         if (candidate.getStudyDate() == null) {
            continue;
         }
         if (order == null) {
            order = candidate;
         }
         if (candidate.getStudyDate().getTime() < order.getStudyDate().getTime()) {
            order = candidate;
         }
      }
      if (order == null) {
         return (SessionStudy)list.get(0);
      }
      return order;
   }

   /**
    * Group a list of studies into a set of {@link PriorEntry} objects by order id.
    *
    * @param source source for integration
    * @param list collection of <code>SessionStudy</code> objects
    * @return a list of <code>PriorEntry</code> objects
    */
   public static List groupByOrder(final SeriesCollector source, List list) {
      // One PriorEntry is made for each distinct order key.
      Map entries = CollectionUtilities.groupRelated(list, ORDER_KEY_TRANSFORMER);
      return CollectionUtilities.collect(entries.entrySet(), new Transformer() {
         @Override
         public Object transform(Object o) {
            Map.Entry entry = (Map.Entry) o;
            return new PriorEntry(source, (OrderId)entry.getKey(), (List)entry.getValue());
         }});
   }
}

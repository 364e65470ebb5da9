/*
 * Keeps one thumbnail model per order, as a pair of prior image ids and current items, and pushes
 * it to that order's listeners. The first addListener for an order builds the model. refreshAll
 * rebuilds every tracked order and notifies listeners only on a change. Removing an order's last
 * listener drops its model.
 */
package MelvaVo;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.util.Iterator;
import java.util.Map;

public class ThumbnailPatientModelManager {
  private final UniversalWorkflowItemId workflowItemId;
  private final RelevantPriorManager relevantPriorManager;
  private final SeriesCollector priorFilter;
  private final StudyList itemSource;

  /**
   * Keys are the orders that refreshAll rebuilds; addListener adds an entry and removing the last
   * listener deletes it.
   */
  private final Map modelsByOrder = Maps.newHashMap();
  /**
   * HashMultimap keeps a listener at most once per order, so registering it twice keeps one entry,
   * though each addListener call still sends it the model.
   */
  private final Multimap listenersByOrder = HashMultimap.create();

  public ThumbnailPatientModelManager(UniversalWorkflowItemId workflowItemId,
                                       RelevantPriorManager relevantPriorManager,
                                       SeriesCollector priorFilter,
                                       StudyList itemSource) {
    this.workflowItemId = workflowItemId;
    this.relevantPriorManager = relevantPriorManager;
    this.priorFilter = priorFilter;
    this.itemSource = itemSource;
  }

  public void refreshAll() {
    for (Iterator i = modelsByOrder.keySet().iterator(); i.hasNext();) {
      OrderId orderId = (OrderId) i.next();
      refreshOrder(orderId);
    }
  }

  private void refreshOrder(OrderId orderId) {
    ImmutableListPair oldModel = (ImmutableListPair) modelsByOrder.get(orderId);
    ImmutableListPair newModel = buildModel(orderId);

    // Equal models skip both storing and notifying, so listeners hear only of real changes.
    if (newModel.equals(oldModel)) {
      log("No change for " + orderId);
      return;
    }

    log("Updating thumbnail patient model for " + orderId);

    modelsByOrder.put(orderId, newModel);
    notifyListeners(orderId, newModel);
  }

  private void notifyListeners(OrderId orderId, ImmutableListPair model) {
    for (Iterator i = listenersByOrder.get(orderId).iterator(); i.hasNext();) {
      ThumbnailListener listener = (ThumbnailListener) i.next();
      listener.onModelChanged(model);
    }
  }

  public void addListener(OrderId orderId, ThumbnailListener listener) {
    listenersByOrder.put(orderId, listener);

    ImmutableListPair model = (ImmutableListPair) modelsByOrder.get(orderId);
    if (model == null) {
      model = buildModel(orderId);
      modelsByOrder.put(orderId, model);
    }

    // The new listener gets the current model at once, whether cached or just built; the order's
    // other listeners are not told.
    listener.onModelChanged(model);
  }

  public void removeListener(OrderId orderId, ThumbnailListener listener) {
    listenersByOrder.remove(orderId, listener);

    // The cached model is dropped only with the order's last listener, so a later addListener
    // rebuilds it.
    if (!listenersByOrder.containsKey(orderId)) {
      modelsByOrder.remove(orderId);
    }
  }

  private ImmutableListPair buildModel(OrderId orderId) {
    return new ImmutableListPair(getPriorImages(orderId), getCurrentItems(orderId));
  }

  private ImmutableList getPriorImages(OrderId orderId) {
    return PatientIdFormatter.uniqueIds(getPriorItems(orderId));
  }

  private ImmutableList getPriorItems(OrderId orderId) {
    return queryItems(orderId, false);
  }

  private ImmutableList getCurrentItems(OrderId orderId) {
    return queryItems(orderId, true);
  }

  /**
   * Both halves of the model come from here and differ only in the separateOrders flag passed to
   * PriorStudyGrouper. Without a relevant order for the workflow item the result is empty;
   * otherwise the filtered series of each group's order are appended in group order.
   */
  private ImmutableList queryItems(OrderId orderId, boolean separateOrders) {
    if (!IdValidator.hasRelevantOrder(workflowItemId)) {
      return ImmutableList.of();
    }

    PriorItemSource priors = PriorStudyGrouper.groupPriors(orderId, workflowItemId, relevantPriorManager, priorFilter, separateOrders);

    ImmutableList.Builder builder = ImmutableList.builder();

    for (Iterator i = priors.getAllItems().iterator(); i.hasNext();) {
      PriorEntry group = (PriorEntry) i.next();
      builder.addAll(itemSource.getFilteredSeries(group.getOrderId()));
    }

    return builder.build();
  }

  private static void log(String message) {
    Log.debug(ThumbnailPatientModelManager.class.getSimpleName() + ": " + message);
  }
}

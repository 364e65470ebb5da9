/*
 * Keeps a grouping of series (group series UID to added series UIDs) and builds the ordered,
 * filtered series list for an order. getFilteredSeries filters entries with OrderMatcher and the
 * supplied predicate, drops placeholders, then moves each group's added series to just after its
 * group series. addGroup and removeGroup fire a SeriesGroupingChangeEvent; clearGroups does not.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventDispatcher;

import com.google.common.base.Supplier;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.syrobex.worklist.integration.OrderId;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class StudyList
{
   /**
    * A HashMultimap stores a repeated (group, added) pair only once, and keeps no order among one
    * group's added series.
    */
   private final Multimap seriesGroups = HashMultimap.create();
   private final SeriesCollector sessionContext;
   private final Supplier predicateSupplier;
   private final EventDispatcher eventDispatcher;
   
   public StudyList(SeriesCollector sessionContext, Supplier predicateSupplier, EventDispatcher eventDispatcher)
   {
      this.sessionContext = sessionContext;
      this.predicateSupplier = predicateSupplier;
      this.eventDispatcher = eventDispatcher;
   }
   
   public void clearGroups()
   {
      // No event is fired here, so listeners are not told about the clear.
      seriesGroups.clear();
   }
   
   public void addGroup(String groupSuid, String addedSuid)
   {
      // The event fires even when the pair was already present and nothing changed.
      seriesGroups.put(groupSuid, addedSuid);
      fireChanged();
   }
   
   public void removeGroup(String groupSuid, String removedSuid)
   {
      // The event fires even when the pair was absent.
      seriesGroups.remove(groupSuid, removedSuid);
      fireChanged();
   }
   
   private void fireChanged()
   {
      eventDispatcher.fireEvent(new SeriesGroupingChangeEvent(this));
   }
   
   public List getFilteredSeries(OrderId selectedOrderId)
   {
      // A fresh predicate is taken from the supplier on each call. removeFiltered runs with sort
      // false, so the order from OrderMatcher is kept.
      List list = CollectionUtilities.finalList(groupSeries(removeFiltered(OrderMatcher.filterSortEntries(selectedOrderId, sessionContext.values(), (Predicate) predicateSupplier.get()), false)));
      return list;
   }

   public static boolean isPlaceholder(SessionSeries series)
   {
      // A null series counts as a placeholder, so nulls are dropped from filtered lists.
      if (series == null)
      {
         return true;
      }
      return SeriesCategory.internal.equals(series.getLocation());
   }
   
   /**
    * Sorting with OrderComparator happens only when sort is true. The input list is never changed.
    */
   public static List removeFiltered(List<SessionSeries> list, boolean sort)
   {
      List <SessionSeries> result = Lists.newArrayList();
      for (SessionSeries series : list)
      {
         if (!isPlaceholder(series))
         {
            result.add(series);
         }
      }
      if (sort)
      {
         Collections.sort(result, OrderComparator.INSTANCE);
      }
      return result;
   }

   // Places each group's added series right after the series they were grouped with
   private List groupSeries(List list)
   {
      if (seriesGroups.isEmpty() || seriesGroups.values().isEmpty())
      {
         return CollectionUtilities.finalList(list);
      }
      // Maps UID to series so added UIDs can be turned back into series. A repeated UID keeps only
      // the last series.
      Map map = Maps.newHashMap();
      for (Iterator seriesIt = list.iterator(); seriesIt.hasNext();)
      {
         SessionSeries series = (SessionSeries) seriesIt.next();
         map.put(series.getSeriesUid(), series);
      }

      List groupedSeries = Lists.newLinkedList();
      Set addedSeriesSuids = Sets.newHashSet();
      // Only groups whose group series is in the list add their members to addedSeriesSuids.
      // Members of unlisted groups stay where they are.
      for (Iterator entryIt = seriesGroups.entries().iterator(); entryIt.hasNext();)
      {
         Map.Entry entry = (Map.Entry) entryIt.next();
         if (map.containsKey(entry.getKey()))
         {
            addedSeriesSuids.add(entry.getValue());
         }
      }
      Set placedAddedSuids = Sets.newHashSet();
      for (Iterator seriesIt = list.iterator(); seriesIt.hasNext();)
      {
         SessionSeries series = (SessionSeries) seriesIt.next();

         // For list [A, B, C] with grouping A to C, C is skipped here, appended right after A, and
         // the result is [A, C, B].
         if (!addedSeriesSuids.contains(series.getSeriesUid()))
         {
            groupedSeries.add(series);
         }
         for (Iterator addedIt = seriesGroups.get(series.getSeriesUid()).iterator(); addedIt.hasNext();)
         {
            String addedSeriesSuid = (String) addedIt.next();
            SessionSeries addedSeries = (SessionSeries) map.get(addedSeriesSuid);
            // An added UID that is not in the list is skipped, and placedAddedSuids stops a series
            // from being placed a second time.
            if (addedSeries == null || !placedAddedSuids.add(addedSeriesSuid))
            {
               continue;
            }
            groupedSeries.add(addedSeries);
         }

      }

      // An added series whose group series is not in the list keeps its own position, and a series
      // added to two listed groups is placed only once, so each listed series appears exactly once.
      if (groupedSeries.size() != list.size())
      {
         // A size mismatch throws IllegalStateException, so no list with missing or repeated
         // series is ever returned.
         throw new IllegalStateException("The grouped series list must be the same size as the"
               + "ungrouped list. Something bad happened during the sort");
      }
      else
      {
         return groupedSeries;
      }
   }
}

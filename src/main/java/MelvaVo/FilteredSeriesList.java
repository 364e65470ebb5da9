/*
 * A named, optionally flagged series filter whose counts are computed once in the constructor and
 * never recomputed. computeCounts filters the list with the predicate and stores the size as
 * count. It then filters that result again by the unique grouping. For example, 10 images with 6
 * passing and 4 left after grouping give count 6 and uniqueCount 4.
 */
package MelvaVo;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.List;

public class FilteredSeriesList
{
   private final String name;
   private final Predicate filter;
   private final boolean flag;
   private int count;
   private int uniqueCount;

   public FilteredSeriesList(String name, Predicate filter, boolean flag, List list)
   {
      this.name = name;
      this.filter = filter;
      this.flag = flag;
      this.computeCounts(list);
   }

   public String getName()
   {
      return name;
   }

   public Predicate getFilter()
   {
      return filter;
   }

   public boolean isFlagged()
   {
      return flag;
   }

   public int getCount()
   {
      return count;
   }

   public int getUniqueCount()
   {
      return uniqueCount;
   }

   private void computeCounts(List images)
   {
      final Collection filtered = ModelGrouper.filter(images, getFilter());
      count = filtered.size();
      uniqueCount = ModelGrouper.filter(filtered, ModelGrouper.uniqueGrouping).size();
   }
}

package MelvaVo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for sorting DataSource-owners in the same order as the given sources.
 * The constructor takes the list of sources that defines their relative priority.
 *
 */
public class DataSourcePriorityComparator implements Comparator
{
   /** relative priority of a display label */
   private Map priorityByDataSource = new HashMap();

   /**
    * Constructor.
    *
    * @param labels list of display DataSourceInfo
    */
   public DataSourcePriorityComparator(DisplayLabel[] labels)
   {
      List labelList = Arrays.asList(labels);
      for (int i = 0; i < labelList.size(); i++)
      {
         priorityByDataSource.put(labelList.get(i), new Integer(i));
      }
   }

   /**
    * Compare two data sources or data source owners based on the priority
    * of their data source type.
    *
    * @param o1 first object
    * @param o2 second object
    * @return negative if the first comes first, positive if the second comes first, 0 if both have the same priority
    */
   @Override
   public int compare(Object o1, Object o2)
   {
      SeriesLocator src1 = toDataSource(o1);
      SeriesLocator src2 = toDataSource(o2);
      return priorityOf(src1) - priorityOf(src2);
   }

   private SeriesLocator toDataSource(Object object)
   {
      SeriesLocator source = null;
      if (object instanceof SeriesLocator)
      {
         source = (SeriesLocator)object;
      }
      else if (object instanceof ImageSetSource)
      {
         source = ((ImageSetSource)object).getImageSet();
      }
      if (source != null)
      {
         return source;
      }
      // Reached for any other type, for null, or when a source has no image set. Sorting a mixed
      // list therefore throws.
      throw new IllegalArgumentException(
          "Cannot compare object " + object + ", expected DataSource or DataSourceOwner object.");
   }

   private int priorityOf(SeriesLocator dataSource)
   {
      if (priorityByDataSource.containsKey(dataSource.getDataSourceInfo()))
      {
         return ((Integer)priorityByDataSource.get(dataSource.getDataSourceInfo())).intValue();
      }
      else
      {
         // Every data source being compared must have its info among the constructor labels.
         // Otherwise the whole sort fails.
         throw new IllegalArgumentException(
             "Unknown DataSourceType ["
             + dataSource.getDataSourceInfo()
             + "], "
             + "cannot evaluate its display priority in the GUI");
      }
   }

}

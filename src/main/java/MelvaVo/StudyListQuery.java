/*
 * Finds studies whose study instance UID matches the given text and orders them with the inherited
 * priority sort.
 */
package MelvaVo;

import java.util.List;

public class StudyListQuery extends AbstractSeriesSorter {
   public StudyListQuery(QueryContext context, List items) {
      super(context, items);
   }

   @Override
   public List lookupByName(String keywords) {
      return sortByPriority(source.findByStudyInstanceUID(keywords), items, "study", keywords);
   }
}

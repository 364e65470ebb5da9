/*
 * Contract for producing the matches for given view types, layout, study result, attributes and
 * view options.
 */
package MelvaVo;

import java.util.List;

public interface ViewResultProvider {
   List findMatches(List viewTypes, IntPoint layout, StudyMatchResult studyMatchResult, KvCollectionAccess attributes,
      SeriesInfo viewOptions);

}

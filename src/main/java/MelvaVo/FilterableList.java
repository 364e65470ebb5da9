/*
 * Gives all entries, filtered entries, and a withFilter variant taking a Labeled filter.
 */
package MelvaVo;

import java.util.List;

public interface FilterableList {
   List getEntries();

   FilterableList withFilter(Labeled filter);

   List getFilteredEntries();
}

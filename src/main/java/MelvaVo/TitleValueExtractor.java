/*
 * Uses an item's title as its comparable value; extractValue casts any object to LabeledItem
 * first.
 */
package MelvaVo;

public class TitleValueExtractor implements ComparableValueExtractor {

  @Override
  public String extractComparable(LabeledItem item) {
    return item.getTitle();
  }

  @Override
  public Comparable extractValue(Object obj) {
    return extractComparable((LabeledItem)obj);
  }
}

/*
 * Supplies an item's label as its sort value, with the generic Object overload casting to
 * LabeledItem and delegating to the typed one.
 */
package MelvaVo;

public class StudyLabelExtractor implements ComparableValueExtractor {

  @Override
  public String extractComparable(final LabeledItem labeledItem) {
    // The label is returned unchanged, so a null label yields a null comparable.
    return labeledItem.getLabel();
  }

  @Override
  public Comparable extractValue(final Object item) {
    // Items that are not LabeledItem throw ClassCastException.
    return extractComparable((LabeledItem) item);
  }
}

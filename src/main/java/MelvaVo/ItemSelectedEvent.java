/*
 * Event carrying the StudyMatchResult chosen in a Viewer, with that viewer as source.
 */
package MelvaVo;

import java.util.EventObject;

public class ItemSelectedEvent extends EventObject {
  private final StudyMatchResult item;

  public ItemSelectedEvent(final Viewer source, final StudyMatchResult item) {
    super(source);
    this.item = item;
  }

  public StudyMatchResult getItem() {
    return item;
  }
}

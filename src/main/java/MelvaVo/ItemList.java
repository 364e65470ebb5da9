/*
 * Resolves each keyed image set once at construction and exposes the resulting views as a fixed
 * step model.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Fixed list of items resolved from a list of image sets; selection and listeners are not supported.
 */
public class ItemList implements StepModel {
  private java.util.List items = new ArrayList();

  public ItemList(java.util.List linkImageSets, SeriesResolver resolver) {
    // Order follows the input list. Each element must be a KeyedSet or the cast fails, and
    // whatever the resolver returns, null included, is added.
    for (int i = 0; i < linkImageSets.size(); i++) {
      KeyedSet s = (KeyedSet)linkImageSets.get(i);
      DataSourceView view = resolver.resolve(s);
      items.add(view);
    }
  }

  @Override
  public java.util.List getStepModels() {
    // Returns a read-only copy, so callers cannot change the internal list through it.
    return Collections.unmodifiableList(new ArrayList(items));
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public void addListener(StepModelListener ksItemsChangedListener) {
  }

  @Override
  public void clearSelection() {
  }

  @Override
  public DataSourceView getSelectedStep() {
    return null;
  }

  @Override
  public void selectStep(DataSourceView dataSourceView) {

  }
}

package MelvaVo;

/**
 * Supplies a primary item of a view's state: the item list provider that the view state takes.
 */
public interface ViewerStateProvider {

    ItemListProvider getViewerState();
}

package MelvaVo;

/**
 * onItemAdded carries no item. MultiTablePanel reads the table view's current item instead.
 */
public interface NavigationListener {
    void onRefresh();
    void onItemAdded();
}

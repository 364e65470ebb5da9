/*
 * Callback interface whose one method, refresh, takes no arguments and returns nothing.
 */
package MelvaVo;

public interface SeriesRefreshListener {
    void refresh();
}

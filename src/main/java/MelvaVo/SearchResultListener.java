package MelvaVo;

import DataModels.SearchFramework.Match;

/**
 * Told of a restricted-patient search: the match chosen, the query shown, the status and a
 * reset.
 */
public interface SearchResultListener {
    public void onMatchSelected(Match match);

    public void onReset();

    /**
     * Gets the query text to show for the current search.
     */
    public void onQueryChanged(String queryText);

    public void onStatus(String statusMsg);
}

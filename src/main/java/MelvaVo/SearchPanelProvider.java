package MelvaVo;

import javax.swing.JPanel;

/**
 * A patient search panel that another dialog embeds: its panel, a search run on request, and the
 * listeners told of the search's steps.
 */
public interface SearchPanelProvider {
    public void search();

    public JPanel getPanel();

    /**
     * Listeners hear the search start, mode changes, results and cancellation.
     */
    public void addListener(SearchStateListener listener);

    public void removeListener(SearchStateListener listener);
}

/*
 * Base panel for query forms that passes a Match to one registered listener when a search is
 * fired.
 */
package GuiUtilities.Util;

import DataModels.SearchFramework.Match;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class QueryPanel extends JPanel {
	
	private PerformSearchListener mSearchListener;
	
	public void fireSearchEvent(Match match) {
		// With no listener set, the search event is silently dropped.
		if (mSearchListener == null) {
			return;
		}
		mSearchListener.performSearch(match);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns searches off.
	 */
	public void setPerformSearchListener(PerformSearchListener keyListener) {
		mSearchListener = keyListener;
	}

	public abstract JButton getSearchButton();

    public void reset() {
    }

	public interface PerformSearchListener {
			
		public void performSearch(Match match);
	
	}
}

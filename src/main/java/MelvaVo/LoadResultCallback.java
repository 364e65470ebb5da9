package MelvaVo;

import java.util.List;

/**
 * Simple event call back interface
 * 
 * 
 */
public interface LoadResultCallback {

	/**
	 * Receives one TitledScrollPaneElement per study panel. The list may be empty.
	 */
	public void onLoadResult(List item);

}

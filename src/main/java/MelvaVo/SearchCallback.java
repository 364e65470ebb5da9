/*
 * Single-method callback invoked when a search command completes.
 */
package MelvaVo;

public interface SearchCallback {
	public void onSearchComplete();
}

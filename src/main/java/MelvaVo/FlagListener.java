/*
 * Callback that receives the new enabled state when it changes.
 */
package MelvaVo;

public interface FlagListener {
	public void onStateChanged(boolean enabled);
}

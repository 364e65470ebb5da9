/*
 * Hooks to refresh, activate, hide and close, plus state and an enabled flag.
 */
package MelvaVo;

public interface ViewerCallbacks {
	public void refresh();

	public PreferenceGroup getState();

	public void activate();

	public void onHide();

	public void onClose();

	public boolean isEnabled();
}

package MelvaVo;

/**
 * Single-method callback that switches a component's enabled state.
 */
public interface VisibilityCallback {
	/**
	 * Sets the enabled state.
	 * 
	 * @param enabled true to enable
	 */
	void setEnabled(boolean enabled);
}

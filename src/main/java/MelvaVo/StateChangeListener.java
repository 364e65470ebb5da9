/*
 * Callback that receives a new boolean state through onStateChanged.
 */
package MelvaVo;

public interface StateChangeListener
{
	public void onStateChanged(boolean state);
}

/*
 * Contract for view state that can be enabled, observed, checked for changes and checked for
 * activity.
 */
package MelvaVo;

public interface ViewStateHolder
{
	public boolean isDirty();

	public void setEnabled(boolean isEnabled);

	public void addListener(StateListener listener);

	public KeyedSet getSource();

	public boolean isActive();

}

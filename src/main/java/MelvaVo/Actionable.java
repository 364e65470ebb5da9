/*
 * Declares a named action that callers carry out through perform.
 */
package MelvaVo;

public abstract interface Actionable
{
	public abstract String getName();

	public abstract void perform();
}

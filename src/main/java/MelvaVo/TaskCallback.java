/*
 * A CancellableCallListener whose subclasses must implement process to receive a single result
 * value.
 */
package MelvaVo;

public abstract class TaskCallback extends CancellableCallListener
{
	public abstract void process(Object value);
}

package com.syrobex.lib.desktoputilities.util.task;

/**
 * A named task that works on one item.
 *
 * @param <T> the type of the item
 */
public abstract class SimpleNamedTask<T> implements NamedTask
{
	private final String mActionName;
	private final String mObjectName;

	public SimpleNamedTask(String actionName, String objectName)
	{
		mActionName = actionName;
		mObjectName = objectName;
	}

	public String getActionName()
	{
		return mActionName;
	}

	public String getObjectName()
	{
		return mObjectName;
	}

	/**
	 * Callers go through execute and subclasses supply executeInternal; exceptions pass through to
	 * the caller.
	 */
	public void execute(T item) throws Exception
	{
		executeInternal(item);
	}

	/**
	 * Runs off the event thread when started by GlassPaneExecutor.
	 */
	protected abstract void executeInternal(T item) throws Exception;
}

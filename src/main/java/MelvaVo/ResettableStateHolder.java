/*
 * Holds a TemplateManager until dispose, after which getProgressTracker returns the NO_OP instance
 * instead.
 */
package MelvaVo;

public class ResettableStateHolder
		implements ProgressTrackerProvider
{
	private TemplateManager state;

	public ResettableStateHolder(TemplateManager state)
	{
		this.state = state;
	}

	@Override
	public void dispose()
	{
		this.state = TemplateManager.NO_OP;
	}

	@Override
	public TemplateManager getProgressTracker()
	{
		return this.state;
	}
}

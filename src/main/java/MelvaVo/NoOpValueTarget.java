package MelvaVo;

/**
 * A <code>null</code> pattern implementation of the <code>ValueTarget</code> interface
 */
public class NoOpValueTarget implements ValueTarget
{
	/**
	 * Every setter ignores its value, so this can stand in wherever a target is required.
	 */
	public void setValue(int val)
	{
		// do nothing
	}


	/**
	 * Ignored, like every other setter here.
	 */
	public void setValue(double val)
	{
		// do nothing
	}


	/**
	 * A null value is accepted and ignored too.
	 */
	public void setValue(LoopMode val)
	{
		// do nothing
	}


	public void setValue(PlaybackState val)
	{
		// do nothing
	}
}

package MelvaVo;

import java.util.EventObject;

/**
 * The source is the tool context; the flag carries the toggled state.
 */
public class ToolContextToggleEvent extends EventObject
{
	private final boolean flag;

	/**
	 * EventObject throws IllegalArgumentException for a null source, so the context must not be
	 * null.
	 */
	public ToolContextToggleEvent(final ToolContext context, final boolean flag)
	{
		super(context);
		this.flag = flag;
	}

	public boolean getFlag()
	{
		return flag;
	}
}

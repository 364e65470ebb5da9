package MelvaVo;

import java.util.EventObject;

/**
 * The source is the tool context; the flag carries the toggled state.
 */
public class ToggleEvent2 extends EventObject
{
	private final boolean flag;

	public ToggleEvent2(final ToolContext context, final boolean flag)
	{
		super(context);
		this.flag = flag;
	}

	public boolean getFlag()
	{
		return flag;
	}
}

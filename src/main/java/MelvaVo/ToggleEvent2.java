package MelvaVo;

import java.util.EventObject;

/**
 * The source is the help topic; the flag carries the toggled state.
 */
public class ToggleEvent2 extends EventObject
{
	private final boolean flag;

	public ToggleEvent2(final ToolContext help, final boolean flag)
	{
		super(help);
		this.flag = flag;
	}

	public boolean getFlag()
	{
		return flag;
	}
}

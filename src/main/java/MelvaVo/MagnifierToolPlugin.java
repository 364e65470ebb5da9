/*
 * Reports the magnifier tool as disabled, and builds a MagnifierTool only for a Viewer source
 * whose window type is VIEWER; any other source gets null.
 */
package MelvaVo;

public class MagnifierToolPlugin extends ToolPlugin
{	private static final String TOOL_NAME = "Magnification Glass";


	public boolean isEnabled() {
		return false;
	}

	public String getDisplayName() {
		return TOOL_NAME;
	}

	public HelpView createView(HelpSource source)
	{	if (!(source instanceof Viewer))
			return null;
		if (source.getWindowType() != FrameType.VIEWER)
			return null;
		return new MagnifierTool((Viewer)source);
	}

}

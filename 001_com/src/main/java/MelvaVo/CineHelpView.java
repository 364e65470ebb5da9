package MelvaVo;

/**
 * The cine feature's part of a viewer (CineFeature; the feature is always disabled).
 */
public class CineHelpView extends HelpView
{
	public CineHelpView(final ToolContext viewer)
	{
		super(viewer.getContext());
	}
}

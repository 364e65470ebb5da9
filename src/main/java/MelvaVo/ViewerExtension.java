package MelvaVo;

/**
 * The extension window feature's part of a viewer (ExtensionWindowProvider; the feature is always disabled).
 */
public class ViewerExtension extends HelpView
{
	public ViewerExtension(final Viewer viewer)
	{
		// Only the viewer's context goes to the superclass; the viewer itself is not kept.
		super(viewer.getContext());
	}
}

package MelvaVo;

/**
 * The annotations feature's part of a viewer (AnnotationsLayerFactory; the feature is always disabled).
 */
public class AnnotationsView extends HelpView
{
	public AnnotationsView(final ToolContext viewer)
	{
		super(viewer.getContext());
	}
}

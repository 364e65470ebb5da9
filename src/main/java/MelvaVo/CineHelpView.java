package MelvaVo;

/**
 * The cine feature's part of a viewer (CineFeature): it keeps the playback controls below the
 * frame's cine views, and is the frame model's playback control, which Escape stops.
 */
public class CineHelpView extends HelpView
{
	public CineHelpView(final ToolContext viewer)
	{
		super(viewer.getContext());
		// Each CineHelpView installs its own ViewportSyncManager as the model's playback control
		// when it is built.
		viewer.getModel().setPlaybackControl(new ViewportSyncManager(viewer));
	}
}

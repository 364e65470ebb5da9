/*
 * A menu and toolbar handler that sends the SOP instance UIDs of a series to a Voxar image
 * provider. The action starts disabled. isApplicable allows it only for a non-empty,
 * non-reconstructed series with an available owner configuration, and createTask does the export
 * inside a QualityRequirementTask.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class Voxar3DLaunchAction extends MenuToolbarHandler
{
	private ImageIcon icon;

	public Voxar3DLaunchAction(ApplicationPathConfiguration context, Viewer viewer)
	{
		super(viewer, context);
	}

	@Override
	public ImageIcon getIcon()
	{
		// The icon is loaded on the first request and cached for later calls.
		if(this.icon == null)
			this.icon = IconLoader.getIcon("voxar3d.png");

		return this.icon;
	}

	@Override
	public Action createAction()
	{
		Action action = ActionBuilder.createNamedAction("LAUNCH-EXTERNAL-VIEWER", "Launch Voxar 3D", getIcon(), Integer.valueOf(KeyEvent.VK_V), null, this);
		action.setEnabled(false);
		return action;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public boolean isApplicable(FilmBox filmBox)
	{
		ImageSeries context = filmBox.getSeries();
		return !context.isEmpty() &&
				!context.isReconstructed()        &&
				isConfigured();
	}

	public ApplicationPathConfiguration getOwner()
	{
		// super.getContext() must be called here, because this class's own getContext returns
		// getOwner(), and calling it would recurse without end.
		return (ApplicationPathConfiguration)super.getContext();
	}

	@Override
	public boolean isConfigured()
	{
		return getOwner().isAvailable();
	}

	@Override
	public String getName()
	{
		return "Voxar3D";
	}

	private List collectImageSopUids(ImageSeries context)
	{
		// Collects one UID per image id, in the order the series lists its ids.
		List uids = new ArrayList(context.getImageCount());

		SeriesHeader header = context.getSeriesHeader();
		for(ImageId id : (List<ImageId>)context.getImageIds())
			uids.add(header.getImageSopInstanceUid(id));

		return uids;
	}

	@Override
	public QualityRequirementTask createTask(final ImageSeries context)
	{
		return new QualityRequirementTask(getViewer())
		{
			@Override
			public void execute() throws Exception
			{
				try
				{
					List uids = collectUids(Voxar3DLaunchAction.this, context);
					exportSession(Voxar3DLaunchAction.this).loadImages(uids);
				}
				catch(Throwable t)
				{
					// Any failure, including an Error, is rethrown as an IOException that carries
					// the original's text and stack trace.
					IOException e = new IOException(t.toString());
					e.setStackTrace(t.getStackTrace());
					throw e;
				}
			}
		};
	}

	private VoxarImageProvider createExportSession()
	{
		// The provider's worker starts Voxar with the owner's configured command line.
		return VoxarImageProvider.getInstance(getOwner().getCommand());
	}

	@Override
	public HelpController getContext()
	{
		return getOwner();
	}

	public static List collectUids(Voxar3DLaunchAction action, ImageSeries context)
	{
		// These static helpers forward to the private methods; the task body calls them with the
		// outer instance.
		return action.collectImageSopUids(context);
	}

	public static VoxarImageProvider exportSession(Voxar3DLaunchAction action)
	{
		return action.createExportSession();
	}
}

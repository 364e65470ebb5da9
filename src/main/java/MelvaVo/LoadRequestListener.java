package MelvaVo;

import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.EventQueue;
import java.util.List;

public class LoadRequestListener implements EventHandler
{
	private final LoadRequestType loadRequestType;

	/**
	 * Creates a listener for load requests associated with the given config.
	 *
	 * @param config the config
	 */
	public LoadRequestListener(LaunchSettings config)
	{
		// The request type is resolved once here and reused for every event.
		loadRequestType = LoadRequestConverter.requestTypeOf(config);
	}

	public LoadRequestListener()
	{
		loadRequestType = null;
	}

	/**
	 * Called with the items of a load request and its LoadRequestType.
	 */
	public void onLoadRequest(final List items, final LoadRequestType requestType)
	{
	}

	@Override
	public void handle(final ProtocolRepository eventBus)
	{
		final ViewerProvider viewerProvider = LoadRequestConverter.createLoader(eventBus);
		// The loader is created on the calling thread, but the viewer is created and activated
		// later on the AWT event thread.
		EventQueue.invokeLater(createLoadTask(viewerProvider, loadRequestType));
	}

	private static Runnable createLoadTask(
		final ViewerProvider viewerProvider,
		final LoadRequestType loadRequestType)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				Viewer viewer = viewerProvider.createViewer(loadRequestType);

				// A null viewer means nothing is activated.
				if (viewer == null)
				{
					return;
				}

				viewer.activate();
				// The session delivers its events as they are fired: none wait for a flush.
			}
		};
	}
}

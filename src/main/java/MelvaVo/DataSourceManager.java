/*
 * Eager singleton holding the data source registry, login branding and realtime settings. Its
 * constructor bridges storage events into a model change queue that feeds the registry. It also
 * enables local image storage whenever the realtime setting reports no network.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public class DataSourceManager
{
	private static DataSourceManager instance = new DataSourceManager();
	private final LoginBranding dataStore = LoginBranding.create();
	private final RealtimeRequestRegistry settings = new RealtimeRequestRegistry();
	private EventListener eventListener;
	private DataSourceRegistry dsm;
	private volatile boolean initialized;

	private DataSourceManager()
	{
		initEventBridge();
		initSettings();
	}

	public static DataSourceManager getInstance()
	{
		return instance;
	}

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	private void initEventBridge()
	{
		// The dsm check makes the bridge set itself up only once.
		if (dsm != null)
			return;

		final ModelChangeQueue queue = new ModelChangeQueue();
		eventListener = new EventListener()
		{
			@Override
			public void eventReceived(EventObject event)
			{
				// Although registered for DicomStorageSeriesEvent, only events that are also
				// MessageException are used: their label is the study UID and their value the
				// series UID.
				if (!(event instanceof MessageException))
					return;

				MessageException e = (MessageException) event;
				String studyUid = e.getLabel();
				String seriesUid = e.getValue();
				ModelChangeQueue changeQuueue = queue;
				changeQuueue.addPending(seriesUid, studyUid);
			}
		};

		ExceptionDispatcher.getInstance().addListener(DicomStorageSeriesEvent.class, eventListener);
		dsm = new DataSourceRegistry(queue, ExceptionDispatcher.getInstance());
	}

	private void initSettings()
	{
		settings.addListener(new BackgroundStreamingSetting());
		settings.addListener(new RealtimeListener()
		{
			@Override
			public void onRealtimeChanged(boolean networkIsAvailable)
			{
				ImageStore.setLocalStorageEnabled(!networkIsAvailable);
			}
		});
	}

	public RealtimeRequestRegistry getSettings()
	{
		return settings;
	}

	public DataSourceRegistry getDsm()
	{
		if (dsm == null)
			throw new IllegalStateException("DSM has not been init yet.");
		return dsm;
	}

	public LoginBranding getDataStore()
	{
		return dataStore;
	}
}

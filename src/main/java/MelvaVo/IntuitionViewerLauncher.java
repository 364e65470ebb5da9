/*
 * Registers an external viewer action under a fixed name, id, launch path and executable path. Its
 * launcher builds a command line from the connection login, the selected series' study UID and the
 * server address.
 */
package MelvaVo;

@SuppressWarnings("serial")
public class IntuitionViewerLauncher extends ExternalViewerAction
{
	private static final String VIEWER_NAME = "iNtuition";
	private static final String VIEWER_ID = "IntuitionViewer";
	private static final String LAUNCH_PATH = "/Launch3rdParty/Intuition";
	private static final String EXECUTABLE_PATH = "C:\\AqNetClient\\AquariusNetViewer.exe";

	private static final String ICON_FILE_NAME = "intuition-16.png";

	public IntuitionViewerLauncher() 
	{
		super(VIEWER_NAME, VIEWER_ID, LAUNCH_PATH, EXECUTABLE_PATH);
	}

	@Override
	public ExternalViewerLauncher createLauncher(Viewer viewerContext, HostPortSettings hostSettings) 
	{
		return new ExternalViewerLauncher(viewerContext, hostSettings) 
		{
			@Override
			public String[] buildArguments(ImageSeries selectedSeries, HostPortSettings connectionSettings) 
			{
				String studyInstanceUid = selectedSeries.getSeriesHeader().getStudyInstanceUid();
				// Flag pairs come first (user, password, the study UID, and "Auto" after -s2),
				// followed by host and port as the two trailing positional arguments.
				return new String[] { "-l", connectionSettings.getUsername(),
						"-p", connectionSettings.getPassword(), 
						"-s1", studyInstanceUid,
						"-s2", "Auto", 
						connectionSettings.getHostname(), connectionSettings.getPort() };
			}

			@Override
			public String getExecutablePath() 
			{
				return ICON_FILE_NAME;
			}

			@Override
			public String getViewerLabel() 
			{
				return VIEWER_NAME;
			}
		};
	}
}

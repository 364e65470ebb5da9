package MelvaVo;

/**
 * A third-party viewer launched on the selected series. Its host, port, client path and login are
 * kept in a HostPortSettings under the launch path, and every viewer window gets the launcher in
 * its 3D menu and toolbar.
 */
public abstract class ExternalViewerAction extends ApplicationFrameExtender
{
    private final String productName;
    private final String viewerName;
    private final String executablePath;

    public ExternalViewerAction(String productName, String viewerName, String launchPath, String executablePath)
    {
        // The application name is the last part of the launch path, so getLaunchPath() gives it back.
        super(launchPath.substring(launchPath.lastIndexOf('/') + 1));
        this.productName = productName;
        this.viewerName = viewerName;
        this.executablePath = executablePath;
    }

    public abstract ExternalViewerLauncher createLauncher(Viewer viewer, HostPortSettings hostPortSettings);

    @Override
    public String getDisplayName()
    {
        return productName;
    }

    @Override
    public String[] getParameterNames()
    {
        // These are the keys the settings hold: host and port first, then the client path and the
        // login.
        return new String[] { HostPortSettings.HOSTNAME_KEY, HostPortSettings.PORT_KEY, HermesBaseLauncher.CLIENT_PATH_KEY,
            HermesBaseLauncher.USERNAME_KEY, HermesBaseLauncher.PASSWORD_KEY };
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository)
    {
        // The settings are kept under the launch path, together with the executable path and
        // viewer name given to the constructor.
        return new HostPortSettings(repository, getLaunchPath(), executablePath, viewerName);
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration module, Viewer viewer)
    {
        // The cast assumes the module is a HostPortSettings; any other type throws
        // ClassCastException.
        return new View3DMenuProvider(viewer, createLauncher(viewer, (HostPortSettings) module));
    }
}

/*
 * Registers the "CernerVDI" plugin, whose command is a CernerVdiIntegration built from the
 * repository and this plugin. Its parameter names are the integration's preference keys, and it is
 * offered only when CernerVdiIntegration.hasPrivilege allows the repository. A
 * CernerVdiViewerExtension is added only to frames of type VIEWER.
 */
package MelvaVo;

public class CernerVdiPlugin extends ApplicationFrameExtender
{
    public CernerVdiPlugin()
    {
        super("CernerVDI");
    }

    @Override
    public String getDisplayName()
    {
        return "Cerner VDI Integration";
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository)
    {
        return new CernerVdiIntegration(repository, this);
    }

    @Override
    public String[] getParameterNames()
    {
        return CernerVdiIntegration.PREFERENCE_KEYS;
    }

    @Override
    public String getDescription()
    {
        return "CernerVDI";
    }

    @Override
    public boolean isAvailableFor(ProtocolRepository repository)
    {
        return CernerVdiIntegration.hasPrivilege(repository);
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration module, Viewer viewer)
    {
        // The module is expected to be the CernerVdiIntegration made by createCommand; any other
        // type fails this cast with a ClassCastException.
        CernerVdiIntegration service = (CernerVdiIntegration)module;
        // Any other frame type gets null, meaning no extension for that frame.
        if(viewer.getFrameType() != FrameType.VIEWER)
            return null;
        else
            return new CernerVdiViewerExtension(viewer, service);
    }

    private static final String PLUGIN_NAME = "CernerVDI";
}

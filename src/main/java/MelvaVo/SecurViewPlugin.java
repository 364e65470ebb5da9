/*
 * Plugin entry point named SecurView that declares two parameters, the output file path and the
 * output file name. createCommand builds the command object as ExportOutputSettings. The frame
 * extender is a SecurViewOutputPreferences built from the handler that the viewer's context holds
 * for this plugin, cast to ExportOutputSettings.
 */
package MelvaVo;

public class SecurViewPlugin extends ApplicationFrameExtender
{

    public static final String PLUGIN_NAME = "SecurView";
    public static final String DISPLAY_NAME = "SecurView";
    public static final String OUTPUT_PATH_KEY = "outputFilePath";
    public static final String OUTPUT_NAME_KEY = "outputFileName";
    public static final int DEFAULT_PORT = 2000;

    public SecurViewPlugin()
    {
        super(PLUGIN_NAME);
    }

    @Override
    public String getDisplayName()
    {
        return DISPLAY_NAME;
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration cc, Viewer viewer)
    {
        ExportOutputSettings settings = (ExportOutputSettings)viewer.getContext().getHandlerFor(this);
        return new SecurViewOutputPreferences(viewer, settings);
    }

    @Override
    public String[] getParameterNames()
    {
        return (new String[] {
            OUTPUT_PATH_KEY, OUTPUT_NAME_KEY
        });
    }

    @Override
    public HelpController createCommand(ProtocolRepository context)
        throws ProtocolRepositoryException
    {
        try
        {
            // Any failure, checked or unchecked, is wrapped in a ProtocolRepositoryException with
            // the original as its cause.
            return new ExportOutputSettings(context, getDisplayName(), getLaunchPath());
        }
        catch(Exception ex)
        {
            throw new ProtocolRepositoryException("SecureView failed to initialize ", ex) {

            };
        }
    }
}

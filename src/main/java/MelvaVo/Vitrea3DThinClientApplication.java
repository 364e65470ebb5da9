/*
 * Registers the application under its code name and display name. It answers the launcher with the
 * login preference keys and with a LoginPreferences command built from the repository, the launch
 * path and the display name.
 */
package MelvaVo;

public class Vitrea3DThinClientApplication  extends ApplicationFrameExtender
{
    private static final String DISPLAY_NAME = "Vitrea 3D Thin Client";
    private static final String APP_CODE_NAME = "Vitrea3DThinClient";

    public Vitrea3DThinClientApplication()
    {
        super(APP_CODE_NAME);
    }

    @Override
    public String getDisplayName()
    {
        return DISPLAY_NAME;
    }

    @Override
    public String[] getParameterNames()
    {
        return LoginPreferences.PREFERENCE_KEYS;
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository)
    {
        return new LoginPreferences(repository, getLaunchPath(), getDisplayName());
    }
}

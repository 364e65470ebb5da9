/*
 * Launcher extension that builds UserSession commands for a protocol repository and offers itself
 * only when the session's handler allows detaching. isAvailableFor builds a probe UserSession with
 * the display name and a true flag, casts its current handler to ModelFactoryHooks and asks
 * canDetach. createCommand builds the real session without that flag.
 */
package MelvaVo;

public class PeerVueLauncher extends ApplicationFrameExtender
{
    public static final String LAUNCH_PATH = "/Launch3rdParty/PeerVue";
    private static final String NAME = "PeerVue";
    private static final String DISPLAY_NAME = "PeerVue";

    public PeerVueLauncher()
    {
        super(NAME);
    }

    @Override
    public boolean isAvailableFor(final ProtocolRepository model)
    {
        final UserSession root = new UserSession(model, this.getDisplayName(), true);
        // The cast throws ClassCastException if the probe session's current handler is not a
        // ModelFactoryHooks.
        final ModelFactoryHooks globalHooks = (ModelFactoryHooks)root.getCurrentHandler();
        return globalHooks.canDetach(root);
    }

    @Override
    public String getDescription()
    {
        return NAME;
    }

    @Override
    public HelpController createCommand(final ProtocolRepository repository)
    {
        return new UserSession(repository, this.getDisplayName());
    }

    @Override
    public String getDisplayName()
    {
        return DISPLAY_NAME;
    }

    @Override
    public String[] getParameterNames()
    {
        // The parameter names are the shared UserSession.PREFERENCE_KEYS array itself, as returned
        // by that field.
        return UserSession.PREFERENCE_KEYS;
    }
}

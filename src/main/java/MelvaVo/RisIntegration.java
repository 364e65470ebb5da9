package MelvaVo;

/**
 * A RIS integration that a site names in its Ris_Integration_List (FeatureManager's RIS features).
 * Nothing in this version says what it launches: it adds nothing to a window.
 */
public class RisIntegration extends ApplicationFrameExtender {
    public RisIntegration() {
        super("RIS");
    }

    @Override
    public String getDisplayName() {
        return "RIS Integration";
    }

    @Override
    public HelpController createCommand(ProtocolRepository repository) {
        // The command is a plain VersionedConfiguration under the display name.
        return new VersionedConfiguration(repository, getDisplayName());
    }

    @Override
    public HelpView createDefaultFrameExtender(VersionedConfiguration configuration, Viewer viewer) {
        // Null: there is no frame extender, so the viewer's window is left as it is.
        return null;
    }
}

/*
 * Registers the "JX2" code with the base class and creates its command as a Jx2ContextIntegration
 * built from the repository and display name. It supplies no default frame extender.
 */
package MelvaVo;

public class JX2Integration extends ApplicationFrameExtender {
    public static final String CODE = "JX2";

    public JX2Integration() {
        super(CODE);
    }

    @Override
    public HelpController createCommand(final ProtocolRepository repository) {
        return new Jx2ContextIntegration(repository, getDisplayName());
    }

    @Override
    public String getDisplayName() {
        return "JX2 Integration";
    }

    @Override public HelpView createDefaultFrameExtender(VersionedConfiguration config, Viewer viewer) {
        return null;
    }

}

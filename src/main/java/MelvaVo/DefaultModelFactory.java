/*
 * Supplies the default viewer hooks. createViewer builds its view model through createViewModel
 * and pairs it with the viewer in a View3DMenuProvider. createLayout pairs the repository's
 * UserSession service with a model to build a ServerUrlEditor. The message, property and attach
 * hooks do nothing, and both attach checks always accept.
 */
package MelvaVo;

public class DefaultModelFactory implements ModelFactoryHooks {
    public DefaultModelFactory() {
    }

    @Override
    public HelpView createViewer(VersionedConfiguration configuration, Viewer viewer) {
        // The cast holds because createViewModel here returns a QiVueUriBuilder; an override
        // returning any other type would throw here.
        QiVueUriBuilder model = (QiVueUriBuilder) this.createViewModel(configuration, viewer);
        return new View3DMenuProvider(viewer, model);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onProperty(String propertyName, String value) {
    }

    @Override
    public void onAttach(UserSession session) {
    }

    @Override
    public boolean canAttach(UserSession session) {
        return true;
    }

    @Override
    public boolean canDetach(UserSession session) {
        return true;
    }

    @Override
    public MenuToolbarHandler createViewModel(VersionedConfiguration configuration, Viewer viewer) {
        // The configuration is cast to UserSession, so a configuration of any other type throws
        // ClassCastException.
        return new QiVueUriBuilder((UserSession) configuration, viewer);
    }

    @Override
    public ConfigPanel createLayout(ProtocolRepository repository, MenuToolbarHandler model) {
        ServerUrlPreference serverPrefs = (ServerUrlPreference) repository.getService(UserSession.class);
        return new ServerUrlEditor(repository, serverPrefs, (ModelExtension) model);
    }
}

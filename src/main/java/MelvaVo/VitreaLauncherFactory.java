package MelvaVo;

import com.google.common.collect.ImmutableList;

public class VitreaLauncherFactory implements ViewerFactory {

    public VitreaLauncherFactory() {
    }

    @Override
    public MenuToolbarHandler createViewModel(VersionedConfiguration module, Viewer viewer)
    {
        // The module must be a LoginPreferences; any other module raises ClassCastException.
        return new VitreaLauncher((LoginPreferences)module, viewer);
    }

    @Override
    public ConfigPanel createLayout(ProtocolRepository eventBus, MenuToolbarHandler model)
    {
        // The context is looked up from the event bus, not the module, and the model must be an
        // ExternalWebViewerAction.
        return new StudyModePanel(eventBus, eventBus.getService(LoginPreferences.class), (ExternalWebViewerAction) model);
    }

    @Override
    public HelpView createViewer(VersionedConfiguration module, Viewer viewer)
    {
        // Built once here, so every panel that getMenuItems creates shares this same model rather
        // than getting a fresh one.
        MenuToolbarHandler model = createViewModel(module, viewer);
        // The returned contributor's only menu item is a layout panel for this model. A new panel
        // is built on every getMenuItems call.
        return new View3DMenuProvider(viewer, model){
                    @Override
                    public ImmutableList getMenuItems() {
                        // The event bus is read from module.getContext() on each call, not
                        // captured when the viewer is made.
                        return ImmutableList.of(
                                createLayout(module.getContext(), model)
                        );
                    }
                };
    }

    /**
     * A null context raises NullPointerException.
     */
    public boolean isSupported(LoginPreferences context) {
        // Support depends only on the context's user and domain.
        return ServerUrlPreference.areAllNonBlank(context.getUser(), context.getDomain());
    }
}

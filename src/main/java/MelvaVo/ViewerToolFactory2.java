package MelvaVo;

import com.google.common.collect.ImmutableList;

/**
 * Base for tools configured by a ViewerContext5; subclasses only supply the renderer.
 */
public abstract class ViewerToolFactory2 extends ApplicationFrameExtender {

    public ViewerToolFactory2(String string) {
        super(string);
    }

    @Override
    public HelpController createCommand(ProtocolRepository protocol) {
        return new ViewerContext5(this.getLaunchPath(), protocol, this.getDisplayName());
    }

    public abstract MenuToolbarHandler createRenderer(ViewerContext5 model, Viewer viewer);

    @Override
    public HelpView createDefaultFrameExtender(final VersionedConfiguration configurationObject, final Viewer viewer) {

        // The configuration must be the ViewerContext5 produced by createCommand, or the cast
        // fails.
        final ViewerContext5 context = (ViewerContext5) configurationObject;
        final MenuToolbarHandler defaultRenderer = this.createRenderer(context, viewer);

        return new View3DMenuProvider(viewer, defaultRenderer) {
            @SuppressWarnings("unchecked")
            @Override
            public ImmutableList getMenuItems() {
                // Exactly one menu item, bound to the renderer created above.
                return ImmutableList.of(new TextCommandDialog(ViewerToolFactory2.this.getDisplayName(),
                        context.getContext(), context, defaultRenderer));
            }
        };
    }
}

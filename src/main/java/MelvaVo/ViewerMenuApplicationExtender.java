/*
 * Makes a viewer tool from a launch path and display name. createCommand wraps them with the
 * protocol in an ApplicationPathConfiguration. createDefaultFrameExtender takes that configuration
 * back, has the subclass build a renderer for the viewer, and returns a menu provider with one
 * text command dialog over the same configuration and renderer.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

/**
 * Base for tools configured by a ApplicationPathConfiguration; subclasses only supply the renderer.
 */
public abstract class ViewerMenuApplicationExtender extends ApplicationFrameExtender {

    public ViewerMenuApplicationExtender(String string) {
        super(string);
    }

    @Override
    public HelpController createCommand(ProtocolRepository protocol) {
        return new ApplicationPathConfiguration(this.getLaunchPath(), protocol, this.getDisplayName());
    }

    public abstract MenuToolbarHandler createRenderer(ApplicationPathConfiguration model, Viewer viewer);

    @Override
    public HelpView createDefaultFrameExtender(final VersionedConfiguration configurationObject, final Viewer viewer) {

        // The configuration must be the ApplicationPathConfiguration produced by createCommand, or the cast
        // fails.
        final ApplicationPathConfiguration context = (ApplicationPathConfiguration) configurationObject;
        // One renderer per call, shared by the provider and its menu entry.
        final MenuToolbarHandler defaultRenderer = this.createRenderer(context, viewer);

        return new View3DMenuProvider(viewer, defaultRenderer) {
            @SuppressWarnings("unchecked")
            @Override
            public ImmutableList getMenuItems() {
                // Each call of getMenuItems builds a new one-entry list and a new dialog.
                return ImmutableList.of(new TextCommandDialog(ViewerMenuApplicationExtender.this.getDisplayName(),
                        context.getContext(), context, defaultRenderer));
            }
        };
    }
}

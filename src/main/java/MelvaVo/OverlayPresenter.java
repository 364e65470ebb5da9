/*
 * Links a viewer's overlays to its views through one ViewportAffinityManager made with the
 * presenter: each session change registers that manager's key listener, and each attached view's
 * annotation model is attached to its overlay manager.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class OverlayPresenter extends HelpView {

	private final ViewportAffinityController overlayController;

	public OverlayPresenter(final Viewer viewer) {
		super(viewer.getContext());
        // Created once and never replaced.
        this.overlayController = new ViewportAffinityManager(viewer);
	}

	public ViewportAffinityController getOverlayController() {
		return overlayController;
	}

	@Override
    public void onSessionChange(KeyBindingRegistry keyBindingRegistry) {
		ViewportAffinityController overlayController2 = getOverlayController();
		overlayController2.registerKeyListener(keyBindingRegistry);
	}
	
	@Override
	public void onViewAttached(ImageView imageView) {
		Attributes annotationModel = imageView.getAnnotationModel();
		OverlayManager.attach(annotationModel, getOverlayController().getOverlayManager());
	}
}

/*
 * When the viewer closes, removes the menu's refresh listener from the viewer's context, so later
 * ViewerEvents no longer reconfigure its actions.
 */
package MelvaVo;

public class ViewerAttachListener implements ViewerListener {
    public final ProMedicusMenu menu;

    public ViewerAttachListener(ProMedicusMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClosed(Viewer viewer) {
        viewer.getContext().removeListener(ViewerEvent.class, ProMedicusMenu.getRefreshListener(menu));
    }
}

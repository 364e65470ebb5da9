/*
 * Ties two optional controls to one image view. propagate gives both controls the same enabled
 * state. refreshFromView enables the primary control only when the view's dataset is a reslice
 * whose volume has octree data.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class ReformatLinkPair {
    private final ExpandableComponent primary;
    private final ExpandableComponent secondary;
    private final ImageView view;

    public ReformatLinkPair(ExpandableComponent component, ExpandableComponent component2, ImageView view) {
        this.primary = component;
        this.secondary = component2;
        this.view = view;
    }

    /**
     * Either control may be null and is then skipped.
     */
    public void propagate(boolean z) {
        if (this.primary != null) {
            this.primary.setControlEnabled(z);
        }
        if (this.secondary != null) {
            this.secondary.setControlEnabled(z);
        }
    }

    public void refreshFromView() {
        if (this.primary != null) {
            this.primary.setControlEnabled(VolumeReformatController.hasOctreeData(this.view.getDataset()));
        }
    }
}

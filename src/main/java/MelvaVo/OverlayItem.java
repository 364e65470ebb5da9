package MelvaVo;

import javax.swing.JComponent;

/**
 * An item shown in the header strip of an image view.
 */
public interface OverlayItem {
    /**
     * The component placed in the view's header strip for this item.
     */
    JComponent getComponent();
}

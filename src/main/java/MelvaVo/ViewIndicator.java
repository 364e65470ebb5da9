package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The overlay indicator that marks the selected image view, drawn in the overlay's text colour.
 * A view's indicator is on only while the view is selected and setActive has turned it on (the
 * view paints on screen, not for print).
 */
public final class ViewIndicator {
    public static final Object KEY = "ViewIndicator";

    /**
     * Weak keys let views that are gone drop out without being removed; all access goes through
     * the two synchronized methods.
     */
    private static final Map ACTIVE = new WeakHashMap();

    private ViewIndicator() {
    }

    public static ColorIndicator create(final ImageView view) {
        return new ColorIndicator() {
            @Override
            public Color getColor() {
                // The colour is read on every call, so it follows changes to the overlay.
                return view.getAnnotationModel().getColor();
            }

            @Override
            public boolean isActive() {
                // Evaluated on each call, so it follows both the selection and setActive.
                return view.isSelected() && isOn(view);
            }
        };
    }

    public static synchronized void setActive(ImageView view, boolean active) {
        ACTIVE.put(view, Boolean.valueOf(active));
    }

    private static synchronized boolean isOn(ImageView view) {
        // A view never passed to setActive counts as off.
        return Boolean.TRUE.equals(ACTIVE.get(view));
    }
}

/*
 * Names the four things the mouse wheel can navigate, each with a display name, and looks values
 * up by that display name through a map filled once when the enum class loads.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public enum MouseWheelAction {
    STEPS_NAVIGATION ("Steps Navigation"),
    PRIORS_NAVIGATION ("Priors Navigation"),
    SERIES_NAVIGATION ("Series Navigation"),
    SINGLE_SERIES_NAVIGATION ("Single Series Navigation");

    @SuppressWarnings("unchecked") private static final Map actionsByName;

    static {
        actionsByName = new HashMap();
        for (final MouseWheelAction action : values()) {
            actionsByName.put(action.displayName, action);
        }
    }

    final private String displayName;

    MouseWheelAction(final String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }

    /**
     * Matches the display name exactly, e.g. "Priors Navigation" gives PRIORS_NAVIGATION; the
     * constant name itself or any unknown string gives null.
     */
    public static MouseWheelAction fromString(final String className) {
        return (MouseWheelAction) actionsByName.get(className);
    }
}

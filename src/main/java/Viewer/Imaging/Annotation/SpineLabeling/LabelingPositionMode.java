/*
 * Two label positioning modes, each with a display name and two description lines.
 * getLabelingPositionMode maps a name back to its mode by exact match and throws
 * IllegalStateException otherwise; getAllLabelingPositionModes returns an immutable list in
 * declaration order.
 */
package Viewer.Imaging.Annotation.SpineLabeling;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public enum LabelingPositionMode {
    LABEL_AND_MARKER("Marker & label", "Display markers and labels", "(annotations appear on all planes)"),
    LABEL_ONLY("Label only", "Display only labels", "(annotations only appear on selected plane)"), ;

    private final String name;
    private final String[] description;

    /**
     * The trailing strings are gathered into one array, which getDescription returns as is.
     */
    private LabelingPositionMode(String name, String ... description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String[] getDescription() {
        return description;
    }

    public static Collection getAllLabelingPositionModes() {
        return ImmutableList.copyOf(LabelingPositionMode.values());
    }

    /**
     * A null or unmatched name, such as "Marker and label", fails both equals checks and throws.
     */
    public static LabelingPositionMode getLabelingPositionMode(String modeName) {
        if (LABEL_ONLY.getName().equals(modeName)) {
            return LABEL_ONLY;
        } else if (LABEL_AND_MARKER.getName().equals(modeName)) {
            return LABEL_AND_MARKER;
        } else {
            throw new IllegalStateException("Cannot identify spine labeling position mode.");
        }
    }

}

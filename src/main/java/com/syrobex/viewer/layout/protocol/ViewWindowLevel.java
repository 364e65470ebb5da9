package com.syrobex.viewer.layout.protocol;

import DataStructures.LabeledEnum;

import com.syrobex.lib.imaging.WindowLevel;

import java.util.Arrays;
import java.util.List;

/**
 * The window level a layout protocol view asks for: one of the named presets, looked up by the
 * preset name, or a custom width and centre, which has no name.
 */
public class ViewWindowLevel implements LabeledEnum {
    /**
     * Width then centre; the window spans centre ± width/2, here -600 ± 750, that is -1350 to 150.
     */
    public static final ViewWindowLevel LUNG = new ViewWindowLevel("Lung", WindowLevel.createWindowLevelFromWidthCentre(1500, -600));
    /**
     * Spans 40 ± 200, that is -160 to 240.
     */
    public static final ViewWindowLevel SOFT_TISSUE = new ViewWindowLevel("Soft Tissue", WindowLevel.createWindowLevelFromWidthCentre(400, 40));
    /**
     * Spans 300 ± 1000, that is -700 to 1300.
     */
    public static final ViewWindowLevel BONE = new ViewWindowLevel("Bone", WindowLevel.createWindowLevelFromWidthCentre(2000, 300));

    /** The named presets. */
    public static final List ALL = Arrays.asList(new ViewWindowLevel[] { LUNG, SOFT_TISSUE, BONE });

    private final String label;
    private final WindowLevel windowLevel;

    private ViewWindowLevel(String label, WindowLevel windowLevel) {
        this.label = label;
        this.windowLevel = windowLevel;
    }

    public static ViewWindowLevel createFromWidthCentre(double width, double centre) {
        // A null label marks a custom level: lookup never returns it, and getUiLabel shows its
        // width and centre instead.
        return new ViewWindowLevel(null, WindowLevel.createWindowLevelFromWidthCentre(width, centre));
    }

    /**
     * @return the named preset with this name, or null for any other string
     */
    public static ViewWindowLevel lookup(String presetName) {
        for (int i = 0; i < ALL.size(); i++) {
            ViewWindowLevel preset = (ViewWindowLevel) ALL.get(i);
            // Preset labels are never null, so a null presetName finds nothing instead of
            // throwing.
            if (preset.label.equals(presetName)) {
                return preset;
            }
        }
        return null;
    }

    /** @return the preset name, null for a custom window level */
    public String getLabel() {
        return label;
    }

    public WindowLevel getWindowLevel() {
        return windowLevel;
    }

    @Override
    public String getUiLabel() {
        return label != null ? label : windowLevel.getUiString();
    }

    @Override
    public String getShortLabel() {
        return getUiLabel();
    }
}

package com.syrobex.viewer.layout.protocol;

import DataStructures.LabeledEnum;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

/**
 * How the images of a slab are combined into one reformatted image, and the volume renderer's
 * filter that does it. Values are persisted by name through lookup.
 */
public enum ReformatSlabbingAlgorithm implements LabeledEnum {
    /**
     * Values persist by constant name, not label; renaming a constant makes saved values look up
     * as null.
     */
    MIP("Maximum Intensity Projection", "MIP", VolumeRenderParameters.FilterType.MPR_MIP),
    MINIP("Minimum Intensity Projection", "MinIP", VolumeRenderParameters.FilterType.MPR_MINIP),
    AVERAGE("Average", "Avg", VolumeRenderParameters.FilterType.MPR_AVERAGE);

    private final String uiLabel;
    private final String shortLabel;
    private final VolumeRenderParameters.FilterType filterType;

    ReformatSlabbingAlgorithm(String uiLabel, String shortLabel, VolumeRenderParameters.FilterType filterType) {
        this.uiLabel = uiLabel;
        this.shortLabel = shortLabel;
        this.filterType = filterType;
    }

    @Override
    public String getUiLabel() {
        return uiLabel;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    public VolumeRenderParameters.FilterType getFilterType() {
        return filterType;
    }

    /**
     * @return the value with this constant name, or null for any other string
     */
    public static ReformatSlabbingAlgorithm lookup(String str) {
        // Case-sensitive match on the constant name. "MIP" finds MIP, but the short label "MinIP"
        // does not find MINIP, and null gives null.
        for (ReformatSlabbingAlgorithm value : values()) {
            if (value.name().equals(str)) {
                return value;
            }
        }
        return null;
    }
}

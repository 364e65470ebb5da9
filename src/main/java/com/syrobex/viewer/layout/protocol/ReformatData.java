package com.syrobex.viewer.layout.protocol;

import MelvaVo.LayoutPreset;

import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.transform.ViewOrientation;

/**
 * How a layout protocol step reformats its dataset: the view orientation, the slabbing algorithm
 * and slab thickness, and the MPR layout. A null orientation, thickness or MPR mode leaves that
 * part as it is.
 */
public class ReformatData {

    /** Stands for reformat data that could not be read; callers treat it as unsupported. */
    public static final ReformatData EMPTY = new ReformatData(null, null, null, null);

    /**
     * The layouts that show a dataset as a set of MPR views. Values are persisted by name through
     * lookup.
     */
    public static enum MprMode {
        /**
         * Labels are for display only; values persist by constant name, so renaming a constant
         * makes saved values look up as null.
         */
        TWO_BY_TWO("2x2", new Grid(2, 2)),
        /**
         * Shares the landscape 3+1 preset's grid; getGrid hands out copies, so the preset is never
         * changed through this mode.
         */
        THREE_PLUS_ONE("3+1", LayoutPreset.LANDSCAPE_3_PLUS_1.getGrid());

        private final String label;
        private final Grid grid;

        MprMode(String label, Grid grid) {
            this.label = label;
            this.grid = grid;
        }

        public String getLabel() {
            return label;
        }

        /** @return a copy of the layout's grid, with one leaf cell per view */
        public Grid getGrid() {
            return grid.copy();
        }

        /**
         * @return the value with this constant name, or null for any other string
         */
        public static MprMode lookup(String str) {
            // Exact, case-sensitive match on the constant name: a label such as "2x2", or null,
            // gives null.
            for (MprMode value : values()) {
                if (value.name().equals(str)) {
                    return value;
                }
            }
            return null;
        }
    }

    private final ViewOrientation viewOrientation;
    private final ReformatSlabbingAlgorithm slabbingAlgorithm;
    private final Double slabThickness;
    private final MprMode mprMode;

    /**
     * Any argument may be null; EMPTY has all four null.
     */
    public ReformatData(ViewOrientation viewOrientation, ReformatSlabbingAlgorithm slabbingAlgorithm, Double slabThickness, MprMode mprMode) {
        this.viewOrientation = viewOrientation;
        this.slabbingAlgorithm = slabbingAlgorithm;
        this.slabThickness = slabThickness;
        this.mprMode = mprMode;
    }

    public ViewOrientation getViewOrientation() {
        return viewOrientation;
    }

    public ReformatSlabbingAlgorithm getSlabbingAlgorithm() {
        return slabbingAlgorithm;
    }

    public Double getSlabThickness() {
        return slabThickness;
    }

    public MprMode getMprMode() {
        return mprMode;
    }
}

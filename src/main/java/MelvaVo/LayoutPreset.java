/*
 * Names the eight two-part layouts from GridIconFactory with a short label and hands out their
 * grids.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public enum LayoutPreset {
    LANDSCAPE_1_PLUS_2("1+2", GridIconFactory.landscapeOnePlusTwo()),
    LANDSCAPE_2_PLUS_1("2+1", GridIconFactory.landscapeTwoPlusOne()),
    PORTRAIT_1_PLUS_2("1+2", GridIconFactory.portraitOnePlusTwo()),
    PORTRAIT_2_PLUS_1("2+1", GridIconFactory.portraitTwoPlusOne()),
    LANDSCAPE_1_PLUS_3("1+3", GridIconFactory.landscapeOnePlusThree()),
    LANDSCAPE_3_PLUS_1("3+1", GridIconFactory.landscapeThreePlusOne()),
    PORTRAIT_1_PLUS_3("1+3", GridIconFactory.portraitOnePlusThree()),
    PORTRAIT_3_PLUS_1("3+1", GridIconFactory.portraitThreePlusOne());

    private final Grid grid;
    /**
     * Landscape and portrait variants share labels such as "1+2", so the label alone does not tell
     * them apart.
     */
    private final String label;

    private LayoutPreset(final String name, final Grid grid) {
        this.grid = grid.copy();
        label = name;
    }

    public Grid getGrid() {
        // Returns copy() of the stored grid on each call rather than the stored instance.
        return grid.copy();
    }

    public String getName() {
        return label;
    }
}

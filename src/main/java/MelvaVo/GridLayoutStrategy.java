/*
 * Defines how film boxes and image slots map onto a layout grid, with NONE as a fixed strategy
 * that does nothing.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public interface GridLayoutStrategy {

    /**
     * Every index query returns 0, the default grid is 1 by 1, and the apply, set and clear calls
     * have no effect.
     */
    public static final GridLayoutStrategy NONE = new GridLayoutStrategy() {

        @Override
        public void applyGrid(Grid grid) {
        }

        @Override
        public int indexOfSlot(int column, Grid grid) {
            return 0;
        }

        @Override
        public int indexOf(FilmBox box) {
            return 0;
        }

        @Override
        public Grid createDefaultGrid() {
            return new Grid(1, 1);
        }

        @Override
        public void setSlotPosition(int slotNumber, int imageIndex) {
        }

        @Override
        public void clear() {
        }
    };

    public abstract Grid createDefaultGrid();

    public abstract int indexOf(FilmBox box);

    public abstract int indexOfSlot(int displayNumber, Grid grid);

    public abstract void applyGrid(Grid grid);

    public abstract void setSlotPosition(int slotNumber, int imageIndex);

    public abstract void clear();

}

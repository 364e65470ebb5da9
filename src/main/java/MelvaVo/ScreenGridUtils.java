/*
 * Works out how a screen area divides into per-screen cells and smaller blocks, and maps a
 * component's position back to a cell index. Screen information comes through a ScreenProvider:
 * DEFAULT_SCREEN_PROVIDER reads the desktop, and any other implementation can be passed to the
 * "With" and "Of" methods. createScreenGridWith counts the screens the bounds span and fills every
 * screen cell with a copy of a block grid whose shape computeGridShape chooses. getGridIndexOf
 * does the reverse mapping through computeCellIndex and computeCellCoordinates.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.ScreenConfiguration;

import Viewer.Layout.Grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

public class ScreenGridUtils {
    /**
     * Delegates to the desktop screen configuration and to getScreenBounds below.
     */
    public static final ScreenProvider DEFAULT_SCREEN_PROVIDER = new ScreenProvider() {
        @Override
        public ScreenConfiguration getScreenConfiguration() {
            return GuiUtilities.getScreenConfiguration();
        }

        @Override
        public Rectangle getScreenBounds(Component component) {
            return ScreenGridUtils.getScreenBounds(component);
        }
    };
    /**
     * Passed as the overlap argument to both spanned-screen queries in getScreenGridSize.
     */
    private static final double MIN_OVERLAP = 0.5;

    public static Grid createScreenGrid(int gridSize, Rectangle bounds) {
        return createScreenGridWith(gridSize, bounds, DEFAULT_SCREEN_PROVIDER);
    }

    public static Grid createScreenGridWith(int gridSize, Rectangle bounds, ScreenProvider screenProvider) {
        GridSize screenGridSize = getScreenGridSize(bounds, screenProvider);
        Grid result = new Grid(screenGridSize);
        int rows = result.getRowCount();
        int columns = result.getColumnCount();
        int x = (int) bounds.getWidth();
        int y = (int) bounds.getHeight();
        int blockWidth = x / rows;
        int blockHeight = y / columns;
        // The block shape is computed once and reused for every screen cell.
        GridSize blockSize = computeGridShape(gridSize, new Dimension(blockWidth, blockHeight));
        Grid block = new Grid(blockSize);
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                result.setCell(i, j, block.copy());
            }
        }

        return result;
    }

    public static GridSize getScreenGridSize(Rectangle bounds, ScreenProvider screenProvider) {
        ScreenConfiguration screenConfiguration = screenProvider.getScreenConfiguration();
        Rectangle[] hSpanned = screenConfiguration.getHorizontallySpannedScreens(bounds, MIN_OVERLAP);
        int hSpannedCount = hSpanned.length;
        Rectangle[] vSpanned = screenConfiguration.getVerticallySpannedScreens(bounds, MIN_OVERLAP);
        int vSpannedCount = vSpanned.length;
        // The vertical span count goes first and the horizontal count second.
        GridSize result = new GridSize(vSpannedCount, hSpannedCount);
        return result;
    }

    /**
     * Tries every width*height factorisation of gridSize and keeps the one whose resulting block
     * sides are closest to a 1:1 ratio. A ratio below 1 is flipped to 1/r, then scored as |1 - r|,
     * and block sides use integer division. For example, gridSize 6 with a 1200x800 block: (1,6)
     * gives 200/800, flipped to 4, scoring 3; (2,3) gives 400/400, scoring 0, so GridSize(2,3)
     * wins. Ties keep the smaller width, and a gridSize below 1 returns (1,1).
     */
    public static GridSize computeGridShape(int gridSize, Dimension blockSize) {
        double bestRatio = Double.MAX_VALUE;
        int bestWidth = 1;
        int bestHeight = 1;
        for (int width = 1; width <= gridSize; width++) {
            for (int height = 1; width * height <= gridSize; height++) {
                if (width * height == gridSize) {
                    double newRatio = Math.abs((double) (blockSize.width / height) / (blockSize.height / width));
                    if (newRatio < 1.0) {
                        newRatio = 1.0 / newRatio;
                    }

                    newRatio = Math.abs(1.0D - newRatio);
                    if (newRatio < bestRatio) {
                        bestWidth = width;
                        bestHeight = height;
                        bestRatio = newRatio;
                    }
                }
            }
        }

        return new GridSize(bestWidth, bestHeight);
    }

    public static int getGridIndexOf(Component sourceComponent, Component itemComponent, ScreenProvider screenProvider) {
        Rectangle screenBounds = screenProvider.getScreenBounds(sourceComponent);
        GridSize gridSize = getScreenGridSize(screenBounds, screenProvider);
        return computeCellIndex(sourceComponent.getBounds(), itemComponent.getBounds(), gridSize.getRows(),
                gridSize.getColumns());
    }

    /**
     * Row-major index: the row times columnCount plus the column.
     */
    public static int computeCellIndex(Rectangle gridParentBounds, Rectangle gridCellBounds, int rowCount, int columnCount) {
        Pair coordinates = computeCellCoordinates(gridParentBounds, gridCellBounds, rowCount, columnCount);
        return ((Integer) coordinates.getFirst()).intValue() * columnCount + ((Integer) coordinates.getSecond()).intValue();
    }

    /**
     * Uses the centre of the cell bounds and only the parent's width and height, not its position.
     * For example, an 800x600 parent with 2 rows and 4 columns has 200x300 cells. A 100x100 cell
     * at (450,310) has its centre at (500,360), giving row 1, column 2 and index 6.
     */
    public static Pair computeCellCoordinates(Rectangle gridParentBounds, Rectangle gridCellBounds, int rowCount,
                                              int columnCount) {
        int boundsx = gridCellBounds.x + gridCellBounds.width / 2;
        int boundsy = gridCellBounds.y + gridCellBounds.height / 2;
        int cellWidth = gridParentBounds.width / columnCount;
        int cellHeight = gridParentBounds.height / rowCount;
        int col = boundsx / cellWidth;
        int row = boundsy / cellHeight;
        return new Pair(row, col);
    }

    /**
     * Combines the on-screen location with the component's size. getLocationOnScreen throws
     * IllegalComponentStateException if the component is not showing.
     */
    public static Rectangle getScreenBounds(Component component) {
        return new Rectangle(component.getLocationOnScreen(), component.getBounds().getSize());
    }
}

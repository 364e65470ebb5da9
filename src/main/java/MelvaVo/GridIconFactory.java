/*
 * Walks a Grid layout tree, in which any cell may hold a nested Grid, and turns it into pixel
 * rectangles and icons. visitRecursive splits a rectangle by the grid's fractions and calls a
 * visitor for each empty cell with a running leaf index. It recurses into nested grids between
 * enter and exit callbacks, and renderGrid uses that walk to outline every leaf cell into an
 * image. Other helpers map a flat index to a row and column, count leaves, clear or unwrap grids,
 * and build the fixed two-part preset layouts that LayoutPreset uses.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Keeps static utility methods for manipulating Grid objects and creating related
 * icons.
 */
public class GridIconFactory {

    /**
     * With an empty rectangle every cell gets zero width and height at the origin, so this only
     * reports depth and leaf index order.
     */
    public static void visitCells(final Grid grid, final GridCellVisitor visitor) {
        visitCellsInRect(grid, new Rectangle(), null, null, visitor);
    }

    public static void visitCellsIn(final Grid grid, final GridCellVisitor visitor,
            final Rectangle rect) {
        visitCellsInRect(grid, rect, null, null, visitor);
    }

    /**
     * Reports only nested grids, entering before and exiting after their children; empty cells are
     * still counted but get no call.
     */
    public static void visitCellsWithBorders(final Grid grid, final GridCellVisitor enterVisitor,
            final GridCellVisitor exitVisitor) {
        visitCellsInRect(grid, new Rectangle(), enterVisitor, exitVisitor, null);
    }

    public static void visitCellsInRect(final Grid grid,
            final Rectangle rect,
            final GridCellVisitor enterVisitor,
            final GridCellVisitor exitVisitor,
            final GridCellVisitor visitor) {
        // The index holder is shared by every recursion level, so leaf indices run 0, 1, 2 and so
        // on across the whole tree in depth-first, row-by-row order.
        visitRecursive(grid, rect, 0, new AtomicReference<Integer>(0), enterVisitor, exitVisitor,
                visitor);
    }

    private static void visitRecursive(final Grid grid, final Rectangle rect,
            final int depth,
            final AtomicReference<Integer> index,
            final GridCellVisitor enterVisitor,
            final GridCellVisitor exitVisitor,
            final GridCellVisitor visitor) {
        // The outer loop runs getColumnCount() times and the inner loop getRowCount() times, with
        // widths from getRowFractions() and heights from getColumnFractions(). The list lookups
        // below follow that same pairing, so changing only one side mismatches the sizes.
        final int rows = grid.getColumnCount();
        final int cols = grid.getRowCount();
        final List<Integer> widths = distributeSizes(rect.width, grid.getRowFractions());
        final List<Integer> heights = distributeSizes(rect.height, grid.getColumnFractions());
        // Cells are placed edge to edge, with x and y advancing by each cell's size, so the cells
        // exactly tile rect.
        int y = rect.y;
        for (int r = 0; r < rows; r++) {
            int x = rect.x;
            for (int c = 0; c < cols; c++) {
                final Rectangle cellRect =
                        new Rectangle(x, y, widths.get(c), heights.get(r));
                final Grid child = grid.getCell(r, c);
                // A null cell is a leaf: only it gets an index, and the index advances even when
                // no visitor is given.
                if (child == null) {
                    if (visitor != null) {
                        visitor.visit(depth, index.get(), cellRect);
                    }
                    index.set(index.get() + 1);
                } else {
                    if (enterVisitor != null) {
                        // Nested grids report index -1, which leaves the leaf numbering untouched.
                        enterVisitor.visit(depth, -1, cellRect);
                    }
                    visitRecursive(child, cellRect, depth + 1, index, enterVisitor, exitVisitor,
                            visitor);
                    if (exitVisitor != null) {
                        exitVisitor.visit(depth, -1, cellRect);
                    }
                }
                x += widths.get(c);
            }
            y += heights.get(r);
        }
    }

    /**
     * Splits size into integer parts by fraction, carrying each rounding error into the next part
     * so errors do not pile up. Example: size 10 with fractions 1/3, 1/3, 1/3 gives 3.33 to 3
     * (error 0.33), then 3.67 to 4 (error -0.33), then 3.0 to 3, totalling 10.
     */
    private static List<Integer> distributeSizes(final int size, final double[] fractions) {
        final List<Integer> results = Lists.newArrayList();
        int remainder = 0;
        double error = 0.0;
        for (int n = 0; n < fractions.length; n++) {
            final double frac = size * fractions[n] + error;
            final int intFrac = (int) Math.round(frac);
            error = frac - intFrac;
            results.add(intFrac);
            remainder += intFrac;
        }
        // The last part absorbs whatever is left, so the parts always sum to size even when the
        // fractions do not sum to one. This needs at least one fraction, since index -1 throws.
        results.set(fractions.length - 1, results.get(fractions.length - 1)
                + size - remainder);
        return Collections.unmodifiableList(results);
    }

    /**
     * Each builder makes a two-cell outer grid with weights 1 and 2 and nests a three- or two-cell
     * grid in the cell whose weight is 1. Landscape builders put the two weights in the second
     * array, portrait builders in the first.
     */
    private static Grid buildLandscapeThreePlusOne() {
        final Grid grid = new Grid(new int[] { 1 }, new int[] { 1, 2 });
        grid.setCell(0, 0, new Grid(3, 1));
        return grid;
    }

    private static Grid buildLandscapeOnePlusThree() {
        final Grid grid = new Grid(new int[] { 1 }, new int[] { 2, 1 });
        grid.setCell(0, 1, new Grid(3, 1));
        return grid;
    }

    private static Grid buildPortraitThreePlusOne() {
        final Grid grid = new Grid(new int[] { 1, 2 }, new int[] { 1 });
        grid.setCell(0, 0, new Grid(1, 3));
        return grid;
    }

    private static Grid buildPortraitOnePlusThree() {
        final Grid grid = new Grid(new int[] { 2, 1 }, new int[] { 1 });
        grid.setCell(1, 0, new Grid(1, 3));
        return grid;
    }

    private static Grid buildLandscapeTwoPlusOne() {
        final Grid grid = new Grid(new int[] { 1 }, new int[] { 1, 2 });
        grid.setCell(0, 0, new Grid(2, 1));
        return grid;
    }

    private static Grid buildLandscapeOnePlusTwo() {
        final Grid grid = new Grid(new int[] { 1 }, new int[] { 2, 1 });
        grid.setCell(0, 1, new Grid(2, 1));
        return grid;
    }

    private static Grid buildPortraitTwoPlusOne() {
        final Grid grid = new Grid(new int[] { 1, 2 }, new int[] { 1 });
        grid.setCell(0, 0, new Grid(1, 2));
        return grid;
    }

    private static Grid buildPortraitOnePlusTwo() {
        final Grid grid = new Grid(new int[] { 2, 1 }, new int[] { 1 });
        grid.setCell(1, 0, new Grid(1, 2));
        return grid;
    }

    public static ImageIcon blackOnWhiteIcon(final Grid grid) {
        // Fixed 64 by 48 pixel icon with black outlines on white.
        return new ImageIcon(renderGrid(grid, 64, 48, Color.BLACK, Color.WHITE));
    }

    public static ImageIcon whiteOnBlackIcon(final Grid grid) {
        return new ImageIcon(renderGrid(grid, 64, 48, Color.WHITE, Color.BLACK));
    }

    /**
     * Fills the whole image, then outlines only the leaf cells; nested grids get no extra border,
     * because only the leaf visitor is passed.
     */
    public static BufferedImage renderGrid(final Grid grid, final int width, final int height,
            final Color outline, final Color fill) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        g.setColor(outline);
        visitCellsIn(grid, outlineVisitor(g), new Rectangle(width, height));
        g.dispose();
        return image;
    }

    private static GridCellVisitor outlineVisitor(final Graphics2D g) {
        return new GridCellVisitor() {
            @Override
            public void visit(final int depth, final int index, final Rectangle rect) {
                // Width and height are reduced by one so that the right and bottom edges of a cell
                // touching the image border still fall inside the image.
                g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
            }
        };
    }

    /**
     * Maps a flat row-major index using the column count: with 3 columns, index 5 is row 1, column
     * 2.
     */
    public static void setCell(final Grid root, final int idx, final Grid child) {
        final int rows = root.getSize().getColumns();
        root.setCell(idx / rows, idx % rows, child);
    }

    public static Grid getCell(final Grid root, final int idx) {
        final int rows = root.getSize().getColumns();
        return root.getCell(idx / rows, idx % rows);
    }

    /**
     * Number of leaf cells the cell spans: the nested grid's leaf count, or 1 for an empty cell.
     */
    public static int cellSize(final Grid root, final int row, final int col) {
        final Grid cell = root.getCell(row, col);
        return (cell != null) ? cell.countLeafCells() : 1;
    }

    public static int cellCountAt(final Grid root, final int idx) {
        final Grid cell = getCell(root, idx);
        return (cell != null) ? cell.countLeafCells() : 1;
    }

    /**
     * Returns a view that reads the fractions on every call, pairing the column with
     * getRowFraction and the row with getColumnFraction as visitRecursive does; setSize does
     * nothing.
     */
    public static Dimension2D cellDimensions(final Grid root, final int idx) {
        final int rows = root.getSize().getColumns();
        final int row = idx / rows;
        final int col = idx % rows;
        return new Dimension2D() {
            @Override
            public void setSize(final double width, final double height) {
            }

            @Override
            public double getWidth() {
                return root.getRowFraction(col);
            }

            @Override
            public double getHeight() {
                return root.getColumnFraction(row);
            }
        };
    }

    /**
     * Nulls every cell of the copy, keeping its size and fractions, and returns it.
     */
    public static Grid clearCells(final Grid root) {
        final Grid result = root.copy();
        final int rows = result.getSize().getRows();
        final int cols = result.getSize().getColumns();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                result.setCell(r, c, null);
            }
        }
        return result;
    }

    /**
     * Descends through cell (0,0) while that cell holds a grid of more than one leaf, and returns
     * the first grid whose (0,0) cell is empty or has a single leaf.
     */
    public static Grid unwrapSingleChild(final Grid root) {
        final Grid child = root.getCell(0, 0);
        return child == null || child.countLeafCells() == 1 ? root : unwrapSingleChild(child);
    }

    /**
     * Demo window that draws a 10 by 10 grid at ten sizes, from 64 by 48 up to 640 by 480, to show
     * how the outlines scale.
     */
    public static void main(final String[] args) {
        Grid grid = new Grid(10, 10);
        JFrame f = new JFrame();
        f.setSize(1000, 700);
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        final Grid finalGrid = grid;
        JComponent comp = new JComponent() {

            private Dimension preferredSize = new Dimension();

            private static final int SAMPLE_COUNT = 10;
            private static final int SIZE_COUNT = 10;

            @Override
            public void paint(final Graphics g) {
                super.paint(g);
                Rectangle clip = g.getClipBounds();
                g.setColor(Color.DARK_GRAY);
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
                g.setColor(Color.LIGHT_GRAY);
                double factor = 1.0;
                int ypos = 20;
                int xpos = 10;
                int maxw = 0;
                int maxh = 0;
                for (int n = 0; n < SIZE_COUNT; n++) {
                    BufferedImage image = GridIconFactory.renderGrid(finalGrid, (int) (64 * factor),
                            (int) (48 * factor), Color.BLACK, Color.LIGHT_GRAY);
                    factor += 1.0;
                    g.drawString("" + image.getWidth() + " X " + image.getHeight(), xpos, ypos);
                    ypos += 5;
                    g.drawImage(image, xpos, ypos, image.getWidth(), image.getHeight(), null);
                    ypos += image.getHeight() + 20;
                    maxw = Math.max(maxw, image.getWidth() + 20);
                    maxh += image.getHeight() + 20 + 5;
                }
                // The preferred size is only known after a paint, so the scroll pane learns the
                // content size only after the first paint.
                preferredSize = new Dimension(maxw, maxh + 20);
            }

            @Override
            public Dimension getPreferredSize() {
                return preferredSize;
            }

            @Override
            public Dimension getMinimumSize() {
                return preferredSize;
            }
        };
        f.setContentPane(new JScrollPane(comp));
        f.setVisible(true);
    }

    /**
     * Each preset accessor builds a new Grid on every call.
     */
    public static Grid landscapeOnePlusTwo() {
        return buildLandscapeOnePlusTwo();
    }

    public static Grid landscapeTwoPlusOne() {
        return buildLandscapeTwoPlusOne();
    }

    public static Grid portraitOnePlusTwo() {
        return buildPortraitOnePlusTwo();
    }

    public static Grid portraitTwoPlusOne() {
        return buildPortraitTwoPlusOne();
    }

    public static Grid landscapeOnePlusThree() {
        return buildLandscapeOnePlusThree();
    }

    public static Grid landscapeThreePlusOne() {
        return buildLandscapeThreePlusOne();
    }

    public static Grid portraitOnePlusThree() {
        return buildPortraitOnePlusThree();
    }

    public static Grid portraitThreePlusOne() {
        return buildPortraitThreePlusOne();
    }

}

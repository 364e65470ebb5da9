/*
 * Callback given a cell's nesting depth, cell index and pixel rectangle during a grid walk.
 */
package MelvaVo;

import java.awt.Rectangle;

public interface GridCellVisitor {
    void visit(int depth, int cellIndex, Rectangle rect);
}

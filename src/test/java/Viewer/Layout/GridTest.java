/*
 * Checks that Grid(3, 2) reports GridSize(3, 2), and that a Grid rebuilt from that size has 3
 * columns and matches the original. It also checks that matches tells the grid apart from a 2 by 3
 * grid.
 */
package Viewer.Layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelvaVo.GridSize;

import org.junit.jupiter.api.Test;

class GridTest {

    @Test
    void sizeCarriesRowsAndColumnsAndRebuildsTheSameGrid() {
        final Grid grid = new Grid(3, 2);

        assertEquals(new GridSize(3, 2), grid.getSize());
        assertEquals(3, new Grid(grid.getSize()).getColumnCount());
        assertTrue(grid.matches(new Grid(grid.getSize())));
        assertFalse(grid.matches(new Grid(2, 3)));
    }
}

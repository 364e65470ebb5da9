/*
 * Checks that the copy constructor of SeriesViewDescription carries over the grid size, with rows
 * 2 and columns 3 kept apart.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SeriesViewDescriptionTest {

    @Test
    void aCopyKeepsTwoRowsOfThreeColumns() {
        final SeriesViewDescription original = new SeriesViewDescription();
        original.setGridDimensions(2, 3);
        final SeriesViewDescription copy = new SeriesViewDescription(original);
        assertEquals(2, copy.getRows());
        assertEquals(3, copy.getColumns());
    }
}

/*
 * Checks that the image sorter orders two grids that share instance number 1 by acquisition
 * number, so image 1 (acquisition 1) comes before image 0 (acquisition 2). A stub series header
 * answers each image's tag lookups from a fixed table.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DatasetImageSorterTest {

    /** Two images with instance number 1: "a" acquired second, "b" first. */
    private static final Object[][] VALUES = { { "a", 1, 2 }, { "b", 1, 1 } };

    /**
     * A 1 by 1 grid that differs from the other only in its image id, since every coordinate and
     * flag is the same default.
     */
    private static ImageGrid grid(int index) {
        return new ImageGrid(null, new ImageId(index), 1, 1, new Coordinate4D(), new Coordinate4D(), new Coordinate4D(),
            false, false, false);
    }

    @Test
    void aDuplicateOfTheFirstImagesInstanceNumberSortsByAcquisition() {
        DatasetImageSorter sorter = new DatasetImageSorter(new SeriesHeader() {
            // The index selects a row of VALUES, and any other tag gets null.
            public Object getElementValue(int index, int tag) {
                // SOP instance UID, instance number, acquisition number
                return tag == 63 ? VALUES[index][0] : tag == 430 ? VALUES[index][1] : tag == 429 ? VALUES[index][2] : null;
            }
        });
        sorter.addImageGrid(grid(0));
        sorter.addImageGrid(grid(1));
        // The instance numbers are equal, so acquisition 1 before 2 puts image 1 ahead of image 0.
        assertEquals(Arrays.asList(new ImageId(1), new ImageId(0)), sorter.getSortedImageIds());
    }
}

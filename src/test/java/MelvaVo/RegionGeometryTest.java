/*
 * Builds polygon regions from flat x, y lists, walks them with a RoiIterator over their geometry
 * and checks the runs it yields. Runs come row by row, and a row is split where the shape is
 * concave.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.renderableobject.PolygonalRegion;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pixels a freehand region of interest covers, as RoiStatistics walks them (RoiIterator over the
 * region's rows).
 */
class RegionGeometryTest {

    private static PolygonalRegion region(double... xy) {
        List points = new ArrayList();
        // Values are read in pairs, so an odd count of values throws on the last x.
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new Point2D.Double(xy[i], xy[i + 1]));
        }
        // The point list becomes the region's only contour.
        return new PolygonalRegion(Collections.singletonList(points));
    }

    /** The runs RoiIterator yields for the region, in order. */
    private static List chunks(PolygonalRegion region) {
        List chunks = new ArrayList();
        for (RoiIterator i = new RoiIterator(new ImageId(0), RegionGeometry.createGeometry(region)); i.hasNext();) {
            chunks.add(i.next());
        }
        return chunks;
    }

    @Test
    void rectangleCoversItsAreaRowByRow() {
        // The rectangle spans x 10 to 20 and y 10 to 15. That gives five rows, y 10 through 14,
        // each starting at x 10, and 50 pixels in all, so ten per row; the right and bottom edges
        // are not covered.
        List chunks = chunks(region(10, 10, 20, 10, 20, 15, 10, 15));
        int pixels = 0;
        for (Object o : chunks) {
            RoiChunk chunk = (RoiChunk) o;
            assertEquals(10, chunk.getX());
            pixels += chunk.getPixelCount();
        }
        assertEquals(5, chunks.size());
        assertEquals(10, ((RoiChunk) chunks.get(0)).getY());
        assertEquals(14, ((RoiChunk) chunks.get(4)).getY());
        assertEquals(50, pixels);
    }

    @Test
    void concaveRowGivesTwoRuns() {
        // A U shape: rows 0-3 are split by the notch between x 4 and x 6.
        List chunks = chunks(region(0, 0, 4, 0, 4, 4, 6, 4, 6, 0, 10, 0, 10, 8, 0, 8));
        RoiChunk left = (RoiChunk) chunks.get(0);
        RoiChunk right = (RoiChunk) chunks.get(1);
        assertEquals(0, left.getY());
        assertEquals(0, right.getY());
        // Row 0 runs from x 0 to 3 left of the notch and from x 6 to 9 right of it, four pixels
        // each.
        assertEquals(4, left.getPixelCount());
        assertEquals(6, right.getX());
        assertEquals(4, right.getPixelCount());
    }
}

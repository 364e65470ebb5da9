/*
 * A region is drawn once into a grayscale mask sized to its slice bounds, and the returned source
 * then answers row questions from that mask alone. The row range spans the mask's height, and each
 * row request scans one mask row afresh to collect its inside runs, so the region is never drawn
 * again.
 */
package MelvaVo;

import com.syrobex.lib.rendering.renderableobject.PolygonalRegion;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.functors.NOPTransformer;

/**
 * The pixels of a polygonal region, row by row, as runs of pixels inside it (slice coordinates,
 * a pixel at its whole-number position).
 */
public class RegionGeometry
{
    public static PainterSource createGeometry(PolygonalRegion region)
    {
        Rectangle2D bounds = region.getBoundsSlice();
        // Bounds minX 2.3 and maxX 5.7 give firstColumn 2 and width ceil(5.7) - 2 + 1 = 5, so
        // columns 2 to 6 are covered.
        final int firstColumn = (int) Math.floor(bounds.getMinX());
        final int firstRow = (int) Math.floor(bounds.getMinY());
        int width = (int) Math.ceil(bounds.getMaxX()) - firstColumn + 1;
        int height = (int) Math.ceil(bounds.getMaxY()) - firstRow + 1;
        // BufferedImage needs positive sizes, so each side is at least one pixel.
        final BufferedImage mask = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = mask.createGraphics();
        try
        {
            // A mask pixel is filled when its centre lies inside, so the centre is put on the
            // pixel's position.
            g.translate(0.5 - firstColumn, 0.5 - firstRow);
            // The no-op transformer passes points through unchanged, so the region is drawn in
            // slice coordinates moved only by the translation above.
            region.draw(g, NOPTransformer.INSTANCE, 1.0);
        }
        finally
        {
            g.dispose();
        }
        return new PainterSource()
        {
            @Override
            public InclusiveIntRange getCurrentPainter()
            {
                // Bounds minY 10.2 and maxY 12.5 give firstRow 10 and height 4, so rows 10 to 13
                // inclusive.
                return new InclusiveIntRange(firstRow, firstRow + mask.getHeight() - 1);
            }

            @Override
            public List getItems(int row)
            {
                int y = row - firstRow;
                if (y < 0 || y >= mask.getHeight())
                {
                    // Rows outside the mask get the shared immutable empty list, which callers
                    // must not change.
                    return Collections.EMPTY_LIST;
                }
                Raster raster = mask.getRaster();
                List runs = new ArrayList();
                int start = -1;
                // The loop runs one past the width, counting that column as outside, so a run
                // touching the right edge is still closed.
                for (int x = 0; x <= mask.getWidth(); x++)
                {
                    boolean inside = x < mask.getWidth() && raster.getSample(x, y, 0) != 0;
                    if (inside && start < 0)
                    {
                        start = x;
                    }
                    else if (!inside && start >= 0)
                    {
                        // Row samples 0,1,1,0,1 with firstColumn 2 give runs 3 to 4 and then, at
                        // the closing step, 6 to 6.
                        runs.add(new InclusiveIntRange(firstColumn + start, firstColumn + x - 1));
                        start = -1;
                    }
                }
                return runs;
            }
        };
    }
}

/*
 * Walks a painter's row range for one image and yields one RoiChunk for each run the source
 * reports, row by row. The constructor and each next call refill a queue by advancing through rows
 * until a row has runs or the range ends. This makes hasNext a plain non-empty check.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RoiIterator
	implements Iterator
{
	private final ImageId imageId;
	private final PainterSource roiSource;
	private final List pending;
	private int currentRow;
	private int lastRow;

	public RoiIterator(ImageId imageId, PainterSource roiSource)
	{
		this.roiSource = roiSource;
		this.imageId = imageId;
		InclusiveIntRange currentPainter = this.roiSource.getCurrentPainter();
		// Starts one row before the first and stops one past the last, so rows first through last
		// are read: a range of 2 to 4 gives currentRow 1 and lastRow 5.
		currentRow = currentPainter.getFirst() - 1;
		lastRow = currentPainter.getLast() + 1;
		pending = new LinkedList();
		fillPending();
	}

	public boolean hasNext()
	{
		return !pending.isEmpty();
	}

	public Object next()
	{
		// The chunk is built before refilling because toRoi reads currentRow, which the refill may
		// advance to a later row.
		RoiChunk roiChunk = toRoi((InclusiveIntRange)pending.remove(0));
		fillPending();
		return roiChunk;
	}

	private void fillPending()
	{
		// Rows with no runs are skipped; once the range is exhausted the queue stays empty and
		// hasNext turns false.
		while(pending.isEmpty()) 
		{
			currentRow++;
			if(currentRow >= lastRow)
				return;
			List newPaintedValues = roiSource.getItems(currentRow);
			pending.addAll(newPaintedValues);
		}
	}

	private RoiChunk toRoi(InclusiveIntRange rle)
	{
		Point leftEnd = new Point(rle.getFirst(), currentRow);
		return new RoiChunk(imageId, leftEnd, rle.getCount());
	}

	public void remove()
	{
		throw new UnsupportedOperationException("RoiIterator does not support remove()");
	}
}

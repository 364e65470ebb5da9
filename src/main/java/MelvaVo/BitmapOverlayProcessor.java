/*
 * Decompresses gzip overlay bytes for one SOP instance, looks up every image id of that instance
 * in the series header, and picks each image's descriptor with the requested overlay number. It
 * cuts that image's frame data out of the shared bytes and builds a BitmapOverlay. The overlay
 * goes straight to the display state of the image's series if one exists. Otherwise it waits in
 * pendingOverlays until flushOverlays is called for a series that contains the image.
 * pendingOverlays is the only state shared between the two paths.
 */
package MelvaVo;

import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.imaging.BitmapOverlayDescriptor;
import com.syrobex.lib.imaging.BitmapOverlays;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.CompressionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Purpose: decompress, parse, and associate incoming overlay data with each of the images they belong to
 */
public class BitmapOverlayProcessor {
	/**
	 * Source of the series header and of the series currently reading each image id; both lookups
	 * may return null.
	 */
	private final TransferQueue seriesContext;
	/**
	 * Overlays built before their image had a target. The list is wrapped so that single adds and
	 * removes synchronize on it, while overlaysFor locks it explicitly for iteration.
	 */
	private final List pendingOverlays= Collections.synchronizedList(new LinkedList());

	public BitmapOverlayProcessor(TransferQueue seriesContext) {
		this.seriesContext= seriesContext;
	}

	public void processOverlayData(final String sopInstanceUid, final int overlayNumber, byte[] overlayBytes) {
		Log.debug(String.format("Processing bitmap overlay data of SOP instance UID [%s] for overlay number [%d] with compressed bitmap data size of [%d] bytes", sopInstanceUid, overlayNumber, overlayBytes.length));
		final SeriesHeader header= seriesContext.getSeriesHeader();
		// With no header there are no image ids or descriptors to match, so the data is logged and
		// dropped.
		if (header == null) {
			Log.error("This should never happen! Cannot handle bitmap overlay data: series header is not available (null).");
			return;
		}
		try {
			// Decompressed once and reused for every image of the instance; an IOException here
			// abandons all of them and is only logged.
			byte[] bytes= CompressionUtils.gunzip(overlayBytes);
			// One SOP instance can map to several image ids, and each one gets its own overlay
			// built from the same decompressed bytes.
			Set imageIds= header.findImageIds(sopInstanceUid);
			for (Iterator iterImageIds= imageIds.iterator(); iterImageIds.hasNext();) {

				ImageId imageId= (ImageId)iterImageIds.next();
				BitmapOverlayDescriptor descriptor= findOverlayDescriptor(header, imageId, overlayNumber);
				// Images with no descriptor for this overlay number are skipped without a log
				// entry.
				if (descriptor != null) {
					ByteBuffer buffer= BitmapOverlays.extractOverlayFrameData(descriptor, bytes);
					BitmapOverlay overlay= new BitmapOverlay(descriptor, imageId, buffer);
					// A null target means no series is reading this image yet, so the overlay is
					// parked until flushOverlays is called with a series containing it.
					OverlayTarget target= findOverlayTarget(imageId);
					if (target != null) {
						target.addOverlay(overlay);
					} else {
						pendingOverlays.add(overlay);
					}
				}
			}
		} catch (IOException e) {
			Log.exception(String.format("Unable to decompress overlay data of SOP instance UID [%s] for overlay number [%d]", sopInstanceUid, overlayNumber), e);
		}
	}

	private static BitmapOverlayDescriptor findOverlayDescriptor(final SeriesHeader header, ImageId imageId, int overlayNumber) {
		// Copied because CollectionUtils.filter removes non-matching elements in place; filtering
		// the header's own collection would alter it.
		List descriptors= new ArrayList(header.getImageBitmapOverlayDescriptors(imageId));
		// A final local copy lets the anonymous Predicate read the value, since the parameter
		// itself is not final.
		final int desiredOverlayNumber= overlayNumber;
		CollectionUtils.filter(descriptors, new Predicate() {
			@Override
			public boolean evaluate(Object overlayDescriptor) {
				return ((BitmapOverlayDescriptor)overlayDescriptor).getOverlayNumber() == desiredOverlayNumber;
			}
		});
		// If several descriptors share the number, the first in the header's order wins; no match
		// yields null.
		if (!descriptors.isEmpty()) {
			return (BitmapOverlayDescriptor)descriptors.get(0);
		}
		return null;
	}

	public OverlayTarget findOverlayTarget(ImageId imageId) {
		ImageSeries series= seriesContext.getReaderForImage(imageId);
		// The series' display state serves as the overlay target.
		return (series != null) ? series.getDisplayState() : null;
	}

	public void flushOverlays(ImageSeries displaySeries) {
		// Works on a snapshot taken under the list lock, so the display state receives overlays
		// and removals happen without holding that lock.
		List overlays= overlaysFor(displaySeries);
		for (Iterator iterOverlays= overlays.iterator(); iterOverlays.hasNext();) {
			BitmapOverlay overlay= (BitmapOverlay)iterOverlays.next();
			displaySeries.getDisplayState().addOverlay(overlay);
			pendingOverlays.remove(overlay);
		}
	}

	private List overlaysFor(ImageSeries displaySeries) {
		List overlays= new ArrayList();
		// Iterating a synchronized list needs its lock held by hand; otherwise a concurrent add
		// could break the iteration.
		synchronized (pendingOverlays) {
			for (Iterator iterOverlays= pendingOverlays.iterator(); iterOverlays.hasNext();) {
				BitmapOverlay overlay= (BitmapOverlay)iterOverlays.next();
				// Matched by image id only, so a pending overlay goes to the first flushed series
				// whose images include it.
				if (displaySeries.getImageIds().contains(overlay.getImageId())) {
					overlays.add(overlay);
				}
			}
		}
		return overlays;
	}
}

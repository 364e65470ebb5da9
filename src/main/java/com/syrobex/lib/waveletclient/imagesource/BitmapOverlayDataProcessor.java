/*
 * Turns gzip-compressed overlay bitmaps, received per SOP instance and overlay number, into
 * BitmapOverlay objects for each image they belong to. processBitmapOverlayData decompresses the
 * data once, then for every image id the series header maps to that SOP instance finds the
 * descriptor with the matching overlay number and extracts that image's frame data from the shared
 * bytes. Results accumulate in a synchronized multimap keyed by image id, from which
 * getBitmapOverlays returns a copy for one image. A decompression failure is logged and leaves the
 * map unchanged.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.imaging.BitmapOverlayDescriptor;
import com.syrobex.lib.imaging.BitmapOverlays;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.CompressionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;

/**
 * This class is responsible for processing bitmap overlay data into multiple {@link BitmapOverlay List<BitmapOverlay>},
 * one for each image supposed to include that same overlay.
 */
public class BitmapOverlayDataProcessor {

    private final SeriesHeader mSeriesHeader;
    /**
     * Synchronized so that writers and readers on different threads can share it; an image can
     * hold several overlays, and an ArrayListMultimap keeps duplicate entries if the same data is
     * processed twice.
     */
    private final ListMultimap<ImageId, BitmapOverlay> mImageIdToBitmapOverlays;

    public BitmapOverlayDataProcessor(SeriesHeader seriesHeader) {
        mSeriesHeader = seriesHeader;
        mImageIdToBitmapOverlays =
                Multimaps.synchronizedListMultimap(ArrayListMultimap.<ImageId, BitmapOverlay> create());
    }

    public void processBitmapOverlayData(String sopInstanceUid, int overlayNumber, byte[] bitmapData) {
        DebugManager.getDefault().printDebug(
                String.format("Processing bitmap overlay data of SOP instance UID [%s] for overlay number [%d] "
                        + "with compressed bitmap data size of [%d] bytes", sopInstanceUid, overlayNumber,
                        bitmapData.length));

        try {
            // Decompressed once outside the loop because every image of the SOP instance takes its
            // frame from the same bytes.
            byte[] unGzippedBitmapData = CompressionUtils.gunzip(bitmapData);
            for (ImageId imageId : mSeriesHeader.findImageIds(sopInstanceUid)) {
                Optional<BitmapOverlayDescriptor> descriptor = findBitmapOverlayDescriptor(mSeriesHeader, imageId,
                        overlayNumber);
                // Images whose header has no descriptor for this overlay number get no overlay and
                // are skipped silently.
                if (!descriptor.isPresent()) {
                    continue;
                }

                BitmapOverlay overlay = createBitmapOverlay(imageId, descriptor.get(), unGzippedBitmapData);
                mImageIdToBitmapOverlays.put(imageId, overlay);
            }

        } catch (IOException ex) {
            // The exception is logged and not rethrown, so the caller gets no signal and no
            // overlays are stored for this call.
            String errorMessage = String.format("Unable to decompress overlay data of SOP instance UID [%s] "
                    + "for overlay number [%d]", sopInstanceUid, overlayNumber);
            DebugManager.getDefault().printException(errorMessage, ex);
        }
    }

    private static BitmapOverlay createBitmapOverlay(ImageId imageId, BitmapOverlayDescriptor descriptor,
            byte[] unGzippedBitmapData) {
        // The descriptor decides which slice of the decompressed data belongs to this image's
        // frame.
        ByteBuffer frameDatabit = BitmapOverlays.extractOverlayFrameData(descriptor, unGzippedBitmapData);
        return new BitmapOverlay(descriptor, imageId, frameDatabit);
    }

    private static Optional<BitmapOverlayDescriptor> findBitmapOverlayDescriptor(SeriesHeader seriesHeader,
            ImageId imageId, final int overlayNumber) {
        ImmutableList<BitmapOverlayDescriptor> descriptors = ImmutableList.copyOf(seriesHeader
                .getImageBitmapOverlayDescriptors(imageId));

        Collection<BitmapOverlayDescriptor> matches = Collections2.filter(descriptors,
                new Predicate<BitmapOverlayDescriptor>() {
                    @Override
                    public boolean apply(BitmapOverlayDescriptor input) {
                        return input.getOverlayNumber() == overlayNumber;
                    }
                });

        // If several descriptors share the overlay number, only the first in header order is used.
        return (matches.isEmpty()) ? Optional.<BitmapOverlayDescriptor> absent()
                : Optional.of(matches.iterator().next());
    }

    public ImmutableList<BitmapOverlay> getBitmapOverlays(ImageId imageId) {
        // Returns an empty list when nothing has been stored for the image.
        return ImmutableList.copyOf(mImageIdToBitmapOverlays.get(imageId));
    }

}

/*
 * Builds overlay filters from a list of presentation DicomObjects and applies them to the image
 * being rendered. Parsing walks the objects in order and keeps only the filters from the first
 * object that yields any. Each kept filter is wrapped so that it renders only when the referenced
 * series is loaded, the frame of reference matches and calibration matches. apply runs every
 * wrapper against the context's current image and adds non-null results to the overlays.
 * DicomException failures are logged and that object is skipped.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridTransform;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PresentationApplier {

    /**
     * Wrapped filters from the first presentation that produced any; an empty list when none did.
     */
    private final List entries;

    public PresentationApplier(List presentations) {
        entries = parsePresentations(presentations);
    }

    public void apply(RenderContext context) {
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            final ImageFilter i = (ImageFilter) iter.next();
            ImageSeries imageContext = context.getImage();
            // Each wrapper returns null when its reference checks fail, so only matching
            // presentations add overlays.
            final Measurement r = i.createImage(imageContext, imageContext.getSeriesImageId());
            if (r != null) {
                context.getOverlays().addItem(imageContext.getSeriesImageId(), r);
            }
        }
    }

    private static List parsePresentations(List presentations) {
        // The method returns as soon as one object yields a non-empty list; later objects are
        // never parsed.
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            final DicomObject object = (DicomObject) iter.next();
            try {
                final List parsed = parsePresentation(object);
                if (parsed != null) {
                	if (!parsed.isEmpty()) {
						return parsed;
                	}
                }
            } catch (DicomException e) {
                DebugManager.getDefault().printException("Unable to parse presentation DICOM object", e);
            }
        }

        return Collections.emptyList();
    }

    private static List parsePresentation(DicomObject object) throws DicomException {
        // A new parser runs per object, collecting into a fresh list, so lists from different
        // objects are never mixed.
        final PresentationParser parser = new PresentationParser(object, false);
        final List filters = Lists.newArrayList();
		parser.parse(createCollector(filters), false);
        return filters;
    }

    private static PresentationVisitor createCollector(final List filters) {
        return new PresentationVisitor() {
            @Override
            public boolean visitSeries(String seriesUid, List references, ImageFilter filter, ImageGridTransform transform, String softwareVersion, boolean combine)
                    throws DicomException {

                // Series entries are accepted but contribute no filters; only image entries are
                // collected.
                return true;
            }

            @Override
            public boolean visitImage(List references, ImageFilter filter, ImageGridTransform transform, String softwareVersion, String seriesUid)
                    throws DicomException {

            	// Test render with null context and image; only filters giving a FilterResult are
            	// kept.
            	Measurement result = filter.createImage(null, null);
            	if (result instanceof FilterResult) {
	            	filters.add(createFilter(references, filter, transform, softwareVersion, seriesUid));
            	}

                return true;
            }

            @Override
            public void visitFrame(List references, double sliceLocation, ImageGridTransform transform, String softwareVersion) throws DicomException {
            }
        };
    }

	private static ImageFilter buildFilter(final List references, final ImageFilter filter, final ImageGridTransform transform, final String softwareVersion,
            final String seriesUid) {
        return new ImageFilter() {
            @Override
            public Measurement createImage(ImageSeries context, ImageId imageId) {
                // A null context or image ID renders nothing.
                if (context == null || imageId == null) {
                    return null;
                }

                if (!matchesReference(softwareVersion, transform, context.getDataset().getStudy(), seriesUid, references, context.getFrameOfReference())) {
                    return null;
                }

                return filter.createImage(context, imageId);
            }
        };
    }

	private static boolean checkReference(String softwareVersion, ImageGridTransform transform, SessionStudy activeStudy, String seriesUid, List references,
            FrameOfReference frameOfReference) {
        // Only the first reference is checked, so an empty list throws from List.get.
        final ReferencedImageIdentifier id = (ReferencedImageIdentifier) references.get(0);
        final SessionSeries s = findSeries(activeStudy, seriesUid);
        if (s == null) {
            return false;
        }

        if (!s.isLoaded()) {
            return false;
        }

        final ImageId imageId = s.findImageId(id.getSopInstanceUid(), id.getFrameNumber());
        final ImageSeries context = s.getImageSeries(imageId);
        if (context == null) {
            return false;
        }

        // Check to see that we will be rendering the image into the frame of reference
        // associated with the presentation.  If not, do not bother rendering the image.
        if (context.getFrameOfReference() != frameOfReference) {
            return false;
        }

        return CalibrationUtils.matchesCalibration(softwareVersion, transform, context, imageId);
    }

	private static SessionSeries findSeries(SessionStudy activeStudy, String seriesUid) {
        // Returns the first series whose UID equals seriesUid, or null when none does.
        for (Iterator iter = activeStudy.getSeries().iterator(); iter.hasNext();) {
            SessionSeries s = (SessionSeries) iter.next();
            if (s.getSeriesUid().equals(seriesUid)) {
                return s;
            }
        }

        return null;
    }

    public static ImageFilter createFilter(List references, ImageFilter filter, ImageGridTransform transform, String softwareVersion, String seriesUid) {
    	return buildFilter(references, filter, transform, softwareVersion, seriesUid);
    }

    public static boolean matchesReference(String softwareVersion, ImageGridTransform transform, SessionStudy activeStudy, String seriesUid, List references,
            FrameOfReference frameOfReference) {
    	return checkReference(softwareVersion, transform, activeStudy, seriesUid, references, frameOfReference);
    }

}

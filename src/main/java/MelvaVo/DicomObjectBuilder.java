/*
 * Assembles a DicomImage for one image of a series. build picks one of three sources: groups
 * copied from an external provider, groups copied from the header when the header is itself a
 * provider, or tags written from the series header. After that, build normalises tag 462 for RGB,
 * fills a default SOP class UID from the modality, and repairs an impossible high bit. Depending
 * on the mode it then overwrites bit depths or copies the cached pixels into the object. The
 * factories differ only in how they locate the ImageId and whether an ImageSeries is attached;
 * without one, overlays are skipped and pixel copying throws.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.image.DicomImage;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingUtils;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.util.BitmapOverlayUtils;
import com.syrobex.lib.rendering.util.BitmapOverlayUtilsFrameNumberProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DicomObjectBuilder {

    /**
     * MODE_DEFAULT leaves pixel-related tags as sourced, MODE_PIXELS forces fixed bit depths, and
     * MODE_COPY copies pixel data. Any other value falls through the switch and behaves like
     * MODE_DEFAULT.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PIXELS = 1;
    public static final int MODE_COPY = 2;

    private final SeriesHeader header;
    private final ImageSeries dataset;
    private final ImageId imageId;
    private final DicomImage dicomImage;

    private DicomObjectBuilder(SeriesHeader header, ImageSeries dataset, ImageId imageId) {
        this.dicomImage = new DicomImage();
        this.header = header;
        this.dataset = dataset;
        this.imageId = imageId;
    }

    /**
     * Attaches no ImageSeries, so addOverlays returns early and MODE_COPY throws a DicomException.
     */
    public static DicomObjectBuilder of( SeriesHeader header, ImageId imageId ) {
        return new DicomObjectBuilder(header, null, imageId);
    }

    /**
     * Resolves the ImageId through the dataset, so the dataset argument must not be null here.
     */
    public static DicomObjectBuilder of( SeriesHeader header, ImageSeries dataset, String sopInstanceUid ) {
        ImageId imgId = dataset.getDataset().findImageId(sopInstanceUid, -1);

        return new DicomObjectBuilder(header, dataset, imgId);
    }

    public static DicomObjectBuilder of( SessionSeries series, ImageId imageId ) {
        return new DicomObjectBuilder(series.getSeriesHeader(), series.getImageSeries(imageId), imageId);
    }

    public static DicomObjectBuilder of( SessionSeries series, String sopInstanceUid ) {
        return of(series, series.findImageId(sopInstanceUid, -1));
    }

    /**
     * The raw collection must hold SessionSeries, otherwise the cast throws. Each header's
     * per-image UIDs are scanned, and the first series containing the UID wins. The result is null
     * when no series matches, including for an empty collection.
     */
    public static DicomObjectBuilder ofCollection( Collection series, String sopInstanceUid ) {
        for (Iterator it = series.iterator(); it.hasNext();) {
            SessionSeries s = (SessionSeries) it.next();
            SeriesHeader header = s.getSeriesHeader();
            for ( int i = 0; i < header.getNumberOfImages(); i++ ) {
                if ( sopInstanceUid.equals(header.getImageSopInstanceUid(i)) ) {
                    ImageId imgId = s.findImageId(sopInstanceUid, -1);
                    return new DicomObjectBuilder(header, s.getImageSeries(imgId), imgId);
                }
            }
        }

        return null;
    }

    /**
     * Provider copying runs first so the later steps see the copied tags. Overlays are added in
     * the provider branch and the header-tag branch, but not when the header supplies the groups.
     * setBitDepths in MODE_PIXELS runs after fixHighBit, so its fixed values are never rechecked;
     * they are already consistent.
     */
    public DicomObject build( DicomObjectProvider provider, int mode ) throws DicomException {
		if (provider != null) {
            copyGroups(provider);
            addOverlays();
        } else if (header instanceof DicomObjectProvider) {
			copyGroups((DicomObjectProvider) header);
		} else {
            setTagsFromHeader();
            addOverlays();
        }

        setColorSpace();
        setSopClassUid();
        fixHighBit();

        switch ( mode ) {
            case MODE_PIXELS:
                setBitDepths();
                break;

            case MODE_COPY:
                copyPixelData();
                break;
        }

        return dicomImage;
    }

    private void setColorSpace() throws DicomException {
        if (isRgb()) {
            dicomImage.set(462, "RGB"); // $NON-NLS-1$
        }
    }

    /**
     * Writes fixed values to tags 461, 475, 476 and 477: 3, 8, 8, 7 for RGB and 1, 16, 16, 15
     * otherwise. In both cases the last value is one less than the two before it, which is the
     * relation fixHighBit checks.
     */
    private void setBitDepths() throws DicomException {
        if (isRgb()) {
            dicomImage.set(461, new Integer(3));
            dicomImage.set(475, new Integer(8));
            dicomImage.set(476, new Integer(8));
            dicomImage.set(477, new Integer(7));
        } else {
            dicomImage.set(461, new Integer(1));
            dicomImage.set(475, new Integer(16));
            dicomImage.set(476, new Integer(16));
            dicomImage.set(477, new Integer(15));
        }
    }

    /**
     * A read of Integer.MAX_VALUE from any of the three tags stops the repair. For example,
     * allocated 16, stored 16 and high bit 16 becomes high bit 15 with a warning. Allocated 16,
     * stored 12 and high bit 16 is left unchanged because stored differs from allocated.
     */
    private void fixHighBit() throws DicomException {
    	int bitsAllocated = dicomImage.getI(475);
    	int bitsStored = dicomImage.getI(476);
    	int highBit = dicomImage.getI(477);

    	if ( bitsAllocated == Integer.MAX_VALUE || bitsStored == Integer.MAX_VALUE || highBit == Integer.MAX_VALUE ) {
    		return;
    	}

    	if ( highBit >= bitsAllocated && bitsAllocated == bitsStored ) {
            dicomImage.set(477, new Integer(bitsStored - 1));

            DebugManager.getDefault().printWarning("Invalid DICOM: HighBit == " + highBit + ", BitsAllocated == " + bitsAllocated + ", Setting HighBit to " + (bitsStored - 1)); // $NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
        }
    }
    
    /**
     * Fills tag 62 only when it is absent, using the default SOP class of the modality read from
     * tag 81. If tag 81 is missing or the modality has no default, tag 62 stays unset.
     */
    private void setSopClassUid() throws DicomException {
    	if ( dicomImage.getS(62) != null ) {
            return;
        }

    	String modalityTag = dicomImage.getS(81);
        if (modalityTag == null) {
            return;
        }

        String sopClassUid = Modality.getInstance(modalityTag).getDefaultSopClassUid();
        if (sopClassUid == null) {
            return;
        }

        dicomImage.set(62, sopClassUid);
    }

    public DicomObject buildWithCopy( boolean copy ) throws DicomException {
        if ( copy ) {
            return build(null, MODE_COPY);
        } else {
            return build(null, MODE_DEFAULT);
        }
    }

    private boolean isMultiFrame() {
        return SeriesHeaderUtils.getNumberOfFrames(this.header, this.imageId) > 1;
    }

    /**
     * Writes the header's supported tags for this image into the object, then adds projection
     * info, which reads the tags just written.
     */
    private void setTagsFromHeader() throws DicomException {
        final DicomTagUpdater updater = new DicomTagUpdater(header, SeriesHeader.getSupportedTags());
        updater.setImageId(imageId);
        updater.update(dicomImage);
        setProjectionInfo();
    }

    /**
     * Collects the overlays of every ImageId that shares this image's SOP instance UID, skipping
     * ids without overlays, and writes them in one call. Nothing is written when the combined list
     * is empty.
     */
    private void addOverlays() {
        if (header == null || dataset == null) {
            return;
        }

		Set imageIds = header.findImageIds(header.getImageSopInstanceUid(imageId));

		List overlays = new ArrayList();
		for (Iterator imIt = imageIds.iterator(); imIt.hasNext();) {
			ImageId linkedImageId = (ImageId) imIt.next();
			List overlayData = dataset.getDisplayState().getOverlays(linkedImageId);
			if ((overlayData == null) || overlayData.isEmpty()) {
				continue;
			}

			overlays.addAll(overlayData);
		}

		if (!overlays.isEmpty()) {
		    BitmapOverlayUtils.writeOverlayInfo(dicomImage, overlays, frameNumberProvider(header));
		}
    }

    /**
     * Lets the overlay writer turn each ImageId into a frame number of this header. Only the
     * header is captured, not the builder.
     */
    private static BitmapOverlayUtilsFrameNumberProvider frameNumberProvider( final SeriesHeader header ) {
        return new BitmapOverlayUtilsFrameNumberProvider() {
            @Override
            public int getFrameNumber(ImageId imageId) {
                return SeriesHeaderUtils.getFrameNumber(header, imageId);
            }
        };
    }

    /**
     * Applies only when the header's tag 81 maps to a projection modality. When tag 308 is absent
     * and tag 470 present, copies values 0 and 1 of tag 470 into the same positions of tag 308.
     */
    private void setProjectionInfo() throws DicomException {
        final boolean projectionModality = Modality.getInstance(header.getElementValueString(81, "")).isProjectionRadiography();
        if (!projectionModality) {
            return;
        }

        if (dicomImage.get(308) != null) {
            return;
        }

        if (dicomImage.get(470) == null) {
            return;
        }

        dicomImage.set(308, dicomImage.get(470, 0), 0);
        dicomImage.set(308, dicomImage.get(470, 1), 1);
    }

    /**
     * Fetches the object for this image's SOP instance UID and adds all of its groups. A missing
     * object throws IllegalArgumentException instead of yielding a partly filled image.
     */
    private void copyGroups( DicomObjectProvider provider ) {
		String sopInstanceUid = this.header.getImageSopInstanceUid(this.imageId);
		DicomObject original = provider.getDicomObjectByUid(sopInstanceUid);
		if (original == null) {
			throw new IllegalArgumentException("Could not obtain requested SOP instance UID [" + sopInstanceUid + "] from " + provider);
		}

		dicomImage.addGroups(original);
    }

    /**
     * An image counts as RGB when tag 462 is present and ImagingUtils reports 3 components for it.
     * A null tag counts as not RGB.
     */
    private boolean isRgb() {
        String photoTag = (String) header.getElementValue(imageId, 462);
        return photoTag == null ? false : ImagingUtils.getNumberOfComponents(photoTag) == 3;
    }

    /**
     * The preconditions are checked before any pixel work, so a failure leaves tag 478 and the
     * pixel data unset. After the pixels are filled, the pixel representation from the header is
     * written to tag 478.
     */
    private void copyPixelData() throws DicomException {
        if (isMultiFrame()) {
            throw new DicomException("Cannot create DicomObject for a multi-frame image"); // $NON-NLS-1$
        }

        if (imageId == null) {
            throw new DicomException("Cannot copy pixel data if ImageId is not set"); // $NON-NLS-1$
        }

        if (dataset == null) {
            throw new DicomException("Cannot copy pixel data if Dataset is not set"); // $NON-NLS-1$
        }

        if (isRgb()) {
            fillRgbPixels();
        } else {
            fillGrayscalePixels();
        }

        int pixrep = SeriesHeaderUtils.getPixelRepresentation(header, imageId);
        dicomImage.set(478, new Integer(pixrep));
    }

    /**
     * Fills one int per pixel from the loaded cached image, for example 262144 values for 512 by
     * 512, with the component count passed as the source step. The values are clamped and then
     * written as 16-bit data.
     */
    private void fillGrayscalePixels() throws DicomException {
        ImageParameters params = dataset.getImageParameters(imageId);
        final int height = params.getHeight();
        int width = params.getWidth();
        int[] pixelData = new int[width * height];
        int nSlots = params.getNumberOfComponents();

        CachedImage cachedImage = dataset.getImageData(imageId);
        if (cachedImage == null || !cachedImage.isLoaded()) {
            throw new IllegalStateException("No valid pixel data in image buffer");
        }

        cachedImage.copyPixels(0, nSlots, pixelData, 0, 1, pixelData.length, 1);
        clampPixels(pixelData);

        dicomImage.imagePixelData(height, width, 16, 16, 15, pixelData);
    }

    /**
     * Requires exactly 3 components per pixel and allocates three ints per pixel, for example
     * 196608 for 256 by 256. An image that is not loaded throws IllegalStateException.
     */
    private void fillRgbPixels() throws DicomException {
        ImageParameters params = dataset.getImageParameters(imageId);
        int nSamplesPerPixel = params.getNumberOfComponents();
        if (nSamplesPerPixel != 3) {
            throw new IllegalArgumentException("RGB volume has " + nSamplesPerPixel + " samples/pixel, not " + 3);
        }

        int nRows = params.getHeight();
        int nCols = params.getWidth();
        int nPlanes = nRows * nCols;
        int[] rgbPixelData = new int[nPlanes * 3];
        Log.trace("pixelData is size " + rgbPixelData.length);

        CachedImage cachedImage = dataset.getImageData(imageId);
        if (cachedImage == null || !cachedImage.isLoaded()) {
            throw new IllegalStateException("No valid pixel data in image buffer");
        }

        cachedImage.copyPixels(0, 1, rgbPixelData, 0, 1, nPlanes, nSamplesPerPixel);
        clampPixels(rgbPixelData);

        byte[] byteData = new byte[rgbPixelData.length];
        for (int i = 0; i < rgbPixelData.length; i++) {
            // The cast keeps only the low 8 bits of each clamped value, so 300 becomes 44.
            byteData[i] = (byte) rgbPixelData[i];
        }

        dicomImage.imagePixelData(nRows, nCols, 0, byteData);
    }

    /**
     * Each value keeps its low 16 bits, has the header's pixel value shift subtracted, and is
     * clamped to the range from getMinPixelValue and getMaxPixelValue. For example, raw 0x10010
     * becomes 16; with a shift of 1024 that gives -1008, and with a minimum of -1000 the result is
     * -1000. When the header defines no bounds, the limits are the int extremes and nothing is
     * clamped.
     */
    private void clampPixels( int[] pixelData ) {
        final int minValue = getMinPixelValue();
        final int maxValue = getMaxPixelValue();
        final int pixelValueRescaleIntercept = SeriesHeaderUtils.getPixelValueShift(this.header, this.imageId);
        for (int i = 0; i < pixelData.length; ++i) {
            int pixel = (pixelData[i] & 0xFFFF) - pixelValueRescaleIntercept;
            if (pixel < minValue) {
                pixel = minValue;
            } else if (pixel > maxValue) {
                pixel = maxValue;
            }
            pixelData[i] = pixel;
        }
    }

    /**
     * Integer.MIN_VALUE is the fallback when tag 479 is absent. For a signed pixel representation
     * the low 16 bits are reinterpreted as a short, so 65535 becomes -1.
     */
    private int getMinPixelValue() {
        int minPixelValue = header.getElementValueInt(this.imageId, 479, Integer.MIN_VALUE);
        if (minPixelValue != Integer.MIN_VALUE) {
            if (SeriesHeaderUtils.isSignedPixelRepresentation(this.header, this.imageId)) {
                minPixelValue = (short) minPixelValue;
            }
        }
        return minPixelValue;
    }

    /**
     * Integer.MAX_VALUE is the fallback when tag 480 is absent. The signed reinterpretation
     * mirrors getMinPixelValue.
     */
    private int getMaxPixelValue() {
        int maxPixelValue = header.getElementValueInt(this.imageId, 480, Integer.MAX_VALUE);
        if (maxPixelValue != Integer.MAX_VALUE) {
            if (SeriesHeaderUtils.isSignedPixelRepresentation(this.header, this.imageId)) {
                maxPixelValue = (short) maxPixelValue;
            }
        }
        return maxPixelValue;
    }
}

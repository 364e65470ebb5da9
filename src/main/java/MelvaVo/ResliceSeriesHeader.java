/*
 * Describes a resampled volume built from a source series, computing geometry values itself and
 * reading everything else from the source. Construction checks the series type, derives square
 * in-plane spacing and slice spacing from the first and last sorted images, and takes orientation
 * and origin from the series image. It then sizes the grid from those spacings. Origin, direction
 * and spacing setters advance a shared StateTracker, and getElementValue derives per-slice values
 * from origin, normal and slice index.
 */
package MelvaVo;

import DataStructures.StateTracker;

import DateUtilities.DateUtilities;

import com.syrobex.lib.dicomtools.DicomTagMultiplicity;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ResliceSeriesHeader extends AbstractSeriesHeader {
    private static final String[] imageTypes = new String[] { "DERIVED", "SECONDARY", "MPR" };
    private static final String REFORMAT_TYPE = "REFORMAT";
    private static final String APP_NAME = "MelvaVo";

    private final ImageSeries series;
    private final String baseUid;
    private final int seriesNumber;
    private final Date creationDate = new Date();
    private final String sourceUid;

    /**
     * The shift is subtracted from the original range in the constructor and reported per image
     * except in RGB mode.
     */
    private int pixelValueShift;
    private int minPixelValue;
    private int maxPixelValue;

    /**
     * Grid size in samples; depth is also the image count.
     */
    private int height = 0;
    private int width = 0;
    private int depth = 0;

    private Coordinate4D origin = Coordinate4D.ZERO_COORD;
    private Coordinate4D rowVector = Coordinate4D.X_VECTOR;
    private Coordinate4D columnVector = Coordinate4D.Y_VECTOR;

    /**
     * These unit defaults are replaced by computeSpacing during construction.
     */
    private double pixelWidth = 1.0;
    private double pixelHeight = 1.0;
    private double sliceSpacing = 1.0;
    /**
     * Zero makes getElementValue report the dataset's own gap for element 205; any other value
     * makes it report null.
     */
    private double sliceGap = 0.0;
    private LinearTransform1D pixelTransform;

    private StateTracker stateTracker = new StateTracker();
    private boolean rgb = false;

    public ResliceSeriesHeader(ImageSeries series, String baseUid, String sourceUid, DoubleRange originalRange,
            LinearTransform1D pixelTransform) {
        // Must run before the cast below so that another series type gets an
        // IllegalArgumentException rather than a ClassCastException.
        checkResliceable(series);
        this.series = series;
        this.baseUid = baseUid;
        this.seriesNumber = this.series.getDataset().getSeriesNumber();
        this.sourceUid = sourceUid;
        this.pixelValueShift = ((FoviaSourceDataset)series).getPixelValueShift();
        // The original range minus the shift, rounded: a range of 0 to 4095 with shift 1024 gives
        // -1024 and 3071.
        this.minPixelValue = (int)Math.round(originalRange.getMinimum() - pixelValueShift);
        this.maxPixelValue = (int)Math.round(originalRange.getMaximum() - pixelValueShift);
        this.pixelTransform = pixelTransform;

        initialize();
    }

    private void initialize() {
        // Spacing must be set first because computeDimensions divides the physical extents by it.
        computeSpacing();

        ImageParameters params = getImageParameters();
        setOrientation(ViewOrientation.getViewOrientationFromSliceNormal(params.getNormalVector()));
        setOrigin(params.getImageOriginWorld());

        computeDimensions();
    }

    /**
     * Extents are (width-1) times pixel width, (height-1) times pixel height, and the
     * first-to-last origin distance, and each axis gets ceil(extent/spacing)+1 samples. A 512-wide
     * image at 0.7 mm resampled at 0.5 mm gives ceil(357.7/0.5)+1 = 717 columns, and 100 slices 2
     * mm apart give 100.
     */
    private void computeDimensions() {
        List ids = series.getImageIds();
        // Sorts the returned list with the series comparator so that index 0 and the last index
        // are the end slices.
        Collections.sort(ids, new ImageComparatorProvider().getComparator(series));

        ImageParameters firstParams = series.getImageParameters((ImageId)ids.get(0));
        ImageParameters lastParams = series.getImageParameters((ImageId)ids.get(ids.size() - 1));

        double[] imageSizes = new double[] { (firstParams.getWidth() - 1) * firstParams.getPixelWidth(),
                (firstParams.getHeight() - 1) * firstParams.getPixelHeight(),
                lastParams.getImageOriginWorld().spatialDistanceFrom(firstParams.getImageOriginWorld()) };
        double[] spacing = getPixelSpacing();

        int[] dimensions = new int[3];
        for (int i = 0; i < dimensions.length; i++)
            dimensions[i] = (int)Math.ceil(imageSizes[i] / spacing[i]) + 1;

        setDimensions(dimensions);
    }

    /**
     * Slice spacing is the first-to-last origin distance over the number of gaps, so 100 images
     * spanning 198 mm give 2 mm. Both in-plane spacings then take the smaller value, making pixels
     * square: 0.7 by 0.5 becomes 0.5 by 0.5. At least one image is needed for get(0).
     */
    private void computeSpacing() {
        List ids = series.getImageIds();
        Collections.sort(ids, new ImageComparatorProvider().getComparator(series));

        ImageParameters firstParams = series.getImageParameters((ImageId)ids.get(0));
        ImageParameters lastParams = series.getImageParameters((ImageId)ids.get(ids.size() - 1));

        this.pixelWidth = firstParams.getPixelWidth();
        this.pixelHeight = firstParams.getPixelHeight();
        this.sliceSpacing = lastParams.getImageOriginWorld().minus(firstParams.getImageOriginWorld()).spatialLength()
                / (ids.size() - 1);

        double minPixelSpacing = Math.min(pixelWidth, pixelHeight);
        this.pixelWidth = minPixelSpacing;
        this.pixelHeight = minPixelSpacing;
    }

    public StateTracker getStateTracker() {
        return stateTracker;
    }

    public Coordinate4D getOrigin() {
        return new Coordinate4D(origin);
    }

    public void setOrigin(Coordinate4D value) {
        this.origin = new Coordinate4D(value);
        notifyChanged();
    }

    public Coordinate4D getColumnVector() {
        return new Coordinate4D(columnVector);
    }

    public void setColumnVector(Coordinate4D columnVector) {
        // Stores a spatially normalized vector, so callers may pass any length.
        this.columnVector = new Coordinate4D(columnVector).normalizeSpatialLength();
        notifyChanged();
    }

    public Coordinate4D getRowVector() {
        return new Coordinate4D(rowVector);
    }

    public void setRowVector(Coordinate4D rowVector) {
        this.rowVector = new Coordinate4D(rowVector).normalizeSpatialLength();
        notifyChanged();
    }

    /**
     * Cross product of row and column, negated when it classifies as axial; slice positions in
     * getElementValue step along this vector.
     */
    public Coordinate4D getNormalVector() {
        Coordinate4D cross = rowVector.cross(columnVector);
        if (ViewOrientation.getViewOrientationFromSliceNormal(cross) == ViewOrientation.AXIAL)
            return cross.times(-1.0D);
        return cross;
    }

    public double[] getPixelSpacing() {
        return new double[] { pixelWidth, pixelHeight, sliceSpacing };
    }

    /**
     * Expects width, height and slice spacing in that order, matching getPixelSpacing.
     */
    public void setPixelSpacing(double[] value) {
        this.pixelWidth = value[0];
        this.pixelHeight = value[1];
        this.sliceSpacing = value[2];
        notifyChanged();
    }

    public int[] getDimensions() {
        return new int[] { width, height, depth };
    }

    /**
     * Order is width, height, depth; unlike the geometry setters, this does not advance the state
     * tracker.
     */
    public void setDimensions(int[] dims) {
        width = dims[0];
        height = dims[1];
        depth = dims[2];
    }

    public double getSliceGap() {
        return sliceGap;
    }

    public void setSliceGap(double sliceGap) {
        this.sliceGap = sliceGap;
    }

    /**
     * Maps the series image's row and column vectors through the given orientation and stores them
     * through the setters, which normalize each and notify twice.
     */
    public void setOrientation(ViewOrientation value) {
        ImageParameters params = getImageParameters();
        Coordinate4D[] orientation = value.convertOrientation(new Coordinate4D[] { params.getRowVector(),
                params.getColumnVector() });
        setRowVector(orientation[0]);
        setColumnVector(orientation[1]);
    }

    @Override
    public int getNumberOfImages() {
        return depth;
    }

    @Override
    public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
        // RGB output carries no shift.
        return rgb ? 0 : pixelValueShift;
    }

    @Override
    public int getImageFrameNumber(int n) throws SeriesHeaderMissingValueException {
        return 0;
    }

    @Override
    public boolean hasImagePercentile(int imageIndex, String type) {
        return false;
    }

    @Override
    public double getImagePercentile(int imageIndex, String type) throws SeriesHeaderMissingValueException {
        throw new SeriesHeaderMissingValueException("Not implemented");
    }

    // Tags supplied for every modality.
    private static int[] getCommonTags() {
        return new int[] { 426, 428, 65, 71, 97, 84, 105, 236, 430, 58, 122, 470, 441, 440, 205, 451, 466, 467, 475,
                476, 477, 478, 463, 473, 479, 480, 487, 488, 63 };
    }

    private static int[] getCtTags() {
        return new int[] { 489, 490 };
    }

    private static int[] getMrTags() {
        return new int[] { 221 };
    }

    private static int[] getPetTags() {
        return new int[] { 489, 490 };
    }

    /**
     * One id per slice up to depth, each from getImageId.
     */
    public List getImageIdList() {
        List ids = new ArrayList();
        for (int i = 0; i < getNumberOfImages(); i++)
            ids.add(getImageId(i));
        return ids;
    }

    /**
     * imageNumber is zero-based, but elements 63 and 430 use the one-based number, so slice 0
     * yields baseUid + ".1". Unlisted elements come from the source series image, except sequences
     * other than 1211, which yield null.
     */
    public Object getElementValue(int imageNumber, int tag) {
        int dicomImageNumber = imageNumber + 1;
        switch (tag) {
        case 65:
            return createDDate(DateUtilities.getDicomDateString(creationDate));
        case 71:
            return DateUtilities.getDicomTimeString(creationDate);
        case 58:
            return imageTypes;
        case 84:
            return "Acme Imaging Corp";
        case 105:
            return APP_NAME;
        case 97:
            return sourceUid;
        case 426:
            return baseUid;
        case 428:
            return new Integer(seriesNumber);
        case 236:
            return ProductInfo.getDisplayVersion();
        case 122:
            return REFORMAT_TYPE;
        case 451:
            // Distance along the normal: slice 3 at 2 mm spacing gives 6.0.
            return new Float(sliceSpacing * imageNumber);
        case 440:
            // Steps from the origin along getNormalVector, so slice 3 at 2 mm lies 6 mm away.
            return toPositionValues(origin.plus(getNormalVector().times(sliceSpacing * imageNumber)));
        case 441:
            return toOrientationValues(rowVector, columnVector);
        case 466:
            return new Integer(height);
        case 467:
            return new Integer(width);
        case 463:
            return new Integer(0);
        case 462:
            ImageId imageId = series.getSeriesImageId();
            return rgb ? "RGB" : series.getSeriesHeader().getElementValue(imageId, tag);
        case 470:
            // Height comes before width in this pair.
            return new Object[] { new Float(pixelHeight), new Float(pixelWidth) };
        case 473:
            return null;
        case 475:
            return rgb ? 8 : 16;
        case 476:
            return getBitsStored();
        case 477:
            return getBitsStored().intValue() - 1;
        case 478:
            return rgb ? 0 : getPixelRepresentation();
        case 479:
            return rgb ? 0 : new Integer(minPixelValue);
        case 480:
            return rgb ? 255 : new Integer(maxPixelValue);
        case 487:
            Float dicomWindowCenter = getWindowCentre();
            return dicomWindowCenter == null ? null : new Object[] { dicomWindowCenter };
        case 488:
            Float dicomWindowWidth = getWindowWidth();
            return dicomWindowWidth == null ? null : new Object[] { dicomWindowWidth };
        case 63:
            return baseUid + "." + dicomImageNumber;
        case 430:
            return new Integer(dicomImageNumber);
        case 490:
            return rgb ? 1.0f : new Float(pixelTransform.getScale()).floatValue();
        case 489: {
            // Folds the shift into the offset: offset -1024, shift 1024 and scale 1 give 0.
            return rgb ? 0.0f : new Float(pixelTransform.getOffset()
                    + pixelValueShift * pixelTransform.getScale()).floatValue();
        }
        case 221:
            return new Float(sliceSpacing);
        case 205:
            // Reports the dataset gap only when no explicit gap was set.
            return sliceGap == 0 ? Double.valueOf(getDatasetSliceGap()) : null;
        default:
            if (tag != 1211 && DicomTagMultiplicity.isSequence(tag)) {
                return null;
            }

            ImageId id = series.getSeriesImageId();
            return series.getSeriesHeader().getElementValue(id, tag);
        }
    }

    /**
     * Element 478 of the source series image, defaulting to 0.
     */
    private Integer getPixelRepresentation() {
        ImageId id = series.getSeriesImageId();
        return series.getSeriesHeader().getElementValueInt(id, 478, 0);
    }

    /**
     * RGB returns 8 before element 476 is read; element 477 is this value minus one.
     */
    private Integer getBitsStored() {
        if (rgb)
            return 8;

        ImageId id = series.getSeriesImageId();
        return series.getSeriesHeader().getElementValueInt(id, 476, 0);
    }

    private static void addTags(Collection tags, int[] newTags) {
        for (int i = 0; i < newTags.length; i++) {
            tags.add(new Integer(newTags[i]));
        }
    }

    public Collection getTagsForModality() {
        String modality = getSeriesModality();
        return tagsForModality(modality);
    }

    /**
     * Common tags plus extras for CT, MR or PT; the HashSet drops duplicates, and a null or other
     * modality gets only the common set.
     */
    public static Collection tagsForModality(String modality) {
        Collection tags = new HashSet();

        addTags(tags, getCommonTags());

        if (Modality.CT.getModalityString().equals(modality))
            addTags(tags, getCtTags());

        if (Modality.MR.getModalityString().equals(modality))
            addTags(tags, getMrTags());

        if (Modality.PT.getModalityString().equals(modality))
            addTags(tags, getPetTags());

        return tags;
    }

    private Float getWindowCentre() {
        // Return null if the image does not have a window level set.
        ImageId id = series.getSeriesImageId();
        WindowLevel window = series.getWindowLevel(id);
        return window == null ? null : new Float(WindowLevel.convertToDicomWindowCentre(window.getCentre()));
    }

    private Float getWindowWidth() {
        // Return null if the image does not have a window level set.
        ImageId id = series.getSeriesImageId();
        WindowLevel window = series.getWindowLevel(id);
        return window == null ? null : new Float(WindowLevel.convertToDicomWindowWidth(window.getWidth()));
    }

    /**
     * Geometry source for initialize and setOrientation: the series image, not a particular slice.
     */
    private ImageParameters getImageParameters() {
        ImageId id = series.getSeriesImageId();
        return series.getImageParameters(id);
    }

    private Object[] toPositionValues(Coordinate4D position) {
        return new Object[] { new Float(position.getX()), new Float(position.getY()),
                new Float(position.getZ()) };
    }

    private Object[] toOrientationValues(Coordinate4D row, Coordinate4D col) {
        return new Object[] { new Float(row.getX()), new Float(row.getY()), new Float(row.getZ()),
                new Float(col.getX()), new Float(col.getY()), new Float(col.getZ()) };
    }

    public LinearTransform1D getPixelTransform() {
        return pixelTransform;
    }

    private void notifyChanged() {
        stateTracker.change();
    }

    public static String getResliceError(ImageSeries imageSeries) {
        // Only FoviaSourceDataset is accepted. A null return means the series can be resliced.
        if (imageSeries instanceof FoviaSourceDataset)
            return null;

        return "Cannot reslice this series - internal program error.";
    }

    /**
     * Throws before any field is assigned, so no partly built header exists.
     */
    private void checkResliceable(ImageSeries series) {
        String notResliceableString = getResliceError(series);
        if (notResliceableString != null)
            throw new IllegalArgumentException("Dataset cannot be resliced: " + notResliceableString);
    }

    @Override
    public DisplayShutter getImageDisplayShutter(int i) {
        return null;
    }

    /**
     * Changes the shift and several pixel-format answers without notifying the state tracker.
     */
    public void setRgb(boolean rgb) {
        this.rgb = rgb;
    }

    public double getDatasetSliceGap() {
        // Element 205 of the source series image, with sliceSpacing passed as the default.
        return series.getSeriesHeader().getElementValueDouble(series.getSeriesImageId(), 205, sliceSpacing);
    }
}

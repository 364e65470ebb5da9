/*
 * Stores one markup item's type, position, text, offsets, vectors, measurement settings, polygons
 * and image grid as private DICOM elements on a supplied DicomObject. Each setter and getter pair
 * writes and reads one element. No value is cached, so every call goes straight to dicomObject,
 * and a read returns whatever that object holds at the time. Polygons and the image grid transform
 * are split across several elements and put back together on reading. getPolygons uses the stored
 * count and lengths, and getImageGridTransform needs all four grid parts. Several setters ignore
 * null input, so a partial update keeps the earlier values.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.PrivateElementUtils;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGridTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes one item's private attributes on dicomObject. Coordinates, doubles and integers
 * are addressed through frameIndex, so each instance works on a single frame's values.
 */
public class MeasurementItem
{
    /**
     * Passed as the fallback value to readDouble in getMinimumLength.
     */
    private static final double DEFAULT_MINIMUM_LENGTH = 0.001;

    /**
     * All text lines are stored as one string joined with this separator, and getText splits on
     * it. A line that itself contains a newline therefore comes back as several lines.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Only getIndex returns this value, and it is never used to address elements; frameIndex does
     * that. Unlike the other fields it is not final.
     */
    private int index;

    /**
     * This holds the caller's object as given, with no copy. Every read and write goes to it
     * directly, so changes made through another reference are seen at once.
     */
    private final DicomObject dicomObject;

    /**
     * This is handed to the coordinate, number, polygon and slice accessors. The markup type,
     * dataset tool id, text and calibrated flag calls do not take it, so they are not addressed
     * per frame.
     */
    private final int frameIndex;

    /**
     * dicomObject must not be null. The fields are assigned before the check, but a throw leaves
     * no instance for anyone to use.
     */
    public MeasurementItem(DicomObject dicomObject, int index, int frameIndex)
        throws DicomException
    {
        this.index = index;
        this.dicomObject = dicomObject;
        if (dicomObject == null) {
            throw new DicomException("Missing GraphicAnnotationSequence");
        }
        this.frameIndex = frameIndex;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Type and position are written for every measurement. Label text and anchor are written only
     * for Measurement, and a null label array or anchor leaves the stored value as it was.
     */
    public void setMarkup(String type, Measurement measurement)
        throws DicomException
    {
        // The type is written before the position. If writing the position throws, the new type is
        // already stored.
        PrivateElement.setPrivateString(dicomObject, PrivateElement.IMS_IV_MARKUP_TYPE,
            type, true);
        // measurement must not be null, because getPosition is called on it before the instanceof
        // check.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_POSITION, measurement.getPosition(), frameIndex);
        if (measurement instanceof AbstractMeasurement) {
            AbstractMeasurement measurementBase = (AbstractMeasurement)measurement;
            // setText and setTextOffset each return early on null. A measurement with no label
            // lines therefore still gets its anchor written, and the reverse also holds.
            setText(measurementBase.getLabelLines());
            setTextOffset(measurementBase.getAnchorPoint());
        }
    }

    /**
     * The setters skip a null origin or vector. After a partial write, getImageGridTransform
     * returns null because it needs all four values.
     */
    public void setGridTransform(ImageGridTransform gridTransform)
        throws DicomException
    {
        // gridTransform must not be null. The four writes are independent, so a throw partway
        // leaves the earlier ones stored.
        setImageGridOrigin(gridTransform.getOrigin());
        setImageGridPixelRowVector(gridTransform.getPixelRowVector());
        setImageGridPixelColumnVector(gridTransform.getPixelColumnVector());
        // The calibrated flag is always written, even when the origin or vectors were skipped. A
        // later read can therefore find the flag without the full geometry.
        setImageGridCalibrated(gridTransform.isCalibrated());
    }

    public String getMarkupType()
        throws DicomException
    {
        // This is not addressed by frameIndex, unlike the position read in getMarkupPosition.
        return PrivateElement.getPrivateString(dicomObject, PrivateElement.IMS_IV_MARKUP_TYPE);
    }

    public Coordinate4D getMarkupPosition()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_POSITION, frameIndex);
    }

    public void setText(String[] text)
        throws DicomException
    {
        // Null means leave the stored text unchanged, not clear it.
        if (text == null) {
            return;
        }
        // Example: {"a", "b"} is stored as the single text "a\nb". Text is not addressed by
        // frameIndex.
        PrivateElementUtils.writeText(dicomObject, PrivateElement.IMS_IV_MARKUP_TEXT,
                                      StringJoin.arrayJoin(text, LINE_SEPARATOR));
    }

    public String[] getText()
        throws DicomException
    {
        // Splitting "a\nb" on the separator gives ["a", "b"], which matches the array that setText
        // joined.
        List lines = StringSplit.split(PrivateElementUtils.readText(
            dicomObject, PrivateElement.IMS_IV_MARKUP_TEXT), LINE_SEPARATOR);
        // The list is copied into a String[] of the same size, so callers get an array rather than
        // the list.
        return (String[])lines.toArray(new String[lines.size()]);
    }

    public void setTextOffset(Coordinate4D offset)
        throws DicomException
    {
        // Null leaves the stored offset unchanged; the other offset setters behave the same way.
        if (offset == null) {
            return;
        }
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_TEXT_OFFSET, offset, frameIndex);
    }

    public Coordinate4D getTextOffset()
        throws DicomException
    {
        // This reads with the same frameIndex used by setTextOffset, so it returns the offset that
        // this frame last stored.
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_TEXT_OFFSET, frameIndex);
    }

    public void setSagittalTextOffset(Coordinate4D offset)
        throws DicomException
    {
        if (offset == null) {
            return;
        }
        // The sagittal offset has its own element, separate from the main text offset, so one item
        // can keep both.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_SAGITTAL_TEXT_OFFSET, offset, frameIndex);
    }

    public Coordinate4D getSagittalTextOffset()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_SAGITTAL_TEXT_OFFSET, frameIndex);
    }

    public void setDefaultTextOffset(Coordinate4D offset)
        throws DicomException
    {
        if (offset == null) {
            return;
        }
        // The default offset also has its own element, separate from the main and sagittal text
        // offsets.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_DEFAULT_TEXT_OFFSET, offset, frameIndex);
    }

    public Coordinate4D getDefaultTextOffset()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_DEFAULT_TEXT_OFFSET, frameIndex);
    }

    /**
     * Unlike the offset setters, this has no null check, and a null is passed on to
     * writeCoordinate as it is. The orthogonal and vector setters below behave the same way.
     */
    public void setHalfVector(Coordinate4D halfVector)
        throws DicomException
    {
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_HALF_VECTOR, halfVector, frameIndex);
    }

    public Coordinate4D getHalfVector()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_HALF_VECTOR, frameIndex);
    }

    public void setOrthogonalPosition(Coordinate4D orthogonalPosition)
        throws DicomException
    {
        // Stored per frame, in an element separate from the markup position written by setMarkup.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_POSITION, orthogonalPosition, frameIndex);
    }

    public Coordinate4D getOrthogonalPosition()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_POSITION, frameIndex);
    }

    public void setOrthogonalHalfVector(Coordinate4D orthogonalHalfVector)
        throws DicomException
    {
        // This pairs with setOrthogonalPosition in the same way that setHalfVector pairs with the
        // markup position.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR, orthogonalHalfVector, frameIndex);
    }

    public Coordinate4D getOrthogonalHalfVector()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR, frameIndex);
    }

    public void setVector1(Coordinate4D vector1)
        throws DicomException
    {
        // vector1 and vector2 are kept in two separate elements, each addressed by frameIndex.
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VECTOR1, vector1, frameIndex);
    }

    public Coordinate4D getVector1()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VECTOR1, frameIndex);
    }

    public void setVector2(Coordinate4D vector2)
        throws DicomException
    {
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VECTOR2, vector2, frameIndex);
    }

    public Coordinate4D getVector2()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VECTOR2, frameIndex);
    }

    public void setDatasetToolId(String datasetToolId)
        throws DicomException
    {
        // The dataset tool id is not addressed by frameIndex, so it is stored once for the item.
        PrivateElement.setPrivateString(dicomObject, PrivateElement.IMS_IV_MARKUP_DATASET_TOOL_ID,
            datasetToolId, true);
    }

    public String getDatasetToolId()
        throws DicomException
    {
        return PrivateElement.getPrivateString(dicomObject, PrivateElement.IMS_IV_MARKUP_DATASET_TOOL_ID);
    }

    public void setDistanceCalibration(double distanceCalibration)
        throws DicomException
    {
        // Written per frame, and getDistanceCalibration reads it back with the same frameIndex.
        PrivateElementUtils.writeDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_DISTANCE_CALIBRATION, distanceCalibration, frameIndex);
    }

    public double getDistanceCalibration()
        throws DicomException
    {
        // -1.0 is the fallback value handed to readDouble.
        return PrivateElementUtils.readDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_DISTANCE_CALIBRATION, -1.0, frameIndex);
    }

    public void setMinimumLength(double minimumLength)
        throws DicomException
    {
        // The minimum length is written per frame. When nothing is stored, the getter falls back
        // to DEFAULT_MINIMUM_LENGTH.
        PrivateElementUtils.writeDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_MINIMUM_LENGTH, minimumLength, frameIndex);
    }

    public double getMinimumLength()
        throws DicomException
    {
        return PrivateElementUtils.readDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_MINIMUM_LENGTH, DEFAULT_MINIMUM_LENGTH, frameIndex);
    }

    public void setImageGridOrigin(Coordinate4D origin)
        throws DicomException
    {
        if (origin == null) {
            return;
        }
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_ORIGIN, origin, frameIndex);
    }

    /**
     * Only getImageGridTransform calls this getter and the other two grid getters below. That is
     * why they are private while their setters are public.
     */
    private Coordinate4D getImageGridOrigin()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_ORIGIN, frameIndex);
    }

    public void setImageGridPixelRowVector(Coordinate4D pixelRowVector)
        throws DicomException
    {
        if (pixelRowVector == null) {
            return;
        }
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_PIXEL_ROW_VECTOR, pixelRowVector, frameIndex);
    }

    private Coordinate4D getImageGridPixelRowVector()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_PIXEL_ROW_VECTOR, frameIndex);
    }

    public void setImageGridPixelColumnVector(Coordinate4D pixelColumnVector)
        throws DicomException
    {
        if (pixelColumnVector == null) {
            return;
        }
        PrivateCoordinateCodec.writeCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_PIXEL_COLUMN_VECTOR, pixelColumnVector, frameIndex);
    }

    private Coordinate4D getImageGridPixelColumnVector()
        throws DicomException
    {
        return PrivateCoordinateCodec.readCoordinate(dicomObject,
            PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_PIXEL_COLUMN_VECTOR, frameIndex);
    }

    public void setImageGridCalibrated(boolean calibrated)
        throws DicomException
    {
        // Stored as the text "true" or "false", and the getter compares it case-insensitively.
        PrivateElementUtils.writeText(dicomObject, PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_IS_CALIBRATED,
            calibrated ? "true" : "false");
    }

    private Boolean getImageGridCalibrated()
        throws DicomException
    {
        String calibrated = PrivateElementUtils.readText(dicomObject, PrivateElement.IMS_IV_MARKUP_IMAGE_GRID_IS_CALIBRATED);
        // A missing value gives null rather than false, so getImageGridTransform can tell an
        // absent flag from an uncalibrated grid.
        if (calibrated == null) {
            return null;
        }
        // Lower-casing lets "TRUE" or "True" read as true. Any other non-null text reads as false.
        return "true".equals(calibrated.toLowerCase());
    }

    /**
     * Writes three elements in this order: the polygon count, one length per polygon, then all
     * points flattened. polygons must be a List of Lists of Coordinate4D. Example: polygons of 3
     * and 2 points store count 2, lengths [3, 2], and 5 points in 15 slots.
     */
    public void setPolygons(List polygons)
        throws DicomException
    {
        // polygons must not be null. The count is written first because getPolygons reads it to
        // decide how many lengths to load.
        PrivateElementUtils.writeInteger(dicomObject,
            PrivateElement.IMS_IV_MARKUP_NUMBER_OF_POLYGONS, polygons.size(), frameIndex);
        writePolygonLengths(polygons);
        // Points are written in the order that flatten returns. getPolygons splits them back using
        // the stored lengths, so the two orderings must match.
        writePolygonPoints(CollectionUtilities.flatten(polygons));
    }

    private void writePolygonLengths(List polygons)
        throws DicomException
    {
        // The element is set up with this frame and the polygon count. Each length is then written
        // at its polygon's position i.
        PrivateElement privateElement = new PrivateElement(frameIndex, polygons.size());
        for (int i = 0; i < polygons.size(); ++i) {
            // Each entry is cast to List, so a non-List entry throws ClassCastException and leaves
            // the earlier lengths already written.
            List polygon = (List)polygons.get(i);
            int length = polygon.size();
            // An empty polygon stores the length 0 and adds no points.
            privateElement.setPrivateSignedInteger(dicomObject,
                PrivateElement.IMS_IV_MARKUP_POLYGON_LENGTH, length, i);
        }
    }

    private void writePolygonPoints(List points)
        throws DicomException
    {
        // Each point takes three slots, and point i starts at i * 3. The fifth point (i = 4)
        // therefore starts at slot 12.
        PrivateElement privateElement = new PrivateElement(frameIndex, points.size() * 3);
        for (int i = 0; i < points.size(); ++i) {
            // Each point is cast to Coordinate4D, so any other type throws ClassCastException
            // partway through the write.
            Coordinate4D point = (Coordinate4D)points.get(i);
            PrivateCoordinateCodec.writeCoordinateAt(dicomObject,
                PrivateElement.IMS_IV_MARKUP_POINTS, point, privateElement, i * 3);
        }
    }

    /**
     * The total point count is not stored; it is the sum of the lengths. Lengths [3, 2] read 5
     * points, which unflatten splits back into lists of 3 and 2.
     */
    public List getPolygons()
        throws DicomException
    {
        // The stored polygon count sets how many lengths are read. Example: a count of 2 reads the
        // lengths at positions 0 and 1.
        List polygonLengths = readPolygonLengths(PrivateElementUtils.readInteger(
            dicomObject, PrivateElement.IMS_IV_MARKUP_NUMBER_OF_POLYGONS, frameIndex));
        int pointCount = 0;
        for (Iterator it = polygonLengths.iterator(); it.hasNext();) {
            Integer polygonLength = (Integer)it.next();
            pointCount += polygonLength.intValue();
        }
        // Only the summed number of points is read. Any stored points beyond that sum are ignored.
        List polygonPoints = readPolygonPoints(pointCount);
        return CollectionUtilities.unflatten(polygonLengths, polygonPoints);
    }

    private List readPolygonLengths(int count)
        throws DicomException
    {
        // This uses the same frame and size as writePolygonLengths, so position i reads back the
        // length of polygon i.
        PrivateElement privateElement = new PrivateElement(frameIndex, count);
        List polygonLengths = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            int length = privateElement.getPrivateSignedInteger(dicomObject,
                PrivateElement.IMS_IV_MARKUP_POLYGON_LENGTH, i);
            // Each length is boxed here, and getPolygons unboxes it with intValue when it sums the
            // point count.
            polygonLengths.add(new Integer(length));
        }
        return polygonLengths;
    }

    private List readPolygonPoints(int count)
        throws DicomException
    {
        List points = new ArrayList(count);
        // This is built with count * 3 to match writePolygonPoints, so slot i * 3 holds point i.
        PrivateElement privateElement = new PrivateElement(frameIndex, count * 3);
        for (int i = 0; i < count; ++i) {
            Coordinate4D point = PrivateCoordinateCodec.readCoordinateAt(dicomObject,
                PrivateElement.IMS_IV_MARKUP_POINTS, privateElement, i * 3);
            points.add(point);
        }
        return points;
    }

    public void setSliceSeparation(double sliceSeparation)
        throws DicomException
    {
        // The value sits alone at index 0 within this frame's element.
        PrivateElement privateElement = new PrivateElement(frameIndex, 1);
        privateElement.setPrivateDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_SLICE_SEPARATION, sliceSeparation, 0);
    }

    public double getSliceSeparation()
        throws DicomException
    {
        // The getter uses the same size 1 and index 0 as the setter, so it reads back the value
        // that setSliceSeparation stored.
        PrivateElement privateElement = new PrivateElement(frameIndex, 1);
        return privateElement.getPrivateDouble(dicomObject,
            PrivateElement.IMS_IV_MARKUP_SLICE_SEPARATION, 0);
    }

    public void setVolumeOfInterest(int volumeOfInterest)
        throws DicomException
    {
        // The int goes through an unsigned-short element, and getVolumeOfInterest reads it back
        // through the matching unsigned-short reader.
        PrivateElementUtils.writeUnsignedShort(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VOLUME_OF_INTEREST, volumeOfInterest, frameIndex);
    }

    public int getVolumeOfInterest()
        throws DicomException
    {
        return PrivateElementUtils.readUnsignedShort(dicomObject,
            PrivateElement.IMS_IV_MARKUP_VOLUME_OF_INTEREST, frameIndex);
    }

    /**
     * Returns null unless origin, both pixel vectors and the calibrated flag are all present.
     */
    public ImageGridTransform getImageGridTransform()
        throws DicomException
    {
        // All four parts are read before the null check. A throw from any one read aborts the
        // call, even when another part is missing.
        Coordinate4D origin = getImageGridOrigin();
        Coordinate4D pixelRowVector = getImageGridPixelRowVector();
        Coordinate4D pixelColumnVector = getImageGridPixelColumnVector();
        Boolean calibrated = getImageGridCalibrated();
        if (origin == null || pixelRowVector == null || pixelColumnVector == null ||
            calibrated == null) {
            return null;
        }
        // calibrated is auto-unboxed here, and the null check above prevents a
        // NullPointerException.
        return new ImageGridTransform(origin, pixelRowVector, pixelColumnVector, calibrated);
    }
}

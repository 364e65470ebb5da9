/*
 * Static helpers for reading and comparing DICOM values. Comparison descends from
 * compareDicomObjects through compareTags and compareJdtValues into compareJdtArrays and
 * compareJdtTypes, and nested objects recurse back into compareDicomObjects. At every level null
 * means a match and a string is the first mismatch, where the walk stops. getPixelSpacing chooses
 * a spacing source by modality, falls back through the ultrasound region extractor and then checks
 * shape, type and range. The remaining methods read frame counts, pixel counts, arrays and
 * photometric flags through DicomValueAccessor and apply defaults for missing values.
 */
package com.syrobex.lib.dicomtools;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDateRange;
import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.TagValue;
import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Series of convenience methods to make it easier to deal with the DICOM Objects
 */
public class DicomUtils {
    /**
     * Fixed prefix of each id built by generatePatientId.
     */
    private static final String PREFIX = "IMS";

    /**
     * Keeps the low 32 bits of a sign-extended int, which turns a negative hash into its unsigned
     * value.
     */
    private static final long MASK_32 = 0xFFFFFFFFL;

    /**
     * Classes that compareJdtValues compares itself, Float and Double by tolerance and the rest by
     * equals; any other class goes to compareJdtTypes.
     */
    private static final List COMPARABLE_CLASSES = CollectionUtilities.finalList(new Class[]{Integer.class, Short.class,
                                                                                 Long.class, Float.class,
                                                                                 Double.class, String.class});

    /**
     * Allowed difference as a fraction of the expected value: for 100.0 the bound is 0.001.
     */
    private static final double RELATIVE_TOLERANCE = 1e-5;
    /**
     * getPixelSpacing returns null when a spacing is at or below this minimum or at or above the
     * maximum below.
     */
    private static final double MINIMUM_PIXEL_SPACING_THRESHOLD = 1e-10;
    private static final double MAXIMUM_PIXEL_SPACING_THRESHOLD = 1e6;
    private static final int PIXEL_SPACING_ARRAY_LENGTH = 2;
    /**
     * Neutral multiplier returned when no usable magnification factor is given.
     */
    private static final double IDENTITY_FACTOR = 1.0;

    public static Date getSeriesDateTime(DicomObject dObj) {
        return getDateTime(dObj, 65, 71);
    }


    public static Date getDateTime(DicomObject dObj, int dateTag, int timeTag) {
        // The cast requires the date tag to hold a DDate. With no date there is no result, even
        // when a time is present.
        DDate date = (DDate) dObj.get(dateTag);
        if (date == null) {
            return null;
        }

        String time = (String) dObj.get(timeTag);

        // The date is written out as its DICOM string and parsed back into a Date, then
        // DateUtilities merges the time string, which may be null.
        Date justDate = DateUtilities.getDate(date.toDICOMString());


        return DateUtilities.getDate(justDate, time);
    }

    /**
     * creates a long with group/element where group is the upper 32 bits, and element is the lower 32
     */
    public static long makeGroupElementKey(int group, int element) {
        // Example: group 8 and element 96 give 8 * 2^32 + 96 = 34359738464. The element is added
        // after sign extension, so only a non-negative element leaves the upper half equal to
        // group.
        return ((long) group << 32) + element;

    }

    /**
     * generates a new id based on MRN string
     */
    public static String generatePatientId(String patientId) {
        // this hash only uses the lower 4 bytes
        long lower32 = patientId.hashCode();

        // convert to unsigned
       
        return String.format("%s%010d", PREFIX, (MASK_32 & lower32));
    }

    /**
     * generates a display string that represents a tag.
     * <p/>
     * Example output:"Modality(8, 96)"
     */
    public static String tagToString(TagValue tag) {
        return
                DDict.getDescription(DDict.lookupDDict(tag.getGroup(), tag.getElement())) + '(' + tag.getGroup() + ", " +
                tag.getElement() + ')';
    }


    /**
     * Compare two dicom objects.
     *
     * @return true if they are equal, false otherwise
     */
    public static boolean dicomObjectsEqual(DicomObject obj1, DicomObject obj2) {
        return compareDicomObjects(obj1, obj2) == null;
    }


    /**
     * Compare two dicom objects.
     *
     * @return null if they are the same, otherwise an error message.
     */
    public static String compareDicomObjects(DicomObject obj1,
                                             DicomObject obj2) {
        // Both enumerations are read in step and paired by position, so if the two objects list
        // their tags in different orders, the first pair that differs is reported.
        Enumeration vrs1 = obj1.enumerateVRs( false );
        Enumeration vrs2 = obj2.enumerateVRs(false );

        while (vrs1.hasMoreElements()) {
            TagValue vr1 = (TagValue)vrs1.nextElement();
            if (vrs2.hasMoreElements()) {
                TagValue vr2 = (TagValue)vrs2.nextElement();
                String compareTags = compareTags(vr1, vr2);
                if (compareTags != null) {
                    return compareTags;
                }
            } else {
                // obj1 is the expected side: when obj2 runs out first, the message names the
                // element it lacks.
                return "Missing actual element " + tagToString(vr1);
            }
        }
        // The loop never sees extra trailing elements in obj2; this count check catches them.
        if (obj1.numberOfElements() != obj2.numberOfElements()) {
            return "The number of elements do not match: expected " + obj1.numberOfElements()
                    + ", but found " + obj2.numberOfElements();
        }
        // null comes back only after the element pairs, the element count and the group count all
        // agree.
        if (obj1.numberOfGroups() != obj2.numberOfGroups()) {
            return "The number of groups do not match:" + " expected " + obj1.numberOfGroups()
                    + ", but found " + obj2.numberOfGroups();
        }
        return null;
    }

    public static String compareTags(TagValue v1, TagValue v2) {
        // Group, element and value count are checked in that order before any value, so the
        // message names the first structural difference.
        if (v1.getGroup() != v2.getGroup()) {
            return " the group of tag " + tagToString(v1) + " and "
                    + tagToString(v2) + " do not match.";
        }
        if (v1.getElement() != v2.getElement()) {
            return  " the elements of tag " + tagToString(v1) + " and "
                    + tagToString(v2) + " do not match.";
        }

        if (v1.size() != v2.size()) {
            return  " tag " + tagToString(v1) + " and "
                    + tagToString(v2) + " sizes do not match.";
        }
        for (int i = 0; i < v1.size(); i++) {
            // Values that fail to read come back null, so two unreadable values compare as equal.
            Object jdtValue1 = getValueFromTag(v1, i);
            Object jdtValue2 = getValueFromTag(v2, i);
            String compareJdtValues = compareJdtValues(jdtValue1, jdtValue2);
            if (compareJdtValues != null) {
                return  "Values for tag " + tagToString(v1) + " at index " + i
                        + " do not match: " + compareJdtValues;
            }
        }
        return null;
    }

    public static String compareJdtValues(Object val1, Object val2) {
        // Two nulls match; when only one side is null, the message says which side it is.
        if (val1 == null && val2 == null) {
            return null;
        }
        if (val1 == null  || val2 == null) {
            return val1 == null ? "expected value is null, actual object is: " + val2
                                : "actual value is null, expected object is: " + val1;
        }
        // Dispatch uses only the expected value's class and casts the actual value to suit, so in
        // the number and array paths a type difference can throw ClassCastException.
        Class c = val1.getClass();
        if (c.isArray()) {
            return compareJdtArrays(val1, val2);
        }

        if (COMPARABLE_CLASSES.contains(c)) {
            if ((val1 instanceof Double) || (val1 instanceof Float)) {
                double d1 = ((Number) val1).doubleValue();
                double d2 = ((Number) val2).doubleValue();

                // The bound scales with the expected value. For d1 = 100.0 it is 0.001, so
                // 100.0005 matches and 100.002 does not. For d1 = 0 only an exact match passes.
                double threshold = Math.abs(d1 * RELATIVE_TOLERANCE);
                if (Math.abs(d1 - d2) > threshold) {
                    return "The difference between " + d1 + " and " + d2 + " is greater than the tolerance "
                                           + threshold;
                }
            } else {
                // Integer, Short, Long and String use equals, so Integer 5 and Long 5 do not
                // match.
                if (!val1.equals(val2)) {
                    return "The value " + val1 + " is not equal to " + val2;
                }
            }
            return null;
        }   
        return compareJdtTypes(val1, val2);
    }

    private static String compareJdtTypes(Object val1, Object val2) {
        Class c = val1.getClass();
        Class c2 = val2.getClass();
        // The classes must be exactly equal before any content is compared.
        if (!c.equals(c2)) {
            return "the classes " + c + " != " + c2 + "do not match";
        }

        if (c == Person.class) {
            // Person names are compared by their trimmed DICOM strings, so leading and trailing
            // padding is ignored.
            String p1 = ((Person) val1).toDICOMString().trim();
            String p2 = ((Person) val2).toDICOMString().trim();
            if (!p1.equals(p2)) {
                return "the person objects " + p1 + " != " + p2 + " do not match";
            }
        } else if (c == DDate.class) {
            String d1 = ((DDate) val1).toDICOMString();
            String d2 = ((DDate) val2).toDICOMString();
            if (!d1.equals(d2)) {
                return "the DDates " + d1 + " != " + d2 + " don't match";
            }
        } else if (c == DDateRange.class) {
            String dr1 = ((DDateRange) val1).toDICOMString();
            String dr2 = ((DDateRange) val2).toDICOMString();
            if (!dr1.equals(dr2)) {
                return "the DDateRange " + dr1 + " != " + dr2 + "range don't match";
            }
        } else if (c == DicomObject.class) {
            // A nested object recurses and returns the inner mismatch message unchanged.
            return compareDicomObjects((DicomObject) val1, (DicomObject) val2);
        } else if (val1 instanceof ByteBuffer) {
            // Buffers are compared by the trimmed text of their backing arrays, so trailing
            // whitespace, position and limit do not count.
            String s1 = convertByteBufferToString((ByteBuffer) val1);
            String s2 = convertByteBufferToString((ByteBuffer) val2);
            if (!s1.equals(s2)) {
                return "the bytebuffers do not match";
            }
        } else {
            // Any class not listed above is reported as a mismatch, even when the two values are
            // equal.
            return "the JdtType is unrecognized: " + c2;
        }
        return null;
    }

    private static String compareJdtArrays(Object expectedValue, Object actualValue) {
        if (!expectedValue.getClass().isArray()) {
            throw new IllegalArgumentException("expectedValue was of " + expectedValue.getClass()
                                               + ", not an array type.");
        }
        // With an array on the expected side and a non-array on the actual side, this check throws
        // IllegalArgumentException instead of returning a message.
        if (!actualValue.getClass().isArray()) {
            throw new IllegalArgumentException("actualValue was of " + actualValue.getClass()
                                               + ", not an array type.");
        }
        // int and byte arrays are compared element by element with Arrays.equals; the cast on the
        // actual side assumes the same primitive type.
        if (expectedValue instanceof int[]) {
            if (!Arrays.equals(((int[]) expectedValue), ((int[]) actualValue))) {
                return " Arrays.equals( (int[]) expectedValue, (int[]) actualValue ) failed.";
            }
        } else if (expectedValue instanceof byte[]) {
            if (!Arrays.equals(((byte[]) expectedValue), ((byte[]) actualValue))) {
                return " Arrays.equals( (byte[]) expectedValue, (byte[]) actualValue ) failed.";
            }
        } else {
            // Any other array must be an Object array, and a primitive array of another type fails
            // this cast. Each element recurses through compareJdtValues, so nested arrays and the
            // tolerance rules apply element by element.
            List expected = Arrays.asList(((Object[]) expectedValue));
            List actual = Arrays.asList(((Object[]) actualValue));
            if (expected.size() != actual.size()) {
                return "Arrays are of different sizes: " + expected.size() + " vs " + actual.size();
            }
            Iterator expectedIterator = expected.iterator();
            Iterator actualIterator = actual.iterator();
            while (expectedIterator.hasNext()) {
                Object expectedElement = expectedIterator.next();
                Object actualElement = actualIterator.next();
                String compareJdtValues = compareJdtValues(expectedElement, actualElement);
                if (compareJdtValues != null) {
                    return compareJdtValues;
                }

            }
        }
        return null;
    }

    private static String convertByteBufferToString(ByteBuffer byteBuffer) {
        // array() covers the whole backing array whatever the position and limit, and new String
        // decodes it with the platform charset.
        return new String(byteBuffer.array()).trim();
    }

    private static Object getValueFromTag(TagValue v, int n) {
        Object value = null;
        try {
            // A DicomException is swallowed and gives null, which compareJdtValues treats as a
            // missing value.
            value = v.getValue(n);
        } catch (DicomException e) {
        }
        return value;
    }


    /**
     * The first non-null source wins: imager spacing for projection radiography, then the
     * ultrasound regions, then plain pixel spacing. Example: a non-radiography image with no
     * provider and pixelSpacing {0.5, 0.5} returns {0.5, 0.5}.
     */
    public static double[] getPixelSpacing(String modality, Object  imagerPixelSpacing,
                                           Object pixelSpacing, 
                                           UltrasoundRegionDataProvider provider) {
        Object spacing = null;
        Modality modalityType = Modality.getInstance(modality);
        if (!modalityType.equals(Modality.US)) {
            // Only US may pass a region provider; any other modality with a non-null provider
            // throws IllegalArgumentException.
            Preconditions.checkArgument(provider == null);
        }
        if (modalityType.isProjectionRadiography()) {
            // On projection radiography images the imager pixel spacing is used; it is expected to have
            // the same orientation and clipping as the image it refers to.
            spacing = imagerPixelSpacing;
        }
        if (spacing == null) {
            // This line also runs with a null provider, which is the required case for every
            // modality other than US.
            spacing = (new UltrasoundRegionPixelSpacingExtractor(provider)).getPixelSpacing();
        }
        if (spacing == null) {
            spacing = pixelSpacing;
        }
        if (spacing == null) {
            return null;
        }
        // The spacing must be an Object array holding exactly two Numbers; otherwise an error is
        // logged and null returned.
        if (!(spacing instanceof Object[])) {
            DebugManager.getDefault().printError("Invalid input values. Expected an array of Object, got: "
                                                 + spacing.getClass() + ". Cannot extract the pixel spacing");
            return null;
         }
        Object[] pixelSpacingArray = (Object[]) spacing;
        if (pixelSpacingArray.length != PIXEL_SPACING_ARRAY_LENGTH) {
            DebugManager.getDefault().printError("Pixel spacing dimension is not 2. Got : " + pixelSpacingArray.length
                                                 + ". Cannot extract the pixel spacing");
            return null;
        }
        if (!(pixelSpacingArray[0] instanceof Number) || !(pixelSpacingArray[1] instanceof Number)) {
            DebugManager.getDefault().printError("One of the pixel spacing dimension is not a number. Got row of type: "
                    + pixelSpacingArray[0].getClass() + ". " + "Got column of type: " + pixelSpacingArray[1].getClass()
                    + ". " + "Cannot extract the pixel spacing");
            return null;
        }
        // Index 0 is reported as the row value and index 1 as the column value.
        double[] result = {((Number) pixelSpacingArray[0]).doubleValue(),
                           ((Number) pixelSpacingArray[1]).doubleValue()};
        // Both bounds are exclusive: 1e-10 or 1e6 in either slot rejects the pair, while {0.1,
        // 0.1} passes.
        if (result[0] <= MINIMUM_PIXEL_SPACING_THRESHOLD || result[1] <= MINIMUM_PIXEL_SPACING_THRESHOLD) {
            DebugManager.getDefault().printDebug("Pixel spacing values are near zero(smaller then "
                                                 + MINIMUM_PIXEL_SPACING_THRESHOLD + ") "
                                                 + ArrayUtils.toString(result) + "."
                                                 + " Returning null since such pixel spacing is unusable.");

            return null;
        }
        if (result[0] >= MAXIMUM_PIXEL_SPACING_THRESHOLD || result[1] >= MAXIMUM_PIXEL_SPACING_THRESHOLD) {
            DebugManager.getDefault().printDebug("Pixel spacing values are too big(larger then "
                                                 + MAXIMUM_PIXEL_SPACING_THRESHOLD + ") "
                                                 + ArrayUtils.toString(result) + "."
                                                 + " Returning null since such pixel spacing is unusable.");

            return null;
        }
        return result;
    }


    public static double getEstimatedRadiographicMagnificationFactor(Object estimatedRadiographicMagnificationFactor) {
        // A missing factor and a non-numeric factor both fall back to 1.0, but only the
        // non-numeric case logs an error.
        if (estimatedRadiographicMagnificationFactor == null) {
            return IDENTITY_FACTOR;
        } else if (!(estimatedRadiographicMagnificationFactor instanceof Number)) {
            DebugManager.getDefault()
                            .printError(
                                        "The estimated radiographic magnification factor is not a number. Got factor of type: "
                                                        + estimatedRadiographicMagnificationFactor.getClass()
                                                        + ". "
                                                        + "Cannot extract the estimated radiographic magnification factor, defaulting to "
                                                        + "identity factor.");
            return IDENTITY_FACTOR;
        }
        return ((Number) estimatedRadiographicMagnificationFactor).doubleValue();
    }

    public static int getNumberOfFrames(DicomValueAccessor stringValueProvider) {
        // An absent or unconvertible value defaults to 0, and 0 is returned as it is.
        int numberOfFrames = stringValueProvider.getElementValueInt(464, 0);
        // Example: -3 frames on a 512 by 512 image becomes 1, while on an image with no rows or
        // columns it becomes 0.
        if (numberOfFrames == Integer.MAX_VALUE || numberOfFrames < 0) {
            // very large numbers and negatives are bogus. There has to be at least one frame, if there exists
            // enough image
            // rows and columns to be displayed
            if (getNumberOfPixels(stringValueProvider) == 0) {
                return 0;
            }
            numberOfFrames = 1;
        }
        return numberOfFrames;
    }

    public static int getNumberOfPixels(DicomValueAccessor stringValueProvider) {
        int rows = stringValueProvider.getElementValueInt(466, 0);
        int columns = stringValueProvider.getElementValueInt(467, 0);
        // Integer.MAX_VALUE in either dimension counts as no image and gives 0, and absent
        // dimensions default to 0, which also gives 0.
        if (rows == Integer.MAX_VALUE || columns == Integer.MAX_VALUE) {
            return 0;
        }
        return rows * columns;
    }

    public static String[] getStringArray(DicomValueAccessor dvAccessor, int elementTag) {
        // The element must hold an Object array of Strings, or the cast throws ClassCastException;
        // a missing element gives null.
        Object[] values = (Object[])dvAccessor.getElementValue(elementTag);
        if (values == null) {
            return null;
        }
        String[] result = new String[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String)values[i];
        }
        return result;
    }

    public static double[] getDoubleArray(DicomValueAccessor dvAccessor, int elementTag) {
        Object[] values = (Object[])dvAccessor.getElementValue(elementTag);
        if (values == null) {
            return null;
        }
        double[] result = new double[values.length];
        for (int i = 0; i < result.length; i++) {
            // Each element must be a Number, and a null element throws NullPointerException.
            result[i] = ((Number)values[i]).doubleValue();
        }
        return result;
    }

    public static boolean hasMonochrome1(DicomValueAccessor dvAccessor) {
        String photometricInterpretation = (String) dvAccessor.getElementValue(462);
        // The match ignores case, and a missing value gives false.
        return "MONOCHROME1".equalsIgnoreCase(photometricInterpretation);
    }

    public static boolean hasMonochrome2(DicomValueAccessor dvAccessor) {
        String photometricInterpretation = (String) dvAccessor.getElementValue(462);
        return "MONOCHROME2".equalsIgnoreCase(photometricInterpretation);
    }
}

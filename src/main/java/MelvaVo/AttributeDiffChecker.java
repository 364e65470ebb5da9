/*
 * Decides whether two DataModel records differ in selected DICOM attributes. A difference is
 * written as a trace message and reported as true. differsInAnyAttribute first compares SeriesDate
 * by plain equality. It then compares the string attributes with some normalization: patient names
 * are reformatted and stripped of separators, times drop everything from the first dot, and other
 * values are trimmed and compared without regard to case. A value that is missing on either side
 * never counts as a difference, and the first difference found ends the check. seriesKeyFunction
 * separately turns a DataModel into a study/series key.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.base.Function;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.logging.DebugManager;

public class AttributeDiffChecker {
    /**
     * Regex character class matching a comma, a space or a caret, so "DOE^JOHN" and "DOE, JOHN"
     * both become "DOEJOHN" once the matches are removed.
     */
    private static final String NAME_SEPARATOR_PATTERN = "[\\, \\^]";
    /**
     * Matches from the first dot to the end, so "101530.250" is cut to "101530" and fractional
     * seconds are ignored.
     */
    private static final String DOT_SUFFIX_PATTERN = "\\..*";
    
    /**
     * Maps a DataModel to a StudySeriesKey built from its study and series UIDs. apply casts its
     * argument, so anything other than a DataModel throws ClassCastException.
     */
    public static final Function seriesKeyFunction = new Function() {
        public StudySeriesKey seriesKeyOf(DataModel entity) {
            return new StudySeriesKey(
                    (String) entity.getProperty(DicomAttribute.StudyInstanceUID),
                    (String) entity.getProperty(DicomAttribute.SeriesInstanceUID));
        }
        
        public Object apply(Object entity) {
            return seriesKeyOf((DataModel) entity);
        }
    };
    
    /**
     * Uses exact Object equality on the image count, and returns false if either side has no
     * value.
     */
    public static boolean differsInImageCount(DataModel entity1, DataModel entity2) {
        return differsInValue(DicomAttribute.NumberOfSeriesRelatedImages, entity1, entity2);
    }
    
    public static boolean differsInAnyAttribute(final DataModel entity1, final DataModel entity2) {
        final DicomAttribute[] attributesOfInterest = {
                DicomAttribute.PatientID,
                DicomAttribute.PatientName,
                DicomAttribute.AccessionNumber,
                DicomAttribute.Modality,
                DicomAttribute.SeriesDescription,
                DicomAttribute.SeriesTime
                };
        // SeriesDate goes through differsInValue, so it gets no trimming or case folding, unlike
        // the attributes above.
        final DicomAttribute[] attributesForSeries = { DicomAttribute.SeriesDate, };
        
        // Each loop returns on the first difference, so at most one difference is logged per call.
        for (int i = 0; i < attributesForSeries.length; i++) {
            if (differsInValue(attributesForSeries[i], entity1, entity2)) {
                return true;
            }
        }
        
        for (int i = 0; i < attributesOfInterest.length; i++) {
            if (differsInAttribute(attributesOfInterest[i], entity1, entity2)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Both values are cast to String, so a non-String property throws ClassCastException. A null
     * or blank value on either side means no difference.
     */
    private static boolean differsInAttribute(DicomAttribute attribute, DataModel entity1, DataModel entity2) {
        String value1 = (String) entity1.getProperty(attribute);
        String value2 = (String) entity2.getProperty(attribute);
        
        if (!bothNotBlank(value1, value2)) {
            return false;
        }
        
        if (DicomAttribute.PatientName.equals(attribute)) {
            return differsInPatientName(value1, value2);
        } else if (DicomAttribute.StudyTime.equals(attribute) || DicomAttribute.SeriesTime.equals(attribute)) {
            // Time values are compared after their fractional suffix is removed, so "101530.1" and
            // "101530.9" count as equal.
            return differsIgnoringSuffix(attribute, value1, value2);
        } else {
            if (differsIgnoreCase(value1, value2)) {
                return logDifference(attribute, value1, value2);
            }
            return false;
        }
    }
    
    private static boolean differsIgnoringSuffix(DicomAttribute attribute, String string1, String string2) {
        // The comparison uses the stripped values, but the log message shows the untouched
        // originals.
        String val1 = string1.replaceAll(DOT_SUFFIX_PATTERN, ""); 
        String val2 = string2.replaceAll(DOT_SUFFIX_PATTERN, ""); 
        if (differsIgnoreCase(val1, val2)) {
            return logDifference(attribute, string1, string2);
        }
        return false;
    }
    
    private static boolean differsIgnoreCase(String string1, String string2) {
        // Surrounding whitespace and case are ignored, so " ct" and "CT" compare as equal.
        return string1.trim().compareToIgnoreCase(string2.trim()) != 0;
    }
    
    private static boolean differsInPatientName(String name1, String name2) {
        // Both names go through the library formatter before the separators are removed, so only
        // the letters that remain are compared, without regard to case.
        String formattedName1 = DicomTagFormatterUtilities.formatPatientName(name1).replaceAll(NAME_SEPARATOR_PATTERN, "");
        String formattedName2 = DicomTagFormatterUtilities.formatPatientName(name2).replaceAll(NAME_SEPARATOR_PATTERN, "");
        if (!formattedName1.equalsIgnoreCase(formattedName2)) {
            return logDifference(DicomAttribute.PatientName, name1, name2);
        }
        return false;
    }
    
    /**
     * Object.equals is used, so values of different types differ even if they print the same, for
     * example Integer 5 and String "5".
     */
    private static boolean differsInValue(DicomAttribute attribute, DataModel entity1, DataModel entity2) {
        Object value1 = entity1.getProperty(attribute);
        Object value2 = entity2.getProperty(attribute);
        
        if (!bothNonNull(value1, value2)) {
            return false;
        }
        
        if (!value1.equals(value2)) {
            return logDifference(attribute, value1, value2);
        }
        return false;
    }
    
    /**
     * Always returns true so that callers can return its result directly. The message labels the
     * first value as coming from the search and the second as coming from the database.
     */
    private static boolean logDifference(DicomAttribute attribute, Object value1, Object value2) {
        final String logMessage = "We are asking the file to be present because of a " +
                "different value for dicom attribute " + attribute.getName() + ". Value " +
                "from search = \"" + value1 + "\" while value from database is \"" + value2 + "\".";
        
        DebugManager.getDefault().printTrace(logMessage);
        return true;
    }

    private static boolean bothNonNull(Object value1, Object value2) {
        return value1 != null && value2 != null;
    }
    
    private static boolean bothNotBlank(String string1, String string2) {
        return !StringCheck.isStringBlank(string1) && !StringCheck.isStringBlank(string2);
    }
}

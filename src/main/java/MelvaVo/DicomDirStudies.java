/*
 * Turns a parsed DICOMDIR into StudySet objects. listStudies walks each patient record and its
 * study records; buildStudy fills a string-keyed map for the study and, through buildSeries, one
 * map per series record, then wraps the series maps in SeriesEntry objects that point back to
 * their StudySet. Values come from the records' own DicomObjects, read by numeric codes, and
 * series fields a record lacks are taken from the first image file of that series on disk. Missing
 * required values raise a DicomException, while optional ones fall back to empty strings or
 * defaults.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builder for {@link StudySet}s read from a DICOMDIR.
 */
public class DicomDirStudies
{
    /**
     * Placeholder for absent optional strings and for dates that cannot be formatted, so those map
     * keys hold an empty string rather than null.
     */
    private static final String EMPTY = "";

    /**
     * Shared output pattern for study and series date-times: four-digit year, month, day, then
     * 24-hour hour and minute.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Return a List of {@link StudySet}s from a DicomDir object
     * @param dicomDir the DICOMDIR to read
     * @return A list of {@link StudySet}
     * @throws IOException
     * @throws DicomException
     */
    public static List listStudies(final DicomDir dicomDir) throws IOException, DicomException
    {
        final List studies = new ArrayList();
        for (Iterator patientIterator = dicomDir.getPatientRecords().iterator(); patientIterator.hasNext();)
        {
            final DicomDir.DirectoryRecord patient = (DicomDir.DirectoryRecord) patientIterator.next();
            for (Iterator studyIterator = patient.getChildren().iterator(); studyIterator.hasNext();)
            {
                final DicomDir.DirectoryRecord study = (DicomDir.DirectoryRecord) studyIterator.next();
                // Each top-level record must be a PatientRecord and each child a StudyRecord, or
                // the cast throws. Exceptions from buildStudy propagate, so one study missing a
                // required value ends the whole listing.
                studies.add(buildStudy(dicomDir, (DicomDir.PatientRecord) patient, (DicomDir.StudyRecord) study));
            }
        }
        return studies;
    }

    /**
     * Returns the value under code c, or throws a DicomException whose message carries the DDict
     * description of c; the anonymous subclass keeps c for getTagId.
     */
    public static Object getRequiredValue(final DicomObject dicomObject, final int c) throws DicomException
    {
        final Object value = dicomObject.get(c);
        if (value != null)
        {
            return value;
        }
        else
        {
            throw new DicomException("Missing required Dicom value: DDict enum - " + DDict.getDescription(c))
            {
                private final int tagId = c;

                public int getTagId()
                {
                    return tagId;
                }
            };
        }
    }

    public static String getStringOrEmpty(final DicomObject dicomObject, final int c) throws DicomException
    {
        final String value = dicomObject.getS(c);
        if (value == null)
        {
            return EMPTY;
        }
        else
        {
            return value;
        }
    }

/**
 * The series maps are all built before the StudySet, so the joined Mod value is already in the
 * study map when the StudySet is created from it.
 */
public static StudySet buildStudy(final DicomDir dicomDir, final DicomDir.PatientRecord patient, final DicomDir.StudyRecord study)
            throws DicomException
    {
        final DDate studyDate = (DDate) study.getDicomObject().get(64);
        final String studyTime = getStringOrEmpty(study.getDicomObject(), 70);
        final String studyInstanceUid = (String) getRequiredValue(study.getDicomObject(), 425);
        final String studyDescription = getStringOrEmpty(study.getDicomObject(), 95);
        final String accessionNumber = getStringOrEmpty(study.getDicomObject(), 77);

        final Map tables = new HashMap();
        final int numSeries = study.getNumberOfChildren();
        String patientId = patient.getPatientId();
        // A blank patient ID is replaced by one generated from the study UID, and the same
        // replaced ID is copied into every series map below, so study and series rows agree.
        if(StringCheck.isStringBlank(patientId)){
        	//generate patientId from studyUID
        	patientId = DicomUtils.generatePatientId(studyInstanceUid);
        }
        tables.put("PatID", patientId);
        tables.put("StuInsUID", studyInstanceUid);
        tables.put("Ser%", String.valueOf(numSeries));
        tables.put("PName", formatPersonName(patient.getPatientName()));
        tables.put("AccNum", accessionNumber);
        String formattedStudyDate;
        {
            formattedStudyDate = formatStudyDate(studyDate, studyTime);
            // Null means the date or time was missing or could not be parsed; the study is still
            // listed, with an empty date.
            if (formattedStudyDate == null)
            {
                DebugManager.getDefault().printWarning(new StringBuilder(
                        "Unable to parse study date and time in DICOMDIR. ")
                        .append("Date: [").append(studyDate).append("], Time: [").append(studyTime).append("].  ")
                        .append("Using placeholder [").append(EMPTY).append("].")
                        .toString());
                formattedStudyDate = EMPTY;
            }
        }
        tables.put("StuDate", formattedStudyDate);
        tables.put("StuDes", studyDescription);
        tables.put("Status", ConnectionStatus.UNKNOWN);

        // Collect the series and their modalities
        final Set seriesModalities = new TreeSet();
        final List seriesList = new ArrayList();
        for (Iterator seriesIter = study.getChildren().iterator(); seriesIter.hasNext();)
        {
            final DicomDir.SeriesRecord series = (DicomDir.SeriesRecord) seriesIter.next();
            final Map seriesTable = buildSeries(dicomDir, series);
            seriesModalities.add(seriesTable.get("Mod"));
            seriesTable.put("PatID", patientId);
            seriesTable.put("PName", formatPersonName(patient.getPatientName()));
            seriesList.add(seriesTable);
        }

        // With no series children the Mod key is left out of the study map rather than set to an
        // empty string.
        if (seriesModalities.size() > 0)
        {
            tables.put("Mod", StringJoin.collectionJoin(seriesModalities, "\\"));

        }
        
        // The StudySet is created before its series, because each SeriesEntry is given its parent
        // study.
        final StudySet studyInfo = new StudySet(tables);

        // creating series with their initial status
        for (Iterator iter = seriesList.iterator(); iter.hasNext();)
        {
            final Map map = (Map) iter.next();
            studyInfo.addSeries(new SeriesEntry(map, studyInfo));
        }
        return studyInfo;
    }

    /**
     * @param dicomDir the DICOMDIR containing the series
     * @param series series to extract from
     * @return Map of string, object
     */
    private static Map buildSeries(final DicomDir dicomDir, final DicomDir.SeriesRecord series) throws DicomException
    {
        // The series UID and the value under code 81 are both required; either one missing throws,
        // and through buildStudy that ends the listing.
        final String serieUID = (String) getRequiredValue(series.getDicomObject(), 426);

        final Map serieInfo = new HashMap();
        final Object modality = getRequiredValue(series.getDicomObject(), 81);
        serieInfo.put("Mod", modality);
        serieInfo.put("SerInsUID", serieUID);

        // count nested images
        final int imageCount = countImages(series);
        serieInfo.put("Image%", String.valueOf(imageCount));
        serieInfo.put("Status", ConnectionStatus.UNKNOWN);

        Integer seriesNumber = (Integer) series.getDicomObject().get(428);
        String seriesDescription = (String) series.getDicomObject().get(97);
        String seriesDate = formatSeriesDate(series.getDicomObject());


        // The first child's file is opened only when at least one of the three values is missing,
        // and it fills only the missing ones; values present on the series record are kept.
        if (seriesDescription == null || seriesDate == null || seriesNumber == null)
        {
            // Missing series values are read from the first child
            try
            {
                final DicomObject dcmFirstChild = readDicomObject(dicomDir, series.getChild(0));
                if (seriesDescription == null)
                {
                    seriesDescription = (String) dcmFirstChild.get(97);
                }

                if (seriesDate == null)
                {
                    seriesDate = formatSeriesDate(dcmFirstChild);
                }

                if (seriesNumber == null)
                {
                    seriesNumber = (Integer) dcmFirstChild.get(428);
                }
            }
            catch (DicomException de)
            {}
            catch (IOException ioe)
            {}
            catch (Exception ex)
            {
                // DicomException and IOException are dropped without logging, and any other
                // exception is logged. In each case the values still null fall back to the
                // defaults below.
                DebugManager.getDefault().printException("Error getting series description, date/time, or number", ex);
            }
            
            if (seriesDescription == null)
            {
                seriesDescription = EMPTY;
            }
            if (seriesDate == null)
            {
                seriesDate = EMPTY;
            }
            if (seriesNumber == null)
            {
                // With no number anywhere the series is numbered 1, so seriesNumber is never null
                // when toString is called below.
                seriesNumber = new Integer(1);
            }
        }
        serieInfo.put("SerNum", seriesNumber.toString());
        serieInfo.put("SerDate", seriesDate);
        serieInfo.put("SerDes", seriesDescription);

        addSeriesLocation(serieInfo, dicomDir, series, serieUID);

        return serieInfo;
    }

    private static int countImages(final DicomDir.SeriesRecord series)
    {
        // Counts by the string under code 48 of each child: IMAGE adds one, PRESENTATION adds the
        // images it references, any other value adds nothing. Three IMAGE children plus one
        // PRESENTATION child whose two items reference two images each give 3 + 4 = 7.
        int imagesCount = 0;
        for (int j = 0, jsize = series.getNumberOfChildren(); j < jsize; j++)
        {
            final DicomObject imageDcm = series.getChild(j).getDicomObject();
            final Object imageType = imageDcm.get(48);
            if (imageType.equals("IMAGE"))
                {
                imagesCount++;
            }
            else if (imageType.equals("PRESENTATION"))
                {
                imagesCount += countReferencedImages(imageDcm);
            }
        }
        return imagesCount;
    }

	/**
	 * @param imageDcm the presentation state object
	 * @return the number of referenced images
	 */
	private static int countReferencedImages(final DicomObject imageDcm) {
		// Sums, for each item of the sequence under code 109, the size of its nested sequence
		// under code 113. An item whose size cannot be read is logged and counts as zero, and the
		// remaining items are still summed.
		int imagesCount = 0;
        final Sequences seq = new Sequences(imageDcm);
        for (int i = 0, isize = imageDcm.getSize(109); i < isize; i++)
        {
            try
            {                       
            	imagesCount += seq.getSize(109, i, 113);
            }
            catch (DicomException e)
            {
                DebugManager.getDefault()
                        .printException("Could not obtain size of Referenced Image Sequence for series index " + i, e);
            }
        }
		return imagesCount;
	}

	/**
	 * @param serieInfo the series values to update
	 * @param dicomDir the DICOMDIR containing the series
	 * @param series the series record
	 * @param serieUID the series instance UID
	 */
	private static void addSeriesLocation(final Map serieInfo, final DicomDir dicomDir, final DicomDir.SeriesRecord series, final String serieUID) {
		// Each child's referenced path is rebased on the fileset root and kept in child order.
		// Children without a referenced file are left out, and a DicomException while reading a
		// path is logged and that child skipped, so the list can be shorter than the child count
		// or empty.
		File referencedFile;
		final List filesCopy = new ArrayList();
		for(int i=0, serieSize=series.getNumberOfChildren();i<serieSize;i++)
		{
			DicomDir.DirectoryRecord image = series.getChild(i);
			try
			 {
				referencedFile = image.getReferencedFile();
				if(referencedFile!=null)
				{
					filesCopy.add(new File(dicomDir.getFilesetRoot(),referencedFile.getPath()));
				}
			}
			catch(DicomException e)
			{
				DebugManager.getDefault().printException("Invalid path name; skipping image file", e);
			}
	
		}
		final SeriesLocation location = new DicomDirSeriesLocation(serieUID,filesCopy);
		serieInfo.put("SeriesLocation",location);
	}


    /**
     * Format date from date and time
     * @param dicomDate
     * @param dicomTime
     * @return the formatted date, or null if it cannot be built
     */
    public static String formatStudyDate(final DDate dicomDate, final String dicomTime)
    {
        // Returns null when either part is missing or DateUtilities.getDate cannot combine them;
        // callers turn that null into EMPTY.
        if ((dicomDate == null) || (dicomTime == null))
        {
            return null;
        }

        final Date date = DateUtilities.getDate(dicomDate.toDICOMString(), dicomTime);
        if (date == null)
        {
            return  null;
        }

        return DATE_TIME_FORMAT.format(date);
    }

    final private static String formatSeriesDate(final DicomObject dicomObject)
    {
        // Series dates use codes 65 and 71 instead of the study's 64 and 70 but share the same
        // formatting, so a missing or unparsable series date also gives null.
        return formatStudyDate((DDate) dicomObject.get(65), (String) dicomObject.get(71));
    }

    /**
     * return formatted full patient name
     * @param possibleName
     * @return full name
     */
    public static String formatPersonName(final Person possibleName)
    {
        // Joins family name, a comma and the given name only when that is not blank, then middle
        // name, prefix and suffix with single spaces, and trims. Family F, given G, middle M and
        // empty prefix and suffix give F, G M plus two trailing spaces, which the trim removes;
        // inner spaces left by an empty middle name stay.
        return (possibleName.familyName
                + (StringCheck.isStringBlank(possibleName.givenName) ? EMPTY : ", " + possibleName.givenName)
                + " " + possibleName.middleName + " " + possibleName.prefix + " " + possibleName.suffix).trim();
    }

    /**
     * Reads the DICOM file referenced by a record
     * @param dicomDir
     * @param child
     * @return The DicomObject found
     * @throws IOException
     * @throws DicomException
     */
    public static DicomObject readDicomObject(final DicomDir dicomDir, final DicomDir.DirectoryRecord child)
            throws IOException, DicomException
    {
        // The referenced path is relative to the fileset root, so it is rebased there before the
        // file is opened; the stream is closed after the object has been read.
        File f = child.getReferencedFile();
        f = new File(dicomDir.getFilesetRoot(), f.getPath());
        final FileInputStream oInput = new FileInputStream(f);
        final DicomObject dcmObj = new DicomObject();
        dcmObj.read(oInput, false);
        oInput.close();
        return dcmObj;
    }
}

/*
 * Pairs a DICOM object with a path and a timestamp, and orders such entries by timestamp, breaking
 * ties with a string read from the object. Reads of attributes that throw DicomException fall back
 * to an empty string, so an unreadable tag still yields a usable sort key or label.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.Comparator;

public class DicomObjectEntry
{
    private final DicomObject dicomObject;
    private final String path;
    private final long timestamp;

    public DicomObjectEntry(DicomObject dicom, String path, long timestamp)
    {
        this.dicomObject = dicom;
        this.path = path;
        this.timestamp = timestamp;
    }

    public DicomObject getDicomObject()
    {
        return dicomObject;
    }

    public String getPath()
    {
        return path;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * @return the sort key, the string value of attribute 63, or ""
     */
    private String readSortTag()
    {
        try
        {
            return dicomObject.getS(63);
        }
        catch (DicomException e)
        {
            return "";
        }
    }

    /**
     * This is a raw Comparator that sorts by ascending timestamp, then by sort key. For example,
     * timestamps 5 and 5 with keys "B" and "A" give a positive result, so "A" sorts first. If
     * either argument is not a DicomObjectEntry, the result is 0, so such pairs count as equal.
     */
    public static Comparator byTimestampThenName()
    {
        return new Comparator()
        {
            public int compare(Object a, Object b)
            {
                if (a instanceof DicomObjectEntry && b instanceof DicomObjectEntry)
                {
                    DicomObjectEntry dicom1 = (DicomObjectEntry)a;
                    DicomObjectEntry dicom2 = (DicomObjectEntry)b;

                    long timestamp1 = dicom1.getTimestamp();
                    long timestamp2 = dicom2.getTimestamp();

                    // Both sort keys are read before the timestamps are compared, so getS runs
                    // even when the timestamps alone decide the order.
                    String formatted1 = sortKeyOf(dicom1);
                    String formatted2 = sortKeyOf(dicom2);

                    if (timestamp1 < timestamp2)
                        return -1;
                    if (timestamp1 == timestamp2)
                        return formatted1.compareTo(formatted2);
                    return 1;
                }
                return 0;
            }
        };
    }

	/**
	 * @return String value of attribute 426 in the DICOM object, or ""
	 */
    public String getLabel()
    {
    try
        {
        return dicomObject.getS(426);
        }
    catch (DicomException e)
        {
        return "";
        }
    }
    
    /**
     * This static bridge lets the anonymous comparator reach the private readSortTag.
     */
    public static String sortKeyOf(final DicomObjectEntry dicom) {
        return dicom.readSortTag();
    }
    
}

/*
 * An in-memory series header for a key image series. It has a fixed patient name, date, source id
 * and series UID, an editable description and number, and an ordered list of ImageSnapshot entries
 * that make up the images. getElementValue answers lookups from these fields and always reports
 * modality PR. Per-image lookups read snapshots by index, and the list is accessed under this
 * object's lock in the synchronized methods.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import UserXml.XmlUser;

import com.garberex.dicom.DDate;
import com.garberex.dicom.Person;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeriesRef extends AbstractSeriesHeader {

    public static final String KEY_IMAGE_SERIES_DESCRIPTION = "Key Images";
    public static final int FORMAT_VERSION = 1;
    
    private final Person patientName;
    private final String sourceId;
    private final String seriesInstanceUid;
    private final DDate seriesDate;
    private int seriesNumber;
    private String seriesDescription;
    private final List keyImages;

    
    /**
     * The patient name comes from the user, the date is today's DICOM date string, the source id
     * is the series type's name, and the UID is freshly random.
     */
    public SeriesRef(XmlUser user, SeriesType seriesType, String seriesDescription, int seriesNumber) {
        this(DicomNetworkUtils.toDicomPerson(user), new DDate(DateUtilities.getDicomDateString(new Date())), seriesType.name(), seriesDescription, Uid.getRandomUid(), seriesNumber);
    }

    /**
     * Reads the same element numbers getElementValue answers for, so copying another SeriesRef
     * keeps its fields but none of its images. A null element 428 throws NullPointerException when
     * unboxed to int.
     */
    public SeriesRef(SeriesHeader seriesHeader) {
        this(
                (Person) seriesHeader.getElementValue(1407),
                (DDate) seriesHeader.getElementValue(1405),
                (String) seriesHeader.getElementValue(1403),
                (String) seriesHeader.getElementValue(1404),
                (String) seriesHeader.getElementValue(426),
                (Integer) seriesHeader.getElementValue(428)
                );
    }

    public SeriesRef(
        Person patientName,
        DDate seriesDate,
        String sourceId,
        String seriesDescription,
        String seriesInstanceUid,
        int seriesNumber) {

        this.keyImages = new ArrayList();
        this.patientName = patientName;
        this.seriesDate = seriesDate;
        this.sourceId = sourceId;
        this.seriesDescription = seriesDescription;
        this.seriesInstanceUid = seriesInstanceUid;
        this.seriesNumber = seriesNumber;
    }
    
    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }
    
    public void setSeriesNumber(int seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    /**
     * Appends under the lock and returns the id for the index taken: the first image gets index 0,
     * the second index 1.
     */
    public synchronized ImageId addKeyImage(ImageSnapshot wrapper) {
        int imageIndex = getNumberOfImages();
        keyImages.add(wrapper);
        return getImageId(imageIndex);
    }

    /**
     * Switches on element only, so the group is ignored and unknown elements give null. Elements
     * 1404 and 97 both return the description.
     */
    @Override
    public Object getElementValue(int group, int element) {
        Object value = null;
        switch (element) {
        case 425:
            value = firstStudyInstanceUid();
            break;
        case 426:
            value = seriesInstanceUid;
            break;
        case 428:
            value = Integer.valueOf(seriesNumber);
            break;
        case 1403:
            value = sourceId;
            break;
        case 1405:
            value = seriesDate;
            break;
        case 1407:
            value = patientName;
            break;
        case 1404:
        case 97:
            value = seriesDescription;
            break;
        case 81:
            value = Modality.PR.getModalityString();
            break;
        }
        return value;
    }

    /**
     * Takes the study UID from the first snapshot's dataset. With no images it returns the
     * placeholder "[not set]".
     */
    private synchronized String firstStudyInstanceUid() {
        return keyImages.isEmpty() ? "[not set]" : ((ImageSnapshot) keyImages.get(0)).getDataset().getSeriesHeader().getStudyInstanceUid();
    }

    @Override
    public synchronized int getNumberOfImages() {
        return keyImages.size();
    }

    /**
     * No checkIndex here, so an index outside 0 to count-1 throws IndexOutOfBoundsException from
     * the list.
     */
    @Override
    public synchronized DisplayShutter getImageDisplayShutter(int imageIndex) {
        return ((ImageSnapshot) keyImages.get(imageIndex)).getShutter();
    }


    /**
     * After checkIndex, per-image values are fixed: shift 0, frame 0 and no percentiles.
     */
    @Override
    public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        return 0;
    }

    @Override
    public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        return 0;
    }

    @Override
    public boolean hasImagePercentile(int imageIndex, String percentile) {
        checkIndex(imageIndex);
        return false;
    }

    /**
     * Throws for every index that passes checkIndex, matching hasImagePercentile's answer of
     * false.
     */
    @Override
    public double getImagePercentile(int imageIndex, String percentile) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        throw new SeriesHeaderMissingValueException("Percentile values not available from KeyImageEditorSeriesHeader");
    }

}

/*
 * Adds series, images, presentation states and structured reports from SeriesHeader data to a
 * DICOM directory, then writes the result. open reads the directory if its root file exists, or
 * starts a new one, and remembers a separate output path that only save uses. Every add call first
 * walks the patient, study and series records through ensureSeriesRecord, then adds one child
 * record per object. Callers add as many series or images as needed and then call save.
 */
package MelvaVo;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.FilenameProvider;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DatasetImageComparator;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DicomDirBuilder
{
    private DicomDir dicomDir;
    private String outputPath;

    private DicomDirBuilder(DicomDir dicomDir, String dicomDirOutputPath)
    {
        this.outputPath = dicomDirOutputPath;
        this.dicomDir = dicomDir;
    }

    /**
     * The directory is read from dicomRoot but save writes it to relPath, so the two locations can
     * differ. Exceptions from reading an existing directory propagate unchanged.
     */
    public static DicomDirBuilder open(File dicomRoot, String relPath) throws DicomException, IOException
    {
        DicomDir dicomDir = null;
        if (dicomRoot.exists())
        {
            dicomDir = DicomDir.readDicomDir(dicomRoot);
        }
        else
        {
            dicomDir = new DicomDir(dicomRoot);
        }
        return new DicomDirBuilder(dicomDir, relPath);
    }

    public DicomDir getDicomDir()
    {
        return dicomDir;
    }

    /**
     * Picks the child type by series modality. PR and SR series need header to also implement
     * DicomObjectProvider, because it is cast to that type to fetch each object; every other
     * modality is treated as images.
     */
    public void addSeries(SeriesHeader header, FilenameProvider filenames, int siteIndex) throws DicomException,
            IOException
    {
        DicomDir.SeriesRecord series = ensureSeriesRecord(header);

        if (Modality.getInstance(header.getSeriesModality()) == Modality.PR)
        {
            addPresentationObjects(series, header, (DicomObjectProvider) header, filenames, siteIndex);
        }
        else if (Modality.getInstance(header.getSeriesModality()) == Modality.SR)
        {
            addSrObjects(series, header, (DicomObjectProvider) header, filenames, siteIndex);
        }
        else
        {
            addImageObjects(series, header, filenames, siteIndex);
        }
    }

    private void addImageObjects(DicomDir.SeriesRecord parent, SeriesHeader header, FilenameProvider filenames,
            int siteIndex) throws DicomException, IOException
    {
        // Sorts a copy of the image ids with DatasetImageComparator, so the header's own
        // collection keeps its order; records are then added in the sorted order.
        List images = new ArrayList(header.getImageIds());
        Collections.sort(images, new DatasetImageComparator(header));
        for (Iterator iter = images.iterator(); iter.hasNext();)
        {
            ImageId id = (ImageId) iter.next();
            String sopInstanceUid = header.getImageSopInstanceUid(id);
            // Each image's file comes from the FilenameProvider, looked up by its SOP instance
            // UID.
            addImageFile(parent, header, sopInstanceUid, filenames.getFilename(sopInstanceUid), siteIndex);
        }
    }

    private void addPresentationObjects(DicomDir.SeriesRecord parent, SeriesHeader header,
            DicomObjectProvider objectProvider, FilenameProvider filenames, int siteIndex) throws DicomException,
            IOException
    {
        for (Iterator iter = header.getSopInstances().iterator(); iter.hasNext();)
        {
            String sopInstanceUid = (String) iter.next();
            DicomObject instance = objectProvider.getDicomObjectByUid(sopInstanceUid);
            // A UID that the header lists but the provider cannot return is logged and skipped;
            // the remaining instances are still added.
            if (instance != null)
            {
                addPresentationFile(parent, instance, filenames.getFilename(sopInstanceUid), siteIndex);
            }
            else
            {
                DebugManager.getDefault().printError(
                        "SeriesHeader has SOP instance [" + sopInstanceUid
                                + "], but DicomObjectProvider could not find it");
            }
        }
    }

    private void addSrObjects(DicomDir.SeriesRecord parent, SeriesHeader header, DicomObjectProvider objectProvider,
            FilenameProvider filenames, int siteIndex) throws DicomException, IOException
    {
        for (Iterator iter = header.getSopInstances().iterator(); iter.hasNext();)
        {
            String sopInstanceUid = (String) iter.next();
            DicomObject instance = objectProvider.getDicomObjectByUid(sopInstanceUid);
            // Same rule as for presentation states: a missing object is logged, not thrown.
            if (instance != null)
            {
                addSrFile(parent, instance, filenames.getFilename(sopInstanceUid), siteIndex);
            }
            else
            {
                DebugManager.getDefault().printError(
                        "SeriesHeader has SOP instance [" + sopInstanceUid
                                + "], but DicomObjectProvider could not find it");
            }
        }
    }

    private DicomDir.SeriesRecord ensureSeriesRecord(SeriesHeader header) throws DicomException
    {
        // The patient lookup by patient ID may yield null. The record returned by addPatientRecord
        // replaces it, so the study lookup runs under that record.
        DicomDir.PatientRecord parent = (DicomDir.PatientRecord) dicomDir.getChild(header.getPatientId());
        parent = dicomDir.addPatientRecord(parent, new Person(header.getPatientName()), header.getPatientId());
        // Study and series follow the same pattern: each is looked up by its instance UID under
        // the parent just obtained, and the found record or null is handed to the dicomDir add
        // method.
        DicomDir.StudyRecord study = getOrCreateStudyRecord(header, (DicomDir.StudyRecord) parent.getChild(header
                .getStudyInstanceUid()), parent);
        return createSeriesRecord(study, (DicomDir.SeriesRecord) study.getChild(header.getSeriesInstanceUid()), header);
    }

    private DicomDir.StudyRecord getOrCreateStudyRecord(SeriesHeader header, DicomDir.StudyRecord study,
            DicomDir.PatientRecord parent) throws DicomException
    {
        return dicomDir.addStudyRecord(parent, study, header.getStudyInstanceUid(),
                new DDate(header.getStudyDate()), header.getStudyTime(), header.getStudyDescription(), header
                        .getStudyId(), header.getStudyAccessionNumber());

    }

    private DicomDir.ImageRecord addImageFile(DicomDir.SeriesRecord parent, SeriesHeader header, String sopInstanceUid,
            File imageFile, int siteIndex) throws DicomException
    {
        DicomDir.ImageRecord record = (DicomDir.ImageRecord) parent.getChild(sopInstanceUid);
        // Resolves the header's ImageId for the UID, passing -1 as the second argument. An unknown
        // UID stops the call with IllegalArgumentException before any record is added.
        ImageId imageId = header.findImageId(sopInstanceUid, -1);
        if (imageId == null)
        {
            throw new IllegalArgumentException("SOP instance [" + sopInstanceUid + "] not found in series ["
                    + header.getSeriesInstanceUid() + "]");
        }
        // The frame number is read from element 430 with -1 as its default; element 62 is read as
        // a string with null as its default.
        int frameNumber = header.getElementValueInt(imageId, 430, -1);
        return dicomDir.addImageRecord(parent, record, header.getElementValueString(imageId, 62, null),
                header.getImageSopInstanceUid(imageId), frameNumber, siteIndex, imageFile);
    }

    private DicomDir.PresentationRecord addPresentationFile(DicomDir.SeriesRecord parent, DicomObject instance,
            File presentationFile, int siteIndex) throws DicomException
    {
        // An existing record is looked up by the object's element 63 string, and it is passed to
        // addPresentationRecord together with the object.
        DicomDir.PresentationRecord record = (DicomDir.PresentationRecord) parent.getChild(instance.getS(63));
        return dicomDir.addPresentationRecord(parent, record, instance, siteIndex, presentationFile);
    }

    private DicomDir.SrRecord addSrFile(DicomDir.SeriesRecord parent, DicomObject instance, File srFile, int siteIndex)
            throws DicomException
    {
        DicomDir.SrRecord record = (DicomDir.SrRecord) parent.getChild(instance.getS(63));
        return dicomDir.addSrRecord(parent, record, instance, siteIndex, srFile);
    }

    /**
     * Adds a single image file, running the full patient, study and series lookup on every call.
     */
    public void addImage(SeriesHeader header, String sopInstanceUid, File imageFile, int siteIndex)
            throws DicomException
    {
        addImageFile(ensureSeriesRecord(header), header, sopInstanceUid, imageFile, siteIndex);
    }

    private DicomDir.SeriesRecord createSeriesRecord(DicomDir.StudyRecord parent, DicomDir.SeriesRecord series,
            SeriesHeader header) throws DicomException
    {
        String modality = header.getSeriesModality();

        // The series number passes through SessionSeries.normalizeSeriesNumber before it is
        // stored.
        DicomDir.DirectoryRecord seriesRecord = dicomDir.addSeriesRecord(parent, series, modality,
                header.getSeriesInstanceUid(), SessionSeries.normalizeSeriesNumber(header.getSeriesNumber()));
        // Description, date and time are written directly into the returned record's DicomObject
        // under elements 97, 65 and 71. The final cast assumes addSeriesRecord returns a
        // SeriesRecord.
        DicomObject dicomObject = seriesRecord.getDicomObject();
        dicomObject.set(97, header.getSeriesDescription());
        dicomObject.set(65, new DDate(header.getSeriesDate()));
        dicomObject.set(71, header.getSeriesTime());
        return (DicomDir.SeriesRecord) seriesRecord;
    }

    /**
     * Writes the dicom directory to the output path.
     */
    public void save() throws DicomException, IOException
    {
        dicomDir.write(outputPath);
    }
}

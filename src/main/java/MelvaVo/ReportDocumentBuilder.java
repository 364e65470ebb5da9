/*
 * Builds a DICOM structured-report object from a series header, observer and organization names, a
 * title, series and sequence numbers, a date, a root container and the instances the report
 * references. The constructor does all the work. It copies the series header attributes and
 * creates a random document UID. It then writes the description, series, content and reference
 * attributes, applies the container's attributes and writes the instance identity. getDicomObject
 * returns the finished object. Entries for the author observer sequence, custodial organization
 * sequence and observer type are added to the shared DICOM dictionary when the class loads.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDict;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedSopInstance;
import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ContinuityOfContent;
import com.syrobex.datamodels.dicom.sr.ObserverType;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MultiMap;

public class ReportDocumentBuilder {

    public static final DDictEntry authorObserverEntry = new DDictEntry(0x0040, 0xA078, 0x0a, "Author Observer Sequence", null);
    public static final DDictEntry custodialOrganizationEntry = new DDictEntry(0x0040, 0xA07C, 0x0a, "Custodial Organization Sequence", null);
    public static final DDictEntry observerTypeEntry = new DDictEntry(0x0040, 0xA084, 0x09, "Observer Type", null);
    /**
     * Static fields initialise in declaration order, so each entry already exists when it is
     * registered. A registration failure becomes an IllegalStateException, which makes loading the
     * class fail.
     */
    public static final int authorObserverTag = registerEntry(authorObserverEntry);
    public static final int custodialOrganizationTag = registerEntry(custodialOrganizationEntry);
    public static final int observerTypeTag = registerEntry(observerTypeEntry);
    private final String observerName;
    private final String organizationName;
    private final SeriesHeader seriesHeader;
    private final String documentUid;
    private final int seriesNumber;
    private final int sequenceNumber;
    private final Date date;
    /**
     * Maps each series UID to the ReferencedSopInstance objects of that series.
     * buildReferencedSequence reads it once, during construction.
     */
    private final MultiMap referencedInstances;
    private final ContainerContentItem containerItem;
    private final DicomObject dicomObject;

    public ReportDocumentBuilder(String observerName, String organizationName, SeriesHeader seriesHeader,
            String reportTitle, int seriesNumber, int sequenceNumber, Date date, CodeSequence rootCodeItem,
            MultiMap referenceItems, List rootContents) throws DicomException {
        dicomObject = new DicomObject();
        this.observerName = observerName;
        this.organizationName = organizationName;
        this.seriesHeader = seriesHeader;
        this.seriesNumber = seriesNumber;
        this.sequenceNumber = sequenceNumber;
        this.date = date;
        this.referencedInstances = referenceItems;
        // The container is created before the populate calls so that applyContainerContent can
        // write it. The fields above are assigned first because the populate methods read them.
        containerItem = createContainer(rootCodeItem, rootContents);

        DicomTagWriter.writeAll(dicomObject, seriesHeader);
        // The UID is generated before populating because both populateSeriesInfo and
        // populateContent write it.
        documentUid = Uid.getRandomUid();

        populateDescription(reportTitle);
        populateContent();
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    private void populateDescription(final String reportTitle) throws DicomException {
        dicomObject.set(97, reportTitle);
        // The dates and times written here and in populateContentFields all come from the same
        // Date, so they agree.
        dicomObject.set(65, new DDate(DateUtilities.getDicomDateString(date)));
        dicomObject.set(71, DateUtilities.getDicomTimeString(date));
        populateSeriesInfo();
    }

    private void populateSeriesInfo() throws DicomException {
        dicomObject.set(81, Modality.SR.getModalityString());
        dicomObject.set(426, documentUid);
        dicomObject.set(428, new Integer(seriesNumber));
        clearAttribute(108);
    }

    private void populateContent() throws DicomException {
        populateContentFields();
        applyContainerContent();
        DicomTagWriter.writeInstanceIdentity(dicomObject, 4167, documentUid, sequenceNumber,
                date);
    }

    private void populateContentFields() throws DicomException {
        dicomObject.set(430, new Integer(sequenceNumber));
        // Fixed status strings: every report built here is marked COMPLETE and UNVERIFIED.
        dicomObject.set(1446, "COMPLETE");
        dicomObject.set(1448, "UNVERIFIED");
        dicomObject.set(67, DateUtilities.getDicomDateString(date));
        dicomObject.set(73, DateUtilities.getDicomTimeString(date));
        clearAttribute(1443);
        // Each call builds a new item, so the observer and custodian items share the organization
        // name but not an object.
        dicomObject.set(authorObserverTag, createObserverItem(observerName, organizationName));
        dicomObject.set(custodialOrganizationTag, createCustodianItem(organizationName));

        List referencedSequence = buildReferencedSequence();
        // Sets one item per referenced series, at index i. An empty reference map sets none.
        for (int i = 0; i < referencedSequence.size(); ++i) {
            dicomObject.set(1444, referencedSequence.get(i), i);
        }
    }

    /**
     * The observer is typed as a person. The organization attributes come from setOrganization,
     * which the custodian item also uses.
     */
    private DicomObject createObserverItem(String observerName, String organizationName) throws DicomException {
        DicomObject item = new DicomObject();
        item.set(observerTypeTag, ObserverType.PERSON.getType());
        item.set(1325, new Person(observerName));
        item.set(1880, null);
        setOrganization(item, organizationName);
        return item;
    }

    private DicomObject createCustodianItem(String organizationName) throws DicomException {
        DicomObject item = new DicomObject();
        setOrganization(item, organizationName);
        return item;
    }

    private void setOrganization(DicomObject item, String organizationName) throws DicomException {
        item.set(85, organizationName);
        item.set(87, null);
    }

    /**
     * Groups references by series. Each map key becomes an item holding the series UID and its
     * instances at indices 0, 1, and so on. That item is wrapped in an outer item carrying the
     * study UID from the series header. For example, two series with three and one instances give
     * two outer items, with three and one nested entries.
     */
    private List buildReferencedSequence() throws DicomException {
        List referencedSequence = new ArrayList(referencedInstances.size());

        Set entries = referencedInstances.entrySet();

        for (Iterator i = entries.iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            final String seriesUid = (String) entry.getKey();
            final Collection instances = (Collection) entry.getValue();

            DicomObject referencedSeries = new DicomObject();
            referencedSeries.set(426, seriesUid);

            int index = 0;
            for (Iterator j = instances.iterator(); j.hasNext();) {
                ReferencedSopInstance instance = (ReferencedSopInstance) j.next();
                referencedSeries.set(121, instance.asDicomObject(), index);
                ++index;
            }

            DicomObject referencedItem = new DicomObject();
            referencedItem.set(425, seriesHeader.getStudyInstanceUid());
            referencedItem.set(109, referencedSeries);

            referencedSequence.add(referencedItem);
        }

        return referencedSequence;
    }

    private void applyContainerContent() throws DicomException {
        containerItem.setDicomAttributes(dicomObject);
    }

    private void clearAttribute(final int tag) throws DicomException {
        dicomObject.set(tag, null);
    }

    private static ContainerContentItem createContainer(final CodeSequence rootCodeItem, final List rootContents) {
        return new ContainerContentItem(rootCodeItem, RelationshipType.CONTAINS, ContinuityOfContent.SEPARATE,
                rootContents);
    }

    /**
     * Returns the tag number the dictionary assigns to the new entry.
     */
    private static int registerEntry(final DDictEntry entry) {
        try {
            return DDict.addEntry(entry);
        } catch (DicomException e) {
            throw new IllegalStateException("Cannot add entry to DDict: " + e);
        }
    }
}

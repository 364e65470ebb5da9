package com.garberex.dicom;

import java.util.Enumeration;

/**
 * Object that calculates offsets for DICOM tags.
 */
public class Offsets {
    /**
     * The dataset whose offsets are computed. The overloads of calculateOffset_ge and
     * calculateOffset that take no DicomObject read from this field.
     */
    DicomObject dcm;

    public Offsets(DicomObject dcm) {
        this.dcm = dcm;
    }

    /**
     * Walks the dataset in write order and stores in each sequence item its starting byte offset.
     * With withMeta, counting starts after the file meta information, so the stored offsets
     * include those bytes.
     */
    public void updateSequenceItemOffsets(int transferSyntax,
                                          boolean explicitVR,
                                          boolean forceGroupLength,
                                          boolean withMeta){
        long entry = 0;
        if (withMeta) {
            try {
                // A failure here is only printed. The offsets are then computed from whatever meta
                // information the object still holds.
                this.dcm.changeDICOMFileMetaInformation(transferSyntax);
            } catch (DicomException e) {
                e.printStackTrace();
            }
            DicomObject meta = this.dcm.getFileMetaInformation();
            if (meta != null) {
                // A fixed 132 is added in front of the meta size, which is measured with group
                // length forced and transfer syntax 8194. With no meta the count starts at 0.
                entry = 132+getSize(meta, true, 8194, explicitVR);
            }
        }
        for (Enumeration  e = this.dcm.enumerateVRs(forceGroupLength,transferSyntax,explicitVR); e.hasMoreElements();) {
           DicomElement vr = (DicomElement) e.nextElement();
           // The header is counted before item offsets are set, so the first item starts right
           // after its sequence's header.
           entry += vr.headerLength;
           long sequenceItemEntry = 0;
           // sequence: store the offset of every item
           if (vr.vrCode == 10) {
               for (int i = 0; i < vr.val.size(); i++) {
                   DicomObject oi = (DicomObject) vr.val.elementAt(i);
                   // Example: a sequence whose header ends at 300, with items of length 20 and 30,
                   // gives the items offsets 300 and 320.
                   oi.offset = entry+sequenceItemEntry;
                   sequenceItemEntry += oi.length;
               }
           }
           // The value length already covers all items, so item lengths are added only to
           // sequenceItemEntry, never to entry.
           entry += vr.valueLength;
        }
   }
    /**
     * Sums header and value lengths of every element the enumeration yields for these settings. An
     * empty object gives 0.
     */
    private int getSize(DicomObject m, boolean forceGroupLength, int transferSyntax, boolean explicitVR) {
        int result = 0;
        Enumeration e = m.enumerateVRs(forceGroupLength, transferSyntax, explicitVR);
        while (e.hasMoreElements()) {
            DicomElement value = (DicomElement) e.nextElement();
            result += value.headerLength;
            result += value.valueLength;
        }
        return result;
    }


    /**
     * Calculates the (preliminary) offset for the specified group and element.
     */
    public long calculateOffset_ge(DicomObject dicomObject, int group, int element, int transferSyntax, boolean explicitVR, boolean forceGroupLength, boolean withMeta) {
        // An absent tag returns 0, the same result as a tag at the very start when there is no
        // meta.
        DicomElement value = dicomObject.getVR(group, element);
        long offset = 0;
        if (value==null) {
            return 0;
        }
        if (withMeta) {
            try {
                dicomObject.changeDICOMFileMetaInformation(transferSyntax);
            } catch (DicomException e) {
                e.printStackTrace();
            }
            DicomObject meta = dicomObject.getFileMetaInformation();
            if (meta != null) {
                offset = 132+getSize(meta, true, 8194, explicitVR);
            }
        }
        // Sums the sizes of the elements written before the target; the target itself is not
        // counted.
        for (Enumeration e = dicomObject.enumerateVRs(forceGroupLength, transferSyntax, explicitVR); e.hasMoreElements();) {
            DicomElement current = (DicomElement) e.nextElement();
            if (current.group==group && current.element==element) {
               break;
            }
            offset += (current.valueLength+current.headerLength);
        }
        return offset;
    }

    /**
     * Calculates the (preliminary) offset for the specified group and element.
     */
    public long calculateOffset_ge(int group, int element, int transferSyntax, boolean explicitVR, boolean forceGroupLength, boolean withMeta) {
        return calculateOffset_ge(this.dcm,group,element,transferSyntax,explicitVR, forceGroupLength, withMeta);
    }

  /**
     * Calculates the (preliminary) offset of the specified value.
     *
     * @param tag  the DICOM tag.
     * @return the preliminary offset of the specified value.
     */
    public long calculateOffset(int tag, int transferSyntax, boolean explicitVR, boolean forceGroupLength, boolean withMeta) {
        return calculateOffset_ge(DDict.getGroup(tag),
                                  DDict.getElement(tag),
                                  transferSyntax,
                                  explicitVR,
                                  forceGroupLength,
                                  withMeta);
    }

    /**
     * Calculates the (preliminary) offset of the specified data item.
     *
     * @param tag  the DICOM tag of the data item.
     * @param idx  the index of the data item.
     * @return the offset of the data item.
     */
    public long calculateOffset(int tag, int idx, int transferSyntax, boolean explicitVR, boolean forceGroupLength, boolean withMeta) {
        // The tag must be present in dcm. An index past the last item, or an element that is not a
        // sequence, returns 0.
        long offset = calculateOffset(tag, transferSyntax, explicitVR, forceGroupLength, withMeta);

        // Skip the sequence header and the items before the requested one.
        DicomElement value = this.dcm.getVR(DDict.getGroup(tag),DDict.getElement(tag));
        if (idx >= value.val.size()) return 0;

        if (value.vrCode != 10) return 0;
        // Items start after the sequence header, and each earlier item adds its stored length.
        offset += value.headerLength;
        for (int i = 0; i < idx; i++) {
            DicomObject item = (DicomObject) value.val.elementAt(i);
            offset += item.length;
        }

        return offset;
    }

    /**
     * Calculates the (preliminary) offset of the specified attribute that is part
     * of the specified sequence item.
     */
    public long calculateOffset(int tag, int idx, int tag2, int transferSyntax, boolean explicitVR, boolean forceGroupLength, boolean withMeta) {
        long offset = calculateOffset(tag, idx, transferSyntax, explicitVR, forceGroupLength, withMeta);
        DicomElement value = this.dcm.getVR(DDict.getGroup(tag),DDict.getElement(tag));
        // Skips the 4+4 bytes in front of the item's first element.
        offset += 4+4;
        DicomObject item = (DicomObject) value.val.elementAt(idx);
        // Offsets inside the item are computed without forced group length and without meta, then
        // added to the item's start.
        offset += calculateOffset_ge(item, DDict.getGroup(tag2), DDict.getElement(tag2),
                                  transferSyntax,
                                  explicitVR,
                                  false,
                                  false);
        return offset;
    }


}

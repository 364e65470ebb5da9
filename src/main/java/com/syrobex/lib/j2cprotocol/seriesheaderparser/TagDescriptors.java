package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The elements that a DicomElementNode holds: for each XML tag name, the DICOM tag it carries and
 * the creator of the node that parses it.
 */
public class TagDescriptors {
    /**
     * Insertion-ordered, so getDicomTags keeps the order of the add calls. Both maps are raw,
     * hence the casts when reading.
     */
    private final Map mTags = new LinkedHashMap();
    private final Map mCreators = new LinkedHashMap();

    /**
     * Adding a name again replaces its tag and creator but keeps the name's first position in the
     * order.
     */
    public TagDescriptors add(String tagName, int dicomTag, DicomElementNode.AbstractTagNodeCreator creator) {
        mTags.put(tagName, Integer.valueOf(dicomTag));
        mCreators.put(tagName, creator);
        return this;
    }

    /**
     * @return the DICOM tag of the XML tag name, or null if the name is not described
     */
    public Integer getDicomTag(String tagName) {
        return (Integer) mTags.get(tagName);
    }

    public DicomElementNode.AbstractTagNodeCreator getCreator(String tagName) {
        return (DicomElementNode.AbstractTagNodeCreator) mCreators.get(tagName);
    }

    /**
     * @return the DICOM tags of every described element, in the order they were added
     */
    public int[] getDicomTags() {
        int[] tags = new int[mTags.size()];
        int i = 0;
        for (Object tag : mTags.values()) {
            tags[i++] = ((Integer) tag).intValue();
        }
        return tags;
    }
}

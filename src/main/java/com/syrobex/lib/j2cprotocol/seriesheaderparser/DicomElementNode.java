package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.dicomtools.AbstractDicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.HashMap;
import java.util.Map;

/**
 * A node whose child elements are DICOM elements: each child named in the tag descriptors is
 * parsed by the node its creator makes, and is read back by DICOM tag.
 */
public class DicomElementNode extends AbstractTagNode {

    /**
     * Makes the node that parses one element, at the depth of the element's children.
     */
    public interface AbstractTagNodeCreator {
        /**
         * Callers pass the parent's depth plus one.
         */
        AbstractTagNode create(int depth);
    }

    private final TagDescriptors mTags;
    /**
     * The map is keyed by the boxed DICOM tag, as getDicomTag returns it and as
     * getDicomElementValue looks it up.
     */
    private final Map mElementNodes = new HashMap();

    public DicomElementNode(int depth, TagDescriptors tags) {
        super(depth);
        mTags = tags;
    }

    @Override
    public TagNode createTagNode(String tagName) {
        Integer dicomTag = mTags.getDicomTag(tagName);
        // Elements the descriptors do not name are skipped; a repeated element replaces the
        // earlier one.
        if (dicomTag == null) {
            return null;
        }
        // Children parse one level deeper than this node.
        AbstractTagNode node = mTags.getCreator(tagName).create(mDepth + 1);
        mElementNodes.put(dicomTag, node);
        return node;
    }

    /**
     * @return the value of the element with the given DICOM tag, or null if it was not sent or
     *         has no usable value
     */
    public Object getDicomElementValue(int dicomTag) {
        AbstractTagNode node = (AbstractTagNode) mElementNodes.get(Integer.valueOf(dicomTag));
        if (node == null) {
            return null;
        }
        try {
            return node.getElementValue();
        } catch (SeriesHeaderMissingValueException e) {
            return null;
        }
    }

    /**
     * @return the elements of this node as the single item of a sequence
     */
    public DicomValueAccessor[] getDicomValueAccessors() {
        // Each call builds a new accessor that reads this node live, so elements parsed after the
        // call still show. getTags lists every described tag, including ones never sent, whose
        // values read as null.
        return new DicomValueAccessor[] { new AbstractDicomValueAccessor() {
            public Object getElementValue(int tag) {
                return getDicomElementValue(tag);
            }

            public int[] getTags() {
                return mTags.getDicomTags();
            }
        } };
    }
}

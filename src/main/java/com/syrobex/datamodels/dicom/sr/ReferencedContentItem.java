/*
 * Content item that points to another item in the same tree by a path of one-based positions
 * instead of holding a value. The tree root comes from a RootContentItemProvider each time the
 * target is resolved, so the target follows whatever tree the provider returns at that moment.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReferencedContentItem extends ContentItem {
    private final int[] mReferencedContentItemIdentifier;
    private final RootContentItemProvider mRootProvider;

    public ReferencedContentItem(final RelationshipType relationshipType,
            final int[] referencedContentItemIdentifier, final RootContentItemProvider rootProvider) {
        // No value type or concept name, and never any children.
        super(null, null, relationshipType, Collections.EMPTY_LIST);
        mReferencedContentItemIdentifier = referencedContentItemIdentifier;
        mRootProvider = rootProvider;
    }

    public ContentItem getReferencedContentItem() {
        // Wrapping the root in a one-element list lets the first path entry, normally 1, select
        // the root itself.
        final List root = Collections.singletonList(mRootProvider.getRoot());
        return recursiveFind(root, mReferencedContentItemIdentifier);
    }

    /**
     * Each step treats the first entry as a one-based position in the current list and recurses
     * into that item's children with the rest of the path. For {1, 2}, position 1 picks the root,
     * then position 2 picks the root's second child. A position past the end of a list gives null.
     */
    private ContentItem recursiveFind(final List content, final int... identifier) {
        final int index = identifier[0] - 1; // convert from 1 based
        if (index >= content.size()) {
            return null;
        }
        final ContentItem contentItem = (ContentItem) content.get(index);
        if (identifier.length == 1) {
            return contentItem;
        }
        final int[] newIdentifier = Arrays.copyOfRange(identifier, 1, identifier.length);
        return recursiveFind(contentItem.getContent(), newIdentifier);
    }

    public int[] getReferencedContentItemIdentifier() {
        return mReferencedContentItemIdentifier;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        final StringBuilder contentPath = new StringBuilder();
        final int[] path = getReferencedContentItemIdentifier();
        for (final int id : path) {
            contentPath.append(Integer.valueOf(id)).append(".");
        }
        // For {1, 3, 2} the loop builds "1.3.2." and this strips the final dot to give "1.3.2".
        contentPath.deleteCharAt(contentPath.length() - 1); // remove last '.'

        final ContentItem referencedContentItem = getReferencedContentItem();

        return "Reference (" + contentPath.toString() + "): "
                + (referencedContentItem == null ? "INVALID" : referencedContentItem.toString());
    }

    public interface RootContentItemProvider {
        public ContainerContentItem getRoot();
    }
}

/*
 * Tracks the tag path through sequences, items and attributes during a parse, returning the
 * current path as a list.
 */
package com.syrobex.core.dicom.lib;

import java.util.List;

public interface TagPathCollector {
    List<Integer> startSequence(int tag, boolean lastItem);

    void endSequence(boolean lastItem);

    List<Integer> newItem();

    List<Integer> startAttribute(int tag, boolean isPrivateData, boolean isPrivateCreator);

    void endAttribute(boolean fragmens, boolean lastItem);
}

/*
 * Acts as dcm4che's input handler, routing items, sequences, fragments and plain attributes to
 * DicomParserEvents while the stream is read. File meta information, group length and delimitation
 * elements are read by the stream itself, without events.
 */
package com.syrobex.core.dicom.lib;

import java.io.IOException;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputHandler;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.util.TagUtils;

public class SimpleDicomStreamParser implements DicomInputHandler {

    private final DicomParserEvents mEvents;

    public SimpleDicomStreamParser(DicomParserEvents events) {
        mEvents = events;
    }

    @Override
    public boolean readValue(DicomInputStream in) throws IOException {
        final int tag = in.tag();
        switch (tag) {
        case Tag.Item:
            this.readItem(in);
            break;
        case Tag.ItemDelimitationItem:
        case Tag.SequenceDelimitationItem:
            in.readValue(in);
            break;
        default:
            if (TagUtils.isFileMetaInfoElement(tag) || TagUtils.isGroupLengthElement(tag)) {
                in.readValue(in);
            } else {
                readAttribute(in);
            }
            break;
        }
        return true;
    }

    private void readAttribute(DicomInputStream in) throws IOException {
        final int tag = in.tag();
        final VR vr = in.vr();
        final int len = in.valueLength();
        final DicomObject attrs = in.getDicomObject();
        final boolean isPrivate = TagUtils.isPrivateDataElement(tag);
        final int level = in.level();
        // An undefined length (-1) or an SQ VR is handled as a sequence; the recursive
        // in.readValue reads its items back through this handler between the start and end events.
        if (len == -1 || vr == VR.SQ) {
            mEvents.startSequence(level, tag, vr, len);
            in.readValue(in);
            mEvents.endSequence(level, tag, vr, len, isPrivate);
        } else if (TagUtils.isGroupLengthElement(tag)) {
            return;
        } else {
            // The events supply the value bytes, which are also put into the stream's current
            // dataset using the transfer syntax's byte order.
            byte[] b = mEvents.readAttribute(in);
            attrs.putBytes(tag, vr, b, in.getTransferSyntax().bigEndian());
        }
    }

    private void readItem(DicomInputStream in) throws IOException {
        final DicomElement sq = in.sq();
        final VR vr = sq.vr();
        final int len = in.valueLength();
        // A defined-length item inside a non-SQ element is an encapsulated fragment; a null from
        // the events is stored as an empty fragment, so the fragment is still counted.
        if (len != -1 && vr != VR.SQ) {
            byte[] b = mEvents.readFragment(in);
            sq.addFragment((b == null) ? new byte[0] : b);
        } else {
            mEvents.startItem();
            in.readValue(in);
            mEvents.endItem();
        }
    }
}

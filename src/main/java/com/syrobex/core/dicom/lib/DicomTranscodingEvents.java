/*
 * Rewrites a DICOM stream while it is parsed: each parser callback writes the matching header or
 * value straight to the injected output stream and tells the TagPathCollector where in the tree
 * the parser is. Sequences and items are always written with undefined length and closed with
 * explicit delimitation items, so input lengths for them are never needed. A stack of transfer
 * syntaxes lets a sequence of VR UN switch the output to implicit little endian for its contents
 * and restore the outer syntax when it ends. Values are copied in chunks, with byte order swapped
 * when the input and output endianness differ.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.TransferSyntax;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;
import org.dcm4che2.util.TagUtils;

/**
 * Simple transcoding events which write the parsed stream to a {@link DicomOutputStream}.
 */
public class DicomTranscodingEvents implements DicomParserEvents {

    /**
     * Chunk size for copying values; values shorter than this are also returned to the caller,
     * longer ones are only streamed.
     */
    private static final int SIZE = 8192;
    private static final int ITEM_TAG = 0xFFFEE000;
    private static final int ITEM_DELIMITATION_ITEM_TAG = 0xFFFEE00D;
    private static final int SEQUENCE_DELIMITATION_ITEM_TAG = 0xFFFEE0DD;
    private final TagPathCollector mTagPathCollector;
    private final DicomOutputStream mOut;
    private TransferSyntax mLastTs;
    /**
     * One entry per open sequence: startSequence pushes and endSequence pops, so calls must nest,
     * and an unmatched endSequence makes pop throw NoSuchElementException.
     */
    private final Deque<TransferSyntax> mTsStack = new ArrayDeque<TransferSyntax>();

    @Inject
    DicomTranscodingEvents(TagPathCollector tagPathCollector, DicomOutputStream out) {
        mTagPathCollector = tagPathCollector;
        mOut = out;
    }

    @Override
    public void startSequence(int level, int tag, VR vr, long len) throws IOException {
        mTagPathCollector.startSequence(tag, TagUtils.isPrivateDataElement(tag));
        // Length -1 writes an undefined length, which is why endSequence must write a sequence
        // delimitation item.
        mOut.writeHeader(tag, vr, -1);
        // The syntax is saved before any switch, so nested UN sequences each restore their own
        // outer level in turn.
        mTsStack.push(mOut.getTransferSyntax());
        if (vr == VR.UN) {
            mOut.setTransferSyntax(TransferSyntax.ImplicitVRLittleEndian);
        }
    }

    @Override
    public void endSequence(int level, int tag, VR vr, long len, boolean privateTag) throws IOException {
        // The delimiter is written before popping, so it uses the syntax in effect inside the
        // sequence.
        mOut.writeHeader(SEQUENCE_DELIMITATION_ITEM_TAG, null, 0);
        mLastTs = mTsStack.pop();
        mOut.setTransferSyntax(mLastTs);
        mTagPathCollector.endSequence(privateTag);
    }

    @Override
    public void startItem() throws IOException {
        mTagPathCollector.newItem();
        // Undefined length, closed later by the item delimitation written in endItem.
        mOut.writeHeader(ITEM_TAG, null, -1);
    }

    @Override
    public void endItem() throws IOException {
        mOut.writeHeader(ITEM_DELIMITATION_ITEM_TAG, null, 0);
    }

    @Override
    public byte[] readAttribute(DicomInputStream in) throws IOException {
        int tag = in.tag();
        boolean privateAttribute = TagUtils.isPrivateDataElement(tag);
        boolean privateCreatorAttribute = TagUtils.isPrivateCreatorDataElement(tag);
        mTagPathCollector.startAttribute(in.tag(), privateAttribute, privateCreatorAttribute);
        // The header keeps the input's value length, so the copied value bytes must total exactly
        // that length.
        mOut.writeHeader(in.tag(), in.vr(), in.valueLength());
        byte[] buf = transcodeValue(in, in.vr());
        mTagPathCollector.endAttribute(privateAttribute, privateCreatorAttribute);
        return buf;
    }

    @Override
    public byte[] readFragment(DicomInputStream in) throws IOException {
        // Each fragment counts as a new item in the tag path and is recorded as an attribute
        // carrying the item tag.
        mTagPathCollector.newItem();
        mTagPathCollector.startAttribute(ITEM_TAG, false, false);
        mOut.writeHeader(ITEM_TAG, null, in.valueLength());
        // Byte swapping uses the VR of the enclosing sequence, since a fragment has no VR of its
        // own.
        byte[] buf = transcodeValue(in, in.sq().vr());
        mTagPathCollector.endAttribute(false, false);
        return buf;
    }

    // Copies the value to the output stream; returns it only when it fits in a single buffer.
    private byte[] transcodeValue(DicomInputStream in, VR vr) throws IOException {
        // True when exactly one of the input and output is big endian.
        boolean toggleEndian = mOut.getTransferSyntax().bigEndian() != in.getTransferSyntax().bigEndian();
        int length = in.valueLength();
        byte[] buf;
        // Example: length 100 gives a 100-byte buffer, one pass, and the value is returned; length
        // 20000 gives an 8192 buffer, passes of 8192, 8192 and 3616, and null; length 0 gives an
        // empty array, no passes, and an empty array returned.
        if (length < SIZE) {
            buf = new byte[length];
        } else {
            buf = new byte[SIZE];
        }
        for (int toRead, remaining = length; remaining > 0; remaining -= toRead) {
            toRead = Math.min(remaining, buf.length);
            in.readFully(buf, 0, toRead);
            if (toggleEndian) {
                vr.toggleEndian(buf, 0, toRead);
            }
            mOut.write(buf, 0, toRead);
        }
        if (length < SIZE) {
            if (toggleEndian) {
                // After the loop the buffer holds the output byte order, so swapping again returns
                // the value in the input's byte order.
                vr.toggleEndian(buf);
            }
            return buf;
        }
        // Values of SIZE bytes or more, including exactly SIZE, were only written out, so the
        // caller gets null.
        return null;
    }

    /**
     * Nothing happens on completion; the output stream is neither flushed nor closed here.
     */
    @Override
    public void parsingCompleted(DicomObject dicomObject) {

    }

    @Override
    public void handleFileMetaInfo(DicomObject fmi) throws IOException {
        mOut.writeFileMetaInformation(fmi);
    }

}

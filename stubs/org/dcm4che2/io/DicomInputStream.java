/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central), written from the
 * project's callers: a streaming DICOM parser. It reads a data set (with or without a preamble
 * and file meta information, whose transfer syntax it then takes; without either it tells the
 * syntax from the first header, or takes the one given) and calls its handler for each header;
 * the handler reads the value or lets the stream read it into the data set (readValue). In
 * implicit VR, attributes that this replacement does not name read as UN; a UN attribute of
 * undefined length is a sequence in implicit VR little endian. Deflate is not supported.
 */
package org.dcm4che2.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.TransferSyntax;
import org.dcm4che2.data.VR;

public class DicomInputStream extends FilterInputStream implements DicomInputHandler {
    private TransferSyntax mTs;
    private DicomInputHandler mHandler = this;
    private boolean mFileMeta;
    private boolean mStopped;
    private long mPos;
    private int mTag;
    private VR mVr;
    private int mLen;
    private int mLevel;
    private DicomObject mAttrs;
    private DicomElement mSq;

    public DicomInputStream(InputStream in) {
        super(in.markSupported() ? in : new BufferedInputStream(in));
    }

    public DicomInputStream(InputStream in, String transferSyntaxUid) {
        super(in);
        mTs = TransferSyntax.valueOf(transferSyntaxUid);
    }

    public void setHandler(DicomInputHandler handler) {
        mHandler = handler;
    }

    public TransferSyntax getTransferSyntax() {
        return mTs;
    }

    public int tag() {
        return mTag;
    }

    public VR vr() {
        return mVr;
    }

    public int valueLength() {
        return mLen;
    }

    /** The number of sequences that enclose the current header. */
    public int level() {
        return mLevel;
    }

    /** The data set that the current attribute belongs to. */
    public DicomObject getDicomObject() {
        return mAttrs;
    }

    /** The sequence or encapsulated data that the current item belongs to. */
    public DicomElement sq() {
        return mSq;
    }

    public DicomObject readDicomObject() throws IOException {
        if (mTs == null) {
            detectTransferSyntax();
        }
        DicomObject attrs = new BasicDicomObject();
        readItem(attrs, -1, false);
        return attrs;
    }

    /** The default reading of the value of the current header. */
    @Override
    public boolean readValue(DicomInputStream dis) throws IOException {
        final int tag = mTag;
        final VR vr = mVr;
        final int len = mLen;
        if (tag == Tag.Item) {
            if (mSq.vr() == VR.SQ) {
                DicomObject item = new BasicDicomObject();
                mSq.addDicomObject(item);
                readItem(item, len == -1 ? -1 : mPos + len, true);
            } else {
                mSq.addFragment(readBytes(len));
            }
        } else if (tag == Tag.ItemDelimitationItem || tag == Tag.SequenceDelimitationItem) {
            skipFully(len);
        } else if (len == -1 || vr == VR.SQ) {
            readSequence(tag, vr, len);
        } else {
            mAttrs.putBytes(tag, vr, readBytes(len), mTs.bigEndian());
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        mPos += b < 0 ? 0 : 1;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        mPos += n < 0 ? 0 : n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        mPos += skipped;
        return skipped;
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        for (int n; len > 0; off += n, len -= n) {
            n = read(b, off, len);
            if (n < 0) {
                throw new EOFException();
            }
        }
    }

    private byte[] readBytes(int len) throws IOException {
        byte[] b = new byte[len];
        readFully(b, 0, len);
        return b;
    }

    private void skipFully(int len) throws IOException {
        if (len > 0) {
            readBytes(len);
        }
    }

    /** Reads the elements of a data set up to the end position, or an item delimitation (or the end of the data if it is no item). */
    private void readItem(DicomObject attrs, long end, boolean item) throws IOException {
        DicomObject parent = mAttrs;
        mAttrs = attrs;
        try {
            while (!mStopped && (end < 0 || mPos < end)) {
                if (!readHeader()) {
                    if (item) {
                        throw new EOFException("Data ends inside an item");
                    }
                    return;
                }
                final int tag = mTag;
                mStopped = !mHandler.readValue(this);
                if (tag == Tag.ItemDelimitationItem) {
                    return;
                }
            }
        } finally {
            mAttrs = parent;
        }
    }

    /** Reads the items of a sequence or the fragments of encapsulated data. */
    private void readSequence(int tag, VR vr, int len) throws IOException {
        DicomElement parent = mSq;
        TransferSyntax ts = mTs;
        mSq = mAttrs.putSequence(tag, vr == VR.UN ? VR.SQ : vr);
        if (vr == VR.UN) {
            mTs = TransferSyntax.ImplicitVRLittleEndian;
        }
        long end = len == -1 ? -1 : mPos + len;
        mLevel++;
        try {
            while (!mStopped && (end < 0 || mPos < end)) {
                if (!readHeader()) {
                    throw new EOFException("Data ends inside a sequence");
                }
                final int itemTag = mTag;
                mStopped = !mHandler.readValue(this);
                if (itemTag == Tag.SequenceDelimitationItem) {
                    return;
                }
            }
        } finally {
            mLevel--;
            mSq = parent;
            mTs = ts;
        }
    }

    /** Reads the next header, false at the end of the data. */
    private boolean readHeader() throws IOException {
        int first = read();
        if (first < 0) {
            return false;
        }
        byte[] b = new byte[4];
        b[0] = (byte) first;
        readFully(b, 1, 3);
        if (mFileMeta && (b[0] != 2 || b[1] != 0)) {
            // the file meta information ends: the data set follows in the syntax that it names
            mFileMeta = false;
            String uid = mAttrs.getString(Tag.TransferSyntaxUID);
            // A deflated syntax is read here as plain explicit VR little endian, while dcm4che
            // inflates the data set.
            mTs = uid == null ? TransferSyntax.ExplicitVRLittleEndian : TransferSyntax.valueOf(uid);
        }
        mTag = (u16(b, 0) << 16) | u16(b, 2);
        if ((mTag >>> 16) == 0xFFFE) {
            mVr = null;
            mLen = readInt(4);
        } else if (mTs.explicitVR()) {
            readFully(b, 0, 2);
            mVr = VR.valueOf(((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
            if (mVr.longHeader()) {
                skipFully(2);
                mLen = readInt(4);
            } else {
                mLen = readInt(2);
            }
        } else {
            mVr = VR.implicitVR(mTag);
            mLen = readInt(4);
        }
        return true;
    }

    private int readInt(int size) throws IOException {
        byte[] b = readBytes(size);
        return size == 2 ? u16(b, 0) : (u16(b, mTs.bigEndian() ? 0 : 2) << 16) | u16(b, mTs.bigEndian() ? 2 : 0);
    }

    private int u16(byte[] b, int off) {
        return mTs.bigEndian() ? ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF) : ((b[off + 1] & 0xFF) << 8) | (b[off] & 0xFF);
    }

    /** A preamble and "DICM", or group 2 first, start file meta information; else the first header tells the syntax. */
    private void detectTransferSyntax() throws IOException {
        byte[] b = new byte[132];
        in.mark(b.length);
        int n = in.readNBytes(b, 0, b.length);
        in.reset();
        mTs = TransferSyntax.ExplicitVRLittleEndian;
        if (n == b.length && "DICM".equals(new String(b, 128, 4, StandardCharsets.ISO_8859_1))) {
            skipFully(b.length);
            mFileMeta = true;
        } else if (n >= 8 && b[0] == 2 && b[1] == 0) {
            mFileMeta = true;
        } else if (n >= 8) {
            boolean bigEndian = b[0] == 0 && b[1] != 0;
            boolean explicitVR = Character.isUpperCase(b[4]) && Character.isUpperCase(b[5]);
            mTs = !explicitVR ? TransferSyntax.ImplicitVRLittleEndian
                    : bigEndian ? TransferSyntax.ExplicitVRBigEndian : TransferSyntax.ExplicitVRLittleEndian;
        }
    }
}

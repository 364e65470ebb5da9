/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central), written from the
 * project's callers: writes DICOM headers, file meta information (with its preamble, after which
 * the stream takes the syntax it names) and data sets in a transfer syntax. Sequences and items
 * of a data set are written with undefined length; group length elements are left out.
 */
package org.dcm4che2.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.TransferSyntax;
import org.dcm4che2.data.VR;

public class DicomOutputStream extends FilterOutputStream {
    private TransferSyntax mTs = TransferSyntax.ExplicitVRLittleEndian;

    public DicomOutputStream(OutputStream out) {
        super(out);
    }

    public TransferSyntax getTransferSyntax() {
        return mTs;
    }

    public void setTransferSyntax(TransferSyntax ts) {
        mTs = ts;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Writes a header; a null VR (items and delimitations) or implicit VR writes no VR, a length of -1 is undefined. */
    public void writeHeader(int tag, VR vr, int len) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(12).order(mTs.bigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (tag >>> 16)).putShort((short) tag);
        if (vr == null || !mTs.explicitVR()) {
            b.putInt(len);
        } else {
            b.put((byte) (vr.code() >> 8)).put((byte) vr.code());
            if (vr.longHeader()) {
                b.putShort((short) 0).putInt(len);
            } else {
                b.putShort((short) len);
            }
        }
        out.write(b.array(), 0, b.position());
    }

    /** Writes the preamble, "DICM" and the group 2 elements with their group length, in explicit VR little endian. */
    public void writeFileMetaInformation(DicomObject fmi) throws IOException {
        out.write(new byte[128]);
        out.write("DICM".getBytes(StandardCharsets.ISO_8859_1));
        mTs = TransferSyntax.ExplicitVRLittleEndian;
        int length = 0;
        for (Iterator<DicomElement> it = fmi.fileMetaInfoIterator(); it.hasNext();) {
            DicomElement e = it.next();
            if (e.tag() != Tag.FileMetaInformationGroupLength) {
                length += (e.vr().longHeader() ? 12 : 8) + ((e.getBytes(false).length + 1) & ~1);
            }
        }
        writeHeader(Tag.FileMetaInformationGroupLength, VR.UL, 4);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array());
        for (Iterator<DicomElement> it = fmi.fileMetaInfoIterator(); it.hasNext();) {
            DicomElement e = it.next();
            if (e.tag() != Tag.FileMetaInformationGroupLength) {
                writeElement(e);
            }
        }
        mTs = TransferSyntax.valueOf(fmi.getString(Tag.TransferSyntaxUID));
    }

    /** Writes the data set, without its file meta information, in the given transfer syntax. */
    public void writeDataset(DicomObject attrs, TransferSyntax ts) throws IOException {
        // A deflated syntax is written here without compression, while dcm4che deflates the data
        // set.
        mTs = ts;
        writeElements(attrs);
    }

    private void writeElements(DicomObject attrs) throws IOException {
        for (DicomElement e : attrs) {
            if ((e.tag() & 0xFFFF) != 0 && (e.tag() >>> 16) != 2) {
                writeElement(e);
            }
        }
    }

    private void writeElement(DicomElement e) throws IOException {
        if (!e.hasItems()) {
            byte[] value = e.getBytes(mTs.bigEndian());
            writeHeader(e.tag(), e.vr(), (value.length + 1) & ~1);
            out.write(value);
            if ((value.length & 1) != 0) {
                out.write(e.vr().padding());
            }
            return;
        }
        writeHeader(e.tag(), e.vr(), -1);
        for (int i = 0; i < e.countItems(); i++) {
            if (e.vr() == VR.SQ) {
                writeHeader(Tag.Item, null, -1);
                writeElements(e.getDicomObject(i));
                writeHeader(Tag.ItemDelimitationItem, null, 0);
            } else {
                byte[] fragment = e.getFragment(i);
                writeHeader(Tag.Item, null, (fragment.length + 1) & ~1);
                out.write(fragment);
                if ((fragment.length & 1) != 0) {
                    out.write(0);
                }
            }
        }
        writeHeader(Tag.SequenceDelimitationItem, null, 0);
    }
}

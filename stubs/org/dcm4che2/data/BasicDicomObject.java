/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the data set, its
 * elements in tag order. Binary values keep the byte order they were put in and are turned when
 * read or written in the other order.
 */
package org.dcm4che2.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeMap;

public class BasicDicomObject implements DicomObject {
    /** UUID-derived UID (root 2.25) of this implementation, written in the file meta information. */
    private static final String IMPLEMENTATION_CLASS_UID = "2.25.97376916888919002398699748205863051435";

    private final TreeMap<Integer, DicomElement> mElements = new TreeMap<Integer, DicomElement>(Integer::compareUnsigned);

    @Override
    public DicomElement get(int tag) {
        return mElements.get(tag);
    }

    @Override
    public String getString(int tag) {
        // For a binary VR such as US, SS or FL, this stub returns the value's byte count as text
        // (for example "2 bytes"), whereas dcm4che2 formats the number itself.
        DicomElement e = get(tag);
        return e == null || e.hasItems() ? null : text(e, 1);
    }

    @Override
    public int getInt(int tag) {
        int[] values = getInts(tag);
        return values.length == 0 ? 0 : values[0];
    }

    @Override
    public int[] getInts(int tag) {
        // A missing element gives an empty array in this stub, whereas dcm4che2 returns null.
        DicomElement e = get(tag);
        if (e == null || e.hasItems()) {
            return new int[0];
        }
        ByteBuffer b = ByteBuffer.wrap(e.getBytes(false)).order(ByteOrder.LITTLE_ENDIAN);
        VR vr = e.vr();
        if (vr == VR.US || vr == VR.SS) {
            int[] values = new int[b.remaining() / 2];
            for (int i = 0; i < values.length; i++) {
                values[i] = vr == VR.US ? b.getShort() & 0xFFFF : b.getShort();
            }
            return values;
        }
        if (vr == VR.UL || vr == VR.SL || vr == VR.AT) {
            int[] values = new int[b.remaining() / 4];
            for (int i = 0; i < values.length; i++) {
                values[i] = b.getInt();
            }
            return values;
        }
        String[] s = strings(e);
        int[] values = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            values[i] = Integer.parseInt(s[i]);
        }
        return values;
    }

    @Override
    public double[] getDoubles(int tag) {
        DicomElement e = get(tag);
        if (e == null || e.hasItems()) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(e.getBytes(false)).order(ByteOrder.LITTLE_ENDIAN);
        int unit = e.vr() == VR.FD ? 8 : e.vr() == VR.FL || e.vr() == VR.OF ? 4 : 0;
        if (unit != 0) {
            double[] values = new double[b.remaining() / unit];
            for (int i = 0; i < values.length; i++) {
                values[i] = unit == 8 ? b.getDouble() : b.getFloat();
            }
            return values;
        }
        String[] s = strings(e);
        double[] values = new double[s.length];
        for (int i = 0; i < s.length; i++) {
            values[i] = Double.parseDouble(s[i]);
        }
        return values;
    }

    @Override
    public DicomObject getNestedDicomObject(int tag) {
        DicomElement e = get(tag);
        return e == null || e.vr() != VR.SQ || e.countItems() == 0 ? null : e.getDicomObject(0);
    }

    @Override
    public DicomElement putBytes(int tag, VR vr, byte[] val) {
        return putBytes(tag, vr, val, false);
    }

    @Override
    public DicomElement putBytes(int tag, VR vr, byte[] val, boolean bigEndian) {
        return add(new DicomElement(tag, vr, val, bigEndian));
    }

    @Override
    public DicomElement putString(int tag, VR vr, String val) {
        // Every string is encoded as ISO 8859-1 here, whatever Specific Character Set the data set
        // declares, whereas dcm4che2 encodes with the data set's character set.
        byte[] b = val.getBytes(StandardCharsets.ISO_8859_1);
        if ((b.length & 1) != 0) {
            b = java.util.Arrays.copyOf(b, b.length + 1);
            b[b.length - 1] = vr.padding();
        }
        return putBytes(tag, vr, b);
    }

    @Override
    public DicomElement putInt(int tag, VR vr, int val) {
        if (vr == VR.US || vr == VR.SS) {
            return putBytes(tag, vr, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) val).array());
        }
        if (vr == VR.UL || vr == VR.SL) {
            return putBytes(tag, vr, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(val).array());
        }
        return putString(tag, vr, Integer.toString(val));
    }

    @Override
    public DicomElement add(DicomElement element) {
        mElements.put(element.tag(), element);
        return element;
    }

    @Override
    public DicomElement putSequence(int tag, VR vr) {
        return add(new DicomElement(tag, vr));
    }

    @Override
    public Iterator<DicomElement> iterator() {
        return mElements.values().iterator();
    }

    @Override
    public Iterator<DicomElement> fileMetaInfoIterator() {
        return mElements.subMap(0x00020000, 0x00030000).values().iterator();
    }

    @Override
    public void initFileMetaInformation(String cuid, String iuid, String tsuid) {
        putBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] { 0, 1 });
        putString(Tag.MediaStorageSOPClassUID, VR.UI, cuid);
        putString(Tag.MediaStorageSOPInstanceUID, VR.UI, iuid);
        putString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        putString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DicomElement e : this) {
            sb.append(sb.length() == 0 ? "" : "\n").append(e);
        }
        return sb.toString();
    }

    /** The string value of an element with its padding stripped, at most the first count values. */
    static String text(DicomElement e, int count) {
        String s = new String(e.getBytes(false), StandardCharsets.ISO_8859_1);
        if (!e.vr().multiValued() && e.vr() != VR.UI && e.vr() != VR.UN && e.vr().padding() == 0) {
            return e.getBytes(false).length + " bytes";
        }
        s = s.replaceAll("^[ \\x00]+|[ \\x00]+$", "");
        if (e.vr().multiValued() && count == 1) {
            int end = s.indexOf('\\');
            s = end < 0 ? s : s.substring(0, end).trim();
        }
        return s;
    }

    private static String[] strings(DicomElement e) {
        String s = text(e, Integer.MAX_VALUE);
        return s.isEmpty() ? new String[0] : s.trim().split("\\s*\\\\\\s*");
    }
}

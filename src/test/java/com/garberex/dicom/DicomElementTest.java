/*
 * Writes DicomElements with ValueWriter and reads them back with DicomValueReader. write builds
 * one element for each row of a DDict key and its values. read decodes the next element from a
 * shared stream, so elements come back in the order they were written. write turns explicit VR off
 * only for 8193, and the expected bytes below show 8195 writing big-endian.
 */
package com.garberex.dicom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Element encoding without a DicomObject: creating one runs the licence check, which ends the JVM.
 */
class DicomElementTest {

    private static byte[] write(int ts, Object[][] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ValueWriter out = new ValueWriter(bytes);
        out.setTransferSyntax(ts);
        out.setExplicitVR(ts != 8193);
        for (Object[] v : values) {
            // Each row is a DDict key followed by one or more values; strings are parsed by the
            // tag's VR code, and other objects go in as they are.
            int tag = ((Integer) v[0]).intValue();
            DicomElement e = new DicomElement(DDict.getGroup(tag), DDict.getElement(tag), DDict.getTypeCode(tag));
            e.val = new Vector();
            for (int i = 1; i < v.length; i++) {
                e.val.addElement(v[i] instanceof String ? ValueConverter.parseValue((String) v[i], e.vrCode) : v[i]);
            }
            // The value must be marked present and its length set before writeHeader, because the
            // header carries that length, as the 2 in the US headers below shows.
            e.hasNoValue = false;
            e.valueLength = ElementLengths.elementLength(e, ts, true, true);
            e.writeHeader(out);
            e.writeValue(out, true);
        }
        // Flushes so that every written byte reaches the byte buffer before it is copied out.
        out.flush();
        return bytes.toByteArray();
    }

    private static DicomElement read(DicomValueReader in) throws Exception {
        DicomElement e = new DicomElement();
        // A good element ends with RESULT_CONTINUE; each call consumes one element, header and
        // value, from the stream.
        assertEquals(DicomElement.RESULT_CONTINUE, e.readElement(null, new DicomReader(), in, true));
        return e;
    }

    private static DicomValueReader reader(int ts, byte[] bytes) {
        DicomValueReader in = new DicomValueReader(new ByteArrayInputStream(bytes));
        in.setByteOrder(ts);
        return in;
    }

    @Test
    void valuesSurviveEveryTransferSyntax() throws Exception {
        Object[][] values = { { 147, "Doe^John" }, { 466, new Integer(512) }, { 470, "0.5", "0.25" },
                { 63, "1.2.3" }, { 1165, new Short((short) -3) }, { 1184, new byte[] { 1, 2, 3, 4 } } };
        for (int ts : new int[] { 8193, 8194, 8195 }) {
            DicomValueReader in = reader(ts, write(ts, values));
            assertEquals("Doe^John", ValueConverter.toDicomString(read(in).val.elementAt(0), 14));
            assertEquals(new Integer(512), read(in).val.elementAt(0));
            DicomElement spacing = read(in);
            assertEquals(2, spacing.val.size());
            assertEquals(new Float(0.25f), spacing.val.elementAt(1));
            DicomElement uid = read(in);
            // The five UID characters are written padded to 6 bytes, and toDicomString gives back
            // the unpadded text.
            assertEquals(6, uid.valueLength);
            assertEquals("1.2.3", ValueConverter.toDicomString(uid.val.elementAt(0), uid.vrCode));
            assertEquals(new Short((short) -3), read(in).val.elementAt(0));
            assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) read(in).val.elementAt(0));
        }
    }

    @Test
    void explicitHeadersCarryVrAndLengthForm() throws Exception {
        byte[] le = write(8194, new Object[][] { { 466, new Integer(1) }, { 1184, new byte[] { 9, 9 } } });
        // Explicit little-endian: group 0x0028, element 0x0010, VR US, a 2-byte length of 2, then
        // the value 1.
        assertArrayEquals(new byte[] { 0x28, 0, 0x10, 0, 'U', 'S', 2, 0, 1, 0 }, java.util.Arrays.copyOf(le, 10));
        // OW takes two zero bytes after the VR and then a 4-byte length, so its header is 12
        // bytes.
        assertArrayEquals(new byte[] { (byte) 0xE0, 0x7F, 0x10, 0, 'O', 'W', 0, 0, 2, 0, 0, 0, 9, 9 },
                java.util.Arrays.copyOfRange(le, 10, le.length));
        // a UID is padded to even length with a zero byte, text with a space
        byte[] uid = write(8194, new Object[][] { { 63, "1.2.3" }, { 81, "CTX" } });
        // Index 13 is the pad byte that follows the 8-byte header and the 5 UID characters.
        assertEquals(0, uid[8 + 5]);
        assertEquals(' ', uid[uid.length - 1]);
        byte[] be = write(8195, new Object[][] { { 466, new Integer(1) } });
        // The same element in big-endian order: each number's high byte comes first.
        assertArrayEquals(new byte[] { 0, 0x28, 0, 0x10, 'U', 'S', 0, 2, 0, 1 }, be);
        byte[] implicit = write(8193, new Object[][] { { 466, new Integer(1) } });
        // Implicit VR drops the letters and writes the length as 4 bytes.
        assertArrayEquals(new byte[] { 0x28, 0, 0x10, 0, 2, 0, 0, 0, 1, 0 }, implicit);
    }

    @Test
    void fragmentsAreWrittenAndReadWithUndefinedLength() throws Exception {
        // Two values give two fragments, the first one empty. The element reads back with code 8,
        // the code DDict gives to OB.
        byte[] bytes = write(8194, new Object[][] { { 1184, new byte[0], new byte[] { 1, 2, 3, 4, 5, 6 } } });
        DicomElement pixels = read(reader(8194, bytes));
        assertEquals(8, pixels.vrCode);
        assertEquals(2, pixels.val.size());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, (byte[]) pixels.val.elementAt(1));
    }

    @Test
    void badLengthsAreSkippedOrRejected() throws Exception {
        // US with 3 bytes does not fit its fixed size: the element is skipped, the next one is read
        byte[] bytes = { 0x28, 0, 0x10, 0, 'U', 'S', 3, 0, 1, 2, 3, 0x28, 0, 0x11, 0, 'U', 'S', 2, 0, 7, 0 };
        DicomValueReader in = reader(8194, bytes);
        // After RESULT_SKIP the reader stands at the start of the next element, so the following
        // read finds element 0x11.
        assertEquals(DicomElement.RESULT_SKIP, new DicomElement().readElement(null, new DicomReader(), in, true));
        DicomElement columns = read(in);
        assertEquals(0x11, columns.element);
        assertEquals(new Integer(7), columns.val.elementAt(0));
        // a DS value that is no number is dropped, and reading goes on with the next element
        DicomValueReader notANumber = reader(8194, new byte[] { 0x18, 0, 0x50, 0, 'D', 'S', 4, 0, 'a', 'b', 'c', ' ',
                0x28, 0, 0x11, 0, 'U', 'S', 2, 0, 7, 0 });
        assertEquals(DicomElement.RESULT_SKIP, new DicomElement().readElement(null, new DicomReader(), notANumber, true));
        assertEquals(new Integer(7), read(notANumber).val.elementAt(0));
        // only OB, OW, UN and SQ may have an undefined length
        DicomValueReader undefinedLengthText = reader(8194, new byte[] { 0x08, 0, 0x30, 0x10, 'U', 'T', 0, 0, -1, -1, -1, -1 });
        // Here the 4-byte length after UT and two zero bytes is all ones, and the read throws.
        assertThrows(DicomException.class, () -> new DicomElement().readElement(null, new DicomReader(), undefinedLengthText, true));
        // In implicit VR, a US tag whose 4-byte length is all ones is refused in the same way.
        DicomValueReader undefinedLengthRows = reader(8193, new byte[] { 0x28, 0, 0x10, 0, -1, -1, -1, -1, 0x28, 0, 0x11, 0, 2, 0, 0, 0, 7, 0 });
        assertThrows(DicomException.class, () -> new DicomElement().readElement(null, new DicomReader(), undefinedLengthRows, true));
    }
}

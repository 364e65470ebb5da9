/*
 * Turns an indexed integer table into a DICOM lookup table object. buildLookupTable validates the
 * size, stores the entries, then records entry count, start and end as three values of one tag.
 * Short tables are stored entry by entry as 16-bit values, while longer ones go through
 * DicomConverter as little-endian pixel data.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 
 * Utility class for creating a lookup table (LUT) DICOM tag structure.
 * 
 */
public class LookupTableDicomBuilder
{
    private static final int MAX_LUT_ENTRIES = 65536;

    public static DicomObject buildLookupTable(IndexedIntArray lut) throws DicomException
    {
        int length = validateLength(lut);

        DicomObject dicomLut = buildLutObject(lut.getValues());

        // Indexes 0, 1 and 2 of this tag hold the count, the start and the end, in that order.
        dicomLut.set(506, Integer.valueOf(wrapMaxEntry(length)), 0);
        dicomLut.set(506, Integer.valueOf(lut.getStart()), 1);
        dicomLut.set(506, Integer.valueOf(lut.getEnd()), 2);

        return dicomLut;
    }

    private static int validateLength(IndexedIntArray lut)
    {
        int length = lut.getValues().length;

        // Allowed sizes run from 1 to 65536 entries; both failures are unchecked
        // IllegalArgumentExceptions, not DicomExceptions.
        if (length > MAX_LUT_ENTRIES) {
            throw new IllegalArgumentException(String.format(
                "The number of entries in the lookup table exceeds DICOM's limit of %d: %d",
                    MAX_LUT_ENTRIES, length));
        } else if (length == 0) {
            throw new IllegalArgumentException(
                String.format("No data entries in the lookup table."));
        }
        return length;
    }

    private static DicomObject buildLutObject(int[] lut) throws DicomException
    {
        // Up to 32767 entries, each value is set separately; the cast keeps only the low 16 bits,
        // so 40000 is stored as -25536 with the same bit pattern.
        if (lut.length <= Short.MAX_VALUE) {
            DicomObject dicomLut = new DicomObject();

            for (int i = 0; i < lut.length; i++) {
                dicomLut.set(509, new Short((short) lut[i]), i);
            }
            return dicomLut;
        }
        try {
            return DicomConverter.withPixelData(new DicomObject(), toLittleEndianBytes(lut));
        } catch (IOException ex) {
            throw new DicomException(ex.getMessage());
        }
    }

    // A table of the maximum number of entries (2^16) does not fit into
    // 16 bits, so its length is written as 0.
    private static int wrapMaxEntry(int length)
    {
        return length == MAX_LUT_ENTRIES ? 0 : length;
    }

    private static byte[] toLittleEndianBytes(int[] data)
    {
        byte[] bytes = new byte[data.length * 2];
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        // asShortBuffer takes the byte order in force when it is created, so the order must be set
        // first; writes through the view land in bytes because wrap shares the array.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shorts = buf.asShortBuffer();
        shorts.rewind();
        for (int i = 0; i < data.length; i++) {
            shorts.put((short) data[i]);
        }
        return bytes;
    }
}

package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads single typed values from a byte ordered stream.
 */
class ByteValueReader extends ByteOrderInputStream {
    ByteValueReader(InputStream in) {
        super(in);
    }

    ByteValueReader(InputStream in, int byteOrdering) {
        super(in, byteOrdering);
    }

    /** Reads a 4 character string */
    String readString() throws IOException {
        return readString(4);
    }

    /** Two unsigned shorts as one int, the first one as the high half */
    Integer readShortPairAsInt() throws IOException {
        // The first short becomes the high 16 bits: 0x0001 then 0x0002 give 65538. A first short
        // of 0x8000 or more gives a negative int.
        return new Integer((readUnsignedShort() << 16) + readUnsignedShort());
    }

    /** to float */
    Float readFloat() throws IOException {
        // The 4 bytes are reinterpreted as float bits, not converted numerically.
        return new Float(Float.intBitsToFloat(readUnsignedInt()));
    }

    /** to double */
    Double readDouble() throws IOException {
        return new Double(Double.longBitsToDouble(readLong()));
    }

    /** to long */
    Long readIntAsLong() throws IOException {
        return new Long(readInt());
    }

    /** to short */
    Short readShortValue() throws IOException {
        // The cast keeps the low 16 bits.
        return new Short((short) readShort());
    }

    /** to long */
    Long readUnsignedIntValue() throws IOException {
        return new Long(readUnsignedInt());
    }

    /** to integer */
    Integer readUnsignedShortValue() throws IOException {
        return new Integer(readUnsignedShort());
    }
    
    /** to integer */
    Integer readAttributeTag() throws IOException {
    	return new Integer(readUnsignedShort());
    }

    /** Reads one value of the given VR code; null for codes without a reader here. */
    Object readValueOfVr(int type) throws IOException {
        // Codes without a case return null, so callers must handle a null value.
        switch (type) {
        case 1:
            return readUnsignedIntValue();
        case 3:
            return readUnsignedShortValue();
        case 5:
            return readShortPairAsInt();
        case 17:
            return readString();
        case 19:
            return readIntAsLong();
        case 20:
            return readDouble();
        case 21:
            return readAttributeTag();
        case 23:
            return readShortValue();
        case 26:
            return readFloat();
        default:
            return null;
        }
    }
}

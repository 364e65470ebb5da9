/*
 * Checks ValueConverter. parseValue turns a string into a typed value by the VR code DDict gives
 * for a key. checkValue converts a supplied object to the type a VR code needs, or throws
 * DicomException.
 */
package com.garberex.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ValueConverterTest {

    @Test
    void stringsAreParsedByTheVrOfTheTag() throws DicomException {
        // Spaces around a number are trimmed, and an empty string parses to null.
        assertEquals(new Integer(12), ValueConverter.parseValue(" 12 ", DDict.getTypeCode(430)));
        assertNull(ValueConverter.parseValue("", DDict.getTypeCode(430)));
        assertEquals(new Float(1.5f), ValueConverter.parseValue("1.5", DDict.getTypeCode(490)));
        assertEquals("045Y", ValueConverter.parseValue("045Y", DDict.getTypeCode(157)));
        assertThrows(DicomException.class, () -> ValueConverter.parseValue("45", DDict.getTypeCode(157)));
        assertEquals("CT", ValueConverter.toDicomString(ValueConverter.parseValue("CT ", DDict.getTypeCode(81)), 9));
    }

    @Test
    void valuesOfTheWrongTypeAreRefused() throws DicomException {
        // An Integer is widened to Long, and a Double is narrowed to Float.
        assertEquals(new Long(7), ValueConverter.checkValue(new Integer(7), DDict.getTypeCode(41)));
        assertEquals(new Float(2.0f), ValueConverter.checkValue(new Double(2.0), DDict.getTypeCode(1395)));
        DicomException e = assertThrows(DicomException.class,
                () -> ValueConverter.checkValue(new Person("Doe^John"), DDict.getTypeCode(64)));
        assertEquals("Person used for type: DA", e.getMessage());
        assertThrows(DicomException.class, () -> ValueConverter.checkValue(new int[] { 1, 2, 3 }, 5));
        // Code 5 packs a two-int array into one Integer with the group in the high half, so 0x0010
        // and 0x0020 give 0x00100020; three ints are refused.
        assertEquals(new Integer(0x00100020), ValueConverter.checkValue(new int[] { 0x0010, 0x0020 }, 5));
    }
}

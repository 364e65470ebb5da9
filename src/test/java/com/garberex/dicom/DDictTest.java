/*
 * Checks the static DDict tables. A numeric key gives a tag's group, element, description and type
 * code, and lookupDDict turns a group and element back into that key. Type codes convert to and
 * from explicit VR letters.
 */
package com.garberex.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DDictTest {

    @Test
    void keysResolveToTagsAndBack() {
        assertEquals(0x0008, DDict.getGroup(63));
        assertEquals(0x0018, DDict.getElement(63));
        assertEquals(63, DDict.lookupDDict(0x0008, 0x0018));
        assertEquals("SOP Instance UID", DDict.getDescription(63));
        assertEquals("PN", DDict.getTypeCodeName(147));
        assertEquals(10, DDict.getTypeCode(0x0070, 0x0001));
        assertEquals(0x7FE0, DDict.getGroup(1184));
    }

    @Test
    void repeatingGroupsShareEntriesAndUnknownTagsAreUndefined() {
        // Group 6002 finds entry 1182 but 6003 does not, and an unknown tag has the description
        // Undefined and type code 0.
        assertEquals(1182, DDict.lookupDDict(0x6002, 0x3000));
        assertEquals(DDict.UNDEFINED, DDict.lookupDDict(0x6003, 0x3000));
        assertEquals(DDict.UNDEFINED, DDict.lookupDDict(0x0009, 0x0010));
        assertEquals("Undefined", DDict.getDescription(DDict.UNDEFINED));
        assertEquals(0, DDict.getTypeCode(0x0009, 0x0010));
    }

    @Test
    void explicitVrLettersMapToTypeCodes() throws DicomException {
        assertEquals(8, DDict.getTypeCode("OB"));
        assertEquals(3, DDict.getTypeCode("US"));
        // Code 21 has the name US_SS, which the letter lookup refuses. UC gives 0 instead of an
        // exception, while XX and the out-of-range code 30 throw.
        assertEquals("US_SS", DDict.getTypeName(21));
        assertEquals(0, DDict.getTypeCode("UC"));
        assertThrows(DicomException.class, () -> DDict.getTypeCode("US_SS"));
        assertThrows(DicomException.class, () -> DDict.getTypeCode("XX"));
        assertThrows(IllegalArgumentException.class, () -> DDict.getTypeName(30));
        assertEquals(2, DDict.getTypeFixed(21));
        assertEquals(0, DDict.getTypeFixed(16));
    }

    @Test
    void addEntryAddsPrivateTagsOnceAndKeepsKnownOnes() throws DicomException {
        // DDict is static, so the added private tag stays registered for the rest of the JVM.
        // Adding the same tag again, or a known one such as key 63, returns the existing key, and
        // type code 42 is refused.
        int key = DDict.addEntry(new DDictEntry(0x0029, 0x1010, 6, "Private Note", "1"));
        assertEquals(key, DDict.lookupDDict(0x0029, 0x1010));
        assertEquals("Private Note", DDict.getDescription(key));
        assertEquals(key, DDict.addEntry(new DDictEntry(0x0029, 0x1010, 9, "Other", "1")));
        assertEquals(63, DDict.addEntry(new DDictEntry(0x0008, 0x0018, 2, "Instance", "1")));
        assertThrows(DicomException.class, () -> DDict.addEntry(new DDictEntry(0x0029, 0x1020, 42, "Bad", "1")));
    }
}

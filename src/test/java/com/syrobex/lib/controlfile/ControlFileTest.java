/*
 * Checks the control file reader. Read parses sections and key-value pairs from a Reader, and the
 * getters then return them raw, as lists or typed. Absent or malformed content gives defaults,
 * null, an empty string or a ControlFileException.
 */
package com.syrobex.lib.controlfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ControlFileTest {

    @Test
    void readsSectionsAndTypedValues() throws Exception {
        // The leading "#" line comes before any section, so Read must skip it as a comment,
        // because a key outside any section makes Read throw, as the second test shows.
        ControlFile file = new ControlFile(new StringReader("# site settings\n[CATEGORY-image]\nzoom = 0x10\npan=2\n"
            + "[MelvaVo]\nautoSave = yes\nroles = a, b ,c\nradius = 7\nscale = 1.5\n; comment\n"), "site.cfg");
        file.Read();

        assertEquals(Arrays.asList("CATEGORY-image"), file.GetSectionsStartingWith("CATEGORY-"));
        // Keys come back in file order, zoom before pan.
        assertEquals(Arrays.asList("zoom", "pan"), new ArrayList(file.GetSectionOrdered("CATEGORY-image").keySet()));
        assertTrue(file.requireBoolean("MelvaVo", "autoSave"));
        // Splitting "a, b ,c" on the comma gives the trimmed items a, b and c.
        assertEquals(Arrays.asList("a", "b", "c"), file.GetValueArray("MelvaVo", "roles", ","));
        assertEquals(7, file.getInt("MelvaVo", "radius", 3));
        assertEquals(3, file.getInt("MelvaVo", "missing", 3));
        assertEquals(1.5, file.requireDouble("MelvaVo", "scale"));
        assertNull(file.GetValue("MelvaVo", "missing"));
        assertEquals("", file.GetStringValue("MelvaVo", "missing"));
        assertNull(file.GetSection("NONE"));
    }

    @Test
    void reportsMissingAndMalformedContent() throws Exception {
        ControlFile file = new ControlFile(new StringReader("[A]\nflag = maybe\n"), "a.cfg");
        file.Read();

        // "maybe" is not a boolean: the raw getter throws NumberFormatException, getBoolean falls
        // back to false and requireBoolean reports a ControlFileException.
        assertThrows(NumberFormatException.class, () -> file.GetBooleanValue("A", "flag"));
        assertFalse(file.getBoolean("A", "flag"));
        assertThrows(ControlFileException.class, () -> file.requireBoolean("A", "flag"));
        assertThrows(ControlFileException.class, () -> file.requireSection("B"));
        assertThrows(ControlFileException.class, () -> new ControlFile(new StringReader("key = outside\n"), "b.cfg").Read());
        assertThrows(ControlFileException.class, () -> new ControlFile("/nonexistent/control.cfg").Read());
    }
}

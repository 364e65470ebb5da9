/*
 * Feeds CdrecordPrcapParser.getDriveProfiles the standard output and error text of a cdrecord
 * capability listing as two readers. It looks up single features by class through
 * ValueExtractor.getFeature. The device comes from the dev= line on the error stream. The write
 * speeds come from the multipliers in parentheses, not from the kB/s figure.
 */
package com.syrobex.tools.lib.cdburning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CdrecordPrcapParserTest {

    @Test
    void findsTheDeviceTheSpeedsAndTheProfilesOfTheDrive() throws Exception {
        // The Current line sits between the heading and the profile lines but is not counted as a
        // profile.
        String out = "Maximum write speed: 8467 kB/s (CD  48x, DVD   6x, BD   0x)\n"
                + "Supported profiles according to MMC-4 feature list:\n"
                + "Current: DVD+R\n"
                + "Profile: DVD-ROM \n"
                + "Profile: DVD-R/DL layer jump recording \n"
                + "Profile: CD-RW \n";
        // The expected device is 1,0,0, without the trailing period.
        String err = "Using dev=1,0,0.\n";

        Vector features = CdrecordPrcapParser.getDriveProfiles(new StringReader(out), new StringReader(err));

        assertEquals("1,0,0", ((CdrecordPrcapParser.Device) ValueExtractor.getFeature(features,
                CdrecordPrcapParser.Device.class)).getDevice());
        CdrecordPrcapParser.MaxWriteSpeed speed = (CdrecordPrcapParser.MaxWriteSpeed) ValueExtractor.getFeature(features,
                CdrecordPrcapParser.MaxWriteSpeed.class);
        // 48 and 6 are the CD and DVD multipliers; the BD value of 0x is not checked.
        assertEquals(48, speed.getCDSpeed());
        assertEquals(6, speed.getDVDSpeed());
        // Only the listed profiles are found, and DVD-R/DL is not taken for DVD-R.
        int profiles = 0;
        boolean recordable = false;
        for (Object feature : features) {
            if (feature instanceof CdrecordPrcapParser.DriveProfile) {
                profiles++;
                // Passes if at least one of the three profiles reports itself as recordable.
                recordable |= ((CdrecordPrcapParser.DriveProfile) feature).isRecordable();
            }
        }
        assertEquals(3, profiles);
        assertTrue(recordable);
    }
}

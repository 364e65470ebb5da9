/*
 * Checks LicenseFile.load in a temporary folder: a file that does not exist reports MISSING, and a
 * site licence for this machine's hardware id whose signature does not verify validates as
 * CORRUPTED, while its product type is still read.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check refuses a start without a valid licence file. */
class LicenseFileTest {

    @TempDir
    Path dir;

    @Test
    void missingFileIsMissing() {
        // The file's name is just the extension constant, placed inside the temporary folder.
        LicenseFile licence = LicenseFile.load(dir.resolve(LicenseMessages.fileExtension).toFile());
        assertEquals(LicenseStatus.MISSING, licence.getStatus());
    }

    @Test
    void unverifiedFileIsRefused() throws Exception {
        File file = dir.resolve(LicenseMessages.fileExtension).toFile();
        Files.writeString(file.toPath(), LicenseKeys.TYPE_KEY + "=" + LicenseKeys.SITE_KEY + "\n"
                + LicenseKeys.HARDWARE_ID_KEY + "=" + LicenseFile.getLocalHardwareId() + "\nSignature=00ff\n");
        LicenseFile licence = LicenseFile.load(file);
        assertEquals(LicenseStatus.CORRUPTED, licence.validate(true));
        assertEquals(LicenseKeys.SITE_KEY, licence.getProductType());
    }
}

package MelvaVo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The installation record of the licence: when LicenseManager.importLicenseFile installs an active
 * licence it stores the entry (prefix, value, suffix) as one line of a record in the program
 * directory. The record only notes the installation; the licence check reads the licence file.
 */
public final class Messages2
{
    private static final String RECORD_NAME = LicenseWords.NOUN + ".installed";

    private Messages2()
    {
    }

    public static String getPrefix()
    {
        // With the suffix, each stored entry ends its own line, as
        // WORKSTATION_NAME.installed=value.
        return LicenseKeys.WORKSTATION_NAME + ".installed=";
    }

    public static String getSuffix()
    {
        return System.getProperty("line.separator");
    }

    /** Appends the parts of the entry, in order, to the installation record. */
    public static void store(String[] entry)
    {
        final File record = new File(AppPaths.getDirectory(), RECORD_NAME);
        try {
            record.getParentFile().mkdirs();
            // Opened for appending, so every installation adds a line and earlier ones stay.
            final Writer writer = new FileWriter(record, true);
            try {
                for (int i = 0; i < entry.length; i++) {
                    writer.write(entry[i]);
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A write failure is only logged; the caller does not learn of it.
            Log.exception("Unable to write " + record, e);
        }
    }
}

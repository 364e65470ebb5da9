/*
 * A command-line tool that writes an upgrade file. Given -upgrade and an output path, it writes an
 * upgrade section with empty values, then a release section for ConvergentFusion using the current
 * version and CFusion.zip. Wrong arguments print the usage and exit with status 1, and so does any
 * exception.
 */
package MelvaVo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class UpgradeWriter {

    private static final String EMPTY_VALUE = "";
    private static final String ARCHIVE_NAME = "CFusion.zip";
    private static final String EMPTY_NOTE = "";
    private static final String UPGRADE_FLAG = "-upgrade";

    public static void main(String[] args) {
        // Exactly two arguments are required, and the first must be -upgrade; for example,
        // "-upgrade out.upgrade" writes to out.upgrade.
        if (args.length != 2 || !args[0].equals(UPGRADE_FLAG))
        {
            System.out.println("Arguments: " + UPGRADE_FLAG + " out.upgrade");
            System.exit(1);
        }

        try {
            writeUpgrade(args[1]);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void writeUpgrade(String upgradePath) throws IOException, VersionInfoException {
        PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(upgradePath)));
        ReleaseNotesWriter.writeUpgradeSection(out, EMPTY_VALUE, EMPTY_VALUE);

        writeProductInfo(out);
        // close flushes the buffered output to the file; PrintWriter itself reports write errors
        // through checkError rather than throwing them.
        out.close();
    }

    private static void writeProductInfo(PrintWriter out) throws VersionInfoException {
        ConvergentFusionVersion version = ConvergentFusionVersion.currentVersion();
        ReleaseNotesWriter.writeReleaseSection(out, "ConvergentFusion", version.toString(),
                version.toString(), ARCHIVE_NAME, ARCHIVE_NAME, EMPTY_NOTE);
    }
}

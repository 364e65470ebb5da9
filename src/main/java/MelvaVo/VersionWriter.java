/*
 * Command-line tool that writes the current version string as one line to the file named by its
 * only argument. Any other argument count prints usage and exits with status 1, and any failure
 * while writing prints the stack trace and also exits with 1.
 */
package MelvaVo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class VersionWriter {

    public static void main(final String[] args) {

        if (args.length != 1) {
            System.out.println("Arguments: version.txt");
            System.exit(1);
        }

        try {
            writeVersionFile(args[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    private static void writeVersionFile(final String path) throws IOException, VersionInfoException {
        final PrintWriter out =
                new PrintWriter(new BufferedOutputStream(new FileOutputStream(path)));
        out.println(ConvergentFusionVersion.currentVersion().toString());
        out.close();
    }

}

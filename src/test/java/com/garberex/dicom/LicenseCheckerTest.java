/*
 * Runs each job in a child JVM started with the running JVM's java binary and class path, and
 * returns the exit status and the merged output. One test runs LicenseChecker's main. The other
 * runs a one-file Java source program, started by the launcher in source-file mode, that creates a
 * DicomObject and reads a file. Both must print the refusal and exit with status 0.
 */
package com.garberex.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * There is no jdt.key: the check ends the JVM, so each job that reaches it runs in a child JVM.
 */
class LicenseCheckerTest {

    private static final String REFUSAL = "Unable to find key file 'jdt.key' in classpath";

    private static String[] run(final String... args) throws Exception {
        // Three fixed slots come before the arguments: the java path, -cp and the class path.
        final String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        // The JUnit console launcher loads the classes through its own loader, not the class path.
        if (Jdt.class.getClassLoader() instanceof URLClassLoader) {
            for (final URL url : ((URLClassLoader) Jdt.class.getClassLoader()).getURLs()) {
                command[2] += File.pathSeparator + new File(url.toURI());
            }
        }
        System.arraycopy(args, 0, command, 3, args.length);
        // Standard error is merged into the output, so the refusal text is captured whichever
        // stream it goes to.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never stalls on a full pipe.
        final String output = new String(process.getInputStream().readAllBytes());
        return new String[] {Integer.toString(process.waitFor()), output};
    }

    @Test
    void mainRefusesWithoutKey() throws Exception {
        final String[] result = run(LicenseChecker.class.getName());
        assertEquals("0", result[0]);
        assertEquals(REFUSAL, result[1].trim());
    }

    @Test
    void readingAFileStopsAtTheCheck(@TempDir Path dir) throws Exception {
        final Path caller = dir.resolve("DumpDicom.java");
        Files.writeString(caller, "import com.garberex.dicom.DicomObject;\n"
                + "public class DumpDicom {\n"
                + "    public static void main(String[] args) throws Exception {\n"
                + "        DicomObject dcm = new DicomObject();\n"
                + "        dcm.read(new java.io.FileInputStream(args[0]));\n"
                + "        System.out.println(\"read \" + dcm.getS(63));\n"
                + "    }\n"
                + "}\n");
        // image.dcm is never created. The test needs only the refusal and the absence of a "read "
        // line, which shows the program stopped before its print.
        final String[] result = run(caller.toString(), dir.resolve("image.dcm").toString());
        assertEquals("0", result[0]);
        assertTrue(result[1].contains(REFUSAL), result[1]);
        assertFalse(result[1].contains("read "), result[1]);
    }
}

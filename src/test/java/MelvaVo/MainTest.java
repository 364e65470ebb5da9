/*
 * Starts the program in a separate JVM and checks its exit code and printed output. run builds a
 * java command with a fresh temporary user.home and this JVM's class path. It launches either Main
 * or this class's own main, then hands the process to StandInSession.output, whose result is read
 * as exit code and output. The child main here polls the open windows and prints the title of the
 * first frame or dialog it sees.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class MainTest {

    private static String[] run(final String... args) throws Exception {
        return run(Main.class, args);
    }

    /**
     * The command holds java, user.home, -cp, the class path and the main class, then the
     * arguments copied from index 5, which is why the array is args.length + 5 long.
     */
    private static String[] run(final Class main, final String... args) throws Exception {
        final String[] command = new String[args.length + 5];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Each child gets its own new home folder, so nothing one run stores under the home folder
        // is seen by another.
        command[1] = "-Duser.home=" + Files.createTempDirectory("home");
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        // The JUnit console launcher loads the classes through its own loader, not the class path.
        if (Main.class.getClassLoader() instanceof URLClassLoader) {
            // Each URL of the loader is appended as a file path, so the child loads the same
            // classes as this JVM.
            for (final URL url : ((URLClassLoader) Main.class.getClassLoader()).getURLs()) {
                command[3] += File.pathSeparator + new File(url.toURI());
            }
        }
        command[4] = main.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        // Merging stderr into stdout lets usage and error messages be checked in the single output
        // string.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return StandInSession.output(process);
    }

    @Test
    void versionAndHelpPrintAndEnd() throws Exception {
        final String[] version = run("-version");
        assertEquals("0", version[0]);
        assertTrue(version[1].contains("Version " + ProductInfo.getDisplayVersion()), version[1]);

        // Even with an empty argument before it and an unknown one after it, -help prints the
        // usage and exits with 0.
        final String[] help = run("", "-help", "-bogus");
        assertEquals("0", help[0]);
        assertTrue(help[1].contains("Usage: MelvaVo [OPTION]..."), help[1]);

        // An option with an empty value is rejected as unknown, with exit code 1.
        final String[] bad = run("-user:");
        assertEquals("1", bad[0]);
        assertTrue(bad[1].contains("Unknown commandline argument: -user:"), bad[1]);
    }

    @Test
    void startWithoutArgumentsOpensTheLoginWindow() throws Exception {
        // Runs this class's main instead of Main, so the title of the window that opens is
        // printed.
        final String[] start = run(MainTest.class);
        assertEquals("0", start[0], start[1]);
        assertTrue(start[1].contains("Window: Login"), start[1]);
    }

    /** Run in a child JVM: starts the program and prints the title of the first window that shows. */
    public static void main(final String[] args) throws Exception {
        Main.main(args);
        // Polls every 100 ms for up to 600 rounds, about a minute; the child exits with 0 as soon
        // as a frame or dialog shows.
        for (int i = 0; i < 600; i++) {
            for (final Window window : Window.getWindows()) {
                if (window.isShowing() && (window instanceof Frame || window instanceof Dialog)) {
                    System.out.println("Window: " + (window instanceof Frame ? ((Frame) window).getTitle() : ((Dialog) window).getTitle()));
                    System.exit(0);
                }
            }
            Thread.sleep(100);
        }
        // Exit code 2 means no window showed in time, which fails the check for 0.
        System.exit(2);
    }
}

package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class MainTest {

    private static String[] run(final String... args) throws Exception {
        final String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        // The JUnit console launcher loads the classes through its own loader, not the class path.
        if (Main.class.getClassLoader() instanceof URLClassLoader) {
            for (final URL url : ((URLClassLoader) Main.class.getClassLoader()).getURLs()) {
                command[2] += File.pathSeparator + new File(url.toURI());
            }
        }
        command[3] = Main.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes());
        return new String[] {Integer.toString(process.waitFor()), output};
    }

    @Test
    void versionAndHelpPrintAndEnd() throws Exception {
        final String[] version = run("-version");
        assertEquals("0", version[0]);
        assertTrue(version[1].contains("Version " + ProductInfo.getDisplayVersion()), version[1]);

        final String[] help = run("", "-help", "-bogus");
        assertEquals("0", help[0]);
        assertTrue(help[1].contains("Usage: MelvaVo [OPTION]..."), help[1]);

        final String[] bad = run("-user:");
        assertEquals("1", bad[0]);
        assertTrue(bad[1].contains("Unknown commandline argument: -user:"), bad[1]);
    }
}

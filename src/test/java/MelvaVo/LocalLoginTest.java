package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * The local mode (-standalone) from behind the licence check: the strategy that the licensed path
 * builds runs the start's login flow up to the main frame. No licence is installed, so the strategy
 * answers as the licensed one would; the licence check itself is LoginStrategyTest's.
 */
class LocalLoginTest {

    @Test
    void standaloneLoginOpensTheFrameWithOpenAndImport() throws Exception {
        final String output = runLocalLogin("-standalone", "-user:local");
        // Only the OPEN-FILE and Import items are listed, in menu order, each followed by a space.
        assertTrue(output.contains("File menu: OPEN-FILE Import "), output);
        // The local user is the one named at the login
        assertTrue(output.contains("User: local\n"), output);
    }

    /** A CD viewer's DICOMDIR (its index file) is the session's source, the local database the searches ask. */
    @Test
    void cdViewerLoginMakesItsDicomDirTheLocalDatabase() throws Exception {
        // Only the path exists: the temporary directory is created, the DICOMDIR file in it is
        // never written.
        final File dicomDir = Files.createTempDirectory("cd").resolve("DICOMDIR").toFile();
        final String output = runLocalLogin("-standalone", "-cdviewer", "-dicomdir:" + dicomDir, "-user:local");
        // The line names the file only when the local database item is the very object that is the
        // session's source; otherwise it reads "null".
        assertTrue(output.contains("Local database: " + dicomDir + "\n"), output);
    }

    /**
     * Each login runs in a fresh JVM with a home of its own, so no preferences or singletons carry
     * from one run to the next; output[1] is everything the child printed, stderr included.
     */
    private static String runLocalLogin(final String... args) throws Exception {
        final String[] command = {System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Duser.home=" + Files.createTempDirectory("home"), "-cp", System.getProperty("java.class.path"),
            LocalLoginTest.class.getName()};
        final Process process = new ProcessBuilder(Stream.concat(Stream.of(command), Stream.of(args)).toArray(String[]::new))
                .redirectErrorStream(true).start();
        final String[] output = StandInSession.output(process);
        // Status 2 means the frame never showed; the child's whole output becomes the failure
        // message.
        assertEquals("0", output[0], output[1]);
        return output[1];
    }

    /** Run in a child JVM: the login flow of the start with the licensed strategy, then the frame's File menu. */
    public static void main(final String[] args) throws Exception {
        final ServerSettings settings = new ArgumentParser().parse(args);
        final ApplicationInitialisationPerformer performer = new ApplicationInitialisationPerformer(settings);
        final LoginStrategy licensed = new StandaloneSessionHandler(settings, true) {
            @Override
            public boolean hasValidLicense() {
                return true;
            }

            @Override
            public boolean requiresLogin() {
                // Login is skipped only when a user was named and the login window was not asked
                // for.
                return settings.getUserName() == null || settings.isShowLoginWindow();
            }
        };
        // The strategy is swapped in by reflection before startLogin, so the flow asks the
        // licensed answers; renaming the field "loginManager" fails here at run time, not at
        // compile time.
        final Field strategy = AbstractInitialisationPerformer.class.getDeclaredField("loginManager");
        strategy.setAccessible(true);
        strategy.set(performer, licensed);
        new LoginFlow(performer).startLogin();

        final AtomicReference<String> menu = new AtomicReference<String>();
        // Swing components are read on the event thread; the menu line comes back to this thread
        // through the AtomicReference.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
                if (session.getViewingFrame() != null && session.getViewingFrame().isShowing()) {
                    final JMenu file = session.getViewingFrame().getJMenuBar().getMenu(0);
                    final StringBuilder items = new StringBuilder("File menu: ");
                    for (int i = 0; i < file.getItemCount(); i++) {
                        // getItem answers null for a separator, so those entries are skipped.
                        if (file.getItem(i) != null
                                && (file.getItem(i).getActionCommand().equals("OPEN-FILE") || file.getItem(i).getActionCommand().equals("Import"))) {
                            items.append(file.getItem(i).getActionCommand()).append(' ');
                        }
                    }
                    menu.set(items.toString());
                }
                System.out.println("User: " + session.getUser().getUsername());
                final SeriesLocator local = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
                // Reference equality on purpose: a different object with the same description does
                // not count.
                System.out.println("Local database: " + (local != null && local == session.getDataSource() ? local.getDescription() : null));
            }
        });
        System.out.println(menu.get());
        // The menu line stays null unless the frame showed, and status 2 then fails the test.
        System.exit(menu.get() == null ? 2 : 0);
    }
}

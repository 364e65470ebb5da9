package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log Out (the frame's File menu), answered Yes, as the transcriptionist with the search tool
 * showing the worklist, the error messages and the protocol manager: the session's windows close,
 * the login window opens and logs in again to a new session, whose search tool opens; nothing is
 * thrown meanwhile. The program runs in a child JVM with a home of its own, as a user starts it
 * with the example data.
 */
class LogOutTest {

    @TempDir
    Path data;

    @Test
    void logOutClosesTheSearchToolAndTheLoginWindowLogsInAgain() throws Exception {
        try (Stream<Path> files = Files.walk(Path.of("stubs/imageserver/data"))) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Path.of("stubs/imageserver/data").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        final HttpServer server = ImageServer.start(data.toFile(), 0);
        try {
            final List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + Files.createTempDirectory("home"), "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
                "java.desktop/javax.swing=ALL-UNNAMED", "-cp", classPath(), LogOutTest.class.getName(),
                "-baseURL:http://localhost:" + server.getAddress().getPort() + "/", "-user:transcriptionist", "-password:transcriptionist"));
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final String out = new String(process.getInputStream().readAllBytes());
            assertEquals(0, process.waitFor(), out);
            assertTrue(out.contains("Logged out; windows showing: []"), out);
            assertTrue(out.contains("Logged in again; its search tool shows"), out);
            assertFalse(out.contains("Uncaught"), out);
        } finally {
            server.stop(0);
        }
    }

    private static String classPath() throws Exception {
        String classPath = System.getProperty("java.class.path");
        // The JUnit console launcher loads the classes through its own loader, not the class path.
        if (Main.class.getClassLoader() instanceof URLClassLoader) {
            for (final URL url : ((URLClassLoader) Main.class.getClassLoader()).getURLs()) {
                classPath += File.pathSeparator + new File(url.toURI());
            }
        }
        return classPath;
    }

    /** Run in the child JVM: starts the program, logs out and in again, and prints what shows; ends with its status. */
    public static void main(final String[] args) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("Uncaught on " + thread.getName() + ": " + e));
        try {
            logOutAndIn(args);
        } catch (final Throwable e) {
            e.printStackTrace(System.out);
            System.exit(1);
        }
        System.exit(0);
    }

    private static void logOutAndIn(final String[] args) throws Exception {
        Main.main(args);
        final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
        final SearchFrame searchTool = session.getSearchFrame();
        EventQueue.invokeAndWait(() -> searchTool.show("Transcriptionist Worklist"));
        final JTabbedPane tabs = StandInSession.find(searchTool, JTabbedPane.class, null);
        final JTable table = StandInSession.find((Container) tabs.getComponentAt(tabs.indexOfTab("Transcriptionist Worklist")), JTable.class, null);
        StandInSession.waitFor(() -> table.getRowCount() > 0);
        // The transcriptionist's Layout menu offers no protocol manager: it is opened as its item does
        EventQueue.invokeAndWait(() -> {
            StandInSession.find(session.getViewingFrame().getJMenuBar(), AbstractButton.class, "Error Message List").doClick();
            new SequenceProtocolManager(session).showManager(null);
        });
        StandInSession.findShowing(AbstractButton.class, "Clear");
        StandInSession.findShowing(AbstractButton.class, "Import...");

        EventQueue.invokeLater(() -> StandInSession.find(session.getViewingFrame().getJMenuBar(), AbstractButton.class, "Log Out").doClick());
        final AbstractButton yes = StandInSession.findShowing(AbstractButton.class, "Yes");
        EventQueue.invokeAndWait(yes::doClick);
        final JPasswordField password = StandInSession.findShowing(JPasswordField.class, null);
        // The login waits for the window's answer once it has shown it; the worklists refresh meanwhile
        Thread.sleep(2000);
        final List<String> showing = new ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                if ((window instanceof HelpSource || window instanceof ErrorListDialog) && window.isShowing()) {
                    showing.add(window.getName());
                }
            }
        });
        System.out.println("Logged out; windows showing: " + showing);

        EventQueue.invokeAndWait(() -> {
            StandInSession.find(SwingUtilities.getRootPane(password), AutoFillBox.class, null).setText("transcriptionist");
            password.setText("transcriptionist");
            SwingUtilities.getRootPane(password).getDefaultButton().doClick();
        });
        StandInSession.waitFor(() -> WorkflowService.getInstance().getSessionCount() == 1
            && WorkflowService.getInstance().getSessions().get(0) != session);
        final ProtocolRepository again = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
        StandInSession.waitFor(() -> again.getViewingFrame() != null && again.getViewingFrame().isShowing());
        EventQueue.invokeAndWait(() -> again.getSearchFrame().show("Transcriptionist Worklist"));
        StandInSession.waitFor(() -> again.getSearchFrame().isShowing() && !searchTool.isShowing());
        Thread.sleep(2000);
        System.out.println("Logged in again; its search tool shows");
    }
}

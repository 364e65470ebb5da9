package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;

import imageserver.ImageServer;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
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
 * thrown meanwhile. As the radiologist with a dictation system, after Read of an order whose load
 * ends at the refused wavelet connection, and Key Images: the viewing frame and its key image
 * composer close too, and the order is free at the next login. The program runs in a child JVM
 * with a home of its own, as a user starts it with the example data.
 */
class LogOutTest {

    /**
     * A fresh folder for each test, so the copied data starts the same each time.
     */
    @TempDir
    Path data;

    @Test
    void logOutClosesTheSearchToolAndTheLoginWindowLogsInAgain() throws Exception {
        final String out = run("transcriptionist");
        assertTrue(out.contains("Logged out; windows showing: []"), out);
        assertTrue(out.contains("Logged in again; its search tool shows"), out);
        assertFalse(out.contains("Uncaught"), out);
    }

    @Test
    void logOutAfterReadClosesTheFrameAndReleasesTheOrder() throws Exception {
        final String out = run("radiologist");
        assertTrue(out.contains("Logged out; windows showing: []"), out);
        assertTrue(out.contains("At the next login A1002's owner: []"), out);
        assertTrue(out.contains("Key image composer's File menu enabled: true"), out);
        assertFalse(out.contains("Uncaught") || out.contains("Error on closing session") || out.contains("failed on"), out);
    }

    /** The child JVM's output, once it has ended with status 0. */
    private String run(final String user) throws Exception {
        // Files.walk lists a folder before its entries, so each folder exists before files are
        // copied into it; the root maps onto the data folder itself, still empty at that point.
        try (Stream<Path> files = Files.walk(Path.of("stubs/imageserver/data"))) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Path.of("stubs/imageserver/data").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 lets the system pick a free port, read back for the -baseURL argument.
        final HttpServer server = ImageServer.start(data.toFile(), 0);
        try {
            final List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + Files.createTempDirectory("home"), "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
                "java.desktop/javax.swing=ALL-UNNAMED", "-cp", classPath(), LogOutTest.class.getName(),
                "-baseURL:http://localhost:" + server.getAddress().getPort() + "/", "-user:" + user, "-password:" + user));
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final String[] out = StandInSession.output(process);
            assertEquals("0", out[0], out[1]);
            return out[1];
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
        // Exceptions no one catches, on any thread, reach stdout, where the tests look for
        // "Uncaught".
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("Uncaught on " + thread.getName() + ": " + e));
        try {
            // args[1] is the -user: argument, because run places -baseURL first.
            if (args[1].equals("-user:radiologist")) {
                readAndLogOut(args);
            } else {
                logOutAndIn(args);
            }
        } catch (final Throwable e) {
            e.printStackTrace(System.out);
            // Any failure ends the child with status 1 and its stack trace in the output;
            // System.exit also ends the AWT threads that would keep the JVM alive.
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * With Comrad as the dictation system: Read of A1002 from the Ready list, Log Out once its load
     * has ended, then a new login, whose Ready list tells A1002's owner.
     */
    private static void readAndLogOut(final String[] args) throws Exception {
        // Stored before Main.main, so the first session already starts with Comrad as its
        // dictation system.
        Preferences.userRoot().node(UserPreferenceUtilities.getUserPath("radiologist")).node("DictationSystem")
            .put("Current Dictation System", "Comrad");
        Main.main(args);
        final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
        final TodoTable table = readyList(session);
        EventQueue.invokeAndWait(() -> {
            final Rectangle cell = table.getCellRect(row(table, "A1002"), 0, true);
            // A right click (BUTTON3) two pixels inside the order's cell opens the menu whose Read
            // item is looked for next.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON3));
        });
        final JMenuItem read = StandInSession.findShowing(JMenuItem.class, "Read");
        EventQueue.invokeAndWait(read::doClick);
        final LoadLifetimeManager load = session.getViewingFrame().getLoadManager();
        // The load counts as ended once the frame's workflow item is no longer A1002.
        StandInSession.waitFor(() -> !"A1002".equals(load.getWorkflowItemId().getAccessionNumber()));
        // Tools, Key Images: the viewer's key image composer shows until Log Out
        EventQueue.invokeAndWait(() -> StandInSession.find(session.getViewingFrame().getJMenuBar(), AbstractButton.class, "Key Images").doClick());
        // A first key image makes the composer interactive (KeyImageController), its menus with it
        final KeyImageComposer composer = (KeyImageComposer) SwingUtilities.getWindowAncestor(StandInSession.findShowing(KeyImageSeriesPanel.class, null));
        EventQueue.invokeAndWait(() -> composer.setInteractive(true));
        System.out.println("Key image composer's File menu enabled: " + composer.getJMenuBar().getMenu(0).isEnabled());

        final ProtocolRepository again = logOutAndIn(session, "radiologist");
        final TodoTable ready = readyList(again);
        final String[] owner = new String[1];
        EventQueue.invokeAndWait(() -> {
            // The row found is a view index, so it is converted before the model is asked; an
            // empty owner prints as "[]", a null one as "[null]".
            owner[0] = LockOwnerPropertyExtractor.extractOwner(ready.getModel().getRow(ready.convertRowIndexToModel(row(ready, "A1002"))));
        });
        System.out.println("At the next login A1002's owner: [" + owner[0] + "]");
    }

    /** The session's Ready list, showing in its search tool, once A1002 is listed. */
    private static TodoTable readyList(final ProtocolRepository session) throws Exception {
        EventQueue.invokeAndWait(() -> session.getSearchFrame().show("Worklist"));
        final TodoTable table = StandInSession.find(session.getSearchFrame(), TodoTable.class, null);
        // The list fills asynchronously; A1002 must be listed before any row is looked for.
        StandInSession.waitFor(() -> table.isShowing() && row(table, "A1002") >= 0);
        return table;
    }

    /**
     * A view row index, or -1 when the accession number is not listed.
     */
    private static int row(final TodoTable table, final String accessionNumber) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (accessionNumber.equals(table.getModel().getRow(table.convertRowIndexToModel(row)).getAccessionNumber())) {
                return row;
            }
        }
        return -1;
    }

    /** The names of the program's frames and error lists that show. */
    private static List<String> showing() throws Exception {
        final List<String> showing = new ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                // Only HelpSource windows and error lists count, so the login window that shows
                // after Log Out still gives "[]".
                if ((window instanceof HelpSource || window instanceof ErrorListDialog) && window.isShowing()) {
                    showing.add(window.getName());
                }
            }
        });
        return showing;
    }

    /**
     * Log Out from the session's frame, answered Yes; prints the windows that show then, logs the
     * user in again in the login window and answers the new session once its frame shows.
     */
    private static ProtocolRepository logOutAndIn(final ProtocolRepository session, final String user) throws Exception {
        // invokeLater, not invokeAndWait: the click waits for the answer to the Yes/No question,
        // and this thread has to be free to press Yes.
        EventQueue.invokeLater(() -> StandInSession.find(session.getViewingFrame().getJMenuBar(), AbstractButton.class, "Log Out").doClick());
        final AbstractButton yes = StandInSession.findShowing(AbstractButton.class, "Yes");
        EventQueue.invokeAndWait(yes::doClick);
        // The login window's password field showing marks the end of the log-out.
        final JPasswordField password = StandInSession.findShowing(JPasswordField.class, null);
        // The login waits for the window's answer once it has shown it; the worklists refresh meanwhile
        Thread.sleep(2000);
        System.out.println("Logged out; windows showing: " + showing());

        EventQueue.invokeAndWait(() -> {
            StandInSession.find(SwingUtilities.getRootPane(password), AutoFillBox.class, null).setText(user);
            password.setText(user);
            // The default button, as Enter would press it.
            SwingUtilities.getRootPane(password).getDefaultButton().doClick();
        });
        // The old session object must be gone and exactly one new one present.
        StandInSession.waitFor(() -> WorkflowService.getInstance().getSessionCount() == 1
            && WorkflowService.getInstance().getSessions().get(0) != session);
        final ProtocolRepository again = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
        StandInSession.waitFor(() -> again.getViewingFrame() != null && again.getViewingFrame().isShowing());
        return again;
    }

    private static void logOutAndIn(final String[] args) throws Exception {
        Main.main(args);
        final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().getSessions().get(0);
        final SearchFrame searchTool = session.getSearchFrame();
        EventQueue.invokeAndWait(() -> searchTool.show("Transcriptionist Worklist"));
        final JTabbedPane tabs = StandInSession.find(searchTool, JTabbedPane.class, null);
        // The table inside that tab, not another worklist's table.
        final JTable table = StandInSession.find((Container) tabs.getComponentAt(tabs.indexOfTab("Transcriptionist Worklist")), JTable.class, null);
        StandInSession.waitFor(() -> table.getRowCount() > 0);
        // The transcriptionist's Layout menu offers no protocol manager: it is opened as its item does
        EventQueue.invokeAndWait(() -> {
            StandInSession.find(session.getViewingFrame().getJMenuBar(), AbstractButton.class, "Error Message List").doClick();
            new SequenceProtocolManager(session).showManager(null);
        });
        // Log Out starts only once the buttons "Clear" and "Import..." show.
        StandInSession.findShowing(AbstractButton.class, "Clear");
        StandInSession.findShowing(AbstractButton.class, "Import...");

        final ProtocolRepository again = logOutAndIn(session, "transcriptionist");
        EventQueue.invokeAndWait(() -> again.getSearchFrame().show("Transcriptionist Worklist"));
        // The new session's search tool shows and the old one no longer does.
        StandInSession.waitFor(() -> again.getSearchFrame().isShowing() && !searchTool.isShowing());
        // Late work on other threads gets time to fail before the exit, so an uncaught exception
        // still reaches the output.
        Thread.sleep(2000);
        System.out.println("Logged in again; its search tool shows");
    }
}

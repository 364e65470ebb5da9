package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * A user logged in, as a start with -baseURL, -user and -password does (LoginFlow), to the image
 * server's stand-in, which runs in-process on a data folder written here; close() closes the
 * session and stops the stand-in.
 */
final class StandInSession implements AutoCloseable {

    static final String PASSWORD = "secret";

    final File dataFolder;
    final HttpServer server;
    final String baseUrl;
    final ProtocolRepository session;

    StandInSession() throws Exception {
        this("radiologist", "view_image");
    }

    /**
     * Logged in as the user (its preferences on this machine are the caller's to remove), who has
     * the privileges; the named files of the example data folder are copied in too.
     */
    StandInSession(final String user, final String privileges, final String... exampleFiles) throws Exception {
        // Each instance gets a new temporary folder, so sessions of different tests share no
        // files.
        dataFolder = Files.createTempDirectory("standin").toFile();
        new File(dataFolder, "control").mkdirs();
        // The example control file: the search form that the search frame is built from
        Files.copy(new File("stubs/imageserver/data/control/MelvaVo.cfg").toPath(), new File(dataFolder, "control/MelvaVo.cfg").toPath());
        for (final String name : exampleFiles) {
            new File(dataFolder, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(dataFolder, name).toPath());
        }
        // Password, privileges and session timeout are set for the one user. The password is the
        // one the login and the unlock use.
        Files.writeString(new File(dataFolder, "users.properties").toPath(), user + ".password = " + PASSWORD
            + "\n" + user + ".privileges = " + privileges + "\n" + user + ".sessionTimeout = 1800\n");
        server = ImageServer.start(dataFolder, 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // These are the arguments a command-line start takes, so the login runs the same start-up
        // path.
        new LoginFlow(new ApplicationInitialisationPerformer(new ArgumentParser().parse(new String[] {"-baseURL:" + baseUrl,
            "-user:" + user, "-password:" + PASSWORD}))).startLogin();
        final List sessions = WorkflowService.getInstance().findSessions("localhost", user);
        // There must be exactly one session for the user on localhost, and it is the session
        // close() ends.
        assertEquals(1, sessions.size());
        session = (ProtocolRepository) sessions.get(0);
        // The constructor returns only once the viewing frame shows.
        waitFor(() -> session.getViewingFrame().isShowing());
    }

    Viewer frame() {
        return session.getViewingFrame();
    }

    /** The item of the frame's menu bar with the text. */
    AbstractButton menuItem(final String text) {
        final AbstractButton item = find(frame().getJMenuBar(), AbstractButton.class, text);
        if (item == null) {
            fail("No menu item " + text);
        }
        return item;
    }

    /** The first component of the type in the container (and its menus) with the text, if one is given. */
    static <T extends Component> T find(final Container container, final Class<T> type, final String text) {
        // A JMenu's items sit in its popup menu, not among its own children, so menus are searched
        // through getMenuComponents.
        final Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (final Component child : children) {
            // When a text is given, only buttons can match, and their text must be equal to it.
            if (type.isInstance(child) && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                final T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first showing window that holds a component of the type (with the text, if one is given). */
    static <T extends Component> T findShowing(final Class<T> type, final String text) throws Exception {
        final Component[] found = new Component[1];
        waitFor(() -> {
            for (final Window window : Window.getWindows()) {
                // The windows are scanned again on each pass until a showing window holds a match,
                // for up to 20 seconds.
                if (window.isShowing() && (found[0] = find(window, type, text)) != null) {
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /**
     * The exit status and output of a child JVM, once it has ended. One still running after three
     * minutes is ended, its threads' stacks (jcmd's Thread.print) added to its output first.
     */
    static String[] output(final Process process) throws Exception {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The output is drained on its own thread while the test waits, so a child that fills the
        // pipe cannot block on it.
        final Thread reader = new Thread(() -> {
            try {
                process.getInputStream().transferTo(output);
            } catch (IOException e) {
                // ended
            }
        });
        reader.start();
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            // The stack dump is taken before the child is killed, since jcmd needs the process
            // still running.
            output.write(new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "jcmd",
                Long.toString(process.pid()), "Thread.print").redirectErrorStream(true).start().getInputStream().readAllBytes());
            process.destroyForcibly();
        }
        // The join comes after the child has ended or been killed, when its stream closes, so the
        // output is whole when it is returned.
        reader.join();
        return new String[] {Integer.toString(process.waitFor()), output.toString()};
    }

    static void waitFor(final Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds, polled every 50 ms. The condition is checked before each
        // sleep, so one that is already true returns at once.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        WorkflowService.getInstance().closeSession(session);
        // Lets event-thread work queued by closing the session run before the server it may still
        // call is stopped.
        EventQueue.invokeAndWait(() -> { });
        server.stop(0);
    }
}

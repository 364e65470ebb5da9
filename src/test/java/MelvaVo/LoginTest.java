package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging in to the image server's stand-in from the command line, as a user starts the program:
 * the main viewing frame opens with its menus and tool bar; with a wrong password the refusal is
 * shown and the login window opens.
 */
class LoginTest {

    @TempDir
    Path data;

    /**
     * The first element is compared with the exit status, the second is everything the child
     * printed.
     */
    private static String[] run(final String... args) throws Exception {
        final List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Duser.home=" + Files.createTempDirectory("home"));
        command.add("-cp");
        String classPath = System.getProperty("java.class.path");
        // The JUnit console launcher loads the classes through its own loader, not the class path.
        if (Main.class.getClassLoader() instanceof URLClassLoader) {
            for (final URL url : ((URLClassLoader) Main.class.getClassLoader()).getURLs()) {
                classPath += File.pathSeparator + new File(url.toURI());
            }
        }
        command.add(classPath);
        command.add(LoginTest.class.getName());
        command.addAll(List.of(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return StandInSession.output(process);
    }

    @Test
    void loggingInOpensTheViewingFrameAndAWrongPasswordLeavesTheLoginWindow() throws Exception {
        // One user, radiologist, with password "secret" and three privileges; any other password
        // is refused.
        Files.writeString(data.resolve("users.properties"), "radiologist.password = secret\nradiologist.privileges = view_image study_viewed_status key_images\n");
        Files.createDirectory(data.resolve("control"));
        // The least configuration the login reads: a modality query with CT alone.
        Files.writeString(data.resolve("control/MelvaVo.cfg"), "[MelvaVo]\n[SEARCH_FORM_ENGLISH]\n[MODALITY_QUERY]\nCT = CT\n");
        final HttpServer server = ImageServer.start(data.toFile(), 0);
        try {
            final String base = "http://localhost:" + server.getAddress().getPort() + "/";
            final String[] in = run("-baseURL:" + base, "-user:radiologist", "-password:secret");
            assertEquals("0", in[0], in[1]);
            assertTrue(in[1].contains("Frame: " + ProductInfo.getProductName() + " - radiologist@localhost"), in[1]);
            assertTrue(in[1].contains("Menus: [File, Display, Layout, Link, Tools, Patient, Reports, Help]"), in[1]);
            assertTrue(in[1].contains("Tool bar: true"), in[1]);
            // The key image composer, built with the frame, tells its listeners nothing before its layout is there
            assertFalse(in[1].contains(" failed on "), in[1]);
            // Items made of a tool bar's action (the key images', the print composer's) are named too
            assertTrue(in[1].contains("Unnamed menu items: 0"), in[1]);
            // The help documents lie in the program's folder on the server it logged in to
            assertTrue(in[1].contains("User Guide: " + base + "MelvaVo/MelvaVo_User_Guide.pdf"), in[1]);
            // The login window offers the user who logged in last
            assertTrue(in[1].contains("Last user: radiologist"), in[1]);
            // The server's bookmark keeps its custom name
            assertTrue(in[1].contains("Server: My Stand-in"), in[1]);

            // A second child with a new home, so nothing the first login stored is seen here.
            final String[] refused = run("-baseURL:" + base, "-user:radiologist", "-password:wrong");
            // The refusal run also ends with 0: the watcher exits with it once the login window
            // shows.
            assertEquals("0", refused[0], refused[1]);
            assertTrue(refused[1].contains("Message: Could not log in to " + base + ": INVALID_USERNAME_PASSWORD"), refused[1]);
            assertTrue(refused[1].contains("Window: Login"), refused[1]);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Depth-first: true as soon as any tool bar holding at least one component is found.
     */
    private static boolean hasToolBarButtons(final Component component) {
        if (component instanceof JToolBar && ((JToolBar) component).getComponentCount() > 0) {
            return true;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                if (hasToolBarButtons(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first: the first option pane found, or null when there is none.
     */
    private static JOptionPane findOptionPane(final Component component) {
        if (component instanceof JOptionPane) {
            return (JOptionPane) component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final JOptionPane pane = findOptionPane(child);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    /**
     * Run in a child JVM: starts the program and prints what the frame shows, or the message of a
     * refusal (which it answers) and the title of the window that opens after it. The start waits
     * while the refusal shows, so the windows are watched from another thread.
     */
    public static void main(final String[] args) throws Exception {
        // Main.main does not return while a refusal shows, so the windows are watched from this
        // thread.
        final Thread watcher = new Thread(LoginTest::watchWindows);
        watcher.setDaemon(true);
        watcher.start();
        // The server (the -baseURL given first) has a bookmark with a custom name
        ApplicationHub.getInstance().getLauncherPreferences().saveBookmarks(List.of(new ServerLocation("", "My Stand-in", new URL(args[0].substring("-baseURL:".length())), false)), false);
        Main.main(args);
        // The child never returns from here: the watcher ends the JVM through System.exit.
        watcher.join();
    }

    private static void watchWindows() {
        // 900 polls of 100 ms give the frame or the login window about 90 seconds.
        for (int i = 0; i < 900; i++) {
            for (final Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof Viewer) {
                    // Read on the event thread, once the frame's activation there has ended
                    SwingUtilities.invokeLater(() -> {
                        final Viewer viewer = (Viewer) window;
                        final List<String> menus = new ArrayList<String>();
                        for (int m = 0; m < viewer.getJMenuBar().getMenuCount(); m++) {
                            menus.add(viewer.getJMenuBar().getMenu(m).getText());
                        }
                        System.out.println("Frame: " + viewer.getTitle());
                        System.out.println("Menus: " + menus);
                        System.out.println("Tool bar: " + hasToolBarButtons(viewer.getContentPane()));
                        int unnamed = 0;
                        for (int m = 0; m < viewer.getJMenuBar().getMenuCount(); m++) {
                            final JMenu menu = viewer.getJMenuBar().getMenu(m);
                            for (int n = 0; n < menu.getItemCount(); n++) {
                                final JMenuItem item = menu.getItem(n);
                                if (item != null && (item.getText() == null || item.getText().isEmpty())) {
                                    unnamed++;
                                }
                            }
                        }
                        System.out.println("Unnamed menu items: " + unnamed);
                        System.out.println("User Guide: " + HelpActionHandler.buildDocumentUrl(viewer.getContext(), "MelvaVo_User_Guide.pdf"));
                        System.out.println("Last user: " + ApplicationHub.getInstance().getLauncherPreferences().getLastUsername());
                        System.out.println("Server: " + ((ServerLocation) ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks().get(0)).getDisplayName());
                        System.exit(0);
                    });
                    // The checks run later on the event thread, which exits; this thread stops
                    // polling.
                    return;
                }
                if (window.isShowing() && window instanceof Dialog) {
                    final JOptionPane pane = findOptionPane(window);
                    if (pane != null) {
                        System.out.println("Message: " + pane.getMessage());
                        // The message is answered OK on the event thread; it may print again if
                        // the dialog still shows at the next poll.
                        SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                    } else if (((Dialog) window).getTitle().startsWith("Login")) {
                        System.out.println("Window: Login");
                        System.exit(0);
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                break;
            }
        }
        // Status 2: neither the frame nor the login window showed in time.
        System.exit(2);
    }
}

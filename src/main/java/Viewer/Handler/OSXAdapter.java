package Viewer.Handler;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.lang.reflect.Method;

/**
 * Hooks the application's own methods into the macOS application menu.
 */
public class OSXAdapter {

    /**
     * The Quit item of the application menu calls the handler (on the target; null for a static
     * method). Quitting goes on only when it returns true.
     */
    public static void setQuitHandler(final Object target, final Method handler) {
        // getDesktop throws UnsupportedOperationException where the platform has no desktop
        // support, and setQuitHandler does so where the quit action is unsupported.
        Desktop.getDesktop().setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
                try {
                    // The handler is called with no arguments. A false, null or non-Boolean result
                    // cancels the quit.
                    if (Boolean.TRUE.equals(handler.invoke(target))) {
                        response.performQuit();
                        return;
                    }
                } catch (Exception e) {
                    // A failing handler leaves the application running.
                }
                // Every request ends in performQuit or cancelQuit; this is the path for every
                // other outcome.
                response.cancelQuit();
            }
        });
    }

    /**
     * The About item of the application menu calls the handler (on the target; null for a static
     * method).
     */
    public static void setAboutHandler(final Object target, final Method handler) {
        Desktop.getDesktop().setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AboutEvent event) {
                try {
                    handler.invoke(target);
                } catch (Exception e) {
                    // A failing handler shows nothing.
                }
            }
        });
    }
}

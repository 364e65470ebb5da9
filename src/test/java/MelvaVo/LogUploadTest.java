package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The frame's Send Log Files to Server item, offered once the server lists the upload action,
 * sends the log files as a zip, which the stand-in stores.
 */
class LogUploadTest {

    @Test
    void sendLogFilesStoresThemOnTheServer() throws Exception {
        try (StandInSession login = new StandInSession()) {
            final AbstractButton item = login.menuItem("Send Log Files to Server");
            // The item stays disabled until the server has listed the upload action.
            StandInSession.waitFor(item::isEnabled);
            // invokeLater: the click opens a dialog with Close, which would keep invokeAndWait
            // from returning.
            EventQueue.invokeLater(item::doClick);
            final File logs = new File(login.dataFolder, "logs");
            // Once Close shows, the upload has ended and its file is on the server.
            final AbstractButton close = StandInSession.findShowing(AbstractButton.class, "Close");
            final File[] stored = logs.listFiles();
            // Exactly one zip: the logs folder holds nothing else.
            assertEquals(1, stored.length);
            try (ZipFile zip = new ZipFile(stored[0])) {
                assertTrue(zip.size() > 0);
            }
            EventQueue.invokeAndWait(close::doClick);
        }
    }
}

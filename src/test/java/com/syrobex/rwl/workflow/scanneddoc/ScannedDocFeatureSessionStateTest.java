/*
 * Starts ImageServer over a temporary data folder seeded from the example folder and logs in as
 * radiologist through StandInWorklistLogin. It then opens the scanned documents of order A1001
 * through ScannedDocFeatureSessionState on the Swing event thread. The test polls the user files
 * folder until a predicate over its regular files holds, checks that the thumbnail strip has
 * width, and closes the state. The server is stopped in a finally block, so it is stopped even
 * when a check fails.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import static org.junit.jupiter.api.Assertions.assertTrue;


import GuiUtilities.Util.GuiUtilities;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;
import com.syrobex.rwl.documentviewer.WorklistDocumentViewer.ShowType;

import imageserver.ImageServer;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scanned documents of an order, as the patient record and an opened order show them: the
 * image server's stand-in lists the files of the order's folder, and the viewer downloads them,
 * converted by the server where they are not yet images of the size it asks for.
 */
class ScannedDocFeatureSessionStateTest {

    /**
     * A relative path, resolved against the working directory when the test runs.
     */
    private static final Path EXAMPLE = new File("stubs/imageserver/data").toPath();

    @TempDir
    File mData;
    @TempDir
    File mUserFiles;

    @Test
    void theScannedDocumentsOfTheOrderAreListedAndDownloaded() throws Exception {
        // The expected bytes come from the example folder, and the served copy from mData. An
        // exact byte match means the PNG reached the user files unchanged.
        byte[] document = Files.readAllBytes(EXAMPLE.resolve("scanned/A1001/Requisition.png"));
        copy("scanned/A1001/Requisition.png");
        assertTrue(show(files -> files.anyMatch(file -> Arrays.equals(document, read(file)))));
    }

    /** The server converts a scan it holds as a two-page TIFF into an image of at most a million pixels a page. */
    @Test
    void aMultiPageScanIsConvertedIntoAnImageAPage() throws Exception {
        // Each page is 2000 by 1000, two million pixels. Scaling to at most a million keeps the
        // 2:1 ratio with a factor of about 0.7071. That gives 1414 by 707, or 999,698 pixels.
        File scan = new File(mData, "scanned/A1001/Consent.tif");
        scan.getParentFile().mkdirs();
        // next() throws NoSuchElementException if no registered writer handles the tif suffix.
        ImageWriter writer = ImageIO.getImageWritersBySuffix("tif").next();
        try (ImageOutputStream output = ImageIO.createImageOutputStream(scan)) {
            writer.setOutput(output);
            // Sequence writing puts both pages into the one file instead of writing a single
            // image.
            writer.prepareWriteSequence(null);
            for (int page = 0; page < 2; page++) {
                writer.writeToSequence(new IIOImage(new BufferedImage(2000, 1000, BufferedImage.TYPE_BYTE_GRAY), null, null), null);
            }
            writer.endWriteSequence();
        }
        // Counts the downloaded files that decode to exactly 1414 by 707. image returns null for
        // unreadable or non-image files, so those are skipped.
        assertTrue(show(files -> files.map(ScannedDocFeatureSessionStateTest::image)
                .filter(image -> image != null && image.getWidth() == 1414 && image.getHeight() == 707).count() == 2));
    }

    /** Shows the scanned documents of A1001 until the files the viewer downloaded satisfy the condition (20 seconds at most). */
    private boolean show(Predicate<Stream<Path>> downloaded) throws Exception {
        // Files.copy without options throws if the target exists, so show can run only once per
        // test.
        copy("orders.yaml");
        copy("control/InteleWorklist.cfg");
        HttpServer server = ImageServer.start(mData, 0);
        try {
            // The URL is built from the port the returned server actually listens on.
            SessionInfoProvider session = StandInWorklistLogin.session(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "radiologist");
            WorklistDataService service = StandInWorklistLogin.login(session);
            // A one-element array lets the lambda on the event thread hand the created state back
            // to this thread.
            ScannedDocFeatureSessionState[] state = new ScannedDocFeatureSessionState[1];
            // invokeAndWait keeps the Swing construction on the event thread and returns once the
            // viewer has been asked to show the documents. Downloads can finish later, hence the
            // polling below.
            SwingUtilities.invokeAndWait(() -> {
                state[0] = new ScannedDocFeatureSessionState(service,
                        GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()),
                        GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()), session, mUserFiles);
                state[0].getScannedDocumentSystem().showScannedDocuments(new UniversalWorkflowItemId("A1001", "P1001"),
                        ShowType.ALWAYS_SHOW);
            });

            boolean done = false;
            // Polls every 100 ms up to 200 times, giving the 20 seconds. Each Files.walk stream is
            // closed per round. On timeout, done stays false and the caller's assertTrue fails.
            for (int wait = 0; wait < 200 && !done; wait++) {
                Thread.sleep(100);
                try (Stream<Path> files = Files.walk(mUserFiles.toPath())) {
                    done = downloaded.test(files.filter(Files::isRegularFile));
                }
            }
            // The thumbnail strip beside the page takes room in the shown viewer.
            SwingUtilities.invokeAndWait(() -> assertTrue(Arrays.stream(Window.getWindows())
                    .map(window -> GuiUtilities.findComponentByName(window, "THUMBNAIL_SCROLLPANE"))
                    .anyMatch(strip -> strip != null && strip.getWidth() > 0)));
            // Closed on the event thread before the finally block stops the server.
            SwingUtilities.invokeAndWait(state[0]::close);
            return done;
        } finally {
            server.stop(0);
        }
    }

    private void copy(String name) throws IOException {
        // Creates the parent folders first, then copies the same relative path from the example
        // folder into mData.
        Files.createDirectories(mData.toPath().resolve(name).getParent());
        Files.copy(EXAMPLE.resolve(name), mData.toPath().resolve(name));
    }

    /**
     * Turns a read failure into null, so a file that cannot be read counts as a mismatch rather
     * than failing the stream.
     */
    private static BufferedImage image(Path file) {
        try {
            return ImageIO.read(file.toFile());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Turns a read failure into an empty array, which does not equal the expected bytes.
     */
    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return new byte[0];
        }
    }
}

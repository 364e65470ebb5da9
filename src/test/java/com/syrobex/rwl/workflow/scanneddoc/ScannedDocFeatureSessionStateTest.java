package com.syrobex.rwl.workflow.scanneddoc;

import static org.junit.jupiter.api.Assertions.assertTrue;


import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;
import com.syrobex.rwl.documentviewer.WorklistDocumentViewer.ShowType;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scanned documents of an order, as the patient record and an opened order show them: the
 * image server's stand-in lists the files of the order's folder, and the viewer downloads them.
 */
class ScannedDocFeatureSessionStateTest {

    @TempDir
    File mData;
    @TempDir
    File mUserFiles;

    @Test
    void theScannedDocumentsOfTheOrderAreListedAndDownloaded() throws Exception {
        Path example = new File("stubs/imageserver/data").toPath();
        for (String name : new String[] {"orders.yaml", "control/InteleWorklist.cfg", "scanned/A1001/Requisition.png"}) {
            Files.createDirectories(mData.toPath().resolve(name).getParent());
            Files.copy(example.resolve(name), mData.toPath().resolve(name));
        }
        HttpServer server = ImageServer.start(mData, 0);
        try {
            SessionInfoProvider session = StandInWorklistLogin.session(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "radiologist");
            WorklistDataService service = StandInWorklistLogin.login(session);
            ScannedDocFeatureSessionState[] state = new ScannedDocFeatureSessionState[1];
            SwingUtilities.invokeAndWait(() -> {
                state[0] = new ScannedDocFeatureSessionState(service,
                        GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()),
                        GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()), session, mUserFiles);
                state[0].getScannedDocumentSystem().showScannedDocuments(new UniversalWorkflowItemId("A1001", "P1001"),
                        ShowType.ALWAYS_SHOW);
            });

            byte[] document = Files.readAllBytes(example.resolve("scanned/A1001/Requisition.png"));
            boolean downloaded = false;
            for (int wait = 0; wait < 200 && !downloaded; wait++) {
                Thread.sleep(100);
                try (Stream<Path> files = Files.walk(mUserFiles.toPath())) {
                    downloaded = files.filter(Files::isRegularFile).anyMatch(file -> Arrays.equals(document, read(file)));
                }
            }
            SwingUtilities.invokeAndWait(state[0]::close);
            assertTrue(downloaded);
        } finally {
            server.stop(0);
        }
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}

/*
 * Builds a temporary data folder with a control folder, the example orders and one user. It then
 * starts the image server on a free port and logs in through UserLoader to get a real session id.
 * Each export receives the session through a supplier. The server is stopped in a finally block,
 * whether the assertions pass or not.
 */
package DrariNix.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelvaVo.ProtocolRepository;
import MelvaVo.ServerConnectionSettings;
import MelvaVo.UserLoader;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export PDF of an order's report (RemoteReportExporter), logged in to the image server's stand-in, which renders
 * the report of the example orders: the saved PDF holds the report's text; an accession without a report and a
 * session that no login gave are refused with the exporter's messages.
 */
class RemoteReportExporterTest {

    @TempDir
    File mData;

    @Test
    void theSavedPdfHoldsTheOrdersReport() throws Exception {
        new File(mData, "control").mkdir();
        Files.copy(new File("stubs/imageserver/data/orders.yaml").toPath(), new File(mData, "orders.yaml").toPath());
        // The user is given the view_report privilege and the password used for the login below.
        Files.write(new File(mData, "users.properties").toPath(),
                "radiologist.password = secret\nradiologist.privileges = view_report\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port. The URL is then built from the port actually
        // bound.
        HttpServer server = ImageServer.start(mData, 0);
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
            String session = new UserLoader().loadUser(new ServerConnectionSettings(url, "radiologist", "secret", null, null,
                    ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue();
            File pdf = new File(mData, "A1005.pdf");

            new RemoteReportExporter(url, "radiologist", () -> session, "A1005").export(pdf);

            // The whole first page's text is compared after trimming, so the report holds exactly
            // these two lines.
            assertEquals("Report A1005\nCT chest: no acute findings.", new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).trim());
            // In the example orders, A1003 has no report.
            Exception noReport = assertThrows(Exception.class, () -> new RemoteReportExporter(url, "radiologist", () -> session, "A1003").export(pdf));
            assertTrue(noReport.getMessage().contains("could not be found"), noReport.getMessage());
            // "stale" was never issued by a login, so the server rejects the session.
            Exception badSession = assertThrows(Exception.class, () -> new RemoteReportExporter(url, "radiologist", () -> "stale", "A1005").export(pdf));
            assertTrue(badSession.getMessage().contains("The session no longer exists"), badSession.getMessage());
        } finally {
            server.stop(0);
        }
    }
}

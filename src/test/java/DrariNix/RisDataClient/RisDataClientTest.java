/*
 * Writes a report viewer document to a temporary file and reads it back through RisDataClient,
 * using a file URL with an accession query. The first test checks that patient, order header and
 * order fields are parsed, dates included. The second checks that the constructor throws
 * AuthenticationException for an error status with an authentication error code. It also throws
 * IncompatibleSchemaException for schema major version 3.
 */
package DrariNix.RisDataClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syrobex.lib.logging.Debug;

import GartaTro.Order;
import GartaTro.OrderHeader;
import GartaTro.ReportViewerRoot;

class RisDataClientTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same reports.xml, so a test only ever reads its latest document.
     */
    private String serve(String xml) throws Exception {
        File file = dir.resolve("reports.xml").toFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL().toExternalForm() + "?accession=A1";
    }

    /**
     * The given status text is placed ahead of the header. The empty string leaves out the Status
     * element altogether.
     */
    private static String report(String status) {
        return "<?xml version=\"1.0\"?>\n<ReportViewer schemaVersionMajor=\"2\" schemaVersionMinor=\"4\">" + status
            + "<ReportViewerHeader iheMode=\"true\"><Patient id=\"P7\"><name>DOE^JANE</name><sex>F</sex><birthDate>1960-02-29</birthDate></Patient>"
            + "<OrderHeaderList numberOfOrderHeaders=\"1\" studyDateLabel=\"Study date\"><OrderHeader pacsKey=\"K1\" accession=\"A1\">"
            + "<modality>CT</modality><status>FINAL</status><studyDate>2020-05-01</studyDate><description>CT HEAD</description>"
            + "<reportingMd>Dr Who</reportingMd><referringPhysician>Dr No</referringPhysician></OrderHeader></OrderHeaderList></ReportViewerHeader>"
            + "<OrderList numberOfOrders=\"1\"><Order pacsKey=\"K1\" accession=\"A1\"><report>No bleed.</report><history>Fall</history>"
            + "<impression>Normal</impression></Order></OrderList></ReportViewer>";
    }

    @Test
    void reportDataLoadsFromTheServer() throws Exception {
        RisDataClient client = new RisDataClient(serve(report("<Status><statusCode>OK</statusCode></Status>")), new Debug());
        ReportViewerRoot data = client.getReportData();
        assertEquals("DOE^JANE", data.getReportViewerHeader().getPatient().getName());
        assertEquals("P7", data.getReportViewerHeader().getPatient().getId());
        // The birth date 1960-02-29 is a leap day, and it keeps day 29.
        assertEquals(29, data.getReportViewerHeader().getPatient().getBirthDate().get(Calendar.DAY_OF_MONTH));
        OrderHeader header = (OrderHeader) data.getReportViewerHeader().getOrderHeaderList().getOrderHeaderList().get(0);
        assertEquals("CT HEAD", header.getDescription());
        assertEquals("A1", header.getAccession());
        // Calendar months start at zero, so 2020-05-01 is compared with Calendar.MAY.
        assertEquals(Calendar.MAY, header.getStudyDate().get(Calendar.MONTH));
        Order order = (Order) data.getOrderList().getOrderList().get(0);
        assertEquals("No bleed.", order.getReport());
        assertEquals("Fall", order.getHistory());
        assertEquals("K1", order.getPacsKey());
    }

    @Test
    void errorStatusesAreRefused() throws Exception {
        // The error is raised while the client is being built, so no getReportData call is needed.
        assertThrows(AuthenticationException.class, () -> new RisDataClient(serve(report(
            "<Status><statusCode>ERROR</statusCode><errorCode>FAILED_AUTHENTICATION_SID</errorCode><details>expired</details></Status>")), new Debug()));
        // Only the major version is changed, from 2 to 3. That alone makes the document
        // incompatible.
        assertThrows(IncompatibleSchemaException.class, () -> new RisDataClient(serve(report("").replace("schemaVersionMajor=\"2\"", "schemaVersionMajor=\"3\"")), new Debug()));
    }
}

package com.syrobex.rwl.dataservice.live;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.MatchUtilities;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.history.CachedWorklistOrderProvider;
import com.syrobex.rwl.history.HistoryFilterMatchExpressionBuilder;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider3;
import com.syrobex.rwl.toread.ToReadFilterMatchExpressionBuilder;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import imageserver.ImageServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The radiologist's worklist against the image server's stand-in: its Ready orders with their
 * counts, its Dictated orders, a reservation that reaches the server, and the report templates
 * and quick texts of its template provider.
 */
class LiveWorklistDataServiceTest {

    /**
     * Control file: priority codes S and R, the status codes IP, CM, DI and F with their
     * descriptions, and the order in which statuses pass.
     */
    private static final String CONTROL_FILE = String.join("\n",
            "[WorklistPriorityCodes]", "Priority_1 = S|Stat", "Priority_2 = R|Routine",
            "[WorklistModalityList]", "CT = CT",
            "[ORDER_STATUS_CODES]", "ORDER_PATIENT_ARRIVED_STATUS = IP", "ORDER_COMPLETED_STATUS = CM",
            "ORDER_DICTATED_STATUS = DI", "REPORT_AVAILABLE_STATUS = F",
            "[ORDER_STATUS_CODES_DESCRIPTION]", "ORDER_PATIENT_ARRIVED_STATUS = Arrived",
            "ORDER_COMPLETED_STATUS = Completed", "ORDER_DICTATED_STATUS = Dictated", "REPORT_AVAILABLE_STATUS = Final",
            "[Hl7GatewayServer]", "STATE_TRANSITION_MAP = IP,CM,DI,F", "");

    /**
     * Six orders: A1 and A2 are completed with priorities S and R, and A3 has only arrived. A4 to
     * A6 are dictated: A4 by radiologist two hours ago, A5 by other, and A6 by radiologist five
     * days ago, beyond the 72 hour range.
     */
    private static final String ORDERS = String.join("\n",
            "worklistServiceProperties: {Dictated Query Support: true, Dictated Query Maximum Time Range: 72}",
            "orders:",
            order("A1", "CM", "S", "dictatable", ""),
            order("A2", "CM", "R", "dictatable", ""),
            order("A3", "IP", "R", "dictatable", ""),
            order("A4", "DI", "R", "transcribable", "[{AudioId: A4-1, RecordedBy: radiologist, RecordingDate: -2h}]"),
            order("A5", "DI", "R", "transcribable", "[{AudioId: A5-1, RecordedBy: other, RecordingDate: -2h}]"),
            order("A6", "DI", "R", "transcribable", "[{AudioId: A6-1, RecordedBy: radiologist, RecordingDate: -5d}]"), "");

    @TempDir
    File mData;
    private HttpServer mServer;

    /**
     * Builds one YAML list item. The patient, procedure and step ids are the accession number
     * prefixed with P, R and S, so A1's patient is PA1. An empty audio string leaves out
     * AudioInfoList.
     */
    private static String order(String accessionNumber, String status, String priority, String lockState, String audio) {
        return "  - {AccessionNumber: " + accessionNumber + ", ComputedOrderStatus: " + status
                + ", Patient: {PatientId: P" + accessionNumber + "}, RequestedProcedureList: [{RequestedProcedureId: R"
                + accessionNumber + ", LockState: " + lockState + (audio.isEmpty() ? "" : ", AudioInfoList: " + audio)
                + ", ScheduledProcedureStepList: [{ScheduledProcedureStepId: S" + accessionNumber
                + ", ScheduledProcedureStepStatus: " + status + ", ScheduledProcedureStepPriority: " + priority + "}]}]}";
    }

    @BeforeEach
    void startServer() throws IOException {
        // The control folder must exist before the file can be written into it.
        new File(mData, "control").mkdir();
        Files.write(new File(mData, "control/InteleWorklist.cfg").toPath(), CONTROL_FILE.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mData, "orders.yaml").toPath(), ORDERS.getBytes(StandardCharsets.UTF_8));
        // Port 0 picks a free port, which login reads back from the server.
        mServer = ImageServer.start(mData, 0);
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    @Test
    void theReadyOrdersAndTheirCountsComeFromTheServer() throws Exception {
        WorklistDataService service = login("radiologist");
        // A separate match is needed because statReady is narrowed in place below.
        Match ready = readyMatch("radiologist");
        Match statReady = readyMatch("radiologist");
        // Adds priority S to every clause, so statReady counts only Ready stat orders.
        MatchUtilities.addTermToAllClauses(statReady,
                new Term(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority.getName(), Operator.EQUALS, "S"));
        // Sent as the panels' item count searcher sends them, through CollectionUtilities.finalList
        List counts = service.getWorklistServices().getOrderCount(CollectionUtilities.finalList(ready, statReady));

        // A3 has only arrived, so the Ready list holds just the two completed orders.
        assertEquals(List.of("A1", "A2"), accessionNumbers(service.getWorklistServices().query(ready)));
        // Two Ready orders, of which only A1 is stat.
        assertEquals(List.of(2, 1), List.of(((MatchResult) counts.get(0)).getResult(), ((MatchResult) counts.get(1)).getResult()));
    }

    @Test
    void theDictatedOrdersAreTheUsersRecentDictations() throws Exception {
        // Dictated means recorded by this user within the last 72 hours.
        HistoryFilterMatchExpressionBuilder dictated = new HistoryFilterMatchExpressionBuilder("radiologist", 72);
        CachedWorklistOrderProvider provider = new CachedWorklistOrderProvider(login("radiologist"), 0, dictated, "Dictated");

        // A5 was recorded by other and A6 five days ago, so only A4 is left.
        assertEquals(List.of("A4"), accessionNumbers(provider.query(dictated.addWireConstraint(new Match()))));
    }

    @Test
    void aCountBesideTheFirstFetchOfTheDictatedOrdersCountsThem() throws Exception {
        final HistoryFilterMatchExpressionBuilder dictated = new HistoryFilterMatchExpressionBuilder("radiologist", 72);
        final Match match = dictated.addWireConstraint(new Match());
        final CompletableFuture<Object> count = new CompletableFuture<>();
        final AtomicInteger clockReads = new AtomicInteger();
        // A one-element array lets the clock lambda reach the provider that it is itself passed
        // to.
        final CachedWorklistOrderProvider[] provider = new CachedWorklistOrderProvider[1];
        // The query's third clock read starts its fetch, the cache stamped: the order/stat count asks then
        provider[0] = new CachedWorklistOrderProvider(login("radiologist"), 60000, dictated, "Dictated", () -> {
            // The count runs on its own thread while the clock waits up to a second, so the count
            // is asked while the query's fetch is under way.
            if (clockReads.incrementAndGet() == 3) {
                new Thread(() -> {
                    try {
                        count.complete(provider[0].getItemCount(List.of(match)));
                    } catch (Exception e) {
                        count.completeExceptionally(e);
                    }
                }).start();
                try {
                    count.get(1, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // the count waits for the fetch
                }
            }
            // Otherwise the clock reads the real time.
            return System.currentTimeMillis();
        });

        assertEquals(List.of("A4"), accessionNumbers(provider[0].query(match)));
        // Once the fetch ends, the count finds the one dictated order, A4.
        assertEquals(1, ((MatchResult) ((List) count.get(10, TimeUnit.SECONDS)).get(0)).getResult());
    }

    @Test
    void anOrderReservedByOneUserLeavesTheReadyListOfTheOthers() throws Exception {
        // PA1 is A1's patient id, as built by order().
        login("radiologist").getWorkflowServices().reserveForDictation(new WorkflowItemId("A1", "PA1"));

        // The reserving user still sees A1 in Ready.
        assertEquals(List.of("A1", "A2"), accessionNumbers(login("radiologist").getWorklistServices().query(readyMatch("radiologist"))));
        // Any other user loses A1 from Ready.
        assertEquals(List.of("A2"), accessionNumbers(login("other").getWorklistServices().query(readyMatch("other"))));
    }

    @Test
    void theReportTemplatesAndQuickTextsComeFromTheServer() throws Exception {
        // Templates and quick texts are copied into this test's data folder before login, from the
        // stub's data folder relative to the working directory.
        for (String name : List.of("transcription/templates/chest.properties", "transcription/quicktexts/no-change.properties")) {
            new File(mData, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        ReportTemplateProvider3 provider = login("radiologist").getReportTemplateProvider3();

        assertEquals("Chest X-ray", ((MultiModalTemplate) provider.getReportTemplates("radiologist").get(0)).getDisplayName());
        assertEquals("No change", ((MultiModalQuickText) provider.getQuickTexts("radiologist").get(0)).getName());
    }

    private static Match readyMatch(final String username) {
        Match match = new Match();
        // The lookup maps only ORDER_COMPLETED_STATUS, to CM. It returns null for every other
        // status and for the study date property.
        ToReadFilterMatchExpressionBuilder.addToReadConstraint(match, new MatchConverterLookup() {
            public String getUsername() {
                return username;
            }

            public String getStudyDatePropertyName() {
                return null;
            }

            public String getOrderStatus(String orderStatus) {
                return "ORDER_COMPLETED_STATUS".equals(orderStatus) ? "CM" : null;
            }
        }, true, false);
        return match;
    }

    private WorklistDataService login(String username) throws Exception {
        return StandInWorklistLogin.login(StandInWorklistLogin.session(new URL("http://localhost:" + mServer.getAddress().getPort() + "/"), username));
    }

    private static List<String> accessionNumbers(MatchResult result) {
        List<String> accessionNumbers = new ArrayList<>();
        // Keeps the server's order, since the assertions compare ordered lists.
        for (Object order : ((WorklistQueryResult) result.getResult()).getOrders()) {
            accessionNumbers.add(((WorklistOrder) order).getAccessionNumber());
        }
        return accessionNumbers;
    }
}

/*
 * Starts a local ImageServer on example orders and configuration copied into a temporary
 * directory, then logs in as radiologist. It starts one dictation draft for two orders and asks
 * OrderLinkingUtilities for the linking information of the second order only. The answer must be
 * one LinkedOrders group, led by the first order and linking the other.
 */
package com.syrobex.rwl.orderlinking;

import static org.junit.jupiter.api.Assertions.assertEquals;


import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;
import com.syrobex.worklist.integration.DefaultOrderId;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Order linking against the image server's stand-in: two orders whose dictation is started
 * together are linked, and the linking information of either answers the group, the leading order
 * first.
 */
class OrderLinkingUtilitiesTest {

    @TempDir
    File mData;

    @Test
    void twoOrdersDictatedTogetherAreLinked() throws Exception {
        Path example = new File("stubs/imageserver/data").toPath();
        for (String name : new String[] {"orders.yaml", "control/InteleWorklist.cfg"}) {
            // Creates the control subdirectory before its file is copied.
            Files.createDirectories(mData.toPath().resolve(name).getParent());
            Files.copy(example.resolve(name), mData.toPath().resolve(name));
        }
        HttpServer server = ImageServer.start(mData, 0);
        try {
            WorklistDataService service = StandInWorklistLogin.login(StandInWorklistLogin.session(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "radiologist"));
            // WorkflowItemId takes accession then patient, while DefaultOrderId below takes
            // patient then accession.
            service.getWorkflowServices5().startOrGetDictationDraft(
                    List.of(new WorkflowItemId("A1001", "P1001"), new WorkflowItemId("A1002", "P1002")), false);

            // Asking for A1002 alone still returns the whole group.
            List linked = OrderLinkingUtilities.queryLinkingInformation(service.getOrderLinkingService(),
                    List.of(new DefaultOrderId("P1002", "A1002")));
            assertEquals(1, linked.size());
            assertEquals(new DefaultOrderId("P1001", "A1001"), ((LinkedOrders) linked.get(0)).getLeadingOrder());
            assertEquals(Set.of(new DefaultOrderId("P1002", "A1002")), ((LinkedOrders) linked.get(0)).getLinkedOrders());
        } finally {
            // Stopping the server in finally releases it even when an assertion fails.
            server.stop(0);
        }
    }
}

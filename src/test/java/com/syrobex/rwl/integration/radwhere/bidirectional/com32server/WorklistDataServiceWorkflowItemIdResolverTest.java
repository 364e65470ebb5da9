/*
 * Starts an HTTP image server over a temporary copy of sample data and logs in to it. It then
 * resolves two comma-separated accession numbers, one of which matches no order. The result must
 * be non-empty but not fully resolved. The server is bound to port 0 and stopped in a finally
 * block, so a failing assertion still releases it.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resolving the dictation system's accession numbers into the orders of the image server's
 * stand-in.
 */
class WorklistDataServiceWorkflowItemIdResolverTest {

    @TempDir
    File mData;

    @Test
    void anAccessionThatMatchesNoOrderLeavesTheListNotFullyResolved() throws Exception {
        // Copies only the orders file and a configuration file from the sample data folder, which
        // is resolved against the working directory. createDirectories runs first because the
        // configuration file sits in a subfolder of the temporary folder.
        Path example = new File("stubs/imageserver/data").toPath();
        for (String name : new String[] {"orders.yaml", "control/InteleWorklist.cfg"}) {
            Files.createDirectories(mData.toPath().resolve(name).getParent());
            Files.copy(example.resolve(name), mData.toPath().resolve(name));
        }
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // to build the login URL.
        HttpServer server = ImageServer.start(mData, 0);
        try {
            WorklistDataService service = StandInWorklistLogin.login(StandInWorklistLogin.session(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "radiologist"));
            WorkflowItemIdResolutionResult result = new WorklistDataServiceWorkflowItemIdResolver(service,
                    new PostFixStripper("")).resolveWorkflowItemIds("A1001,A9999");
            // The two checks together separate a partial resolution from an empty one.
            assertFalse(result.isEmpty());
            assertFalse(result.isFullyResolved());
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Each test runs against its own server: the three data files are copied into a new temporary
 * folder, ImageServer serves them on a free port, and the server is stopped afterwards. A test
 * gets a review client for a user and session and checks that an order has no review. It then
 * submits a review carrying the first choice the server lists. Finally it checks that the reviewer
 * was filled in from the client's user and that a separately created client also reports the
 * review.
 */
package com.syrobex.workflowqualityservice.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The peer review and image quality review services of the image server's stand-in, through the program's clients
 * (the second protocols, which the patient record's review sections ask for): an order has a review once one is
 * submitted.
 */
class ReviewClientsTest {

    /**
     * JUnit gives each test method a new folder, so every test starts from freshly copied files.
     */
    @TempDir
    File mData;
    private HttpServer mServer;
    private URL mUrl;

    @BeforeEach
    void startServer() throws Exception {
        for (String name : new String[] {"users.properties", "orders.yaml", "reviews.yaml"}) {
            // Source paths are relative to the working directory; Files.copy without options fails
            // if the target exists, which the new folder rules out.
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        // Port 0 lets the system pick a free port; the next line reads back the one chosen.
        mServer = ImageServer.start(mData, 0);
        mUrl = new URL("http://localhost:" + mServer.getAddress().getPort() + "/");
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    @Test
    void aPeerReviewSubmittedIsKeptForItsOrder() throws Exception {
        PeerReviewServices2 service = (PeerReviewServices2) PeerReviewClient.createPeerReviewClient(mUrl, "radiologist", "session");
        assertFalse(service.hasPeerReview("A1004"));

        PeerReview review = new PeerReview();
        review.setOrderInfo(orderInfo("A1004"));
        PeerReviewOpinion opinion = new PeerReviewOpinion();
        // The opinion's field is the first entry the server lists, cast to CustomUserField.
        opinion.setCustomUserField((CustomUserField) service.getAllOpinions().iterator().next());
        review.addOpinions(opinion);
        PeerReview submitted = service.submitPeerReview(review);

        // The review sent has no reviewer set; the submitted one carries the user name the client
        // was created with.
        assertEquals("radiologist", submitted.getReviewer());
        // A second client, used through its PeerReviewServices1 view, shows that the server holds
        // the review, not the first client.
        assertTrue(((PeerReviewServices1) PeerReviewClient.createPeerReviewClient(mUrl, "radiologist", "session")).hasPeerReview("A1004"));
    }

    @Test
    void anImageQualityReviewSubmittedIsKeptForItsOrder() throws Exception {
        TechReviewServices2 service = (TechReviewServices2) TechReviewClient.createTechReviewClient(mUrl, "radiologist", "session");
        assertFalse(service.hasTechReview("A1001"));

        TechReview review = new TechReview();
        review.setOrderInfo(orderInfo("A1001"));
        TechReviewQualityIssue issue = new TechReviewQualityIssue();
        issue.setCustomUserField((CustomUserField) service.getAllQualityIssues().iterator().next());
        review.addQualityIssue(issue);
        TechReview submitted = service.submitTechReview(review);

        assertEquals("radiologist", submitted.getReviewer());
        assertTrue(((TechReviewServices1) TechReviewClient.createTechReviewClient(mUrl, "radiologist", "session")).hasTechReview("A1001"));
        // An order other than the reviewed one still reports no review.
        assertFalse(service.hasTechReview("A1002"));
    }

    private static OrderInfo orderInfo(String accessionNumber) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setAccessionNumber(accessionNumber);
        return orderInfo;
    }
}

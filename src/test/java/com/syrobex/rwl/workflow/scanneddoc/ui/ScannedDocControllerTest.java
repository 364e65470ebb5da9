/*
 * Builds the scanned document viewer's models and ScannedDocController by hand around two
 * documents: Consent with files F1 and F2, and Requisition with G1. It feeds downloads out of
 * order, all within one invokeAndWait on the event thread, since each step depends on the state
 * the previous one left. The test checks page placement and selection, mouse wheel paging across
 * documents, and that reset clears the invert toggle. It also checks that fit-to-width makes the
 * rendered page track the viewport width. The page viewer model and the controller share one
 * PipelineGroup, and every model that takes preferences gets the same ones.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.scanneddocument.PacsScannedFileId;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.rwl.util.ui.DefaultImageSize;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentGroupModel;
import com.syrobex.rwl.workflow.scanneddoc.model.ScannedDocumentModel;
import com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer.ImagePageRenderer;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Scanned documents arrive file by file: their pages take their place in page order, the first
 * page of the first document is shown as soon as it is there, and paging runs across documents.
 */
class ScannedDocControllerTest {

    private static ScannedFileInfo file(String id) {
        // Builds a file with MIME type image/png and a file name of the id plus ".png".
        return new ScannedFileInfo(new PacsScannedFileId(id, "pacs"), "image/png", id + ".png", 1, id, "scan", "PNG");
    }

    /**
     * Builds one 100 by 100 ImageFile per page, named after the file name and page index, e.g.
     * F1.png0 and F1.png1 for two pages.
     */
    private static ScannedDoc download(ScannedFileInfo file, int pages) {
        List images = new ArrayList();
        for (int i = 0; i < pages; i++) {
            images.add(new ImageFile(new File(file.getFileName() + i), new DefaultImageSize(100, 100)));
        }
        return new ScannedDoc(images, file, ScannedDoc.FormatCompatibility.IMAGE);
    }

    @Test
    void pagesArriveInOrderAndPagingCrossesDocuments() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ScannedFileInfo first = file("F1");
            ScannedFileInfo second = file("F2");
            ScannedFileInfo other = file("G1");
            ScannedDocumentGroupModel group = new ScannedDocumentGroupModel(List.of(
                    new ScannedDocumentInfo(List.of(first, second), "Consent", "PACS", ScannedDocumentInfo.DocumentSourceType.INTERNAL),
                    new ScannedDocumentInfo(List.of(other), "Requisition", "PACS", ScannedDocumentInfo.DocumentSourceType.INTERNAL)));
            ScannedDocViewerPreferences preferences = new ScannedDocViewerPreferences(
                    GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()));
            PipelineGroup pipelines = new PipelineGroup();
            PageViewerModel pageViewerModel = new PageViewerModel(group, pipelines, preferences);
            ScannedDocController controller = new ScannedDocController(group, pageViewerModel,
                    pipelines, new ThumbnailGroupModel(group), new StatusBarModel(preferences), new ScannedDocViewerToolbarModel(),
                    preferences);
            ScannedDocumentModel consent = group.getDocumentModels().get(0);
            ScannedDocumentModel requisition = group.getDocumentModels().get(1);

            // F2 arrives first. The first page is not selected yet, because the first file of the
            // first document has not arrived.
            controller.handleDocumentDownloaded(consent, download(second, 1));
            assertFalse(consent.getFirstPage().isSelected());
            controller.handleDocumentDownloaded(consent, download(first, 2));
            // F1's two pages sort before F2's page, and page 1.1 becomes selected. The labels read
            // file number then page number within the document.
            assertEquals("[Page 1.1(selected), Page 1.2, Page 2.1]", consent.getPageModels().toString());
            controller.handleDocumentDownloaded(requisition, download(other, 1));

            // The three wheel steps go from 1.1 to 1.2 to 2.1, then on to Requisition's first
            // page. getPageNumber numbers Consent's last page 3, counting across both files. One
            // step up returns to that page.
            controller.handleMouseWheelDownOnMainView();
            controller.handleMouseWheelDownOnMainView();
            controller.handleMouseWheelDownOnMainView();
            assertTrue(requisition.getFirstPage().isSelected());
            assertEquals(3, consent.getPageNumber(consent.getLastPage().getPageId()));
            controller.handleMouseWheelUpOnMainView();
            assertTrue(consent.getLastPage().isSelected());

            ScannedDocViewerToolbarActions actions = new ScannedDocViewerToolbarActions(controller);
            // A JToggleButton built from the action mirrors the action's selected state, so the
            // button shows whether reset cleared the inversion.
            JToggleButton invert = new JToggleButton(actions.getInvertAction());
            invert.doClick();
            actions.getResetAction().actionPerformed(null);
            assertFalse(invert.isSelected());

            // With FIT_TO_WIDTH set before rendering, the view inside the returned scroll pane
            // tracks the viewport width, so it is sized to that width.
            pageViewerModel.changeZoomMode(ZoomMode.FIT_TO_WIDTH);
            JScrollPane page = (JScrollPane) new ImagePageRenderer(controller,
                    FileImageLoader.FACTORY.createImageLoader("Page", 1), pageViewerModel).render(consent.getFirstPage());
            assertTrue(((Scrollable) page.getViewport().getView()).getScrollableTracksViewportWidth());
        });
    }
}

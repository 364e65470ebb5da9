package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Viewing a worklist order that has no images (WorkflowItemLoader's empty search), logged in to the image server's
 * stand-in: the frame's cells show the message, an error frame that nothing waits on.
 */
class NoImagesViewTest {

    @Test
    void theFramesCellsShowTheNoDataMessage() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            // No images exist for accession A1003 of patient P1003, so every cell should get the
            // message in place of a series.
            SwingUtilities.invokeAndWait(() -> new WorkflowItemLoader(new UniversalWorkflowItemId("A1003", "P1003")).setContext(standIn.frame()));

            final List views = standIn.frame().getImageLayout().getSeriesViews();
            // Without this check an empty layout would pass the loop without checking a single
            // cell.
            assertFalse(views.isEmpty());
            for (final Iterator it = views.iterator(); it.hasNext();) {
                assertEquals("No images were found for accession number A1003 of patient P1003.",
                    ((SeriesPresentation) ((FilmBox) it.next()).getSeries()).getLabel());
            }
        }
    }
}

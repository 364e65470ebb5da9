/*
 * Checks ImageViewSelection.isSameStudy using views that are created without running any view
 * constructor. Each view reports a series whose header gives only a study instance UID and whose
 * data is marked ready. The selection's own view is fixed through getViewedPresentation, and its
 * painting and selection hooks do nothing, so the test exercises only the study comparison.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * Whether two views (a reference line's or a crosshair's) show the same study, their series loaded.
 */
class ImageViewSelectionTest {

    /** A loaded series of the study with the given instance UID. */
    private static ImageSeries loadedSeries(final String studyInstanceUid) {
        // Every element lookup returns null, so the study UID is the only header value the
        // comparison can use.
        final SeriesHeader header = new SeriesHeader() {
            @Override
            public Object getElementValue(int sopInstanceIndex, int dicomTag) {
                return null;
            }

            @Override
            public String getStudyInstanceUid() {
                return studyInstanceUid;
            }
        };
        return new ImageSeries(0, null, NoCalibration.getInstance()) {
            @Override
            public SeriesHeader getSeriesHeader() {
                return header;
            }

            @Override
            public boolean isDataReady() {
                return true;
            }

            @Override
            public int getImageCount() {
                return 0;
            }

            @Override
            public ImageParameters getImageParameters(ImageId imageId) {
                return null;
            }

            @Override
            public CachedImage getImageData(ImageId imageId) {
                return null;
            }

            @Override
            public void dump(PrintStream out, int indent) {
            }
        };
    }

    /** A view showing the series; its renderer is not needed here, so none is built. */
    static class SeriesViewport extends ImageViewport {
        ImageSeries series;

        /**
         * viewOf bypasses this constructor, so the null arguments never reach ImageViewport.
         */
        SeriesViewport() {
            super(null, null);
        }

        @Override
        public ImageSeries getSeriesModel() {
            return series;
        }
    }

    private static ImageViewport viewOf(final ImageSeries series) throws Exception {
        // sun.misc.Unsafe's allocateInstance creates a SeriesViewport without running any
        // constructor, leaving every field at its default. It is reached by reflection, so no
        // compile-time reference to that class is needed. The series field is then set directly.
        final Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        final Object unsafe = field.get(null);
        final SeriesViewport view = (SeriesViewport) unsafe.getClass().getMethod("allocateInstance", Class.class)
            .invoke(unsafe, SeriesViewport.class);
        view.series = series;
        return view;
    }

    private static ImageViewSelection selectionOn(final ImageViewport shown) {
        return new ImageViewSelection(null) {
            @Override
            public ImageViewport getViewedPresentation() {
                return shown;
            }

            @Override
            public boolean isAcceptable(ImageViewport selection) {
                return true;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void paintOverlay(java.awt.Graphics2D graphics, ImageViewTransform transform) {
            }

            @Override
            public java.awt.Rectangle computeBounds(java.awt.Graphics2D graphics, ImageViewTransform transform) {
                return null;
            }

            @Override
            public java.awt.Rectangle getRectangle(ImageViewTransform transform) {
                return null;
            }

            @Override
            public void onSelected(HelpSource source) {
            }

            @Override
            public void onDeselected(HelpSource source) {
            }
        };
    }

    @Test
    void seriesOfTwoStudiesAreNotOfTheSameStudy() throws Exception {
        // The two views and their series are distinct objects with equal UID strings, so a match
        // must come from comparing the UID values rather than the objects.
        final ImageViewSelection selection = selectionOn(viewOf(loadedSeries("1.2.3.1")));

        assertTrue(selection.isSameStudy(viewOf(loadedSeries("1.2.3.1"))));
        // A UID that differs only in its last component must not count as the same study.
        assertFalse(selection.isSameStudy(viewOf(loadedSeries("1.2.3.2"))));
    }
}

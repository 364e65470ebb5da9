/*
 * Controls a mammography layout step. It decides whether enough matched images are present and
 * loaded, and then lines each bound image up with the orientation its expected view asks for.
 * Readiness has two levels. atStart asks whether the matched counts meet each view's priority, or
 * otherwise whether all studies have loaded. atEnd also needs every synchronizable match for a
 * mammography view to be compatible. Only at the end does the step allow multi-select and
 * synchronize series. Orientation is handled by static helpers that set the anchor, a 90-degree
 * rotation and the X/Y flips on the frame's display parameters.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Multimap;
import com.syrobex.datamodels.dicom.ImageDirection;
import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.lib.rendering.AnchorPoint;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class OrientationAlignmentStep extends StepController {

    public OrientationAlignmentStep(Viewer layoutContext, RealizedStep currentStep) {
        super(layoutContext, currentStep);
    }

    @Override
    public boolean isMultiSelect() {
        // Multi-select is available only once the step is fully ready.
        return atEnd();
    }

    @Override
    public void layoutStep(int stepIndex) {
        super.layoutStep(stepIndex);
        // This runs after the base layout so that synchronization sees the boxes just laid out.
        fitImageIfNeeded();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // On deactivation the CAD tool, if the viewer has one, is deselected.
        final ViewerEventController cadExtension = MammographyCadTool.getCadTool(getViewer());
        if (cadExtension != null) {
            cadExtension.setSelected(false);
        }
    }

    @Override
    public void onViewBound(final StudyContext expectedView, FilmBox box) {
        applyOrientationToImage(expectedView, box);
    }

    public void fitImageIfNeeded() {
        Set options = getModel().getMatchedSets();

        // Synchronization is skipped when the step's matched options include quarter
        // magnification.
        if (atEnd() && !options.contains(StepOption.QUARTER_MAGNIFICATION)) {
            SeriesSynchronizer.synchronize(getViewer());
        }
    }

    private boolean atEnd() {
        // If atStart fails, atEnd fails too.
        if (!atStart()) {
            return false;
        }

        RealizedStep step = getModel();
        Multimap matchedDatasets = matchDatasets();
        for (StudyContext expectedView : (List<StudyContext>) MammographyViews.getAllImages(step)) {
            Collection matches = matchedDatasets.get(expectedView);
            for (ImageSeries match : (Collection<ImageSeries>) matches) {
                // Series that cannot be synchronized are skipped, so they never block the end
                // state.
                if (!SeriesSynchronizer.isSynchronizable(match)) {
                    continue;
                }

                if (expectedView.getDatasetType() instanceof MammographyViewItem && !ImageLoader.isCompatible(match)) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean atStart() {
        if (hasEnoughImages()) {
            return true;
        }

        // Used as a fallback when match counts fall short: it passes if every study in the viewer
        // has all its visible content loaded. With no studies it passes.
        return anyOptionApplies();
    }

    private boolean anyOptionApplies() {
        for (SessionStudy study : (List<SessionStudy>) getViewer().getModel().getStudies()) {
            if (!StepController.allVisibleLoaded(getViewer(), study)) {
                return false;
            }
        }

        return true;
    }

    private boolean hasEnoughImages() {
        Multimap matchedDatasets = matchDatasets();
        RealizedStep step = getModel();
        for (StudyContext expectedView : (List<StudyContext>) MammographyViews.getAllImages(step)) {
            Collection matching = matchedDatasets.get(expectedView);

            // Each expected view needs at least as many matches as its priority. For example, a
            // priority of 2 with one match makes the whole check fail.
            if (matching.size() < step.getPriority(expectedView)) {
                return false;
            }
        }

        return true;
    }

    public static void applyOrientationToImage(StudyContext expectedView, FilmBox filmBox) {
        ImageSeries currentSeries = filmBox.getSeries();
        // An empty series leaves the display parameters untouched.
        if (currentSeries.isEmpty()) {
            return;
        }

        DisplayParameters frame = filmBox.getRenderContext().getDisplayParameters(currentSeries.getSeriesImageId());
        ViewContext view = new ViewContext(currentSeries);

        applyAnchorAndFlips(frame, expectedView, view);
    }

    /**
     * Does nothing when the image's own orientation cannot be read. With no expected orientation,
     * only the anchor is set. Otherwise the anchor, rotation and flips are set only when both
     * orientations use the same two axes.
     */
    public static void applyAnchorAndFlips(DisplayParameters frame, StudyContext expectedView, ViewContext view) {
        PatientViewOrientation currentOrientation = PatientViewOrientation.getPatientViewOrientation(view.getMiddleValueAccessor());
        if (currentOrientation == null) {
            return;
        }

        if (expectedView.getOrientation() == null) {
            frame.setAnchorPoint(anchorFor(directionForAnchor(expectedView), currentOrientation));
            return;
        }

        if (containsAllDirections(expectedView.getOrientation(), currentOrientation)) {
            frame.setAnchorPoint(anchorFor(directionForAnchor(expectedView), currentOrientation));
            // When the image's column axis is the expected row axis, the image is turned 90
            // degrees. The local orientation is then swapped to what the rotated image shows, so
            // that the flip checks below compare against that. For example, expected (row A,
            // column B) and current (row B, column A) become (opposite of A, B) after rotation,
            // which gives flipX true and flipY false.
            if (sharesAxis(expectedView.getOrientation(), currentOrientation)) {
                frame.setRotationAngle(Math.toRadians(90));
                currentOrientation = new PatientViewOrientation(
                        currentOrientation.getColumnDirection().getOppositeDirection(),
                        currentOrientation.getRowDirection());
            }

            frame.setFlipX(rowDiffers(expectedView.getOrientation(), currentOrientation));
            frame.setFlipY(columnDiffers(expectedView.getOrientation(), currentOrientation));
        }
    }

    /**
     * A direction equal to the row direction maps to the right edge, its opposite to the left, the
     * column direction to the bottom and its opposite to the top. A null direction falls back to
     * Anterior rows going left and Posterior rows going right. Everything else is centered.
     */
    private static AnchorPoint anchorFor(ImageDirection anchorDirection, PatientViewOrientation currentOrientation) {
        if (currentOrientation.getRowDirection() == anchorDirection) {
            return AnchorPoint.Right;
        }

        if (currentOrientation.getRowDirection().getOppositeDirection() == anchorDirection) {
            return AnchorPoint.Left;
        }

        if (currentOrientation.getColumnDirection() == anchorDirection) {
            return AnchorPoint.Bottom;
        }

        if (currentOrientation.getColumnDirection().getOppositeDirection() == anchorDirection) {
            return AnchorPoint.Top;
        }

        if (anchorDirection == null) {
            if (currentOrientation.getRowDirection() == ImageDirection.Anterior) {
                return AnchorPoint.Left;
            }

            if (currentOrientation.getRowDirection() == ImageDirection.Posterior) {
                return AnchorPoint.Right;
            }
        }

        return AnchorPoint.Center;
    }

    /**
     * Reads the orientation of the image series at this index from its header and anchors it by
     * the null-direction fallback of anchorFor. Unreadable orientations give Center.
     */
    public static AnchorPoint anchorForIndex(SessionSeries currentSeries, int index) {
        ImageSeries series = currentSeries.getImageSeries(index);
        PatientViewOrientation currentOrientation = PatientViewOrientation.getPatientViewOrientation(
                series.getSeriesHeader().getValueAccessor(series.getSeriesImageId())
                );
        if (currentOrientation == null) {
            return AnchorPoint.Center;
        }

        return anchorFor(null, currentOrientation);
    }

    /**
     * Turns the expected view's anchor side back into a patient direction within its expected
     * orientation. Center gives null. Because anchorPointOf returns Center whenever the
     * orientation is null, the dereferences here only run with an orientation present.
     */
    private static ImageDirection directionForAnchor(StudyContext expectedView) {
        AnchorPoint anchor = anchorPointOf(expectedView);
        if (anchor == AnchorPoint.Left) {
            return expectedView.getOrientation().getRowDirection().getOppositeDirection();
        }

        if (anchor == AnchorPoint.Right) {
            return expectedView.getOrientation().getRowDirection();
        }

        if (anchor == AnchorPoint.Top) {
            return expectedView.getOrientation().getColumnDirection().getOppositeDirection();
        }

        if (anchor == AnchorPoint.Bottom) {
            return expectedView.getOrientation().getColumnDirection();
        }

        return null;
    }

    private static AnchorPoint anchorPointOf(StudyContext expectedView) {
        // Views that are not mammography views, or that have no orientation, are centered.
        if (!(expectedView.getDatasetType() instanceof MammographyViewItem) || expectedView.getOrientation() == null) {
            return AnchorPoint.Center;
        }

        // Neither switch has a default branch, so a row direction that is neither Posterior nor
        // Anterior falls through to the column check, and then to Center.
        switch (expectedView.getOrientation().getRowDirection()) {
        case Posterior:
            return AnchorPoint.Right;
        case Anterior:
            return AnchorPoint.Left;
        }

        switch (expectedView.getOrientation().getColumnDirection()) {
        case Posterior:
            return AnchorPoint.Bottom;
        case Anterior:
            return AnchorPoint.Top;
        }

        return AnchorPoint.Center;
    }

    /**
     * Compares the image's column axis, in either sign, with the expected row axis. This is the
     * case that needs a 90-degree turn.
     */
    public static boolean sharesAxis(PatientViewOrientation expected, PatientViewOrientation current) {
        ImageDirection currentAxis = current.getColumnDirection();
        ImageDirection expectedAxis = expected.getRowDirection();
        ImageDirection expectedOpposite = expectedAxis.getOppositeDirection();

        return expectedAxis == currentAxis || expectedOpposite == currentAxis;
    }

    /**
     * Holds when the current orientation's four directions, opposites included, are all among the
     * expected ones, that is when both orientations use the same two axes.
     */
    public static boolean containsAllDirections(PatientViewOrientation expected, PatientViewOrientation current) {
        return directionSet(expected).containsAll(directionSet(current));
    }

    public static boolean rowDiffers(PatientViewOrientation expected, PatientViewOrientation current) {
        return current.getRowDirection() != expected.getRowDirection();
    }

    public static boolean columnDiffers(PatientViewOrientation expected, PatientViewOrientation current) {
        return current.getColumnDirection() != expected.getColumnDirection();
    }

    /**
     * Collects each axis in both signs, so that orientations which differ only by flips give the
     * same set.
     */
    private static Set directionSet(PatientViewOrientation orientation) {
        return CollectionUtilities.finalSet(new ImageDirection[]{orientation.getRowDirection(),
                orientation.getRowDirection().getOppositeDirection(), orientation.getColumnDirection(),
                orientation.getColumnDirection().getOppositeDirection()});
    }

}

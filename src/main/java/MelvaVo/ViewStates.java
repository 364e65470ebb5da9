/*
 * Describes one view rule for arranging series: a dataset type to match, a source criterion, a
 * required flag, a grid, and optional orientation, window level and reformat settings. Instances
 * come from factories that assign a random UUID, and the grid is copied both on the way in and on
 * the way out. Static helpers work on any StudyContext: matchesRule decides whether a series fits
 * by dataset type and, when a reformat is requested, by its image grids, while buildLabel and
 * describe turn a rule into display and debug text. Because equals and hashCode include the UUID,
 * separately created rules differ even when every setting agrees.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageGridGrouping;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Classify a series based on the dataset type and the presentation parameters
 * of the series.
 */
public class ViewStates implements StudyContext
{
    /**
     * Joins the slab thickness to its mm unit so the two are not split across lines in the label.
     */
    private static final String NON_BREAKING_SPACE = "\u00A0";

    private final UUID uid;
    private final boolean exclusive;
    private final DatasetType viewType;
    private final ChronologyTag criteria;
    private final boolean required;
    private final Grid grid;
    private final PatientViewOrientation orientation;
    private final ViewWindowLevel windowLevel;
    private final ReformatData reformatData;

    public ViewStates(UUID uid,
                         boolean exclusive,
                         DatasetType viewType,
                         ChronologyTag criteria,
                         boolean required,
                         Grid grid,
                         PatientViewOrientation orientation,
                         ViewWindowLevel windowLevel,
                         ReformatData reformatData)
    {
        this.uid = uid;
        this.exclusive = exclusive;
        this.viewType = viewType;
        this.criteria = criteria;
        this.required = required;
        // The grid is copied so later changes to the caller's grid don't alter this rule; a null
        // grid throws here.
        this.grid = grid.copy();
        this.orientation = orientation;
        this.windowLevel = windowLevel;
        this.reformatData = reformatData;
    }

    public static StudyContext create(DatasetType viewType,
                                       ChronologyTag criteria,
                                       boolean required,
                                       Grid grid) {
        // The factories differ only in which optional settings they fill; each gives a fresh UUID
        // and a non-exclusive rule.
        return new ViewStates(UUID.randomUUID(), false, viewType, criteria, required, grid, null, null, null);
    }

    public static StudyContext createWithOrientation(DatasetType viewType,
                                                      ChronologyTag criteria,
                                                      boolean required,
                                                      Grid grid,
                                                      PatientViewOrientation orientation) {
        return new ViewStates(UUID.randomUUID(), false, viewType, criteria, required, grid, orientation, null, null);
    }

    public static StudyContext createWithReformat(DatasetType viewType,
                                                   ChronologyTag criteria,
                                                   boolean required,
                                                   Grid grid,
                                                   ViewWindowLevel windowLevel,
                                                   ReformatData reformatData) {
        return new ViewStates(UUID.randomUUID(), false, viewType, criteria, required, grid, null, windowLevel, reformatData);
    }

    public static StudyContext copy(StudyContext other) {
        // Same as copyWithExclusive with exclusive set to false.
        return copyWithExclusive(other, false);
    }

    public static StudyContext copyWithExclusive(StudyContext other, boolean exclusive) {
        // The copy gets a new UUID, so it never equals its source. When other is a ViewStates its
        // grid is copied twice, once by getGrid and once by the constructor.
        return new ViewStates(UUID.randomUUID(),
                                 exclusive,
                                 other.getDatasetType(),
                                 other.getSource(),
                                 other.isLinked(),
                                 other.getGrid(),
                                 other.getOrientation(),
                                 other.getWindowLevel(),
                                 other.getReformatData());
    }

    @Override
    public UUID getUuid() {
        return uid;
    }

    @Override
    public boolean isActive() {
        return exclusive;
    }

    @Override
    public DatasetType getDatasetType()
    {
        return viewType;
    }

    @Override
    public ChronologyTag getSource()
    {
        return criteria;
    }

    @Override
    public boolean isLinked()
    {
        return required;
    }

    @Override
    public Grid getGrid()
    {
        // A copy is returned each time, so callers cannot change this rule's grid.
        return grid.copy();
    }

    @Override
    public ViewWindowLevel getWindowLevel()
    {
        return windowLevel;
    }

    @Override
    public PatientViewOrientation getOrientation()
    {
        return orientation;
    }

    @Override
    public ReformatData getReformatData()
    {
        return reformatData;
    }

    @Override
    public String getTitle() {
        return buildLabel(this);
    }

    @Override
    public boolean accepts(ViewContext image,
                           Collection imageIds,
                           SeriesInfo seriesInfo,
                           boolean priorSeries) {
        return matchesRule(this, image, imageIds, seriesInfo, priorSeries);
    }

    @Override
    public boolean isDefault()
    {
        return true;
    }

    /**
     * Check whether a single series matches this rule.
     */
    public static boolean matchesRule(
            StudyContext viewState,
            ViewContext image,
            Collection imageIds,
            SeriesInfo seriesInfo,
            boolean priorSeries) {
        DatasetType type = viewState.getDatasetType();
        // The dataset type check runs first and short-circuits, so grid checks happen only when a
        // reformat is requested.
        boolean datasetTypeMatches = type.matches(image, imageIds, seriesInfo, priorSeries);
        if (!datasetTypeMatches) {
            return false;
        }

        // if reformatting is not required, we are done checking
        if (viewState.getReformatData() == null) {
            // A rule without reformat data accepts any series whose dataset type matches.
            return true;
        }

        // otherwise, check to see if the series can be reformatted
        return isCalibratedSeries(image);
    }

    /**
     * Collect the image grid of each image in the series.
     */
    private static List collectImageGrids(ViewContext image) {
        SeriesHeader header = image.getHeader();
        List imageGrids = Lists.newArrayList();
        // Produces one grid per image id, in the order the view context yields them, so the
        // grouping sees every image.
        for (Iterator iterator = image.getImageIds().iterator(); iterator.hasNext();) {
            ImageId imageId = (ImageId) iterator.next();
            ImageGrid imageGrid = SeriesHeaderUtils.getImageGrid(header, imageId);
            imageGrids.add(imageGrid);
        }
        return imageGrids;
    }

    private static List findLargestGroup(ViewContext image) {
        List imageGrids = collectImageGrids(image);
        // The grouping splits the images by their grids; the largest group is a list of image ids,
        // which is how isCalibratedSeries casts its entries.
        ImageGridGrouping grouping = ImageGridGroupingFactory.createImageGrouping(imageGrids);
        return grouping.getLargestGroup();
    }

    /**
     * Determine whether a series has the grid attributes necessary for
     * reformatting.
     */
    private static boolean isCalibratedSeries(ViewContext image) {
        // Check if this series is a key image series first.  Key image series are ignored for reformat
        if (KeyImageDatasetType.isKeyImageSeries(image)) {
            // Key image series are rejected before any grid work is done.
            return false;
        }

        // Find the largest image grouping of the series.
        List largestGroup = findLargestGroup(image);
        // An empty group, as from a series with no images, cannot be reformatted.
        if (largestGroup.isEmpty()) {
            return false;
        }

        // Determine whether the first image in this grouping is calibrated.
        ImageId firstImageId = (ImageId) largestGroup.get(0);
        // Only the first image stands for the whole group; the other images in it are not checked
        // individually.
        ImageGrid imageGrid = SeriesHeaderUtils.getImageGrid(image.getHeader(), firstImageId);
        boolean calibrated = imageGrid.isCalibrated();
        boolean correctGridSize = ImageValidator.isMinimumGridSize(imageGrid.getNumberOfColumns(), imageGrid.getNumberOfRows());
        boolean minimumImages = ImageValidator.hasMinimumImageCount(largestGroup.size());
        // All three must hold: a calibrated grid, a large enough column and row count, and enough
        // images in the group.
        return calibrated && correctGridSize && minimumImages;
    }

    /**
     * Define the descriptive text attached to a particular series stack.
     */
    public static String buildLabel(StudyContext viewState) {
        ReformatData reformatData = viewState.getReformatData();
        boolean isReformatRequested = reformatData != null;

        String presetShortLabel = null;
        String thicknessLabel = null;
        String slabbingLabel = null;

        // The window label stays null when no window level is set.
        String windowLabel = viewState.getWindowLevel() == null ? null : viewState.getWindowLevel().getShortLabel();
        String dicomLabel = describeDicomMatch(viewState);
        if (isReformatRequested)
        {
            // lookup throws IllegalArgumentException when the reformat's orientation and mode
            // match no preset, so such a rule cannot be labelled.
            presetShortLabel = ReformatPreset.lookup(reformatData).getShortLabel();

            if (reformatData.getSlabThickness() != null)
            {
                StringBuffer buffer = new StringBuffer();
                // The #.## pattern keeps up to two decimals and drops trailing zeros, so 3.0 gives
                // 3 and 2.5 gives 2.5, each followed by a non-breaking space, mm and a trailing
                // space.
                buffer.append(new DecimalFormat("#.##").format(reformatData.getSlabThickness())).append(NON_BREAKING_SPACE).append("mm ");
                thicknessLabel = buffer.toString();
            }

            if (reformatData.getSlabbingAlgorithm() != null)
            {
                slabbingLabel = reformatData.getSlabbingAlgorithm().getShortLabel();
            }
        }

        // The preset label takes priority over the dataset type's own label. If both are empty the
        // name falls back to Any, and [R] marks a requested reformat, e.g. Any [R].
        String viewModeName = !StringUtils.isBlank(presetShortLabel) ? presetShortLabel : viewState.getDatasetType().getViewTypeLabel();
        if (StringUtils.isEmpty(viewModeName))
        {
            viewModeName = "Any";
        }
        StringBuffer label = new StringBuffer(viewModeName + (isReformatRequested ? " [R]" : ""));

        if (hasSeriesLabel(viewState))
        {
            // The source tag gets its own line only when hasSeriesLabel is true.
            label.append('\n').append(viewState.getSource().getTag());
        }

        label.append('\n').append(viewState.getDatasetType().makeViewOptionsLabel(
                presetShortLabel,
                thicknessLabel,
                slabbingLabel,
                windowLabel,
                dicomLabel));
        // Trimming drops trailing newlines and spaces, e.g. when the options label is empty or
        // ends with the space after mm.
        return label.toString().trim();
    }

    private static String describeDicomMatch(StudyContext viewState)
    {
        Match dicomMatch = viewState.getDatasetType().getDicomMatch();
        // Exactly one clause is required and any other count throws, so every dataset type must
        // supply a single-clause match.
        if (dicomMatch.getClauseList().size() != 1)
        {
            throw new IllegalArgumentException("Match expression must have exactly one clause");
        }

        Clause clause = dicomMatch.getClause(0);
        if (clause.getNumberOfTerms() == 0)
        {
            // An empty clause means there is no DICOM filter, so there is no label.
            return null;
        }
        if (clause.getNumberOfTerms() != 1)
        {
            throw new IllegalArgumentException("Match expression clause cannot have more than one term");
        }

        Term term = clause.getTerm(0);
        StringBuilder dicomLabel = new StringBuilder();
        // Example: a CONTAINSNONE term with value CT yields Not "CT"; any other operator gives
        // just the quoted value.
        if (term.getOperator().equals(Operator.CONTAINSNONE))
        {
            dicomLabel.append("Not ");
        }

        dicomLabel.append('"').append(term.getValue()).append('"');
        return dicomLabel.toString();
    }

    /**
     * Evaluate whether to add the reference to the source to the series
     * description.
     */
    public static boolean hasSeriesLabel(StudyContext viewState) {
        // The source tag is shown only when PriorKeys judges the source to be the current tag.
        return PriorKeys.isCurrentTag(viewState.getSource());
    }

    @Override
    public int getIndex()
    {
        // Rule priority comes straight from the dataset type's matching weight.
        return getDatasetType().getMatchingWeight();
    }

    /**
     * Provide a string that describes this view context.
     */
    @Override
    public String toString() {
        return describe(this);
    }

    public static String describe(StudyContext viewState) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(viewState.getClass().getSimpleName());
        buffer.append(": ");
        // Other StudyContext types may return no UUID, in which case it is left out of the text.
        if (viewState.getUuid() != null)
            buffer.append(viewState.getUuid()).append(" ");

        // Example shape of the output: ViewStates: <uuid> required <source> [<grid>] <type>
        // (weight 5).
        buffer.append(viewState.isLinked() ? "required " : "optional ");
        buffer.append(viewState.getSource()).append(" [");
        buffer.append(viewState.getGrid().toString());
        buffer.append("] ");
        buffer.append(viewState.getDatasetType());
        buffer.append(" (weight ").append(viewState.getIndex() + ")");
        return buffer.toString();
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier hash over the same fields that equals compares, with 1231
        // and 1237 for true and false as Boolean.hashCode uses, so equal rules get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( criteria == null )? 0 : criteria.hashCode() );
        result = prime * result + ( ( viewType == null )? 0 : viewType.hashCode() );
        result = prime * result + ( ( grid == null )? 0 : grid.hashCode() );
        result = prime * result + ( required? 1231 : 1237 );
        result = prime * result + ( ( orientation == null )? 0 : orientation.hashCode() );
        result = prime * result + ( exclusive? 1231 : 1237 );
        result = prime * result + ( ( reformatData == null )? 0 : reformatData.hashCode() );
        result = prime * result + ( ( uid == null )? 0 : uid.hashCode() );
        result = prime * result + ( ( windowLevel == null )? 0 : windowLevel.hashCode() );

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Requires an exact class match, so a subclass or another StudyContext with the same
        // settings is not equal.
        if( getClass() != obj.getClass() )
            return false;
        ViewStates other = (ViewStates)obj;

        if( criteria == null ) {
            if( other.criteria != null )
                return false;
        }
        else if( !criteria.equals( other.criteria ) )
            return false;

        if( viewType == null ) {
            if( other.viewType != null )
                return false;
        }
        else if( !viewType.equals( other.viewType ) )
            return false;

        if( grid == null ) {
            if( other.grid != null )
                return false;
        }
        else if( !grid.equals( other.grid ) )
            return false;

        if( required != other.required )
            return false;

        if( orientation == null ) {
            if( other.orientation != null )
                return false;
        }
        else if( !orientation.equals( other.orientation ) )
            return false;

        if( exclusive != other.exclusive )
            return false;

        if( reformatData == null ) {
            if( other.reformatData != null )
                return false;
        }
        else if( !reformatData.equals( other.reformatData ) )
            return false;

        // Because the UUID is compared, two rules can be equal only if they share a UUID; copies
        // made by copy or copyWithExclusive never equal their source.
        if( uid == null ) {
            if( other.uid != null )
                return false;
        }
        else if( !uid.equals( other.uid ) )
            return false;

        if( windowLevel == null ) {
            if( other.windowLevel != null )
                return false;
        }
        else if( !windowLevel.equals( other.windowLevel ) )
            return false;

        return true;
    }
}

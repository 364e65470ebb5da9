/*
 * Builds a layout protocol from the current viewing area by copying a base protocol and rewriting
 * it. build collects the series shown in each grid cell and derives the study match from their
 * study and modality. It then sets the grid size from the collapsed monitor grid and clears the
 * old series matches, views and window-level presets. configureSlots then adds one series view per
 * grid element and a match for each new series or header-less cell. Cells showing a series already
 * seen reuse its match name, and cells with no known series header get an always-true wildcard
 * match. The static helpers build and inspect single-term matches and can reset a protocol to
 * default always-true slots.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import Viewer.Layout.Grid;

import XmlSchema.MatchExpression.NamedMatch;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.rendering.DisplayParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutProtocolBuilder
{
    /**
     * The protocol that build mutates and returns; it is this same instance, not a fresh one.
     */
    private LayoutProtocol protocol;

    /**
     * Supplies the display settings and the series set used to look up each slot's header and
     * study.
     */
    private ProtocolRepository context;

    public LayoutProtocolBuilder(ProtocolRepository context, LayoutProtocol baseProtocol)
    {
        this.context = context;
        this.protocol = new LayoutProtocol(baseProtocol);
    }

    public LayoutProtocol build(SessionStudy study,
        SessionStudy relativeStudy, ViewingArea viewingArea)
    {
        // Series are gathered first because they supply both the fallback study and the modality
        // used in the study clause.
        List seriesList = collectCriteria(viewingArea);

        // A null study is resolved from the collected series; if that also gives null, the name
        // keeps its inherited value and the study clause uses an empty description.
        if (study == null) {
            study = SessionSeries.findStudy(seriesList);
        }
        if (study != null) {
            protocol.setName(study.getDescription());
        }

        addStudyClause(study, criteriaFor(seriesList));

        applyGrid(viewingArea);

        // Clearing before configureSlots makes the new series views start at index zero, so the
        // view index set for each slot equals the slot number.
        protocol.clearSeriesMatches();
        protocol.clearSeriesViews();
        protocol.clearWindowLevelPresets();

        configureSlots(relativeStudy, viewingArea);
        applyDisplayInfo(study, viewingArea);

        return protocol;
    }

    private void addStudyClause(SessionStudy study, NameFormatter criteria)
    {
        // The modality label comes from criteriaFor: the study's primary modality, or the modality
        // found from the series when no study is known.
        Term term1 = new Term("StudyModality", Operator.EQUALS, criteria.getLabel());

        String studyDescription = study == null ? "" : study.getDescription();
        Term term2 = new Term(SearchOperandLookup.STUDY_DESCRIPTION_ATTRIBUTE, Operator.CONTAINSALL, studyDescription);

        Clause clause = new Clause();
        clause.addTerm(term1);
        clause.addTerm(term2);

        NamedMatch match = new NamedMatch("LayoutProtocolFactory-generated match", clause);
        protocol.setStudyMatch(match);
    }

    private void applyGrid(ViewingArea viewingArea)
    {
        // checkState throws IllegalStateException when collapseUniform returns null, so build
        // stops before any matches or views are cleared.
        Grid monitorGrid = LayoutUtils.collapseUniform(LayoutUtils.getMonitorGrid(viewingArea));
        Preconditions.checkState(monitorGrid != null);
        protocol.setGridSize(monitorGrid.getSize());
    }

    private void configureSlots(SessionStudy relativeStudy, ViewingArea viewingArea)
    {
        DisplaySettings settings = context.getDisplaySettings();
        // Wildcard slots are based on the first series view of the default protocol registered for
        // this protocol's kind.
        SeriesViewDescription baseSeriesView = new SeriesViewDescription(
            protocol, settings.getModalitySettings(protocol.getKind()).getDefaultProtocol().getSeriesView(0));
        // Maps a series UID to the match name already created for it, so cells showing the same
        // series share one match.
        Map frames = new HashMap();
        List layoutEntries = protocol.getGridEntries();
        // The copied grid entries are indexed by the same slot as the grid elements, so the two
        // must line up one to one.
        assert layoutEntries.size() == viewingArea.getGridLength();
        // One counter numbers both kinds of match, so names run on across them, e.g. wildcard:1
        // followed by match:2.
        int nextMatch = 0;

        GridElement[] gridElements = viewingArea.getGridElements();
        for (int slot = 0; slot < gridElements.length; slot++)
        {
            ViewerItem entry = (ViewerItem)layoutEntries.get(slot);
            GridElement element = gridElements[slot];
            SeriesHeader header = context.getSeriesSet().getSeriesHeader(element.getSeriesUid());

            boolean wildcard = false;
            boolean optionalMatch = false;
            String matchName;
            // Reuse applies only to series with a known header, so two header-less cells each get
            // their own wildcard match.
            if (header != null && frames.containsKey(element.getSeriesUid()))
            {
                matchName = (String)frames.get(element.getSeriesUid());
            }
            else if (header == null)
            {
                // No header for the cell's series UID: the slot gets an always-true match, is
                // marked optional, and later takes the base view instead of its own display state.
                matchName = "wildcard:" + (++nextMatch);
                protocol.addSeriesMatch(createTrueMatch(matchName));
                wildcard = true;
                optionalMatch = true;
            }
            else
            {
                // First cell for this series: the new match requires the series description and
                // the frame index, and its name is stored for later cells.
                matchName = "match:" + (++nextMatch);
                frames.put(element.getSeriesUid(), matchName);
                Clause clause = new Clause();
                clause.addTerm(new Term(SearchOperandLookup.SERIES_DESCRIPTION_ATTRIBUTE, Operator.CONTAINSALL,
                                        header.getSeriesDescription()));
                clause.addTerm(new Term("DatasetIndex", Operator.EQUALS, Integer.toString(
                    element.getFrameIndex())));
                // Frame index 0 gives a required match; any later frame makes the slot optional,
                // e.g. a cell showing frame 2 is optional.
                optionalMatch = element.getFrameIndex() > 0;
                NamedMatch match = new NamedMatch(matchName);
                match.addClause(clause);
                protocol.addSeriesMatch(match);
            }

            entry.setSeriesMatchName(matchName);
            entry.setSeriesViewDescriptionIndex(slot);
            entry.setOptional(optionalMatch);

            SessionStudy sibling = null;
            if (header != null)
            {
                sibling = context.getSeriesSet().getStudy(header.getStudyInstanceUid());
            }
            // Header-less slots are never flagged as showing the second study.
            entry.setSecondStudy(header != null && sibling == relativeStudy);
            SeriesViewDescription viewDesc = createSlotFrame(slot, element, wildcard, baseSeriesView);
            protocol.addSeriesView(viewDesc);
        }
    }

    /**
     * Wildcard slots get a view built from the base; other slots take the cell's display options,
     * current window level, window-level setting and overlay state.
     */
    private SeriesViewDescription createSlotFrame(int i, GridElement filmBox,
        boolean wildcard, SeriesViewDescription base)
    {
        if (wildcard)
        {
            return new SeriesViewDescription(base);
        }
        else
        {
            SeriesViewDescription result = new SeriesViewDescription(protocol,
                 filmBox.getDisplayOptions());

            FilmBox filmBox2 = filmBox.getSeriesView();
            DisplayParameters dispParams = filmBox2.getCurrentView().getRenderContext().getDisplayParameters();
            // The preset name uses the one-based slot number, e.g. slot 0 gives "window level 1".
            WindowLevelPreset preset = new WindowLevelPreset(
                "window level " + (i + 1), dispParams.getWindowLevel());
            result.setWindowLevel(preset);

            result.setWindowLevelSetting(
                filmBox2.getDisplayOptions().getWindowLevelSetting());

            result.setShowOverlay(filmBox2.isOverlayResolved());
            return result;
        }
    }

    /**
     * The 3D cursor and reference-line flags are always taken from the session, while the report
     * flag is set only when a study is known and otherwise keeps its inherited value.
     */
    private void applyDisplayInfo(SessionStudy study, ViewingArea viewingArea)
    {
        AbstractViewerSession state = viewingArea.getContext().getModel();

        if (study != null)
        {
            ProtocolRepository protocolContext = viewingArea.getContext().getContext();
            String patientId = study.getListener().getPatientId();
            protocol.setShowReport(protocolContext.getReportDialogManager().isDialogShowing(patientId));
        }
        protocol.setShow3DCursor(state.is3dCursor());
        protocol.setReferenceLinesEnabled(ReferenceLinesPlugin.isVisible(viewingArea.getContext()));
    }

    private List collectCriteria(ViewingArea viewingArea)
    {
        // Takes the series of each cell in slot order, up to getGridLength.
        List result = new ArrayList(viewingArea.getGridLength());
        GridElement[] gridElements = viewingArea.getGridElements();
        for (int i = 0; i < viewingArea.getGridLength(); i ++)
        {
            result.add(gridElements[i].getSeriesView().getSeries());
        }
        return result;
    }

    /**
     * Prefers the primary modality of the series' common study and falls back to findModality when
     * findStudy gives null.
     */
    public static NameFormatter criteriaFor(List series)
    {
        SessionStudy study = SessionSeries.findStudy(series);
        return study != null ? study.getPrimaryModality()
            : SessionSeries.findModality(series);
    }

    public static NamedMatch createMatch(String name, String attribute,
        Operator operator, String value)
    {
        // One term in one clause under the given name, the shape that getSingleTerm recognizes.
        return new NamedMatch(name, new Clause(new Term(attribute, operator, value)));
    }

    public static NamedMatch createTrueMatch(String name)
    {
        // A TRUE operator on the dataset index attribute with an empty value; isTrueMatch detects
        // it by that operator alone.
        return createMatch(name, SearchOperandLookup.DATASET_INDEX_ATTRIBUTE, Operator.TRUE, "");
    }

    /**
     * Returns the sole term only when the match has exactly one clause holding exactly one term;
     * any other shape, including zero clauses, gives null.
     */
    public static Term getSingleTerm(NamedMatch match)
    {
        if (match.getNumberOfClauses() != 1)
        {
            return null;
        }
        Clause clause = match.getClause(0);
        if (clause.getNumberOfTerms() != 1)
        {
            return null;
        }
        return clause.getTerm(0);
    }

    public static boolean hasOperator(NamedMatch match, Operator operator)
    {
        // Matches with several clauses or terms give false even if one of their terms uses the
        // operator.
        Term trueTerm = getSingleTerm(match);
        if (trueTerm == null)
        {
            return false;
        }
        return trueTerm.getOperator() == operator;
    }

    public static boolean isTrueMatch(NamedMatch match)
    {
        return hasOperator(match, Operator.TRUE);
    }

    /**
     * Resets the given protocol in place and returns it, giving each grid cell an always-true
     * match and a copy of the protocol's first series view.
     */
    public static LayoutProtocol withDefaultSlots(LayoutProtocol protocol)
    {
        protocol.setName("");
        List layoutEntries = protocol.getGridEntries();
        // The first view is read before clearSeriesViews because it is the template for every new
        // slot.
        SeriesViewDescription baseSeriesView = protocol.getSeriesView(0);
        protocol.clearSeriesMatches();
        protocol.clearSeriesViews();

        for (int i = 0; i < protocol.getGridCellCount(); i++)
        {
            ViewerItem entry = (ViewerItem)layoutEntries.get(i);
            // Names here are zero-based, e.g. match:0, match:1, unlike the one-based numbering in
            // configureSlots.
            String matchName = "match:" + i;
            NamedMatch match = createTrueMatch(matchName);
            entry.setSeriesMatchName(matchName);
            protocol.addSeriesMatch(match);
            SeriesViewDescription view = new SeriesViewDescription(baseSeriesView);
            entry.setSeriesViewDescriptionIndex(i);
            protocol.addSeriesView(view);
        }
        return protocol;
    }
}

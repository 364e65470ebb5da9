/*
 * Wraps a JAXB layout protocol. It holds a grid of series grid entries stored row-major in one
 * list, each naming a series match, a series view index and a study index, plus a study match,
 * named series matches, series view descriptions and window/level presets. An instance starts as a
 * fresh 1×1 protocol, as a deep copy of another, or as XML read from a stream, and
 * LayoutProtocolXml writes or dumps it back. Setters change the wrapped object in place, while the
 * preset and grid-item getters build new objects on each call. matchesStudies tests a series list
 * against the study match and then against each required grid entry of one display set, and
 * findMatchingGridIndex finds the first series match one series satisfies.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

import DateUtilities.DateStringBuilder;

import BridaRo.XmlMatchType;
import BridaRo.XmlTermType;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import Viewer.Layout.Grid;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlLayoutProtocol;
import QuameNia.XmlSeriesGridEntryType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelPresetType;

import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;
import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;
import XmlSchema.ViewerLayoutProtocolSchema;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class LayoutProtocol implements ProtocolSearchRequest,
                                    WindowLevelPresetAccessor {

    private XmlLayoutProtocol protocol;
    /**
     * Only isCreated reads this. The name and stream constructors set it to true; the copy
     * constructors take it from the caller or from the source.
     */
    private final boolean created;

    //--- Construction
    public LayoutProtocol(String name) {
        ObjectFactory factory = new ObjectFactory();
        try {
            this.protocol = factory.createXmlLayoutProtocol();
            ViewerLayoutProtocolSchema.setSchemaVersionToCurrent(protocol);

            this.protocol.setName(name);
            // The grid layout must be attached before setGridSize, which reads it back and fills
            // one placeholder entry for the 1×1 grid.
            XmlGridLayoutType gridLayout = factory.createXmlGridLayoutType();
            this.protocol.setSeriesLayout(gridLayout);
            this.setGridSize(new GridSize(1, 1));
            // An empty study match from the BridaRo factory, so getStudyMatch has something to
            // convert on a new protocol.
            this.protocol.setStudyMatch(new BridaRo.ObjectFactory().createXmlMatchType());
            created = true;
        } catch (JAXBException e) {
            // The JAXB stack trace is copied onto the new exception, but the JAXB exception is not
            // set as its cause.
            IllegalStateException ise = new IllegalStateException("cannot create XmlLayoutProtocol");
            ise.setStackTrace(e.getStackTrace());
            throw ise;
        }
    }

    public LayoutProtocol(LayoutProtocol protocol) {
        // Keeps the source's created flag.
        this(protocol, protocol.created);
    }

    public LayoutProtocol(LayoutProtocol protocol, boolean isCreated) {
        try {
            // A deep copy, so editing this instance leaves the source protocol unchanged, and the
            // reverse.
            this.protocol = ViewerLayoutProtocolSchema.deepCopy(protocol.protocol);
            this.created = isCreated;
        } catch (JAXBException e) {
            IllegalArgumentException iae = new IllegalArgumentException("Failed to copy XmlLayoutProtocol");
            iae.setStackTrace(e.getStackTrace());
            throw iae;
        }
    }

    public LayoutProtocol(InputStream input) throws IllegalStateException {
        loadFromSource(new StreamSource(input));
        // Set only after reading succeeds; if reading throws, no instance is made.
        created = true;
    }

    public int getSchemaVersionMajor() {
        return protocol.getSchemaVersionMajor();
    }

    public int getSchemaVersionMinor() {
        return protocol.getSchemaVersionMinor();
    }

    //--- setters
    private void loadFromSource(Source source) throws IllegalArgumentException {
        protocol = LayoutProtocolXml.readLayoutProtocol(source);
    }

    /**
     * Accepts only major version 1; upgradeMajor 2 throws before the source is read. On success
     * the whole wrapped protocol is replaced, including its grid and matches.
     */
    public void loadFromSourceVersion(Source source, int upgradeMajor) throws IllegalArgumentException {
        if (upgradeMajor != 1) {
            throw new IllegalArgumentException(
                "Attempt to set LayoutProtocol using major version " + upgradeMajor +
                    " but this instance only understands major version " +
                    1);
        }
        loadFromSource(source);
    }

    //--- properties
    public int getSeriesViewCount() {
        return protocol.getSeriesViewDescription().size();
    }

    /**
     * A new wrapper is made on each call for the stored XML view and this protocol; an index
     * outside the view list makes the list get throw.
     */
    public SeriesViewDescription getSeriesView(int idx) {
        XmlSeriesViewDescriptionType xmlView =
            (XmlSeriesViewDescriptionType)protocol.
            getSeriesViewDescription().get(idx);
        return new SeriesViewDescription(xmlView, this);
    }

    /**
     * Takes two steps: the grid entry at idx gives a series view index, which is then looked up.
     * An entry still holding the -1 placeholder from setGridSize makes that lookup throw.
     */
    public SeriesViewDescription getSeriesViewForEntry(int idx) {
        return getSeriesView(((XmlSeriesGridEntryType) protocol.getSeriesGridEntry()
                .get(idx)).getSeriesViewDescriptionIndex());
    }


    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * On a JAXB failure the previous study match stays in place; the error is reported once and
     * logged, and nothing is thrown to the caller.
     */
    public void setStudyMatch(NamedMatch namedMatch) {
        try {
            protocol.setStudyMatch(MatchExpressionConvertor.createXmlMatch(namedMatch));
        }
        catch (JAXBException e) {
            String errorMessage = "Cannot set study match criteria.  Layout protocol may be invalid.";
            ErrorLogger.getInstance().reportErrorOnce(null, errorMessage,
                errorMessage + "  Exception: " + e, namedMatch.getName() + " "
                    + DateStringBuilder.getCurrentDateAndHour(),
                NotificationSeverity.MAJOR, NotificationType.CLIENT_CONFIGURATION, "IV_12");
            Log.exception("Cannot set study match", e);
        }
    }

    /**
     * Replaces every grid entry with rows × columns placeholders named "unset series match" with
     * series view index -1. A 2×3 size gives 6 placeholders, and earlier entries are lost. The
     * list from getSeriesGridEntry is changed in place, so it is the protocol's live list.
     */
    public void setGridSize(GridSize size) {
        XmlGridLayoutType layout = protocol.getSeriesLayout();
        layout.setNumberOfRows(size.getRows());
        layout.setNumberOfColumns(size.getColumns());

        List gridEntries = protocol.getSeriesGridEntry();
        gridEntries.clear();
        for(int idx=0; idx< size.getRows() * size.getColumns(); ++idx) {
            gridEntries.add(createGridEntry("unset series match", -1));
        }
    }

    /**
     * Replaces an existing entry only; the list does not grow, so idx must be below the current
     * cell count.
     */
    public void setGridEntry(int idx, XmlSeriesGridEntryType gridEntry) {
        protocol.getSeriesGridEntry().set(idx, gridEntry);
    }

    public void clearSeriesMatches() {
        protocol.getSeriesMatch().clear();
    }

    public int getSeriesMatchCount() {
        return protocol.getSeriesMatch().size();
    }

    //--- properties
    public boolean isShowReport() {
        return protocol.isShowReport();
    }

    public void setShowReport(boolean showReport) {
        protocol.setShowReport(showReport);
    }

    public void clearSeriesViews() {
        protocol.getSeriesViewDescription().clear();
    }

    public void addSeriesView(SeriesViewDescription view) {
        protocol.getSeriesViewDescription().add(view.getDescription());
    }

    public void clearWindowLevelPresets() {
        protocol.getWindowLevelPreset().clear();
    }

    @Override
    public String addWindowLevelPreset(WindowLevelPreset preset) {
        // The label is made unique against the names already stored: adding "Lung" when "Lung" and
        // "Lung (2)" exist stores "Lung (3)", and that stored label is returned. The preset order
        // goes into the keycode field.
        String label = uniqueName(
            getWindowLevelPresetNames(), preset.getLabel());
        try {
            XmlWindowLevelPresetType xmlPreset =
                new ObjectFactory().createXmlWindowLevelPresetType();
            xmlPreset.setName(label);
            xmlPreset.setKeycode(preset.getOrder());
            xmlPreset.setCentre(preset.getCentre());
            xmlPreset.setWidth(preset.getWidth());
            protocol.getWindowLevelPreset().add(xmlPreset);
        }
        catch (JAXBException ex) {
            // JAXB failures surface as the unchecked TaskRuntimeException, and no preset is added.
            throw new TaskRuntimeException(ex);
        }
        return label;
    }

    private Set getWindowLevelPresetNames() {
        List presets = protocol.getWindowLevelPreset();
        Set names = new HashSet(presets.size());
        for (Iterator it = presets.iterator(); it.hasNext();) {
            XmlWindowLevelPresetType preset = (XmlWindowLevelPresetType) it.next();
            names.add(preset.getName());
        }
        return names;
    }

    /**
     * The base is trimmed first, and numbered candidates use the trimmed text. Numbering starts at
     * 2 and stops at the first free name, which a finite set always has. A base that is already
     * free is returned trimmed but otherwise unchanged.
     */
    public static String uniqueName(Set existing, String base) {
        String answer = base.trim();
        if (existing.contains(answer)) {
            for (int i = 2; ; i++) {
                String temp = answer + " (" + i + ")";
                if (!existing.contains(temp)) {
                    answer = temp;
                    break;
                }
            }
        }
        return answer;
    }

    /**
     * Presets are added in iteration order, and each is checked against the names added before it,
     * so two presets labelled "Bone" become "Bone" and "Bone (2)".
     */
    public void addWindowLevelPresets(Collection presets) {
        for (Iterator it = presets.iterator(); it.hasNext();) {
            WindowLevelPreset preset = (WindowLevelPreset) it.next();
            addWindowLevelPreset(preset);
        }
    }

    public void write(Writer writer) {
        LayoutProtocolXml.writeLayoutProtocol(protocol, writer);
    }

    public void write(OutputStream outputStream) {
        LayoutProtocolXml.writeLayoutProtocol(protocol, outputStream);
    }

    //--- ProtocolSearchRequest

    @Override
    public String getTitle() {
        return protocol.getName();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public boolean isCreated() {
        return created;
    }

    public void setName(String name) {
        protocol.setName(name);
    }

    @Override
    public NameFormatter getKind() {
        // With no modality term the kind is UNKNOWN; otherwise the term's value is looked up in
        // ModalityRegistry, ignoring case.
        XmlTermType term = LayoutProtocolXml.findModalityTerm(protocol);
        if (term == null) {
            return NameFormatter.UNKNOWN;
        }

        return ModalityRegistry.getInstance().findIgnoringCase(term.getValue());
    }

    //--- internal methods
    private static XmlSeriesGridEntryType createGridEntry(String seriesMatchName, int seriesViewIndex) {
        ObjectFactory factory = new ObjectFactory();
        try {
            XmlSeriesGridEntryType result = factory.createXmlSeriesGridEntryType();
            result.setSeriesMatchName(seriesMatchName);
            result.setSeriesViewDescriptionIndex(seriesViewIndex);
            result.setStudyIndex(0);
            result.setOptional(false);
            return result;
        } catch (JAXBException e) {
            throw new TaskRuntimeException(e);
        }
    }

     /**
      * Items come in list order, which is row-major, and each call builds new ViewerItem wrappers.
      */
     public List getGridEntries() {
        List entries = protocol.getSeriesGridEntry();
        List result = new ArrayList(entries.size());
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            XmlSeriesGridEntryType entry = (XmlSeriesGridEntryType) iterator.next();
            result.add(new ViewerItem(this, entry));
        }
        return result;
    }

    public ViewerItem getGridEntryAt(int row, int col) {
        // Uses row-major order: with 3 columns, row 1 column 2 is index 1 × 3 + 2 = 5. A column at
        // or past the column count spills into the next row, since only the list get checks
        // bounds.
        int idx = row * protocol.getSeriesLayout().getNumberOfColumns() + col;
        List entries = protocol.getSeriesGridEntry();
        return new ViewerItem(this, (XmlSeriesGridEntryType) entries.get(idx));
    }

    /**
     * Get the number of cells in the grid.  i.e., row count * column count
     */
    public int getGridCellCount() {
        XmlGridLayoutType layout = protocol.getSeriesLayout();
        // A 0×N layout gives 0 here, while getGrid reports at least 1×1.
        return layout.getNumberOfColumns() * layout.getNumberOfRows();
    }

    /**
     * Counts items whose isSecondStudy is false; together with getFilledGridCount the two counts
     * add up to the number of grid entries.
     */
    public int getUnfilledGridCount() {
        List entries = getGridEntries();
        int result = 0;
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            ViewerItem item = (ViewerItem) iterator.next();
            if (!item.isSecondStudy()) {
                result++;
            }
        }
        return result;
    }

    @Override
    public boolean isSupported() {
        // matchesStudies relies on this to reject any display set above 0.
        return getFilledGridCount() > 0;
    }

    public int getFilledGridCount() {
        List entries = getGridEntries();
        int result = 0;
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            ViewerItem item = (ViewerItem) iterator.next();
            if (item.isSecondStudy()) {
                result++;
            }
        }
        return result;
    }

    public Grid getGrid() {
        XmlGridLayoutType grid = protocol.getSeriesLayout();
        // Each dimension is clamped to at least 1, so a stored 0×0 layout becomes a 1×1 Grid.
        return new Grid(Math.max(1, grid.getNumberOfRows()),
                        Math.max(1, grid.getNumberOfColumns()));
    }

    private static WindowLevelPreset toWindowLevelPreset(XmlWindowLevelPresetType xmlPreset) {
        // The argument order is keycode, name, width, centre, unlike the centre-then-width order
        // of the setters in addWindowLevelPreset.
        return new WindowLevelPreset(xmlPreset.getKeycode(), xmlPreset.getName(), xmlPreset.getWidth(), xmlPreset.getCentre());
    }

    public WindowLevelPreset getWindowLevelPreset(String name) {
        // Rebuilds the full preset list on every call and searches it by name.
        return SeriesViewDescription.findWindowLevelPreset(getWindowLevelPresets(), name);
    }

    @Override
    public List getWindowLevelPresets() {
        // A new list of new WindowLevelPreset objects, so changes to it do not alter the stored
        // presets.
        List result = new ArrayList();
        for (Iterator it = protocol.getWindowLevelPreset().iterator(); it.hasNext();) {
            XmlWindowLevelPresetType xmlPreset = (XmlWindowLevelPresetType) it.next();
            result.add(toWindowLevelPreset(xmlPreset));
        }
        return result;
    }

    public boolean hasReferenceLines() {
        List views = protocol.getSeriesViewDescription();
        if (views.size() == 0) {
            return false;
        }

        // True as soon as one view has reference lines enabled; a protocol with no series views
        // reports false.
        for (Iterator it = views.iterator(); it.hasNext();) {
            XmlSeriesViewDescriptionType view = (XmlSeriesViewDescriptionType) it.next();
            if (view.isReferenceLinesEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void setReferenceLinesEnabled(boolean enabled) {
        for (Iterator it = protocol.getSeriesViewDescription().iterator(); it.hasNext();) {
            XmlSeriesViewDescriptionType view = (XmlSeriesViewDescriptionType) it.next();
            view.setReferenceLinesEnabled(enabled);
        }
    }

    /**
     * A mode is returned only when every view has the same mode string: "A", "A", "B" yields null,
     * as does a protocol with no views.
     */
    public ReferenceLineMode getReferenceLineMode() {
        List views = protocol.getSeriesViewDescription();
        if (views.size() == 0) {
            return null;
        }

        Iterator it = views.iterator();
        String mode = ((XmlSeriesViewDescriptionType) it.next()).getReferenceLineMode();

        while (it.hasNext()) {
            String nextMode = ((XmlSeriesViewDescriptionType) it.next()).getReferenceLineMode();
            if (!nextMode.equals(mode)) {
                return null;
            }
        }
        return ReferenceLineMode.getInstance(mode);
    }

    public void setReferenceLineMode(ReferenceLineMode mode) {
        // Writes the mode's name to every view, so afterwards all views agree and
        // getReferenceLineMode returns a mode whenever views exist.
        for (Iterator it = protocol.getSeriesViewDescription().iterator(); it.hasNext();) {
            XmlSeriesViewDescriptionType view = (XmlSeriesViewDescriptionType) it.next();
            view.setReferenceLineMode(mode.getName());
        }
    }

    public boolean isShow3DCursor() {
        // Any view with the cursor on makes this true; the setter below switches every view
        // together.
        for (Iterator it = protocol.getSeriesViewDescription().iterator(); it.hasNext();) {
            XmlSeriesViewDescriptionType view = (XmlSeriesViewDescriptionType) it.next();
            if (view.isShow3DCursor()) {
                return true;
            }
        }
        return false;
    }

    public void setShow3DCursor(boolean enabled) {
        for (Iterator it = protocol.getSeriesViewDescription().iterator(); it.hasNext();) {
            XmlSeriesViewDescriptionType view = (XmlSeriesViewDescriptionType) it.next();
            view.setShow3DCursor(enabled);
        }
    }

    public NamedMatch getStudyMatch() {
        return MatchExpressionConvertor.createNamedMatch(protocol.getStudyMatch());
    }

    /**
     * Returns the first position whose name equals matchName, or -1 when none does.
     */
    public int indexOfSeriesMatch(String matchName) {
        for (int i = 0; i < protocol.getSeriesMatch().size(); i++) {
            if (((XmlMatchType) protocol.getSeriesMatch().get(i)).getName().equals(matchName)) {
                return i;
            }
        }
        return -1;
    }

    public NamedMatch getSeriesMatch(String matchName) {
        for (Iterator iterator = protocol.getSeriesMatch().iterator(); iterator.hasNext();) {
            XmlMatchType matchType = (XmlMatchType) iterator.next();
            if (matchType.getName().equals(matchName)) {
                return MatchExpressionConvertor.createNamedMatch(matchType);
            }
        }
        return null;
    }

    public NamedMatch getGridEntryMatch(int index) {
        String matchName =
            ((XmlSeriesGridEntryType) protocol.getSeriesGridEntry().get(index)).getSeriesMatchName();
        // The entry's match is found by name. A name with no series match, such as the "unset
        // series match" placeholder when no match has that name, throws IllegalStateException
        // naming the protocol and the index.
        NamedMatch match = getSeriesMatch(matchName);
        if (match == null) {
            throw new IllegalStateException(
                "malformed layout protocol '" + getTitle() + "': " +
                    " unknown match '" + matchName + "' at grid index " + index);
        }

        return match;
    }

    public int findMatchingGridIndex(
        int startingGridIndex, ImageSeries series, int studyIndex) {

        // The array is parallel to the series-match list, so startingGridIndex and the returned
        // value are positions in that list, not grid-entry positions. Matches not named by any
        // grid entry of studyIndex are null and skipped. The series is tested with modality
        // UNKNOWN, and -1 means no match from the start index on. The first hit wins, so the order
        // set by sortSeriesMatches decides which match is returned.
        NamedMatch[] seriesMatches = getSeriesMatchesForStudy(studyIndex);
        SessionSeries study = series.getDataset();
        for (int i = startingGridIndex; i < seriesMatches.length; i++) {
            NamedMatch match = seriesMatches[i];
            if (match != null) {
                if (match.isFullySatisfied(null, new SearchOperandLookup(
                    NameFormatter.UNKNOWN, series.getSeriesIndex(), study))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private NamedMatch[] getSeriesMatchesForStudy(int studyIndex) {
        // Slot i stands for series match i and stays null unless some grid entry of this study
        // names that match.
        NamedMatch[] result = new NamedMatch[protocol.getSeriesMatch().size()];
        Collection matchNames = getSeriesMatchNamesForStudy(studyIndex);

        for (int i = 0; i < protocol.getSeriesMatch().size(); i++) {
            XmlMatchType matchType = (XmlMatchType) protocol.getSeriesMatch().get(i);
            if (matchNames.contains(matchType.getName())) {
                result[i] = MatchExpressionConvertor.createNamedMatch(matchType);
            }
            else {
                result[i] = null;
            }
        }
        return result;
    }

    private Collection getSeriesMatchNamesForStudy(int studyIndex) {
        // A set, so a match named by several grid entries appears once.
        Set result = new HashSet();
        for (Iterator iterator = protocol.getSeriesGridEntry().iterator(); iterator.hasNext();) {
            XmlSeriesGridEntryType gridEntry = (XmlSeriesGridEntryType) iterator.next();
            if (gridEntry.getStudyIndex() == studyIndex) {
                result.add(gridEntry.getSeriesMatchName());
            }
        }
        return result;
    }

    /**
     * When conversion fails the match is not added; the error is reported once and logged instead
     * of thrown.
     */
    public void addSeriesMatch(NamedMatch match) {
        try {
            protocol.getSeriesMatch().add(MatchExpressionConvertor.createXmlMatch(match));
        }
        catch (JAXBException e) {
            String errorMessage = "Cannot set series match criteria.  Layout protocol may be invalid.";
            ErrorLogger.getInstance().reportErrorOnce(null, errorMessage,
                errorMessage + "  Exception: " + e, match.getName() + " "
                    + DateStringBuilder.getCurrentDateAndHour(),
                NotificationSeverity.MAJOR, NotificationType.CLIENT_CONFIGURATION, "IV_12");
            Log.exception("Cannot add series match", e);
        }
    }

    public void setSeriesMatches(Collection namedMatches) {
        // Clearing first makes the stored matches exactly the given ones, minus any whose
        // conversion fails.
        clearSeriesMatches();
        for (Iterator it = namedMatches.iterator(); it.hasNext();) {
            NamedMatch criteria = (NamedMatch) it.next();
            addSeriesMatch(criteria);
        }
    }

    // all term criteria in match are checked for the same series
    private boolean isSatisfiedByStudy(
        NamedMatch match, NameFormatter modality, SessionSeries study) {

        // Tries each series index of the study and stops at the first that fully satisfies the
        // match; a study with no series gives false.
        for (int i = 0; i < study.getSeriesCount(); i++) {
            if (match.isFullySatisfied(null, new SearchOperandLookup(modality, i, study))) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesStudies (List series, int displaySet) {
        if (series == null || series.isEmpty()) {
            Log.trace("        Not a match: series list is empty");
            return false;
        }

        // Display sets above 0 are allowed only when isSupported finds a grid entry whose
        // isSecondStudy is true.
        if (displaySet > 0 && !isSupported() ) {
            Log.trace("        Not a match: layout protocol does not use priors");
            return false;
        }

        NamedMatch studyMatch = getStudyMatch();

        // Modality comes from SessionSeries.findStudy; if no study is found, it falls back to
        // UNKNOWN_GROUP.
        NameFormatter termValue = termOf(SessionSeries.findStudy(series));
        // The study match is tested against the first element only, passing -1 where the grid
        // checks pass a series index.
        if (!studyMatch.isFullySatisfied(null,
                new SearchOperandLookup(
                    termValue, -1, (SessionSeries) series.get(0)))) {
            Log.trace("        Not a match: matching criterias unsatisfied");
            return false;
        }

        Log.trace("        Match successful: " + getGridCellCount() + " grid positions to match");

        List gridEntries = protocol.getSeriesGridEntry();
        int idx = 0;
        // idx is advanced in the loop update, so it stays equal to the entry's list position even
        // when an entry is skipped; getGridEntryMatch needs that position.
        for (Iterator it = gridEntries.iterator(); it.hasNext();idx++) {
            XmlSeriesGridEntryType gridEntry = (XmlSeriesGridEntryType) it.next();
            if (gridEntry.isOptional()) {
                // can be filled in with any series
                Log.trace("            grid " + idx + " is optional");
            } else if (gridEntry.getStudyIndex() != displaySet) {
                Log.trace("            grid " + idx + " applies to a different study");
            } else {
                // check for match
                NamedMatch match = getGridEntryMatch(idx);
                // A required entry of this display set passes if any element of the list has a
                // series that satisfies its match; the first entry that fails ends the check with
                // false.
                boolean ok = false;
                for (Iterator obs = series.iterator(); obs.hasNext();) {
                    SessionSeries obj = (SessionSeries) obs.next();
                    if (isSatisfiedByStudy(match, termValue, obj)) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    Log.trace("            grid " + idx + " failed match");
                    return false;
                } else {
                    Log.trace("            grid " + idx + " match successful");
                }
            }
        }
        // Also true when every entry was optional or belonged to another study.
        return true;
    }

    private static NameFormatter termOf(SessionStudy study) {
        return study == null ? NameFormatter.UNKNOWN : study.getPrimaryModality();
    }

    public boolean matchesStudy(SessionStudy study, int displaySet) {
        // Uses the study's own series list, so a study with no series never matches.
        return matchesStudies (study.getSeries(), displaySet);
    }

    /**
     * Moves matches that use CONTAINSNONE to the end, followed by those isTrueMatch accepts, while
     * all others keep their order at the front: [A, N, T, B] becomes [A, B, N, T]. A match that
     * passes both tests goes with the CONTAINSNONE group. findMatchingGridIndex returns the first
     * match satisfied, so after this ordinary matches win over the moved ones.
     */
    public void sortSeriesMatches() {
        List seriesMatchList = protocol.getSeriesMatch();
        List negatives = new ArrayList();
        List trues = new ArrayList();

        for ( Iterator i = seriesMatchList.iterator(); i.hasNext();) {
            XmlMatchType xmlMatch = (XmlMatchType) i.next();
            NamedMatch s = MatchExpressionConvertor.createNamedMatch( xmlMatch);
            if ( LayoutProtocolBuilder.hasOperator( s, Operator.CONTAINSNONE)) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                i.remove();
                negatives.add( xmlMatch);
            } else if ( LayoutProtocolBuilder.isTrueMatch( s)) {
                i.remove();
                trues.add( xmlMatch);
            }
        }

	    seriesMatchList.addAll( negatives);
	    seriesMatchList.addAll( trues);
    }

    public void save() {
        LayoutProtocolXml.dumpLayoutProtocol(protocol);
    }
}

/*
 * Turns what the viewer currently shows into DICOM presentation state objects and uploads them.
 * savePresentationState groups the viewer's film boxes by series and picks one per series, asking
 * the user when a series has several and the clinical-trial setting is on. The first viewport of
 * each pick becomes its leader, and the save can stop early when the leaders still match the
 * captured display settings. Leaders are grouped by study, written as presentation state objects,
 * passed through the filter chain, merged with the study's existing presentation, uploaded, and
 * rebuilt as StudyPresentation models. Change detection builds two presentation states from the
 * same metadata and compares them after removing groups for tools not in play.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import DataStructures.Pair;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Helper class for saving presentation state.
 * Builds a presentation state object from the display state of the selected images.
 */
public class PresentationStateSaver {

    /**
     * Returns null when no film box is picked (including a cancelled conflict dialog), when the
     * modification check finds nothing changed, or when nothing survives filtering and merging.
     * Otherwise it returns a Pair of the rebuilt StudyPresentation models and the chosen film
     * boxes. The upload is started before the models are rebuilt.
     */
    public static Pair savePresentationState(final Viewer viewer, final DicomFilterChain filterChain, final ResultCollector resultCollector,
                                             final OrderId orderId, final Map displaySettings,
                                             final PresentationStateUploader stateUploader, final CallListener listener,
                                             final Set toolTypes, final Map studyPresentations,
                                             final boolean checkUserModifications) throws DicomException {

        // Read once here to decide on the conflict dialog; buildSaveableStates reads the same
        // setting again to decide whether a measurement report is added.
        final boolean presentationStateEnabled = isPresentationStateEnabled(viewer);

        DebugManager.getDefault().printTrace("====[ Saving Presentation State ]====");

        final Map imageFilmBoxes = KeyImageUtil.groupViewsBySeries(viewer, orderId);
        // An empty film box map also yields an empty list here, and it is traced as a cancellation
        // too.
        final List imagesToSave = selectSlicesToSave(viewer, imageFilmBoxes, checkUserModifications, presentationStateEnabled);
        if (imagesToSave.isEmpty()) {
            DebugManager.getDefault().printTrace("User cancelled presentation state save.");
            return null;
        }
        // getFirstSlices yields one leader per chosen film box, in the same order.
        final List leaderDatasets = getFirstSlices(imagesToSave);

        // displaySettings must hold a captured RenderContext for the series handle of every leader,
        // or hasModifications throws IllegalArgumentException.
        if (checkUserModifications && !hasModifications(displaySettings, leaderDatasets, toolTypes)) {
            DebugManager.getDefault().printTrace("Not saving a presentation state, since the user has not made any manipulations.");
            return null;
        }

        DebugManager.getDefault().printTrace("Saving a presentation state for the current order: " + orderId.toString());

        // Empty when getOrderId finds no order for the selected film box; no dialog is shown then,
        // and the save ends at the empty check below.
        final ImmutableListMultimap dicomObjects = buildSaveableStates(viewer, leaderDatasets);
        // Each study's objects go through the filter chain separately and stay keyed by their
        // study UID.
        final ImmutableListMultimap writtenStates = writePresentationStates(filterChain, dicomObjects);
        // Merging uses the leaders' series indexed by study, plus any StudyPresentation already
        // held for that study in studyPresentations.
        final ImmutableListMultimap finalStates = mergePresentationStates(writtenStates, indexByStudyUid(leaderDatasets), studyPresentations);
        if (finalStates.isEmpty()) {
            DebugManager.getDefault().printTrace("No presentation state to save.");
            return null;
        }

        // The objects of all studies are uploaded together as one flattened collection.
        stateUploader.upload(DisplayModelFactory.createDisplayModel(new ConnectionInfoAdapter(viewer.getContext())), finalStates.values(), listener);

        final String progressMessage;
        // size counts entries across all studies. Two studies with two objects each give "Saving 4
        // Presentation States....", while a single object gives the singular message.
        if (finalStates.size() == 1) {
            progressMessage = "Saving Presentation State...";
        } else {
            progressMessage = "Saving " + finalStates.size() + " Presentation States....";
        }
        viewer.getStatusBar().setMessage(progressMessage);
        // Models are built from the merged states, which pass through the filter chain a second
        // time inside buildPresentationStateModels.
        final List modelList = buildPresentationStateModels(filterChain, resultCollector, finalStates);
        return new Pair(modelList, imagesToSave);
    }

    /**
     * Maps each leader's ImageSeries under its study UID. The list multimap keeps duplicates and
     * insertion order, so two leaders from one study both appear under that key.
     */
    private static ImmutableListMultimap indexByStudyUid(final List leaderDatasets) {
        final ImmutableListMultimap.Builder byStudyUid = ImmutableListMultimap.builder();
        for (final Iterator iterator = leaderDatasets.iterator(); iterator.hasNext();) {
            final ImageViewport datasetRepresentative = (ImageViewport)iterator.next();
            final ImageSeries dataset = datasetRepresentative.getSeriesModel();
            byStudyUid.put(dataset.getSeriesHeader().getStudyInstanceUid(), dataset);
        }
        return byStudyUid.build();
    }

    /**
     * Studies keep the key order of dicomObjects, and each study's objects are replaced by its
     * filtered result.
     */
    private static ImmutableListMultimap writePresentationStates(final DicomFilterChain filterChain, final ImmutableListMultimap dicomObjects) throws DicomException {
        final ImmutableListMultimap.Builder builder = ImmutableListMultimap.builder();
        for (final Object o : dicomObjects.keySet()) {
            final String studyUid = (String)o;
            builder.putAll(studyUid, filterChain.filter(studyUid, dicomObjects.get(studyUid)));
        }
        return builder.build();
    }

    /**
     * The studies in finalStates drive the loop, so a study that has leaders but no written state
     * is left out of the result. A study with no entry in studyPresentations is merged with an
     * absent Optional.
     */
    public static ImmutableListMultimap mergePresentationStates(final ImmutableListMultimap finalStates, final ImmutableListMultimap leaderDatasets, final Map studyPresentations) throws DicomException {
        final ImmutableListMultimap.Builder builder = ImmutableListMultimap.builder();
        for (final Object o : finalStates.keySet()) {
            final String studyUid = (String)o;
            final ImmutableList mergedPresentationStates = PresentationStateMerger.merge(finalStates.get(studyUid), leaderDatasets.get(studyUid),
                    Optional.fromNullable((StudyPresentation) studyPresentations.get(studyUid)), (String) o);
            builder.putAll((String) o, mergedPresentationStates);
        }
        return builder.build();
    }

    /**
     * Returns true at the first leader whose display differs from its captured settings, and an
     * empty leader list returns false. A leader reached with no captured entry throws
     * IllegalArgumentException.
     */
    private static boolean hasModifications(final Map displaySettings, final List leaderDatasets, final Set toolTypes) throws DicomException {
        for (final Object leaderDataset : leaderDatasets) {
            final ImageViewport currentDisplay = (ImageViewport)leaderDataset;
            // The captured settings are looked up by a newly created series handle, so the map
            // must be keyed by handles equal to this one.
            final Object dataset = currentDisplay.getSeriesModel().createSeriesHandle();
            final RenderContext capturedDisplayedDataset = (RenderContext)displaySettings.get(dataset);
            if (capturedDisplayedDataset != null) {
                if (isDisplayChanged(currentDisplay, capturedDisplayedDataset, toolTypes)) {
                    return true;
                }
            } else {
                throw new IllegalArgumentException("No captured displayed dataset for " + dataset);
            }
        }
        return false;
    }

    /**
     * Picks one film box for each series key. That is the first in its list, or, when there are
     * several and the feature is on, the one chosen in the conflict dialog. Closing the dialog
     * without a choice abandons the whole selection and returns an empty list, dropping picks
     * already made for other series.
     */
    private static List selectSlicesToSave(final Viewer viewer, final Map layoutsByDataset, final boolean checkUserModifications, final boolean presentationStateEnabled) {
        final List layoutsToSave = new ArrayList();
        for (final Object dataset : layoutsByDataset.keySet()) {
            final List layouts = (List)layoutsByDataset.get(dataset);

            // getFirstSlices returns one entry per film box, so this tests whether the series
            // appears in more than one film box.
            if (getFirstSlices(layouts).size() > 1 && presentationStateEnabled) {
                DebugManager.getDefault().printTrace("Found " + layouts.size() + " modified display slices for dataset " + dataset + " asking user to intervene...");
                final PresentationStateConflictDialog stateConflictDialog = new PresentationStateConflictDialog(viewer, layouts, !checkUserModifications);
                final FilmBox chosenFilmBox = stateConflictDialog.showDialog();
                if (chosenFilmBox != null) {
                    layoutsToSave.add(chosenFilmBox);
                } else {
                    return Collections.emptyList();
                }
            } else {
                layoutsToSave.add(layouts.get(0));
            }
        }
        return layoutsToSave;
    }

    /**
     * One ImageViewport per film box, taken from its first viewport, in the same order and count as
     * the input.
     */
    private static List getFirstSlices(final List layouts) {
        final List leaderDatasets = new ArrayList();
        for (final Object layout1 : layouts) {
            final FilmBox layout = (FilmBox)layout1;
            leaderDatasets.add(layout.getView(0).getRenderContext());
        }
        return leaderDatasets;
    }

    /**
     * Builds a viewport over a default render context for the series, at stack position 0, with
     * overlay attributes from overlaySettings and PriorStatusProvider.NONE. The result reflects
     * defaults rather than what the user sees.
     */
    private static ImageViewport createDisplayState(final ImageSeries dataset, final OverlaySettings overlaySettings) {
        final RenderContext displayState = RenderContext.createDefault(dataset, new SeriesViewDescription());

        final ImageViewport viewState = new ImageViewport(displayState, new StackPositionIndex(0));
        viewState.setOverlay(new Attributes(viewState, overlaySettings, false, PriorStatusProvider.NONE));

        return viewState;
    }

    private static List createDisplayStates(final List datasets, final OverlaySettings overlaySettings) {
        final List displayStates = new ArrayList();
        for (final Object dataset : datasets) {
            displayStates.add(createDisplayState((ImageSeries) dataset, overlaySettings));
        }
        return displayStates;
    }

    /**
     * For each study, keeps only presentation state objects and skips studies that have none. The
     * first kept object seeds the study's DicomDataModel. A DicomException for one study is traced
     * and that study is skipped, while the others continue.
     */
    public static List buildPresentationStateModels(final DicomFilterChain filterChain, final ResultCollector resultCollector, final ImmutableListMultimap allStates) {
        final List models = new ArrayList();
        for (final Object o : allStates.keySet()) {
            final ImmutableList dicomObjects = filterPresentationStates(allStates.get((String)o));
            if (dicomObjects.isEmpty()) {
                continue;
            }

            // The first presentation state supplies the data model for the study
            final DicomObject dummy = (DicomObject) dicomObjects.get(0);
            try {
                final DicomDataModel dataModel = new DicomDataModel(dummy);
                final ImmutableList filtered = filterChain.filter(dicomObjects);
                final ImmutableList results = resultCollector.collectResults(filtered);
                final StudyPresentation pr = StudyPresentation.loadStudy(dataModel, filtered, results);
                models.add(pr);
            } catch (final DicomException e) {
                DebugManager.getDefault().printException("Error trying to make use of a newly built presentation state", e);
            }
        }
        return models;
    }

    /**
     * Keeps objects whose attribute 81 equals the PR modality string. equals is called on the
     * constant, so a missing attribute simply fails the test.
     */
    private static ImmutableList filterPresentationStates(final List allPrs) {
        final List prStates = CollectionUtilities.filter(allPrs, new Predicate() {
            @Override
            public boolean evaluate(final Object object) {
                final DicomObject dicomObject = (DicomObject) object;
                return Modality.PR.getModalityString().equals(dicomObject.get(81));
            }
        });
        return ImmutableList.copyOf(prStates);
    }

    /**
     * Returns an empty multimap without any dialog when there is no active order. The warning
     * appears when createDicomObjects yields nothing, as it does for an empty leader list.
     */
    private static ImmutableListMultimap buildSaveableStates(final Viewer viewer, final List leaderDatasets) throws DicomException {
        final OrderId activeOrder = getOrderId(viewer);
        if (activeOrder == null) {
            return ImmutableListMultimap.of();
        }
        final ImmutableListMultimap adaptedImageDisplays = createDicomObjects(viewer, leaderDatasets, isPresentationStateEnabled(viewer));
        if (adaptedImageDisplays.isEmpty()) {
            MultiMonitorOptionDialog.showMessageDialog(viewer, "No Presentation State to save!", "Save Presentation State", JOptionPane.WARNING_MESSAGE);
        }
        return adaptedImageDisplays;
    }

    /**
     * The feature gate is the isUserInClinicalTrial flag of the PresentationStateSettings service
     * in the viewer's context.
     */
    private static boolean isPresentationStateEnabled(final Viewer viewer) {
        final ProtocolRepository eventBus = viewer.getContext();
        return hasPresentationStateFeature(eventBus);
    }

    public static boolean hasPresentationStateFeature(final ProtocolRepository eventBus) {
        final PresentationStateSettings settings = eventBus.getService(PresentationStateSettings.class);
        return settings.isUserInClinicalTrial();
    }

    public static boolean hasActiveOrder(final Viewer viewer) {
        return getOrderId(viewer) != null;
    }

    /**
     * Returns null when no film box is selected, or when its series is empty or volume based;
     * otherwise it returns the order ID of the series' dataset. Only the selected film box is
     * consulted, not the leaders being saved.
     */
    public static OrderId getOrderId(final Viewer viewer) {
        final FilmBox activeLayout = viewer.getSelectedFilmBox();
        if (activeLayout == null) {
            return null;
        }
        final ImageSeries activeImageSeries = activeLayout.getSeries();
        if (activeImageSeries.isEmpty() || activeImageSeries.isVolumeBased()) {
            return null;
        }
        return activeImageSeries.getDataset().getOrderId();
    }

    /**
     * Builds default display states for the given series, ignoring what the user sees, then
     * follows the save path. Without an active order the result is empty.
     */
    public static ImmutableListMultimap buildStateMultimap(final List leaderDatasets, final Viewer viewer) throws DicomException {
        final List displayStates = createDisplayStates(leaderDatasets, viewer.getViewerState().createOverlaySettings());
        return buildSaveableStates(viewer, displayStates);
    }

    /**
     * In the record, patientId fills the study instance UID and patientName the series instance
     * UID. The series number comes from the dataset, and studyNumber becomes the instance number.
     */
    public static DicomObject createDicomObject(final String patientId, final String patientName,
                                                final int studyNumber, final Date dateTimePrState, final ImageSeries dataset, final Viewer viewer) throws DicomException {
        final ImageViewport renderedState = createDisplayState(dataset, viewer.getViewerState().createOverlaySettings());
        final Person currentUser = DicomNetworkUtils.toDicomPerson(viewer.getContext().getUser());
        final PersonRecord record = createAnonymousDatasetInfo(patientId, patientName, dataset.getDataset().getSeriesNumber(), currentUser);
        return buildDicomObject(record, dateTimePrState, studyNumber, renderedState, false);
    }

    /**
     * All objects share one timestamp. Within a study they also share one record, which has a
     * fresh random series UID and the series number of the study's first display state. Instance
     * numbers follow list position, so three views of one study give instances 0, 1 and 2. When
     * includeSraiMeasurementReport is set, a measurement report built from those views is
     * converted and appended last, if it is non-null.
     */
    public static ImmutableListMultimap createDicomObjects(final Viewer viewer, final List leaderDatasets, final boolean includeSraiMeasurementReport) throws DicomException {
        if (leaderDatasets.isEmpty()) {
            return ImmutableListMultimap.of();
        }

        final ImmutableListMultimap.Builder builder = ImmutableListMultimap.builder();
        final Date dateTimePrState = new Date();
        final Map groupedByStudy = groupByStudy(leaderDatasets);
        final Person currentUser = DicomNetworkUtils.toDicomPerson(viewer.getContext().getUser());
        for (final Object o : groupedByStudy.keySet()) {
            final String studyUid = (String)o;
            final List displayStates = (List)groupedByStudy.get(studyUid);
            final ImageSeries refRepresentative = ((ImageViewport)displayStates.get(0)).getSeriesModel();
            final int seriesNumber = refRepresentative.getDataset().getSeriesNumber();
            final PersonRecord record = createDatasetInfo(studyUid, seriesNumber, currentUser);
            // Maps each view's series handle to its object for the measurement report. If two
            // views produce equal handles, only the later object is kept.
            final Map pairs = new HashMap();
            final List dicomObjects = new ArrayList(displayStates.size());
            for (int i = 0; i < displayStates.size(); i++) {
                final ImageViewport viewState = (ImageViewport)displayStates.get(i);
                final DicomObject prObj = buildDicomObject(record, dateTimePrState, i, viewState, false);
                dicomObjects.add(prObj);

                final Object seriesHandle = viewState.getSeriesModel().createSeriesHandle();
                pairs.put(seriesHandle, prObj);
            }
            if (includeSraiMeasurementReport) {
                final DicomObject measurementsDicom = createSeriesPresentationState(refRepresentative.getSeriesHeader().getStudyInstanceUid(), refRepresentative.getSeriesHeader().getSeriesInstanceUid(), displayStates, refRepresentative.getSeriesHeader(), seriesNumber, pairs);
                if (measurementsDicom != null) {
                    SrXmlConverter.convertToXml(viewer.getContext(), measurementsDicom);
                    dicomObjects.add(measurementsDicom);
                }
            }
            builder.putAll(studyUid, dicomObjects);
        }
        return builder.build();
    }

    private static Map groupByStudy(final List viewStates) {
        return CollectionUtilities.groupRelated(viewStates, new Transformer() {
            @Override
            public Object transform(final Object object) {
                final ImageViewport viewState = (ImageViewport) object;
                return viewState.getSeriesModel().getSeriesHeader().getStudyInstanceUid();
            }
        });
    }

    /**
     * Both objects use the same record (random series UID, placeholder person, series 0), the same
     * timestamp and the same instance number, so any difference comes from the display state.
     * Groups for tools outside toolTypes are removed from both before they are compared.
     */
    private static boolean isDisplayChanged(final ImageViewport loadedDisplay, final RenderContext capturedDisplay, final Set toolTypes) throws DicomException {
        final ImageViewport capturedDisplayState = copyWithDisplayedDataset(loadedDisplay, capturedDisplay);
        final PersonRecord datasetInfo = createDatasetInfo(loadedDisplay.getSeriesModel().getSeriesHeader().getStudyInstanceUid(), 0, new Person("n/a"));
        final Date dateTimePrState = new Date();
        final DicomObject capturedPrObj = buildDicomObject(datasetInfo, dateTimePrState, 0, capturedDisplayState, true);
        final DicomObject currentPrObj = buildDicomObject(datasetInfo, dateTimePrState, 0, loadedDisplay, true);
        final DicomObject newPrObj = stripUnchangedGroups(capturedPrObj, toolTypes);
        final DicomObject oldPrObj = stripUnchangedGroups(currentPrObj, toolTypes);
        return !DicomUtils.dicomObjectsEqual(newPrObj, oldPrObj);
    }

    /**
     * Pairs the captured render context with a copy of the current overlay and the current panel
     * size, so the two compared viewports differ only in render context.
     */
    private static ImageViewport copyWithDisplayedDataset(final ImageViewport loadedDisplay, final RenderContext capturedDisplay) {
        final ImageViewport copy = new ImageViewport(capturedDisplay, new StackPositionIndex(0));
        copy.setOverlay(Attributes.copyFor(loadedDisplay.getOverlay(), copy));
        copy.setPanelSize(loadedDisplay.getPanelSize());
        return copy;
    }

    /**
     * The writer is built with null and false for its fourth and fifth arguments at every call,
     * while instanceNumber and ignoreEmptyDateTime pass straight through.
     */
    private static DicomObject buildDicomObject(final PersonRecord datasetInfo, final Date dateTimePrState, final int instanceNumber, final ImageViewport viewPort, final boolean ignoreEmptyDateTime) throws DicomException {
        return new PresentationStateWriter(datasetInfo, dateTimePrState, viewPort, null, false, instanceNumber, ignoreEmptyDateTime).getDicomObject();
    }

    /**
     * ZOOM and PAN must be both present or both absent, otherwise IllegalArgumentException is
     * thrown. Each tool type missing from toolTypes has its groups removed. With only WINDOW_LEVEL
     * present, the display area, flip, rotation, colour inversion, shutter and graphic annotations
     * are removed, and the VOI LUT is kept.
     */
    public static DicomObject stripUnchangedGroups(final DicomObject presentationState, final Set toolTypes) throws DicomException {
        final DicomObject prObj = new DicomObject();
        prObj.addGroups(presentationState);
        if (toolTypes.contains(ToolType.ZOOM) != toolTypes.contains(ToolType.PAN)) {
            throw new IllegalArgumentException("Cannot check for presentation state modification: zoom and pan must be enabled/disable together.  ");
        }
        if (!toolTypes.contains(ToolType.ZOOM)) {
            PresentationStateWriter.removeDisplayArea(prObj);
        }
        if (!toolTypes.contains(ToolType.FLIP)) {
            PresentationStateWriter.removeFlip(prObj);
        }
        if (!toolTypes.contains(ToolType.ROTATION)) {
            PresentationStateWriter.removeRotation(prObj);
        }
        if (!toolTypes.contains(ToolType.WINDOW_LEVEL)) {
            PresentationStateWriter.removeVoiLut(prObj);
        }
        if (!toolTypes.contains(ToolType.INVERT)) {
            PresentationStateWriter.removeColourInversion(prObj);
        }
        if (!toolTypes.contains(ToolType.DISPLAY_SHUTTER)) {
            DisplayShutter.deleteFromDicom(prObj);
        }
        if (!toolTypes.contains(ToolType.MARKUP_TOOLS)) {
            PresentationStateWriter.removeGraphicAnnotations(prObj);
        }
        return prObj;
    }

    /**
     * Each call draws a new random series instance UID, so separate calls give separate series
     * UIDs.
     */
    private static PersonRecord createDatasetInfo(final String studyInstanceUid, final int seriesNumber, final Person viewer) {
        return createAnonymousDatasetInfo(studyInstanceUid, Uid.getRandomUid(), seriesNumber, viewer);
    }

    /**
     * The study UID argument is the study instance UID and anonId the series instance UID. The
     * viewer supplies both the series description and the content creator. The content label holds
     * fixed text and the content description is empty.
     */
    private static PersonRecord createAnonymousDatasetInfo(final String studyInstanceUid, final String anonId, final int number, final Person viewer) {
        return new PersonRecord() {
            @Override
            public String getStudyInstanceUid() {
                return studyInstanceUid;
            }

            @Override
            public String getSeriesInstanceUid() {
                return anonId;
            }

            @Override
            public Integer getSeriesNumber() {
                return new Integer(number);
            }

            @Override
            public String getSeriesDescription() {
                return viewer.toString();
            }

            @Override
            public String getContentLabel() {
                return "IMS PRESENTATION";
            }

            @Override
            public String getContentDescription() {
                return "";
            }

            @Override
            public Person getContentCreatorName() {
                return viewer;
            }
        };
    }

    /**
     * The report's series number is one above the study's, so series 4 gives 5.
     */
    private static DicomObject createSeriesPresentationState(final String creator, final String sopUid, final List displayStates, final SeriesHeader refSeries, final int seriesNumber, final Map displayToObj) throws DicomException {
        final MeasurementReportBuilder builder = new MeasurementReportBuilder(creator, sopUid, refSeries, displayStates, displayToObj, seriesNumber + 1);
        return builder.getDicomObject();
    }
}

/*
 * Assembles the patient search screen. createDetailPanel reads a periodic-search config from the
 * control file, builds the study and series detail panel around a search panel, and then attaches
 * a break-glass action when one is available. The search panel takes its search fields from the
 * repository's search model, its modality choices from configuration merged with the known
 * modalities and collapsed by modality group, and its data sources from the data source registry.
 * createConfig can also be called on its own; it converts the control file's interval into
 * milliseconds.
 */
package MelvaVo;

import GuiUtilities.Util.LabelValuePair;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;

/**
 * Has only static methods and holds no state of its own.
 */
public class PatientSearchFactory {
    /**
     * 600000 ms is 10 minutes; 86400000 ms is 24 hours.
     */
    private static final long DEFAULT_INTERVAL_MS = 600000L;
    private static final long LARGE_INTERVAL_MS = 86400000L;

    /**
     * The same config instance goes into the detail panel and into createActions, so the
     * break-glass action sees the settings the panel was built with. Actions are added after
     * construction because they need the finished detail panel.
     */
    public static DetailPanelData createDetailPanel(SearchFrame context, ProtocolRepository eventBus) {
        DataSourceRegistry dataSourceManager = DataSourceManager.getInstance().getDsm();
        // The panel config is always created with the enabled argument false.
        PeriodicSearchConfig config = createConfig(eventBus.getControlFile(), false, BreakGlassPrivileges.isBreakGlassAvailable(eventBus));
        DetailPanelData detailPanelData = new DetailPanelData(
                "Studies",
                WorklistColumn.getStudyColumns(),
                "Series",
                WorklistColumn.getSeriesColumns(),
                eventBus,
                new ContextMenuHelper(context),
                createSearchPanel(eventBus, dataSourceManager),
                dataSourceManager,
                config
        );
        List extraActions = createActions(eventBus, detailPanelData, config);
        detailPanelData.getMasterDetailPanel().addDicomSearchPaneActions(extraActions);
        return detailPanelData;
    }

    /**
     * When the break-glass factory returns null, the list is empty and the pane gets no extra
     * action.
     */
    private static List createActions(ProtocolRepository eventBus, DetailPanelData detailPanelData, PeriodicSearchConfig config) {
        List actions = new ArrayList();
        Action breakGlass = BreakGlassActions.createBreakGlassAction(eventBus, detailPanelData, config);
        if (breakGlass != null) {
            actions.add(breakGlass);
        }
        return actions;
    }

    /**
     * The anonymous data source stores the repository and the registry in its own fields, set in
     * an instance initializer. It reads from the registry on every call, so nothing is cached
     * between calls.
     */
    private static AbstractSearchPanel createSearchPanel(ProtocolRepository eventBus, DataSourceRegistry dataSourceManager) {
        return new PatientSearchPanel(
                searchAttributes(isPatientNameAllowed(eventBus)),
                eventBus,
                modalityOptions(),
                new ProfileDataSource() {
                    private DataSourceRegistry eventSource;
                    private ProtocolRepository profileEventBus;

                    {
                        this.profileEventBus = eventBus;
                        this.eventSource = dataSourceManager;
                    }

                    @Override
                    public List getProfiles() {
                        // Returns whatever the registry lists for this repository, with no
                        // filtering.
                        return eventSource.getItemsFor(profileEventBus);
                    }

                    @Override
                    public DataSourceRegistry getProfileSession() {
                        return eventSource;
                    }

                    @Override
                    public List getTemplates() {
                        List templates = new ArrayList();
                        // Categories come first and locators follow; a registry with no DICOM
                        // category yields locators only.
                        List dicomCategories = eventSource.getItems(DicomQueryUtilities.dicomCategory);
                        // The first DICOM category, if any, leads the template list.
                        if (dicomCategories.size() != 0) {
                            templates.add(dicomCategories.get(0));
                        }

                        List items = eventSource.getItemsFor(profileEventBus);
                        // Only PACS and local-database locators are kept, in source order; all
                        // other sources are skipped.
                        for (Object item : items) {
                            // Each item is cast to SeriesLocator, so every item the registry
                            // returns for the repository must be one.
                            SeriesLocator locator = (SeriesLocator) item;
                            if (locator.getDataSourceInfo().equals(ConnectionType.PACS)) {
                                templates.add(locator);
                                continue;
                            }
                            if (locator.getDataSourceInfo().equals(DataSourceRegistry.localDatabaseSource)) {
                                templates.add(locator);
                            }
                        }

                        return templates;
                    }
                }
        );
    }

    /**
     * Builds the modality choices sorted by label, merging modalities that share a multi-modality
     * group.
     */
    private static LabelValuePair[] modalityOptions() {
        Map modalityMap = loadModalitySection();

        // Known modalities are only added once the data source manager is initialized, and never
        // replace entries already loaded from configuration.
        if (DataSourceManager.getInstance().isInitialized()) {
            for (String modality : DefaultLabels.knownModalities) {
                if (!modalityMap.containsKey(modality)) {
                    modalityMap.put(modality, new LabelValuePair(modality, modality));
                }
            }
        }

        // Values are normalized and de-duplicated in sortedByLabel, so the array can be shorter
        // than the map.
        SortedSet sorted = sortedByLabel(modalityMap.values());
        return (LabelValuePair[]) sorted.toArray(new LabelValuePair[sorted.size()]);
    }

    /**
     * The set compares by label, so entries with equal labels collapse to one.
     */
    private static SortedSet sortedByLabel(Collection values) {
        SortedSet sortedSet = new TreeSet(LabelValuePair.compareByLabel());
        for (Object value : values) {
            // Entries are normalized before insertion, which is what lets members of one group
            // meet as equal labels and merge.
            sortedSet.add(normalize((LabelValuePair) value));
        }
        return sortedSet;
    }

    private static LabelValuePair normalize(LabelValuePair source) {
        Modality modality = Modality.getInstance((String) source.getValue());
        NameFormatter type = ModalityRegistry.getInstance().findByModality(modality);
        // A value whose modality maps to no known type is kept exactly as configured.
        if (type == NameFormatter.UNKNOWN) {
            return source;
        }
        // For a group of several modalities both parts become the group name, so every member of
        // that group yields an identical entry and only one survives sorting.
        return new LabelValuePair(type.getName(), labelFor(type, source.getLabel()));
    }

    /**
     * A type with exactly one modality keeps the caller's label, so only the value changes to the
     * type name.
     */
    private static String labelFor(NameFormatter type, String preferredLabel) {
        boolean multiple = type.getModalities().size() > 1;
        return multiple ? type.getName() : preferredLabel;
    }

    /**
     * Entries keep configuration order and are keyed by value; a later pair with the same value
     * replaces the earlier one but keeps its position.
     */
    private static Map loadModalitySection() {
        Map options = new LinkedHashMap();
        try {
            Map modalityConfig = ApplicationHub.getInstance().getModalitySection();
            LabelValueModel model = new LabelValueModel(modalityConfig);
            List pairs = model.getLabelValues();
            for (LabelValuePair pair : (List<LabelValuePair>) pairs) {
                options.put(pair.getValue(), pair);
            }
        } catch (Exception e) {
            // Any exception while the section is being read lands here. Pairs already put before
            // the failure stay, and every known modality is then put with its own name as both
            // label and value.
            Log.trace("IntelePACS modalities not found in System Preferences. Using all modalities.");
            List defaults = Arrays.asList(DefaultLabels.knownModalities);
            for (Object modality : defaults) {
                String modalityStr = (String) modality;
                options.put(modalityStr, new LabelValuePair(modalityStr, modalityStr));
            }
        }
        return options;
    }

    /**
     * Returns four or five attributes in a fixed order: patient ID, the optional patient name,
     * accession number, referring physician and study description.
     */
    private static SearchAttribute[] searchAttributes(boolean isPatientNameAllowed) {
        List attributes = new ArrayList();
        attributes.add(SearchAttribute.forAttribute(DicomAttribute.PatientID));
        // Patient name is omitted only when the URL builder is an InteleBrowser search builder
        // that reports itself unavailable.
        if (isPatientNameAllowed) {
            attributes.add(SearchAttribute.forAttribute(DicomAttribute.PatientName));
        }
        attributes.add(SearchAttribute.forAttribute(DicomAttribute.AccessionNumber));
        attributes.add(SearchAttribute.forAttribute(DicomAttribute.ReferringPhysiciansName));
        attributes.add(SearchAttribute.forAttribute(DicomAttribute.StudyDescription));
        return (SearchAttribute[]) attributes.toArray(new SearchAttribute[attributes.size()]);
    }

    private static boolean isPatientNameAllowed(ProtocolRepository eventBus) {
        if (eventBus.getSearchModel() instanceof InteleBrowserSearchUrlBuilder) {
            InteleBrowserSearchUrlBuilder builder = (InteleBrowserSearchUrlBuilder) eventBus.getSearchModel();
            return builder.isAvailable();
        }
        // Any other search model allows the patient name field.
        return true;
    }

    /**
     * The control file holds seconds: 300 becomes 300000 ms. Only a number-format failure falls
     * back to the 10-minute default; other exceptions propagate.
     */
    private static long readSearchInterval(ControlFile controlFile) {
        long defaultInterval = DEFAULT_INTERVAL_MS;
        try {
            long configured = controlFile.GetIntValue("PATIENT_SEARCH", "periodicSearchInterval");
            // The result is in milliseconds; a configured 0 returns 0.
            return configured * 1000L;
        } catch (NumberFormatException e) {
            Log.trace("Could not get periodicSearchInterval from the control file or its value is invalid. Using default value " + defaultInterval);
            return defaultInterval;
        }
    }

    /**
     * The enabled and breakGlassAvailable arguments are passed into the config unchanged. The
     * interval decides the first flag and is also stored as an int.
     */
    public static PeriodicSearchConfig createConfig(ControlFile controlFile, boolean enabled, boolean breakGlassAvailable) {
        long interval = readSearchInterval(controlFile);
        // The first flag is false for intervals of one day or more, which turns periodic searching
        // off.
        PeriodicSearchConfig config = new PeriodicSearchConfig(interval < LARGE_INTERVAL_MS, true, enabled, true, (int) interval, breakGlassAvailable);
        if (!config.isEnabled()) {
            Log.trace("Global periodic search is disabled by a large interval in the control file");
        }
        return config;
    }
}

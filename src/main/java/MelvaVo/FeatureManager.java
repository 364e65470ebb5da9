/*
 * Decides which viewer features one session gets. Static fields build a fixed catalogue of
 * ToolPlugin instances, two site-selectable lists of ApplicationFrameExtender instances and a
 * privilege table. The constructor starts from a base set, then adds or removes entries by
 * platform, user privileges, service availability, site preferences and its boolean flags, in an
 * order that later steps depend on. The resulting list is the only instance state; callers query
 * it with hasFeature, read it through getFeatures or extend it with addFeature. Static helpers
 * return the catalogue unsorted or sorted by display name, and filter the integration lists by
 * comma-separated site lists.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringSplit;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.user.Privilege;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.worklist.integration.MultiUserSessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureManager
{
  private static final String SITE_PREFERENCES_SECTION = "CLINICAL_VIEWER_SITE_PREFERENCES";
  private static final String THIRD_PARTY_VIEWER_LIST_KEY = "Third_Party_Viewer_List";
  private static final String RIS_INTEGRATION_LIST_KEY = "Ris_Integration_List";
  
  /**
   * Every feature is one shared static instance. The lists, the privilege table and the
   * enabledFeatures checks all match against these same objects, so trace a feature by the object
   * its field holds.
   */
  private static final ToolPlugin launchFeature = new MultiUserFeature();
  private static final ToolPlugin cineFeature = new SessionLockingFeature();
  private static final ToolPlugin loginFeature = new MeasurementToolFactory();
  private static final ToolPlugin studyListFeature = new RemoteFeature();
  private static final ToolPlugin reportFeature = new ViewReportsAction();
  private static final ToolPlugin thumbnailsFeature = new ThumbnailsPlugin();
  private static final ToolPlugin advancedLayoutFeature = new AdvancedLayoutPlugin();
  private static final ToolPlugin mammographyLayoutFeature = new MammographyAdvancedLayoutPlugin();
  private static final ToolPlugin keyImagesFeature = new KeyImageCreationTool();
  private static final ToolPlugin annotationsFeature = new AnnotationsLayerFactory();
  private static final ToolPlugin studyViewedStatusFeature = new StudyViewedStatusTool();
  private static final ToolPlugin teachingFilesFeature = new TeachingMenuTypes();
  private static final ToolPlugin exportDicomFeature = new DicomExportPlugin();
  private static final ToolPlugin automaticLoginFeature = new AutoLoginFeature();
  private static final ToolPlugin searchToolFeature = new PatientSearchTool();
  private static final ToolPlugin dicomPrintFeature = new DicomPrintPlugin();
  private static final ToolPlugin thirdPartyRisFeature = new DicomFeatureProvider();
  private static final ToolPlugin pacsLinkFeature = new PersonNameFormatter();
  private static final ToolPlugin presentationStateFeature = new SavePresentationStatesTool();
  private static final ToolPlugin pluginFeature = new StoreScuFeature();
  private static final ToolPlugin helpFeature = new CineFeature();
  private static final ToolPlugin preferencesFeature = new DsaHandler();
  private static final ToolPlugin profileTemplatesFeature = new TemplateManagerModule();
  private static final ToolPlugin sessionFeature = new SessionFeature();
  private static final ToolPlugin logoutFeature = new EnhancedOpenStudyOption();
  private static final ToolPlugin aboutFeature = new BitmapOverlayPlugin();
  private static final ToolPlugin fusionFeature = new ImageFusionPlugin();
  private static final ToolPlugin worklistFeature = new WorklistFeature();
  private static final ToolPlugin transcriptionistWorklistFeature = new TemplateMenuController();
  private static final ToolPlugin multiWindowFeature = new ViewerStateSaver();
  private static final ToolPlugin instantMessagingFeature = new InstantMessagingFeature();
  private static final ToolPlugin printFeature = new Cursor3DPlugin();
  private static final ToolPlugin layoutFeature = new ReferenceLinesPlugin();
  private static final ToolPlugin viewerToolbarFeature = new MagnifierToolPlugin();
  private static final ToolPlugin imageToolFeature = new PreviewTool();
  private static final ToolPlugin mammographyFeature = new MammographyCadTool();
  private static final ToolPlugin mammographyToolFeature = new MammographyLayoutProtocols();
  private static final ToolPlugin legacySearchFeature = new DicomDirProvider();
  private static final ToolPlugin threeDFeature = new SearchFrameDescriptor();
  private static final ToolPlugin reportingFeature = new SynchronizedToolFeature();
  private static final ToolPlugin dictationFeature = new DictationFeature();
  private static final ToolPlugin singleLayoutFeature = new SingleLayoutFeature();
  private static final ToolPlugin reportViewFeature = new OnlineHelpProvider();
  private static final ToolPlugin advancedVisualizationFeature = new AdvancedVisualizationPlugin();
  private static final ToolPlugin macSpecificFeature = new OrthogonalMprRenderer();
  private static final ToolPlugin monitorCalibrationFeature = new MonitorCalibrationFeature();
  

  /**
   * These two are taken from INSTANCE fields of their classes rather than being created here.
   */
  private static final ToolPlugin tabFeature = SuperSeriesViewerProvider.INSTANCE;
  private static final ToolPlugin windowFeature = ViewportAffinityPlugin.INSTANCE;
  private static final ToolPlugin extraFeature = new ImageExportPlugin();
  private static final ToolPlugin lastFeature = new ExtensionWindowProvider();
  

  /**
   * Public so other code can refer to one particular integration. Whether a session receives it is
   * decided by defaultFeatures, risFeatures and addThirdPartyFeatures.
   */
  public static final ApplicationFrameExtender thirdPartyFeatureA = new AquariusNetLauncher();
  public static final ApplicationFrameExtender thirdPartyFeatureB = new IntuitionViewerLauncher();
  public static final ApplicationFrameExtender thirdPartyFeatureC = new IntelliSpacePortalPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureD = new TraumaCadThinClientPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureE = new Voxar3DPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureF = new MedViewPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureG = new MediRadPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureH = new MiradaToolFactory();
  public static final ApplicationFrameExtender risFeatureA = new PromedicusIntegration();
  public static final ApplicationFrameExtender risFeatureB = new MagViewIntegration();
  public static final ApplicationFrameExtender risFeatureC = new RisWebLauncherFeature();
  public static final ApplicationFrameExtender risFeatureD = new InteleRisPreferences();
  public static final ApplicationFrameExtender thirdPartyFeatureI = new PeerVueLauncher();
  public static final ApplicationFrameExtender thirdPartyFeatureJ = new ViewPointPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureK = new ResolutionMdThinClientLauncher();
  public static final ApplicationFrameExtender risFeatureE = new ArtefactStepFactory();
  public static final ApplicationFrameExtender risFeatureF = new SoftInformatiqueLayout();
  public static final ApplicationFrameExtender risFeatureG = new ArsMetroEpicPlugin();
  public static final ApplicationFrameExtender risFeatureH = new JX2Integration();
  public static final ApplicationFrameExtender risFeatureI = new IrdReportHandler();
  public static final ApplicationFrameExtender risFeatureJ = new RisIntegration();
  public static final ApplicationFrameExtender risFeatureK = new GEOneViewIntegration();

  public static final ApplicationFrameExtender thirdPartyFeatureL = new SecurViewPlugin();
  public static final ApplicationFrameExtender risFeatureL = new SoftekIlluminatePlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureM = new SyngoViaPlugin();
  public static final ApplicationFrameExtender thirdPartyFeatureN = new HermesLauncher();
  public static final ApplicationFrameExtender thirdPartyFeatureO = new GeAwApplicationProvider();
  public static final ApplicationFrameExtender thirdPartyFeatureP = new Vitrea3DThinClientApplication();
  public static final ApplicationFrameExtender risFeatureM = new CcmcDocViewerPlugin();
  public static final ApplicationFrameExtender risFeatureN = new CernerVdiPlugin();
  /**
   * This must stay below teachingFilesFeature because static fields initialize in textual order;
   * declared earlier, the cast argument would still be null. The cast also requires
   * teachingFilesFeature to hold a TeachingMenuTypes.
   */
  private static final ToolPlugin teachingFilesEditFeature = new TeachingFileEditTool((TeachingMenuTypes) teachingFilesFeature);

  /**
   * This is the full catalogue behind getAllFeatures and getSortedFeatures. It must stay below
   * every field it lists, or those entries would be captured as null. The constructor does not
   * read it.
   */
  private static final List allFeatures = CollectionUtilities.finalList(new ToolPlugin[] { launchFeature, cineFeature, loginFeature, studyListFeature, 
    searchToolFeature, advancedLayoutFeature, mammographyLayoutFeature, thirdPartyFeatureA, 
    thirdPartyFeatureB, thirdPartyFeatureC, risFeatureE, risFeatureF, 
    thirdPartyFeatureD, thirdPartyFeatureE, thirdPartyFeatureF, thirdPartyFeatureG, thirdPartyFeatureH, thirdPartyFeatureI, 
    thirdPartyFeatureK, thirdPartyFeatureJ, reportFeature, risFeatureA, 
    risFeatureB, risFeatureC, thumbnailsFeature, keyImagesFeature, 
    annotationsFeature, studyViewedStatusFeature, teachingFilesFeature, teachingFilesEditFeature, 
    exportDicomFeature, automaticLoginFeature, dicomPrintFeature, thirdPartyRisFeature, 
    legacySearchFeature, pacsLinkFeature, presentationStateFeature, pluginFeature, 
    preferencesFeature, helpFeature, profileTemplatesFeature, sessionFeature, 
    logoutFeature, aboutFeature, fusionFeature, worklistFeature, 
    transcriptionistWorklistFeature, instantMessagingFeature, printFeature, layoutFeature, 
    viewerToolbarFeature, imageToolFeature, mammographyFeature, mammographyToolFeature, 
    threeDFeature, lastFeature, reportingFeature, dictationFeature, 
    singleLayoutFeature, reportViewFeature, risFeatureG, risFeatureH, 
    risFeatureI, risFeatureJ, risFeatureK, thirdPartyFeatureL, 
    risFeatureL, thirdPartyFeatureM, advancedVisualizationFeature, macSpecificFeature, 
    tabFeature, windowFeature, thirdPartyFeatureN, thirdPartyFeatureO, 
    risFeatureD, thirdPartyFeatureP, extraFeature, risFeatureM, risFeatureN, monitorCalibrationFeature });


  /**
   * These are candidates gated by the THIRD_PARTY_VIEWER privilege and the site's
   * Third_Party_Viewer_List. When that list is absent or empty, every entry here is offered.
   * risFeatureM is in this list, while thirdPartyFeatureG is in risFeatures.
   */
  private static final List defaultFeatures = CollectionUtilities.finalList(new ApplicationFrameExtender[] { thirdPartyFeatureA, thirdPartyFeatureB, thirdPartyFeatureC, thirdPartyFeatureD, 
    thirdPartyFeatureE, thirdPartyFeatureF, thirdPartyFeatureH, thirdPartyFeatureI, 
    thirdPartyFeatureJ, thirdPartyFeatureK, thirdPartyFeatureL, thirdPartyFeatureM, thirdPartyFeatureN, thirdPartyFeatureO, thirdPartyFeatureP, 
    risFeatureM });

  






  /**
   * These are candidates gated by THIRD_PARTY_RIS and Ris_Integration_List. Unlike
   * defaultFeatures, an absent or empty site list enables none of them. No object appears in both
   * lists, so addThirdPartyFeatures cannot add one twice.
   */
  private static final List risFeatures = CollectionUtilities.finalList(new ApplicationFrameExtender[] { risFeatureA, risFeatureB, risFeatureC, risFeatureE, 
    risFeatureF, risFeatureG, risFeatureH, risFeatureI, 
    risFeatureK, thirdPartyFeatureG, risFeatureJ, risFeatureD, risFeatureL, risFeatureN });
  

  /**
   * Maps each feature to the privileges it needs, and the user must hold all of them.
   * LinkedHashMap keeps insertion order, so the constructor appends matching features in the order
   * of the puts below.
   */
  private static Map privilegeRequirements = new LinkedHashMap();
  
  /**
   * Filled once at class load. A feature missing from this table is never added by the
   * constructor's privilege loop.
   */
  static
  {
    privilegeRequirements.put(thumbnailsFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.THUMBNAILS }));
    privilegeRequirements.put(advancedLayoutFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ADVANCED_LAYOUT_MGMT }));
    privilegeRequirements.put(mammographyLayoutFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ADVANCED_LAYOUT_MGMT }));
    // singleLayoutFeature shares the layout privilege, but the constructor takes it out again for
    // users with ENABLE_MAMMOGRAPHY_FEATURES.
    privilegeRequirements.put(singleLayoutFeature, 
    	CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ADVANCED_LAYOUT_MGMT }));
    privilegeRequirements.put(keyImagesFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.KEY_IMAGES }));
    privilegeRequirements.put(annotationsFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ANNOTATIONS }));
    // This is granted on every platform here, and the constructor removes it again unless it is
    // running on Mac OS X.
    privilegeRequirements.put(macSpecificFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.BASIC_3D }));
    
    privilegeRequirements.put(studyViewedStatusFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.STUDY_VIEWED_STATUS }));
    privilegeRequirements.put(instantMessagingFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.INSTANT_MESSAGING }));
    privilegeRequirements.put(teachingFilesFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.VIEW_TEACHING_FILES }));
    // Both privileges are needed. A user with only VIEW_TEACHING_FILES gets teachingFilesFeature
    // but not this one.
    privilegeRequirements.put(teachingFilesEditFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.VIEW_TEACHING_FILES, 
      PrivilegeSet.EDIT_TEACHING_FILES }));
    privilegeRequirements.put(exportDicomFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.EXPORT_DICOM }));
    privilegeRequirements.put(reportFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.VIEW_REPORT }));
    privilegeRequirements.put(automaticLoginFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.AUTOMATIC_LOGIN }));
    privilegeRequirements.put(dicomPrintFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.DICOM_PRINT }));
    privilegeRequirements.put(presentationStateFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.SAVE_PRESENTATION_STATE }));
    privilegeRequirements.put(profileTemplatesFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.MANAGE_PROFILE_TEMPLATES }));
    privilegeRequirements.put(fusionFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.CONVERGENT_IMAGE_FUSION }));
    // The two worklist features added here may be removed again by configureWorklist or
    // configureTranscriptionistWorklist.
    privilegeRequirements.put(worklistFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.REPORTING_WORKLIST }));
    privilegeRequirements.put(transcriptionistWorklistFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.TRANSCRIBE_REPORT }));
    privilegeRequirements.put(mammographyFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ENABLE_MAMMOGRAPHY_FEATURES }));
    privilegeRequirements.put(mammographyToolFeature, 
      CollectionUtilities.finalList(new Privilege[] { PrivilegeSet.ENABLE_MAMMOGRAPHY_FEATURES }));
  }
  

  /**
   * Order is the order of insertion. The constructor adds each feature at most once, but
   * addFeature does not check for duplicates, and List.remove drops only the first occurrence.
   */
  private List enabledFeatures;
  

  /**
   * The sequence matters. configureWorklist and configureTranscriptionistWorklist mostly remove
   * what the privilege loop added, so they run after it. The mammography fix-up needs the
   * privilege-loop result, and the checkEnabled pass sees the final list. userPrivileges and
   * controlFile are used directly, so neither may be null.
   */
  public FeatureManager(ControlFile controlFile, boolean checkEnabled, boolean launchEnabled, boolean enableWorklistFeature, boolean thirdPartyRisEnabled, boolean isWorklistServiceAvailable, boolean isTranscriptionistWorklistServiceAvailable, boolean useLegacyWorkflowApplication, Collection userPrivileges, boolean portalEnabled, ProtocolRepository allTemplates)
  {
    // Each privilege is written to the trace log before any decision is made.
    Iterator iter = userPrivileges.iterator();
    
    while (iter.hasNext())
    {
      DebugManager.getDefault().printTrace(iter.next().toString());
    }
    
    // These are base features every session starts with, whatever its privileges. Only the
    // checkEnabled pass at the end can drop them.
    enabledFeatures = Lists.newArrayList();
    enabledFeatures.add(loginFeature);
    enabledFeatures.add(studyListFeature);
    enabledFeatures.add(pacsLinkFeature);
    enabledFeatures.add(preferencesFeature);
    enabledFeatures.add(helpFeature);
    enabledFeatures.add(sessionFeature);
    enabledFeatures.add(logoutFeature);
    enabledFeatures.add(aboutFeature);
    enabledFeatures.add(cineFeature);
    enabledFeatures.add(multiWindowFeature);
    enabledFeatures.add(threeDFeature);
    enabledFeatures.add(lastFeature);
    enabledFeatures.add(reportingFeature);
    enabledFeatures.add(layoutFeature);
    enabledFeatures.add(printFeature);
    enabledFeatures.add(viewerToolbarFeature);
    enabledFeatures.add(imageToolFeature);
    enabledFeatures.add(dictationFeature);
    enabledFeatures.add(reportViewFeature); 
    enabledFeatures.add(tabFeature); 
    enabledFeatures.add(windowFeature);
    enabledFeatures.add(extraFeature);
    enabledFeatures.add(monitorCalibrationFeature);
    // advancedVisualizationFeature is left out on Mac OS X, while macSpecificFeature is treated
    // the opposite way further down.
    if(!PlatformUtilities.isMacOSX()) {
    	enabledFeatures.add(advancedVisualizationFeature);
    }
    
    // searchToolFeature is granted unless the user has DISABLE_SEARCH_TOOL, or both
    // thirdPartyRisEnabled and checkEnabled are false. In those cases legacySearchFeature takes
    // its place, but only if portalEnabled. Example: with no disable privilege,
    // thirdPartyRisEnabled false and checkEnabled true, the session gets searchToolFeature. With
    // checkEnabled also false and portalEnabled false, it gets neither.
    if ((userPrivileges.contains(PrivilegeSet.DISABLE_SEARCH_TOOL)) || ((!thirdPartyRisEnabled) && (!checkEnabled))) {
      if (portalEnabled) {
        enabledFeatures.add(legacySearchFeature);
      }
    } else {
      enabledFeatures.add(searchToolFeature);
    }
    
    // containsAll means every listed privilege must be held, not just one of them.
    Collection privilegeStrips = privilegeRequirements.keySet();
    Iterator it = privilegeStrips.iterator();
    while (it.hasNext()) {
      ToolPlugin feature = (ToolPlugin)it.next();
      List requirement = (List)privilegeRequirements.get(feature);
      if (userPrivileges.containsAll(requirement)) {
        enabledFeatures.add(feature);
      }
    }
    
    // configureWorklist may also add worklistFeature without the privilege, and it removes
    // reportFeature once the worklist is kept.
    configureWorklist(enableWorklistFeature, isWorklistServiceAvailable, userPrivileges);
    configureTranscriptionistWorklist(isTranscriptionistWorklistServiceAvailable, useLegacyWorkflowApplication, userPrivileges);
    // If GetSection yields null, parseList treats it as an absent list. In that case every default
    // viewer candidate is offered and no RIS integration is added.
    addThirdPartyFeatures(userPrivileges, allTemplates, controlFile.GetSection("CLINICAL_VIEWER_SITE_PREFERENCES"));
    



    if (launchEnabled) {
      enabledFeatures.add(launchFeature);
    }


    if (thirdPartyRisEnabled) {
      enabledFeatures.add(thirdPartyRisFeature);
    }
    
    // pluginFeature is added only if DataSourceManager was initialized before this constructor
    // ran.
    if (DataSourceManager.getInstance().isInitialized()) {
      enabledFeatures.add(pluginFeature);
    }
    // Mammography users lose singleLayoutFeature and get mammographyLayoutFeature even without
    // ADVANCED_LAYOUT_MGMT. It is inserted directly before mammographyToolFeature: if that sits at
    // index 30, the layout goes to 30 and the tool shifts to 31. The privilege loop has already
    // added mammographyToolFeature, since it needs the same privilege.
    if (userPrivileges.contains(PrivilegeSet.ENABLE_MAMMOGRAPHY_FEATURES)) {
      enabledFeatures.remove(singleLayoutFeature);
      if (enabledFeatures.lastIndexOf(mammographyLayoutFeature) == -1) {
        int index = enabledFeatures.lastIndexOf(mammographyToolFeature);
        if (index != -1) {
          enabledFeatures.add(index, mammographyLayoutFeature);
        }
      }
    }
    // This runs after the privilege loop, which may have added macSpecificFeature through
    // BASIC_3D.
    if(!PlatformUtilities.isMacOSX()) {
    	enabledFeatures.remove(macSpecificFeature);
    }
    // When checkEnabled is false, every listed feature whose isEnabled() returns true is dropped.
    // Removing through the Iterator lets the list change during the walk without a
    // ConcurrentModificationException.
    if (!checkEnabled) {
      for (Iterator iterator = enabledFeatures.iterator(); iterator.hasNext();) {
        ToolPlugin feature = (ToolPlugin)iterator.next();
        if (feature.isEnabled()) {
          iterator.remove();
        }
      }
    }
  }
  


  /**
   * Collects candidates from each site list only if the user holds that list's privilege: viewers
   * first, then RIS integrations, each in catalogue order. Only candidates whose isAvailableFor
   * accepts the template repository are appended to enabledFeatures; the others are logged.
   */
  private void addThirdPartyFeatures(Collection userPrivileges, ProtocolRepository allTemplates, Map sitePreferences)
  {
    List viewerCandidates = new ArrayList();
    
    if(userPrivileges.contains(PrivilegeSet.THIRD_PARTY_VIEWER)) {
      viewerCandidates.addAll(filterDefaultFeatures(getThirdPartyViewerList(sitePreferences)));
    }
    if(userPrivileges.contains(PrivilegeSet.THIRD_PARTY_RIS)) {
      viewerCandidates.addAll(filterRisFeatures(getRisIntegrationList(sitePreferences)));
    }
    
    Iterator it = viewerCandidates.iterator();
    while (it.hasNext()) {
      ApplicationFrameExtender candidate = (ApplicationFrameExtender)it.next();
      if(candidate.isAvailableFor(allTemplates)) {
        enabledFeatures.add(candidate);
      } else {
        DebugManager.getDefault().printTrace("Feature " + candidate.getDisplayName() + " disabled by Third-Party privilege.");
      }
    }
  }
  


  /**
   * Apart from the trace output, the decision rests on isWorklistServiceAvailable, API presence
   * and session availability. The feature is added when the service is available even without
   * REPORTING_WORKLIST, and a copy added by the privilege loop is kept even when the service is
   * not available.
   */
  private void configureWorklist(boolean enableWorklistFeature, boolean isWorklistServiceAvailable, Collection userPrivileges)
  {
    boolean isWorklistApiPresent = WorklistFeature.isApiPresent();
    Log.trace("==== Trying to determine if the worklist feature should be enabled ===========");
    Log.trace("  isWorklistServiceAvailable ([MelvaVo]worklistServiceAvailable) | " + isWorklistServiceAvailable);
    Log.trace("  userPrivileges contains PrivilegeSet.REPORTING_WORKLIST             | " + userPrivileges.contains(PrivilegeSet.REPORTING_WORKLIST));
    Log.trace("  userPrivileges contains PrivilegeSet.DICTATE_REPORT                 | " + userPrivileges.contains(PrivilegeSet.DICTATE_REPORT));
    Log.trace("  MultiUserMode (dictation will be disabled in this mode)             | " + MultiInstanceManager.isMultiUserMode());
    Log.trace("  isWorklistApiPresent (do RadiologistWorklist class files exist?)    | " + isWorklistApiPresent);
    Log.trace("  enableWorklistFeature  (false if \"-noWorklist\" is present)        | " + enableWorklistFeature);
    Log.trace("------------------------------------------------------------------------------");
    if(MultiUserSessionInfo.isCitrixSession()) {
        Log.trace("  Running in Citrix terminal services. Audio playback will be disabled in the Patient Record Tab.");
    }
    // The contains check prevents a second copy when the privilege loop has already added the
    // feature.
    if ((!enabledFeatures.contains(worklistFeature)) && 
        (isWorklistServiceAvailable)) {
      enabledFeatures.add(worklistFeature);
    }
    // A missing API overrides both the privilege and the service flag.
    if (!isWorklistApiPresent) {
      DebugManager.getDefault().printWarning("InteleWorklist factory API is not present! Do RadiologistWorklist class files exist?");
      enabledFeatures.remove(worklistFeature);
    }
    // When another session holds the worklist, the feature is removed. When it is kept, it
    // replaces reportFeature for this session.
    if (enabledFeatures.contains(worklistFeature)) {
      if (!WorklistFeature.isAvailableForSession()) {
        enabledFeatures.remove(worklistFeature);
        Log.trace("  WorklistFeature not enabled: another session is using it.");
      } else {
        enabledFeatures.remove(reportFeature);
        Log.trace("  WorklistFeature is enabled.");
      }
    } else {
      Log.trace("  WorklistFeature not enabled.");
    }
    Log.trace("------------------------------------------------------------------------------");
    Log.trace("Notes:");
    Log.trace("  Patient Record tab requires WorklistFeature to be enabled.");
    Log.trace("  Dictation requires WorklistFeature, worklist privilege and dictation privilege. Is disabled by MultiUserMode.");
    Log.trace("  \"To Read\" tab requires WorklistFeature, dictation and reporting worklist privilege.");
    Log.trace("  Multi Window mode requires WorklistFeature and reporting worklist privilege.");
    Log.trace("==============================================================================");
  }
  
  public boolean isWorklistEnabled() {
    return hasFeature(worklistFeature);
  }
  


  /**
   * This method only removes entries. transcriptionistWorklistFeature is present only if the
   * privilege loop added it for TRANSCRIBE_REPORT. Any one of Mac OS X, legacy workflow, a
   * multi-user session reported by MultiUserSessionInfo, a missing API or an unavailable service
   * takes it out. Removing an absent feature does nothing, so these checks do not depend on each
   * other's order. isAvailableForSession is called only when all of them passed.
   */
  private void configureTranscriptionistWorklist(boolean isTranscriptionistWorklistServiceAvailable, boolean useLegacyWorkflowApplication, Collection userPrivileges)
  {
    boolean isTranscriptionistWorklistApiPresent = TemplateMenuController.isApiPresent();
    Log.trace("==== Trying to determine if the transcriptionist worklist feature should be enabled ===========");
    Log.trace("  isTranscriptionistWorklistServiceAvailable ([MelvaVo]transcriptionistWorklistServiceAvailable) | " + isTranscriptionistWorklistServiceAvailable);
    Log.trace("  useLegacyWorkflowApplication ([MelvaVo]useLegacyWorkflowApplication)              | " + useLegacyWorkflowApplication);
    Log.trace("  userPrivileges contains TRANSCRIBE_REPORT                                              | " + userPrivileges.contains(PrivilegeSet.TRANSCRIBE_REPORT));
    Log.trace("  In Citrix terminal services MultiUserMode                                              | " + MultiUserSessionInfo.isCitrixSession());
    Log.trace("  isTranscriptionistWorklistApiPresent (do TranscriptionistWorklist class files exist?)  | " + isTranscriptionistWorklistApiPresent);
    Log.trace("------------------------------------------------------------------------------");
    if (PlatformUtilities.isMacOSX()) {
      enabledFeatures.remove(transcriptionistWorklistFeature);
      Log.trace("Running on OSX. Transcriptionist worklist will be disabled.");
    }
    if (useLegacyWorkflowApplication) {
      enabledFeatures.remove(transcriptionistWorklistFeature);
      Log.trace("  PACS is configured to use legacy workflow applications.");
    }
    if (MultiUserSessionInfo.isCitrixSession()) {
      enabledFeatures.remove(transcriptionistWorklistFeature);
      Log.trace("  Running in Citrix terminal services. The transcriptionist worklist will be disabled because audio playback is not available.");
    }
    if (!isTranscriptionistWorklistApiPresent) {
      DebugManager.getDefault().printWarning("TranscriptionistWorklist factory API is not present! Do TranscriptionistWorklist class files exist?");
      enabledFeatures.remove(transcriptionistWorklistFeature);
    }
    if (!isTranscriptionistWorklistServiceAvailable) {
      DebugManager.getDefault().printWarning("The TranscriptionistWorklistService is not available on this server.");
      enabledFeatures.remove(transcriptionistWorklistFeature);
    }
    if (enabledFeatures.contains(transcriptionistWorklistFeature)) {
      if (!TemplateMenuController.isAvailableForSession()) {
        enabledFeatures.remove(transcriptionistWorklistFeature);
        Log.trace("  TranscriptionistWorklistFeature not enabled: another session is using it.");
      } else {
        Log.trace("  TranscriptionistWorklistFeature is enabled.");
      }
    } else {
      Log.trace("  TranscriptionistWorklistFeature not enabled.");
    }
    Log.trace("==============================================================================");
  }
  
  public void logEnabledFeatures(String userName) {
    // A null userName gives a header without the user part.
    Log.trace("MelvaVo Features enabled " + (userName == null ? ":" : new StringBuilder().append("for user ").append(userName).append(":").toString()));
    Iterator it = enabledFeatures.iterator();
    while (it.hasNext()) {
      Log.trace("    " + ((ToolPlugin)it.next()).getDisplayName());
    }
  }
  
  public boolean hasFeature(ToolPlugin feature) {
    return enabledFeatures.contains(feature);
  }
  
  /**
   * Returns the live list, not a copy, so changes made by a caller alter what hasFeature and
   * logEnabledFeatures report.
   */
  public List getFeatures() {
    return enabledFeatures;
  }
  
  /**
   * Appends without checking for an existing entry, so calling it twice for the same feature lists
   * it twice.
   */
  public void addFeature(ToolPlugin feature) {
    enabledFeatures.add(feature);
  }
  
  public static List getAllFeatures() {
    return allFeatures;
  }
  
  public static List getDefaultFeatures() {
    return defaultFeatures;
  }
  
  /**
   * Returns an empty list for a null map or a missing key. Otherwise the value is split on commas
   * by StringSplit.
   */
  private static List parseList(Map sitePreferences, String optionKey) {
    if (sitePreferences == null)
      return Collections.EMPTY_LIST;
    String viewers = (String)sitePreferences.get(optionKey);
    if (viewers == null)
      return Collections.EMPTY_LIST;
    return StringSplit.split(viewers, ",", true, true);
  }
  
  /**
   * Because an empty result here filters out every RIS candidate, a site without this key gets no
   * RIS integrations.
   */
  private static List getRisIntegrationList(Map sitePreferences) {
    return parseList(sitePreferences, "Ris_Integration_List");
  }
  
  private List getThirdPartyViewerList(Map sitePreferences) {
    return parseList(sitePreferences, "Third_Party_Viewer_List");
  }
  
  private static List filterRisFeatures(List defaultFiltered) {
    return filterFeaturesBySite(defaultFiltered, risFeatures);
  }
  
  /**
   * A null or empty name list means no site restriction, so the defaultFeatures list itself is
   * returned rather than a filtered copy.
   */
  public static List filterDefaultFeatures(List defaultFiltered) {
    if ((defaultFiltered == null) || (defaultFiltered.size() == 0)) {
      return defaultFeatures;
    }
    return filterFeaturesBySite(defaultFiltered, defaultFeatures);
  }
  
  /**
   * Matches site names against getApplicationName case-insensitively. The result follows the order
   * of the catalogue list, not the site list, and repeated names count once. Example: names
   * ["ABC", "abc"] collapse to {abc}, so only catalogue entries whose application name lowercases
   * to abc are kept, and every other entry is logged as disabled. The allFeatures parameter
   * shadows the static field of the same name.
   */
  private static List filterFeaturesBySite(List activeFeatureNames, List allFeatures)
  {
    Set activeFeatures = new HashSet(activeFeatureNames.size());
    Iterator names = activeFeatureNames.iterator();
    while (names.hasNext()) {
      String name = ((String)names.next()).toLowerCase();
      activeFeatures.add(name);
    }
    List result = new ArrayList(allFeatures.size());
    Iterator features = allFeatures.iterator();
    while (features.hasNext()) {
      ApplicationFrameExtender feature = (ApplicationFrameExtender)features.next();
      if (activeFeatures.contains(feature.getApplicationName().toLowerCase())) {
        result.add(feature);
      } else {
        DebugManager.getDefault().printTrace("Feature " + feature.getDisplayName() + " disabled by site configuration.");
      }
    }
    return result;
  }
  
  /**
   * Sorts a copy, so the catalogue order seen by getAllFeatures is unchanged. Names are compared
   * ignoring case, and because Collections.sort is stable, names that are equal apart from case
   * keep their catalogue order.
   */
  public static List getSortedFeatures() {
    ArrayList list = new ArrayList(getAllFeatures());
    Collections.sort(list, new Comparator() {
      public int compareNames(ToolPlugin t1, ToolPlugin t2) {
        String name1 = t1.getDisplayName();
        String name2 = t2.getDisplayName();
        return name1.compareToIgnoreCase(name2);
      }
      
      @Override
      public int compare(Object o1, Object o2) {
        return compareNames((ToolPlugin)o1, (ToolPlugin)o2);
      }
    });
    return list;
  }
}

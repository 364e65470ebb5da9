/*
 * Holds the teaching-file search setup for a viewer. At construction it asks the server for its
 * capabilities and keyword matches, filters the reported search attributes and operators down to
 * String, Date and List types, and keeps the results for the search screens to read. Capabilities
 * must load before keywords, because the keyword call picks its v2 or v1 path from the protocol
 * flag that the capability load sets. It also manages one case frame, created lazily and shared by
 * the left, right, current and primary slots, and forwards case-load events from the context to
 * that frame's controller. Search criteria are kept per object type in user preferences.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Event.EventListener;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.preferences.PreferenceUtilities;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public class CaseModel extends ViewerContext implements ViewerSlots, WorkflowRecord {
   
   /**
    * Types a search attribute or operator-map key may have; any other type the server reports is
    * dropped by the filters below.
    */
   private static final String[] SEARCH_PROPERTY_TYPE_NAMES = { String.class.getName(),
            Date.class.getName(), List.class.getName() };
   private static final Set SUPPORTED_TYPE_NAMES 
      = new HashSet(Arrays.asList(SEARCH_PROPERTY_TYPE_NAMES));
   /**
    * Anatomy choices used when a v1 server reports only search capabilities.
    */
   private static final List ANATOMY_DEFAULTS 
      = Arrays.asList(new Object[] { "Head", "Chest", "Arms", "Legs", "Pancreas" });
   
   /**
    * These four arrays and the operator map come either from the server's capabilities or, when
    * the load fails, from empty values; date-typed attributes go only into the two date arrays.
    */
   private SearchModelProperty[] caseSearchProperties;
   private SearchModelProperty[] caseDateSearchProperties;
   private SearchModelProperty[] collectionSearchProperties;
   private SearchModelProperty[] collectionDateSearchProperties;
   
   private KeywordMatches keywordMatches;
   
   /**
    * Maps a type name to the Operator[] built for it by convertToOperators.
    */
   private Map typeOperatorMap;
   
   private List anatomyOptions = null;
   
   private List pathologyOptions = null;
   
   private boolean protocol2Supported;
   
   /**
    * The one case frame this model hands out; it is null until first requested and again after
    * that frame closes.
    */
   private Viewer viewingFrame = null;
   
   private EventListener caseEventListener;
   
   private final RelevantPriorManagerProvider relevantPriorManagerProvider;
   
   public CaseModel(ProtocolRepository protocolRepository) {
      super(protocolRepository, protocolRepository.getPreferenceNodeManager("/TeachingFile/Viewer"));
      
      // Must stay before loadKeywordMatches, which reads the protocol flag set during this call.
      loadServerCapabilities();
      
      loadKeywordMatches();
      
      registerCaseListener();
      
      this.relevantPriorManagerProvider = new DefaultRelevantPriorManagerProvider();
   }
   
   private void registerCaseListener() {
      this.caseEventListener = new EventListener() {
         @Override
         public void eventReceived(EventObject object) {
            // The cast assumes that only TeachingCaseLoadRequest events reach this listener, which
            // matches the key it is registered under below.
            TeachingCaseLoadRequest request = (TeachingCaseLoadRequest)object;
            //only interested in updates to cases
            if (!request.isIncludeCase() || viewingFrame == null) {
               return;
            }
            //the case frame's CaseViewerController
            ((CaseViewerController)viewingFrame.getViewerContext()).onCaseChanged(request);
         }
      };
      // Kept in a field so that unregisterCaseListener removes this same instance.
      this.context.addListener(TeachingCaseLoadRequest.class, caseEventListener);
   }
   
   public void unregisterCaseListener() {
      this.context.removeListener(TeachingCaseLoadRequest.class, caseEventListener);
   }
   
   /**
    * Saves the open case frame's bounds through saveRelativeFrame; when no frame is open, nothing
    * is saved.
    */
   public void refreshBounds() {
      if (viewingFrame != null) {
         saveRelativeFrame(viewingFrame.getBounds());
      }
   }
   
   private void loadServerCapabilities() {
      // All three handlers are empty: the result is taken from the return value of call() below,
      // and an exception thrown by call() lands in the catch block.
      TeachingFileWorker worker = new TeachingFileWorker(context) {
         @Override
         public Object execute(TeachingFileServices teachingFileServices) throws Exception {
            //cache whether v2 protocol will be used
            setProtocol2Supported(CaseModel.this, teachingFileServices instanceof TeachingFileServices2);
            
            //v2 servers report full server capabilities; v1 servers only report
            //search capabilities, which are wrapped after the call
            if (isProtocol2Supported()) {
               return ((TeachingFileServices2 )teachingFileServices).getServerCapabilities();
            }
            else {
               return teachingFileServices.getSearchCapabilities();
            }
         }

         @Override
         public void handleCancel() {
            //do nothing
         }

         @Override
         public void handleSuccess(Object o) {
            //do nothing
         }

         @Override
         public void handleException(Exception e) {
            //do nothing
         }
         
      };
      try {
         DebugManager.getDefault().printTrace("Retreiving TeachingFile server capabilities");
         Object capabilityObject = worker.call();
         TeachingServerCapabilities serverCaps = null;
         // Wrapping gives a v1 server the five default anatomy choices and an empty pathology
         // list.
         if (protocol2Supported) {
            serverCaps = (TeachingServerCapabilities)capabilityObject;
         }
         else {
            serverCaps = new TeachingServerCapabilities(ANATOMY_DEFAULTS, 
                     Collections.EMPTY_LIST, (TeachingSearchCapabilities) capabilityObject);
         }
         applyServerCapabilities(serverCaps);
      }
      catch (Exception e) {
         DebugManager.getDefault().printException("Unable to get " +
                  "TeachingSearchCapabilities from server. Setting empty values " + 
                  "for case/collection search attributes and operators", e);
         
         // This fallback keeps every getter usable: empty property arrays, an empty operator map,
         // empty option lists, and the protocol flag cleared so the model reports v1.
         this.caseSearchProperties = new SearchModelProperty[0];
         this.collectionSearchProperties = new SearchModelProperty[0];
         this.caseDateSearchProperties = new SearchModelProperty[0];
         this.collectionDateSearchProperties = new SearchModelProperty[0];
         this.typeOperatorMap = new HashMap();
         this.anatomyOptions = Collections.EMPTY_LIST;
         this.pathologyOptions = Collections.EMPTY_LIST;
         this.protocol2Supported = false;
         
         String msg = "Unable to retrieve Teaching File search filters";
         ErrorLogger.getInstance().reportErrorQuietly(context,
                  msg + ".  Please contact your PACS administrator.",
                  msg + ": " + e, NotificationSeverity.CRITICAL,
                  NotificationType.PROTOCOL, "IV_14");
      }
   }
   
   private void loadKeywordMatches() {
      // A single empty result serves both the v1 branch and the failure path, so a v1 server and a
      // failed call leave the same empty matches.
      final KeywordMatches matches = new KeywordMatches(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
      TeachingFileWorker worker = new TeachingFileWorker(context) {
         @Override
         public Object execute(TeachingFileServices teachingFileServices) throws Exception {
            if (isProtocol2Supported()) {
               return ((TeachingFileServices2)teachingFileServices).findKeywordMatches(null);
            }
            else {
               DebugManager.getDefault().printWarning("Server does not support TeachingFileProtocol2: will not have list of user/master keywords.");
               return matches;
            }
         }

         @Override
         public void handleCancel() {
            //do nothing
         }

         @Override
         public void handleSuccess(Object o) {
            //do nothing
         }

         @Override
         public void handleException(Exception e) {
            //do nothing
         }
         
      };
      try {
         DebugManager.getDefault().printTrace("Retreiving TeachingFile keywords");
         this.keywordMatches = (KeywordMatches)worker.call();
      }
      catch (Exception e) {
         DebugManager.getDefault().printException("Unable to get KeywordMatches from " +
                  "server: will not have list of user/master keywords.", e);
         this.keywordMatches = matches;
      }
   }
   
   public SearchModelProperty[] getCaseSearchProperties() {
      return caseSearchProperties;
   }

   public SearchModelProperty[] getCollectionSearchProperties() {
      return collectionSearchProperties;
   }
   
   public SearchModelProperty[] getCaseDateSearchProperties() {
      return caseDateSearchProperties;
   }
   
   public SearchModelProperty[] getCollectionDateSearchProperties() {
      return collectionDateSearchProperties;
   }

   public Map getTypeOperatorMap() {
      return typeOperatorMap;
   }
   
   public List getAnatomyOptions() {
      // Callers get a read-only view of the current list.
      return Collections.unmodifiableList(anatomyOptions);
   }
   
   public List getPathologyOptions() {
      return Collections.unmodifiableList(pathologyOptions);
   }
   
   /** Pathologies can be chosen only when the server offers some (a v1 server offers none). */
   public boolean isPathologyEnabled() {
      return !pathologyOptions.isEmpty();
   }

   public boolean isProtocol2Supported() {
      return this.protocol2Supported;
   }

   private void applyServerCapabilities(TeachingServerCapabilities caps) {
      // A null result leaves all fields unchanged.
      if (caps == null) {
         return;
      }
      this.anatomyOptions = caps.getAnatomyOptions();
      this.pathologyOptions = caps.getPathologyOptions();
      applySearchCapabilities(caps.getSearchCapabilities());
   }
   
   /**
    * Splits each object type's attributes into a non-date array and a date array, and turns the
    * filtered type-to-operator strings into Operator arrays; a null argument changes nothing.
    */
   private void applySearchCapabilities(TeachingSearchCapabilities caps) {
      if (caps == null) {
         return;
      }
   
      // Apply TeachingCase search attributes
      List filtered = filterSearchAttributes(caps, TeachingFileObjectType.TEACHING_CASE, false);
      caseSearchProperties = (SearchModelProperty[])filtered.toArray(new SearchModelProperty[filtered.size()]);
      
      // Apply TeachingCollection search attributes
      filtered = filterSearchAttributes(caps, TeachingFileObjectType.TEACHING_COLLECTION, false);
      collectionSearchProperties = (SearchModelProperty[])filtered.toArray(new SearchModelProperty[filtered.size()]);
      
      // Apply TeachingCase date search attributes
      filtered = filterSearchAttributes(caps, TeachingFileObjectType.TEACHING_CASE, true);
      caseDateSearchProperties = (SearchModelProperty[])filtered.toArray(new SearchModelProperty[filtered.size()]);
      
      // Apply TeachingCollection date search attributes
      filtered = filterSearchAttributes(caps, TeachingFileObjectType.TEACHING_COLLECTION, true);
      collectionDateSearchProperties = (SearchModelProperty[])filtered.toArray(new SearchModelProperty[filtered.size()]);
      
      // Apply search operators
      typeOperatorMap = convertToOperators(filterTypeOperatorMap(caps));
   }
   
   /**
    * Works on a copy of the server's list. With forDate true only Date attributes stay; with
    * false, String and List ones stay. Example: attributes typed String, Date and Integer give
    * [String] for false, with a warning for Integer, and [Date] for true. The Date test runs
    * first, so date attributes are dropped silently when forDate is false, and with forDate true
    * every non-date type is also dropped without a warning.
    */
   private List filterSearchAttributes(TeachingSearchCapabilities caps, 
            TeachingFileObjectType objectType, boolean forDate) {
      List raw = objectType == TeachingFileObjectType.TEACHING_CASE ?
               caps.getCaseAttributes() : caps.getCollectionAttributes();
      List filtered = new ArrayList(raw);
      
      for (Iterator iterator = filtered.iterator(); iterator.hasNext();) {
         String typeName = ((SearchModelProperty)iterator.next()).getType();      
         if (Date.class.getName().equals(typeName) != forDate) {
            iterator.remove();
         }
         else if(!SUPPORTED_TYPE_NAMES.contains(typeName)) {
            DebugManager.getDefault().printWarning("Removing type '" +
                     typeName + "' from server-supported " + objectType.name() + " search attributes.");
            iterator.remove();
         }
      }     
      return filtered;
   }
   
   private Map filterTypeOperatorMap(TeachingSearchCapabilities caps) {
      // The copy means removing unsupported types leaves the capabilities object's own map
      // untouched.
      Map map = new HashMap(caps.getTypeOperatorMap());
      for (Iterator i = map.keySet().iterator(); i.hasNext();) {
         String typeName = (String)i.next();
         if (!SUPPORTED_TYPE_NAMES.contains(typeName)) {
            DebugManager.getDefault().printWarning("Removing type '" +
                     typeName + "' from server-supported type-to-operator map.");
            i.remove();
         }
      }
      return map;
   }   
   
   /**
    * Each type's operator strings become Operator objects in the same order; for example, two
    * strings give a two-element array, and an empty list gives an empty array. Values must be
    * Lists of Strings, or the casts throw.
    */
   private Map convertToOperators(Map map) {
      Map ops = new HashMap();
      for (Iterator i = map.keySet().iterator(); i.hasNext();) {
         String type = (String)i.next();
         List opStrings = (List)map.get(type);
         Operator[] operators = new Operator[opStrings.size()];
         for (int idx = 0; idx < operators.length; idx++) {
            operators[idx] = Operator.createNoLogicOperator((String)opStrings.get(idx));
         }
         ops.put(type, operators);
      }
      return ops;
   }
    
   /**
    * Reads the list that saveSearchCriteria stores for this object type; on a backing-store error
    * it logs the error and returns the immutable empty list.
    */
   public List loadSearchCriteria(TeachingFileObjectType objectType) {
      List criteria = Collections.EMPTY_LIST;
      try {
         criteria = PreferenceUtilities.getList(getPreferenceNodeManager(objectType).getUserNode());
      } catch (BackingStoreException bse) {
         DebugManager.getDefault().printException("Error loading teaching file search criteria preferences", bse);
      }
      return criteria;
   }
   
   public void saveSearchCriteria(final TeachingFileObjectType type, final List criteria) {
      // The write runs inside the preference root's atomic commit; a backing-store error is
      // logged, not rethrown.
      context.getPreferenceRoot().runAtomicCommit(new Runnable() {
         @Override
         public void run() {
            try {
               // getPreferenceNodeFor resolves to the same node that loadSearchCriteria reads.
               PreferenceUtilities.setList(getPreferenceNodeFor(CaseModel.this, type).getUserNode(), criteria);
            } catch (BackingStoreException bse) {
               DebugManager.getDefault().printException("Error storing teaching file search criteria preferences", bse);
            }            
         }
      });
   }
      
   private PreferenceNodeManager getPreferenceNodeManager(TeachingFileObjectType objectType) {
      // Each object type supplies its own preference node path.
      return getContext().getPreferenceNodeManager(objectType.getPreferenceNodePath());
   }
   
   public KeywordMatches getKeywordMatches() {
      return keywordMatches;
   }

   @Override
   public Viewer getLeftViewer() {
      // The frame is created and stored on first use; once the stored frame closes, the next call
      // builds a new one.
      if (viewingFrame == null) {
         viewingFrame = getViewer();
      }
      return viewingFrame;
   }
   
   /** The case frame is both the current and the primary frame of teaching case loads. */
   @Override
   public Viewer getCurrentFrame() {
      return getLeftViewer();
   }
   
   @Override
   public Viewer getPrimaryFrame() {
      return getLeftViewer();
   }
   
   @Override
   public Viewer getRightViewer() {
      return getLeftViewer();   
   }
      
   @Override
   public Viewer getTopViewer() {
      // Case frames have no top slot.
      return null;
   }
   
   @Override
   public void setLeftViewer(Viewer frame) {
      viewingFrame = frame;
   }
   
   @Override
   public void setRightViewer(Viewer frame) {
      // The frame passed in is replaced by a new case frame (getViewer), and that one becomes
      // the stored frame.
      frame = getViewer();
      setLeftViewer(frame);
   }
   
   /**
    * Removes the given frame from the context; setRightViewer then builds a new case frame and
    * stores it, so every call leaves a fresh frame in place.
    */
   @Override
   public void setViewer(Viewer frame) {
      context.removeViewer(frame);
      setRightViewer(null);
   }
   
   /**
    * Each call builds and registers a new frame but does not store it; getLeftViewer and
    * setRightViewer do the storing. The controller receives its frame before its title is read and
    * before the views are initialized.
    */
   @Override
   public Viewer getViewer() {
      CaseViewerController controller = new CaseViewerController(this, relevantPriorManagerProvider);
      Viewer frame = new Viewer(context, controller, FrameType.TEACHING_FILE_VIEWER);
      controller.setFrame(frame);
      frame.setTitle(controller.getTitle());
      frame.setIconPath("/Viewer/Gui/Icons/case-frame-icon.png");
      frame.initializeViews();
      // Closed, the frame is let go: the next case opens in a new one.
      frame.addViewerListener(new ViewerListener() {
         @Override
         public void onClosed(Viewer closed) {
            viewingFrame = null;
         }
      });
      context.addViewer(frame);
      frame.setBounds(getDefaultFrameBounds());
      return frame;
   }

   /**
    * Returns the TeachingCase held by the frame's controller; any frame type other than
    * TEACHING_FILE_VIEWER raises IllegalStateException before the controller cast.
    */
   public TeachingCase getCaseController(Viewer frame) {
      FrameType frameType = frame.getFrameType();
      if (frameType != FrameType.TEACHING_FILE_VIEWER) {
         throw new IllegalStateException("Cannot obtain the CaseViewerController for a ViewingFrame of type " + frameType);
      }
      
      CaseViewerController controller = (CaseViewerController)frame.getViewerContext();
      return controller.getTeachingCase();
   }
   
   public static PreferenceNodeManager getPreferenceNodeFor(CaseModel caseModel, TeachingFileObjectType type) {
      return caseModel.getPreferenceNodeManager(type);
   }
   
   /**
    * Static accessors for the protocol flag; the setter returns the value it stored.
    */
   public static boolean setProtocol2Supported(CaseModel caseModel,
                                               boolean flag) {
      caseModel.protocol2Supported = flag;
      return flag;
   }
   
   public static boolean isProtocol2Supported(CaseModel caseModel) {
      return caseModel.protocol2Supported;
   }
}

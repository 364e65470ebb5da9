package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * Tracks, per study, whether mammography CAD structured reports exist, loading each study at most
 * once between calls to clear().
 */
public class MammographyCadLoader {

   private final Viewer studyContext;
   private final Map cadByStudy = new HashMap();
   /**
    * FALSE is only written where no status exists yet, so it never replaces TRUE.
    */
   private final Map statusByStudy = new HashMap();
   private final Set pendingStudies = new HashSet();
   private final CadLoadListener listener;
   private boolean loaded = false;

   public MammographyCadLoader(Viewer studyContext, CadLoadListener listener) {
      this.studyContext = studyContext;
      this.listener = listener;
   }

   public void loadStudies(List items) {
      Transformer transformer = new Transformer() {

         @Override
         public Object transform(Object input) {
            return ((DataModel) input).getProperty(DicomAttribute.StudyInstanceUID);
         }
      };
      cadByStudy.putAll(CollectionUtilities.groupRelated(items, transformer));
      // Requests made before this point were dropped, not queued, so callers must ask again.
      loaded = true;
   }

   public void requestLoad(String studyId) {
      if(statusByStudy.containsKey(studyId)) {
         // Already know whether we have CAD
         return;
      } else if(pendingStudies.contains(studyId)) {
         // In progress already
         return;
      } else if(!loaded) {
         // Wait for full load of CAD series info
         return;
      }
      loadForStudy(studyId);
   }

   public CadStatus getStatus(String studyId) {
      CadStatus status = (CadStatus) statusByStudy.get(studyId);
      // Also UNKNOWN while a load is still pending.
      return status != null ? status : CadStatus.UNKNOWN;
   }

   private void loadForStudy(String studyUid) {
      Log.trace("Loading mammography CAD structured reports for study instance uid: "
         + studyUid);

      List series = (List) cadByStudy.get(studyUid);
      // A study with no CAD series is marked FALSE at once, without queuing a task.
      if(series != null && !series.isEmpty()) {
         startLoad(studyUid, series);
      } else {
         markNoReports(studyUid);
      }
   }

   private void startLoad(final String studyUid, List series) {
      Cancellable task =
         MammoCadSeriesLoader.load(studyContext.getContext(), series, createListener(studyUid));
      studyContext.getLoadManager().getLoadContext().track(task);
      // Marks the study as pending so that repeat requests do not queue a second task before
      // handleFinally runs.
      pendingStudies.add(studyUid);
   }

   private CompositeCallListener createListener(final String studyUid) {
      return new CompositeCallAdapter() {

         @Override
         public void handlePartialSuccess(Object context, Object data) {
            // We found instances within the series. Take note and trigger the updates
            statusByStudy.put(studyUid, CadStatus.TRUE);
            // Runs on every partial success, so the listener may be told several times per study.
            listener.onSuccess((CadResult) context, studyUid);
         }

         @Override
         public void handlePartialException(Exception e, Object data) {
            // Log the error and ensure we provide some UI feedback that things did not go well
            String msg = "Error loading mammography CAD structured report for study instance uid: "
               + studyUid;
            Log.exception(msg, e);
            // A failure sets no status; handleFinally then records FALSE unless a success came
            // first.
            listener.onFailure(msg);
         }

         @Override
         public void handleFinally() {
            // Process is complete. We might have found the CAD above, but we want to
            // make sure the overall status is up to date once all processing has occurred
            pendingStudies.remove(studyUid);
            markNoReports(studyUid);

            // At this point all processing that might indicate we have CAD is complete.
            // If we still don't know whether or not we have CAD, then we don't.
         }
      };
   }

   private void markNoReports(String studyId) {
      CadStatus status = (CadStatus) statusByStudy.get(studyId);
      if(status == null) {
         status = CadStatus.FALSE;
         Log.trace("No mammography CAD structured reports for study instance uid: "
            + studyId);
         statusByStudy.put(studyId, status);
      }
   }

   /**
    * loaded also becomes false, so requests are ignored until loadStudies runs again.
    */
   public void clear() {
      cadByStudy.clear();
      statusByStudy.clear();
      pendingStudies.clear();
      loaded = false;
   }
}

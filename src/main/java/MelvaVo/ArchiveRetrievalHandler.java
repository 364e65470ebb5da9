/*
 * Decides how a request for image series proceeds, depending on whether their studies are online
 * in the archive. retrieve turns the request into series entries and calls the callback at once
 * when every study is online. Otherwise it registers the callback and starts loading the series
 * into the hanging-protocol layout. It then marks the series keys in a reference-counted
 * StudyCounter and, when the preferences ask for it, prompts the user before notifying the
 * registered callbacks. isOffline reads that counter, so it reports a series only while a retrieve
 * call sits between its increment and its decrement.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class ArchiveRetrievalHandler
{
   private final SeriesSet contextProvider;
   private final DisplaySettings settings;
   private final PatientSearchRetriever archiveChecker;
   private final StudyCounter studyCounter;
   private final SeriesListenerRegistry pendingQueue;

   public ArchiveRetrievalHandler(final SeriesSet provider, final DisplaySettings settings, final PatientSearchRetriever archiveChecker)
   {
      // Keeps a reference count per series key, so overlapping requests for the same series keep
      // it active until the last of them finishes.
      this.studyCounter = new StudyCounter()
      {
         private final Map counts = new HashMap();

         @Override
         public boolean allCounted(final Collection collection)
         {
            // True when every key from the collection is already counted; an empty collection
            // gives true, since nothing is left after the subtraction.
            return CollectionUtils.subtract(CollectionUtilities.finalSet(collection), this.activeKeys()).isEmpty();
         }

         @Override
         public void increment(final Collection collection)
         {
            for (final StudySeriesKey key : (Set<StudySeriesKey>) CollectionUtilities.finalSet(collection))
            {
               Integer count = (Integer) this.counts.get(key);
               if (count == null)
               {
                  count = 0;
               }
               this.counts.put(key, count + 1);
            }
         }

         @Override
         public void decrement(final Collection collection)
         {
            // Keys that were never counted are ignored, and a count reaching zero drops the key:
            // two increments give 2, one decrement gives 1, and a second leaves no entry.
            for (final StudySeriesKey key : (Set<StudySeriesKey>) CollectionUtilities.finalSet(collection))
            {
               final Integer count = (Integer) this.counts.get(key);
               if (count != null)
               {
                  final Integer remaining = count - 1;
                  if (remaining <= 0)
                  {
                     this.counts.remove(key);
                  }
                  else
                  {
                     this.counts.put(key, remaining);
                  }
               }
            }
         }

         @Override
         public Set activeKeys()
         {
            return this.counts.keySet();
         }
      };
      this.pendingQueue = new SeriesListenerRegistry();
      this.contextProvider = provider;
      this.settings = settings;
      this.archiveChecker = archiveChecker;
   }

   public void retrieve(final List list, final HangingProtocolController controller, final Component component, final RetrievalCallback callback)
   {
      // An empty request does nothing and never calls the callback.
      if (list.isEmpty())
      {
         return;
      }
      // Entries are built with modelToAnnotations, and elements mapping to null are left out, so
      // the online check and the loading only see the resolvable ones.
      final List items = this.nonNullItems(list);
      if (this.allOnline(items))
      {
         callback.onRetrieved(list);
         return;
      }
      final List keys = this.toSeriesKeys(list);
      this.pendingQueue.addListener(list, callback);
      // If another call already holds all these keys, the callback stays registered and no second
      // load or prompt is started.
      if (this.studyCounter.allCounted(keys))
      {
         return;
      }
      this.loadSeries(controller, items);
      // Counting after loading and before the prompt makes isOffline report these series for as
      // long as the dialog may be open.
      this.studyCounter.increment(keys);
      try
      {
         if (this.confirmOfflineRetrieval(component, items))
         {
            this.pendingQueue.notifyListeners(list);
         }
      }
      finally
      {
         // Runs even if the prompt throws, so the counts and registrations for this list never
         // outlive the call.
         this.studyCounter.decrement(keys);
         this.pendingQueue.removeListeners(list);
      }
   }

   private List toSeriesKeys(final List list)
   {
      return CollectionUtilities.collect(list, AttributeDiffChecker.seriesKeyFunction);
   }

   private List nonNullItems(final List list)
   {
      return CollectionUtilities.collectIgnoreNull(list, LoadTaskUtilities.modelToAnnotations);
   }

   /**
    * An empty list counts as all online; each entry is checked by its source's study UID, stopping
    * at the first one that is not found.
    */
   public boolean allOnline(final List list)
   {
      for (final SeriesEntry entry : (List<SeriesEntry>) list)
      {
         if (!this.isOnline(entry.getSource().getStudyUid()))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * True while a retrieval of the offline series (its UID) is under way.
    */
   public boolean isOffline(final String seriesUid)
   {
      // Iterates over a copy of the live key view and matches on the series UID alone, whatever
      // study the key names.
      for (final StudySeriesKey key : (Set<StudySeriesKey>) new HashSet(this.studyCounter.activeKeys()))
      {
         if (key.getSeriesInstanceUid().equals(seriesUid))
         {
            return true;
         }
      }
      return false;
   }

   public boolean isOnline(final String studyUid)
   {
      return this.archiveChecker.containsSeries(studyUid);
   }

   private void loadSeries(final HangingProtocolController controller, final List list)
   {
      final List loaded = new ArrayList();
      for (final SeriesEntry entry : (List<SeriesEntry>) list)
      {
         // Each acquired series is released in the finally, also after continue, while the same
         // object stays in loaded for the layout update.
         SessionSeries series = null;
         try
         {
            final String seriesUid = entry.getSeriesInstanceUid();
            series = this.contextProvider.acquireSeries(seriesUid);
            if (series == null)
            {
               continue;
            }
            controller.getOrderRequests().addSeriesInLoad(seriesUid);
            loaded.add(series);
         }
         finally
         {
            if (series != null)
            {
               series.release();
            }
         }
      }
      if (!loaded.isEmpty())
      {
         controller.updateLayoutList(loaded);
      }
   }

   private boolean confirmOfflineRetrieval(final Component component, final List list)
   {
      if (!AppearancePreferenceStore.isPromptBeforeRetrieveOfflineImages(this.settings.getPreferenceNode()))
      {
         return true;
      }
      final Set descriptions = describeStudies(list);
      // The single- or multiple-study opening is picked by the number of distinct study lines, so
      // two series of one study with equal modality give one line and the single-study text.
      String message = descriptions.size() > 1 ? Messages.localize("ArchiveRetrievalManager.ImagesAreOffline.MultipleStudies.Dialog.Message.FirstPart") : Messages.localize("ArchiveRetrievalManager.ImagesAreOffline.SingleStudy.Dialog.Message.FirstPart");
      for (final String studyLine : (Set<String>) descriptions)
      {
         message += studyLine;
      }
      // The joined text fills the last-part pattern, and only a dialog result of 0 counts as
      // consent.
      return 0 == MultiMonitorOptionDialog.showConfirmDialog(component, MessageFormat.format(Messages.localize("ArchiveRetrievalManager.ImagesAreOffline.Dialog.Message.LastPart"), message), Messages.localize("ArchiveRetrievalManager.ImagesAreOffline.Dialog.Title"), 0, 2);
   }

   private static Set describeStudies(final List list)
   {
      // A HashSet drops identical lines and keeps no fixed order, so the order of studies in the
      // message can vary.
      final Set descriptions = new HashSet();
      for (final SeriesEntry entry : (List<SeriesEntry>) list)
      {
         final StudySet study = entry.getSource();
         descriptions.add(MessageFormat.format(Messages.localize("ArchiveRetrievalManager.ImagesAreOffline.StudyInfo.Dialog.Message.Partial"), entry.getModality(), study.getAttribute("StuDes"), study.getAttribute("StuDate"), study.getAttribute("AccNum")));
      }
      return descriptions;
   }

   public void release()
   {
      this.pendingQueue.clearListeners();
   }

}

/*
 * Keeps labeling controllers per frame of reference in step with viewer events. A mode-changed
 * event that carries a film box removes that box's spine-labeling markers and then forwards the
 * box to the controller that owns its frame. A mode-changed event without a payload attaches a
 * controller to the frame of the study named by the event. A presentation-state event without a
 * payload refreshes and drops the controller for the named study's frame. Controllers are stored
 * as keys of a synchronized weak map.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;
import GuiUtilities.Event.EventListener;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ReferenceFrameRegistry
{
   /**
    * Only the keys are used; each controller is stored with a null value. An entry disappears once
    * its controller is no longer strongly referenced anywhere else.
    */
   private final Map frames = Collections.synchronizedMap(new WeakHashMap());
   private final EventListener frameListener;
   private final EventListener viewerListener;

   public ReferenceFrameRegistry(ToolContext source) {
      frameListener = createFrameListener();
      viewerListener = createViewerListener();
      source.addEventListener(ModeChangedEvent.class, frameListener);
      source.addEventListener(PresentationStateEvent.class, viewerListener);
   }

   /**
    * Any controller that already holds the same frame is refreshed and removed first, so register
    * keeps at most one entry per frame.
    */
   public void register(final LabelingController model) {
      unregister(model.getFrameOfReference());
      frames.put(model, null);
   }

   /**
    * Scans the keys and returns the first controller whose frame is the same object as ref. Equal
    * but distinct frame objects do not match, and a null ref returns null without scanning.
    */
   public LabelingController find(final FrameOfReference ref) {
      if (ref == null) {
         return null;
      }
      for (Iterator i = frames.keySet().iterator(); i.hasNext();) {
         final LabelingController current = (LabelingController)i.next();
         final FrameOfReference frame = current.getFrameOfReference();
         if (ref == frame) {
            return current;
         }
      }
      return null;
   }

   /**
    * Every registered controller is refreshed before the map is emptied.
    */
   public void clear() {
      for (Iterator i = frames.keySet().iterator(); i.hasNext();) {
         final LabelingController current = (LabelingController)i.next();
         if (current != null) {
            current.refresh();
         }
      }
      frames.clear();
   }

   /**
    * The controller is refreshed before it is removed. When no controller owns ref, nothing is
    * refreshed and remove is called with null.
    */
   public void unregister(final FrameOfReference ref) {
      final LabelingController found = find(ref);
      if (found != null) {
         found.refresh();
      }
      frames.remove(found);
   }

   private EventListener createFrameListener() {
      return new EventListener() {
         @Override
         public void eventReceived(final EventObject object_) {
            if (!(object_ instanceof ModeChangedEvent)) {
               return;
            }
            final ModeChangedEvent event = (ModeChangedEvent) object_;
            final String id = event.getName();
            // The controller is looked up before syncFrame strips the box's markers, and it
            // receives the payload only after that cleanup.
            if (event.hasPayload()) {
               final FilmBox payload = event.getPayload();
               final FrameOfReference frame = ViewportGeometry.getFrameOfReference(payload);
               final LabelingController model = find(frame);
               syncFrame(event.getPayload());
               if (model != null) {
                  model.dispatch(payload);
               }
            }
            else {
               // Without a payload, the source must be a Viewer and the event name is treated as a
               // study UID. That study's frame is resolved and a controller is attached to it.
               final Viewer viewer = (Viewer) object_.getSource();
               final FrameOfReference frame = ReferenceFrameRegistry.lookupFrame(viewer, id);
               attachFrameTo(viewer, frame);
            }
         }
      };
   }

   private EventListener createViewerListener() {
      return new EventListener() {
         @Override
         public void eventReceived(final EventObject object_) {
            if (!(object_ instanceof PresentationStateEvent)) {
               return;
            }
            final PresentationStateEvent event = (PresentationStateEvent) object_;
            // Only events without a payload act here. The name is treated as a study UID, and the
            // controller for that study's frame is refreshed and unregistered.
            if (event.hasPayload()) {
               return;
            }
            final Viewer viewer = (Viewer) object_.getSource();
            final String id = event.getName();
            final FrameOfReference frame = ReferenceFrameRegistry.lookupFrame(viewer, id);
            unregister(frame);
         }
      };
   }

   private static void syncImages(final FilmBox box) {
      // Every SpineLabelingMarker found must also be a Measurement, or the cast below throws.
      final List markers = ViewportGeometry.getObjectsOfType(box, SpineLabelingMarker.class);
      final boolean otherSide = markers.isEmpty();
      if (otherSide) {
         return;
      }
      // Markers are removed from the overlay registry under the series image id, then the box is
      // refreshed once.
      final ImageItemRegistry registry = box.getRenderContext().getOverlays();
      final ImageId image = box.getSeries().getSeriesImageId();
      for (Iterator iterator = markers.iterator(); iterator.hasNext();) {
         registry.removeItem(image, Measurement.class.cast(iterator.next()));
      }
      box.refreshAll();
   }

   /**
    * Returns the frame of the first film box in the study that has one, skipping boxes whose frame
    * is null. studyUid must not be null, because equals is called on it.
    */
   private static FrameOfReference findFrameByStudy(final Viewer viewer, final String studyUid) {
      for (final Object item : viewer.getImageLayout().getSeriesViews()) {
         final FilmBox filmBox = (FilmBox) item;
         final ImageSeries series = filmBox.getSeries();
         final SeriesHeader header = series.getSeriesHeader();
         final String other = header.getStudyInstanceUid();
         if (!studyUid.equals(other)) {
            continue;
         }
         final FrameOfReference frame = ViewportGeometry.getFrameOfReference(filmBox);
         if (frame != null) {
            return frame;
         }
      }
      return null;
   }

   private static void attachFrame(final Viewer viewer, final FrameOfReference frame) {
      for (Object candidate : viewer.getImageLayout().getSeriesViews()) {
         final FilmBox filmBox = (FilmBox)candidate;
         final FrameOfReference other = ViewportGeometry.getFrameOfReference(filmBox);
         // A controller is built only for film boxes on this exact frame object that also have at
         // least one enabled labeling source.
         final boolean otherSide = frame != other;
         if (otherSide) {
            continue;
         }
         final ImmutableList items = ViewportGeometry.getEnabledLabelingSources(filmBox);
         if (items.isEmpty()) {
            continue;
         }
         // A controller left for the frame is dropped before the new one is built and added. At
         // most one controller is created, because of the break below.
         viewer.getModel().unregisterFrame(frame);
         double spacing = getSpacing(filmBox.getSeries());
         final LabelingController controller = new LabelingController(viewer, frame, items, spacing);
         // The controller's labeling attached itself to the film boxes when it was built.
         viewer.getModel().registerFrame(controller);
         break;
      }
   }

   /**
    * Resolves the series for its own series image id and returns that series' magnification
    * factor, which the controller receives as its spacing.
    */
   private static double getSpacing(ImageSeries series) {
      final ImageId image = series.getSeriesImageId();
      final ImageSeries series2 = series.resolveSeries(image);
      return series2.getMagnificationFactor(image);
   }

   public static void syncFrame(final FilmBox filmBox) {
      syncImages(filmBox);
   }

   public static FrameOfReference lookupFrame(final Viewer viewer, final String studyUid) {
      return findFrameByStudy(viewer, studyUid);
   }

   public static void attachFrameTo(final Viewer viewer, final FrameOfReference frame) {
      attachFrame(viewer, frame);
   }

}

/*
 * Static helpers that connect session series and studies to the viewer. They map series to their
 * studies to pick one study for an order, resolve series through their data-model headers, and
 * place a series in a layout slot. showImage is the main path: it resolves the panel description
 * and slot, then either records the request and starts loading an unloaded series, or resolves the
 * image index, applies mammography orientation and refreshes the views. The helpers keep no state;
 * all state lives in the Viewer and the objects passed in.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.ImageDirection;
import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewInspector;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PredicateUtils;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;
import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Utility functions operating on Series and Study.
 */
public class StudyViewUtilities {

   /**
    * Elements of the list are cast to SessionSeries and mapped to their study.
    */
   private static final Transformer STUDY_ID_EXTRACTOR = new Transformer() {
      @Override
      public Object transform(Object input) {
         return ((SessionSeries) input).getStudy();
      }
   };

   /**
    * Takes each series whose header is backed by a data model, reads its SeriesInstanceUID and
    * looks that UID up in the viewer's model, keeping input order. Series with other headers
    * contribute nothing.
    */
   public static List getSeriesImages(Viewer viewer, List petctSeries) {
      List series = new ArrayList();

      List petctList = findDataModels(petctSeries);
      for (Iterator iter = petctList.iterator(); iter.hasNext();) {
         DataModel model = (DataModel) iter.next();

         String seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
         SessionSeries image = viewer.getModel().findSeries(seriesUid);

         series.add(image);
      }
      return series;
   }

   /**
    * The data models of the series (SessionSeries) whose headers were made from one; others are left out.
    */
   private static List findDataModels(List seriesList) {
      List models = new ArrayList();
      for (Iterator iter = seriesList.iterator(); iter.hasNext();) {
         Object header = ((SessionSeries) iter.next()).getSeriesHeader();
         if (header instanceof DataModelSeriesHeader) {
            models.add(((DataModelSeriesHeader) header).getDataModel());
         }
      }
      return models;
   }

   /**
    * A null list throws, and an empty list gives absent. Studies of the given order are preferred;
    * otherwise all studies are considered. In both cases the first study in SessionStudy's natural order
    * is returned.
    */
   public static Optional/*<SessionStudy>*/ findMostRecentStudy(OrderId orderId, List studyUids) {
      Preconditions.checkNotNull(studyUids);
      if (studyUids.isEmpty()) {
         return Optional.absent();
      }
      // Studies of the given order are tried first, by comparing orderId with a SimpleOrderId
      // built from each study.
      SessionStudy study = findStudy(orderPredicate(orderId), studyUids);
      if (study != null) {
         return Optional.of(study);
      }

      //Could not find a study from the same order. Use most recent study.
      DebugManager.getDefault().printDebug("Couldn't find an most recent study matching the current OrderId: " + orderId);
      // The list is non-empty here, and the always-true predicate keeps every study, so the
      // fallback picks the first of all studies in natural order.
      return Optional.of(findStudy(PredicateUtils.TRUE, studyUids));
   }

   private static SessionStudy findStudy(Predicate predicate, List studyUids) {
      // The set collapses several series of one study into one entry. Sorting needs SessionStudy to be
      // Comparable.
      Set/*<SessionStudy>*/ studies = new HashSet(CollectionUtilities.collect(studyUids, STUDY_ID_EXTRACTOR));
      List studiesMatchingExp = CollectionUtilities.filter(studies, predicate);
      if (studiesMatchingExp.isEmpty()) {
         return null;
      }
      // Sorting relies on SessionStudy's natural order; the first element after sorting is the
      // result.
      Collections.sort(studiesMatchingExp);
      return (SessionStudy) studiesMatchingExp.get(0);
   }

   /**
    * toString describes the predicate so it reads clearly when printed.
    */
   private static Predicate orderPredicate(final OrderId orderId) {

      return new Predicate() {
         @Override
         public boolean evaluate(Object object) {
            SessionStudy study = (SessionStudy) object;
            return orderId.equals(new SimpleOrderId(study));
         }

         @Override public String toString() {
            return "Predicate on study's order is " + orderId;
         }
      };
   }

   /**
    * Returns a layout that holds nothing: zero rows and columns, nothing selected or flipped, an
    * empty image list, and setImages, clear, reset and refresh all ignored. Its layout settings
    * report inactive and unsupported, with null title and kind.
    */
   public static LayoutView createNullViewerLayout() {
      return new LayoutView() {

         @Override
         public void setImages(List series) {
         }

         @Override
         public ProtocolSearchRequest getLayoutSettings() {
            return new StudyWindowGrouping() {
               @Override
               public String getTitle() {
                  return null;
               }

               @Override
               public boolean isActive() {
                  return false;
               }

               @Override
               public NameFormatter getKind() {
                  return null;
               }

               @Override
               public boolean isSupported() {
                  return false;
               }
            };
         }

         @Override
         public int getRowCount() {
            return 0;
         }

         @Override
         public int getColumnCount() {
            return 0;
         }

         @Override
         public boolean isSelected(int row) {
            return false;
         }

         @Override
         public boolean isFlipped() {
            return false;
         }

         @Override
         public boolean isActive() {
            return false;
         }

         @Override
         public boolean containsImages(List otherSeries) {
            return false;
         }

         @Override
         public List getImages() {
            return Collections.EMPTY_LIST;
         }

         @Override
         public void clear() {
         }

         @Override
         public void reset() {
         }

         @Override
         public void refresh() {
         }
      };
   }

   public static void showImage(Viewer viewer,
                                int ledIndex, SessionSeries series, int imageIndex,
                                PersistentImageId requestedImageId,
                                SeriesViewDescription panel, boolean refresh) {
      PersistentImageIds.checkImageIdArguments(series.getSeriesUid(), imageIndex, requestedImageId);
      // A given panel is used as is; otherwise one is resolved from the viewer state, passing the
      // series' image count as panelIndex and ledIndex before a negative value is replaced below.
      SeriesViewDescription newDisplay = panel != null ? panel : getPanelFor(viewer,
         ledIndex,
         series.getModality(),
         series.getImageCount());
      ViewingArea imageSeries = viewer.getImageLayout();

      // A negative ledIndex means the layout's currently selected slot.
      if (ledIndex < 0) {
         ledIndex = imageSeries.getSelectedIndex();
      }

      // An unloaded series keeps the requested index and image id in the slot and then starts
      // loading, so no orientation or sync happens in this call.
      if (!series.isLoaded()) {
         imageSeries.setSeries(ledIndex, series.getSeriesUid(), imageIndex, requestedImageId, newDisplay);
         List seriesList = Collections.singletonList(series);
         ViewerSeriesLoader.loadSeries(viewer, seriesList);
      } else {
         PersistentImageId imageId = requestedImageId;
         int actualIndex = imageIndex;
         // A real image id overrides imageIndex with the position findImage reports in the series;
         // NOT_USED keeps imageIndex as given.
         if (!imageId.equals(PersistentImageId.NOT_USED)) {
            ImageSeries imageAndSeries = PersistentImageIds.findImage(series, requestedImageId);
            actualIndex = imageAndSeries.getSeriesIndex();
         }

         boolean isMammo = applyMammoOrientation(viewer, series, actualIndex, newDisplay);
         // The index is resolved at this point, so the slot gets NOT_USED instead of the requested
         // id.
         imageSeries.setSeries(ledIndex, series.getSeriesUid(), actualIndex, PersistentImageId.NOT_USED, newDisplay);
         imageSeries.fillStaleSeriesViews();
         // The refresh happens only when the caller asked for it and the mammography sync reported
         // a change.
         if (refresh && isMammo) {
            refreshViewer(viewer, series);
         }
      }
   }

   /**
    * The content pane is validated first so the layout is current before the series and then the
    * whole viewer are synchronized.
    */
   private static void refreshViewer(Viewer viewer, SessionSeries series) {
      viewer.getContentPane().validate();

      List list = CollectionUtilities.finalList(new SessionSeries[]{series});
      SeriesSynchronizer.synchronizeAll(list);
      SeriesSynchronizer.synchronizeViewer(viewer);
   }

   /**
    * Returns false without touching the panel unless the viewer is in mammography mode and the
    * series is MG. Otherwise it forces a 1×1 grid, sets the anchor for the image index and applies
    * the breast orientation, and the sync result becomes the return value.
    */
   private static boolean applyMammoOrientation(Viewer viewer,
                                                SessionSeries series, int actualIndex,
                                                SeriesViewDescription newDisplay) {
      if (!MammographyViewerExtension.isMammography(viewer) || series.getModality() != Modality.MG) {
         return false;
      }
      newDisplay.setGridDimensions(1, 1);
      newDisplay.setAnchorPoint(OrientationAlignmentStep.anchorForIndex(series, actualIndex));
      applyBreastOrientation(series.getImageSeries(actualIndex), newDisplay);
      // Applied after applyBreastOrientation, so it inverts whatever that chose: a horizontal flip
      // set there becomes unflipped in DORSAL orientation.
      if (viewer.getContext().getAnatomicalOrientation() == AnatomicalOrientation.DORSAL) {
         newDisplay.setFlipHorizontal(!newDisplay.isFlipHorizontal());
      }

      //Sync panels right away.
      return SeriesSynchronizer.synchronizeSeries(series.getImageSeries(actualIndex));
   }

   /**
    * Acts only on breast tomosynthesis images. It compares the image's patient orientation with
    * the one expected for its mammography view and only sets flips, never clears them; an image
    * without orientation data gets no flip.
    */
   private static void applyBreastOrientation(ImageSeries mg, SeriesViewDescription newDisplay) {
      ImageDicomValueAccessor image = mg.getSeriesHeader().getValueAccessor(mg.getSeriesImageId());

      if (!MammographyViewInspector.isBreastTomosynthesis(image)) {
         return;
      }

      MammographyView breastOrientation = MammographyViewInspector.getMammographyView(image, false);

      PatientViewOrientation imageViewOrientation = PatientViewOrientation.getPatientViewOrientation(image);
      PatientViewOrientation voiOrientation = computeOrientation(breastOrientation);

      if (imageViewOrientation != null) {
         ImageDirection rowDirection = imageViewOrientation.getRowDirection();
         // Example: if the expected row direction is the opposite of the image's row direction,
         // the panel flips horizontally; the column check drives the vertical flip the same way.
         if (voiOrientation.getRowDirection() == rowDirection.getOppositeDirection()) {
            newDisplay.setFlipHorizontal(true);
         }

         ImageDirection columnDirection = imageViewOrientation.getColumnDirection();
         if (voiOrientation.getColumnDirection() == columnDirection.getOppositeDirection()) {
            newDisplay.setFlipVertical(true);
         }
      }
   }

   /**
    * Builds the expected orientation for a view from MammographyLayoutBuilder's row and column
    * directions.
    */
   private static PatientViewOrientation computeOrientation(MammographyView view) {
      ImageDirection row = MammographyLayoutBuilder.rowDirection(view, false);
      ImageDirection column = MammographyLayoutBuilder.columnDirection(view);
      return new PatientViewOrientation(row, column);
   }

   /**
    * Delegates to the viewer state's resolveGeometry with the same arguments.
    */
   public static SeriesViewDescription getPanelFor(Viewer viewer, int ledIndex, Modality modality, int panelIndex) {
      ViewingAreaDelegate displayOptions = viewer.getViewerState();
      return displayOptions.resolveGeometry(ledIndex, modality, panelIndex);
   }
}

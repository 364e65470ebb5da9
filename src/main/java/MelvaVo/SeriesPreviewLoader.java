/*
 * Groups DICOM objects by series UID when created, then associates and releases those series as a
 * study presentation starts and stops. create builds an immutable map from each supported object's
 * series UID to its set of sources. start creates one FoviaDatasetAssociator for each series not
 * yet in loadedSeries and associates its sources. stop removes each series from loadedSeries and
 * unassociates it, so calling start twice does not associate a series again.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SeriesPreviewLoader implements StudyPresentationListener {
   private final ImmutableMap seriesMap;
   /**
    * Maps each series UID to its active associator; start fills this map and stop empties it.
    */
   private final Map loadedSeries = Maps.newHashMap();
   private final Viewer owner;

   public static SeriesPreviewLoader create(Viewer viewer, ImmutableList list) throws DicomException {
      ImmutableMap map = buildSeriesMap(list);
      return new SeriesPreviewLoader(viewer, map);
   }

   private SeriesPreviewLoader(Viewer owner, ImmutableMap seriesMap) {
      this.owner = owner;
      this.seriesMap = seriesMap;
   }

   @Override
   public void start(FilmBox filmBox) throws Exception {
      Iterator iterator = this.seriesMap.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         if (!this.loadedSeries.containsKey(key)) {
            FoviaDatasetAssociator associator = new FoviaDatasetAssociator(key, this.owner);
            ImmutableSet set = (ImmutableSet)this.seriesMap.get(key);
            // The series is recorded before associate runs. If associate throws, later start calls
            // skip that series, while stop still unassociates it.
            this.loadedSeries.put(key, associator);
            associator.associate(set);
         }
      }

   }

   @Override
   public void stop(FilmBox filmBox) throws Exception {
      Iterator iterator = this.seriesMap.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         FoviaDatasetAssociator associator = (FoviaDatasetAssociator)this.loadedSeries.remove(key);
         if (associator != null) {
            associator.unassociateAll();
         }
      }

   }

   /**
    * Unsupported objects are skipped. The Guava builder rejects duplicate keys when built, so two
    * supported objects with the same series UID make create throw IllegalArgumentException.
    */
   private static ImmutableMap buildSeriesMap(ImmutableList list) throws DicomException {
      ImmutableMap.Builder builder = ImmutableMap.builder();

      for(Iterator iterator = list.iterator(); iterator.hasNext();) {
         DicomObject object = (DicomObject)iterator.next();
         if (DicomSeriesUtils.isSupported(object)) {
            putSeries(builder, (new AdvancedVisualizationBlock(object)).getSeriesUid(), object);
         }
      }
      return builder.build();
   }

   private static void putSeries(ImmutableMap.Builder builder, String key, DicomObject object) throws DicomException {
      builder.put(key, buildInstanceSet(key, object));
   }

   private static ImmutableSet buildInstanceSet(String key, DicomObject object) throws DicomException {
      List list = (new AdvancedVisualizationBlock(object)).getObjects();
      ImmutableSet.Builder builder = ImmutableSet.builder();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         DicomObject dicomObject = (DicomObject)iterator.next();
         // Equal sources collapse into one entry of the immutable set.
         builder.add(DicomSeriesUtils.createSource(key, dicomObject));
      }

      return builder.build();
   }
}

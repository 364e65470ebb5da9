/*
 * Flattens a DICOM series model into a map of values keyed by property name. getSeriesProperties
 * walks the storage model's DicomAttribute properties, skipping the multi-valued image geometry
 * attributes. It then adds one entry for each derived image attribute name. resolveProperty turns
 * every name into a value, splitting list attributes into single components, taking the first of
 * multi-valued entries and turning dates into ISO strings. putPercentiles and
 * filterSeriesAttributes then work on such maps, either adding percentile values or keeping only
 * series-level attributes.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomUltrasoundRegionDataProvider;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.UltrasoundRegionDataProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeriesAttributes {

   public static final String SERIES_PATH = "SeriesPath";
   public static final String IMAGES_DIRECTORY = "ImagesDirectory";
   public static final String LAST_INSTANCE_RECEIVE_DATE = "LastInstanceReceiveDate";

   /**
    * Whitelist used by filterSeriesAttributes: only these attribute names survive filtering.
    */
   private static final DicomAttribute[] seriesAttributes = new DicomAttribute[] {
      DicomAttribute.BodyPartExamined,
      DicomAttribute.Laterality,
      DicomAttribute.Modality,
      DicomAttribute.PerformedProcedureStepStartDate,
      DicomAttribute.PerformedProcedureStepStartTime,
      DicomAttribute.ProtocolName,
      DicomAttribute.RequestedProcedureID,
      DicomAttribute.SeriesInstanceUID,
      DicomAttribute.StudyInstanceUID,
      DicomAttribute.SeriesNumber,
      DicomAttribute.SeriesDescription,
      DicomAttribute.SeriesDate,
      DicomAttribute.SeriesTime,
      DicomAttribute.ScheduledProcedureStepID,
      DicomAttribute.ViewPosition
      };

   /**
    * Synthetic keys, each naming one component of a list attribute, such as the X of
    * ImagePositionPatient or the Row of PixelSpacing. resolveProperty must have a matching branch
    * for every name here, or the name falls through to the generic lookup and normally yields
    * null.
    */
   private static final String[] imageAttributeNames =
      new String[] {"ImageRows",
                    "ImageColumns",
                    "PixelAspectRatioHorizontal",
                    "PixelAspectRatioVertical",
                    DicomAttribute.ImagePositionPatient.getName() + "X",
                    DicomAttribute.ImagePositionPatient.getName() + "Y",
                    DicomAttribute.ImagePositionPatient.getName() + "Z",
                    DicomAttribute.ImageOrientationPatient.getName() + "RowX",
                    DicomAttribute.ImageOrientationPatient.getName() + "RowY",
                    DicomAttribute.ImageOrientationPatient.getName() + "RowZ",
                    DicomAttribute.ImageOrientationPatient.getName() + "ColumnX",
                    DicomAttribute.ImageOrientationPatient.getName() + "ColumnY",
                    DicomAttribute.ImageOrientationPatient.getName() + "ColumnZ",
                    DicomAttribute.PixelSpacing.getName() + "Row",
                    DicomAttribute.PixelSpacing.getName() + "Column",
                    DicomAttribute.ImagerPixelSpacing.getName() + "Row",
                    DicomAttribute.ImagerPixelSpacing.getName() + "Column",
                    DicomAttribute.PatientOrientation.getName() + "Row",
                    DicomAttribute.PatientOrientation.getName() + "Column"
                    };

   /**
    * These raw list attributes are skipped in the first loop of getSeriesProperties because their
    * single components are stored instead under the derived names above.
    */
   private static final Set excludedAttributes =
      new HashSet(Arrays.asList(new DicomAttribute[] {
         DicomAttribute.Rows,
         DicomAttribute.Columns,
         DicomAttribute.ImagePositionPatient,
         DicomAttribute.ImageOrientationPatient,
         DicomAttribute.PixelSpacing,
         DicomAttribute.ImagerPixelSpacing,
         DicomAttribute.PatientOrientation }));

   /**
    * Builds a new map on each call. The result holds only non-null values, so a missing attribute
    * leaves no key rather than a null entry.
    */
   public static Map getSeriesProperties(DicomDataModel series) {
      Map seriesProps = new HashMap();
      for (Iterator i = DicomStorageDataModel.PROPERTIES.iterator(); i.hasNext();) {
         ModelProperty p = (ModelProperty) i.next();
         // Non-DICOM properties of the storage model are ignored here.
         if (p instanceof DicomAttribute) {
            if (!excludedAttributes.contains(p)) {
               final Object value = resolveProperty(p.getName(), series);
               if (value != null) {
                  seriesProps.put(p.getName(), value);
               }
            }
         }
      }
      // Second pass that adds the per-component image values. A component whose source list is
      // absent or the wrong length is left out.
      for (int i = 0; i < imageAttributeNames.length; i++) {
         String attrName = imageAttributeNames[i];
         final Object value = resolveProperty(attrName, series);
         if (value != null) {
            seriesProps.put(attrName, value);
         }
      }
      return seriesProps;
   }

   private static Object resolveProperty(Object key, DicomDataModel series) {
      // Resolves a property name, including derived image attribute names, to its value
      String attrName = (String) key;
      // ImageRows and ImageColumns are plain renames of Rows and Columns, which are excluded from
      // the first pass under their own names.
      if (attrName.equals("ImageRows")) {
         return series.getProperty(DicomAttribute.Rows);
      } else if (attrName.equals("ImageColumns")) {
         return series.getProperty(DicomAttribute.Columns);
      } else if (attrName.equals("PixelAspectRatioHorizontal")) {
         // getListElement demands the exact element count. A PixelAspectRatio of [4, 3] gives
         // Horizontal 4 and Vertical 3, while a single-valued list gives null for both.
         return getListElement(series, DicomAttribute.PixelAspectRatio, 2, 0);
      } else if (attrName.equals("PixelAspectRatioVertical")) {
         return getListElement(series, DicomAttribute.PixelAspectRatio, 2, 1);
      } else if (attrName.equals(DicomAttribute.WindowCenter.getName())) {
         // Window values may be multi-valued, and only the first one is kept.
         return getFirstValue(series, DicomAttribute.WindowCenter);
      } else if (attrName.equals(DicomAttribute.WindowWidth.getName())) {
         return getFirstValue(series, DicomAttribute.WindowWidth);
      } else if (attrName.equals(DicomAttribute.ImagePositionPatient.getName() + "X")) {
         return getListElement(series, DicomAttribute.ImagePositionPatient, 3, 0);
      } else if (attrName.equals(DicomAttribute.ImagePositionPatient.getName() + "Y")) {
         return getListElement(series, DicomAttribute.ImagePositionPatient, 3, 1);
      } else if (attrName.equals(DicomAttribute.ImagePositionPatient.getName() + "Z")) {
         return getListElement(series, DicomAttribute.ImagePositionPatient, 3, 2);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowX")) {
         // The orientation holds six values, the row direction cosines first and the column
         // cosines after. RowX to RowZ read indexes 0 to 2, and ColumnX to ColumnZ read indexes 3
         // to 5.
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 0);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowY")) {
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 1);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "RowZ")) {
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 2);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnX")) {
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 3);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnY")) {
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 4);
      } else if (attrName.equals(DicomAttribute.ImageOrientationPatient.getName() + "ColumnZ")) {
         return getListElement(series, DicomAttribute.ImageOrientationPatient, 6, 5);
      } else if (attrName.equals(DicomAttribute.PixelSpacing.getName() + "Row")) {
         // Spacing is computed by DicomUtils from the modality, the raw list and any ultrasound
         // regions, not read straight from the attribute. Index 0 is the row value and index 1 the
         // column value.
         final double[] spacing = getPixelSpacingValues(series);
         return spacing == null ? null : Double.valueOf(spacing[0]);
      } else if (attrName.equals(DicomAttribute.PixelSpacing.getName() + "Column")) {
         final double[] spacing = getPixelSpacingValues(series);
         return spacing == null ? null : Double.valueOf(spacing[1]);
      } else if (attrName.equals(DicomAttribute.ImagerPixelSpacing.getName() + "Row")) {
         return getListElement(series, DicomAttribute.ImagerPixelSpacing, 2, 0);
      } else if (attrName.equals(DicomAttribute.ImagerPixelSpacing.getName() + "Column")) {
         return getListElement(series, DicomAttribute.ImagerPixelSpacing, 2, 1);
      } else if (attrName.equals(DicomAttribute.PatientOrientation.getName() + "Row")) {
         return getListElement(series, DicomAttribute.PatientOrientation, 2, 0);
      } else if (attrName.equals(DicomAttribute.PatientOrientation.getName() + "Column")) {
         return getListElement(series, DicomAttribute.PatientOrientation, 2, 1);
      } else if (attrName.equals(DicomAttribute.RequestAttributesSequence.getName())) {
         // The sequence itself is never returned
         return null;
      } else if (attrName.equals(DicomAttribute.RequestedProcedureID.getName())) {
         // RequestedProcedureID is read from the first item of the request sequence, not from the
         // series itself. An absent or empty sequence gives null.
         List reqAttrSeq =
            (List) series.getProperty(DicomAttribute.RequestAttributesSequence);
         if (reqAttrSeq == null || reqAttrSeq.size() == 0) {
            return null;
         }
         DataModel reqAttrItem = (DataModel) reqAttrSeq.get(0);
         return reqAttrItem.getProperty(DicomAttribute.RequestedProcedureID);
      }
      // Any other name is looked up as an ordinary DICOM attribute. An unknown name gives null.
      final ModelProperty property = DicomAttribute.getAttributeFromName(attrName);
      if (property == null) {
         return null;
      }
      final Object value = series.getProperty(property);
      if (value == null) {
         // A missing AccessionNumber becomes an empty string, so getSeriesProperties still stores
         // a key for it.
         if (property == DicomAttribute.AccessionNumber) {
            return "";
         }
         return null;
      } else if (value instanceof Date) {
         // Dates are stored as ISO-formatted strings.
         return DateUtilities.formatIsoDate((Date) value);
      } else if (property.getValueClass().equals(value.getClass())) {
         return value;
      } else {
         return null;
      }
   }

   /**
    * Wraps the model's DICOM object so DicomUtils can consult ultrasound regions. The raw
    * PixelSpacing list is passed as an array, or null when absent, and the result may be null.
    */
   private static double[] getPixelSpacingValues(DicomDataModel series) {
      UltrasoundRegionDataProvider provider = DicomUltrasoundRegionDataProvider
            .createUltrasoundRegionProvider(new DicomObjectValueAccessor(series.getDicomObject()));
      List pixelSpacingList =
         (List) series.getProperty(DicomAttribute.PixelSpacing);
      return DicomUtils.getPixelSpacing(
         (String) series.getProperty(DicomAttribute.Modality), null,
         pixelSpacingList == null ? null : pixelSpacingList.toArray(),
         provider);
   }

   /**
    * Returns the element at index only when the attribute is a list of exactly requiredCount
    * items. Errors while reading, such as a non-list value, are logged and turned into null.
    */
   private static Object getListElement(DataModel series, DicomAttribute attribute,
      int requiredCount, int index) {
      try {
         List values = (List) series.getProperty(attribute);
         if (values != null && values.size() == requiredCount && index >= 0 && index < requiredCount) {
            return values.get(index);
         }
      } catch (Exception ex) {
         DebugManager.getDefault().printException("Cannot read value from list", ex);
      }
      return null;
   }

   /**
    * A list yields its first element, or null when empty. A non-list value, including null, is
    * returned unchanged.
    */
   private static Object getFirstValue(DataModel series, DicomAttribute attribute) {
      Object tagVal = series.getProperty(attribute);
      if (tagVal instanceof List) {
         List values = (List) tagVal;
         return values != null && values.size() > 0 ? values.get(0) : null;
      }
      return tagVal;
   }

   /**
    * Adds the percentiles only when exactly six are given. Entry i is stored under
    * PERCENTILES_KEYS[i], and any other size leaves the map untouched.
    */
   public static void putPercentiles(Map seriesProps, List percentilesList) {
      if (percentilesList.size() == 6) {
         for (int i = 0; i < DicomStorageDataModel.PERCENTILES_KEYS.length; i++) {
            seriesProps.put(DicomStorageDataModel.PERCENTILES_KEYS[i], percentilesList.get(i));
         }
      }
   }

   /**
    * Returns a new map holding the whitelisted series attributes with non-null values. The input
    * map is left unchanged.
    */
   public static Map filterSeriesAttributes(Map seriesAttributeMap) {
      Map filteredSeriesMap = new HashMap();
      for (int i = 0; i < seriesAttributes.length; i++) {
         DicomAttribute attribute = seriesAttributes[i];
         Object value = seriesAttributeMap.get(attribute.getName());
         if (value != null) {
            filteredSeriesMap.put(attribute.getName(), value);
         }
      }
      return filteredSeriesMap;
   }
}

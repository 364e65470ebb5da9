/*
 * Describes one table column for the study and series worklists: a ColumnDescription holding its
 * header property and width, plus an optional getter that computes the cell value. Without a
 * getter, getValue reads the model property named by the column key. getStudyColumns and
 * getSeriesColumns build fixed, ordered column lists. They resolve headers through
 * resolveProperty, which prefers a label from the search configuration, then a built-in default
 * property, then the DICOM attribute itself.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;

import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.MissingPreferenceException;

import StringUtilities.StringJoin;

import com.google.common.collect.ImmutableMap;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.patientsearch.lib.SearchConfiguration;
import com.syrobex.table.lib.TableColumnProperties;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

public class WorklistColumn {

   /**
    * Maps each attribute to the key used in the search configuration's study and series display
    * field maps; Modality and ModalitiesInStudy share a key. Attributes missing here never get a
    * configured label.
    */
   private static final ImmutableMap DICOM_TAG_LABELS = CollectionUtilities.immutableMap(DicomAttribute.PatientID,
         "PatID", DicomAttribute.PatientName, "PName", DicomAttribute.AccessionNumber, "AccNum",
         DicomAttribute.StudyDate, "StuDate", DicomAttribute.ModalitiesInStudy, "Mod",
         DicomAttribute.NumberOfStudyRelatedSeries, "Ser%", DicomAttribute.StudyDescription, "StuDes",
         DicomAttribute.SeriesDate, "SerDate", DicomAttribute.Modality, "Mod", DicomAttribute.SeriesNumber, "SerNum",
         DicomAttribute.SeriesDescription, "SerDes", DicomAttribute.NumberOfSeriesRelatedImages, "Image%");

   private final ColumnDescription columnDescription;
   private final ColumnValueGetter valueGetter;

   public WorklistColumn(int width, ModelProperty columnKey, ColumnValueGetter valueGetter) {
      this.valueGetter = valueGetter;
      this.columnDescription = new ColumnDescription(columnKey, width);
   }

   /**
    * The value is read from valueKey while the header uses columnKey, so a column can show a raw
    * attribute under a resolved label; the argument order differs from the getter constructor.
    */
   public WorklistColumn(int width, final ModelProperty valueKey, ModelProperty columnKey) {
      this(width, columnKey, new ColumnValueGetter() {
         final private ModelProperty property = valueKey;

         @Override
         public Object getValue(DataModel model) {
            return model.getProperty(property);
         }
      });
   }

   public WorklistColumn(int width, ModelProperty key) {
      // The cast picks the getter constructor, since a bare null would match both it and the (int,
      // ModelProperty, ModelProperty) one; getValue then reads the column key itself.
      this(width, key, (ColumnValueGetter)null);
   }

   public boolean hasValueGetter() {
      return valueGetter != null;
   }

   public ModelProperty getColumnKey() {
      return columnDescription.getColumnKey();
   }

   public Object getValue(DataModel model) {
      if (!hasValueGetter()) {
         // Example: the LOCATION column has no getter, so its cell is model.getProperty(LOCATION).
         return model.getProperty(columnDescription.getColumnKey());
      }
      return valueGetter.getValue(model);
   }

   public ColumnDescription getColumnDescription() {
      return columnDescription;
   }

   private static final ModelProperty PATIENT_NAME = new ModelProperty(String.class, "Patient Name", "Patient Name");
   private static final ModelProperty ACCESSION_NUMBER = new ModelProperty(String.class, "Acc. No.", "Acc. No.");
   private static final ModelProperty MODALITY = new ModelProperty(String.class, "Mod", "Mod");
   private static final ModelProperty SERIES_COUNT = new ModelProperty(String.class, "Series", "Series");
   private static final ModelProperty SERIES_NUMBER = new ModelProperty(String.class, "Series#", "Series#");
   private static final ModelProperty IMAGE_COUNT = new ModelProperty(String.class, "Images", "Images");
   private static final ModelProperty STUDY_DATE = new ModelProperty(Date.class, "Study Date", "Study Date");
   private static final ModelProperty SERIES_DATE = new ModelProperty(Date.class, "Series Date", "Series Date");
   private static final ModelProperty SOURCE = new ModelProperty(String.class, "Source", "Source");
   public static final ModelProperty LOCATION = new ModelProperty(TransferStatus.class, "Location", "Location");

   /**
    * Default header properties, used when the search configuration gives no label; Modality and
    * ModalitiesInStudy share MODALITY, and attributes absent here, such as PatientID, fall back to
    * the attribute itself.
    */
   private static final Hashtable dicomToProperty;
   static {
      // Runs after the ModelProperty constants above in textual static-initialization order, so
      // every value put here is already set.
      dicomToProperty = new Hashtable();
      dicomToProperty.put(DicomAttribute.PatientName, PATIENT_NAME);
      dicomToProperty.put(DicomAttribute.AccessionNumber, ACCESSION_NUMBER);
      dicomToProperty.put(DicomAttribute.ModalitiesInStudy, MODALITY);
      dicomToProperty.put(DicomAttribute.Modality, MODALITY);
      dicomToProperty.put(DicomAttribute.NumberOfStudyRelatedSeries, SERIES_COUNT);
      dicomToProperty.put(DicomAttribute.SeriesNumber, SERIES_NUMBER);
      dicomToProperty.put(DicomAttribute.NumberOfSeriesRelatedImages, IMAGE_COUNT);
      dicomToProperty.put(DicomAttribute.StudyDate, STUDY_DATE);
      dicomToProperty.put(DicomAttribute.SeriesDate, SERIES_DATE);
   }

   private static final ColumnValueGetter patientNameFormatter = new ColumnValueGetter() {

      @Override
      public Object getValue(DataModel model) {
         // A missing name stays null; otherwise the stored String is passed through the DICOM
         // patient-name formatter.
         Object name = model.getProperty(DicomAttribute.PatientName);
         if (name == null) {
            return null;
         }
         return DicomTagFormatterUtilities.formatPatientName((String)name);
      }
   };

   private static final ColumnValueGetter sourceGetter = new ColumnValueGetter() {

      @Override
      public Object getValue(DataModel model) {
         // Returns the data source locator's name, or null when the model has no source.
         Object name = model.getProperty(SeriesLocator.DATA_SOURCE);
         if (name == null) {
            return null;
         }
         return ((SeriesLocator)name).getName();
      }
   };

   private static final ColumnValueGetter modalitiesGetter = new ColumnValueGetter() {

      @Override
      public Object getValue(DataModel model) {
         List modalities = (List)model.getProperty(DicomAttribute.ModalitiesInStudy);
         if (modalities == null) {
            return null;
         }
         // Keeps null and an empty list distinct: null gives null, an empty list gives an empty
         // string, and [CT, MR] gives "CT, MR".
         if (modalities.isEmpty()) {
            return "";
         }
         return StringJoin.collectionJoin(modalities, ", ");
      }
   };

   public static ColumnValueGetter dateTimeValueGetter(final ModelProperty date, final ModelProperty time) {
      return new ColumnValueGetter() {

         @Override
         public Object getValue(DataModel model) {
            // Without a date the cell is null; a missing time is passed on as an empty string
            // rather than null, and the date is re-encoded with getDicomDateString before being
            // combined with the time.
            Date dicomDate = (Date)model.getProperty(date);
            if (dicomDate == null) {
               return null;
            }
            String dicomTime = (String)model.getProperty(time);
            if (dicomTime == null) {
               dicomTime = "";
            }
            return DateUtilities.getDate(DateUtilities.getDicomDateString(dicomDate), dicomTime);
         }
      };
   }

   public static ColumnValueGetter dateValueGetter(final ModelProperty date) {
      return new ColumnValueGetter() {

         @Override
         public Object getValue(DataModel model) {
            // Same as dateTimeValueGetter but with no time part; a null date gives null.
            Date dicomDate = (Date)model.getProperty(date);
            if (dicomDate == null) {
               return null;
            }
            return DateUtilities.getDate(DateUtilities.getDicomDateString(dicomDate));
         }
      };
   }

   public static List getStudyColumns() {
      // These getters are built per call, so each returned list has its own instances, while the
      // static getters are shared across lists.
      ColumnValueGetter studyDateGetter = dateTimeValueGetter(DicomAttribute.StudyDate, DicomAttribute.StudyTime);
      ColumnValueGetter patientBirthDateGetter = dateValueGetter(DicomAttribute.PatientBirthDate);
      // Ten columns in display order: location, patient name, birth date, patient ID, accession
      // number, study date/time, modalities, series count, study description and source; headers
      // built with studyPropertyForTag can be relabeled by the study display field map.
      return CollectionUtilities.finalList(
         new WorklistColumn(35, LOCATION),
         new WorklistColumn(200, studyPropertyForTag(DicomAttribute.PatientName), patientNameFormatter),
         new WorklistColumn(100, DicomAttribute.PatientBirthDate, patientBirthDateGetter),
         new WorklistColumn(100, DicomAttribute.PatientID, studyPropertyForTag(DicomAttribute.PatientID)),
         new WorklistColumn(100, DicomAttribute.AccessionNumber,
               studyPropertyForTag(DicomAttribute.AccessionNumber)),
         new WorklistColumn(100, studyPropertyForTag(DicomAttribute.StudyDate), studyDateGetter),
         new WorklistColumn(35, studyPropertyForTag(DicomAttribute.ModalitiesInStudy), modalitiesGetter),
         new WorklistColumn(35, DicomAttribute.NumberOfStudyRelatedSeries,
               studyPropertyForTag(DicomAttribute.NumberOfStudyRelatedSeries)),
         new WorklistColumn(200, DicomAttribute.StudyDescription,
               studyPropertyForTag(DicomAttribute.StudyDescription)),
         new WorklistColumn(125, SOURCE, sourceGetter));
   }

   public static List getSeriesColumns() {
      ColumnValueGetter seriesDateGetter = dateTimeValueGetter(DicomAttribute.SeriesDate, DicomAttribute.SeriesTime);
      ColumnValueGetter patientBirthDateGetter = dateValueGetter(DicomAttribute.PatientBirthDate);
      // Mirrors the study list with series attributes: series date/time, modality, series number,
      // image count and series description replace the study-level columns, accession number is
      // absent, and headers use the series display field map.
      return CollectionUtilities.finalList(
         new WorklistColumn(35, LOCATION),
         new WorklistColumn(200, propertyForTag(DicomAttribute.PatientName), patientNameFormatter),
         new WorklistColumn(100, DicomAttribute.PatientBirthDate, patientBirthDateGetter),
         new WorklistColumn(100, DicomAttribute.PatientID, propertyForTag(DicomAttribute.PatientID)),
         new WorklistColumn(100, propertyForTag(DicomAttribute.SeriesDate), seriesDateGetter),
         new WorklistColumn(35, DicomAttribute.Modality, propertyForTag(DicomAttribute.Modality)),
         new WorklistColumn(35, DicomAttribute.SeriesNumber, propertyForTag(DicomAttribute.SeriesNumber)),
         new WorklistColumn(35, DicomAttribute.NumberOfSeriesRelatedImages,
               propertyForTag(DicomAttribute.NumberOfSeriesRelatedImages)),
         new WorklistColumn(200, DicomAttribute.SeriesDescription, propertyForTag(DicomAttribute.SeriesDescription)),
         new WorklistColumn(125, SOURCE, sourceGetter));

   }

   private static ModelProperty propertyForTag(DicomAttribute key) {
      return resolveProperty(key, false);
   }

   private static ModelProperty studyPropertyForTag(DicomAttribute key) {
      return resolveProperty(key, true);
   }

   /**
    * Example: for AccessionNumber with no configured label, lookupDisplayProperty returns null and
    * the default ACCESSION_NUMBER is used; for StudyDescription, which has no default, the
    * attribute itself becomes the header.
    */
   private static ModelProperty resolveProperty(DicomAttribute key, boolean forStudyTable) {
      ModelProperty result = null;
      result = lookupDisplayProperty(key, forStudyTable);
      if (result == null) {
         if (dicomToProperty.containsKey(key)) {
            result = (ModelProperty)dicomToProperty.get(key);
         } else {
            result = key;
         }
      }
      return result;
   }

   private static ModelProperty lookupDisplayProperty(DicomAttribute key, boolean forStudyTable) {
      ModelProperty result = null;
      try {
         // The search settings and configuration are rebuilt on every lookup, so each resolved
         // column reads them afresh.
         Map settings = ApplicationHub.getInstance().getSearchFormSection();
         SearchConfiguration config = new SearchConfiguration("en", settings);
         Object fileKey = DICOM_TAG_LABELS.get(key);
         // An attribute without a label key skips the lookup and returns null.
         if (fileKey != null) {
            TableColumnProperties columnProps = null;
            if (forStudyTable) {
               columnProps = (TableColumnProperties)config.getStudyDisplayFieldMap().get(fileKey);
            } else {
               columnProps = (TableColumnProperties)config.getSeriesDisplayFieldMap().get(fileKey);
            }
            if (columnProps != null) {
               String label = columnProps.getFieldName();
               // The configured field name serves as both names of a new property that keeps the
               // attribute's value class.
               result = new ModelProperty(key.getValueClass(), label, label);
            }
         }
      } catch (BackingStoreException e) {
         // Each of the three failures is only logged; the null result makes resolveProperty fall
         // back to the defaults.
         Log.trace("IntelePACS search configuration not found in SystemPreferences. Using default column labels.");
      } catch (MissingPreferenceException e) {
         Log.trace("IntelePACS search configuration not found in SystemPreferences. Using default column labels.");
      } catch (ControlFileException e) {
         Log.trace("IntelePACS column description for " + key.getDescription()
               + " not found. Using default column label.");
      }
      return result;
   }
}

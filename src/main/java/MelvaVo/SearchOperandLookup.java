package MelvaVo;

import DataModels.SearchFramework.OperandLookup;

import StringUtilities.StringCheck;

import com.garberex.dicom.DDict;

/**
 * Resolves search attribute values that MelvaVo understands. The
 * attribute names are resolved directly to String values.
 */
public class SearchOperandLookup implements OperandLookup
{
   public static final String MODALITY_ATTRIBUTE = "StudyModality";
   /**
    * These names come from the dictionary descriptions and are matched with case-sensitive equals.
    */
   public static final String STUDY_DESCRIPTION_ATTRIBUTE = DDict.getDescription(95);
   public static final String MODALITY_DESCRIPTION_ATTRIBUTE = DDict.getDescription(81);
   public static final String SERIES_DESCRIPTION_ATTRIBUTE = DDict.getDescription(97);
   public static final String DATASET_INDEX_ATTRIBUTE = "DatasetIndex";

   /**
    * Creates a new SearchOperandLookup
    * @param context The context that's used to resolve the current modality
    * @param index The current index of the dataset that it's applied to
    * @param series The series whose attributes are looked up
    */
   public SearchOperandLookup(NameFormatter context, int index, SessionSeries series)
   {
      m_context = context;
      m_lookupIndex = index;
      m_series = series;
   }
   
   /**
    * Rather than being picky about whether to lookup a particular operand. 
    * Whether the attribute is valid is determined on a search-basis.
    */
   @Override
   public boolean isSupportedAttribute(String attributeName) 
   { 
      // Always true; whether an attribute is valid is decided by the search itself.
      return true; 
   }
   /**
    * Rather than being picky about whether to lookup a particular operand. 
    * Whether it is valid is determined on a search-basis.
    */
   @Override
   public boolean isSupportedValue(String attributeName, String value)
   {
      return true;
   }

   /**
    * We want the raw-value of all operands - with no modifications.
    */
   @Override
   public String lookupValue(String attribute, String value)
   {
      // Returns the value unchanged, including null.
      return value;
   }

   /**
    * The candidate value is the series' value for the given attribute.
    */
   @Override
   public String lookupAttribute(String attribute, Object ignore)
   {
      // Stays null, after an error is logged, for an empty or unrecognized attribute name.
      String retVal = null;

      // Empty names are rejected before any comparison.
      if(StringCheck.isStringEmpty(attribute))
      {
         Log.error("term uses empty attribute name");
      }
      else if(attribute.equals(MODALITY_ATTRIBUTE))
      {
         // the user is specifying to look in the modality attribute.
         retVal = m_context.getLabel();
      }
      else if(attribute.equals(MODALITY_DESCRIPTION_ATTRIBUTE))
      {
         // the user is specifying to look in the series' modality description.
         retVal = modalityOf(m_series);
      }
      else if(attribute.equals(DATASET_INDEX_ATTRIBUTE))
      {
         // match on the dataset index.
         retVal = String.valueOf(m_lookupIndex);
      }
      else if(attribute.equals(DDict.getDescription(97)))
      {
         // match against the series description.
         retVal = m_series.getDescription();
      }
      else if(attribute.equals(DDict.getDescription(95)))
      {
         // user has said to look in the study name attribute
         retVal = m_series.getStudy().getDescription();
      }
      else
      {
         Log.error("Unrecognized attribute name " + attribute);
      }

      return retVal;
   }

   /**
    * Gets the description of the given series' modality.
    */
   private static String modalityOf(SessionSeries series)
   {
      // The registry result is used directly, with no check for a missing modality.
      String retVal = ModalityRegistry.getInstance().findByModality(series.getModality()).getLabel();
      return retVal;
   }

   /** The context that holds the modality. */
   private final NameFormatter m_context;
   /** The dataset index. */
   private final int m_lookupIndex;
   /** The series whose attributes are looked up. */
   private final SessionSeries m_series;

}

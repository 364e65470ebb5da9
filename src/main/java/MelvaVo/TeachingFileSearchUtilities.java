/*
 * Static helpers for the teaching-file search dialogs. They set up strict-matching auto-fill boxes
 * and turn lists of study descriptors into maps keyed by each study's modality group, whose values
 * are procedure text, body-part strings or uppercase details. Procedure code and description are
 * joined around a separator, so the code can be pulled back out of a chosen entry.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.AutoFillWidget.AlphabeticMatchListProducer;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.datamodels.studyclassifier.UniformStudyDescriptor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.apache.commons.collections.Transformer;

public class TeachingFileSearchUtilities {
   
   public static final Color HIGHLIGHT_COLOR = Color.RED;
   
   /**
    * extractProcedureCode splits on the same separator that joinProcedureText inserts.
    */
   private static final String SEPARATOR = "||"; //$NON-NLS-1$
   
   /**
    * Boxes start with an empty match list; setMatchList supplies the real choices later.
    */
   public static AutoFillBox createAutoFillBox(ChangeListener listener) {
      AlphabeticMatchListProducer producer =
         new AlphabeticMatchListProducer(Collections.EMPTY_LIST);
      AutoFillBox box = new AutoFillBox(producer, true, listener, HIGHLIGHT_COLOR);
      box.setStrictMatching(true);
      return box;
   }
   
   /**
    * Swaps in a new producer over the given list and closes any open popup.
    */
   public static void setMatchList(AutoFillBox box, List list, boolean sorted) {
      box.setMatchListProducer(new AlphabeticMatchListProducer(list, sorted), true);
      box.hidePopup();
   }
   
   public static void setBoxText(AutoFillBox box, String text) {
      box.setText(text);
      box.hidePopup();
   }
   
   /**
    * Each code is uppercased, split on commas, sorted and rejoined before going into the set, so
    * "ct1,ab2" and "AB2,CT1" become one entry, "AB2,CT1". Spaces around the commas are kept as
    * part of the pieces.
    */
   public static List normalizeProcedureCodes(List procedureCodes) {
      Set normalizedSet = new HashSet();
      for (Iterator iterator = procedureCodes.iterator(); iterator.hasNext();) {
         String procedureCode = (String)iterator.next();
         normalizedSet.add(StringJoin.collectionJoin(CollectionUtilities.sort(
               Arrays.asList(procedureCode.toUpperCase().split(","))), ",")); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return CollectionUtilities.sort(normalizedSet);
   }

   /**
    * Keys come from the modality-group transformer. A study with no normalized code maps to an
    * empty string; otherwise the code is uppercased and then joined with the description.
    */
   public static Map groupByProcedure(List studies) {
      Transformer transformer = new Transformer() {
         @Override
         public Object transform(Object input) {
            UniformStudyDescriptor study = (UniformStudyDescriptor)input;
            if (study.getNormalizedProcedureCode() == null) {
               return ""; //$NON-NLS-1$
            }
            return joinProcedureDescription(study.getNormalizedProcedureCode().toUpperCase(), study.getNormalizedProcedureDescription());
         }
      };
      
      return CollectionUtilities.groupRelated(studies, createModalityKeyTransformer(), transformer);
   }
   
   /**
    * "CT1" with "Chest" gives "CT1 || Chest"; a blank description gives just "CT1".
    */
   private static String joinProcedureText(String procedureCode, String procedureDescription) {
      if (StringCheck.isStringBlank(procedureDescription)) {
         return procedureCode;
      }
      else {
         return new StringBuilder(procedureCode).append(" ").append(SEPARATOR).append(" ").append(procedureDescription).toString(); //$NON-NLS-1$
      }
   }
   
   /**
    * Reverses the join: "CT1 || Chest" yields "CT1", and text without the separator comes back
    * whole and trimmed.
    */
   public static String extractProcedureCode(String text) {
      List split = StringSplit.split(text, SEPARATOR);
      return ((String)split.get(0)).trim();
   }
   
   /**
    * Returns a new list in the same order; a null element throws NullPointerException.
    */
   public static List toUpperCaseAll(List values) {
      List upperCase = new ArrayList();
      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
         String value = (String)iterator.next();
         upperCase.add(value.toUpperCase());
      }
      return upperCase;
   }
   
   /**
    * Each study's body parts are joined with commas, and each group's list then goes through
    * normalizeProcedureCodes, so "chest,abdomen" and "ABDOMEN,CHEST" under one modality become a
    * single uppercase entry. Putting a new value for an existing key during the key loop does not
    * change the map's structure.
    */
   public static Map groupByBodyParts(List studies) {
      Transformer transformer = new Transformer() {
         @Override
         public Object transform(Object input) {
            return StringJoin.listJoin(((UniformStudyDescriptor)input).getBodyParts(), ","); //$NON-NLS-1$
         }
      };
      Map grouped = groupByKey(studies, transformer);
      for (Iterator keys = grouped.keySet().iterator(); keys.hasNext();) {
         Object key = keys.next();
         grouped.put(key, normalizeProcedureCodes((List)grouped.get(key)));
      }
      return grouped;
   }
   
   /**
    * A null details value becomes blank and is skipped by groupByKey; duplicates within a group
    * are kept.
    */
   public static Map groupByDetails(List studies) {
      Transformer transformer = new Transformer() {
         @Override
         public Object transform(Object input) {
            UniformStudyDescriptor study = (UniformStudyDescriptor)input;
            if (study.getDetails() == null) {
               return ""; //$NON-NLS-1$
            }
            return study.getDetails().toUpperCase();
         }
      };
      return groupByKey(studies, transformer);
   }

   /**
    * Blank values are skipped before the group is looked up, so a modality whose studies all have
    * blank values gets no key.
    */
   private static Map groupByKey(List studies, Transformer valueTransformer) {
      Map groupedResults = new HashMap();
      Transformer keyTransformer = createModalityKeyTransformer();

      for (Iterator iterator = studies.iterator(); iterator.hasNext();) {
         UniformStudyDescriptor study = (UniformStudyDescriptor)iterator.next();
         Object key = keyTransformer.transform(study);
         String valueText = (String)valueTransformer.transform(study);
         if (StringCheck.isStringBlank(valueText)) {
            continue;
         }
         List values = (List)groupedResults.get(key);
         if (values == null) {
            values = new ArrayList();
            groupedResults.put(key, values);
         }
         values.add(valueText);
      }
      return groupedResults;
   }

   /**
    * Tries a case-insensitive name lookup first, then a lookup by Modality; a modality still
    * unknown is logged and grouped under NameFormatter.UNKNOWN rather than dropped.
    */
   private static Transformer createModalityKeyTransformer() {
      Transformer keyTransformer = new Transformer() {
         @Override
         public Object transform(Object input) {
            String modality = ((UniformStudyDescriptor)input).getNormalizedModality();
            NameFormatter group = ModalityRegistry.getInstance().findIgnoringCase(modality);
            if (group == NameFormatter.UNKNOWN) {
               group = ModalityRegistry.getInstance().findByModality(Modality.getInstance(modality));
            }
            if (group == NameFormatter.UNKNOWN) {
               DebugManager.getDefault().printError("MatchingRuleDialog: Unknown normalized modality " + modality); //$NON-NLS-1$
            }
            return group;
         }
      };
      return keyTransformer;
   }
   
   public static String joinProcedureDescription(String procedureCode, String procedureDescription) {
      return joinProcedureText(procedureCode, procedureDescription);
   }
}

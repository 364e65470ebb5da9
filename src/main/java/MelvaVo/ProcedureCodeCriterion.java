/*
 * A search criterion that pairs a modality selector with an auto-fill text box of procedure codes,
 * both drawn from a map of modality to a list of code strings. Choosing a modality in the
 * ComboBoxPanel refills the box's suggestions from that modality's list. getClause turns the typed
 * entry into a procedure-code clause for the selected modality. The selection listener is bound
 * before the initial value is restored, so it is already in place for the selections made during
 * the restore. getName returns a message when the text matches no entry in any modality.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import StringUtilities.StringCheck;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class ProcedureCodeCriterion implements SearchCriteria
{
   private final ValueValidator validator;
   private final ComboBoxPanel codeTree;
   private final AutoFillBox autoFillBox;
   
   public ProcedureCodeCriterion(Map proceduresByModality,
                                 Clause initialClause,
                                 NameFormatter activeModality,
                                 ChangeListener listener)
   {
      validator = createValidator(proceduresByModality);
      autoFillBox = TeachingFileSearchUtilities.createAutoFillBox(listener);
      // With an active modality, only that modality is offered; otherwise every key in the map is
      // offered.
      codeTree = new ComboBoxPanel(
         activeModality == null
            ? proceduresByModality.keySet()
            : CollectionUtilities.finalSet(new NameFormatter[]{ activeModality }));
      
      bindSelectionListener(proceduresByModality);
      
      // Without an active modality, the first key from the map's iterator is used, so the choice
      // depends on the map's ordering. An empty map throws NoSuchElementException here.
      setInitialValue(initialClause, proceduresByModality,
         activeModality == null
            ? (NameFormatter)proceduresByModality.keySet().iterator().next()
            : activeModality);
   }
   
   @Override
   public List getItems()
   {
      return CollectionUtilities.finalList(new JComponent[]{
         codeTree.getComponent(),
         autoFillBox
      });
   }
   
   @Override
   public Clause getClause()
   {
      // Blank text means no criterion, which is signalled by returning null.
      String item = autoFillBox.getText();
      if (StringCheck.isStringBlank(item)) {
         return null;
      }
      // extractProcedureCode cuts the entry down to its code, and the code is upper-cased before
      // the clause is built.
      return ClauseFormatter.procedureCodeClause(codeTree.getCurrentSelection(),
         TeachingFileSearchUtilities.extractProcedureCode(item).toUpperCase());
   }
   
   @Override
   public void refresh()
   {
      TeachingFileSearchUtilities.setBoxText(autoFillBox, null);
   }
   
   @Override
   public String getName()
   {
      // Returns null when the text is blank or equals an entry ignoring case, and an HTML-styled
      // error otherwise.
      return validator.validateValue(autoFillBox.getText());
   }
   
   private void bindSelectionListener(final Map map)
   {
      codeTree.setListener(new SelectionCallback(){
         @Override
         public void onSelect(NameFormatter modality)
         {
            updateSuggestions(map, modality);
         }
      });
   }
   
   private void updateSuggestions(Map map, NameFormatter modality)
   {
      // A modality with no list gets an empty suggestion list rather than null.
      List values = (List)map.get(modality);
      if (values == null) {
         values = Collections.EMPTY_LIST;
      }
      TeachingFileSearchUtilities.setMatchList(autoFillBox, values, true);
   }
   
   private void setInitialValue(Clause initialClause,
                                Map list,
                                NameFormatter activeModality)
   {
      // With no saved terms, only the modality is preselected and the text box is left as it is.
      if (initialClause == null || initialClause.getTermList().isEmpty())
      {
         if (null != activeModality)
         {
            codeTree.selectItem(activeModality);
         }
         return;
      }
      
      // Set the modality and procedure code
      codeTree.selectItem(ClauseFormatter.modalityOf(initialClause));
      String procedureCode = ClauseFormatter.procedureCodeOf(initialClause);
      
      // The procedure codes in the saved search may not match values in dictionary values
      // (eg, in case), so we try to match the code to a known value and include the
      // description in the text box if we succeed
      for (Iterator i = list.values().iterator(); i.hasNext();) {
         List codeList = (List)i.next();
         // The break below ends only the current list. Later lists are still scanned, now compared
         // against procedureCode as replaced.
         for (Iterator j = codeList.iterator(); j.hasNext();)
         {
            String entry = (String)j.next();
            if (TeachingFileSearchUtilities.extractProcedureCode(entry).equalsIgnoreCase(procedureCode))
            {
               procedureCode = entry;
               break;
            }
         }
      }
      TeachingFileSearchUtilities.setBoxText(autoFillBox, procedureCode);
   }

   private static ValueValidator createValidator(final Map proceduresByModality) {
      return new ValueValidator(){
         @Override
         public String validateValue(String value) {
            if (StringCheck.isStringBlank(value)) {
               return null;
            }
            for (Iterator i = proceduresByModality.values().iterator(); i.hasNext();) {
               for (Iterator j = ((List)i.next()).iterator(); j.hasNext();) {
                  // Compares the whole entry ignoring case, unlike setInitialValue, which compares
                  // only the extracted code.
                  if (((String)j.next()).equalsIgnoreCase(value)) {
                     return null;
                  }
               }
            }
            // For example, the value abc produces Invalid procedure code: 'abc', with the quoted
            // value shown in red.
            return "Invalid procedure code: <font color = RED>\'" + value + "\'</font>";
         }
      };
   }

}

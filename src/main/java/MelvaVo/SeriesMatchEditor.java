/*
 * Swing editor that ties a name combo box, a prior-study check box, a description criterion editor
 * and a dataset index field to a SeriesMatchSelection and its manager. onActivate builds the
 * controls, and bindSelection must supply a selection before any commit or refresh, since the
 * field starts out null. Edits flow from the controls into the selected NamedMatch through
 * commitSelection, which runs on refresh or when the name box deselects an item. Matches flow back
 * into the controls through applyMatch and populateFromMatch. The dataset index is shown 1-based
 * but stored 0-based in a "DatasetIndex" term.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Layouts.ParagraphLayout;

import StringUtilities.StringConverter;

import XmlSchema.MatchExpression.NamedMatch;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

/**
 * Editor where the user can define series matching rules, matching on text in the series description and on the
 * dataset index.
 */

public class SeriesMatchEditor extends SearchTermValidator implements
   ItemListener
{
   /**
    * Compared with == elsewhere, so only this exact instance counts as the blank combo entry.
    */
   private static final String EMPTY_TEXT = ""; // Nothing selected in combo box
   private SeriesMatchSelection selection;
   private JComboBox matchNameBox;
   private AttributeCriterionEditor termEditor;
   private JLabel datasetLabel;
   private JFormattedTextField datasetIndexField;
   private JCheckBox priorStudyBox;
   private String previousName; // Remember previous name when name changes
   private Term descriptionTerm;
   private Term datasetIndexTerm;
   /**
    * While false, a deselect event from the name box only records the name and commits nothing.
    * bindSelection clears it around its own programmatic selection.
    */
   private boolean updatingSelection = true;

   public SeriesMatchEditor(SeriesMatchManager manager, LayoutProtocol presets)
   {
      super("Series Matching", manager, presets);
   }

   @Override
public void onActivate()
   {
      setLayout(new ParagraphLayout());
      Vector matchNames = manager.getMatchNames();
      // The blank entry goes in at index 0, so it is the first choice in the box.
      matchNames.add(0, EMPTY_TEXT);
      matchNameBox = new JComboBox(matchNames);
      // Both this box and the check box report to itemStateChanged, which tells them apart by
      // event source.
      matchNameBox.addItemListener(this);
      matchNameBox.setEditable(true);
      // The prototype only fixes the box's preferred width, not its contents.
      matchNameBox.setPrototypeDisplayValue("A really big match name");
      add(matchNameBox);
      priorStudyBox = new JCheckBox("Prior study");
      priorStudyBox.addItemListener(this);
      add(priorStudyBox);
      termEditor = new AttributeCriterionEditor();
      add(termEditor.getAttributeComponent(),
            ParagraphLayout.NEW_PARAGRAPH);
      add(termEditor.getOperatorComponent());
      add(termEditor.getValueComponent());
      // The default criterion is series description CONTAINSALL with blank text, the same one
      // resetEditor restores.
      termEditor.setCriteria(SearchOperandLookup.SERIES_DESCRIPTION,
            Operator.CONTAINSALL, EMPTY_TEXT);
      datasetLabel = new JLabel("      Dataset");
      datasetIndexField = new JFormattedTextField(NumberFormat
            .getIntegerInstance());
      datasetIndexField.setColumns(3);
      add(datasetLabel);
      add(datasetIndexField);
   }

   @Override
public void onDeactivate()
   {
      // Selecting the name fires item events that go through onNameSelected before the match is
      // applied to the controls below.
      matchNameBox.setSelectedItem(getCurrentMatch().getName());
      priorStudyBox.setSelected(selection.isPriorStudy());
      applyMatch(getCurrentMatch());
   }

   private void resetEditor()
   {
      setControlsLocked(false);
      termEditor.setCriteria(SearchOperandLookup.SERIES_DESCRIPTION,
            Operator.CONTAINSALL, EMPTY_TEXT);
      // "1" is the first dataset, which is stored as index 0.
      datasetIndexField.setText("1");
   }

   /**
    * @param newMatch The new or renamed match
    */
   private void applyMatch(NamedMatch newMatch)
   {
      // NEW_MATCH is recognised by identity. Its controls are locked and their contents are left
      // as they are.
      if (newMatch == SeriesMatchManager.NEW_MATCH)
      {
         setControlsLocked(true);
      }
      else
      {
         // Value found. Configure the editor with the new value.
         applyCurrentMatchToEditor();
         setControlsLocked(false);
         termEditor.setCriteria(descriptionTerm);
         // Unparsable text falls back to 0. For example, a stored "2" is displayed as "3".
         int datasetValue = StringConverter.parseInt(
               datasetIndexTerm.getValue(), 0);
         // Dataset index uses 1 based instead of 0 based counting:
         datasetIndexField.setText(Integer.toString(datasetValue + 1));
      }
   }

   @Override
public void onRefresh()
   {
      // Commits whatever name the box currently shows, whether typed or chosen.
      commitSelection((String) matchNameBox.getSelectedItem());
   }

   private void commitSelection(String matchName)
   {
      // The blank entry commits nothing, so the prior-study and dataset flags keep their previous
      // values.
      if (matchName == EMPTY_TEXT)
      {
         return;
      }
      selection.setMatchName(matchName); // Freshen the currently selected match
      boolean datasetFiltered;
      if (matchName.equals(SeriesMatchManager.NEW_MATCH.getName())) // Creating a new series match
      {
         // A new match is marked dataset-filtered without any clause being built.
         datasetFiltered = true;
      }
      else
      {
         NamedMatch segmentation = selection.getMatch();
         if (segmentation == null)
         {
            // Reached when a name other than the new-match name has no match in the selection.
            throw new IllegalStateException("GUI in invalid state: "
                  + "unknown series match " + matchName);
         }
         else
         {
            // Configure the series match object with the current description
            // term and the entered dataset index.
            Term activeTerm = termEditor.getTerm();

            // Field "3" gives 2. An empty or "0" field gives -1, which is clamped to 0 below.
            int resultIndex = StringConverter.parseInt(
                  datasetIndexField.getText(), 0) - 1;
            if (resultIndex < 0)
            {
               // Pick the first if a bogus dataset index is entered:
               resultIndex = 0;
            }
            Term datasetTerm = new Term("DatasetIndex", Operator.EQUALS,
                  Integer.toString(resultIndex));
            Clause clause = new Clause();
            clause.addTerm(activeTerm);
            clause.addTerm(datasetTerm);
            // The match gets one clause holding exactly the description term and the dataset term.
            segmentation.setClause(clause);
            // Only an index past the first dataset counts as filtered. For example, field "1"
            // gives 0, so this is false.
            datasetFiltered = resultIndex > 0;
         }
      }
      selection.setDatasetFiltered(datasetFiltered);
      selection.setPriorStudy(priorStudyBox.isSelected());
   }

   /**
    * @return The currently selected series match.
    */
   public NamedMatch getCurrentMatch()
   {
      return selection.getMatch();
   }

   /**
    * @throws IllegalStateException if the current match cannot be shown in
    *          the editor.
    */
   private void applyCurrentMatchToEditor()
   {
      try
      {
         populateFromMatch(getCurrentMatch());
      }
      catch (SeriesMatchException e)
      {
         // The checked exception is rethrown as unchecked with its stack trace copied over. It is
         // not set as the cause, so its message is lost.
         IllegalStateException ex = new IllegalStateException(
               "GUI state inconsistent");
         ex.setStackTrace(e.getStackTrace());
         throw ex;
      }
   }

   public void populateFromMatch(NamedMatch match)
         throws SeriesMatchException
   {
      Clause clause;

      // With no clauses, an empty clause is used so the defaults at the end apply. More than one
      // clause is rejected.
      if (match.getNumberOfClauses() == 0)
      {
         clause = new Clause();
      }
      // Only a single clause can be edited.
      else if (match.getNumberOfClauses() == 1)
      {
         clause = match.getClause(0);
      }
      else
      {
         throw new SeriesMatchException("Too many clauses in series match:"
               + match.getNumberOfClauses())
         {
         };
      }
      // Both terms are cleared before the scan so that terms from a previously loaded match cannot
      // carry over.
      descriptionTerm = null;
      datasetIndexTerm = null;
      for (Iterator it = clause.getTermList().iterator(); it.hasNext();)
      {
         Term term = (Term) it.next();
         String attribute = term.getAttribute();
         if (attribute.equals(SearchOperandLookup.MODALITY))
         {
            // Modality terms are only validated; they are not kept for the editor.
            validateModality(term, manager.getMatchContext());
         }
         else if (attribute.equals(SearchOperandLookup.SERIES_DESCRIPTION))
         {
            if (descriptionTerm != null)
            {

               throw new SeriesMatchException(
                     "Multiple description terms not supported.")
               {
               };
            }
            descriptionTerm = term;
         }
         else if (attribute.equals("DatasetIndex"))
         {
            if (datasetIndexTerm != null)
            {
               throw new SeriesMatchException(
                     "Multiple dataset index terms not supported.")
               {
               };
            }
            datasetIndexTerm = term;
         }
         else
         {
            throw new SeriesMatchException(
                  "Unsupported term in series match: " + term)
            {
            };
         }
      }
      // Missing terms get defaults: blank description text, and dataset index "0", which is
      // displayed as 1.
      if (descriptionTerm == null)
      {
         descriptionTerm = new Term(SearchOperandLookup.SERIES_DESCRIPTION,
               Operator.CONTAINSALL, EMPTY_TEXT);
      }
      else
      {
         validateOperator(descriptionTerm);
      }
      if (datasetIndexTerm == null)
      {
         datasetIndexTerm = new Term("DatasetIndex", Operator.EQUALS, "0");
      }
      else
      {
         validateOperator(datasetIndexTerm);
      }
   }

   public void bindSelection(SeriesMatchSelection selection)
   {
      // Values must be committed before the newly bound values can be used
      onRefresh();
      // onRefresh has already committed the controls into the old selection before it is replaced
      // here.
      this.selection = selection;
      // This stops the deselect event for the old name from committing that name into the new
      // selection.
      updatingSelection = false; // Disable committing from the listener
      // Refresh the editor with the selection provided:
      matchNameBox.setSelectedItem(selection.getMatch().getName());
      updatingSelection = true;
      // Reloads the name box, the check box and the criterion controls from the newly bound match.
      onDeactivate(); // Force refresh based on the newly selected match
   }


   private void setControlsLocked(boolean locked)
   {
      // Locking stops typing in the name box, but an existing name can still be picked from the
      // list.
      matchNameBox.setEditable(!locked);
      termEditor.setEnabled(!locked);
      datasetLabel.setEnabled(!locked);
      datasetIndexField.setEnabled(!locked);
   }

   @Override
public void itemStateChanged(ItemEvent event)
   {
      if (event.getSource() == matchNameBox) // Match renamed
      {
         onNameSelected(event);
      }
      else if (event.getSource() == priorStudyBox)
      {
         onPriorStudyToggled(event);
      }
      else
      {
         // Events from any other source are logged and otherwise ignored.
         Log.error("Unexpected itemStateChanged event, from "
               + event.getSource());
      }
   }


   private void onPriorStudyToggled(ItemEvent event)
   {
      String selectedItem = (String) matchNameBox.getSelectedItem();
      // Prior study is pushed to the manager right away under the shown name, separately from
      // commitSelection.
      manager.setPriorStudy(selectedItem,
            event.getStateChange() == ItemEvent.SELECTED);
   }


   private void onNameSelected(ItemEvent event)
   {
      String nameChoice = (String) event.getItem();

      // JComboBox fires DESELECTED for the old item before SELECTED for the new one, so
      // previousName holds the old name by the time applySeriesSelection runs.
      if (event.getStateChange() == ItemEvent.DESELECTED) // Name change
      {
         rememberName(nameChoice);
      }
      else
      {
         applySeriesSelection(nameChoice);
      }
   }

   private void applySeriesSelection(String nameChoice)
   {
      // This lock is only provisional: resetEditor or applyMatch sets the final state below.
      boolean locked = nameChoice != SeriesMatchManager.NEW_MATCH.getName();

      setControlsLocked(locked);
      if (nameChoice == EMPTY_TEXT) // Reset to new series
      {
         resetEditor();
      }
      else
      {
         NamedMatch match = manager.findMatch(nameChoice);
         // A name the manager does not know creates a new match if the previous name was blank.
         // Otherwise it renames the previous match.
         if (match == null) // A rename or new name entered?
         {
            if (previousName == EMPTY_TEXT) // Creating name from blank?
            {
               match = new NamedMatch(nameChoice);
               manager.addMatch(match);
               matchNameBox.addItem(nameChoice); // Add the new name to the choices
            }
            else
            {
               manager.renameMatch(previousName, nameChoice);
               replaceItem(matchNameBox, previousName, nameChoice);
               match = manager.findMatch(nameChoice);
            }
         }
         if (match == null)
         {
            // Reached when the match is still missing after the create or rename.
            String operation = previousName == EMPTY_TEXT ? "create" : "rename";

            Log.error("Confused editor state: " + operation + " failed?");
         }
         else
         {
            selection.setMatchName(nameChoice);
            applyMatch(match);
            // The manager is updated only after the controls show the match.
            manager.updateMatch(match, nameChoice);
         }
      }
   }

   // Remember current name so we can change it if it's not an entry from the
   // name combo box
   private void rememberName(String nameChoice)
   {
      previousName = nameChoice;
      if (updatingSelection)
      {
         // Committing on deselect saves the controls into the outgoing match before the new name
         // loads.
         commitSelection(nameChoice);
      }
   }

   // Replace one item by another, maintaining order.
   private static void replaceItem(JComboBox box, Object removeItem,
         Object addItem)
   {
      // Every equal entry is replaced in place. For example, [A, B, C] with B replaced by X gives
      // [A, X, C].
      for (int i = 0; i < box.getItemCount(); i++)
      {
         if (box.getItemAt(i).equals(removeItem))
         {
            box.removeItemAt(i);
            box.insertItemAt(addItem, i);
         }
      }
   }
}

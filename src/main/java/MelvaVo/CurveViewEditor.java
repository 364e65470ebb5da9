/*
 * Editor for MR dataset-type matching rules that adds two modifier fields to the inherited
 * orientation, contrast and slab controls. Each MRViewModifier goes to the sequence field if it is
 * one of the ten sequence modifiers, or to the options field if it is FAT_SAT or THREED.
 * applyConfiguration loads a StudyContext into these controls, and buildDatasetType turns the
 * current selections back into an MRDatasetType. The static helpers split an existing type's
 * modifiers the same way.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.MRViewModifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class CurveViewEditor extends ReformatFilterBase {
   public static final String OPTIONS_TITLE = "Options";
   public static final String SEQUENCE_TITLE = "Sequence";
   private static final List sequenceModifiers;
   private static final List optionModifiers;
   /**
    * buildDatasetType reads a single value from this field but a list of values from the options
    * field.
    */
   private final SelectionField sequenceCriteria;
   private final SelectionField optionCriteria;

   public CurveViewEditor(StudyContext context, ValueChangeCallback callback) {
      super(context, callback);
      this.sequenceCriteria = SelectionField.create("Sequence", true, "Any", sequenceModifiers, callback);
      this.optionCriteria = SelectionField.create("Options", false, optionModifiers, callback);
   }

   @Override
   public boolean isComplete() {
      // The editor is incomplete if the inherited checks fail or if either modifier field reports
      // itself invalid.
      return super.isComplete() && this.sequenceCriteria.isValid() && this.optionCriteria.isValid();
   }

   @Override
   public void applyConfiguration(StudyContext context) {
      // A null context resets every control to its empty state.
      if(context == null) {
         this.getOrientationFilter().clearSelection();
         this.getContrastFilter().clearSelection();
         this.sequenceCriteria.clearSelection();
         this.optionCriteria.clearSelection();
         this.getSlabOptions().reset();
      } else {
         this.getSlabOptions().setValue(context.getReformatData());
         // The dataset type must be an MRDatasetType; any other type throws ClassCastException
         // here.
         MRDatasetType sq = (MRDatasetType)context.getDatasetType();
         this.getOrientationFilter().setValue(sq.getOrientation());
         this.getContrastFilter().setValue(sq.getContrastPresence());
         // Both fields are cleared first so that modifiers from an earlier configuration do not
         // remain. Example: modifiers {T2, FAT_SAT} put T2 in the sequence field and FAT_SAT in
         // the options field.
         this.sequenceCriteria.clearSelection();
         this.optionCriteria.clearSelection();
         Iterator iterator = sq.getModifiers().iterator();

         while(iterator.hasNext()) {
            MRViewModifier modifier = (MRViewModifier)iterator.next();
            // With assertions disabled, a modifier that is in neither list is skipped.
            assert sequenceModifiers.contains(modifier) || optionModifiers.contains(modifier);

            if(sequenceModifiers.contains(modifier)) {
               this.sequenceCriteria.setValue(modifier);
            } else if(optionModifiers.contains(modifier)) {
               this.optionCriteria.setValue(modifier);
            }
         }

      }
   }

   @Override
   public DatasetType buildDatasetType(Match match) {
      // The option selections are copied into a new set, so adding the sequence modifier leaves
      // the field's own list alone. With T2 and FAT_SAT selected, the set becomes {FAT_SAT, T2}; a
      // null sequence selection adds nothing.
      Set set = new HashSet(this.optionCriteria.getSelectedValues());
      if(this.sequenceCriteria.getSelectedValue() != null) {
         set.add(this.sequenceCriteria.getSelectedValue());
      }

      return new MRDatasetType(match, (ViewOrientation)this.getOrientationFilter().getSelectedValue(), (ContrastPresence)this.getContrastFilter().getSelectedValue(), set);
   }

   @Override
   public JComponent createInputPanel() {
      return createSection("Matching Criteria (Input)", CollectionUtilities.finalList(new JComponent[]{this.getOrientationFilter().getComponent(), this.getContrastFilter().getComponent(), this.sequenceCriteria.getComponent(), this.optionCriteria.getComponent()}));
   }

   @Override
   public JComponent createOutputPanel() {
      return createSection("Automatic Image Manipulation (Output)", CollectionUtilities.finalList(new JComponent[]{this.getSlabOptions().getComponent()}));
   }

   /**
    * Returns the first sequence modifier found while iterating the type's modifiers, or null when
    * there is none.
    */
   public static MRViewModifier findSequenceModifier(MRDatasetType sq) {
      Iterator iterator = sq.getModifiers().iterator();

      MRViewModifier modifier;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         modifier = (MRViewModifier)iterator.next();
      } while(!sequenceModifiers.contains(modifier));

      return modifier;
   }

   public static List getOptionModifiers(MRDatasetType sq) {
      return CollectionUtilities.intersection(optionModifiers, sq.getModifiers());
   }

   static {
      sequenceModifiers = CollectionUtilities.finalList(new MRViewModifier[]{MRViewModifier.T1, MRViewModifier.T1_GRE, MRViewModifier.T2, MRViewModifier.T2_GRE, MRViewModifier.PD, MRViewModifier.DWI, MRViewModifier.ADC, MRViewModifier.EXP_ADC, MRViewModifier.STIR, MRViewModifier.FLAIR});
      optionModifiers = CollectionUtilities.finalList(new MRViewModifier[]{MRViewModifier.FAT_SAT, MRViewModifier.THREED});
   }
}

/*
 * Builds the Swing actions of a step editing toolbar and keeps their enabled and selected states
 * in step with the current step of a StepModelList. A StepListener registered on the selection
 * coordinator updates currentStep and stepList and calls refreshActions, which recomputes
 * enabling, toggle selection and the move buttons. New and edit run an asynchronous step editor;
 * while it runs, the busy flag disables the actions and is reported through onChange, and the
 * editor's result is then inserted into the list. Option toggles change the step's state set and
 * report the list to stepSaver.
 */
package MelvaVo;

import com.google.common.base.Function;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.tools.lib.concurrent.easyasync.EasyAsync;
import com.syrobex.viewer.layout.protocol.StepOption;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ProtocolStepActions implements ViewerActions {
   private static final int ICON_SIZE = 20;
   
   private static final String NEW_STEP_LABEL = "New Step";
   private static final String DUPLICATE_STEP_LABEL = "Duplicate Step";
   private static final String EDIT_STEP_LABEL = "Edit Step";
   
   
   @Override
   public Action getNewSessionAction() {
    return newAction;
   }
   
   @Override
   public Action getAdvancedLayoutAction() {
    return duplicateAction;
   }
   
   @Override
   public Action getRotateAction() {
    return editAction;
   }
   
   @Override
   public Action getMenuAction() {
   return cadAction;
   }
   
   @Override
   public Action getLayoutAction() {
    return chestWallAction;
   }
   
   @Override
   public Action getCloseAction() {
    return deleteAction;
   }
   
   @Override
   public Action getZoomAction() {
    return moveLeftAction;
   }
   
   @Override
   public Action getPanAction() {
    return moveRightAction;
   }
   
   @Override
   public Action getToolbarAction() {
    return quadrantAction;
   }
   
   /**
    * Every action is created before refreshActions, which reads all nine of them. stepList starts
    * as the coordinator's active display and is replaced by later listener callbacks.
    */
   public ProtocolStepActions(SeriesSelectionCoordinator selector, final EasyAsync.AsyncFunction function, final Function onChange, final StepModelListener stepSaver) {
      this.onChange = onChange;
      this.stepSaver = stepSaver;
      selector.addSelectionListener(createStepListener());
      stepList = selector.getActiveDisplay();
      newAction = createNewAction(function);
      duplicateAction = createDuplicateAction();
      editAction = createEditAction(function);
      cadAction = createCadAction();
      chestWallAction = createChestWallAction();
      deleteAction = createDeleteAction();
      moveLeftAction = createMoveLeftAction();
      moveRightAction = createMoveRightAction();
      quadrantAction = createQuadrantAction();
   
      refreshActions();
   }
   
   private StepListener createStepListener() {
      return new StepListener() {
         @Override
         public void onStepSet(StepModelList stepList, DataSourceView step) {
            ProtocolStepActions.this.stepList = stepList;
            currentStep = step;
            refreshActions();
         }
         
         @Override
         public void onStepCleared() {
            // stepList is left as it was, so new steps still append to it.
            currentStep = null;
            refreshActions();
         }
         
         @Override
         public void onStepSelected(StepModelList stepList) {
            // Reselecting a list is treated as setting its selected step as current.
            onStepSet(stepList, stepList.getSelectedStep());
         }
      };
   }
   
   private void refreshActions() {
      updateEnabledState();
      updateSelectionState();
      
      updateMoveEnabled();
   }
   
   private void updateSelectionState() {
      // All three toggles are cleared first, so a step without an option, or a step that is not a
      // StatefulItem, shows them unselected.
      setToolsSelected(false);
      
      if (!(currentStep instanceof StatefulItem)) {
         return;
      }
      
      StatefulItem pd = (StatefulItem)currentStep;
      
      if (pd.getStateSet().contains(StepOption.MAMMOGRAPHY_CAD)) {
         cadAction.putValue(Action.SELECTED_KEY, true);
      }
      if (pd.getStateSet().contains(StepOption.QUARTER_MAGNIFICATION)) {
         quadrantAction.putValue(Action.SELECTED_KEY, true);
      }
      if (pd.getStateSet().contains(StepOption.CHEST_WALL)) {
         chestWallAction.putValue(Action.SELECTED_KEY, true);
      }
   }
   
   private void setToolsSelected(boolean selected) {
      cadAction.putValue(Action.SELECTED_KEY, selected);
      quadrantAction.putValue(Action.SELECTED_KEY, selected);
      chestWallAction.putValue(Action.SELECTED_KEY, selected);
   }
   
   private void updateEnabledState() {
      // onChange receives true when idle and false while the step editor runs.
      onChange.apply(!busy);
      newAction.setEnabled(!busy);
      
      KeyedSet steplet = currentStep == null ? null : currentStep.getSource();
      
      // Duplicate, edit and the option toggles need a step whose source exists, is supported by
      // StepDefinitionUtils and is not active, with no editor running. Delete only needs a source
      // and no editor running.
      boolean enabled = steplet != null && StepDefinitionUtils.isSupported(steplet) && !currentStep.getSource().isActive() && !busy;
      
      duplicateAction.setEnabled(enabled);
      editAction.setEnabled(enabled);
      deleteAction.setEnabled(steplet != null && !busy);
      
      // Each toggle also needs its option to be compatible with the step source.
      cadAction.setEnabled(enabled && MammographyStepCompatibility.isCompatible(steplet, StepOption.MAMMOGRAPHY_CAD));
      quadrantAction.setEnabled(enabled && MammographyStepCompatibility.isCompatible(steplet, StepOption.QUARTER_MAGNIFICATION));
      chestWallAction.setEnabled(enabled && MammographyStepCompatibility.isCompatible(steplet, StepOption.CHEST_WALL));
   }
   
   private void updateMoveEnabled() {
      if (currentStep == null) {
         moveLeftAction.setEnabled(false);
         moveRightAction.setEnabled(false);
         return;
      }
      
      int index = getCurrentIndex();
      boolean canMoveLeft = true;
      boolean canMoveRight = true;
      // For example, in a list of 3, index 0 allows only right, index 2 allows only left, and a
      // list of 1 allows neither.
      if (index == 0) {
         canMoveLeft = false;
      }
      if (index == stepList.size() - 1) {
         canMoveRight = false;
      }
      // Both moves stay disabled while busy, even where the position would allow them.
      boolean enabled = !busy;
      moveLeftAction.setEnabled(enabled && canMoveLeft);
      moveRightAction.setEnabled(enabled && canMoveRight);
   }
   
   private final Action newAction;
   private final Action duplicateAction;
   private final Action editAction;
   private final Action cadAction;
   private final Action chestWallAction;
   private final Action deleteAction;
   private final Action moveLeftAction;
   private final Action moveRightAction;
   private final Action quadrantAction;
   
   /**
    * The step the actions act on; when it is null, every action except new is disabled.
    */
   private DataSourceView currentStep;
   
   private StepModelList stepList;
   
   /**
    * True from the start of runStepEditor until its result is handled.
    */
   private boolean busy = false;
   private final Function onChange;
   private final StepModelListener stepSaver;
   
   private Action createDuplicateAction() {
      return new AbstractAction(DUPLICATE_STEP_LABEL) {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("copy-24x24.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            // Works on the list's selected step, not on currentStep.
            stepList.duplicateStep(stepList.getSelectedStep());
         }
      };
   }
   
   private Action createNewAction(final EasyAsync.AsyncFunction function) {
      return new AbstractAction(NEW_STEP_LABEL) {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("document_plain_new24x24.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            final int index;
            
            // New steps go right after the current one, else at the end of the list, else at 0
            // when there is no list; for example, a current step at index 1 gives index 2.
            if (currentStep != null) {
               index = getCurrentIndex() + 1;
            } else if (stepList != null) {
               index = stepList.size();
            } else {
               index = 0;
            }
            
            runStepEditor(function, null, index, false);
         }
      };
   }
   
   private Action createEditAction(final EasyAsync.AsyncFunction function) {
      return new AbstractAction(EDIT_STEP_LABEL) {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("pencil24x24.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            // Passes the current step's source to the editor and asks for the result to replace it
            // at the same index.
            runStepEditor(function, currentStep.getSource(), getCurrentIndex(), true);
         }
      };
   }
   
   private void runStepEditor(EasyAsync.AsyncFunction function, KeyedSet steplet, final int index, final boolean replace) {
      // The actions are disabled before the editor starts, so another new or edit cannot be
      // triggered through them while it is open.
      busy = true;
      refreshActions();
      function.apply(steplet, new AsyncReturn() {
         @Override
         public void set(AsyncResult result) {
            try {
               
               handleEditorResult(index, replace, result);
            } finally {
               // This runs in finally, so busy is cleared and the actions are re-enabled even when
               // handling the result throws.
               busy = false;
               refreshActions();
            }
         }
      });
   }
   
   private void handleEditorResult(int index, boolean replace, AsyncResult result) {
      try {
         // If get throws CancellationException, the list is left untouched; an ExecutionException
         // is logged and also changes nothing.
         KeyedSet newStepLet = (KeyedSet)result.get();
         
         if (replace) {
            // Removing first and then inserting at the same index keeps an edited step in its
            // place; the inserted step is then selected.
            stepList.removeStepAt(index);
         }
         stepList.insertStep(newStepLet, index);
         selectStepAfterRemoval(index);
      } catch (CancellationException e) {
         /* do nothing */
      } catch (ExecutionException e) {
         DebugUtilities.printException("Unexpected exception calling the embedded step protocol editor", e);
      }
   }
   
   private Action createCadAction() {
      return new AbstractAction("CAD") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("showHideCAD24.png", ICON_SIZE, ICON_SIZE));
            putValue(Action.SELECTED_KEY, false);
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            toggleStepOption(currentStep, StepOption.MAMMOGRAPHY_CAD);
         }
      };
   }
   
   private Action createQuadrantAction() {
      return new AbstractAction("Quadrant") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("quadrant20.png", ICON_SIZE, ICON_SIZE));
            putValue(Action.SELECTED_KEY, false);
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            toggleStepOption(currentStep, StepOption.QUARTER_MAGNIFICATION);
         }
      };
   }
   
   private Action createChestWallAction() {
      return new AbstractAction("Chest wall to chest wall") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("mirrorComparison.png", ICON_SIZE, ICON_SIZE));
            putValue(Action.SELECTED_KEY, false);
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            toggleStepOption(currentStep, StepOption.CHEST_WALL);
         }
      };
   }
   
   private Action createDeleteAction() {
      return new AbstractAction("Delete") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("remove.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            // The index is read before removal so that the neighbour at that position can be
            // selected afterwards.
            int index = getCurrentIndex();
            Log.trace("Deleting step #" + index + '.');
            stepList.removeStep(currentStep);
            selectStepAfterRemoval(index);
            
            updateMoveEnabled();
         }
      };
   }
   
   private void selectStepAfterRemoval(int index) {
      // Nothing is selected once the list is empty.
      if (stepList.size() == 0) {
         return;
      }
      
      // Selects the step that slid into the removed slot, or the last one if the slot is past the
      // end; for example, removing index 2 of 3 leaves 2 steps and selects index 1.
      if (index < stepList.size()) {
         stepList.selectStep(stepList.getStepAt(index));
      } else {
         stepList.selectStep(stepList.getStepAt(stepList.size() - 1));
      }
   }
   
   private Action createMoveLeftAction() {
      return new AbstractAction("Move Left") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("navigate_left.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            int orig = getCurrentIndex();
            // Guards the same edges that updateMoveEnabled uses, in case the action fires while
            // the step is at the edge.
            if (orig == 0) {
               return;
            }
            
            int newPosition = orig - 1;
            Log.trace("Moving step to left: from position " + orig + " to position " + newPosition);
            stepList.moveStep(orig, newPosition);
            updateMoveEnabled();
         }
      };
   }
   
   private Action createMoveRightAction() {
      return new AbstractAction("Move Right") {
         {
            putValue(Action.SMALL_ICON, IconLoader.getScaledIcon("navigate_right.png", ICON_SIZE, ICON_SIZE));
         }
         
         @Override
         public void actionPerformed(ActionEvent e) {
            int orig = getCurrentIndex();
            if (orig == stepList.size() - 1) {
               return;
            }
            
            int newPosition = orig + 1;
            Log.trace("Moving step to right: from position " + orig + " to position " + newPosition);
            stepList.moveStep(orig, newPosition);
            updateMoveEnabled();
         }
      };
   }
   
   private void toggleStepOption(DataSourceView step, StepOption option) {
      StatefulItem pd = (StatefulItem)step;
      // The state set is copied, changed and handed back through updateState rather than edited in
      // place.
      Set toggled = new HashSet(pd.getStateSet());
      if (toggled.contains(option)) {
         Log.trace("Removing " + option + " option.");
         toggled.remove(option);
      } else {
         Log.trace("Setting " + option + " option.");
         toggled.add(option);
      }
      pd.updateState(toggled);
      // stepSaver is told the whole list changed after every toggle.
      stepSaver.onModelChanged(stepList);
   }
   
   private int getCurrentIndex() {
      // currentStep must be non-null here; every caller either checks it or runs from an action
      // that is enabled only when there is a step.
      return stepList.indexOfStep((ViewStateHolder)currentStep);
   }
}

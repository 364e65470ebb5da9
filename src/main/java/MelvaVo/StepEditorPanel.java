/*
 * Builds the Step Editor Swing panel. Its top holds the list of monitor step layouts, a stretch
 * option and the OK/Cancel actions; a view library sits below, and both share one SelectionModel.
 * Three flags drive updateButtons: Cancel is disabled only while busy, and OK also requires that
 * the list has reported its items and that every considered step has non-empty datasets. OK
 * obtains its result from an inner KeyedValue, which rebuilds the template from the current
 * selections and collapsed state. Repository item changes are forwarded to the list. dispose
 * unregisters the library and repository listeners.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.viewer.layout.protocol.StepOption;
import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;
import com.syrobex.viewer.layout.protocol.persistence.ProtocolItemRepositoryEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class StepEditorPanel {
   private static final String STRETCH_LABEL = "Stretch the first monitor's layout over all monitors";
   private static final String STEP_EDITOR_TITLE = "Step Editor";
   private final OkCancelPanel actions;
   /**
    * Starts false and becomes true on the list's first item report; both the OK button and the
    * KeyedValue's isValid read it.
    */
   private boolean valid;
   /**
    * Mirrors the view library's editing-state flag; while it is true, both OK and Cancel are
    * disabled.
    */
   private boolean busy;
   /**
    * False when any considered step holds a dataset of the empty dataset type.
    */
   private boolean datasetsReady;
   private final JPanel panel;
   private final ViewLibraryPanel viewLibrary;
   private final SelectionModel selectionModel;
   private final ScrollableListPanel scrollList;
   private final EditingStateListener listener;
   private final ProtocolTemplate template;
   private final ProtocolItemRepositoryListener repositoryListener;
   private final DisplayHost host;

   public StepEditorPanel(ProtocolTemplate t, DisplayHost host, boolean allowEdit, AsyncReturn callback) {
      this.template = t;
      this.host = host;
      List steps = t.getSteps();
      this.selectionModel = new SelectionModel();
      boolean single = host.getSecondary().isEnabledFor(new CriteriaGroupWrapper(t));
      // The list starts collapsed when the template already carries SINGLE_MONITOR, and the
      // stretch checkbox starts checked to match.
      boolean collapsed = t.getSupportedOptions().contains(StepOption.SINGLE_MONITOR);
      this.scrollList = new ScrollableListPanel(steps, this.selectionModel, single);
      this.scrollList.setCollapsed(collapsed);
      // Uses the same collapsed flag that was just applied to the list; with only one step, a
      // blank panel replaces the checkbox.
      JComponent monitorOption = createMonitorOption(collapsed, this.scrollList, steps.size());
      // The OK panel reads its value and validity from the KeyedValue built by createHost.
      this.actions = OkCancelPanel.create(callback, createHost());
      this.viewLibrary = ViewLibraryPanel.createWithTargets(host, this.selectionModel, allowEdit);
      this.listener = createFlagListener();
      this.viewLibrary.registerListener(this.listener);
      this.panel = createLayout(this.viewLibrary.getContentComponent(), this.scrollList.getComponent(),
            this.actions.getComponent(), monitorOption);
      // From here on, each list update recomputes readiness and sets valid.
      this.scrollList.addListener(createListConsumer());
      this.valid = false;
      this.busy = false;
      // checkDatasets reads the list's collapsed state, so this call must follow the list's
      // creation and setCollapsed.
      this.datasetsReady = checkDatasets(steps);
      updateButtons();
      this.repositoryListener = new ProtocolItemRepositoryListener() {
         public void handleItemEvent(StudyContext os, ProtocolItemRepositoryEvent event) {
            switch (event) {
               // Both item-change events fall through to onItemChanged; every other event is
               // ignored.
               case PRIVATE_ITEM_CHANGED:
               case PUBLIC_ITEM_CHANGED:
                  StepEditorPanel.this.onItemChanged(os);
               default:
            }
         }

         @Override
         public void onRepositoryEvent(Identified xu, ProtocolItemRepositoryEvent event) {
            handleItemEvent((StudyContext)xu, event);
         }
      };
      // Registered last; dispose removes it again.
      host.getOverlay().addRepositoryListener(this.repositoryListener);
   }

   private static JComponent createMonitorOption(boolean collapsed, final ScrollableListPanel list, int stepCount) {
      // A single step has nothing to stretch across monitors, so an empty placeholder takes the
      // checkbox's place.
      if (stepCount == 1) {
         return new JPanel();
      } else {
         AbstractAction stretch = new AbstractAction("Stretch the first monitor's layout over all monitors") {
            {
               // SwingSelectedKey is Action.SELECTED_KEY, so the checkbox starts checked when the
               // list is collapsed.
               this.putValue("SwingSelectedKey", collapsed);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
               AbstractButton b = (AbstractButton)e.getSource();
               list.setCollapsed(b.getModel().isSelected());
            }
         };
         return new JCheckBox(stretch);
      }
   }

   public void dispose() {
      this.viewLibrary.detachListener();
      this.host.getOverlay().removeRepositoryListener(this.repositoryListener);
   }

   public JComponent getComponent() {
      return this.panel;
   }

   public ProtocolTemplate getTemplate() {
      return this.template;
   }

   private ListConsumer createListConsumer() {
      return new ListConsumer() {
         @Override
         public void setItems(List items) {
            // Each list update recomputes dataset readiness from the new items and marks the
            // editor valid.
            StepEditorPanel.this.datasetsReady = StepEditorPanel.this.checkDatasets(items);
            StepEditorPanel.this.valid = true;
            StepEditorPanel.this.updateButtons();
         }
      };
   }

   private void updateButtons() {
      this.actions.setCancelEnabled(!this.busy);
      // Example: not busy and datasets ready, but no list update yet (valid false), leaves OK
      // disabled while Cancel is enabled.
      this.actions.setOkEnabled(!this.busy && this.datasetsReady && this.valid);
   }

   private boolean checkDatasets(List items) {
      // When collapsed, only the first step counts and items must hold at least one step; for
      // example, with three steps collapsed, only index 0 is checked. An empty uncollapsed list
      // checks nothing and returns true.
      int size = this.scrollList.isCollapsed()?1:items.size();

      for(int i = 0; i < size; ++i) {
         Iterator iterator = ((MonitorLayout)items.get(i)).getDatasets().iterator();

         while(iterator.hasNext()) {
            StudyContext os = (StudyContext)iterator.next();
            // Compared by identity against the shared empty dataset type instance.
            if(os.getDatasetType() == EmptyDatasetType.INSTANCE) {
               return false;
            }
         }
      }

      return true;
   }

   private KeyedValue createHost() {
      return new KeyedValue() {
         @Override
         public KeyedSet getKey() {
            // A fresh template is built on every call, so the key always reflects the current
            // selections.
            return new CriteriaGroupWrapper(this.buildTemplate());
         }

         private ProtocolTemplate buildTemplate() {
            // The options are copied so that adding or removing SINGLE_MONITOR leaves the source
            // template's options unchanged.
            Set options = new HashSet(StepEditorPanel.this.template.getSupportedOptions());
            if (StepEditorPanel.this.scrollList.isCollapsed()) {
               options.add(StepOption.SINGLE_MONITOR);
            } else {
               options.remove(StepOption.SINGLE_MONITOR);
            }

            // Applies the adjusted options first, then the list's current selections as steps. For
            // example, a collapsed list adds SINGLE_MONITOR even when the template lacked it.
            return ProtocolTemplate.withSteps(ProtocolTemplate.withOptions(StepEditorPanel.this.template, options), StepEditorPanel.this.scrollList.getSelections());
         }

         public KeyedSet createKeyCopy() {
            // getValue returns this wrapper around a ProtocolTemplate constructed from the freshly
            // built one.
            return new CriteriaGroupWrapper(new ProtocolTemplate(this.buildTemplate()));
         }

         @Override
         public boolean isValid() {
            return StepEditorPanel.this.valid;
         }

         @Override
         public Object getValue() {
            return this.createKeyCopy();
         }
      };
   }

   private EditingStateListener createFlagListener() {
      return new EditingStateListener() {
         @Override
         public void onFlagChanged(boolean on) {
            // Called by the view library when its editing flag changes; busy blocks both buttons.
            StepEditorPanel.this.busy = on;
            StepEditorPanel.this.updateButtons();
         }
      };
   }

   private static JPanel createBottomBar(JComponent layout, JComponent actions, JComponent stretch) {
      JPanel bottom = new JPanel();
      // Axis 0 is BoxLayout.X_AXIS. The strut lines the stretch option up with the list's left
      // inset, and the glue pushes the actions to the right edge.
      bottom.setLayout(new BoxLayout(bottom, 0));
      bottom.add(Box.createHorizontalStrut(layout.getInsets().left));
      bottom.add(stretch);
      bottom.add(Box.createHorizontalGlue());
      bottom.add(actions);
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(new EmptyBorder(5, 5, 5, 5));
      panel.add(layout, "Center");
      panel.add(bottom, "South");
      return panel;
   }

   private static JPanel createLayout(JComponent library, JComponent list, JComponent actions, JComponent stretch) {
      JPanel base = ViewEditorPanels.createTitledPanel("Step Editor");
      // Orientation 0 is JSplitPane.VERTICAL_SPLIT: list, stretch option and actions go on top,
      // the library below, with the divider starting 210 pixels down.
      JSplitPane split = new JSplitPane(0);
      split.setContinuousLayout(true);
      split.setDividerLocation(210);
      split.setTopComponent(createBottomBar(list, actions, stretch));
      split.setBottomComponent(library);
      base.add(split, "Center");
      base.validate();
      return base;
   }

   private void onItemChanged(StudyContext ds) {
      this.scrollList.applyState(ds);
   }
}

/*
 * Builds the thumbnail block for one study. The constructor asks the task builder for a
 * StudyPanel, which supplies the header and details components. It also wraps each model binding
 * in a ThumbnailSet, keyed by the model's series UID. createPanel stacks the header, the optional
 * details panel and every thumbnail in one grid-bag column. Load states and disposal go through
 * that series map. getX works only after createPanel, because the panel field is first set there.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class StudyThumbnailGroup {

   private final SessionStudy study;
   private JPanel panel;

   private final StudyPanel layout;
   private final ImmutableMap seriesPanels;

   public StudyThumbnailGroup(SessionStudy study, ImmutableList bindings,
         SeriesSplittingPolicy splittingPolicy, LoadTaskFactory taskFactory,
         SeriesLookup seriesLookup, DisplaySettings settings, ConnectionParamsProvider connParams,
         SeriesTaskFactory taskBuilder, EventDispatcher promptEvent,
         EventDispatcher expansionDispatcher, PopupPositioner manager, boolean allowDrag,
         Executable action, boolean isFullset) {
      // Guava's checkNotNull throws NullPointerException before any work starts, so a null study,
      // binding list or task builder never produces a half-built group.
      this.study = Preconditions.checkNotNull(study);
      Preconditions.checkNotNull(bindings);
      Preconditions.checkNotNull(taskBuilder);
      layout = taskBuilder.createTask(study, isFullset);
      seriesPanels = buildSeriesPanels(bindings, splittingPolicy, taskFactory, seriesLookup, settings,
                                       connParams, promptEvent, expansionDispatcher, manager, allowDrag, new MammographyViewTracker(), action);
      // Drag support is installed last, after layout and seriesPanels have been assigned.
      DragSupportInstaller.installDragSupport(this, manager);
   }

   private ImmutableMap buildSeriesPanels(ImmutableList bindings, SeriesSplittingPolicy splittingPolicy,
         LoadTaskFactory taskFactory, SeriesLookup seriesLookup,
         DisplaySettings settings, ConnectionParamsProvider connParams,
         EventDispatcher promptEvent, EventDispatcher expansionDispatcher,
         PopupPositioner manager, boolean allowDrag, MammographyViewTracker mammographyViewTracker,
         Executable action) {
      ImmutableMap.Builder builder = ImmutableMap.builder();
      for(Iterator iterator = bindings.iterator(); iterator.hasNext();) {
         ModelBinding binding = (ModelBinding) iterator.next();
         // Guava's ImmutableMap builder throws IllegalArgumentException at build time on a
         // repeated key, so two bindings with the same series UID make construction fail.
         builder.put(binding.getModel().getSeriesUid(),
               new ThumbnailSet(binding.getModel(), binding.getListener(), splittingPolicy, taskFactory, seriesLookup,
            		   settings, connParams, promptEvent, expansionDispatcher, manager, allowDrag,
                     mammographyViewTracker, action));
      }
      return builder.build();
   }

   public SessionStudy getStudy() {
      return study;
   }

   public JComponent createPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBagBuilder builder = new GridBagBuilder();
      // y is the next position passed to setLocation, and it goes up by one for each component
      // added.
      int y = 0;

      panel.add(getHeader(), builder
            .setLocation(y, 0)
            .setAnchor(GridBagConstraints.NORTHWEST)
            .setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
            .getConstraints());
      y++;
      JComponent titleBar = getTitleBar();
      // With no details panel, the thumbnails start at position 1 instead of 2. For example, a
      // details panel and three thumbnails fill positions 0 to 4.
      if(titleBar != null) {
         panel.add(titleBar, builder
               .setLocation(y++, 0)
               .setAnchor(GridBagConstraints.NORTHWEST)
               .setFill(GridBagConstraints.VERTICAL, 0.0, 1.0)
               .getConstraints());
      }
      for(Iterator iterator = getItems().iterator(); iterator.hasNext();) {
         ViewerComponent component = (ViewerComponent) iterator.next();
         panel.add(component.getComponent(),
            builder.setLocation(y++, 0)
            .setAnchor(GridBagConstraints.NORTHWEST)
            .setFill(GridBagConstraints.BOTH, 1.0, 1.0)
            .getConstraints());
      }
      // The local variable shadows the field. Every call builds a new panel and replaces the
      // stored one, which is the panel getX reads.
      this.panel = panel;
      return this.panel;
   }

   public JComponent getHeader() {
      return layout.getInfoPanel();
   }

   public JComponent getFooter() {
      return layout.getHeaderPanel();
   }

   public JComponent getToolbar() {
      return layout.getInfoDragHandle();
   }

   public JComponent getStatusBar() {
      return layout.getHeaderDragHandle();
   }

   public JComponent getTitleBar() {
      return layout.getDetailsPanel();
   }

   /**
    * Builds a new list on each call, taking the thumbnails of each set in the map's insertion
    * order, which is the order of the bindings.
    */
   public ImmutableList getItems() {
      ImmutableList.Builder builder = ImmutableList.builder();
      for(Iterator iterator = seriesPanels.values().iterator(); iterator.hasNext();) {
         ThumbnailSet set = (ThumbnailSet) iterator.next();
         builder.addAll(set.getThumbnails());
      }
      return builder.build();
   }

   public void refresh() {
      layout.refresh();
   }

   public void setEnabled(boolean isEnabled) {
      layout.updateBackground(isEnabled);
   }

   /**
    * Throws NullPointerException until createPanel has run.
    */
   public int getX() {
      return panel.getX();
   }

   public void setLoadStatus(String seriesId, LoadStatus state) {
      // Unknown series IDs are ignored, not reported.
      if(!seriesPanels.containsKey(seriesId)) {
         return;
      }
      ((ThumbnailSet) seriesPanels.get(seriesId)).setState(state);
   }


   /**
    * Detaches the study listener and disposes every ThumbnailSet; the built panel itself is left
    * in place.
    */
   public void clear() {
      layout.removeStudyListener();

      for(Iterator iterator = seriesPanels.values().iterator(); iterator.hasNext();) {
         ThumbnailSet set = (ThumbnailSet) iterator.next();
         set.dispose();
      }
   }
}

/*
 * Toolbar panel for MPR slabbing. It holds orientation buttons, three grouped slab buttons, an
 * oblique toggle, an MPR layout panel and a thumbnail button, separated by thin gray lines.
 * rebuild throws away and recreates every component from a VolumeRenderSettings and sends user
 * choices to a VolumeRenderCallback. The slab buttons push a filter type and a thickness through a
 * RenderOptions adapter. That adapter calls the callback and records the values in a private
 * SlabState, which getThickness and getFilterType read back. Icon sizes follow the resolution
 * manager through applyScale.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.PrintfFormat;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SlabbingPanel extends JPanel
{
   private static final VolumeRenderParameters.FilterType DEFAULT_FILTER = VolumeRenderParameters.FilterType.MPR_MIP;
   /**
    * Starting thickness in mm for the custom button when the settings match neither preset.
    */
   private static final double DEFAULT_THICKNESS = 5.0;
   /**
    * Tolerance used by nearlyEqual when matching a thickness to a preset.
    */
   private static final float EPSILON = 0.001f;
   /**
    * If the start value is above this, the second preset becomes the original-thickness option. At
    * or below it, the preset uses this value.
    */
   private static final double THICK_THRESHOLD = 2.5;
   private static final String ORIGINAL_THICKNESS_TEXT = "- original thickness";

   private static final ImageIcon thickIcon = IconLoader.getIcon("thick-slabbing-icon.png");
   private static final ImageIcon thinIcon = IconLoader.getIcon("thin-slabbing-icon.png");
   private static final ImageIcon customIcon = IconLoader.getIcon("custom-slabbing-icon.png");
   private static final PrintfFormat thicknessFormat = new PrintfFormat("%.3f");

   private AbstractButton axialButton;
   private AbstractButton coronalButton;
   private AbstractButton sagittalButton;
   private AbstractButton obliqueButton;
   private AbstractButton thumbnailButton;
   private MprLayoutPanel mprLayoutPanel;
   private AbstractButton thinButton;
   private AbstractButton thickButton;
   private SlabFilterButton customButton;
   private final PopupLayer popupLayer;
   private final SlabState slabState;
   private final AdvancedSession viewer;
   /**
    * Every button of the current build that is rescaled. It is cleared on each rebuild so scaling
    * reaches only the current buttons.
    */
   private final Set buttons = new HashSet();

   public SlabbingPanel(AdvancedSession advancedViewer) {
      super(new GridBagLayout());
      this.viewer = advancedViewer;
      this.slabState = new SlabState();
      popupLayer = new PopupLayer(this);
      // Builds once with empty settings and a no-op callback. This happens before registering with
      // the resolution manager, so mprLayoutPanel exists whenever applyScale is called back.
      rebuild(VolumeRenderSettings.EMPTY, VolumeRenderCallback.NONE);
      registerResolutionManager();
   }

   public void setSlabbing(VolumeRenderSettings onChangeCallback) {
      // The same object serves as both settings and callback, so VolumeRenderSettings must also be
      // a VolumeRenderCallback.
      rebuild(onChangeCallback, onChangeCallback);
   }

   public void rebuild(VolumeRenderSettings settings, VolumeRenderCallback renderer) {
      // Everything is torn down, and all button fields are replaced with new instances.
      removeAll();
      buttons.clear();
      GridBagBuilder builder = new GridBagBuilder().setInsets(0, 0, 0, 0);
      final LayoutSelectionListener listener = ToolbarFactory.adaptDelegate(renderer);

      // Orientation
      addOrientationButtons(listener, builder);

      addSeparator(builder);

      // Slab Thickness
      addThicknessButtons(settings, renderer, builder);

      addSeparator(builder);

      // MPR Layout
      addObliqueButton(listener, builder);

      addMprLayout(settings, listener, builder);

      // Create Thumbnail
      addThumbnailButton(listener, builder);

      addSeparator(builder);

      // Each rebuild rescales with ScaleFactor.ONE, not with the last factor the resolution
      // manager passed in.
      applyScale(ScaleFactor.ONE);
      revalidate();
      repaint();
   }

   public void applyScale(ScaleFactor factor) {
      // The size is the factor applied to the current view's display scale. It resizes every
      // button in the set and the MPR layout icons.
      final int size = factor.scale(viewer.getCurrentView().getInputHandler().getDisplayScale());
      applyButtonScale(size);
      mprLayoutPanel.updateIcons(factor, size);
   }

   private void registerResolutionManager() {
      ResolutionManager.manage(this,
            new ResolutionManagerComponentUpdater() {
               @Override
               public void updateComponent(final JComponent component, final ScaleFactor scaleFactor_) {
                  applyScale(scaleFactor_);
               }

               @Override
               public Object getUpdaterId() {
                  return SlabbingPanel.class;
               }
            });
   }

   private void applyButtonScale(final int size) {
      for (Iterator iterator = buttons.iterator(); iterator.hasNext();) {
         final AbstractButton current = (AbstractButton) iterator.next();
         ToolbarFactory.scaleButtonIcon(current, size);
      }
   }

   private void addOrientationButtons(LayoutSelectionListener listener, GridBagBuilder builder) {
      axialButton = ToolbarFactory.createPlanesButton(ImagePlanes.AXIAL, ToolbarFactory.axialIcon, "Display axial orientation", listener);
      coronalButton = ToolbarFactory.createPlanesButton(ImagePlanes.CORONAL, ToolbarFactory.coronalIcon, "Display coronal orientation", listener);
      sagittalButton = ToolbarFactory.createPlanesButton(ImagePlanes.SAGITTAL, ToolbarFactory.sagittalIcon, "Display sagittal orientation", listener);

      buttons.add(axialButton);
      buttons.add(coronalButton);
      buttons.add(sagittalButton);

      add(axialButton, builder.getConstraints());
      add(coronalButton, builder.getConstraints());
      add(sagittalButton, builder.getConstraints());
   }

   private void addSeparator(GridBagBuilder builder) {
      // The height comes from the panel's preferred size at this moment, so it depends on the
      // components already added. For example, a preferred height of 30 gives a 1 by 24 line.
      Dimension sep = new Dimension(1, getPreferredSize().height - 6);
      Box.Filler separator = new Box.Filler(sep, sep, sep);
      separator.setBackground(Color.LIGHT_GRAY);
      separator.setForeground(Color.LIGHT_GRAY);
      separator.setOpaque(true);

      Dimension filler = new Dimension(10, 10);
      add(new Box.Filler(filler, filler, filler), builder.getConstraints());
      add(separator, builder.getConstraints());
      add(new Box.Filler(filler, filler, filler), builder.getConstraints());
   }

   private void addObliqueButton(LayoutSelectionListener listener, GridBagBuilder builder) {
      ActionListener lt = ToolbarFactory.createToggleListener(listener);
      obliqueButton = ToolbarFactory.createButton(ToolbarFactory.obliqueControlsIcon, "Oblique tool", lt);
      add(obliqueButton, builder.getConstraints());
      buttons.add(obliqueButton);
   }

   private void addThicknessButtons(VolumeRenderSettings settings, VolumeRenderCallback callback, GridBagBuilder builder) {
      // The end value is the current thickness used for matching below. The start value further
      // down decides the second preset.
      final Double thickness = settings.getEndValue();
      final VolumeRenderParameters.FilterType filterType = settings.getFilterType();

      final RenderOptions options = createRenderOptions(callback);

      // thickButton selects MPR_AVERAGE at 0.0 mm.
      ActionListener listener = createThicknessListener(VolumeRenderParameters.FilterType.MPR_AVERAGE, new Double(0.0), options);
      thickButton = ToolbarFactory.createToggleButton(thinIcon, "Thin " + ORIGINAL_THICKNESS_TEXT, listener);

      Double currentThickness = settings.getStartValue();
      // A start of 1.0 gives forcedThickness 2.5 and the text "Thick (2.500 mm) slabbing with ...
      // filtering". A start of 3.0 gives 0.0 and "Thick - original thickness (3.000 mm)".
      double forcedThickness = currentThickness.doubleValue() > THICK_THRESHOLD ?
            0.0
            : new Double(THICK_THRESHOLD).doubleValue();
      String thickText = currentThickness.doubleValue() > THICK_THRESHOLD ? "Thick " + ORIGINAL_THICKNESS_TEXT
            + " (" + thicknessFormat.sprintf(currentThickness) + " mm)" : "Thick " + describeSlab(new Double(forcedThickness), VolumeRenderParameters.FilterType.MPR_AVERAGE);
      listener = createThicknessListener(VolumeRenderParameters.FilterType.MPR_AVERAGE,
            new Double(forcedThickness),
            options);
      thinButton = ToolbarFactory.createToggleButton(thickIcon, thickText, listener);

      customButton = createCustomButton(settings, options, new Double(0.0), new Double(forcedThickness));

      // The slab state starts from the settings, with the 3D view filters mapped to MPR_AVERAGE.
      // The button matching below uses the raw filter type instead.
      slabState.setFilterType(effectiveFilter(settings));
      slabState.setThickness(thickness);

      // The group allows only one of the three slab buttons to be selected at a time.
      ButtonGroup group = new ButtonGroup();
      group.add(thickButton);
      group.add(thinButton);
      group.add(customButton);

      // End 0.0005 with MPR_AVERAGE selects thickButton. End 2.5 with start 1.0 selects
      // thinButton. End 5.0 with MPR_MIP falls through to customButton.
      if (matches(thickness, new Double(0.0), filterType, VolumeRenderParameters.FilterType.MPR_AVERAGE)) {
         thickButton.setSelected(true);
      }
      else if (matches(thickness, new Double(forcedThickness), filterType, VolumeRenderParameters.FilterType.MPR_AVERAGE)) {
         thinButton.setSelected(true);
      }
      else {
         customButton.setSelected(true);
      }

      Dimension filler = new Dimension(10, 10);
      add(new Box.Filler(filler, filler, filler), builder.getConstraints());
      add(thickButton, builder.getConstraints());
      add(thinButton, builder.getConstraints());
      add(customButton, builder.getConstraints());
      add(new Box.Filler(filler, filler, filler), builder.getConstraints());

      buttons.add(thickButton);
      buttons.add(thinButton);
      buttons.add(customButton);
   }

   private SlabFilterButton createCustomButton(VolumeRenderSettings settings, RenderOptions options, Double zero, Double threshold) {
      final Double thickness = settings.getEndValue();
      final VolumeRenderParameters.FilterType filterType = settings.getFilterType();

      // The settings count as configured only if they match neither preset; then the custom popup
      // starts from them, otherwise from 5.0 mm and MPR_MIP. For example, end 0.0 with MPR_AVERAGE
      // gives the defaults.
      final boolean configured =
            !matches(thickness, zero, filterType, VolumeRenderParameters.FilterType.MPR_AVERAGE)
            && !matches(thickness, threshold, filterType, VolumeRenderParameters.FilterType.MPR_AVERAGE);
      double customThickness = configured ? thickness.doubleValue() : DEFAULT_THICKNESS;
      VolumeRenderParameters.FilterType customFilterType = configured ? filterType : DEFAULT_FILTER;

      return ToolbarFactory.createRenderer(customIcon, settings, options, popupLayer, customThickness, customFilterType);
   }

   private static boolean matches(Double thickness,
         Double forcedThickness,
         VolumeRenderParameters.FilterType filterType,
         VolumeRenderParameters.FilterType expectedType) {
      // Both thickness and filterType must be non-null, because they are unboxed and dereferenced.
      return nearlyEqual(thickness.doubleValue(), forcedThickness.doubleValue()) && filterType.equals(expectedType);
   }

   private static VolumeRenderParameters.FilterType effectiveFilter(VolumeRenderSettings settings) {
      final VolumeRenderParameters.FilterType type = settings.getFilterType();
      // VIEW3D_PARALLEL and VIEW3D_PERSPECTIVE map to MPR_AVERAGE; every other type is returned
      // unchanged.
      final VolumeRenderParameters.FilterType effectiveFilter =
            VolumeRenderParameters.FilterType.VIEW3D_PARALLEL.equals(type)
            || VolumeRenderParameters.FilterType.VIEW3D_PERSPECTIVE.equals(type) ?
                  VolumeRenderParameters.FilterType.MPR_AVERAGE
                  : type;
      return effectiveFilter;
   }

   private String describeSlab(Double thickness, VolumeRenderParameters.FilterType filter) {
      StringBuilder sb = new StringBuilder();
      sb.append("(");
      // For example, 2.5 gives "(2.500 mm) slabbing with " followed by the filter name and "
      // filtering".
      sb.append(thicknessFormat.sprintf(thickness));
      sb.append(" mm) slabbing with ");
      sb.append(ToolbarFactory.filterTypeName(filter));
      sb.append(" filtering");
      return sb.toString();
   }

   private void addMprLayout(VolumeRenderSettings settings, LayoutSelectionListener listener, GridBagBuilder builder) {
      // The same enabled flag both builds the layout panel and sets its MPR selection.
      mprLayoutPanel = new MprLayoutPanel(viewer, settings.isEnabled(), listener);
      mprLayoutPanel.setMprSelected(settings.isEnabled());
      add(mprLayoutPanel, builder.getConstraints());
   }

   private void addThumbnailButton(LayoutSelectionListener listener, GridBagBuilder builder) {
      ActionListener lt = ToolbarFactory.createFormattedRenderer(listener);
      thumbnailButton = ToolbarFactory.createButton(ToolbarFactory.saveThumbnailIcon, "Create thumbnail", lt);

      add(thumbnailButton, builder.getConstraints());
      buttons.add(thumbnailButton);
   }

   private ActionListener createThicknessListener(final VolumeRenderParameters.FilterType filter, final Double thickness, final RenderOptions options)
   {
      return new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // The filter is sent before the thickness. Options also record each value in the slab
            // state, so the state ends up holding this button's values.
            options.onFilterTypeChanged( filter );
            options.onThicknessChanged( thickness );

            getSlabState( SlabbingPanel.this).setFilterType( filter );
            getSlabState( SlabbingPanel.this).setThickness( thickness );
         }
      };
   }

   private RenderOptions createRenderOptions( final VolumeRenderCallback callback ) 
   {
      return new RenderOptions()
      {
         @Override
         public void onThicknessChanged( Double thickness )
         {
            // Each change goes to the callback first, with the thickness passed as the scale, and
            // is then recorded. getThickness and getFilterType report these recorded values.
            callback.setScale( thickness );
            getSlabState( SlabbingPanel.this).setThickness( thickness );
         }

         @Override
         public void onFilterTypeChanged( VolumeRenderParameters.FilterType filter )
         {
            callback.setFilterType( filter );
            getSlabState( SlabbingPanel.this).setFilterType( filter );
         }
      };
   }

   public Double getThickness() {
      return slabState.getThickness();
   }

   public VolumeRenderParameters.FilterType getFilterType() {
      return slabState.getFilterType();
   }

   private static boolean nearlyEqual(double a, double b) {
      return Math.abs(a - b) < EPSILON;
   }

   public static SlabState getSlabState( SlabbingPanel panel )
   {
      return panel.slabState;
   }

   /**
    * Holds the last chosen filter and thickness. The 0.625 default is overwritten during the
    * constructor's rebuild.
    */
   private final static class SlabState
   {
      private VolumeRenderParameters.FilterType filter = VolumeRenderParameters.FilterType.MPR_AVERAGE;
      private Double thickness = new Double(0.625);

      public VolumeRenderParameters.FilterType getFilterType()
      {
         return filter;
      }

      public void setFilterType( VolumeRenderParameters.FilterType filter )
      {
         this.filter = filter;
      }

      public Double getThickness()
      {
         return thickness;
      }

      public void setThickness( Double thickness )
      {
         this.thickness = thickness;
      }
   }
}

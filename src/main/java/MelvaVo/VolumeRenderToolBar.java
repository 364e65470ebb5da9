/*
 * Horizontal toolbar for a 3D view holding orientation buttons, a transfer function combo, an
 * oblique toggle, the MPR plane control, a thumbnail button and a trailing separator, all rebuilt
 * from scratch whenever new parameters arrive. The combo reports to a RenderStateListener
 * directly, while the buttons reach it through a LayoutSelectionListener adapter. The chosen
 * transfer function is mirrored in a private RenderState that the getters read. Icon and font
 * sizes follow the resolution manager, which calls rescale when the scale changes; each rebuild
 * starts at scale one.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.View3DTransferFunctions;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class VolumeRenderToolBar extends JPanel
{
    private AbstractButton axialButton;
    private AbstractButton coronalButton;
    private AbstractButton sagittalButton;
    private AbstractButton thumbnailButton;
    private AbstractButton obliqueButton;
    private JComboBox transferFunctionCombo;
    private MprLayoutPanel planeControl;
    private final RenderState renderState;
    /**
     * Maps names to functions in insertion order; its key order is the combo's item order.
     */
    private final Map transferFunctionsByName;
    private final AdvancedSession viewer;
    /**
     * Buttons whose icons are rescaled together; the plane control and the combo are rescaled
     * separately.
     */
    private final Set toolButtons;
    
    public VolumeRenderToolBar(final AdvancedSession viewer) {
        // FlowLayout alignment 1 is CENTER, with no horizontal or vertical gaps.
        super(new FlowLayout(1, 0, 0));
        this.transferFunctionsByName = new LinkedHashMap();
        this.toolButtons = new HashSet();
        this.viewer = viewer;
        this.renderState = new RenderState();
        // Builds a first version from View3DSettings.NONE and RenderStateListener.NO_OP, so that
        // every component exists before the first setParameters call and before the resolution
        // updater can call rescale.
        this.rebuildToolBar(View3DSettings.NONE, RenderStateListener.NO_OP);
        this.registerResolutionUpdater();
    }
    
    public void setParameters(final ToolbarParameters toolbarParameters) {
        // The parameters object serves as both the settings and the listener.
        this.rebuildToolBar(toolbarParameters, toolbarParameters);
    }
    
    public void rebuildToolBar(final View3DSettings view3DSettings, final RenderStateListener renderStateListener) {
        // Clears all children and the scaled-button set first, so repeated rebuilds do not pile up
        // components.
        this.removeAll();
        this.toolButtons.clear();
        final LayoutSelectionListener adaptController = ToolbarFactory.adaptController(renderStateListener);
        this.addOrientationButtons(adaptController);
        this.addTransferFunctionCombo(view3DSettings, renderStateListener);
        this.addObliqueButton(adaptController);
        this.addPlaneControl(view3DSettings, adaptController);
        this.addThumbnailButton(adaptController);
        // Separators are added last because their height comes from the preferred height of what
        // has been added so far.
        this.addSeparators();
        // Every rebuild resets to scale one; the next resolution change rescales again.
        this.rescale(ScaleFactor.ONE);
    }
    
    public void rescale(final ScaleFactor scaleFactor) {
        final DisplaySettings displaySettings = this.viewer.getViewerContext().getDisplaySettings();
        // All sizes derive from the display settings' base size passed through the scale factor.
        final int scale = scaleFactor.scale(displaySettings.getBaseSize());
        this.scaleButtons(scale);
        this.planeControl.updateIcons(scaleFactor, scale);
        this.rescaleComboBox(scaleFactor, scale, displaySettings.getDefaultFont().getSize());
    }
    
    private void rescaleComboBox(final ScaleFactor scaleFactor, final int baseSize, final int fontSize) {
        final float scaleFontSize = scaleFactor.scaleFontSize(fontSize);
        this.transferFunctionCombo.setFont(this.transferFunctionCombo.getFont().deriveFont(scaleFontSize));
        // Example: a scaled base size of 24 gives size = 33, a width of 33 * 3 + 71 = 170 and a
        // height of 33 minus the scaled 5 (28 when scale(5) is 5).
        final int size = baseSize + 9;
        final int scale = scaleFactor.scale(5);
        this.transferFunctionCombo.setPreferredSize(new Dimension(size * 3 + 71, size - scale));
    }
    
    private void registerResolutionUpdater() {
        ResolutionManager.manage(this, new ResolutionManagerComponentUpdater() {
            public void updateComponent(final JComponent component, final ScaleFactor scaleFactor) {
                VolumeRenderToolBar.this.rescale(scaleFactor);
            }
            
            public Object getUpdaterId() {
                return SlabbingPanel.class;
            }
        });
    }
    
    private void scaleButtons(final int n) {
        for (final AbstractButton button : (Set<AbstractButton>) this.toolButtons) {
            ToolbarFactory.scaleButtonIcon(button, n);
        }
    }
    
    private void addObliqueButton(final LayoutSelectionListener layoutSelectionListener) {
        // The oblique button toggles through a listener adapted from the layout listener.
        final ActionListener toggleListener = ToolbarFactory.createToggleListener(layoutSelectionListener);
        this.obliqueButton = ToolbarFactory.createButton(ToolbarFactory.obliqueControlsIcon, "Oblique tool", toggleListener);
        ToolbarFactory.addIfNotNull(this, this.obliqueButton);
        this.toolButtons.add(this.obliqueButton);
    }
    
    private void addSeparators() {
        // The bar is 1 pixel wide and 6 pixels shorter than the current preferred height, for
        // example 24 for a height of 30, with a 10-by-10 spacer on each side.
        final Dimension separatorSize = new Dimension(1, this.getPreferredSize().height - 6);
        final Box.Filler hSeparator = new Box.Filler(separatorSize, separatorSize, separatorSize);
        hSeparator.setBackground(Color.LIGHT_GRAY);
        hSeparator.setForeground(Color.LIGHT_GRAY);
        hSeparator.setOpaque(true);
        final Dimension spacerSize = new Dimension(10, 10);
        this.add(new Box.Filler(spacerSize, spacerSize, spacerSize));
        this.add(hSeparator);
        this.add(new Box.Filler(spacerSize, spacerSize, spacerSize));
    }
    
    private void addThumbnailButton(final LayoutSelectionListener layoutSelectionListener) {
        final ActionListener formattedRenderer = ToolbarFactory.createFormattedRenderer(layoutSelectionListener);
        this.thumbnailButton = ToolbarFactory.createButton(ToolbarFactory.saveThumbnailIcon, "Create thumbnail", formattedRenderer);
        ToolbarFactory.addIfNotNull(this, this.thumbnailButton);
        this.toolButtons.add(this.thumbnailButton);
    }
    
    private void addPlaneControl(final View3DSettings view3DSettings, final LayoutSelectionListener layoutSelectionListener) {
        // The plane control's MPR enabled state and its MPR selection are both taken from the same
        // settings flag.
        this.planeControl = new MprLayoutPanel(this.viewer, view3DSettings.isEnabled(), layoutSelectionListener);
        this.planeControl.setMprSelected(view3DSettings.isEnabled());
        ToolbarFactory.addIfNotNull(this, this.planeControl);
    }
    
    private void addTransferFunctionCombo(final View3DSettings view3DSettings, final RenderStateListener renderStateListener) {
        // Presets go in first, in their given order. The current function, or the default when
        // none is set, goes in last: a new name is appended, while a name shared with a preset
        // replaces that preset's value in place and keeps its position.
        this.transferFunctionsByName.clear();
        for (final View3DTransferFunction view3DTransferFunction : (List<View3DTransferFunction>) view3DSettings.getPresets()) {
            this.transferFunctionsByName.put(view3DTransferFunction.getName(), view3DTransferFunction);
        }
        View3DTransferFunction transferFunction = view3DSettings.getTransferFunction();
        if (transferFunction == null) {
            transferFunction = View3DTransferFunctions.getDefaultTransferFunction();
        }
        this.transferFunctionsByName.put(transferFunction.getName(), transferFunction);
        // The combo starts on the current function's name, and its items are the map keys.
        this.transferFunctionCombo = ToolbarFactory.createComboBox(transferFunction.getName(), new ArrayList(this.transferFunctionsByName.keySet()), this.createTransferFunctionListener(renderStateListener));
        this.transferFunctionCombo.setFocusable(false);
        // RenderState reflects the starting choice before any selection event arrives.
        this.renderState.setTransferFunction(transferFunction);
        // This 170-pixel width is replaced when rescale runs at the end of the rebuild.
        this.transferFunctionCombo.setPreferredSize(new Dimension(170, this.transferFunctionCombo.getPreferredSize().height));
        ToolbarFactory.addIfNotNull(this, this.transferFunctionCombo);
    }
    
    private void addOrientationButtons(final LayoutSelectionListener layoutSelectionListener) {
        this.axialButton = ToolbarFactory.createPlanesButton(ImagePlanes.AXIAL, ToolbarFactory.axialIcon, "Display axial orientation", layoutSelectionListener);
        this.coronalButton = ToolbarFactory.createPlanesButton(ImagePlanes.CORONAL, ToolbarFactory.coronalIcon, "Display coronal orientation", layoutSelectionListener);
        this.sagittalButton = ToolbarFactory.createPlanesButton(ImagePlanes.SAGITTAL, ToolbarFactory.sagittalIcon, "Display sagittal orientation", layoutSelectionListener);
        ToolbarFactory.addIfNotNull(this, this.axialButton);
        ToolbarFactory.addIfNotNull(this, this.coronalButton);
        ToolbarFactory.addIfNotNull(this, this.sagittalButton);
        this.toolButtons.add(this.axialButton);
        this.toolButtons.add(this.coronalButton);
        this.toolButtons.add(this.sagittalButton);
    }
    
    public ItemListener createTransferFunctionListener(final RenderStateListener renderStateListener) {
        return new ItemListener() {
            public void itemStateChanged(final ItemEvent itemEvent) {
                // Reads the combo's current selection rather than the event's item. JComboBox
                // fires for both the deselected and the selected entry, so both calls deliver the
                // newly selected function. The listener is told first, then RenderState is
                // updated.
                final String s = (String)((JComboBox)itemEvent.getSource()).getSelectedItem();
                final View3DTransferFunction transferFunction = (View3DTransferFunction)VolumeRenderToolBar.this.transferFunctionsByName.get(s);
                renderStateListener.onTransferFunctionChanged(transferFunction);
                VolumeRenderToolBar.this.renderState.setTransferFunction(transferFunction);
            }
        };
    }
    
    public FilterType getFilterType() {
        return this.renderState.getFilterType();
    }
    
    public View3DTransferFunction getTransferFunction() {
        return this.renderState.getTransferFunction();
    }
    
    private static class RenderState
    {
        private final FilterType filterType;
        private View3DTransferFunction transferFunction;
        
        private RenderState() {
            // The filter type is fixed here; only the transfer function ever changes.
            this.filterType = FilterType.VIEW3D_PARALLEL;
            this.transferFunction = View3DTransferFunctions.getDefaultTransferFunction();
        }
        
        public FilterType getFilterType() {
            return this.filterType;
        }
        
        public View3DTransferFunction getTransferFunction() {
            return this.transferFunction;
        }
        
        public void setTransferFunction(final View3DTransferFunction transferFunction) {
            this.transferFunction = transferFunction;
        }
    }
}

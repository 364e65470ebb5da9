/*
 * Manages a frame's main tool bars. A GridLayoutController asks its host for one tool bar per
 * layer; each bar is built by the ToolBarBuilderBase with the current orientation and floatable
 * setting, then tracked in a list. Icon size follows the resolution manager's scale factor,
 * applied on each scale change and each time a bar is created. The setters either push a value to
 * every tracked bar or forward to the builder, which holds the controls' enabled state.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Session.ViewLinkMode;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class ToolBarPanelController
{
    /**
     * Bars created so far. Orientation and floating are remembered so that bars created later
     * match the earlier ones.
     */
    private final List   toolBars                 = new ArrayList();
    private int          orientation              = JToolBar.HORIZONTAL;
    private boolean      floating;

    private final ToolContext                  owner;
    private final GridLayoutController  toolBarPanel;
    private final ToolBarBuilderBase      controller;

    public ToolBarPanelController(ToolContext owner, ToolBarBuilderBase controller)
    {
        this.owner = owner;
        this.controller = controller;
        // toolBarPanel must be assigned before registerScaling, because that calls getComponent on
        // it.
        toolBarPanel = new GridLayoutController(createHost());
        registerScaling();
    }

    private void registerScaling()
    {
        ResolutionManager.manage(getComponent(), new ResolutionManagerComponentUpdater() {
            @Override
            public void updateComponent(JComponent component, ScaleFactor scaleFactor) {
                applyScale(scaleFactor);
            }

            @Override
            public Object getUpdaterId() {
                // The class itself is the updater id, so every instance registers under the same
                // id.
                return ToolBarPanelController.class;
            }
        });
    }

    public JComponent getComponent()
    {
        return toolBarPanel.getComponent();
    }

    public void refreshScale()
    {
        // The scale is looked up for owner rather than for this controller's component.
        ScaleFactor scaleFactor = ResolutionManager.getScaleFactor(owner);
        applyScale(scaleFactor);
    }

    public void setCollapsed(boolean collapsed)
    {
        // Collapsing deactivates the grid controller; the flag is inverted.
        toolBarPanel.setActive(!collapsed);
    }

    private void applyScale(ScaleFactor scaleFactor)
    {
        // With no bars there is nothing to scale; createToolBar calls refreshScale again once one
        // exists.
        if (toolBars.size() == 0) {
            return;
        }

        // Only the first tracked bar's buttons are resized, through each button's Action, using
        // the configured icon size scaled by the factor.
        Component[] components = ((JToolBar)toolBars.get(0)).getComponents();
        int newSize = scaleFactor.scale(getLayoutSettings().getToolBarIconSize());
        for (Component component : components) {
            if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)component;
                Action action = button.getAction();
                GuiUtilities.resizeActionIcon(action, "SwingLargeIconKey", newSize);
            }
        }

        // Every tracked bar is revalidated so its layout picks up the new icon sizes.
        for (Object object : toolBars) {
            JToolBar toolBar = (JToolBar)object;
            toolBar.revalidate();
        }
    }

    /** The tool bars' controls take input only while the frame is interactive. */
    public void setInteractive(boolean interactive)
    {
        controller.setAllEnabled(interactive);
    }

    /**
     * Floating tool bars can be dragged off the frame into windows of their own and docked again.
     * The value is stored so tool bars created later float alike.
     */
    public void setFloating(boolean floating)
    {
        // Existing bars change now, and the stored flag covers bars built later.
        for (Object object : toolBars) {
            ((JToolBar)object).setFloatable(floating);
        }
        this.floating = floating;
    }

    /** The tool bars' controls are enabled with the frame's controls (ToolContext.setControlsEnabled). */
    public void setSynced(boolean synced)
    {
        // This calls the same builder method as setInteractive, so whichever of the two was called
        // last decides.
        controller.setAllEnabled(synced);
    }

    /** The image quality (compression) controls are enabled while the selected series' quality can be adjusted. */
    public void setAdjustable(boolean adjustable)
    {
        controller.setCompressionEnabled(adjustable);
    }

    /** Locked tool bars stay docked: they can't be dragged off the frame. */
    public void setLocked(boolean locked)
    {
        // Locking is the inverse of floating: setLocked(true) equals setFloating(false) and
        // overrides any earlier setFloating.
        setFloating(!locked);
    }

    public void applyPreset(String presetLabel)
    {
        controller.selectAction(presetLabel);
    }

    public void setLinkMode(ViewLinkMode linkMode, boolean followOnDrag)
    {
        // The owner's synchronization config decides whether linked stacking-mode buttons are
        // overridden, and the builder gets that flag together with the new mode.
        boolean isOverride = SynchronizedToolFeature.getSynchronizationConfig(owner)
                                 .overrideLinkedStackingModeButtons();
        controller.onLinkModeChanged(linkMode, followOnDrag, isOverride);
    }

    /** While auto-hide is on the tool bars are hidden. */
    public void setAutoHide(boolean active)
    {
        // Unlike orientation and floating, the auto-hide state is not stored; it applies only to
        // the bars tracked at call time.
        for (Object object : toolBars) {
            ((JToolBar)object).setVisible(!active);
        }
    }

    public void setOrientation(int newOrientation)
    {
        for (Object object : toolBars) {
            JToolBar toolBar = (JToolBar)object;
            toolBar.setOrientation(newOrientation);
        }

        // Stored so that createToolBar builds later bars with the same orientation.
        orientation = newOrientation;
    }

    private ComponentHolder createHost()
    {
        return new ComponentHolder()
        {
            @Override
            public void addComponent(Component component)
            {
                // addComponent on the host removes the given bar from the tracked list rather than
                // adding it.
                removeToolBar(component);
            }

            @Override
            public Component getComponent(int layer)
            {
                // Each layer the grid controller requests gets a newly built tool bar.
                return createToolBar(layer);
            }
        };
    }

    private void removeToolBar(Component toolBar)
    {
        toolBars.remove(toolBar);
    }

    private Component createToolBar(int layer)
    {
        JToolBar toolBar = controller.createMainToolbar(orientation, layer);
        toolBar.setFloatable(floating);
        // The bar is tracked before refreshScale runs, since applyScale returns early on an empty
        // list and reads the first tracked bar.
        toolBars.add(toolBar);
        refreshScale();
        return toolBar;
    }

    private DisplaySettings getLayoutSettings()
    {
        // Icon size settings are read through owner.initCloseWindowAction on every scale change.
        return owner.initCloseWindowAction();
    }
}

/*
 * Switches one transparent panel between two children: the section's expand button, shown while
 * the expanded flag is true, and a row holding the section component, shown while it is false.
 * getPanel fills the panel lazily from the model's enabled state. After that, the button's action,
 * collapse and expand change it. Each switch swaps the single child, revalidates against the
 * owner, and reports to the section callback; switches made through applyState also report to the
 * transition listener. The button's icon is rescaled through the resolution manager.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A stateful expandable pane. This is a switchable pane between an expand button and the section's component.
 */
public class ExpandableComponent
{
    private final JPanel panel;
    private final JComponent owner;
    private final ExpandControlPanel expandControl;
    private final JComponent collapsedComponent;
    private final PanelTransitionListener listener;
    private final SettingsSection model;
    private final Availability state;
    /**
     * True while the expand button is the panel's child; set by expand and doExpand, cleared by
     * doCollapse.
     */
    private boolean expanded;

    /**
     * Constructor. Sets up buttons mostly.
     * @param owner Owner component to repaint post state.
     */
    public ExpandableComponent(final JComponent owner, final SettingsSection model, final Availability state,
            final PanelTransitionListener listener)
    {
        this.owner = owner;
        this.panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.panel.setBackground(Color.BLACK);
        this.panel.setOpaque(false);
        this.state = state;
        this.model = model;
        this.listener = listener;

        this.expandControl = createExpandControl(model);
        this.collapsedComponent = createCollapsedComponent(model);

        ImageViewerEventRouter.applyViewerStyle(this.expandControl);
        ImageViewerEventRouter.applyViewerStyle(this.collapsedComponent);
    }


    /**
     * Return the section model.
     */
    public SettingsSection getModel()
    {
        return this.model;
    }


    public JPanel getPanel()
    {
        // The panel is only populated on the first request. An enabled model starts by showing the
        // button via doExpand, a disabled one the component row via doCollapse, and each fires its
        // listener and callback.
        if (this.panel.getComponentCount() == 0)
        {
            applyState(this.model.isEnabled());
        }

        return this.panel;
    }


    public void setControlEnabled(final boolean enabled)
    {
        this.expandControl.setEnabled(enabled);
    }


    public boolean isExpanded()
    {
        return this.expanded;
    }


    public void collapse()
    {
        applyExpansion(false);
    }

    public Availability getState(){
        return state;
    }

    public void reset()
    {
        this.model.getCallback().onReset();
    }


    /**
     * Unlike applyState(true), this path skips onExpand, the canExpand check and the transition
     * listener. It only shows the button and fires onExpanded, and it does nothing if already
     * expanded.
     */
    public void expand()
    {
        if (this.expanded)
        {
            return;
        }

        this.expanded = true;
        showComponent(this.expandControl);

        this.model.getCallback().onExpanded();
    }

    private ExpandControlPanel createExpandControl(final SettingsSection model)
    {
        // The button is built with expand set to false, so pressing it runs the collapse path and
        // replaces the button with the section component.
        return new ExpandControlPanel(createButton(model.getIconSource(), false, MessageFormat.format(Messages.getString("ExpandableComponent.ExpandControl.Tooltip"),
                model.getTitle())));
    }

    private JComponent createCollapsedComponent(final SettingsSection model)
    {
        return createRow(model.getComponent());
    }

    private JButton createButton(final SectionIconSource source, final boolean expand, final String tooltip)
    {
        final Action action = createAction(source.getIcon(), expand);
        final JButton button = new JButton(action);

        registerResolution(source, action, button);

        ButtonStyler.styleButtonSized(button, source.getIndex());
        button.setOpaque(false);
        button.setBackground(Color.BLACK);
        button.setToolTipText(tooltip);

        return button;
    }

    private void registerResolution(final SectionIconSource source, final Action action, final JButton button)
    {
        // On each scale change the icon size is recomputed as factor.scale of the source index and
        // applied to the action's small icon. Every instance reports the same updater id.
        ResolutionManager.manage(button, new ResolutionManagerComponentUpdater() {
            public void updateComponent(final JComponent component, final ScaleFactor factor)
            {
                int scale = factor.scale(source.getIndex());
                GuiUtilities.resizeActionIcon(action, Action.SMALL_ICON, scale);
            }

            public Object getUpdaterId()
            {
                return ExpandableComponent.class;
            }
        });
    }

    private void applyExpansion(final boolean expand)
    {
        // The callback hears onExpand or onCollapse before canExpand is asked, so it is notified
        // even when the change is then refused and the panel stays as it is.
        updateExpansion(expand);
        if (!isExpansionAllowed(expand))
        {
            return;
        }
        applyState(expand);
    }

    private Action createAction(final Icon icon, final boolean expand)
    {
        return new AbstractAction()
        {
            {
                // The instance initializer sets the icon before the JButton is built from this
                // action, so the button picks it up as its icon.
                putValue(Action.SMALL_ICON, icon);
            }


            public void actionPerformed(final ActionEvent event)
            {
                toggleFromAction(ExpandableComponent.this, expand);
            }
        };
    }


    public void updateExpansion(final boolean expand)
    {
        if (expand)
        {
            this.model.getCallback().onExpand();
        }
        else
        {
            this.model.getCallback().onCollapse();
        }
    }


    private boolean isExpansionAllowed(final boolean expand)
    {
        return this.model.getCallback().canExpand(expand);
    }

    private void applyState(final boolean expand)
    {
        if (expand)
        {
            doExpand();
        }
        else
        {
            doCollapse();
        }
    }

    private void doExpand()
    {
        this.expanded = true;
        showComponent(this.expandControl);
        // The listener gets onTransitionStart when the button is shown and onTransitionEnd when
        // the component row is shown, each before the callback's onExpanded or onCollapsed.
        this.listener.onTransitionStart(this);

        this.model.getCallback().onExpanded();
    }

    private void doCollapse()
    {
        this.expanded = false;
        showComponent(this.collapsedComponent);
        this.listener.onTransitionEnd(this);

        this.model.getCallback().onCollapsed();
    }

    private void showComponent(final JComponent component)
    {
        // Clearing first keeps exactly one child in the panel.
        this.panel.removeAll();
        this.panel.add(component);
        revalidatePanel();
    }

    private void revalidatePanel()
    {
        this.panel.invalidate();
        // Without an owner the panel is only invalidated; no validate or repaint happens here.
        if (this.owner == null)
        {
            return;
        }

        this.owner.validate();
        this.panel.repaint();
    }

    private static JComponent createRow(final JComponent... components)
    {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setOpaque(false);
        // Null or empty input yields null and discards the panel just built; a single component
        // gives a gap-free transparent row holding it.
        if (components == null)
        {
            return null;
        }
        if (components.length == 0)
        {
            return null;
        }
        for (final JComponent component : components)
        {
            panel.add(component);
        }

        return panel;
    }

    /**
     * Return the title.
     */
    public String getTitle(){
        return model.getTitle();
    }

    /**
     * Routes the anonymous action's press into applyExpansion for the given instance.
     */
    public static void toggleFromAction(final ExpandableComponent expandable, final boolean expand)
    {
        expandable.applyExpansion(expand);
    }
}

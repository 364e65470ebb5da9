package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The preferences pane of one modality: the panels that the viewer extensions (HelpViews) offer
 * for the modality's settings, one below the other. It is modified when any of them is; saving
 * saves those that are.
 */
public class ModificationTracker extends ConfigPanel {
    private final List widgets = new ArrayList();

    public ModificationTracker(String name, PreferenceNodeInterface node, NameFormatter modality, List helpViews,
                               MenuContext menuContext, ViewerSettings settings) {
        super(name, node);
        for (Iterator it = helpViews.iterator(); it.hasNext();) {
            // Panels follow the order of helpViews; an extension that returns null offers no panel
            // and is skipped.
            ConfigPanel widget = ((HelpView) it.next()).createWidget(menuContext, settings);
            if (widget != null) {
                widgets.add(widget);
            }
        }
    }

    /**
     * The modality's pane in a template editor (AbstractTemplateEditor): no session user; the
     * extensions offer their panels with every choice open when the template holds modality
     * settings (modalityFlag), else none.
     */
    public ModificationTracker(String name, PreferenceNodeInterface node, NameFormatter modality, List helpViews,
                               ViewerSettings settings, final boolean modalityFlag) {
        // With modalityFlag false, canCreateWidget is false, so no extension is expected to offer
        // a panel.
        this(name, node, modality, helpViews, new MenuContext() {
            public boolean isEnabled() {
                return true;
            }

            public boolean isActive() {
                return false;
            }

            public boolean canCreateWidget() {
                return modalityFlag;
            }

            public boolean isDisplayEnabled() {
                return modalityFlag;
            }

            public boolean isLayoutEnabled() {
                return modalityFlag;
            }
        }, settings);
    }

    /** The modality's layout protocols pane, or null when no extension offers one. */
    public LayoutProtocolsMenu getMenu() {
        init();
        // Returns the first layout protocols panel in extension order.
        for (Iterator it = widgets.iterator(); it.hasNext();) {
            Object widget = it.next();
            if (widget instanceof LayoutProtocolsMenu) {
                return (LayoutProtocolsMenu) widget;
            }
        }
        return null;
    }

    @Override
    public void buildContents() {
        for (Iterator it = widgets.iterator(); it.hasNext();) {
            ConfigPanel widget = (ConfigPanel) it.next();
            // Each panel is initialized before its name is read for the section title.
            widget.init();
            addSection(widget.getName());
            addComponent(widget);
        }
        addVerticalGlue();
    }

    @Override
    public boolean isModified() {
        for (Iterator it = widgets.iterator(); it.hasNext();) {
            if (((ConfigPanel) it.next()).isModified()) {
                return true;
            }
        }
        // Modified when any panel is modified, or when this pane itself is.
        return super.isModified();
    }

    @Override
    public void applyChanges() {
        for (Iterator it = widgets.iterator(); it.hasNext();) {
            ConfigPanel widget = (ConfigPanel) it.next();
            // Only modified panels are saved; unchanged ones are left alone.
            if (widget.isModified()) {
                widget.save();
            }
        }
    }
}

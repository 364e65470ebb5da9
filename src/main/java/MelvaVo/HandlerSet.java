/*
 * Turns a collection of plugins into views, then forwards each GUI or session event to all of them
 * in plugin order. Each plugin is prepared with the help source before its view is created, and
 * plugins that return null add no view. Most methods simply broadcast the call. The boolean ones
 * report whether any view acted while still calling every view, except handleCommand, which stops
 * at the first view that claims the command.
 */
package MelvaVo;

import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class HandlerSet {

    /**
     * Filled once in the constructor and not changed afterwards; its order is the order of the
     * plugin collection.
     */
    private final List handlers = new ArrayList();

    /**
     * prepare must run before createView for each plugin, and a null from createView is dropped.
     */
    public HandlerSet(HelpSource source, Collection plugins) {
        for (Iterator it = plugins.iterator(); it.hasNext();) {
            ToolPlugin factory = (ToolPlugin) it.next();
            factory.prepare(source);
            HelpView handler = factory.createView(source);
            if (handler != null) {
                handlers.add(handler);
            }
        }
    }

    public List getHandlers() {
        // A read-only view over the live list, not a copy.
        return Collections.unmodifiableList(handlers);
    }

    /**
     * Returns the first view that is an instance of the class, subclasses included, or null if
     * none matches.
     */
    public HelpView getHandler(Class handlerClass) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            if (handlerClass.isInstance(handler)) {
                return handler;
            }
        }
        return null;
    }

    public void dispatchState(MenuBarBase state) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView hander = (HelpView) it.next();
            hander.onUpdate(state);
        }
    }

    /**
     * With allowGroup set, a separator follows every view that added items, including the last
     * one. Two contributing views therefore give items, separator, items, separator.
     */
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu, boolean allowGroup) {
        boolean result = false;
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            if (handler.addMenuItems(menuType, menu)) {
                result = true;

                if (allowGroup) {
                    menu.addSeparator();
                }
            }
        }
        return result;
    }

    /**
     * Unlike the menu method, this adds no separators between contributions.
     */
    public boolean addToolBarItems(ToolBarItem item, JToolBar toolBar) {
        boolean result = false;
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            if (handler.addToolbarItems(item, toolBar)) {
                result = true;
                
            }
        }
        return result;
    }

    public void addPieMenuItems(Modality mod, MenuType menuType, MinimalPieMenuInterface menu) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.addPieMenuItems(mod, menuType, menu);
        }
    }

    public void decorateComponent(JComponent component, SessionStudy study) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.decorateComponent(component, study);
        }
    }

    public void attachView(ImageView imageView) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.onViewAttached(imageView);
        }
    }

    /**
     * Same any-of rule: the result is true when at least one view added actions.
     */
    public boolean addActionGroupItems(InputModeType inputMode, ActionGroup group) {
        boolean result = false;
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            if (handler.addActions(inputMode, group)) {
                result = true;
            }
        }
        return result;
    }

    public void dispatchEvent(KeyBindingRegistry bindings) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.onSessionChange(bindings);
        }
    }

    public void attachComponent(ComponentType type, Component component) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
            HelpView handler = (HelpView) it.next();
            handler.addComponents(type, component);
        }
    }

    public void addTabbedItems(DialogType dialogType, JTabbedPane tabbedPane) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.addTabs(dialogType, tabbedPane);
        }
    }

    public void setAllEnabled(boolean enabled) {
        for (Iterator it = handlers.iterator(); it.hasNext();) {
        	HelpView handler = (HelpView) it.next();
            handler.onActivate(enabled);
        }
    }

    /**
     * First match wins, so later views never see a command that an earlier view handled.
     */
    public boolean handleCommand(String command, boolean start) {
        Iterator iter = handlers.iterator();
        while (iter.hasNext()) {
        	HelpView handler = (HelpView) iter.next();
            if (handler.handleCommand(command, start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No short-circuit: every view sees the event even after one has returned true.
     */
    public boolean handleEvent(ImageListPanel event) {
        Iterator iter = handlers.iterator();
        boolean result = false;
        while (iter.hasNext()) {
        	HelpView handler = (HelpView) iter.next();
            if (handler.handleEvent(event)) {
                result = true;
            }
        }
        return result;
    }

}

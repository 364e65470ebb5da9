package MelvaVo;

import GuiUtilities.Util.RadialMenu.PieMenu;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class SmartTooltipHandler extends OsxAwareAction
{
    private MarkupFrameExtender host;
    /**
     * LinkedHashMap keeps registration order for getItemNames. Registering an existing key
     * replaces the item but keeps its original position.
     */
    private final Map tooltipMap = new LinkedHashMap();

    public SmartTooltipHandler(MarkupFrameExtender host)
    {
        this.host = host;
    }

    public ToolContext getContext()
    {
        return host.getFrame();
    }

    public ViewerTool findItem(String textToAnnotate)
    {
        return (ViewerTool) tooltipMap.get(textToAnnotate);
    }

    public void register(ViewerTool annotationObject)
    {
        tooltipMap.put(annotationObject.getName(), annotationObject);
    }

    public List getItemNames()
    {
        // Returns a copy, so callers cannot change the registered keys through it.
        return new ArrayList(tooltipMap.keySet());
    }

    /**
     * Hands the tool registered under the given key to the session, as its measurement mode.
     * @param pos key of the registered item
     * @return true if an item is registered under the key
     */
    public boolean showItem(String pos)
    {
        ViewerTool annotationObject = findItem(pos);
        if (annotationObject == null)
        {
            return false;
        }
        // The mode is reset before the item's tool is handled, so the binding takes it again; the
        // host then shows it as the selected tool.
        getContext().getModel().getModeSwitcher().resetMode();
        getContext().getModel().handleTool(annotationObject);
        unregister(annotationObject);
        return true;
    }

    /**
     * Shows the tooltip for the given note, at the current cursor position
     * if no tooltip is visible yet.
     * @param notePosition
     * @return false if the frame model is not ready
     */
    public boolean showTooltip(String notePosition)
    {
        AbstractViewerSession frameModel = getContext().getModel();
        if (!frameModel.isSelectedSynced())
        {
            return false;
        }
        if (!frameModel.isModeActive())
        {
            // The cursor position is used only when no tooltip is visible yet.
            showAt(MouseInfo.getPointerInfo().getLocation());
        }

        showItem(notePosition);
            return true;
    }

    public void unregister(ViewerTool annotationObject)
    {
        // The item stays in the map; only its key is passed to the host.
        host.markSelectedTool(annotationObject.getName());
    }

    /**
     * Shows the tooltip next to the component that fired the action.
     */
    public void onAction(ActionEvent actionEvent)
    {
        Object source = actionEvent.getSource();
        if (source == null)
        {
            Log.warning("Source is null from ActionEvent. Can't show smart tooltip.");
            return;
        }
        else if (source instanceof PieMenu)
        {
            // A pie menu is replaced by its invoker, so the tooltip appears next to the component
            // that opened it.
            source = ((PieMenu) source).getInvoker();
        }
        else if (source instanceof JMenuItem)
        {
            // Find the component that opened the popup menu holding the item
            source = getInvoker((JMenuItem) source);
        }
        if (source == null)
        {
            Log.warning("Source is null - can't find invoker. Can't show smart tooltip.");
            return;
        }
        else if (source instanceof Component)
        {
            Component invoker = (Component) source;
            // getLocationOnScreen needs a showing component, so hidden or undisplayable invokers
            // are skipped.
            if (!invoker.isDisplayable() || !invoker.isVisible())
            {
                Log.warning("Source is not visible or on screen. Can't show smart tooltip.");
                return;
            }
            showAt(invoker.getLocationOnScreen());
        }
    }

    private void showAt(Point location)
    {
        showTooltipAt(getContext().initCloseWindowAction().getPreferenceNode(), location);
    }

    private static JComponent getInvoker(JMenuItem source)
    {
        JPopupMenu popupWindow = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, source);
        return (JComponent) popupWindow.getInvoker();
    }

    private static void showTooltipAt(PreferenceNodeInterface imageLayout, Point location)
    {
        // line1 is the heading; lines 2 to 7 are joined into one body string.
        String line1 = Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line1");
        String line2 = Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line2")
                + Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line3")
                + Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line4")
                + Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line5")
                + Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line6")
                + Messages.localize("MarkupHandler.421Behaviour.Tooltip.Line7");

        DialogUtils.showSmartTooltip(line1, line2, location, imageLayout, "421 Tool Behaviour");
    }

}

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

    public AnnotationBase findItem(String textToAnnotate)
    {
        return (AnnotationBase) tooltipMap.get(textToAnnotate);
    }

    public void register(AnnotationBase annotationObject)
    {
        tooltipMap.put(annotationObject.getKey(), annotationObject);
    }

    public List getItemNames()
    {
        // Returns a copy, so callers cannot change the registered keys through it.
        return new ArrayList(tooltipMap.keySet());
    }

    /**
     * Shows the tooltip of the item registered under the given key.
     * @param pos key of the registered item
     * @return true if an item is registered under the key
     */
    public boolean showItem(String pos)
    {
        AnnotationBase annotationObject = findItem(pos);
        if (annotationObject == null)
        {
            return false;
        }
        // The manager is reset for this handler before the item is shown.
        getContext().getModel().getTooltipManager().reset(this);
        getContext().getModel().getTooltipManager().show(annotationObject);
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
        if (!frameModel.isReady())
        {
            return false;
        }
        if (!frameModel.getTooltipManager().isVisible())
        {
            // The cursor position is used only when no tooltip is visible yet.
            showAt(MouseInfo.getPointerInfo().getLocation());
        }

        frameModel.getTooltipManager().show(this, notePosition);
            return true;
    }

    public void unregister(AnnotationBase annotationObject)
    {
        // The item stays in the map; only its key is passed to the host.
        host.markSelectedTool(annotationObject.getKey());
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
            source = getInvoker2((JMenuItem) source);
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
        showTooltipAt(getContext().initCloseWindowAction().getImageLayout(), location);
    }

    private static JComponent getInvoker2(JMenuItem source)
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

        SmartTooltipUtils.showSmartTooltip(line1, line2, location, imageLayout, "421 Tool Behaviour");
    }

}

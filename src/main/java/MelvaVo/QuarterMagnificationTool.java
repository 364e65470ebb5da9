/*
 * Static helpers for the quarter magnification toolbar tool and for mouse wheel navigation through
 * series layouts. A preference flag chooses whether magnification targets only the selected image
 * or every image. The radio menu writes that flag and restyles the shared toolbar action, and the
 * key action and updateToolAction read it. For navigation, canNavigate decides from a
 * MagnificationContext whether the wheel may navigate, and the stored per-modality protocol picks
 * a DelegatingWheelHandler that sends UP/DOWN or LEFT/RIGHT navigation keys to the viewer's
 * processor chain.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.AWTKeyStroke;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.apache.commons.lang.StringUtils;

public class QuarterMagnificationTool {
    private static final ImageIcon QUARTER_MAG_LINKED_ICON = IconLoader.getIcon("quarterMagLinked_24.png");
    private static final String MAGNIFY_ALL_LABEL = "Magnify All Images";
    private static final ImageIcon QUARTER_MAG_ICON = IconLoader.getIcon("quarterMag_24.png");
    private static final String MAGNIFY_SELECTED_LABEL = "Magnify Selected Image";

    /**
     * The label and both icons follow the preference: the plain icon for the selected image and
     * the linked icon for all images.
     */
    public static void updateToolAction(PreferenceNodeInterface viewerPreferences, Action action) {
        if (isMagnifyingSelectedSeries(viewerPreferences)) {
            configureAction(action, "Magnify Selected Image", QUARTER_MAG_ICON, QUARTER_MAG_ICON);
        } else {
            configureAction(action, "Magnify All Images", QUARTER_MAG_LINKED_ICON, QUARTER_MAG_LINKED_ICON);
        }

    }

    /**
     * The action starts disabled and unselected. When triggered, it applies magnification
     * according to the current preference and then refreshes the sync controller.
     */
    public static AbstractAction createKeyAction(final ToolContext topic, final PreferenceNodeInterface viewerPreferences, final ViewerStateSync syncController) {
        return new AbstractAction() {
            {
                this.putValue("SwingSelectedKey", Boolean.valueOf(false));
                this.putValue("AcceleratorKey", AWTKeyStroke.getAWTKeyStroke(81, 0));
                this.setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                QuarterMagnificationTool.applyMagnificationTo(topic, viewerPreferences);
                syncController.refresh();
            }
        };
    }

    /**
     * Does nothing when there is no image layout, or in selected mode when no series is selected.
     */
    private static void applyMagnification(ToolContext topic, PreferenceNodeInterface viewerPreferences) {
        ViewingArea imageLayout = topic.getImageLayout();
        if (imageLayout != null) {
            if (isMagnifyingSelectedSeries(viewerPreferences)) {
                FilmBox selectedSeries = imageLayout.getSelectedSeriesView();
                if (selectedSeries != null) {
                    ImageView selectedView = selectedSeries.getCurrentView();
                    ImageViewUtilities.applyQuarterMagnification(selectedView);
                }
            } else {
                // Magnifies every view of every series view in the layout. The outer loop runs
                // once and returns when the iterator is exhausted.
                Iterator seriesIterator = imageLayout.getSeriesViews().iterator();

                while (true) {
                    while (seriesIterator.hasNext()) {
                        FilmBox series = (FilmBox) seriesIterator.next();
                        ImageView[] views = series.getViews();
                        int viewCount = views.length;

                        for (int index = 0; index < viewCount; ++index) {
                            ImageView tile = views[index];
                            ImageViewUtilities.applyQuarterMagnification(tile);
                        }
                    }

                    return;
                }
            }

        }
    }

    /**
     * Defaults to false, so without a stored value magnification applies to all images.
     */
    public static boolean isMagnifyingSelectedSeries(PreferenceNodeInterface viewerPreferences) {
        return viewerPreferences.getBoolean("Quarter Magnification Tool On Selected Series", false);
    }

    private static void setMagnifyingSelectedSeries(PreferenceNodeInterface viewerPreferences, boolean isMagnifyingSelectedSeries) {
        // The third argument passes the currently stored value along with the new one.
        viewerPreferences.putBoolean("Quarter Magnification Tool On Selected Series", isMagnifyingSelectedSeries, isMagnifyingSelectedSeries(viewerPreferences));
    }

    /**
     * Builds two radio items in one button group and pre-selects the one that matches the stored
     * preference, so the menu opens showing the current mode.
     */
    public static JPopupMenu createMagnificationMenu(ViewerStateSync syncController, Action action, Viewer viewer, PreferenceNodeInterface viewerPreferences) {
        JPopupMenu parent = new JPopupMenu("Quarter Magnification Menu");
        ButtonGroup buttonGroup = new ButtonGroup();
        Action magnifyAllImagesAction = createMagnifyItem(syncController, action, false, "Magnify All Images", QUARTER_MAG_LINKED_ICON, viewer, viewerPreferences);
        Action magnifySelectedImageAction = createMagnifyItem(syncController, action, true, "Magnify Selected Image", QUARTER_MAG_ICON, viewer, viewerPreferences);
        if (isMagnifyingSelectedSeries(viewerPreferences)) {
            magnifySelectedImageAction.putValue("SwingSelectedKey", Boolean.valueOf(true));
        } else {
            magnifyAllImagesAction.putValue("SwingSelectedKey", Boolean.valueOf(true));
        }

        JRadioButtonMenuItem magnifyAllImagesButton = new JRadioButtonMenuItem(magnifyAllImagesAction);
        JRadioButtonMenuItem magnifySelectedImageButton = new JRadioButtonMenuItem(magnifySelectedImageAction);
        ButtonStyler.styleMenuItem(magnifyAllImagesButton);
        ButtonStyler.styleMenuItem(magnifySelectedImageButton);
        buttonGroup.add(magnifyAllImagesButton);
        buttonGroup.add(magnifySelectedImageButton);
        parent.add(magnifyAllImagesButton);
        parent.add(magnifySelectedImageButton);
        return parent;
    }

    /**
     * Picking an item copies its label and icons onto the shared toolbar action, refreshes the
     * layout state, stores the chosen mode and then disposes the sync controller.
     */
    private static Action createMagnifyItem(final ViewerStateSync syncController, final Action action, final boolean showSelectedImage, final String label, final ImageIcon largeIcon, final Viewer viewer, final PreferenceNodeInterface viewerPreferences) {
        return ActionBuilder.createToolAction(label, label, largeIcon, new OsxAwareAction() {
            @Override
            public void executeAction(ActionEvent event) {
                // The event source must be an AbstractButton, such as the radio item built from
                // this action, because the icons are read from that item's action.
                Action sourceAction = ((AbstractButton) event.getSource()).getAction();
                QuarterMagnificationTool.setActionProperties(action, label, (ImageIcon) sourceAction.getValue("SmallIcon"), (ImageIcon) sourceAction.getValue("SwingLargeIconKey"));
                viewer.getHangingProtocolController().getLayoutState().refresh();
                QuarterMagnificationTool.storeMagnifyingSelectedSeries(viewerPreferences, showSelectedImage);
                syncController.dispose();
            }
        });
    }

    public static void setActionProperties(Action action, String description, ImageIcon smallIcon, ImageIcon largeIcon) {
        configureAction(action, description, smallIcon, largeIcon);
    }

    public static void storeMagnifyingSelectedSeries(PreferenceNodeInterface viewerPreferences, boolean magnifySelectedSeries) {
        setMagnifyingSelectedSeries(viewerPreferences, magnifySelectedSeries);
    }

    private static void configureAction(Action action, String description, ImageIcon smallIcon, ImageIcon largeIcon) {
        action.putValue("Name", description);
        action.putValue("ShortDescription", description);
        action.putValue("SmallIcon", smallIcon);
        action.putValue("SwingLargeIconKey", largeIcon);
    }

    public static void applyMagnificationTo(ToolContext topic, PreferenceNodeInterface viewerPreferences) {
        applyMagnification(topic, viewerPreferences);
    }

    /**
     * Reads the existing value first, which also migrates any value left under the old layout
     * node. It then stores the action's name in the per-modality node, with the previous value as
     * the third argument.
     */
    public static void saveNavigationProtocol(DisplaySettings layout, MouseWheelAction action, NameFormatter formatter) {
        PreferenceNodeInterface preferences = getNavigationPreferences(layout, formatter);
        String existingProtocol = readNavigationProtocol(layout, formatter);
        preferences.put("Navigate Through Sequence Protocol", action.getName(), existingProtocol);
    }

    /**
     * Keeps one preference node per modality label of the formatter, taken from the layout
     * preferences.
     */
    public static PreferenceNodeInterface getNavigationPreferences(DisplaySettings layout, NameFormatter messageGroup) {
        return layout.getLayoutPreferences(LayoutProtocolStore.getModalityLabel(messageGroup));
    }

    public static PreferenceNodeInterface getLayoutPreferences(DisplaySettings layout) {
        return layout.getPreferenceNode().preferenceNodeInterface("/LayoutSequence");
    }

    private static String readNavigationProtocol(DisplaySettings layout, NameFormatter formatter) {
        PreferenceNodeInterface layoutPrefs = getLayoutPreferences(layout);
        String oldValue = layoutPrefs.get("Navigate Through Sequence Protocol", null);
        PreferenceNodeInterface navPrefs = getNavigationPreferences(layout, formatter);
        // The default is series navigation for XRAY and step navigation for every other formatter.
        MouseWheelAction defaultVal = formatter == NameFormatter.XRAY ? MouseWheelAction.SERIES_NAVIGATION : MouseWheelAction.STEPS_NAVIGATION;
        // Migrate a value stored under the old layout node to the per-group node
        if (!StringUtils.isBlank(oldValue)) {
            String currentValue = navPrefs.get("Navigate Through Sequence Protocol", defaultVal.getName());
            navPrefs.put("Navigate Through Sequence Protocol", oldValue, StringUtils.isBlank(currentValue) ? "" : currentValue);
            layoutPrefs.remove("Navigate Through Sequence Protocol");
        }

        // After migration the old node no longer holds the key, so later calls read only the
        // per-modality node.
        return navPrefs.get("Navigate Through Sequence Protocol", defaultVal.getName());
    }

    public static boolean isSeriesLayoutEnabled(MagnificationContext context) {
        ProtocolSearchRequest layout = context.getLayout();
        // A context with no layout, such as a view whose current object is not a Viewer, counts as
        // disabled.
        return layout == null ? false : layout.isActive();
    }

    public static ViewerMouseTool createPriorNavigationHandler(ViewerMouseTool nextHandler) {
        return new DelegatingWheelHandler(nextHandler) {
            @Override
            public void navigate(FilmBox imageStack, ProcessorChain processorChain, boolean forwards) {
                // Forwards wheel motion sends UP and backwards motion sends DOWN.
                processorChain.dispatchWithListener(imageStack, forwards ? NavigationKey.UP : NavigationKey.DOWN);
            }
        };
    }

    public static ViewerMouseTool createStepNavigationHandler(ViewerMouseTool nextHandler) {
        return new DelegatingWheelHandler(nextHandler) {
            @Override
            public void navigate(FilmBox imageStack, ProcessorChain processorChain, boolean forwards) {
                // Forwards wheel motion sends LEFT and backwards motion sends RIGHT.
                processorChain.dispatchWithListener(imageStack, forwards ? NavigationKey.LEFT : NavigationKey.RIGHT);
            }
        };
    }

    /**
     * Returns null when navigation is not possible, or when the stored action has no wheel
     * handler, as with series navigation, so callers must handle a null tool. Example: an XRAY
     * layout with nothing stored reads SERIES_NAVIGATION and yields null.
     */
    public static ViewerMouseTool createNavigationWheelHandler(MagnificationContext context, ViewerMouseTool nextHandler, DisplaySettings layout) {
        if (!canNavigate(context)) {
            return null;
        } else {
            MouseWheelAction navigationAction = getNavigationAction(layout, context.getLayout().getKind());
            return wrapWheelHandler(nextHandler, navigationAction);
        }
    }

    /**
     * Requires a context with an active layout. A single-series view may navigate only in an MG
     * layout, and a multi-series view only if its dataset can be split.
     */
    public static boolean canNavigate(MagnificationContext context) {
        if (context != null && isSeriesLayoutEnabled(context)) {
            if (!context.isMultiSeries()) {
                return context.getLayout().getKind() == NameFormatter.MG;
            } else {
                return context.canSplitSeries();
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null under the same conditions in which canNavigate returns false.
     */
    public static JPopupMenu createNavigationMenu(MagnificationContext context, DisplaySettings layout) {
        return !canNavigate(context) ? null : new MouseWheelMenu(layout, context.getLayout().getKind());
    }

    /**
     * Gives no context for a null view or for a view that shows a magnifier overlay. The returned
     * context reads the view's state on each call, so its answers follow later changes to the
     * view.
     */
    public static MagnificationContext createViewContext(final ImageView view) {
        if (view == null) {
            return null;
        } else if (MagnifierTool.hasMagnifierOverlay(view)) {
            return null;
        } else {
            return new MagnificationContext() {
                @Override
                public boolean isMultiSeries() {
                    return view.getDataSource().getViewingArea().isSuperSeriesAt(view.getDataSource().findIndexInArea());
                }

                @Override
                public ProtocolSearchRequest getLayout() {
                    ToolContext viewer = view.getCurrentObject();
                    if (!(viewer instanceof Viewer)) {
                        return null;
                    } else {
                        return ((Viewer) viewer).getHangingProtocolController().getLayoutProtocol();
                    }
                }

                @Override
                public boolean canSplitSeries() {
                    // The split check uses a policy built with both flags set to false.
                    SeriesSplittingPolicy policy = SeriesSplittingPolicies.newSeriesSplittingPolicy(false, false);
                    return NavigationController.canSplit(view.getDataset(), policy);
                }
            };
        }
    }

    /**
     * Only prior and step navigation get a handler. Every other action, including series
     * navigation, returns null instead of wrapping nextHandler.
     */
    public static ViewerMouseTool wrapWheelHandler(ViewerMouseTool nextHandler, MouseWheelAction action) {
        switch (action) {
            case PRIORS_NAVIGATION:
                return createPriorNavigationHandler(nextHandler);
            case STEPS_NAVIGATION:
                return createStepNavigationHandler(nextHandler);
            default:
                return null;
        }
    }

    /**
     * An unrecognised stored name logs a warning and falls back to series navigation, which
     * wrapWheelHandler maps to no handler.
     */
    public static MouseWheelAction getNavigationAction(DisplaySettings layout, NameFormatter formatter) {
        String actionName = readNavigationProtocol(layout, formatter);
        MouseWheelAction action = MouseWheelAction.fromString(actionName);
        if (action != null) {
            return action;
        } else {
            DebugManager.getDefault().printWarning("Unable to convert the mouse wheel action \"" + actionName + "\" " + " into an enum. Setting the enum to \"" + MouseWheelAction.SERIES_NAVIGATION.getName() + "\"");
            return MouseWheelAction.SERIES_NAVIGATION;
        }
    }
}

/*
 * Builds the collapsible "Studies" header for a thumbnail navigator and keeps it in step with the
 * model's Collapsed property. The panel is created with the model's current collapsed state, a
 * callback that writes header toggles back into the model, and a supplier that builds the
 * orientation popup. A property listener on the model calls setCollapsed, which while collapsed
 * attaches a left-click listener and a rollover effect so that clicking the header opens a popup.
 * The popup offers horizontal and vertical list choices, with the current orientation preselected,
 * and a choice writes DisplayOrientation into the model.
 */
package MelvaVo;

import GuiUtilities.Util.ActionGroup;

import com.google.common.base.Supplier;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel.DisplayOrientations;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class NavigatorHeader {
    private static final String STUDIES_TITLE = "Studies";
    public static final String STUDIES_LIST_TITLE = "Studies List";
    public static final String HORIZONTAL_STUDIES_LIST = "Horizontal Studies List";
    public static final String VERTICAL_STUDIES_LIST = "Vertical Studies List";

    private final CollapsibleHeaderPanel studiesList;
    private final ThumbnailNavigatorModel navigatorModel;
    /**
     * Supplied by the caller; its result is cast to JComponent and passed to NavigatorPopupMenu
     * when the header is clicked, separate from the supplier the panel itself receives.
     */
    private final Supplier menuSupplier;
    private final MouseListener clickListener;

    public NavigatorHeader(final ThumbnailNavigatorModel navigatorModel, final Supplier menuSupplier) {
        this.navigatorModel = navigatorModel;
        this.menuSupplier = menuSupplier;
        studiesList = createStudiesList();
        clickListener = createClickListener();
        // setCollapsed runs last because it needs both studiesList and clickListener already
        // assigned.
        final Boolean collapsed = this.navigatorModel.getCollapsed();
        setCollapsed(collapsed);
    }

    public JComponent getComponent() {
        return studiesList;
    }

    public void setCollapsed(final Boolean collapsed) {
        if (collapsed) {
            studiesList.addMouseListener(clickListener);
            RollOverUtilities.enableRollOverEffect(studiesList);
        } else {
            studiesList.removeMouseListener(clickListener);
            RollOverUtilities.disableRollOverEffect(studiesList);
        }
    }

    private CollapsibleHeaderPanel createStudiesList() {
        final CollapsibleHeaderPanel panel = new CollapsibleHeaderPanel(STUDIES_TITLE, STUDIES_LIST_TITLE, navigatorModel.getCollapsed(),
                createCollapseCallback(navigatorModel), createMenuSupplier(navigatorModel));
        // Reacts to Collapsed changes made from anywhere, not only through this header.
        navigatorModel.addPropertyChangeListener(ThumbnailNavigatorModel.Collapsed, createCollapsedListener());
        return panel;
    }

    private PropertyChangeListener createCollapsedListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                setCollapsed((Boolean)event.getNewValue());
            }
        };
    }

    private MouseListener createClickListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event)) {
                    // Only a left click opens the menu, through the static openMenu entry.
                    openMenu(NavigatorHeader.this);
                }
            }
        };
    }

    private void showPopupMenu() {
        // The popup opens at the header's right edge, level with its top (x = width, y = 0).
        new NavigatorPopupMenu((JComponent)menuSupplier.get(), navigatorModel).show(studiesList, studiesList.getWidth(), 0);
    }

    /**
     * Turns each header toggle into a write of the model's Collapsed property.
     */
    public static BooleanChangeListener createCollapseCallback(final ThumbnailNavigatorModel model) {
        return new BooleanChangeListener() {
            @Override
            public void valueChanged(final boolean collapsed) {
                model.setProperty(ThumbnailNavigatorModel.Collapsed, collapsed);
            }
        };
    }

    /**
     * get delegates to getMenu, which builds a new popup on every call.
     */
    private static Supplier createMenuSupplier(final ThumbnailNavigatorModel model) {
        return new Supplier() {

            @Override
            public Object get() {
                return getMenu();
            }

            public JPopupMenu getMenu() {
                return createPopupMenu(model);
            }
        };
    }

    public static JPopupMenu createPopupMenu(final ThumbnailNavigatorModel model) {
        return buildMenu(model);
    }

    private static JPopupMenu buildMenu(final ThumbnailNavigatorModel model) {
        final DisplayOrientations displayOrientation = model.getDisplayOrientation();
        final JPopupMenu menu = new JPopupMenu();
        // One action serves both items; any command other than HORIZONTAL_STUDIES_LIST sets
        // VERTICAL.
        final OsxAwareAction orientationAction = new OsxAwareAction() {
            @Override
            public void executeAction(final ActionEvent event) {
                if (event.getActionCommand().equals(HORIZONTAL_STUDIES_LIST)) {
                    model.setProperty(ThumbnailNavigatorModel.DisplayOrientation, DisplayOrientations.HORIZONTAL);
                } else {
                    model.setProperty(ThumbnailNavigatorModel.DisplayOrientation, DisplayOrientations.VERTICAL);
                }
            }
        };

        // The initial selected flags come from the current orientation, e.g. HORIZONTAL gives true
        // here and false for the vertical item.
        final Action horizontalAction =
                ActionBuilder.createMenuAction(HORIZONTAL_STUDIES_LIST, HORIZONTAL_STUDIES_LIST, null,
                        Boolean.valueOf(displayOrientation == DisplayOrientations.HORIZONTAL), orientationAction);
        final Action verticalAction =
                ActionBuilder.createMenuAction(VERTICAL_STUDIES_LIST, VERTICAL_STUDIES_LIST, null, Boolean.valueOf(displayOrientation == DisplayOrientations.VERTICAL),
                        orientationAction);
        final ActionGroup group = new ActionGroup();
        group.add(horizontalAction);
        group.add(verticalAction);
        menu.add(new LinkModeMenuItem(horizontalAction));
        menu.add(new LinkModeMenuItem(verticalAction));
        // Adjusts the menu's fonts and icons to the current resolution settings.
        ResolutionManager.manageFontAndIconSize(menu);
        return menu;
    }

    public static void openMenu(final NavigatorHeader navigator) {
        navigator.showPopupMenu();
    }

}

/*
 * Connects a sequence protocol manager to a viewer. It contributes a "Show Protocol Manager..."
 * item to the protocol menu, installs a popup-menu and mouse-wheel navigation on the image panel,
 * and reacts to overlay-attribute events by loading another dataset into the view that raised
 * them. The constructor builds the SequenceProtocolManager and wraps it in one action. That action
 * is shared by the menu item, ProtocolPreviewController and findAction. Overlay events go through
 * handleEvent to applyLayoutChange. For the projection label it switches to the next matching
 * mammography view. For the layout-view label it cycles through the series list stored in the
 * attribute.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.user.PrivilegeSet;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ProtocolManagerMenu extends HelpView
{
    private final ProtocolPreviewController protocolMenu;
    private final Action protocolManagerAction;
    private final EventListener imageEventListener;
    
    public ProtocolManagerMenu(final Viewer viewerContext) {
        super(viewerContext.getContext());
        // The same manager instance is used by the action and by the notification listener, so a
        // reload affects the manager that the menu opens.
        final SequenceProtocolManager manager = new SequenceProtocolManager(this.getContext());
        this.protocolManagerAction = createProtocolManagerAction(manager);
        this.protocolMenu = new ProtocolPreviewController(viewerContext, this.getProtocolManagerAction());
        this.imageEventListener = createEventListener(viewerContext);
        // The listener is kept in a field so the same instance stays referenced for the life of
        // this object.
        viewerContext.addEventListener(ImageViewOverlayAttributeEvent.class, this.imageEventListener);
        // The session's preferences were applied (a Layout profile activated): an open manager follows
        viewerContext.addEventListener(NotificationEvent.class, e -> manager.reloadLibrary());
        // Both installers take providers that create a popup menu or wheel handler per image view,
        // using this object's display settings.
        ImageMouseHandler.installPopupMenu(viewerContext.getImageLayout().getPanel(), this.createPopupMenuProvider());
        ImageMouseHandler.installWheelHandler(viewerContext.getImageLayout().getPanel(), this.createDecoratorProvider());
    }
    
    private static Action createProtocolManagerAction(final SequenceProtocolManager manager) {
        return new AbstractAction("Show Protocol Manager...") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The study is looked up from the window that fired the action. With no current
                // study, showManager receives a null modality.
                final SessionStudy study = EventSources.getWindowFrom(e).getHangingProtocolController().getCurrentStudy();
                final NameFormatter modality = (study == null) ? null : study.getPrimaryModality();
                manager.showManager(modality);
            }
        };
    }
    
    private Action getProtocolManagerAction() {
        return this.protocolManagerAction;
    }
    
    public static Action findAction(final Viewer viewerContext) {
        // Returns null when the viewer has no ProtocolManagerMenu component.
        final ProtocolManagerMenu protocolManagerMenu = findInstance(viewerContext);
        return (protocolManagerMenu == null) ? null : protocolManagerMenu.protocolManagerAction;
    }
    
    @Override
    public boolean addMenuItems(final MenuType type, final MinimalMenuInterface mmi) {
        // Only the protocol menu gets an item. Returning true reports that items were added, and
        // false leaves every other menu type unchanged.
        if (type == MenuCategory.PROTOCOL_MENU) {
            mmi.add(new JMenuItem(this.getProtocolManagerAction()));
            return true;
        }
        return false;
    }
    
    @Override
    public boolean addToolbarItems(final ToolBarItem tbi, final JToolBar toolBar) {
        // No toolbar items are contributed for any toolbar.
        return false;
    }
    
    public static boolean hasAdvancedLayoutPrivilege(final Viewer viewer) {
        // True only when the user's privilege list contains the advanced layout management
        // privilege.
        return viewer.getContext().getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.ADVANCED_LAYOUT_MGMT);
    }
    
    private static ProtocolManagerMenu findInstance(final Viewer viewer) {
        return (ProtocolManagerMenu)viewer.findComponentOfType(ProtocolManagerMenu.class);
    }
    
    private static DatasetKey getNextLayout(final ImageSeries currImgSeries, final List imgSeriests) {
        // The series list is cycled through. For example, with [A, B, C], current B gives C,
        // current C wraps to A, and a series not in the list also gives A.
        int idx = imgSeriests.indexOf(currImgSeries);
        if (idx < 0 || idx >= imgSeriests.size() - 1) {
            idx = 0;
        }
        else {
            ++idx;
        }
        return ((ImageSeries)imgSeriests.get(idx)).createSeriesHandle();
    }
    
    private static void applyLayoutChange(final Viewer viewer, final ImageViewOverlayAttributeEvent event) {
        final ImageView view = event.getView();
        // Events from views that belong to a different viewer are ignored.
        if (viewer != view.getDataSource().getContext()) {
            return;
        }
        final HangingProtocolController viewerController = viewer.getHangingProtocolController();
        final ViewerTextOverlay ctx = event.getContext();
        // This index both selects the study context and tells loadImageWith which view to replace.
        final int viewIndex = view.getDataSource().findIndexInArea();
        if (ctx == AttributeLabels.PROJECTION) {
            final DatasetKey nextKey = MammographyViews.nextSameView(view.getDataset());
            // When there is no next matching view, the event is ignored and nothing is loaded.
            if (nextKey != null) {
                final StudyContext input = findItemByIndex(viewer, viewIndex);
                // The window/level model is computed before loading, and orientation is applied
                // afterwards to the series view now shown at the same index.
                final SeriesViewDescription viewModel = WindowLevelHelper.applyWindowLevel(input, viewer.getContext(), viewer.getHangingProtocolController().getLayoutProtocol().getKind());
                viewerController.loadImageWith(viewIndex, nextKey, viewModel);
                OrientationAlignmentStep.applyOrientationToImage(input, viewer.getImageLayout().getSeriesView(viewIndex));
            }
        }
        else if (ctx == AttributeLabels.LAYOUT_VIEW) {
            // The snapshot holds a Pair whose second element is the list of image series for this
            // row. That list is what getNextLayout cycles through.
            final ValueSnapshot valueSnapshot = view.getAnnotationModel().getContext(AttributeLabels.LAYOUT_VIEW);
            final Pair attribute = (Pair)valueSnapshot.snapshot();
            final List rowImageSeries = (List)attribute.getSecond();
            final DatasetKey nextKey2 = getNextLayout(view.getDataset(), rowImageSeries);
            viewerController.loadImageWith(viewIndex, nextKey2, createViewModel(viewer, viewIndex));
            // The same snapshot is written back to every view of the reloaded series view, so they
            // all keep the row's series list for the next click.
            for (final ImageView panelView : viewer.getImageLayout().getSeriesView(viewIndex).getViews()) {
                panelView.getAnnotationModel().setAttribute(AttributeLabels.LAYOUT_VIEW, valueSnapshot);
            }
        }
    }
    
    private static SeriesViewDescription createViewModel(final Viewer viewer, final int viewIndex) {
        return WindowLevelHelper.applyWindowLevel(findItemByIndex(viewer, viewIndex), viewer.getContext(), viewer.getHangingProtocolController().getLayoutProtocol().getKind());
    }
    
    // Walks the datasets of every source in the current step until the given view index is reached.
    private static StudyContext findItemByIndex(final Viewer viewer, final int viewIndex) {
        int idx = 0;
        final LayoutView state = viewer.getHangingProtocolController().getLayoutState();
        // Indexes are counted across every source of this step in order. For example, sources with
        // 2 and 3 datasets map viewIndex 3 to the second dataset of the second source.
        final RealizedStep step = (RealizedStep)state.getImages().get(state.getColumnCount());
        final Iterator sources = step.getSteps().iterator();
        while (sources.hasNext()) {
            for (final StudyContext input : (List<StudyContext>)((MonitorLayout)sources.next()).getDatasets()) {
                if (idx == viewIndex) {
                    return input;
                }
                ++idx;
            }
        }
        // Reached when viewIndex is at or beyond the total number of datasets in the step.
        throw new IllegalStateException();
    }
    
    private static EventListener createEventListener(final Viewer viewer) {
        return new EventListener() {
            @Override
            public void eventReceived(final EventObject e) {
                // The listener is registered for ImageViewOverlayAttributeEvent, and any other event type is
                // ignored.
                if (e instanceof ImageViewOverlayAttributeEvent) {
                    handleEvent(viewer, (ImageViewOverlayAttributeEvent)e);
                }
            }
        };
    }
    
    private PopupMenuFactory createPopupMenuProvider() {
        return new PopupMenuFactory() {
            @Override
            public JPopupMenu createPopupMenu(final ImageView view) {
                // A fresh navigation menu is built for each view on request, using the current
                // display settings from this object's context.
                return QuarterMagnificationTool.createNavigationMenu(QuarterMagnificationTool.createViewContext(view), ProtocolManagerMenu.this.getContext(ProtocolManagerMenu.this).getDisplaySettings());
            }
        };
    }
    
    private ImageViewDecorator createDecoratorProvider() {
        return new ImageViewDecorator() {
            @Override
            public ViewerMouseTool decorate(final ImageView view, final ViewerMouseTool mouseHandler) {
                // Wraps the view's existing mouse tool instead of replacing it, so the original
                // handling stays inside the navigation wheel handler.
                return QuarterMagnificationTool.createNavigationWheelHandler(QuarterMagnificationTool.createViewContext(view), mouseHandler, ProtocolManagerMenu.this.getDisplayContext(ProtocolManagerMenu.this).getDisplaySettings());
            }
        };
    }
    
    public static void handleEvent(final Viewer viewer, final ImageViewOverlayAttributeEvent event6) {
        // Public entry point, so that code outside the listener can run the same layout change for
        // an event.
        applyLayoutChange(viewer, event6);
    }
    
    @Override
    public void onSessionChange(final KeyBindingRegistry reg) {
    }
    
    /**
     * Both static accessors return the same context from the given instance. They are used by the
     * anonymous providers above.
     */
    public static ProtocolRepository getContext(final ProtocolManagerMenu ObjectRef) {
        return ObjectRef.getContext();
    }
    
    public static ProtocolRepository getDisplayContext(final ProtocolManagerMenu ObjectRef) {
        return ObjectRef.getContext();
    }
}

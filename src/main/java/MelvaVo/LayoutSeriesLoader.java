/*
 * Adapts a layout protocol and a list of series UIDs to the LayoutView interface, and drives a
 * lazily created loader instead of holding images. The loader is a KeyImageLayoutHandler when the
 * layout reports isCreated and a SeriesItemLoader otherwise. The first isFlipped call resolves the
 * UIDs through the viewer's model and selects and refreshes those series; later isFlipped calls
 * step forward and isActive steps back. reset and clear save a protocol and open the preferences
 * dialog on its layout menu.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import org.apache.commons.collections.Transformer;

public class LayoutSeriesLoader implements LayoutView {
    private final Viewer viewer;
    private final LayoutProtocol layout;
    private final List         series;
    private       ItemCollection loader = null;
    /**
     * Set by the first isFlipped call; from then on isFlipped navigates instead of loading.
     */
    private boolean loaded = false;

    public LayoutSeriesLoader(Viewer viewer, LayoutProtocol layout, List series) {
        this.viewer = viewer;
        this.layout = layout;
        this.series = CollectionUtilities.finalList(series);
    }

    @Override
    public ProtocolSearchRequest getLayoutSettings() {
        return layout;
    }

    @Override
    public List getImages() {
        // Always empty, because series are handed to the loader and not stored here.
        return Collections.emptyList();
    }

    @Override
    public void setImages(List images) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Unchecked cast: every element must be a SessionSeries, or the loop throws ClassCastException.
        for (SessionSeries image : (List<? extends SessionSeries>)images) {
            getLoader().onDeselect(image);
        }
    }

    @Override
    public boolean containsImages(List images) {
        EventQueueUtilities.ensureEventDispatcherThread();
        for (SessionSeries image : (List<? extends SessionSeries>)images) {
            getLoader().onSelect(image);
            getLoader().onRefresh(image);
        }
        // Returns true for any list; the actual work is selecting and refreshing each series in
        // the loader.
        return true;
    }

    @Override
    public void refresh() {}

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public boolean isFlipped() {
        if (!loaded) {
            loaded = true;
            getLoader();
            final Transformer getSeries = new Transformer() {
                @Override
                public Object transform(Object seriesUid) {
                    return viewer.getModel().findSeries((String)seriesUid);
                }
            };

            // The stored list holds series UIDs, so they are resolved through the viewer's model
            // before selecting, and the boolean result is not used.
            containsImages(CollectionUtilities.collectIgnoreNull(series, getSeries));
            return true;

        } else {
            // Every call after the first moves to the next item and reports false.
            NavigationController.navigateNext(viewer);
            return false;
        }
    }

    @Override
    public boolean isActive() {
        NavigationController.navigatePrevious(viewer);
        return false;
    }

    @Override
    public boolean isSelected(int pos) {
        return false;
    }

    @Override
    public void reset() {
        // Saves the existing protocol and, because replace is true, selects it by title in the
        // layout menu.
        applyLayoutTo(layout, viewer, true);
    }

    @Override
    public void clear() {
        // Captures a new protocol from the current study, the most recent prior study of the
        // applied timeline, and the current image layout.
        LayoutProtocol g = new LayoutProtocolBuilder(viewer.getContext(), layout).build(viewer.getCurrentStudy(),
                                                                                              viewer.getHangingProtocolController().getAppliedTimeline().getStudyFor(PriorKeys.MOST_RECENT_FIRST),
                                                                                              viewer.getImageLayout());
        if (g.getKind() == NameFormatter.UNKNOWN) {
            viewer.showWarningDialog("To capture the layout, all open series must be from the same modality.\nCurrently, there are open series from different, or unknow modalities.", "Cannot Capture Layout");
            return;
        }

        // replace is false here, so the captured protocol is added to the menu as a new entry.
        applyLayoutTo(g, viewer, false);
    }

    private static void applyLayoutTo(final LayoutProtocol protocol, final Viewer viewer, final boolean replace) {
        protocol.save();

        final CancellableContainer dialog = viewer.getContext().getPreferencesDialog();

        // The protocol's kind must resolve to a node in the preferences tree whose last path
        // component is a ModificationTracker.
        final TreePath path = dialog.findPath(LayoutProtocolsMenu.pathOf(protocol.getKind()));
        final ModificationTracker node = (ModificationTracker)path.getLastPathComponent();
        dialog.selectPath(path);

        final LayoutProtocolsMenu menu = node.getMenu();

        // Deferred with invokeLater, so the menu change is queued after the path selection and the
        // show request below have been issued.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (replace) {
                    menu.selectByTitle(protocol.getTitle());
                } else {
                    menu.addLayout(protocol);
                }
            }
        });

        dialog.show();
    }

    private ItemCollection getLoader() {
        // Created on first use, with the viewer's image layout at that moment.
        if (loader == null) loader = createLoader(viewer.getImageLayout(), layout, series);
        return loader;
    }

    private static ItemCollection createLoader(ViewingArea area, LayoutProtocol layout, List series) {
        return layout.isCreated() ? new KeyImageLayoutHandler(area, layout, series) : new SeriesItemLoader(area, layout, series);
    }
}

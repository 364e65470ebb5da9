/*
 * Decides whether this film box's viewed status should update, based on the view behind the last
 * stacking or 3D-cursor event and a strategy read from preferences. The constructor registers a
 * ViewerAncestorListener for both events on the context. Each updateStatus call takes and clears
 * the recorded view, so a second call with no new event returns true. ALL accepts every view,
 * SAME_MONITOR compares screen indexes, and SELECTED compares membership in the multiple
 * selection.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.UpdateViewedStatusStrategy;

public class ViewedStatusUpdater implements StatusUpdatable {

    private final FilmBox view;
    private final ViewerAncestorListener selectionListener;

    public ViewedStatusUpdater(final FilmBox view) {
        this.view = view;
        selectionListener = new ViewerAncestorListener();
        this.view.getContext().addEventListener(ImageViewStackedEvent.class, selectionListener);
        this.view.getContext().addEventListener(Cursor3DMoveEvent.class, selectionListener);
    }

    @Override
    public boolean updateStatus() {

        // get the view behind the last received event
        final FilmBox lastView = selectionListener.takeLastView();
        // No event since the last call counts as an update.
        if (lastView == null) {
            return true;
        }

        // check the strategy
        switch (currentStrategy()) {
        case ALL:
            return true;

        case SAME_MONITOR:
            return isSameScreen(lastView);

        case SELECTED:
            return isSameSelection(lastView);

        default:
            throw new UnsupportedOperationException("Unknown strategy: " + currentStrategy());
        }
    }

    private boolean isSameSelection(final FilmBox other) {
        final MultipleSelectionHandler selection = SynchronizedToolFeature.getMultipleSelection(view.getContext());
        // True when both views are inside the multiple selection or both are outside it; one
        // inside and one outside gives false.
        return selection.isPartOfMultipleSelection(view) == selection.isPartOfMultipleSelection(other);
    }

    private boolean isSameScreen(final FilmBox other) {
        return GuiUtilities.getScreenIndex(view) == GuiUtilities.getScreenIndex(other);
    }

    private UpdateViewedStatusStrategy currentStrategy() {
        final ToolContext helpTopic = view.getContext();
        // Without a context the strategy falls back to ALL.
        if (helpTopic == null) {
            return UpdateViewedStatusStrategy.ALL;
        }

        // The strategy is the one stored in the viewer's display preferences.
        return UpdateViewedStatusStrategy.lookup(
                AppearancePreferenceStore.getUpdateViewedStatusStrategy(helpTopic.initCloseWindowAction().getPreferenceNode()));
    }
}

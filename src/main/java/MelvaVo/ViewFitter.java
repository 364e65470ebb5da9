package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.ScreenConfiguration;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Rectangle;
import java.util.List;

/**
 * Utility class for fitting views to the screen.
 *
 */
public class ViewFitter {
    /**
     * Attempts to resize the view to fit it on the screen.
     *
     * @param original a view to attempt to fit to the screen.
     */
    public static void fitViewsToScreen(ViewerContext original) {
        if ((original == null) || (original.getContainerHolder() == null)) {
            return;
        }

        DisplayRegistry registry = DisplayRegistry.getDefault();

        // When the registry is disabled, no view is changed.
        if (!registry.isEnabled()) {
            return;
        }

        List containers = original.getContainerHolder().getContainers();

        for (FilmBox container : (List<FilmBox>) containers) {
            if (!container.isShowing()) {
                continue;
            }

            ImageView view = container.getCurrentView();
            ImageViewport state = view.getRenderContext();

            // Only views whose image is flipped vertically are rezoomed. All other views keep
            // their current zoom.
            if (state.isImageFlippedY()) {
                Bounded scale = findScreenScale(ScreenUtil.getScreenBounds(view));

                if (scale != null) {
                    // The zoom is the computed image area divided by the common scale factor. For
                    // example, an area of 2.0 on screens with scale 2.0 gives a zoom of 1.0.
                    double newZoom = ImageAreaUtil.computeImageArea(state) / scale.getScale();
                    state.setAbsoluteZoom(newZoom);
                    view.refresh();
                }
            }
        }

        return;
    }

    /**
     * Finds the screen scale for that view, based on the current graphics configuration.
     *
     * @param r the region to find the scale of.
     * @return the screen scale that is common to all of the displays, otherwise, null.
     */
    public static Bounded findScreenScale(Rectangle r) {
        return findCommonScreenScale(r, GuiUtilities.getScreenConfiguration(), DisplayRegistry.getDefault());
    }

    /**
     * Finds a common scale shared across all of the screens spanned by that region.
     *
     * @param r        the region that we are looking for the common scale of.
     * @param config   the screen configuration to use for screen info.
     * @param registry the registry to use for scale information.
     * @return the screen scale that is common to all of the displays, otherwise, null.
     */
    public static Bounded findCommonScreenScale(Rectangle r, ScreenConfiguration config, DisplayRegistry registry) {
        Rectangle[] screens = config.getSpannedScreens(r);

        // A region that touches no screen has no scale.
        if (screens.length == 0) {
            return null;
        }

        Bounded commonScale = registry.getScreenScale(screens[0]);

        if (commonScale == null) {
            return null;
        }

        double commonValue = commonScale.getScale();

        // Every spanned screen must have a scale whose factor exactly equals the first one.
        // Otherwise null is returned, and a view spanning screens of mixed scale keeps its zoom.
        for (Rectangle s : screens) {
            Bounded scale = registry.getScreenScale(s);
            if ((scale == null) || (scale.getScale() != commonValue)) {
                return null;
            }
        }

        // Return the first found, since all are the same value.
        return commonScale;
    }
}

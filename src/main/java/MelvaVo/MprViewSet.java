/*
 * Holds four ImageViews keyed by ViewRole and answers ViewportHost queries from them. The session
 * comes from the result view's data source context and drives selection. getColumns, getRows,
 * getIndex and getCount return the selected index of the axial, sagittal, coronal and result view
 * respectively. The views sit in a hash map, so the loops visit them in no defined order.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;

public class MprViewSet implements ViewportHost {

    private final Map views;
    private final Viewer session;

    /**
     * The result view's context must be a Viewer, otherwise the cast throws.
     */
    public MprViewSet( ImageView axialView, ImageView sagittalView, ImageView coronalView, ImageView resultView ) {
        this.views = Maps.newHashMap();
        this.views.put(ViewRole.AXIAL, axialView);
        this.views.put(ViewRole.SAGITTAL, sagittalView);
        this.views.put(ViewRole.CORONAL, coronalView);
        this.views.put(ViewRole.RESULT, resultView);
        this.session = (Viewer) resultView.getDataSource().getContext();
    }

    @Override
    public ImageView getImageView() {
        return (ImageView) views.get(ViewRole.RESULT);
    }

    @Override
    public int getColumns() {
        return getSliceIndex(ViewRole.AXIAL);
    }

    @Override
    public int getRows() {
        return getSliceIndex(ViewRole.SAGITTAL);
    }

    @Override
    public int getIndex() {
        return getSliceIndex(ViewRole.CORONAL);
    }

    @Override
    public int getCount() {
        return getSliceIndex(ViewRole.RESULT);
    }

    /**
     * True when any view's data source produces a selection equal to the given one.
     */
    @Override
    public boolean canAccept( ImageSelection image ) {
        for (Iterator it = views.values().iterator(); it.hasNext();) {
            ImageView view = (ImageView) it.next();
            if (image.equals(ImageSelection.of(view.getDataSource()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        for (Iterator it = views.values().iterator(); it.hasNext();) {
            ImageView view = (ImageView) it.next();
            view.hideHeader();
        }
    }

    /**
     * Matches by identity against the layout's selected series view and returns null when no view
     * matches.
     */
    @Override
    public ImageView getActiveImageView() {
        for (Iterator it = views.values().iterator(); it.hasNext();) {
            ImageView view = (ImageView) it.next();
            if (view.getDataSource() == session.getImageLayout().getSelectedSeriesView()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void reset() {
        // Selects the film boxes of the datasets in order: axial, coronal, sagittal.
        session.getImageLayout().selectGridIndex(((ImageView)views.get(ViewRole.AXIAL)).getDataSource().findIndexInArea());
        session.getImageLayout().selectGridIndex(((ImageView)views.get(ViewRole.CORONAL)).getDataSource().findIndexInArea());
        session.getImageLayout().selectGridIndex(((ImageView)views.get(ViewRole.SAGITTAL)).getDataSource().findIndexInArea());
    }

    /**
     * Every role is mapped in the constructor, so the lookup fails only when a null view was
     * passed.
     */
    private int getSliceIndex( ViewRole role ) {
        ImageView view = (ImageView) views.get(role);
        return view.getDataSource().getSelectedIndex();
    }

}

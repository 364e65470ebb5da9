package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.util.EventObject;

/**
 * Event carrying the image view that raised it and the volume filter type chosen.
 */
public class VolumeFilterEvent extends EventObject {

    private final FilterType filterType;


    /**
     * Constructor.
     *
     * @param source the originating view
     * @param type the filter type
     */
    public VolumeFilterEvent(final ImageView source, final FilterType type) {
        super(source);

        filterType = type;
    }

    /**
     * @return the view associated with this event.
     */
    public ImageView getView() {
       // The constructor only accepts an ImageView as the source, so this cast holds.
       return (ImageView) getSource();
    }


    /**
     * @return the filter type associated with this event.
     */
    public FilterType getFilterType() {
        return filterType;

    }

}

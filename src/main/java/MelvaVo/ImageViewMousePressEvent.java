package MelvaVo;

import java.awt.Component;
import java.util.EventObject;

/**
 * An event whose source is a {@link Component}.
 * 
 */
public class ImageViewMousePressEvent extends EventObject {
    /**
     * @param source the Component the event comes from
     */
    public ImageViewMousePressEvent( Component source ) {
        // EventObject rejects a null source, so the component must be non-null.
        super( source );
    }
}

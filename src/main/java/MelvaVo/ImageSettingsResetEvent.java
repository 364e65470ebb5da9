/*
 * Event whose source is the RenderContext given to its constructor.
 */
package MelvaVo;

import java.util.EventObject;

public class ImageSettingsResetEvent extends EventObject
{
    public ImageSettingsResetEvent(final RenderContext source) {
        super(source);
    }
}

/*
 * Event pairing an ImageView, held as its source, with a ViewerTextOverlay that getContext
 * returns.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

public class ImageViewOverlayAttributeEvent extends EventObject
{
    /**
     * Stored as passed to the constructor; nothing here checks it for null.
     */
    private final ViewerTextOverlay m_context;

    public ImageViewOverlayAttributeEvent( ImageView imageView, ViewerTextOverlay protocolContext )
    {
        super( imageView );
        m_context = protocolContext;
    }

    public ViewerTextOverlay getContext()
    {
        return m_context;
    }

    public ImageView getView()
    {
        return (ImageView) getSource();
    }
}

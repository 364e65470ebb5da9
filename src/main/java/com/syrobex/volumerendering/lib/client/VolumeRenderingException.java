/*
 * Reports a volume rendering failure and whether the renderer is still usable afterwards: the
 * public constructor lets the caller choose and adds a cause, and the factory always reports it
 * unusable.
 */
package com.syrobex.volumerendering.lib.client;

public class VolumeRenderingException extends Exception
{
    /**
     * Each constructor overwrites this default, since both paths pass through the private
     * constructor.
     */
    private boolean mHasValidRenderer = true;

    public VolumeRenderingException(String message, boolean hasValidRenderer, Throwable cause)
    {
        this(message, hasValidRenderer);
        initCause(cause);
    }

    private VolumeRenderingException(String message, boolean hasValidRenderer)
    {
        super(message);
        mHasValidRenderer = hasValidRenderer;
    }

    public boolean hasValidRenderer()
    {
        return mHasValidRenderer;
    }

    public static VolumeRenderingException createUnrecoverableException(String message)
    {
        return new VolumeRenderingException(message, false);
    }
}

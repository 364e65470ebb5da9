/*
 * A checked exception for volume loading failures that carries an int value alongside its message;
 * the constructor without a value sets it to 0.
 */
package com.syrobex.volumerendering.service.protocol;

public class VolumeLoadingException extends Exception
{
    private final int mValue;

    public VolumeLoadingException(String message, Throwable cause, int value)
    {
        super(message, cause);
        mValue = value;
    }

    public VolumeLoadingException(String message, Throwable cause)
    {
        super(message, cause);
        mValue = 0;
    }


    public VolumeLoadingException(String message, int value)
    {
        super(message);
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }
}

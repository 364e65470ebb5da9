package com.syrobex.lib.desktoputilities.winregistry;

/**
 * Name, parameter types and return type of a native registry method of the preferences class.
 */
public class WinRegistryMethodSignature
{
    /**
     * Also used as the method name, so it must match the native method's name exactly.
     */
    private final String mMethodName;
    private final Class[] mParams;
    private final Class mReturnType;

    public WinRegistryMethodSignature(final String methodName, final Class[] params, final Class returnType)
    {
        mMethodName = methodName;
        mParams = params;
        mReturnType = returnType;
    }

    public String getMethodName()
    {
        return mMethodName;
    }

    /**
     * Returns the array that is held, not a copy; changing it changes this signature.
     */
    public Class[] getParams()
    {
        return mParams;
    }

    public Class getReturnType()
    {
        return mReturnType;
    }
}

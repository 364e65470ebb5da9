/*
 * Each constant's name is the exact name of a native method, and the constant holds that method's
 * parameter types and return type. Both are packed into one WinRegistryMethodSignature, built once
 * per constant, so they can be read together from a single object.
 */
package com.syrobex.lib.desktoputilities.winregistry;

/**
 * The native registry methods of java.util.prefs.WindowsPreferences that the registry access calls:
 * keys are int handles, names NUL-terminated byte strings.
 */
public enum WinRegistryNativeMethodSpec
{
    WindowsRegOpenKey(new Class[] { int.class, byte[].class, int.class }, int[].class),
    WindowsRegCloseKey(new Class[] { int.class }, int.class),
    WindowsRegCreateKeyEx(new Class[] { int.class, byte[].class }, int[].class),
    WindowsRegDeleteKey(new Class[] { int.class, byte[].class }, int.class),
    WindowsRegDeleteValue(new Class[] { int.class, byte[].class }, int.class),
    WindowsRegQueryValueEx(new Class[] { int.class, byte[].class }, byte[].class),
    WindowsRegSetValueEx(new Class[] { int.class, byte[].class, byte[].class }, int.class),
    WindowsRegQueryInfoKey(new Class[] { int.class }, int[].class),
    WindowsRegEnumKeyEx(new Class[] { int.class, int.class, int.class }, byte[].class),
    WindowsRegEnumValue(new Class[] { int.class, int.class, int.class }, byte[].class);

    private final WinRegistryMethodSignature mMethodSignature;

    private WinRegistryNativeMethodSpec(final Class[] params, final Class returnType)
    {
        // name() is the constant's declared name, so renaming a constant changes the method name
        // its signature describes.
        mMethodSignature = new WinRegistryMethodSignature(name(), params, returnType);
    }

    public WinRegistryMethodSignature getMethodSignature()
    {
        return mMethodSignature;
    }
}

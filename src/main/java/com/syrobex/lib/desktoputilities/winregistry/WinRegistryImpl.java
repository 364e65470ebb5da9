package com.syrobex.lib.desktoputilities.winregistry;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * This class can only query, create or write values of type: {@link String}.<br>
 * The underlying implementation is based on native methods of the {@link java.util.prefs.Preferences} class.
 */
public class WinRegistryImpl implements WinRegistry
{
    /** Successfully completed Windows Registry operation. */
    @VisibleForTesting
    public static final int REG_SUCCESS      = 0;
    /** Could not find Windows Registry key or value. */
    @VisibleForTesting
    public static final int REG_NOTFOUND     = 2;
    /** Not enough rights to complete Windows Registry operation. */
    @VisibleForTesting
    public static final int REG_ACCESSDENIED = 5;

    /** WARNING: Not intended for use; specific for the WindowsReflection Wrapper. */
    private static final int KEY_ALL_ACCESS = 0xf003f;
    /** WARNING: Not intended for use; specific for the WindowsReflection Wrapper. */
    private static final int KEY_READ       = 0x20019;

    // ----- Members -----
    /** Cache of the resolved native methods. */
    private final Map mSupportedMethodMap;
    /** HKEY_CURRENT_USER. */
    private final Object mUserRoot;
    /** HKEY_LOCAL_MACHINE. */
    private final Object mSystemRoot;


    /**
     * Constructor.
     *
     * @param prefsClass {@link Class} object for which to map the native registry methods.
     * @param userRoot {@link Object} which is the User Root object instance.
     * @param systemRoot {@link Object} which is the System Root object instance.
     * @param validateClasses Set to <code>true</code> if the package default implementation is checked against the passed in
     * values. Set to <code>false</code> to bypass this test.
     */
    public WinRegistryImpl(final Class prefsClass, final Object userRoot, final Object systemRoot, final boolean validateClasses)
    {
        // prefsClass is only used to look up the native methods; the two root objects are the
        // receivers those methods are invoked on.
        Preconditions.checkNotNull(prefsClass);
        mUserRoot = Preconditions.checkNotNull(userRoot);
        mSystemRoot = Preconditions.checkNotNull(systemRoot);
        mSupportedMethodMap = Maps.newHashMap();
        // With validation on, each root's class must equal prefsClass exactly, not a subclass, so
        // every method declared on prefsClass can be invoked on both roots. Passing false skips
        // this, and invocation then depends on the roots being acceptable receivers.
        if (validateClasses)
        {
            Preconditions.checkArgument(prefsClass.equals(userRoot.getClass()),
                    "User root class should be the same as[" + prefsClass.getName() + "] but got[" + userRoot.getClass().getName() + "]");
            Preconditions.checkArgument(prefsClass.equals(systemRoot.getClass()),
                    "System root class should be the same as[" + prefsClass.getName() + "] but got[" + systemRoot.getClass().getName() + "]");
        }
        // Resolution happens once, here. A method missing now stays unsupported for the life of
        // this instance and surfaces as WinRegistryUnsupportedOperation only when it is used.
        resolveMethods(prefsClass);
    }

    /**
     * This method should only be called for testing, as the inner details of the WinRegistry class are exposed.
     *
     * @return HashMap containing all the mapped native Windows registry methods. <br>
     * The returned map is a copy of the internal map.
     */
    @VisibleForTesting
    public Map getSupportedMethodMap()
    {
        // A copy is returned so callers cannot add or remove cached methods.
        return Maps.newHashMap(mSupportedMethodMap);
    }


    // ****************************************
    //              Private
    // ****************************************

    /**
     * Access to the user root preferences object (HKEY_CURRENT_USER).
     */
    private Object getUserRootPreferences()
    {
        return mUserRoot;
    }

    /**
     * Access to the system root preferences object (HKEY_LOCAL_MACHINE).
     */
    private Object getSystemRootPreferences()
    {
        return mSystemRoot;
    }

    /**
     * Maps (using Java Reflection) accessible methods of the provided {@link Class} object.
     *
     * @param prefsClass {@link Class} object from which to extract methods and map them.
     */
    private void resolveMethods(final Class prefsClass)
    {
        DebugUtilities.printDebug("WinRegistry resolving methods for class[" + prefsClass.getName() + "]:");
        // Each spec is tried on its own. A failure is logged and skipped rather than aborting
        // construction, so a partially filled map is a valid state.
        for(WinRegistryNativeMethodSpec value : WinRegistryNativeMethodSpec.values())
        {
            final WinRegistryMethodSignature signature = value.getMethodSignature();
            try
            {
                final Method method = getMethodByReflection(prefsClass, signature.getMethodName(), signature.getParams());
                // A method with the right name and parameters but another return type is treated
                // as absent, because callers cast the result to int[], byte[] or Integer.
                if (method.getReturnType().equals(signature.getReturnType()))
                {
                    mSupportedMethodMap.put(value, method);
                    DebugUtilities.printDebug("WinRegistry method[" + value +"] found");
                }
                else
                {
                    DebugUtilities.printWarning("WinRegistry method[" + value +"] not found");
                }
            } catch (NoSuchMethodException exception) {
                DebugUtilities.printWarning("WinRegistry method[" + value +"] not found: " + exception.getMessage());
            } catch (SecurityException exception) {
                DebugUtilities.printWarning("WinRegistry method[" + value +"] not found: " + exception.getMessage());
            }
        }
        // Logs resolved versus total. For example, "got 8/9 method(s)" means one spec will throw
        // when used.
        DebugUtilities.printDebug("WinRegistry got "+mSupportedMethodMap.size()+"/"+WinRegistryNativeMethodSpec.values().length+" method(s)");
    }

    /**
     * Return the previously cached native method.
     *
     * @param specification method spec type which is previously cached (see method 'resolveMethods()').
     * @return {@link Method} of the associated specification.
     * @throws WinRegistryUnsupportedOperation If the method specification is not cached.
     */
    private Method getMethod(final WinRegistryNativeMethodSpec specification) throws WinRegistryUnsupportedOperation
    {
        // A spec that failed resolution has no entry, so the lookup yields null and the call below
        // throws.
        final Method method = (Method) mSupportedMethodMap.get(specification);
        if (method != null)
        {
            return method;
        }
        throw new WinRegistryUnsupportedOperation("Unsupported windows native registry method: " + specification);
    }

    // ****************************************
    //              public method
    // ****************************************

    public String readString(final int hkey, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        // Only the two root constants are accepted, and the same value is passed on as the native
        // handle. Any other hkey is rejected before a native call.
        if (hkey == HKEY_LOCAL_MACHINE) {
            return readString(getSystemRootPreferences(), hkey, key, value, wow64);
        } else if (hkey == HKEY_CURRENT_USER) {
            return readString(getUserRootPreferences(), hkey, key, value, wow64);
        } else {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
    }

    public Map readStringValues(final int hkey, final String key, final int wow64) throws WinRegistryUnsupportedOperation
    {
        if (hkey == HKEY_LOCAL_MACHINE) {
            return readStringValues(getSystemRootPreferences(), hkey, key, wow64);
        } else if (hkey == HKEY_CURRENT_USER) {
            return readStringValues(getUserRootPreferences(), hkey, key, wow64);
        } else {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
    }

    public List readStringSubKeys(final int hkey, final String key, final int wow64) throws WinRegistryUnsupportedOperation
    {
        if (hkey == HKEY_LOCAL_MACHINE) {
            return readStringSubKeys(getSystemRootPreferences(), hkey, key, wow64);
        } else if (hkey == HKEY_CURRENT_USER) {
            return readStringSubKeys(getUserRootPreferences(), hkey, key, wow64);
        } else {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
    }

    public void createKey(final int hkey, final String key) throws WinRegistryUnsupportedOperation
    {
        int[] ret;
        // The create call returns [handle, errorCode]. The handle is closed right away because
        // this method only makes sure the key exists.
        if (hkey == HKEY_LOCAL_MACHINE) {
            ret = createKey(getSystemRootPreferences(), hkey, key);
            regCloseKey(getSystemRootPreferences(), ret[0]);
        } else if (hkey == HKEY_CURRENT_USER) {
            ret = createKey(getUserRootPreferences(), hkey, key);
            regCloseKey(getUserRootPreferences(), ret[0]);
        } else {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
        // The close above runs before this check, so it also runs when creation reported an error.
        // For example, REG_ACCESSDENIED gives "rc=5  key=...".
        if (ret[1] != REG_SUCCESS)
        {
            throw new IllegalArgumentException("rc=" + ret[1]+ "  key="+key);
        }
    }

    public void writeStringValue(final int hkey, final String key, final String valueName, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        if (hkey == HKEY_LOCAL_MACHINE) {
            writeStringValue(getSystemRootPreferences(), hkey, key, valueName, value, wow64);
        } else if (hkey == HKEY_CURRENT_USER) {
            writeStringValue(getUserRootPreferences(), hkey, key, valueName, value, wow64);
        } else {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
    }

    /**
     * No wow64 flag is taken here; the native call receives only the root handle and the key name.
     */
    public void deleteKey(final int hkey, final String key) throws WinRegistryUnsupportedOperation
    {
        // rc starts at -1, so an hkey other than the two roots falls through to the check below
        // and throws with "rc=-1".
        int rc=-1;
        if (hkey == HKEY_LOCAL_MACHINE) {
            rc = deleteKey(getSystemRootPreferences(), hkey, key);
        } else if (hkey == HKEY_CURRENT_USER) {
            rc = deleteKey(getUserRootPreferences(), hkey, key);
        }
        if (rc != REG_SUCCESS)
        {
          throw new IllegalArgumentException("rc=" + rc + "  key=" + key);
        }
    }

    public void deleteValue(final int hkey, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        // As in deleteKey, an unknown hkey leaves rc at -1 and throws below.
        int rc=-1;
        if (hkey == HKEY_LOCAL_MACHINE) {
            rc = deleteValue(getSystemRootPreferences(), hkey, key, value, wow64);
        } else if (hkey == HKEY_CURRENT_USER) {
            rc = deleteValue(getUserRootPreferences(), hkey, key, value, wow64);
        }
        if (rc != REG_SUCCESS)
        {
          throw new IllegalArgumentException("rc=" + rc + "  key=" + key + "  value=" + value);
        }
    }


    // ****************************************
    //          native implementation
    // ****************************************

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param key String containing the name of the key to open.
     * @param securityMask DWORD security access mask.
     * @return int[] which returns [handle, [errorCode]].
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private int[] regOpenKey(final Object objectClass, final int handle, final String key, final int securityMask) throws WinRegistryUnsupportedOperation
    {
        // The result is [handle, errorCode]. The handle is only meaningful when errorCode is
        // REG_SUCCESS, and the caller must close it.
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegOpenKey);
        try {
            // Arguments are boxed to match the reflected parameter types, and the key name goes
            // over as NUL-terminated bytes from toCstr.
            final Object retObject = method.invoke(objectClass, new Integer(handle), toCstr(key), new Integer(securityMask));
            return (int[]) retObject;
        } catch (IllegalAccessException exception) {
            // Every reflection failure, including an exception thrown inside the native method
            // (wrapped in InvocationTargetException), is reported as
            // WinRegistryUnsupportedOperation.
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param value String containing the name of the value to delete.
     * @return the errorCode.
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private int regDeleteValue(final Object objectClass, final int handle, final String value) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegDeleteValue);
        try {
           final Object retObject = method.invoke(objectClass, new Integer(handle), toCstr(value));
           // The cast relies on the int return type already checked in resolveMethods; invoke
           // boxes it as Integer.
           return ((Integer) retObject).intValue();
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @return the errorCode.
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private int regCloseKey(final Object objectClass, final int handle) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegCloseKey);
        try {
           final Object retObject = method.invoke(objectClass, new Integer(handle));
           return ((Integer) retObject).intValue();
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param key String containing the name of the Value to get.
     * @return byte[] which returns Value.
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private byte[] regQueryValueEx(final Object objectClass, final int handle, final String key) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegQueryValueEx);
        try {
            final Object retObject = method.invoke(objectClass, new Integer(handle), toCstr(key));
            // A null result is passed through; readString turns it into a null String.
            return (byte[]) retObject;
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @return int[] with the information of the key (counts and maximum name lengths).
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private int[] regQueryInfoKey(final Object objectClass, final int handle) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegQueryInfoKey);
        try {
           final Object retObject = method.invoke(objectClass, new Integer(handle));
            return (int[]) retObject;
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param index Index of Value to query.
     * @param maxValueNameLength Maximum Value name length.
     * @return byte[] with the Value name at the given index.
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private byte[] regEnumValue(final Object objectClass, final int handle, final int index, final int maxValueNameLength) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegEnumValue);
        try {
           // The +1 leaves room for the terminating NUL. For example, a longest name of 12 chars
           // gives a 13-byte buffer.
           final Object retObject = method.invoke(objectClass, new Integer(handle), new Integer(index), new Integer(maxValueNameLength + 1));
           return (byte[]) retObject;
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param index Index of Key to query.
     * @param maxSubKeyLength Maximum Key name length.
     * @return byte[] with the Key name at the given index.
     * @throws WinRegistryUnsupportedOperation If de method is not successfully found and executed.
     */
    private byte[] regEnumKeyEx(final Object objectClass, final int handle, final int index, final int maxSubKeyLength) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegEnumKeyEx);
        try {
           // As in regEnumValue, the +1 reserves space for the terminating NUL.
           final Object retObject = method.invoke(objectClass, new Integer(handle), new Integer(index), new Integer(maxSubKeyLength + 1));
           return (byte[]) retObject;
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param keyName String containing the name of the Value to set.
     * @param value String containing the data of the Value to set.
     * @return the errorCode.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private int regSetValueEx(final Object objectClass, final int handle, final String keyName, final String value) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegSetValueEx);
        try {
           final Object retObject = method.invoke(objectClass, new Integer(handle), toCstr(keyName), toCstr(value));
           return ((Integer) retObject).intValue();
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param key String containing the name of the key to delete.
     * @param value String containing the name of the value to delete.
     * @param wow64 Accessing 32/64 bit system registry on 64 bit.
     * @return the errorCode.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private int deleteValue(final Object objectClass, final int handle, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        // The view bits in wow64 are OR-ed into the access mask, e.g. 512 | KEY_ALL_ACCESS selects
        // the 32-bit view.
        final int[] ret = regOpenKey(objectClass, handle, key, KEY_ALL_ACCESS | wow64);
        // When the open fails, no handle exists, so the open error code is returned without a
        // close.
        if (ret[1] == REG_SUCCESS) {
            final int error = regDeleteValue(objectClass, ret[0], value);
            // The delete's error code is returned; the close's code is not.
            regCloseKey(objectClass, ret[0]);
            return error;
      }else{
        return ret[1];
      }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param key String containing the name of the Key to delete.
     * @return the errorCode.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private int deleteKey(final Object objectClass, final int handle, final String key) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegDeleteKey);
        int rc = -1;
      try {
           final Object retObject = method.invoke(objectClass, new Integer(handle), toCstr(key));
           rc = ((Integer) retObject).intValue();
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
        return rc;
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param hkey HKEY handle.
     * @param key String containing the name of the key to open.
     * @param value String containing the name of the value to read.
     * @param wow64 Accessing 32/64 bit system registry on 64 bit.
     * @return String Windows Registry value.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private String readString(final Object objectClass, final int hkey, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        // A key that cannot be opened yields null rather than an exception. Only reflection
        // problems throw.
        final int[] regOpenKey = regOpenKey(objectClass, hkey, key, KEY_READ | wow64);
        if (regOpenKey[1] != REG_SUCCESS) {
            return null;
        }
        final byte[] regQueryValueEx = regQueryValueEx(objectClass, regOpenKey[0], value);
        // The handle is closed before decoding, so it is released whatever the bytes contain.
        regCloseKey(objectClass, regOpenKey[0]);
        // The bytes are decoded with the platform default charset. trim drops the trailing NUL
        // along with surrounding whitespace, e.g. "abc\0" becomes "abc".
        return (regQueryValueEx != null) ? new String(regQueryValueEx).trim() : null;
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param handle HKEY handle.
     * @param key String containing the name of the key to open.
     * @param wow64 Accessing 32/64 bit system registry on 64 bit.
     * @return {@link Map} containing <Key, Value> associated with the provided 'key'.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private Map readStringValues(final Object objectClass, final int handle, final String key, final int wow64) throws WinRegistryUnsupportedOperation
    {
        final Map<String, String> results = Maps.newHashMap();
        // A key that cannot be opened gives null, which is distinct from the empty map returned
        // for a key with no values.
        final int[] ret = regOpenKey(objectClass, handle, key, KEY_READ | wow64);
        if (ret[1] != REG_SUCCESS) {
            return null;
        }
        final int[] infoKey = regQueryInfoKey(objectClass, ret[0]);
        // In the info array, index 2 is the value count and index 4 the maximum value-name length.
        final int count  = infoKey[2]; // value count
        final int maxlen = infoKey[4];   // value length max
        for(int index = 0; index < count; index++) {
            final byte[] name = regEnumValue(objectClass, ret[0], index, maxlen);
            // Each value is read through readString, which reopens the key from the root on every
            // pass. n values therefore cost n extra open/close pairs on top of the outer handle.
            final String value = readString(objectClass, handle, key, new String(name), wow64);
            // The map key is the trimmed name, so two names that trim to the same text keep only
            // the last value read.
            results.put(new String(name).trim(), value);
        }
        regCloseKey(objectClass, ret[0]);
        return results;
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param hkey HKEY handle.
     * @param key String containing the name of the key to open.
     * @param wow64 Accessing 32/64 bit system registry on 64 bit.
     * @return {@link List} String containing Keys associated with the provided 'key'.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private List readStringSubKeys(final Object objectClass, final int hkey, final String key, final int wow64) throws WinRegistryUnsupportedOperation
    {
        final List<String> results = Lists.newArrayList();
        // Null means the key could not be opened; an empty list means it has no subkeys.
        final int[] regOpenKey = regOpenKey(objectClass, hkey, key, KEY_READ | wow64);
        if (regOpenKey[1] != REG_SUCCESS) {
            return null;
        }
        final int[] regQueryInfoKey = regQueryInfoKey(objectClass, regOpenKey[0]);
        // Index 0 of the info array is the subkey count.
        final int count = regQueryInfoKey[0]; // KEY count
        final int maxlen = regQueryInfoKey[3];   // KEY length max
        for(int index = 0; index < count; index++) {
            final byte[] name = regEnumKeyEx(objectClass, regOpenKey[0], index, maxlen);
            final String keyName = (new String(name)).trim();
            results.add(keyName);
        }
        regCloseKey(objectClass, regOpenKey[0]);
        return results;
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param hkey HKEY handle.
     * @param key String containing the name of the Key to create.
     * @return int[] which returns [handle, [errorCode]].
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private int[] createKey(final Object objectClass, final int hkey, final String key) throws WinRegistryUnsupportedOperation
    {
        final Method method = getMethod(WinRegistryNativeMethodSpec.WindowsRegCreateKeyEx);
        try {
           // The result is [handle, errorCode], and the caller must close the handle.
           final Object retObject = method.invoke(objectClass, new Integer(hkey), toCstr(key));
           return (int[]) retObject;
        } catch (IllegalAccessException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (IllegalArgumentException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        } catch (InvocationTargetException exception) {
            throw new WinRegistryUnsupportedOperation(exception);
        }
    }

    /**
     * Execute a native mapped method via Java Reflection.
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param objectClass {@link Object} on which to execute reflection method.
     * @param hkey HKEY handle.
     * @param key String containing the name of the Key to open.
     * @param valueName String containing the name of the associated Value to write.
     * @param value String containing the data of the Value to write.
     * @param wow64 Accessing 32/64 bit system registry on 64 bit.
     * @throws WinRegistryUnsupportedOperation If the method is not successfully found and executed.
     */
    private void writeStringValue(final Object objectClass, final int hkey, final String key, final String valueName, final String value, final int wow64) throws WinRegistryUnsupportedOperation
    {
        // The key is opened with KEY_ALL_ACCESS combined with the view bits from wow64.
        final int[] ret = regOpenKey(objectClass, hkey, key, KEY_ALL_ACCESS | wow64);
        regSetValueEx(objectClass, ret[0], valueName, value);
        regCloseKey(objectClass, ret[0]);
    }

    /**
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param str {@link String} to parse.
     * @return byte[] with the extracted characters.
     */
    @VisibleForTesting
    public static byte[] toCstr(final String str)
    {
        // The array is one byte per char plus a trailing 0. Each char keeps only its low 8 bits,
        // so only chars up to 0xFF pass through unchanged. For example, "Ab" becomes {0x41, 0x62,
        // 0}. A null str throws NullPointerException.
        final byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = (byte) 0;
        return result;
    }

    /**
     * WARNING: Not intended for use; specific for the WindowsReflection Wrapper.
     *
     * @param prefsClass {@link Class} on which to execute reflection method.
     * @param methodName {@link String} containing the name of the method to get.
     * @param methodParameters {@link Class} [] containing the parameters of the method to get.
     * @return {@link Method} Method if resolved.
     */
    private static Method getMethodByReflection(final Class prefsClass, final String methodName, final Class[] methodParameters) throws NoSuchMethodException, SecurityException
    {
        // getDeclaredMethod only sees methods declared directly on prefsClass, not inherited ones.
        // setAccessible allows calling non-public methods; a SecurityException from either call is
        // logged and skipped by resolveMethods.
        final Method test = prefsClass.getDeclaredMethod(methodName, methodParameters);
        test.setAccessible(true);
        return test;
    }
}

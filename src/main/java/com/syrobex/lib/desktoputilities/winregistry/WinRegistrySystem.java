package com.syrobex.lib.desktoputilities.winregistry;

import DataStructures.Pair;

import StringUtilities.StringCheck;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;

import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * WinRegistrySystem provides static access to Windows Registry functionality via the respective method.
 * <br>For implementation details, please consult {@link WinRegistryImpl}.
 */
public class WinRegistrySystem
{

    private static final String DEFAULT_KEY                  = "";
    /** Singleton instance. */
    private static WinRegistry mInstance = null;
    /** Registry path under which the device driver class ids are registered. */
    @VisibleForTesting
    public static final String DEVICE_DRIVER_REGISTRY_PATH = "SOFTWARE\\Classes\\CLSID\\";



    /**
     * Only static access is offered; this class is never instantiated.
     */
    private WinRegistrySystem()
    {
    }


    /**
     * Checks if a 32 bit device driver with the given clsid is registered in the Windows Registry.
     *
     * @param driverName - Type String used for logging.
     * @param clsid         - Type String containing the class id of the device for which we are checking
     *                      the architecture.
     * @return true if the device is registered in the Windows Registry or if the Registry key can't be read;
     *         false if the current OS is not Windows.
     */
    public static boolean is32bitDeviceDriverInstalled(final String driverName, final String clsid)
    {
        // On other platforms this returns false before getInstance is called, so no registry
        // object is built on this path.
        if (!PlatformUtilities.isWindows())
        {
            DebugUtilities.printTrace(driverName+" device drivers not available on the current OS");
            return false;
        }
        return is32bitDeviceDriverInstalledInternal(driverName, clsid, getInstance());
    }


    /**
     * Operational implementation of {@link #is32bitDeviceDriverInstalled(String, String)}.
     *
     * @param driverName - Type String used for logging.
     * @param clsid         - Type String containing the class id of the device for which we are checking
     *                      the architecture.
     * @param registry - A reference to the Windows Registry implementation.
     * @return true if the device is defined or if the Registry key can't be read
     */
    @VisibleForTesting
    public static boolean is32bitDeviceDriverInstalledInternal(final String driverName, final String clsid, final WinRegistry registry)
    {
        // The driver counts as present only when the value read is not blank by StringCheck. A key
        // that cannot be opened makes readString return null.
        try
        {
            // 512 = KEY_WOW64_32KEY (32 bit registry view)
            final boolean exists = !StringCheck.isStringBlank(registry.readString(WinRegistry.HKEY_LOCAL_MACHINE , DEVICE_DRIVER_REGISTRY_PATH + clsid, DEFAULT_KEY, 512));
            DebugManager.getDefault().printTrace(driverName +" drivers" + (exists ? " ":" not ") + "detected in Windows registry. ");
            return exists;
        }
        catch (final WinRegistryUnsupportedOperation e)
        {
            DebugUtilities.printException("Unable to detect if "+ driverName +" drivers are installed by " +
                    "accessing the Windows Registry key:"+DEVICE_DRIVER_REGISTRY_PATH + clsid+". " +
                    "Assuming that they are installed.",   e);
            // When registry access itself fails, the result is true, matching the documented
            // contract, so callers treat an unknown state as installed.
            return true;
        }
    }

    // ****************************************
    //              Private
    // ****************************************

    private static synchronized WinRegistry getInstance()
    {
        // synchronized ensures a single instance; the first call fixes the implementation for the
        // rest of the process.
        if(mInstance != null)
            return mInstance;

        if (PlatformUtilities.isWindows())
        {
            final Preferences userRoot = Preferences.userRoot();
            final Preferences systemRoot = Preferences.systemRoot();
            // userRoot's class is passed with validation on, so systemRoot must be of the same
            // class or the constructor throws IllegalArgumentException.
            mInstance = new WinRegistryImpl(userRoot.getClass(), userRoot, systemRoot, true);
        }
        else
        {
            DebugUtilities.printTrace(WinRegistrySystem.class.getSimpleName() + ": No method implemented because operating system is not Windows");
            // On other platforms every operation throws the same checked exception as a failed
            // native lookup, so callers share one error path.
            mInstance = new WinRegistry()
            {
                public String readString(final int hkey, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public Map readStringValues(final int hkey, final String key, final int wow64) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public List readStringSubKeys(final int hkey, final String key, final int wow64) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public void createKey(final int hkey, final String key) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public void writeStringValue(final int hkey, final String key, final String valueName, final String value, final int wow64) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public void deleteKey(final int hkey, final String key) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }

                public void deleteValue(final int hkey, final String key, final String value, final int wow64) throws WinRegistryUnsupportedOperation
                {
                    throw new WinRegistryUnsupportedOperation("Windows Registry not implemented !");
                }
            };
        }
        return mInstance;
    }

    // ****************************************
    //              Test
    // ****************************************

    public static void main(final String[] args) throws Exception
    {
        System.out.println("Preferences USER root class: "+Preferences.userRoot().getClass());
        final List<Pair<String, String>> checkedRegistry = Lists.newArrayList(new Pair<String, String>(DEVICE_DRIVER_REGISTRY_PATH+"{AAA44754-CC81-4692-91AF-7064E58EB22A}", DEFAULT_KEY),
                                                                              new Pair<String, String>("SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName"));
        for(Pair<String, String> entry : checkedRegistry)
        {
            final String key = entry.getFirst();
            final String value = entry.getSecond();
            System.out.println("Reading: "+key+"\\"+value);
            // wow64 0 adds no view bits, so this reads the default view; the next read uses the
            // 32-bit view for comparison.
            final String resultNoFlag = getInstance().readString(WinRegistry.HKEY_LOCAL_MACHINE, key, value, 0);
            System.out.println("Value(Standard): "+resultNoFlag);
            // 512 = KEY_WOW64_32KEY (32 bit registry view)
            final String result32bit = getInstance().readString(WinRegistry.HKEY_LOCAL_MACHINE, key, value, 512);
            System.out.println("Value(32bits): "+result32bit);
        }
    }
}

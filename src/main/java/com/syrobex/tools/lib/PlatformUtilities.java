package com.syrobex.tools.lib;

/**
 * Tells which operating system the program runs on, from the os.name and os.arch system
 * properties.
 */
public class PlatformUtilities {

    /**
     * The platforms the program knows; the names are those of the upgrade files.
     */
    public enum Platform {
        WINDOWS, WINDOWS64, LINUX, MACOSX, UNKNOWN
    }

    /**
     * Reads the properties on every call; if they are missing they count as empty, which gives
     * UNKNOWN.
     */
    public static Platform getCurrentPlatform() {
        // Lowercased so the prefix checks ignore case, e.g. "Windows 10" matches "windows".
        String osName = System.getProperty("os.name", "").toLowerCase();
        if (osName.startsWith("windows")) {
            // Any os.arch containing "64", such as "amd64", counts as 64-bit Windows.
            return System.getProperty("os.arch", "").contains("64") ? Platform.WINDOWS64 : Platform.WINDOWS;
        } else if (osName.startsWith("linux")) {
            return Platform.LINUX;
        } else if (osName.startsWith("mac os x")) {
            return Platform.MACOSX;
        }
        return Platform.UNKNOWN;
    }

    public static boolean isWindows() {
        return isWindows32() || isWindows64();
    }

    public static boolean isWindows32() {
        return getCurrentPlatform() == Platform.WINDOWS;
    }

    public static boolean isWindows64() {
        return getCurrentPlatform() == Platform.WINDOWS64;
    }

    public static boolean isLinux() {
        return getCurrentPlatform() == Platform.LINUX;
    }

    public static boolean isMacOSX() {
        return getCurrentPlatform() == Platform.MACOSX;
    }

    public static boolean isUnknownPlatform() {
        return getCurrentPlatform() == Platform.UNKNOWN;
    }
}

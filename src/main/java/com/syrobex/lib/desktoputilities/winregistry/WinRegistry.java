/*
 * Abstraction over Windows registry access: reading string values, listing values and subkeys,
 * creating and deleting keys, and writing and deleting string values under a root hive. Every
 * method declares WinRegistryUnsupportedOperation.
 */
package com.syrobex.lib.desktoputilities.winregistry;

import java.util.List;
import java.util.Map;

public abstract interface WinRegistry {
	/**
	 * Root hive handles passed as hkey, equal to the Windows API values 0x80000001 and 0x80000002.
	 */
	public static final int HKEY_CURRENT_USER = -2147483647;
	public static final int HKEY_LOCAL_MACHINE = -2147483646;
	/**
	 * Flags passed as wow64: KEY_STANDARD adds nothing, and the other two are the Windows flags
	 * selecting the 64-bit and 32-bit registry views.
	 */
	public static final int KEY_STANDARD = 0;
	public static final int KEY_WOW64_64KEY = 256;
	public static final int KEY_WOW64_32KEY = 512;

	public abstract String readString(int hkey, String key, String valueName, int wow64)
			throws WinRegistryUnsupportedOperation;

	public abstract Map readStringValues(int hkey, String key, int wow64)
			throws WinRegistryUnsupportedOperation;

	public abstract List readStringSubKeys(int hkey, String key, int wow64)
			throws WinRegistryUnsupportedOperation;

	/**
	 * Unlike the read and write methods, createKey and deleteKey take no view flag.
	 */
	public abstract void createKey(int hkey, String key) throws WinRegistryUnsupportedOperation;

	public abstract void writeStringValue(int hkey, String key, String valueName, String value,
			int wow64) throws WinRegistryUnsupportedOperation;

	public abstract void deleteKey(int hkey, String key) throws WinRegistryUnsupportedOperation;

	public abstract void deleteValue(int hkey, String key, String valueName, int wow64)
			throws WinRegistryUnsupportedOperation;
}

/*
 * Keeps a registry, per runtime class, of two-way mappings between string names and values, so a
 * value can be found by name and its name recovered from the value. One shared static map holds a
 * BiMap per class and creates it lazily on first touch. lookup, toString and getInstanceMap also
 * create that BiMap, so an unknown class leaves an empty entry behind.
 */
package com.syrobex.tools.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public final class EnumInstanceMap {

	private EnumInstanceMap() {}

	/**
	 * Adds an entry with this key to the enum map specific to this class
	 * type.
	 */
	public static void register(String registryEntryName, Object enumTypeValue) {
		// Values are filed under getClass(), so lookup needs that same Class. HashBiMap.put throws
		// IllegalArgumentException if the value is already bound to a different name.
		getEnumInstanceMap(enumTypeValue.getClass()).put(registryEntryName, enumTypeValue);
	}

	public static void register(String registryEntryName, Enum enumTypeValue, int sortOrder) {
		checkSortOrder(enumTypeValue, sortOrder);
		register(registryEntryName, enumTypeValue);
	}

	public static Object lookup(Class enumType, String registryEntryName) {
		return getEnumInstanceMap(enumType).get(registryEntryName);
	}

	public static void checkSortOrder(Enum enumTypeValue, int sortOrder) {
		// Sort order is 1-based: a constant with ordinal 2 must be registered with sortOrder 3.
		// Any other number throws IllegalArgumentException before anything is stored.
		Preconditions.checkArgument((sortOrder == enumTypeValue.ordinal() + 1),
				"Sort order %s does not match ordinal value %s for enumerated value %s", sortOrder - 1,
				enumTypeValue.ordinal(), enumTypeValue);
	}

	public static String toString(Object enumTypeValue) {
		// The inverse view maps value to name; for an unregistered value it gives null, so the
		// result ends in "[null]".
		String key = (String) getEnumInstanceMap(enumTypeValue.getClass()).inverse().get(enumTypeValue);
		return getShortEnumClassName(enumTypeValue.getClass().getName()) + "[" + key + "]";
	}

	public static Map getInstanceMap(final Class enumType) {
		// Returns an immutable snapshot, so registrations made later do not appear in it.
		return ImmutableMap.copyOf(getEnumInstanceMap(enumType));
	}

	private static Map mMetaMap = Maps.newHashMap();

	private static BiMap getEnumInstanceMap(Class enumType) {
		if (!mMetaMap.containsKey(enumType)) {
			mMetaMap.put(enumType, HashBiMap.create());
		}
		return (BiMap) mMetaMap.get(enumType);
	}

	/**
	 * Returns the class name without its package, with nested class
	 * separators ($) replaced by dots.
	 */
	private static String getShortEnumClassName(String className) {
		if (className == null) {
			return "";
		}
		if (className.length() == 0) {
			return "";
		}
		// Array class names start with "[", and they are refused here before any cutting is done.
		if (className.startsWith("[")) {
			throw new IllegalArgumentException(
					"This method is meant for java.lang.Enums, whose class name cannot include '[]': " + className);
		}
		int lastDest = className.lastIndexOf(46);
		int nestedEnum = className.indexOf(36, lastDest == -1 ? 0 : lastDest + 1);
		className = className.substring(lastDest + 1);
		if (nestedEnum != -1) {
			className = className.replace('$', '.');
		}
		return className;
	}

}

/*
 * Maps manufacturer identification strings to enum constants, matching without regard to case and
 * answering UNKNOWN for any string not registered.
 */
package com.syrobex.viewer.mammocad.model;

import java.util.HashMap;
import java.util.Map;

public enum DeviceManufacturer {
	UNKNOWN("Unknown"),

	R2_Technology("R2 Technology, Inc."),

	iCAD("iCAD, Inc."),

	Siemens("SIEMENS");;

	private final String idString;

	private DeviceManufacturer(final String idString) {
		this.idString = idString;
		register(this);
	}

	public String getIdString() {
		return idString;
	}

	public static DeviceManufacturer lookup(final String idString) {
		final DeviceManufacturer manufacturer = manufacturersByIdString.get(idString.toUpperCase());
		return manufacturer != null ? manufacturer : UNKNOWN;
	}

	/**
	 * The constants' constructors call this before the class's other static initializers run, so
	 * the map is created lazily here; an initializer on the field would replace the already filled
	 * map.
	 */
	private static void register(final DeviceManufacturer manufacturer) {
		if (manufacturersByIdString == null) {
			manufacturersByIdString = new HashMap<String, DeviceManufacturer>();
		}
		manufacturersByIdString.put(manufacturer.getIdString().toUpperCase(), manufacturer);
	}

	private static Map<String, DeviceManufacturer> manufacturersByIdString;
}

/*
 * Registers every constructed property in a static map from the property's own runtime class to
 * name-to-property entries, and throws when a second property with the same name is built for that
 * class; getAll and getByName read back from this map.
 */
package com.syrobex.datamodels.worklistcommon.util;

import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the ModelProperty's by class and name so that each name is registered
 * only once per class.
 */
public class NamedModelProperty extends ModelProperty {

	private static final Map mMetaMap = new HashMap();

	public NamedModelProperty(Class clazzIn, String nameIn, String shortNameIn) {
		super(clazzIn, nameIn, shortNameIn);
		// Keyed by getClass(), the concrete property subclass, not by clazzIn, so lookups must
		// also pass that subclass.
		Map properties = getPropertyMapForClass(getClass());
		mMetaMap.put(getClass(), properties);
		if (properties.containsKey(nameIn)) {
			throw new IllegalArgumentException("This is not the Real McCoy! Property with name [" + nameIn + "] already exists!");
		}
		properties.put(nameIn, this);
	}
	
	private static Map getPropertyMapForClass(Class clazzIn) {
		Map map = (Map) mMetaMap.get(clazzIn);
		// A class that has no entry gets a fresh empty map that is never stored, so getAll returns
		// empty and getByName returns null.
		if (map == null) { map = new HashMap(); }
		return map;
	}
	
	public static Collection getAll(Class clazzIn) {
		return Collections.unmodifiableCollection(getPropertyMapForClass(clazzIn).values());
	}
	
	public static ModelProperty getByName(Class clazzIn, String name) {
		return (ModelProperty) getPropertyMapForClass(clazzIn).get(name);
	}

}

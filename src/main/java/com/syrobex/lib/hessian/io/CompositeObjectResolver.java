/*
 * Passes resolve on to the resolver registered for the object's exact runtime class; subclasses
 * are not matched. Null or unregistered objects come back unchanged, and registering a class again
 * replaces its resolver.
 */
package com.syrobex.lib.hessian.io;

import java.util.HashMap;
import java.util.Map;

public class CompositeObjectResolver implements ObjectResolver {

	private final Map mResolverMap;

	public CompositeObjectResolver() {
		super();
		mResolverMap = new HashMap();
	}

	public void addResolver(Class clazz, ObjectResolver resolver) {
		mResolverMap.put(clazz, resolver);
	}

	@Override
	public Object resolve(Object obj) {
		if (obj != null && mResolverMap.containsKey(obj.getClass())) {
			return ((ObjectResolver) mResolverMap.get(obj.getClass())).resolve(obj);
		}
		return obj;
	}

}

/*
 * Defines one operation that turns a configuration object into a built object.
 */
package com.syrobex.rwl.util.factory;

public interface Factory
{
	Object build(Object configuration);
}

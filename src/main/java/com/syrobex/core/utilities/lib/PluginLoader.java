/*
 * Interface declaring no methods; it adds no behaviour to implementing types.
 */
package com.syrobex.core.utilities.lib;

public interface PluginLoader {
}

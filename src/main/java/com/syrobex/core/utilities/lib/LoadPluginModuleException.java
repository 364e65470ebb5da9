/*
 * Checked exception for failures while loading a plugin module, as declared by PluginLoaderHelper;
 * the constructors mirror Exception's four forms.
 */
package com.syrobex.core.utilities.lib;

public class LoadPluginModuleException extends Exception {

    private static final long serialVersionUID = 7095151245845247938L;

    public LoadPluginModuleException() {
    }

    public LoadPluginModuleException(String msg) {
        super(msg);
    }

    public LoadPluginModuleException(Throwable e) {
        super(e);
    }

    public LoadPluginModuleException(String msg, Throwable e) {
        super(msg, e);
    }
}

/*
 * Named application context kept one per name through EnumInstanceMap. getApplicationContextByName
 * returns the registered instance for a name, or creates one whose constructor registers it.
 */
package com.syrobex.datamodels.userprofile;

import com.syrobex.tools.lib.EnumInstanceMap;

public class ApplicationContext {
    private String mApplicationName;

    /**
     * Private so that new instances only arise through the factory, which registers each one here
     * under its name.
     */
    private ApplicationContext(String applicationName) {
        this.mApplicationName = applicationName;
        EnumInstanceMap.register(mApplicationName, this);
    }

    public String getName() {
        return mApplicationName;
    }

    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    // Public Factory Methods ///////////////////////////////////////////////////////////////////

    public static ApplicationContext getApplicationContextByName(String applicationName) {
        ApplicationContext applicationContext = (ApplicationContext) EnumInstanceMap.lookup(
                ApplicationContext.class, applicationName);
        if (applicationContext == null) {
            applicationContext = new ApplicationContext(applicationName);
        }
        return applicationContext;
    }
}

package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;

/**
 * Initial version of ApplicationContextTransferObject.
 *
 */
public class ApplicationContextTransferObject1 {

    /**
     * Only the name is stored, so the serialized form does not depend on how ApplicationContext
     * itself is laid out.
     */
    private String mApplicationContext;

    /**
     * Creates an <code>ApplicationContextTransferObject1</code> object.
     */
    public ApplicationContextTransferObject1() {
        // For reflection
    }

    /**
     * Creates an <code>ApplicationContextTransferObject1</code> object.
     *
     * @param applicationContext The <code>ApplicationContext</code> to encapsulate.
     */
    public ApplicationContextTransferObject1(ApplicationContext applicationContext) {
        // A null context throws NullPointerException here, so every encapsulated context must be
        // non-null.
        mApplicationContext = applicationContext.getName();
    }

    /**
     * Returns the reconstructed <code>ApplicationContext</code> value.
     *
     * @return the reconstructed <code>ApplicationContext</code> value.
     */
    public ApplicationContext readResolve() {
        // The value is resolved by name again, so a name unknown to ApplicationContext yields
        // whatever the lookup returns for it.
        return ApplicationContext.getApplicationContextByName(mApplicationContext);
    }
}

package com.syrobex.datamodels.accesscontrol;

import java.io.Serializable;

public interface AccessCode extends Serializable {

    public AccessScope getAccessScope();

    /**
     * Together with the scope, this value makes up the string form "<scope dbValue>-<value>".
     */
    public String getAccessValue();

    /**
     * The string representation is not an ideal, but it helps for certain scenarios such as storing the access code in a textbox.
     * 
     * @return The string representation of this instance
     */
    public String stringRepresentation();

}

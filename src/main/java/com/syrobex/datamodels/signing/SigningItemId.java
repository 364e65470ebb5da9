/*
 * Redeclares hashCode and equals to state that signing item ids are compared through them; Object
 * already supplies both.
 */
package com.syrobex.datamodels.signing;

public interface SigningItemId {

    @Override
    public int hashCode();

    @Override
    public boolean equals(Object obj);
}

package com.syrobex.datamodels.teachingfile;

/**
 * A teaching file item with an owner and an access level, which decide who may modify it.
 */
public interface Accessible
{
    /**
     * Whether the named user may modify this item; the owner and the access level decide it.
     */
    boolean isModifiableBy(String userName);

    String getId();
}

package com.syrobex.lib.desktoputilities.reservation.gui;

import java.util.Set;

/**
 * An item that can be reserved, as seen by the reservation GUI code.
 */
public interface ReservationItem {

    /**
     * @return the full name of the patient
     */
    public String getPatientFullName();

    /**
     * Returns the identifier uniquely identifying this item. Use {@link #getUnderlyingObject()} if you need the real
     * object.
     * 
     * @return the identifier uniquely identifying this item.
     */
    public String getItemIdentifier();

    /**
     * Returns the underlying object represented by the item.
     * 
     * @return the underlying object.
     */
    public Object getUnderlyingObject();

    /**
     * The owners of the item. The element type is not fixed by this interface.
     */
    public Set getOwners();
}

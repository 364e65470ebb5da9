package com.syrobex.lib.desktoputilities.util;

import java.util.List;

/**
 * Turns the selected rows of a worklist table into the items a reservation acts on.
 */
public interface ReservationItemConverter {
    /**
     * Raw lists; the element types are up to each implementation.
     */
    List convert(List toConvert);
}

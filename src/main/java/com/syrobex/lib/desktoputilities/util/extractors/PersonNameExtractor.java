package com.syrobex.lib.desktoputilities.util.extractors;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

/**
 * The name of a reservation user, as "Last, First Middle" in title case.
 */
public class PersonNameExtractor implements ComparableExtractor {
    public Comparable extractValue(Object row) {
        // A user without a person name gives "", which sorts before every name.
        return ExtractorUtilities.toTitleCase(((ReservationUser) row).getPersonName());
    }
}

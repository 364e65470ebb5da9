package com.syrobex.lib.desktoputilities.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Picks among the coded properties of a worklist item.
 */
public class WorklistPropertyKeyUtilities {

    private WorklistPropertyKeyUtilities() {
    }

    /**
     * @param codes the codes an item carries
     * @param keyMap the site's keys by code
     * @return the highest ranked key of the codes; a code the site does not configure ranks
     *         lowest, and no codes at all give the unknown key
     */
    public static WorklistPropertyKey extractHighestWorklistProperty(Collection codes, Map keyMap) {
        // Starts at the shared unknown key. The identity check below lets the first code replace
        // it, whatever its rank.
        WorklistPropertyKey highest = WorklistPropertyKey.UNKNOWN_PROPERTY_KEY;
        for (Iterator it = codes.iterator(); it.hasNext();) {
            String code = (String) it.next();
            // A code missing from keyMap becomes an unknown key ranked Integer.MAX_VALUE.
            WorklistPropertyKey key = (WorklistPropertyKey) keyMap.get(code);
            if (key == null) {
                key = WorklistPropertyKey.buildUnknownWorklistPropertyKey(code);
            }
            // Only a strictly lower ordering wins, so on a tie the earlier code stays. Ranks 3, 1,
            // 1 give the first key ranked 1.
            if (highest == WorklistPropertyKey.UNKNOWN_PROPERTY_KEY || WorklistPropertyKey.SORT_HIGH_FIRST.compare(key, highest) < 0) {
                highest = key;
            }
        }
        return highest;
    }
}

/*
 * Produces display text for whoever holds the locks on an order's requested procedures.
 * extractOwnerWorklistUser gathers the distinct non-null LockOwner users across those procedures.
 * extractOwner turns each user into a name and joins the names with "; ", and extractValue simply
 * delegates to extractOwner. Both static methods can be called without an instance.
 */
package com.syrobex.rwl.util.extractors;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class LockOwnerPropertyExtractor implements WorklistOrderComparableExtractor {

    @Override
    public String extractValue(WorklistOrder object) {
        return extractOwner(object);
    }

    public static String extractOwner(WorklistOrder object) {
        Set<WorklistUser> ownerIds = extractOwnerWorklistUser(object);
        // An order with no lock owners gives an empty string, not null.
        if (ownerIds.isEmpty()) {
            return "";
        }
        // Transformer is untyped, so each element is cast back to WorklistUser, and a null element
        // maps to null.
        Collection<String> lockOwnerStrings = CollectionUtilities.collect(ownerIds, new Transformer() {
            @Override
            public Object transform(Object input) {
                if (input == null) {
                    return null;
                }
                WorklistUser user = (WorklistUser)input;
                // The title-cased person name is preferred. When it is blank the username is used
                // instead, so a user with no person name appears under their username.
                String lockOwnerString = ExtractorUtilities.toTitleCase(user.getPersonName());
                if (!StringCheck.isStringBlank(lockOwnerString)) {
                    return lockOwnerString;
                }
                return user.getUsername();
            }
        });
        return StringJoin.collectionJoin(lockOwnerStrings, "; ");
    }

    public static Set<WorklistUser>  extractOwnerWorklistUser(WorklistOrder object) {
        Collection<WorklistRequestedProcedure> requestedProcedures = object.getRequestedProcedures();
        return ExtractorUtilities.collectNonNullDistinctValues(WorklistRequestedProcedure.LockOwner,
                requestedProcedures);
    }
}

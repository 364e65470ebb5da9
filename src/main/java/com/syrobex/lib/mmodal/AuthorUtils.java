/*
 * Looks up an author profile in an AuthorSet by external id. findAuthor fetches every descriptor,
 * sorts a copy by description and traces each row. It then matches the external id exactly and
 * fetches the full profile only for the matched descriptor's object id. It returns null when
 * nothing matches or the profile lookup yields null.
 */
package com.syrobex.lib.mmodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.mmodal.cds.service.roles.AuthorDescriptor;
import com.mmodal.cds.service.roles.AuthorProfile;
import com.mmodal.cds.service.roles.AuthorSet;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Contains utility methods for manipulating authors.
 */
public class AuthorUtils {
    public static AuthorProfile findAuthor(AuthorSet authorSet, final String authorExternalId)
            throws MultiModalCommunicationException {
        DebugUtilities.printTrace("Fetching list of AuthorDescriptions: " + authorExternalId);
        AuthorDescriptor[] list = listAuthorContent(authorSet);
        list = sortAuthorDescriptionList(list);
        for (AuthorDescriptor desc : list) {
            DebugUtilities.printTrace(String.format("|%27s|%10s|%s", desc.getDescription(), desc.getExternalId(),
                desc.getObjectId()));
        }
        // Resolves to the private three-argument overload, which searches the sorted list.
        AuthorProfile author = findAuthor(authorSet, list, authorExternalId);
        if (author == null) {
            DebugUtilities.printTrace("No author found or user cancelled.");
            return null;
        }
        DebugUtilities.printTrace("Success: We can use this author: ");
        DebugUtilities.printTrace(String.format("|%27s|%10s|",
            author.getName().getEntityNamePart(0).getText() + " " + author.getName().getEntityNamePart(2).getText(),
            author.getExternalId()));
        return author;
    }

    public static AuthorDescriptor[] listAuthorContent(AuthorSet authorSet)
            throws MultiModalCommunicationException {
        // runtime failures that carry a cause are reported as communication errors
        try {
            return authorSet.listAuthorContent();
        } catch (RuntimeException e) {
            // Runtime failures with no cause are rethrown unchanged.
            if (e.getCause() != null) {
                throw new MultiModalCommunicationException(
                        "Unexpected Exception", e.getCause());
            } else {
                throw e;
            }
        }
    }

    private static AuthorDescriptor[] sortAuthorDescriptionList(AuthorDescriptor[] list) {
        // Sorting a clone leaves the array passed in untouched.
        AuthorDescriptor[] sorted = list.clone();
        // sort a copy alphabetically by Description, ignoring case
        Arrays.sort(sorted, new Comparator<AuthorDescriptor>() {

            @Override
            public int compare(AuthorDescriptor obj1, AuthorDescriptor obj2) {
                // compareToIgnoreCase puts "adams" before "Baker", which a plain compareTo would
                // reverse.
                return obj1.getDescription().compareToIgnoreCase(obj2.getDescription());
            }
        });
        return sorted;
    }

    /**
     * Returns null if the chosen user can't be found in the list.
     */
    private static AuthorDescriptor findUser(AuthorDescriptor[] authorList, String author) {
        for (AuthorDescriptor description : authorList) {
            // Matching uses exact, case-sensitive equality; with duplicate ids, the first in
            // sorted order wins.
            if (description.getExternalId().equals(author)) {
                return description;
            }
        }
        return null;
    }

    private static AuthorProfile findAuthor(AuthorSet atcSet, AuthorDescriptor[] authorList, String author) {
        AuthorDescriptor authorDescription = findUser(authorList, author);
        if (authorDescription == null) {
            return null;
        }
        // The profile is fetched from the set by the matched descriptor's object id.
        return atcSet.getAuthorProfile(authorDescription.getObjectId());
    }
}

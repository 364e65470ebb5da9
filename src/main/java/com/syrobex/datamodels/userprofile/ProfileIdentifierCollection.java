/*
 * Maps profile identifiers to the template identifiers that back them, with a null template
 * allowed for a profile that has none. put checks each pair so that a profile and its template
 * share the same ApplicationContext and Category. filterByCategory builds a new collection by
 * re-putting matching entries through that check, and equality and hash are those of the
 * underlying map.
 */
package com.syrobex.datamodels.userprofile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProfileIdentifierCollection {
    // HashMap<ProfileIdentifier, RoamingTemplate Identifier>
    private Map mProfileTemplateIdentifierMap;

    /**
     * Keys are ProfileIdentifier and values are RoamingTemplateIdentifier or null; the raw map
     * relies on put to keep it that way.
     */
    public ProfileIdentifierCollection() {
        mProfileTemplateIdentifierMap = new HashMap();
    }

    /**
     * Putting an existing profile identifier replaces its template, and validation runs first, so
     * a rejected pair leaves the map unchanged.
     */
    public void put(ProfileIdentifier profileIdentifier,
            RoamingTemplateIdentifier templateIdentifier) {
        validateIdentifiers(profileIdentifier, templateIdentifier);

        mProfileTemplateIdentifierMap.put(profileIdentifier, templateIdentifier);
    }

    /**
     * Scans all values, so cost grows with the number of profiles; passing null asks whether any
     * profile is stored without a template.
     */
    public boolean containsTemplateIdentifier(RoamingTemplateIdentifier templateIdentifier) {
        return mProfileTemplateIdentifierMap.containsValue(templateIdentifier);
    }

    public boolean containsProfileIdentifier(ProfileIdentifier profileIdentifier) {
        return mProfileTemplateIdentifierMap.containsKey(profileIdentifier);
    }

    public Set getProfileIdentifiers() {
        return new HashSet(mProfileTemplateIdentifierMap.keySet());
    }

    /**
     * Returns null both for an unknown profile and for one stored without a template;
     * containsProfileIdentifier tells the two apart.
     */
    public RoamingTemplateIdentifier getBackingTemplateIdentifier(
            ProfileIdentifier profileIdentifier) {
        return (RoamingTemplateIdentifier) mProfileTemplateIdentifierMap.get(profileIdentifier);
    }

    /**
     * Works on a copy of the key set, matches category by equals (instance comparison for
     * Category), and keeps matching entries whose template is null.
     */
    public ProfileIdentifierCollection filterByCategory(Category category) {
        ProfileIdentifierCollection newProfileIdentifierCollection = new ProfileIdentifierCollection();

        Set profileIdentifierSet = this.getProfileIdentifiers();
        for (Iterator it = profileIdentifierSet.iterator(); it.hasNext();) {
            ProfileIdentifier profileIdentifier = (ProfileIdentifier) it.next();
            if (profileIdentifier.getCategory().equals(category)) {
                RoamingTemplateIdentifier templateIdentifier = getBackingTemplateIdentifier(profileIdentifier);
                newProfileIdentifierCollection.put(profileIdentifier, templateIdentifier);
            }
        }
        return newProfileIdentifierCollection;
    }

    /**
     * Only the profile identifier is required; when a template is given, its context and category
     * must equal the profile's, or an IllegalArgumentException names both values.
     */
    private void validateIdentifiers(ProfileIdentifier profileIdentifier,
            RoamingTemplateIdentifier templateIdentifier) {
        if (profileIdentifier == null) {
            throw new IllegalArgumentException("Invalid pair: profileIdentifier cannot be null");
        }

        if (templateIdentifier == null) {
            return;
        }

        ApplicationContext profileAppContext = profileIdentifier.getApplicationContext();
        ApplicationContext templateAppContext = templateIdentifier.getApplicationContext();
        if (!profileAppContext.equals(templateAppContext)) {
            throw new IllegalArgumentException(
                    "Invalid pair: applicationContexts don't match (" + profileAppContext + ", "
                            + templateAppContext + ")");
        }

        Category profileCategory = profileIdentifier.getCategory();
        Category templateCategory = templateIdentifier.getCategory();
        if (!profileCategory.equals(templateCategory)) {
            throw new IllegalArgumentException("Invalid pair: categories don't match ("
                    + profileCategory + ", " + templateCategory + ")");
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mProfileTemplateIdentifierMap == null) ? 0
                : mProfileTemplateIdentifierMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ProfileIdentifierCollection other = (ProfileIdentifierCollection) obj;
        if (mProfileTemplateIdentifierMap == null) {
            if (other.mProfileTemplateIdentifierMap != null)
                return false;
        } else if (!mProfileTemplateIdentifierMap.equals(other.mProfileTemplateIdentifierMap))
            return false;
        return true;
    }
}

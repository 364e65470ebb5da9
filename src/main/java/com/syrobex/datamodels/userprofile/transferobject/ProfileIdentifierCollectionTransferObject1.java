/*
 * Flattens a ProfileIdentifierCollection into a map from each ProfileIdentifier to its backing
 * template identifier, and readResolve rebuilds a new collection by putting every entry back. The
 * no-argument constructor leaves the map unset, so readResolve needs the field filled first,
 * either by the collection constructor or by whatever fills fields on an object made with the
 * no-argument constructor.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Initial version of ProfileIdentifierCollectionTransferObject.
 *
 */
public class ProfileIdentifierCollectionTransferObject1 {

    /**
     * Keys are ProfileIdentifier objects and values are the RoamingTemplateIdentifier backing each
     * one. Because it is a HashMap, identifiers that are equal to each other share one entry.
     */
    private Map mProfileTemplateIdentifierMap;

    /**
     * Creates a <code>ProfileIdentifierCollectionTransferObject1</code> object.
     */
    public ProfileIdentifierCollectionTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>ProfileIdentifierCollectionTransferObject1</code> object.
     *
     * @param profileIdentifierCollection The <code>ProfileIdentifierCollection</code> object to encapsulate.
     */
    public ProfileIdentifierCollectionTransferObject1(ProfileIdentifierCollection profileIdentifierCollection) {
        // A fresh map is built here, so the transfer object never shares the collection's own
        // storage.
        mProfileTemplateIdentifierMap = new HashMap();
        Iterator profileIdentifierIterator = profileIdentifierCollection.getProfileIdentifiers().iterator();
        while (profileIdentifierIterator.hasNext()) {
            ProfileIdentifier profileIdentifier = (ProfileIdentifier) profileIdentifierIterator.next();
            mProfileTemplateIdentifierMap.put(profileIdentifier,
                                              profileIdentifierCollection.getBackingTemplateIdentifier(profileIdentifier));
        }
    }

    /**
     * Returns the reconstructed <code>ProfileIdentifierCollection</code> object.
     *
     * @return the reconstructed <code>ProfileIdentifierCollection</code> object.
     */
    public ProfileIdentifierCollection readResolve() {
        // The collection starts empty and gets one put call per stored key. HashMap iteration
        // order is unspecified, so entries may be added in a different order from the source
        // collection.
        ProfileIdentifierCollection profileIdentifierCollection = new ProfileIdentifierCollection();
        Iterator profileIdentifierIterator = mProfileTemplateIdentifierMap.keySet().iterator();
        while (profileIdentifierIterator.hasNext()) {
            ProfileIdentifier profileIdentifier = (ProfileIdentifier) profileIdentifierIterator.next();
            // The cast throws ClassCastException if the map holds a value that is not a
            // RoamingTemplateIdentifier.
            profileIdentifierCollection.put(profileIdentifier,
                                            (RoamingTemplateIdentifier) mProfileTemplateIdentifierMap.get(profileIdentifier));
        }
        return profileIdentifierCollection;
    }
}

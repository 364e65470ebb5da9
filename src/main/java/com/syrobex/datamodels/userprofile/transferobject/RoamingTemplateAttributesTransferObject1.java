/*
 * Captures a RoamingTemplateAttributes as its category, its application context and one attribute
 * map per template identifier. readResolve creates a new RoamingTemplateAttributes from the
 * category and context, then adds each stored map back under its identifier. The constructor
 * copies every attribute map, while readResolve passes the stored maps on directly.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Initial version of RoamingTemplateAttributesTransferObject.
 *
 */
public class RoamingTemplateAttributesTransferObject1 {

    /**
     * Maps each RoamingTemplateIdentifier to its own attribute Map.
     */
    private Map mTemplateToAttributeMap;
    /**
     * The category and context objects are stored themselves, not their names as in the identifier
     * transfer objects.
     */
    private Category mCategory;
    private ApplicationContext mApplicationContext;

    /**
     * Creates a <code>RoamingTemplateAttributesTransferObject1</code> object.
     */
    public RoamingTemplateAttributesTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>RoamingTemplateAttributesTransferObject1</code> object.
     *
     * @param roamingAttributes The <code>RoamingTemplateAttributes</code> to encapsulate.
     */
    public RoamingTemplateAttributesTransferObject1(RoamingTemplateAttributes roamingAttributes) {
        mCategory = roamingAttributes.getCategory();
        mApplicationContext = roamingAttributes.getApplicationContext();
        Set templateIdentifiers = roamingAttributes.getTemplateIdentifiers();
        // The number of identifiers is given as the initial capacity, so the map starts sized for
        // the entries added below.
        mTemplateToAttributeMap = new HashMap(templateIdentifiers.size());
        Iterator templateIterator = templateIdentifiers.iterator();
        while (templateIterator.hasNext()) {
            RoamingTemplateIdentifier roamingTemplateIdentifier = (RoamingTemplateIdentifier) templateIterator.next();
            // The HashMap copy is shallow: the keys and values inside each attribute map are
            // shared. It throws NullPointerException if getAttributeMap returns null for an
            // identifier.
            mTemplateToAttributeMap.put(roamingTemplateIdentifier,
                                        new HashMap(roamingAttributes.getAttributeMap(roamingTemplateIdentifier)));
        }
    }

    /**
     * Returns the reconstructed <code>RoamingTemplateAttributes</code> object.
     *
     * @return the reconstructed <code>RoamingTemplateAttributes</code> object.
     */
    public RoamingTemplateAttributes readResolve() {
        // The category and context must be set before any attribute maps are added.
        RoamingTemplateAttributes reconstructedAttributes = new RoamingTemplateAttributes(mCategory, mApplicationContext);
        Iterator templateIdentifiers = mTemplateToAttributeMap.keySet().iterator();
        while (templateIdentifiers.hasNext()) {
            RoamingTemplateIdentifier roamingTemplateIdentifier = (RoamingTemplateIdentifier) templateIdentifiers.next();
            reconstructedAttributes.putAttributeMap(roamingTemplateIdentifier,
                                                    (Map) mTemplateToAttributeMap.get(roamingTemplateIdentifier));
        }

        return reconstructedAttributes;
    }
}

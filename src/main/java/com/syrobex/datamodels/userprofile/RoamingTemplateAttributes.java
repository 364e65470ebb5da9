/*
 * Per-template string attributes for one Category and ApplicationContext, held as an outer map
 * from RoamingTemplateIdentifier to an inner map of attribute names to values. Every public method
 * taking an identifier first runs validateCategoryContext, which throws if the identifier's
 * category or context differs from this object's. putAttribute creates inner maps on demand,
 * putAttributeMap and the copy constructor copy them, and getAttributeMap hands them out
 * read-only. A template can be present with an empty inner map, which is how
 * ensureTemplateIdentifierPresent lists it without attributes.
 */
package com.syrobex.datamodels.userprofile;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoamingTemplateAttributes {
    // HashMap<RoamingTemplate Identifier, HashMap<String, String>>
    private final Map mTemplateIdentifierToAttributeMap;

    /**
     * Category and context are fixed at construction, and every identifier passed in must match
     * both.
     */
    private final Category          mCategory;

    private final ApplicationContext mApplicationContext;

    public RoamingTemplateAttributes(Category category, ApplicationContext applicationContext) {
        this.mCategory = category;
        this.mApplicationContext = applicationContext;
        mTemplateIdentifierToAttributeMap = new HashMap();
    }

    /**
     * Goes through putAttributeMap so each inner map is copied and the new object shares no map
     * with the source; each key passes validation because the source enforced the same category
     * and context.
     */
    public RoamingTemplateAttributes(RoamingTemplateAttributes roamingTemplateAttributes) {
        mCategory = roamingTemplateAttributes.mCategory;
        mApplicationContext = roamingTemplateAttributes.mApplicationContext;
        mTemplateIdentifierToAttributeMap = new HashMap();

        Set entrySet = roamingTemplateAttributes.mTemplateIdentifierToAttributeMap.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();

            RoamingTemplateIdentifier templateIdentifier = (RoamingTemplateIdentifier) entry.getKey();
            Map attributeMap = (Map) entry.getValue();
            putAttributeMap(templateIdentifier, attributeMap);
        }
    }

    /**
     * @returns Set<RoamingTemplateIdentifier>
     */
    public Set getTemplateIdentifiers() {
        // Copy of the keys, including templates whose attribute map is empty.
        return new HashSet(mTemplateIdentifierToAttributeMap.keySet());
    }

    public Category getCategory() {
        return mCategory;
    }

    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Adds an empty attribute map only when the identifier is absent, so existing attributes are
     * kept.
     */
    public void ensureTemplateIdentifierPresent(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        validateCategoryContext(roamingTemplateIdentifier);

        if (mTemplateIdentifierToAttributeMap.containsKey(roamingTemplateIdentifier)) {
            return;
        }

        mTemplateIdentifierToAttributeMap.put(roamingTemplateIdentifier, new HashMap());
    }

    /**
     * Drops the template with all its attributes; an absent identifier does nothing after
     * validation.
     */
    public void removeTemplateIdentifier(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        validateCategoryContext(roamingTemplateIdentifier);

        mTemplateIdentifierToAttributeMap.remove(roamingTemplateIdentifier);
    }

    public void putAttribute(RoamingTemplateIdentifier roamingTemplateIdentifier,
            String attributeName, String attributeValue) {
        validateCategoryContext(roamingTemplateIdentifier);

        if ((attributeValue == null) || (attributeName == null)) {
            throw new IllegalArgumentException("Attribute name or value cannot be null");
        }

        // Creates the inner map on the first attribute, so a template need not be registered
        // beforehand.
        Map attributeMap = (Map) mTemplateIdentifierToAttributeMap.get(roamingTemplateIdentifier);
        if (attributeMap == null) {
            attributeMap = new HashMap();
            mTemplateIdentifierToAttributeMap.put(roamingTemplateIdentifier, attributeMap);
        }

        attributeMap.put(attributeName, attributeValue);
    }

    /**
     * Null for an unknown template or for an attribute that is not set.
     */
    public String getAttribute(RoamingTemplateIdentifier roamingTemplateIdentifier,
            String attributeName) {
        validateCategoryContext(roamingTemplateIdentifier);

        Map attributeMap = (Map) mTemplateIdentifierToAttributeMap.get(roamingTemplateIdentifier);
        if (attributeMap == null) {
            return null;
        }
        return (String) attributeMap.get(attributeName);
    }

    /**
     * An unknown template or attribute is ignored, and the template stays listed even when its
     * last attribute is removed.
     */
    public void removeAttribute(RoamingTemplateIdentifier roamingTemplateIdentifier,
            String attributeName) {
        validateCategoryContext(roamingTemplateIdentifier);

        Map attributeMap = (Map) mTemplateIdentifierToAttributeMap.get(roamingTemplateIdentifier);
        if (attributeMap != null) {
            attributeMap.remove(attributeName);
        }
    }

    /**
     * @returns a Map<String,String> of the requested RoamingTemplateAttributes
     *          corresponding to roamingTemplateIdentifier
     */
    public Map getAttributeMap(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        validateCategoryContext(roamingTemplateIdentifier);

        Map attributeMap = (Map) mTemplateIdentifierToAttributeMap.get(roamingTemplateIdentifier);
        // The result is read-only: the shared empty map for an unknown template, otherwise a view
        // of the live inner map that reflects later putAttribute and removeAttribute calls until
        // putAttributeMap replaces that map.
        if (attributeMap == null) {
            return Collections.EMPTY_MAP;
        } else {
            return Collections.unmodifiableMap(attributeMap);
        }
    }

    /**
     * Replaces the template's attributes with a copy of the given map rather than merging them;
     * null stores an empty map, which still lists the template.
     */
    public void putAttributeMap(RoamingTemplateIdentifier roamingTemplateIdentifier,
            Map attributeMap) {
        validateCategoryContext(roamingTemplateIdentifier);
        if (attributeMap == null) {
            attributeMap = Collections.EMPTY_MAP;
        }
        mTemplateIdentifierToAttributeMap.put(roamingTemplateIdentifier,
                new HashMap(attributeMap));
    }

    /**
     * False both for an unknown template and for one whose map is empty.
     */
    public boolean hasAttributes(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        validateCategoryContext(roamingTemplateIdentifier);

        Map attributeMap = (Map) mTemplateIdentifierToAttributeMap.get(roamingTemplateIdentifier);
        if ((attributeMap == null) || attributeMap.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Compares by equals, which for Category and ApplicationContext is instance identity; the
     * message names the identifier and this object's category and context.
     */
    private void validateCategoryContext(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        if (!roamingTemplateIdentifier.getCategory().equals(mCategory)
                || !roamingTemplateIdentifier.getApplicationContext().equals(mApplicationContext)) {
            throw new IllegalArgumentException(roamingTemplateIdentifier.toString()
                    + " is not of category/context " + mCategory + "/" + mApplicationContext);
        }
    }

    /**
     * Hash and equality cover context, category and the full nested map, so two objects are equal
     * only when each template has the same attributes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mApplicationContext == null) ? 0 : mApplicationContext.hashCode());
        result = prime * result + ((mCategory == null) ? 0 : mCategory.hashCode());
        result = prime
                * result
                + ((mTemplateIdentifierToAttributeMap == null) ? 0
                        : mTemplateIdentifierToAttributeMap.hashCode());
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
        final RoamingTemplateAttributes other = (RoamingTemplateAttributes) obj;
        if (mApplicationContext == null) {
            if (other.mApplicationContext != null)
                return false;
        } else if (!mApplicationContext.equals(other.mApplicationContext))
            return false;
        if (mCategory == null) {
            if (other.mCategory != null)
                return false;
        } else if (!mCategory.equals(other.mCategory))
            return false;
        if (mTemplateIdentifierToAttributeMap == null) {
            if (other.mTemplateIdentifierToAttributeMap != null)
                return false;
        } else if (!mTemplateIdentifierToAttributeMap.equals(other.mTemplateIdentifierToAttributeMap))
            return false;
        return true;
    }
}

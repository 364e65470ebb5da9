/*
 * Defines the properties of a teaching collection as constants, each registered by name in a
 * static map when it is constructed. Lookups by name, the read-only collection and the array all
 * read that one map.
 */
package com.syrobex.datamodels.teachingfile;

import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to model the properties of a TeachingCollection.
 */
public class TeachingCollectionProperty extends ModelProperty
{
    /**
     * This must be declared before the constants: static initialisers run in textual order, so if
     * it were declared after them, each constructor would put into a null map.
     */
    private static Map mNameMap = new HashMap();

    public static final TeachingCollectionProperty CollectionId = new TeachingCollectionProperty(String.class,
            "CollectionId", "Collection ID");
    public static final TeachingCollectionProperty Description = new TeachingCollectionProperty(String.class,
            "Description", "Description");
    public static final TeachingCollectionProperty AccessLevel = new TeachingCollectionProperty(AccessLevel.class,
            "AccessLevel", "Access Rights");
    public static final TeachingCollectionProperty Cases = new TeachingCollectionProperty(List.class, "Cases", "Cases");
    public static final TeachingCollectionProperty LastModifiedBy = new TeachingCollectionProperty(String.class,
            "LastModifiedBy", "Last Modified By");
    public static final TeachingCollectionProperty LastModifiedOn = new TeachingCollectionProperty(Date.class,
            "LastModifiedOn", "Last Modified On");
    public static final TeachingCollectionProperty CreatedBy = new TeachingCollectionProperty(String.class,
            "CreatedBy", "Created By");
    public static final TeachingCollectionProperty CreatedOn = new TeachingCollectionProperty(Date.class,
            "CreatedOn", "Created On");

    public TeachingCollectionProperty(final Class aClass, final String sPropertyName, final String sPropertyLabel)
    {
        super(aClass, sPropertyName, sPropertyLabel);
        // Any instance, not only the constants, registers itself here. A second property with the
        // same name replaces the earlier one in the map.
        mNameMap.put(sPropertyName, this);
    }

    public static TeachingCollectionProperty getInstance(final String sPropertyName)
    {
        // Returns null for a name that was never registered.
        return (TeachingCollectionProperty)mNameMap.get(sPropertyName);
    }

    public static Collection getAllProperties()
    {
        // A live view rather than a copy, so later registrations show up in it. Its order follows
        // the HashMap and is not defined.
        return Collections.unmodifiableCollection(mNameMap.values());
    }
    
    /**
     * Returns an array containing all of the <code>ModelProperty.INSTANCE</code>s used by TeachingCollection.
     * <p>
     * This method will not return null, and if there are no TeachingCollection properties, will return an array of length 0.
     * @return Array containing TeachingCollectionProperty objects.
     * @see com.syrobex.datamodels.ModelProperty
     * @see #getInstance(String)
     */
    public static TeachingCollectionProperty[] getAllPropertiesAsArray()
    {
        // Unlike getAllProperties, this copies the values into a new array sized to the map: eight
        // entries from the constants above, plus any other distinctly named instances.
        return (TeachingCollectionProperty[])mNameMap.values().toArray(new TeachingCollectionProperty[mNameMap.size()]);
    }
}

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
public class TeachingCollection$Property extends ModelProperty
{
    /**
     * This map is filled by the constructor as each constant below is initialised, so it must be
     * declared before them. Moved after them, it would still be null when the first constructor
     * call runs.
     */
    private static Map mNameMap = new HashMap();

    public static final TeachingCollection$Property CollectionId = new TeachingCollection$Property(String.class,
            "CollectionId", "Collection ID");
    public static final TeachingCollection$Property Description = new TeachingCollection$Property(String.class,
            "Description", "Description");
    public static final TeachingCollection$Property AccessLevel = new TeachingCollection$Property(AccessLevel.class,
            "AccessLevel", "Access Rights");
    public static final TeachingCollection$Property Cases = new TeachingCollection$Property(List.class, "Cases", "Cases");
    public static final TeachingCollection$Property LastModifiedBy = new TeachingCollection$Property(String.class,
            "LastModifiedBy", "Last Modified By");
    public static final TeachingCollection$Property LastModifiedOn = new TeachingCollection$Property(Date.class,
            "LastModifiedOn", "Last Modified On");
    public static final TeachingCollection$Property CreatedBy = new TeachingCollection$Property(String.class,
            "CreatedBy", "Created By");
    public static final TeachingCollection$Property CreatedOn = new TeachingCollection$Property(Date.class,
            "CreatedOn", "Created On");

    public TeachingCollection$Property(final Class aClass, final String sPropertyName, final String sPropertyLabel)
    {
        super(aClass, sPropertyName, sPropertyLabel);
        // A later property with the same name replaces the earlier one in the lookup, so names
        // must be unique.
        mNameMap.put(sPropertyName, this);
    }

    public static TeachingCollection$Property getInstance(final String sPropertyName)
    {
        // Returns null for an unknown name.
        return (TeachingCollection$Property)mNameMap.get(sPropertyName);
    }

    public static Collection getAllProperties()
    {
        // This is a live, read-only view of the map values in HashMap order, not declaration
        // order.
        return Collections.unmodifiableCollection(mNameMap.values());
    }
    
    /**
     * Returns an array containing all of the <code>ModelProperty.INSTANCE</code>s used by TeachingCollection.
     * <p>
     * This method will not return null, and if there are no TeachingCollection properties, will return an array of length 0.
     * @return Array containing TeachingCollection$Property objects.
     * @see com.syrobex.datamodels.ModelProperty
     * @see #getInstance(String)
     */
    public static TeachingCollection$Property[] getAllPropertiesAsArray()
    {
        // The array is sized to the map, so it is never null and has one entry per registered
        // name.
        return (TeachingCollection$Property[])(TeachingCollection$Property[])mNameMap.values().toArray(new TeachingCollection$Property[mNameMap.size()]);
    }
}

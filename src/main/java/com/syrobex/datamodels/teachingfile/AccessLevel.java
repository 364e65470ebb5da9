/*
 * Ordered access levels, each with a stored name, a numeric rank and a display label. Every
 * constant registers itself by name with EnumInstanceMap as it is built, and fromName and toString
 * rely on that registration. Static helpers turn collections of levels into lists of their names
 * or labels.
 */
package com.syrobex.datamodels.teachingfile;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.EnumInstanceMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public enum AccessLevel 
{
	/**
	 * A lower rank is stricter: PRIVATE is 0, READONLY is 1 and PUBLIC is 2. The rank is compared
	 * only through isStricterThan and isLooserThan.
	 */
	PRIVATE ("private", 0, "Private"),
	READONLY ("read-only", 1, "Readable by all"),
	PUBLIC ("public", 2, "Public"),
	;
	
	private final String mAccessLevelName;
	private final int mLevel;
	private final String mLabel;
	
	private static final Transformer NAME_TRANSFORMER = new Transformer() {
        public Object transform(Object input) {
            return ((AccessLevel)input).getName();
        }
    };
    private static final Transformer LABEL_TRANSFORMER = new Transformer() {
        public Object transform(Object input) {
            return ((AccessLevel)input).getLabel();
        }
    };
	
	private AccessLevel(String accessLevelName, int level, String label)
	{
		mAccessLevelName = accessLevelName;
		mLevel = level;
		mLabel = label;
		// This runs while the enum constants are created, before the static transformer fields
		// above are assigned.
		EnumInstanceMap.register(mAccessLevelName, this);
	}
	
	public String getName()
	{
		return mAccessLevelName;
	}
	
	public String getLabel()
	{
	    return mLabel;
	}
	    
	public boolean isStricterThan(AccessLevel accessLevel) 
	{
		// Example: PRIVATE.isStricterThan(PUBLIC) is 0 < 2, which is true. Equal levels give false
		// both here and in isLooserThan.
		return mLevel < accessLevel.mLevel;
	}
	
	public boolean isLooserThan(AccessLevel accessLevel) 
	{
		return mLevel > accessLevel.mLevel;
	}
	
	public String toString()
	{
		return EnumInstanceMap.toString(this);
	}
	
	public static AccessLevel fromName(String accessLevelName)
	{
		return (AccessLevel) EnumInstanceMap.lookup(AccessLevel.class, accessLevelName);
	}
	
    public static Set getAllAccessLevels()
    {
        // Each call returns a fresh set in declaration order, so callers may modify it.
        return new LinkedHashSet(Arrays.asList(values()));
    }
	
	public static List getNames(Collection accessLevels)
	{
	    // Every element must be an AccessLevel, or the transformer's cast throws
	    // ClassCastException.
	    return CollectionUtilities.collect(accessLevels, NAME_TRANSFORMER);
	}
	
    public static List getLabels(Collection accessLevels)
    {
        return CollectionUtilities.collect(accessLevels, LABEL_TRANSFORMER);
    }
}

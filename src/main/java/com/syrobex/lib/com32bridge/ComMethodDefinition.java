/*
 * Pairs a COM event method index with the name and parameter types of the Java method that handles
 * it. ComClassMethodDefinition uses these three values to find the method by reflection. Equality
 * and hashing use only the index and name, not the parameter types.
 */
package com.syrobex.lib.com32bridge;

/**
 * This represents one method which is exposed and/or accessed by <tt>Com32Server</tt>.  Create one of these
 * objects for each method available on a Com32Server callback object.
 *
 */
public class ComMethodDefinition
{
    private final Integer mComMethodIndex;
    private final String mJavaMethodName;
    private final Class[] mJavaMethodArguments;

    public ComMethodDefinition(Integer comMethodIndex, String javaMethodName, Class[] javaMethodArguments)
    {
        mJavaMethodName = javaMethodName;
        mComMethodIndex = comMethodIndex;
        mJavaMethodArguments = javaMethodArguments;
    }

    public String getJavaMethodName()
    {
        return mJavaMethodName;
    }

    public Integer getComMethodIndex()
    {
        return mComMethodIndex;
    }

    public Class[] getMethodArguments()
    {
        // Returns the stored array itself, not a copy.
        return mJavaMethodArguments;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Combines the index and then the name with multiplier 31, counting null as 0; with both
        // null the result is 31*(31*1+0)+0 = 961.
        result = prime * result + ((mComMethodIndex == null) ? 0 : mComMethodIndex.hashCode());
        result = prime * result
                + ((mJavaMethodName == null) ? 0 : mJavaMethodName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        ComMethodDefinition other = (ComMethodDefinition)obj;
        if (mComMethodIndex == null)
        {
            if (other.mComMethodIndex != null)
                return false;
        }
        else if (!mComMethodIndex.equals(other.mComMethodIndex))
            return false;
        if (mJavaMethodName == null)
        {
            if (other.mJavaMethodName != null)
                return false;
        }
        else if (!mJavaMethodName.equals(other.mJavaMethodName))
            return false;
        return true;
    }


}

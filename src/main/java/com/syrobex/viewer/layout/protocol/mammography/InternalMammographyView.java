/*
 * Holds a mammography view as a laterality, a view and a set of modifiers, and compares instances
 * by all three values with null-safe equals and hashCode so they work as map keys and set members.
 */
package com.syrobex.viewer.layout.protocol.mammography;

import java.util.Set;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
public class InternalMammographyView
{
    public InternalMammographyView(String laterality, String view, Set modifiers)
    {
        this.laterality = laterality;
        this.view = view;
        // The modifiers set is kept by reference and returned as is by getModifiers; changing it
        // after the object is placed in a hash-based collection changes its hash code and can make
        // it unfindable.
        this.modifiers = modifiers;
    }

    public String getLaterality()
    {
        return laterality;
    }

    public String getView()
    {
        return view;
    }

    public Set getModifiers()
    {
        return modifiers;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier combination; with all three fields null the result is
        // 31*(31*(31*1)) = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((laterality == null) ? 0 : laterality.hashCode());
        result = prime * result + ((view == null) ? 0 : view.hashCode());
        result = prime * result + ((modifiers == null) ? 0 : modifiers.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        InternalMammographyView other = (InternalMammographyView) obj;
        if (laterality == null)
        {
            if (other.laterality != null)
            {
                return false;
            }
        }
        else if (!laterality.equals(other.laterality))
        {
            return false;
        }
        if (view == null)
        {
            if (other.view != null)
            {
                return false;
            }
        }
        else if (!view.equals(other.view))
        {
            return false;
        }
        if (modifiers == null)
        {
            if (other.modifiers != null)
            {
                return false;
            }
        }
        else if (!modifiers.equals(other.modifiers))
        {
            return false;
        }
        return true;
    }

    private final String laterality;
    private final String view;
    private final Set modifiers;
}

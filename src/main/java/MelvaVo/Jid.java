/*
 * Immutable wrapper around an address string that splits it into bare address, resource, server
 * and name with Smack's StringUtils on every call, caching nothing. Equality and hash code depend
 * only on the address text, and a null address equals only another null address.
 */
package MelvaVo;

import org.jivesoftware.smack.util.StringUtils;

public class Jid
{
    private final String address;

    public Jid(Jid jid)
    {
        // Copies only the other Jid's address string; a null argument throws a
        // NullPointerException.
        this(jid.getAddress());
    }

    public Jid(String address)
    {
        this.address = address;
    }

    public String getAddress()
    {
        return address;
    }

    public String getBareAddress()
    {
    	return StringUtils.parseBareAddress(address);
    }

    public String getResource()
    {
    	return StringUtils.parseResource(address);
    }

    public String getServer()
    {
    	return StringUtils.parseServer(address);
    }

    public String getName()
    {
    	return StringUtils.parseName(address);
    }

    @Override
    public String toString()
    {
        return address;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Jid other = (Jid) obj;
        if (address == null)
        {
            if (other.address != null)
                return false;
        }
        else if (!address.equals(other.address))
            return false;
        return true;
    }
}

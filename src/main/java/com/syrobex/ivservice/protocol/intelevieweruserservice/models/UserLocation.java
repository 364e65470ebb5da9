/*
 * Models a user's session location as a map-backed data model with two string properties, the
 * session room and the session phone number. Each accessor reads or writes through MapDataModel
 * using a static ModelProperty key, and getProperties reports the fixed list of both keys.
 */
package com.syrobex.ivservice.protocol.intelevieweruserservice.models;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.List;

public class UserLocation
        extends MapDataModel
{
    /**
     * The keys are private, so values reach them only through the typed setters below, which keeps
     * the String casts in the getters valid.
     */
    private static final ModelProperty SESSION_ROOM = new ModelProperty(String.class, "Session Room") {};
    private static final ModelProperty SESSION_PHONE_NUMBER
            = new ModelProperty(String.class, "Session Phone Number") {};

    private static final List PROPERTIES = ImmutableList.of(SESSION_ROOM, SESSION_PHONE_NUMBER);

    public UserLocation()
    {
        // Sets both properties to null through the setters.
        this(null, null);
    }

    public UserLocation(String sessionRoom, String sessionPhoneNumber)
    {
        setSessionRoom(sessionRoom);
        setSessionPhoneNumber(sessionPhoneNumber);
    }

    @Override
    public Collection getProperties()
    {
        return PROPERTIES;
    }

    public void setSessionRoom(String sessionRoom)
    {
        setProperty(SESSION_ROOM, sessionRoom);
    }

    public String getSessionRoom()
    {
        return (String)getProperty(SESSION_ROOM);
    }

    public void setSessionPhoneNumber(String sessionPhoneNumber)
    {
        setProperty(SESSION_PHONE_NUMBER, sessionPhoneNumber);
    }

    public String getSessionPhoneNumber()
    {
        return (String)getProperty(SESSION_PHONE_NUMBER);
    }
}
